package app.holder;

import java.io.Closeable;

/**
 * A {@link Closeable} whose {@link #close()} does nothing.
 */
public final class EmptyCloseable implements Closeable {

    public static final EmptyCloseable EMPTY = new EmptyCloseable(false, null);

    public EmptyCloseable(boolean ignoreExceptionsOnClose, CryptoHelper helper) {
    }

    /**
     * @return the shared {@link #EMPTY} instance.
     */
    public static EmptyCloseable obtain(boolean ignoreExceptionsOnClose, CloseableParams info) {


        return EMPTY;
    }

    @Override
    public final void close() {
        //nothing todo here
    }
}
