package lifecycle.delegate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Queued onCreateView. At priority 2, it is removed by the drain of onDestroyView or onDestroy.
 */
public final class PendingCreateView implements PendingAction {
    public final DeferredLifecycle owner;
    public final ViewGroup container;
    public final LayoutInflater inflater;
    public final FrameLayout frameLayout;
    public final Bundle savedState;

    public PendingCreateView(DeferredLifecycle deferredLifecycle, FrameLayout frameLayout, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.owner = deferredLifecycle;
        this.frameLayout = frameLayout;
        this.inflater = layoutInflater;
        this.container = viewGroup;
        this.savedState = bundle;
    }

    @Override
    public final int priority() {
        return 2;
    }

    @Override
    public final void apply(LifecycleCallbacks lifecycleCallbacks) {
        // Clearing first drops the unavailable-error view added while the delegate was missing, so
        // only the delegate's view remains.
        this.frameLayout.removeAllViews();
        this.frameLayout.addView(DeferredLifecycle.delegateOf(this.owner).onCreateView(this.inflater, this.container, this.savedState));
    }
}
