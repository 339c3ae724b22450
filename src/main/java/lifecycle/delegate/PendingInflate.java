package lifecycle.delegate;

import android.app.Activity;
import android.os.Bundle;

/**
 * Queued onInflate. Priority 0 is below every drain threshold, so no teardown removes it and it
 * replays first.
 */
public final class PendingInflate implements PendingAction {
    public final DeferredLifecycle owner;
    public final Bundle options;
    public final Activity activity;
    public final Bundle savedState;

    public PendingInflate(DeferredLifecycle deferredLifecycle, Activity activity, Bundle bundle, Bundle bundle2) {
        this.owner = deferredLifecycle;
        this.activity = activity;
        this.options = bundle;
        this.savedState = bundle2;
    }

    @Override
    public final int priority() {
        return 0;
    }

    @Override
    public final void apply(LifecycleCallbacks lifecycleCallbacks) {
        // Reads the owner's delegate, which onDelegateCreated sets before replaying.
        DeferredLifecycle.delegateOf(this.owner).onInflate(this.activity, this.options, this.savedState);
    }
}
