package app.coroutine;

import app.coroutine.ExecContext.ExecElement;
import app.coroutine.ExecContext.ExecElement.DefaultImpls;
import app.coroutine.ExecContext.ExecKey;
import app.functions.BinaryFunction;

import c4.j_2;

/**
 * Base for context elements that carry a fixed key; lookup, fold, removal and merging all defer to
 * the shared default behaviour.
 */
public abstract class AbstractElement implements ExecElement {
    private final ExecKey key;

    /**
     * The key is fixed at construction and returned unchanged by getKey.
     */
    public AbstractElement(ExecKey executionKey) {
        j_2.e(executionKey, "key");
        this.key = executionKey;
    }

    @Override
    public <R> R fold(R initial, BinaryFunction operation) {
        return (R) DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public ExecElement get(ExecKey key) {
        return DefaultImpls.get(this, key);
    }

    @Override
    public ExecKey getKey() {
        return this.key;
    }

    @Override
    public ExecContext minusKey(ExecKey executionKey) {
        return DefaultImpls.minusKey(this, executionKey);
    }

    @Override
    public ExecContext plus(ExecContext context) {
        return DefaultImpls.plus(this, context);
    }
}
