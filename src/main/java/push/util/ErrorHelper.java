/*
 * Always throws UnsupportedOperationException naming the given request, so it never returns
 * normally.
 */
package push.util;

/**
 * Rejects a push request the library does not support.
 */
public class ErrorHelper {

    public static void fail(Object request) {
        throw new UnsupportedOperationException("unsupported push request: " + request);
    }
}
