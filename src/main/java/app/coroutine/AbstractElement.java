/*
 * Base for a coroutine context element that stores its own key and passes every other context
 * operation to the standard default implementations of the Element interface, so a subclass only
 * has to supply the key through the constructor.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Element.DefaultImpls;
import kotlin.coroutines.CoroutineContext.Key;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractElement implements Element {
    private final Key key;

    /**
     * The key is fixed for the element's lifetime, and get and minusKey compare against it through
     * the default implementations.
     */
    public AbstractElement(Key executionKey) {
        Intrinsics.checkNotNullParameter(executionKey, "key");
        this.key = executionKey;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
        return (R) DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public Element get(Key key) {
        return DefaultImpls.get(this, key);
    }

    @Override
    public Key getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(Key executionKey) {
        return DefaultImpls.minusKey(this, executionKey);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return DefaultImpls.plus(this, context);
    }
}
