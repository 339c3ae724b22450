/*
 * Subclasses implement only onResult. The inherited onTaskCompleted hook is routed to it.
 */
package task;

import android.content.Context;

import java.util.Map;

import push.core.RegisterCallback;

/**
 * Server information requests of the UPNS connection. start asks the receiver server for its
 * configuration (rcv_comm_configuration.ctl); startReallocate, used by the reallocation path,
 * asks it for another UPNS server (reAllocateUpns.ctl). Both run in the background and end in
 * onResult.
 */
public abstract class ServerConfigTask extends RegisterCallback {

    public abstract void onResult(Map result);

    @Override
    public void onTaskCompleted(Map result) {
        onResult(result);
    }

    /**
     * Issues the OP_CONFIG request with no payload. startReallocate does the same with
     * OP_REALLOCATE.
     */
    public void start(Context context) {
        requestServerConfig(context);
    }

    public void startReallocate(Context context) {
        requestReallocateUpns(context);
    }
}
