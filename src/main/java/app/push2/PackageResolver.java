/*
 * Returns the application context's package name, or an empty string when no context is given.
 */
package app.push2;

import android.content.Context;

/**
 * Default push APP_ID: the application id (package name) of this app.
 */
public class PackageResolver {

    public static String resolve(Context context) {
        if (context == null) {
            return "";
        }
        return context.getApplicationContext().getPackageName();
    }
}
