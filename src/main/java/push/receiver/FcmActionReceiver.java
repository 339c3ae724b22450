/*
 * Binds the shared receiver logic to PushUtils.gcmPrefix and reports results with API_TYPE "GCM".
 */
package push.receiver;

import app.push2.PushUtils;

/**
 * Handles "&lt;package&gt;.ACTION_GCM" requests (bundles ".GCM_..."), the FCM registrations.
 */
public class FcmActionReceiver extends PushActionReceiver {

    public FcmActionReceiver() {
        super(PushUtils.gcmPrefix, "GCM");
    }
}
