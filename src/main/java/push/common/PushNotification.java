/*
 * A Serializable type for an incoming push; it declares no fields of its own.
 */
package push.common;

import java.io.Serializable;

/**
 * An incoming push as handed to PushClient.handleNotification.
 */
public class PushNotification implements Serializable {

    private static final long serialVersionUID = 1L;
}
