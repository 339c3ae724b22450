package lifecycle.delegate;

/**
 * Queued onStart. At priority 4, onStop or onDestroy drops it before the delegate exists.
 */
public final class PendingStart implements PendingAction {
    public final DeferredLifecycle owner;

    public PendingStart(DeferredLifecycle parent) {
        this.owner = parent;
    }

    @Override
    public final int priority() {
        return 4;
    }

    @Override
    public final void apply(LifecycleCallbacks lifecycleCallbacks) {
        DeferredLifecycle.delegateOf(this.owner).onStart();
    }
}
