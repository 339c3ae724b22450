package lifecycle.delegate;

/**
 * Queued onResume. At priority 5, the highest, every teardown drain removes it, including onPause.
 */
public final class PendingResume implements PendingAction {
    public final DeferredLifecycle owner;

    public PendingResume(DeferredLifecycle parent) {
        this.owner = parent;
    }

    @Override
    public final int priority() {
        return 5;
    }

    @Override
    public final void apply(LifecycleCallbacks lifecycleCallbacks) {
        DeferredLifecycle.delegateOf(this.owner).onResume();
    }
}
