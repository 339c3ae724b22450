package app.coroutine;

import app.coroutine.ExecContext.ExecElement;
import app.coroutine.ExecContext.ExecKey;
import app.functions.BinaryFunction;

import c4.j_2;

import java.io.Serializable;

/**
 * Context with no elements. It is the identity for plus and is shared through INSTANCE.
 */
public final class EmptyContext implements ExecContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public Object fold(Object initial, BinaryFunction operation) {
        j_2.e(operation, "operation");
        // With no elements, the operation is never applied and the initial value comes back
        // unchanged.
        return initial;
    }

    @Override
    public ExecElement get(ExecKey key) {
        j_2.e(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // All uses go through the one shared instance, so a constant hash is consistent.
        return 0;
    }

    @Override
    public ExecContext minusKey(ExecKey key) {
        j_2.e(key, "key");
        return this;
    }

    @Override
    public ExecContext plus(ExecContext context) {
        j_2.e(context, "context");
        // Adding anything to the empty context yields that context itself.
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
