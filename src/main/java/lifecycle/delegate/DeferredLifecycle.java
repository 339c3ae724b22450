package lifecycle.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import errors.ErrorStrings;

import availability.PlayServicesAvailability;

import java.util.LinkedList;

/**
 * Forwards lifecycle calls to a LifecycleCallbacks delegate that may not exist yet. Until it does,
 * start-up calls are queued as PendingActions. Teardown calls pop queued actions whose stage has
 * been left.
 */
public abstract class DeferredLifecycle {
    public LinkedList pendingActions;

    public LifecycleCallbacks delegate;

    public Bundle savedState;

    public final DelegateCallback listener = new DelegateReadyListener(this);

    /**
     * Called on every queued action while the delegate is null. The subclass reports the delegate
     * through the given callback.
     */
    public abstract void createDelegate(DelegateCallback delegateReadyListener);

    public LifecycleCallbacks getDelegate() {
        return this.delegate;
    }

    // Adds an error text and, when a resolution intent exists, a button for it
    public static void buildUnavailableView(FrameLayout frameLayout) {
        PlayServicesAvailability instance = PlayServicesAvailability.getInstance();
        Context context = frameLayout.getContext();
        int isServicesAvailable = instance.isServicesAvailable(context);
        String errorTitle = ErrorStrings.getErrorTitle(context, isServicesAvailable);
        String errorMessage = ErrorStrings.getErrorMessage(context, isServicesAvailable);
        LinearLayout linearLayout = new LinearLayout(frameLayout.getContext());
        // 1 is LinearLayout.VERTICAL and -2 is WRAP_CONTENT.
        linearLayout.setOrientation(1);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        frameLayout.addView(linearLayout);
        TextView textView = new TextView(frameLayout.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        textView.setText(errorTitle);
        linearLayout.addView(textView);
        Intent resolutionIntent = instance.getResolutionIntent(context, isServicesAvailable, null);
        if (resolutionIntent != null) {
            Button button = new Button(context);
            button.setId(16908313);
            button.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            button.setText(errorMessage);
            linearLayout.addView(button);
            button.setOnClickListener(new ResolutionClickListener(context, resolutionIntent));
        }
    }

    public void showUnavailable(FrameLayout frameLayout) {
        buildUnavailableView(frameLayout);
    }

    public void onCreate(Bundle bundle) {
        addPending(bundle, new PendingSaveState(this, bundle));
    }

    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final FrameLayout frameLayout = new FrameLayout(layoutInflater.getContext());
        addPending(bundle, new PendingCreateView(this, frameLayout, layoutInflater, viewGroup, bundle));
        // The error view is shown for now. PendingCreateView clears the frame before adding the
        // delegate's view.
        if (this.delegate == null) {
            showUnavailable(frameLayout);
        }
        return frameLayout;
    }

    public void onDestroy() {
        if (this.delegate != null) {
            this.delegate.onDestroy();
        } else {
            drainPendingBelow(1);
        }
    }

    public void onDestroyView() {
        if (this.delegate != null) {
            this.delegate.onDestroyView();
        } else {
            drainPendingBelow(2);
        }
    }

    public void onInflate(Activity activity, Bundle bundle, Bundle bundle2) {
        addPending(bundle2, new PendingInflate(this, activity, bundle, bundle2));
    }

    public void onLowMemory() {
        if (this.delegate != null) {
            this.delegate.onLowMemory();
        }
    }

    public void onPause() {
        if (this.delegate != null) {
            this.delegate.onPause();
        } else {
            drainPendingBelow(5);
        }
    }

    public void onResume() {
        addPending(null, new PendingResume(this));
    }

    public void onSaveInstanceState(Bundle bundle) {
        if (this.delegate != null) {
            this.delegate.onSaveInstanceState(bundle);
        } else if (this.savedState != null) {
            bundle.putAll(this.savedState);
        }
    }

    public void onStart() {
        addPending(null, new PendingStart(this));
    }

    public void onStop() {
        if (this.delegate != null) {
            this.delegate.onStop();
        } else {
            drainPendingBelow(4);
        }
    }

    /**
     * Pops from the tail while priority >= i. Actions queue in lifecycle order (inflate 0, create
     * 1, view 2, start 4, resume 5), so onStop (4) drops queued resume and start but keeps view
     * and create.
     */
    public final void drainPendingBelow(int i) {
        while (!this.pendingActions.isEmpty() && ((PendingAction) this.pendingActions.getLast()).priority() >= i) {
            this.pendingActions.removeLast();
        }
    }

    /**
     * Runs the action at once if the delegate exists. Otherwise it queues the action and merges
     * the bundle into savedState, cloning on first use so the caller's bundle is untouched. It
     * then asks again for the delegate.
     */
    public final void addPending(Bundle bundle, PendingAction pendingAction) {
        if (this.delegate != null) {
            pendingAction.apply(this.delegate);
            return;
        }
        if (this.pendingActions == null) {
            this.pendingActions = new LinkedList();
        }
        this.pendingActions.add(pendingAction);
        if (bundle != null) {
            if (this.savedState == null) {
                this.savedState = (Bundle) bundle.clone();
            } else {
                this.savedState.putAll(bundle);
            }
        }
        createDelegate(this.listener);
    }

    public static void setDelegate(DeferredLifecycle deferredLifecycle, LifecycleCallbacks lifecycleCallbacks) {
        deferredLifecycle.delegate = lifecycleCallbacks;
    }

    public static LifecycleCallbacks delegateOf(DeferredLifecycle deferredLifecycle) {
        return deferredLifecycle.delegate;
    }

    public static LinkedList pendingActionsOf(DeferredLifecycle deferredLifecycle) {
        return deferredLifecycle.pendingActions;
    }

    public static void clearSavedState(DeferredLifecycle deferredLifecycle, Bundle bundle) {
        deferredLifecycle.savedState = null;
    }
}
