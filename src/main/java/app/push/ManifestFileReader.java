/*
 * For each action suffix, asks PackageManager which broadcast receivers in this package match the
 * action packageName + suffix, and collects their class names. Results from all suffixes are
 * merged in the order they are first seen.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the broadcast receivers this app declares in its AndroidManifest.xml for push actions, so
 * PushUtils can register them with LocalBroadcastManager and deliver to them in-process.
 */
public class ManifestFileReader {

    public final Context context;

    public ManifestFileReader(Context context) {
        this.context = context;
    }

    /**
     * Returns the class names of the app's receivers whose intent filter has the action
     * package name + suffix, for each suffix, without duplicates. Empty when there are none.
     */
    public List readReceivers(String[] actionSuffixes) {
        ArrayList<String> classNames = new ArrayList<String>();
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        for (String suffix : actionSuffixes) {
            Intent intent = new Intent(packageName + suffix);
            // Restricts the query to this package. The packageName check below also drops any
            // resolved receiver that belongs elsewhere.
            intent.setPackage(packageName);
            List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
            if (receivers == null) {
                continue;
            }
            for (ResolveInfo info : receivers) {
                if (info.activityInfo == null || !packageName.equals(info.activityInfo.packageName)) {
                    continue;
                }
                String className = info.activityInfo.name;
                // A name that starts with a dot is made absolute: ".PushReceiver" in package "a.b"
                // becomes "a.b.PushReceiver".
                if (className.startsWith(".")) {
                    className = packageName + className;
                }
                // contains is a linear scan, so a receiver that matches several suffixes is added
                // only once.
                if (!classNames.contains(className)) {
                    classNames.add(className);
                }
            }
        }
        return classNames;
    }
}
