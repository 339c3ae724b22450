/*
 * Mutable static defaults that the config loader overwrites and the push code reads directly.
 * Before loading they give reconnect steps of 5, 10 and 30 seconds, reallocation steps of 1, 2 and
 * 5 minutes, and a slow retry of 3 minutes.
 */
package push.common;

/**
 * Push timing settings shared by the library. UpnsPushManager.loadConfig overwrites them from the
 * upns section of the config asset; all intervals are in milliseconds.
 */
public class TimingConfig {

    /** FCM sender id from gcm-sender-id / fcm-sender-id. */
    public static String senderId;

    /** MQTT reconnect back-off steps (reconnect-interval). */
    public static long retryIntervalMin = 5000;
    /**
     * Reconnect steps are long, while the reallocation steps below are int; callers read each with
     * its own type.
     */
    public static long retryIntervalMid = 10000;
    public static long retryIntervalMax = 30000;

    /** Server reallocation back-off steps (reallocate-interval). */
    public static int reallocateIntervalMin = 60000;
    /**
     * The largest reallocation step, 300000, is far below the int limit, so the int fields cannot
     * overflow at these values.
     */
    public static int reallocateIntervalMid = 120000;
    public static int reallocateIntervalMax = 300000;

    /** Registration attempts: a number, or "auto" for no limit (retry-regist-count). */
    public static String retryRegistCount = "3";

    /** Slow retry after repeated failures (slow_retry_interval). */
    public static int slowRetryInterval = 180000;

    /** Minimum gap between two service-and-user registrations. */
    public static long regServiceInterval = 5000;

    /** Delay before a scheduled reconnect. */
    public static int reconnectDelayMs = 10000;

    /** Service restart interval (agent-restart-interval). */
    public static int restartIntervalMs = 60000;
}
