/*
 * Maps each PushClient request onto dispatchOperation with its own operation code. The request's
 * payload is passed unchanged: a PushMessage, AckMessage, JSONObject, group sequence string or
 * null. Results come back through onServerResult and go straight to the subclass's
 * onTaskCompleted. A subclass therefore implements only that one method and chooses which request
 * to issue.
 */
package push.core;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import push.common.AckMessage;
import push.common.PushMessage;
import push.common.PushNotification;

/**
 * The PushClient that callers use: every request runs its operation in the background through
 * dispatchOperation, and the result map is handed to onTaskCompleted on a worker thread.
 */
public abstract class RegisterCallback extends PushClient {

    /**
     * The only abstract hook in this class. Here it is called from onServerResult.
     */
    public abstract void onTaskCompleted(Map result);

    @Override
    public void onServerResult(Map result) {
        onTaskCompleted(result);
    }

    /**
     * Public shorthand for requestRegisterService. Both end in OP_REGISTER_PUSH_SERVICE.
     */
    public void registerPushService(Context context, PushMessage message) {
        requestRegisterService(context, message);
    }

    /**
     * Shorthand for the combined service-and-user registration. PushActionReceiver takes this path
     * for REG_SERVICE_AND_USER bundles.
     */
    public void registerServiceAndUser(Context context, PushMessage message) {
        requestRegisterServiceAndUser(context, message);
    }

    @Override
    public void requestGetService(Context context, PushMessage message) {
        dispatchOperation(context, message, OP_CHECK_REGISTRATION);
    }

    @Override
    public void requestRegisterService(Context context, PushMessage message) {
        dispatchOperation(context, message, OP_REGISTER_PUSH_SERVICE);
    }

    @Override
    public void requestReRegisterService(Context context, PushMessage message) {
        dispatchOperation(context, message, OP_REREGISTER_SERVICE);
    }

    @Override
    public void requestDeleteService(Context context, PushMessage message) {
        dispatchOperation(context, message, OP_DELETE_SERVICE);
    }

    @Override
    public void requestRegisterUser(Context context, PushMessage message) {
        dispatchOperation(context, message, OP_REGISTER_USER);
    }

    @Override
    public void requestUnregisterUser(Context context, PushMessage message) {
        dispatchOperation(context, message, OP_UNREGISTER_USER);
    }

    @Override
    public void requestSentAck(Context context, AckMessage message) {
        dispatchOperation(context, message, OP_SEND_ACK);
    }

    @Override
    public void requestReadAck(Context context, AckMessage message) {
        dispatchOperation(context, message, OP_READ_ACK);
    }

    @Override
    public void handleNotification(Context context, PushNotification notification) {
        // Notifications are dispatched with OP_UNSUPPORTED, not a code of their own. Handling a
        // notification therefore follows whatever path dispatchOperation takes for that code.
        dispatchOperation(context, notification, OP_UNSUPPORTED);
    }

    @Override
    public void requestServerConfig(Context context) {
        // Requests that carry no data, such as the server configuration request, pass null as the
        // payload.
        dispatchOperation(context, null, OP_CONFIG);
    }

    @Override
    public void registerGroup(Context context, String groupSeq) {
        // Group registration and removal send the bare group sequence string as the payload.
        dispatchOperation(context, groupSeq, OP_GROUP_REGISTER);
    }

    @Override
    public void unregisterGroup(Context context, String groupSeq) {
        dispatchOperation(context, groupSeq, OP_GROUP_DELETE);
    }

    @Override
    public void requestMarkSuccess(Context context) {
        dispatchOperation(context, null, OP_MARK_SUCCESS);
    }

    @Override
    public void requestRegisterServiceAndUser(Context context, PushMessage message) {
        dispatchOperation(context, message, OP_REGISTER_SERVICE_AND_USER);
    }

    @Override
    public void requestBadgeInit(Context context, JSONObject message) {
        dispatchOperation(context, message, OP_BADGE_INIT);
    }

    @Override
    public void requestAppAlive(Context context, JSONObject message) {
        dispatchOperation(context, message, OP_APP_ALIVE);
    }

    @Override
    public void requestReallocateUpns(Context context) {
        // Reached from ServerConfigTask.startReallocate. Like requestServerConfig, it has no
        // payload.
        dispatchOperation(context, null, OP_REALLOCATE);
    }
}
