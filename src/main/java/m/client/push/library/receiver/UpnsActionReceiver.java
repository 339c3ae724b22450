/*
 * Binds the shared PushActionReceiver handling to the UPNS prefix from PushUtils and the type name
 * UPNS; the public no-argument constructor lets the system create it.
 */
package m.client.push.library.receiver;

import app.push2.PushUtils;
import push.receiver.PushActionReceiver;

/**
 * Handles "&lt;package&gt;.ACTION_UPNS" requests (bundles ".UPNS_..."), the UPNS registrations.
 */
public class UpnsActionReceiver extends PushActionReceiver {

    public UpnsActionReceiver() {
        super(PushUtils.upnsPrefix, "UPNS");
    }
}
