package app.coroutine;

import app.coroutine.ExecContext.ExecElement;
import app.coroutine.ExecContext.ExecKey;
import app.functions.UnaryFunction;

import c4.j_2;

/**
 * Key that can stand in for a base key, so a narrower element type can be looked up under a wider
 * key.
 */
public abstract class AbstractKey implements ExecKey {
    public final UnaryFunction safeCast;
    public final ExecKey topmostKey;

    public AbstractKey(ExecKey baseKey, UnaryFunction safeCast) {
        j_2.e(baseKey, "baseKey");
        j_2.e(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Chained keys collapse to the root: if the base is itself an AbstractKey, its root is
        // taken. With C based on B and B based on A, C's topmostKey is A.
        this.topmostKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKey(ExecKey key) {
        j_2.e(key, "key");
        // True for this key itself or for its root key. An intermediate key in the chain does not
        // match.
        return key == this || this.topmostKey == key;
    }

    public final ExecElement tryCast(ExecElement element) {
        j_2.e(element, "element");
        // The result is whatever safeCast returns for the element, cast to an element.
        return (ExecElement) this.safeCast.invoke(element);
    }
}
