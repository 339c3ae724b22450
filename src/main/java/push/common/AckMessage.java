/*
 * Holds the delivery or read acknowledgement of one message as plain strings, so it can be
 * serialized into an intent extra. Both constructors copy the receiver server URL from the current
 * UpnsPushManager config, so the ack goes to the server that was configured when it was built. The
 * payload constructor also takes the message fields from the push JSON and the device fields from
 * its arguments.
 */
package push.common;

import java.io.Serializable;

import org.json.JSONObject;

import app.push.UpnsPushManager;

/**
 * A receipt (sent ack) or read confirmation of one push message, sent in the "receive_msg_info"
 * extra and posted by PushClient to rcv_register_sent_ack.ctl / rcv_register_send_result.ctl.
 * The PNS id says which channel delivered the message (GCM or UPNS).
 */
public class AckMessage implements Serializable {

    /**
     * A fixed version id, so serialized acks still deserialize after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String seqNo;
    private String cuid;
    private String appId;
    private String psid;
    private String pnsId;
    private String sendDate;
    private String senderCode;
    private String statusKind;
    private String dbIn;
    private String messageUniqueKey;
    private String badgeNo;
    private String pushKey;
    private String receiverUrl;

    public AckMessage() {
        PushConfig config = UpnsPushManager.getConfig();
        // If no config is loaded yet, receiverUrl stays null.
        if (config != null) {
            receiverUrl = config.getReceiverServerUrl();
        }
    }

    /**
     * The ack of a message received on this device under psid: the message's own fields
     * (SEQNO, SENDDATE, SENDERCODE, DB_IN, MESSAGEUNIQUEKEY) are taken from its payload.
     */
    public AckMessage(JSONObject payload, String psid, String pnsId, String cuid, String appId) {
        // this() runs first so that receiverUrl is filled the same way as in the plain
        // constructor.
        this();
        // JSONObject.optString gives an empty string rather than null for a missing key, so these
        // five fields are never null.
        this.seqNo = payload.optString("SEQNO");
        this.sendDate = payload.optString("SENDDATE");
        this.senderCode = payload.optString("SENDERCODE");
        this.dbIn = payload.optString("DB_IN");
        this.messageUniqueKey = payload.optString("MESSAGEUNIQUEKEY");
        this.psid = psid;
        this.pnsId = pnsId;
        this.cuid = cuid;
        this.appId = appId;
    }

    public String getSeqNo() { return seqNo; }

    public String getCuid() { return cuid; }

    public String getAppId() { return appId; }

    public String getPsid() { return psid; }

    public String getPnsId() { return pnsId; }

    public String getSendDate() { return sendDate; }

    public String getSenderCode() { return senderCode; }

    public String getStatusKind() { return statusKind; }

    public String getDbIn() { return dbIn; }

    public String getMessageUniqueKey() { return messageUniqueKey; }

    public String getBadgeNo() { return badgeNo; }

    public String getPushKey() { return pushKey; }

    public String getReceiverUrl() { return receiverUrl; }
}
