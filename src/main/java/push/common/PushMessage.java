/*
 * A Serializable registration request: setters fill the app, user, device and push ids, and
 * PushClient reads them back through getters. The constructor stores the receiver server URL of
 * the config loaded at that moment, so a later config change does not redirect a message already
 * built. Some setter names differ from the field they write: setPackageName fills appId,
 * setPushType fills pnsId and setGcmPsid fills pubToken.
 */
package push.common;

import java.io.Serializable;

import app.push.UpnsPushManager;

/**
 * A registration request for the push receiver server, sent in the "regist_push_info" extra and
 * read by PushClient. The PNS id is the push type it is registered under (UPNS, UPNC or GCM); the
 * PSID is the UPNS id, or the FCM token for GCM; the pub token is the FCM token carried by a UPNS
 * registration under the MULTI type.
 */
public class PushMessage implements Serializable {

    /**
     * A fixed version id, so the message read back from the intent extra matches this class after
     * compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String cuid;
    private String cname;
    private String deviceId;
    private String deviceType;
    private String pnsId;
    private String psid;
    private String oldPsid;
    private String pubToken;
    private String keyDummy;
    private String version;
    private String customerCode;
    private String policy;
    private String receiverUrl;

    public PushMessage() {
        PushConfig config = UpnsPushManager.getConfig();
        // If no config is loaded yet, receiverUrl stays null.
        if (config != null) {
            receiverUrl = config.getReceiverServerUrl();
        }
    }

    /**
     * The package name is stored as the app id that getAppId returns.
     */
    public void setPackageName(String appId) { this.appId = appId; }

    public String getAppId() { return appId; }

    public void setCuid(String cuid) { this.cuid = cuid; }

    public String getCuid() { return cuid; }

    public void setCname(String cname) { this.cname = cname; }

    public String getCname() { return cname; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getDeviceId() { return deviceId; }

    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }

    public String getDeviceType() { return deviceType; }

    /**
     * Example: setPushType("UPNS") makes getPnsId return "UPNS".
     */
    public void setPushType(String pnsId) { this.pnsId = pnsId; }

    public String getPnsId() { return pnsId; }

    /**
     * For a GCM registration this holds the FCM token; for UPNS it holds the UPNS id.
     */
    public void setPsid(String psid) { this.psid = psid; }

    public String getPsid() { return psid; }

    public void setOldPsid(String oldPsid) { this.oldPsid = oldPsid; }

    /**
     * Stores the FCM token as the pub token; a registration that never calls this keeps pubToken
     * null.
     */
    public void setGcmPsid(String pubToken) { this.pubToken = pubToken; }

    public String getPubToken() { return pubToken; }

    public String getKeyDummy() { return keyDummy; }

    public void setVersion(String version) { this.version = version; }

    public void setCustomerCode(String customerCode) { this.customerCode = customerCode; }

    public void setPolicy(String policy) { this.policy = policy; }

    /** The receiver server base URL of the config in force when the message was made. */
    public String getReceiverUrl() { return receiverUrl; }
}
