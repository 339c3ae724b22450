package lifecycle.delegate;

public final class DelegateReadyListener implements DelegateCallback {
    public final DeferredLifecycle owner;

    public DelegateReadyListener(DeferredLifecycle deferredLifecycle) {
        owner = deferredLifecycle;
    }

    /**
     * Stores the delegate on the owner, runs all actions queued before it was ready and
     * drops the queued saved state.
     *
     * @param lifecycleDelegate the created delegate.
     */
    @Override
    public final void onDelegateCreated(LifecycleCallbacks lifecycleDelegate) {
        owner.setDelegate(owner, lifecycleDelegate);
        for (Object pendingAction : owner.pendingActionsOf(owner)) {
            ((PendingAction) pendingAction).apply(owner.delegateOf(owner));
        }
        // The queue is cleared only after every action ran. Saved state is dropped because the
        // replayed actions already carried their bundles.
        owner.pendingActionsOf(owner).clear();
        owner.clearSavedState(owner, null);
    }
}
