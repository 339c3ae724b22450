package lifecycle.delegate;

import android.os.Bundle;

/**
 * Queued onCreate with its bundle. At priority 1, only onDestroy's drain removes it.
 */
public final class PendingSaveState implements PendingAction {
    public final DeferredLifecycle owner;
    public final Bundle savedState;

    public PendingSaveState(DeferredLifecycle deferredLifecycle, Bundle bundle) {
        this.owner = deferredLifecycle;
        this.savedState = bundle;
    }

    @Override
    public final int priority() {
        return 1;
    }

    @Override
    public final void apply(LifecycleCallbacks lifecycleCallbacks) {
        DeferredLifecycle.delegateOf(this.owner).onCreate(this.savedState);
    }
}
