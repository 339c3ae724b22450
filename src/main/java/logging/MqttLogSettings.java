/*
 * Switches the Paho MQTT logger between logging everything and logging info and above, and stores
 * the matching debug flag in the push configuration under KEY_MQTT_DEBUG.
 */
package logging;

import android.content.Context;

import java.util.logging.Level;
import java.util.logging.Logger;

import app.push2.PushUtils;

/**
 * Debug logging of the MQTT client (Eclipse Paho logs through java.util.logging under its package
 * name).
 */
public class MqttLogSettings {

    public static final String PAHO_LOGGER = "org.eclipse.paho.client.mqttv3";

    public static void setDebug(boolean debug) {
        // Level.ALL lets fine and trace records through; INFO drops them and keeps info, warning
        // and severe.
        Logger.getLogger(PAHO_LOGGER).setLevel(debug ? Level.ALL : Level.INFO);
    }

    /** Stores the MQTT debug flag ("Y" / "N") in the push configuration. */
    public static void saveDebugFlag(String flag, Context context) {
        PushUtils.saveStringConfig("KEY_MQTT_DEBUG", flag, context);
    }
}
