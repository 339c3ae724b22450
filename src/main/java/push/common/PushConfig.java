/*
 * A mutable settings bean that setters fill during a config parse and the push library reads
 * through getters. Fields start at built-in defaults, which stay in place when the asset leaves a
 * tag out. reload restores only runMode and the two storage and broadcast flags, the values that
 * no tag writes. getPushType and getPropertyPushType return the same field.
 */
package push.common;

import java.io.Serializable;

/**
 * Push library settings read from the config asset (res/Manifest.xml) by UpnsPushManager.loadConfig.
 * It travels whole in the "push_config_info" extra of START_PUSHSERVICE, so it is Serializable.
 * The push type is the configured one (UPNS, UPNC, GCM, ALL or MULTI); the mode is the transport
 * it runs on (UPNS for ALL and MULTI, UPNC with data encryption).
 */
public class PushConfig implements Serializable {

    /**
     * Fixed, so a config sent in the START_PUSHSERVICE extra deserializes on the receiving side
     * after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These defaults stand until a setter runs: UPNS transport and type, guests allowed, device
     * type mobile, version 4.0, user policy and in-app run mode.
     */
    private String mode = "UPNS";
    private String pushType = "UPNS";
    private String securityIndexes;
    private boolean securityEnabled;
    private boolean fileLog;
    private boolean allowGuest = true;
    private boolean upncEnabled;
    /**
     * page and customerCode start empty instead of null, so reading them before a parse gives no
     * null.
     */
    private String page = "";
    private String receiverServerUrl;
    private String logServerUrl;
    private String receiverTimeout;
    private String deviceType = "mobile";
    private String version = "4.0";
    private String customerCode = "";
    private String policy = "user";
    private String senderId;
    private boolean useReceivePermission;
    private String runMode = "inapp";
    private String agentServiceType;
    private String agentApkName;
    private String agentPackageName;
    private String agentClasspath;
    /**
     * The default is held as text, like the value from the asset, so callers parse it into a
     * number themselves.
     */
    private String restartInterval = "60";
    private String receiveConfirmType;
    private boolean sharedPrefStorage;
    private boolean orderedBroadcast;

    public PushConfig() {
    }

    /** Puts the values no tag sets back to their defaults before a new parse. */
    public void reload() {
        // Only these three return to their defaults. Every other field keeps its last parsed
        // value, so a tag missing from the new parse leaves the old value in place.
        runMode = "inapp";
        sharedPrefStorage = false;
        orderedBroadcast = false;
    }

    /**
     * The transport the config runs on, which can differ from pushType; for example, an ALL or
     * MULTI type runs with mode UPNS.
     */
    public void setMode(String mode) { this.mode = mode; }

    public void setPushType(String pushType) { this.pushType = pushType; }

    /**
     * The same field as getPropertyPushType; both return whatever setPushType stored last.
     */
    public String getPushType() { return pushType; }

    /** The push type as set in the config asset, compared with "ALL" and "MULTI". */
    public String getPropertyPushType() { return pushType; }

    public void setSecurityIndexes(String securityIndexes) { this.securityIndexes = securityIndexes; }

    /** Secret of the security-indexes tag; CryptoHelper derives the storage key from it. */
    public String getSecurityIndexes() { return securityIndexes; }

    /**
     * Set from the config; this class only stores it.
     */
    public void setSecurityEnabled(boolean securityEnabled) { this.securityEnabled = securityEnabled; }

    public void setFileLog(boolean fileLog) { this.fileLog = fileLog; }

    /**
     * Read when deciding whether PushLog writes its log file.
     */
    public boolean isFileLog() { return fileLog; }

    public void setAllowGuest(boolean allowGuest) { this.allowGuest = allowGuest; }

    /**
     * True by default, so guests are allowed unless the config says otherwise.
     */
    public boolean isAllowGuest() { return allowGuest; }

    public void setUpncEnabled(boolean upncEnabled) { this.upncEnabled = upncEnabled; }

    public boolean isUpncEnabled() { return upncEnabled; }

    public void setPage(String page) { this.page = page; }

    public void setReceiverServerUrl(String receiverServerUrl) { this.receiverServerUrl = receiverServerUrl; }

    /**
     * Copied by AckMessage and PushMessage when they are built, so a later change affects only
     * messages built afterwards.
     */
    public String getReceiverServerUrl() { return receiverServerUrl; }

    public void setLogServerUrl(String logServerUrl) { this.logServerUrl = logServerUrl; }

    public void setReceiverTimeout(String receiverTimeout) { this.receiverTimeout = receiverTimeout; }

    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }

    public String getDeviceType() { return deviceType; }

    public void setVersion(String version) { this.version = version; }

    /**
     * A plain string sent with registrations; this class never parses it.
     */
    public String getVersion() { return version; }

    public void setCustomerCode(String customerCode) { this.customerCode = customerCode; }

    public String getCustomerCode() { return customerCode; }

    /** "user" or "device". */
    public void setPolicy(String policy) { this.policy = policy; }

    /**
     * Returns "user" unless the config sets another policy.
     */
    public String getPolicy() { return policy; }

    public void setSenderId(String senderId) { this.senderId = senderId; }

    public void setUseReceivePermission(boolean useReceivePermission) { this.useReceivePermission = useReceivePermission; }

    /** "inapp" or "agent". */
    public String getRunMode() { return runMode; }

    public void setAgentServiceType(String agentServiceType) { this.agentServiceType = agentServiceType; }

    public void setAgentApkName(String agentApkName) { this.agentApkName = agentApkName; }

    public void setAgentPackageName(String agentPackageName) { this.agentPackageName = agentPackageName; }

    public String getAgentPackageName() { return agentPackageName; }

    public void setAgentClasspath(String agentClasspath) { this.agentClasspath = agentClasspath; }

    /** Seconds, as text. */
    public void setRestartInterval(String restartInterval) { this.restartInterval = restartInterval; }

    /**
     * Example: with no tag it returns "60", which a caller parses as 60 seconds.
     */
    public String getRestartInterval() { return restartInterval; }

    /** "auto" or "manual". */
    public void setReceiveConfirmType(String receiveConfirmType) { this.receiveConfirmType = receiveConfirmType; }

    /**
     * Null until the config sets it; there is no default.
     */
    public String getReceiveConfirmType() { return receiveConfirmType; }

    /** true: the PUSH_CONFIG_40 store; false: the encrypted store. */
    public boolean useSharedPrefStorage() { return sharedPrefStorage; }

    /** true: ACTION_COMPLETED goes out as an ordered broadcast with the MPUSH permission. */
    public boolean useOrderedBroadcast() { return orderedBroadcast; }
}
