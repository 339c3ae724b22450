/*
 * A deferred operation applied to a LifecycleCallbacks instance, carrying an integer priority.
 */
package lifecycle.delegate;

public interface PendingAction {
    void apply(LifecycleCallbacks lifecycleCallbacks);

    int priority();
}
