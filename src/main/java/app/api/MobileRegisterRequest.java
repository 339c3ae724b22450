/*
 * Builds the POST request that registers this device for push messages. The constructor sends the
 * fixed platform id, the unique key, the saved push registration id, the device model, the app
 * version and the code for the saved app language. The four setters each store a flag and add it
 * as a Y or N parameter, so only the flags that have actually been set are sent.
 */
package app.api;

import android.content.Context;

import app.common.AppPrefs;
import app.device.CommonUtils;
import app.http.HttpRequest;

/**
 * 모바일 기기 등록
 */
public class MobileRegisterRequest extends HttpRequest {
    public boolean disasterPush;
    public boolean weatherPush;
    public boolean receiveLocation;
    public boolean changed;

    public MobileRegisterRequest(Context context) {
        super("http://api.example/EngAPI/createMobile2.do", HttpRequest.POST);
        addParam("platformId", "1");
        addParam("uniqueId", CommonUtils.getUniqueKey(context));
        addParam("pushId", AppPrefs.getRegistrationId(context));
        addParam("deviceModel", CommonUtils.deviceModel());
        addParam("appVersion", CommonUtils.appVersion(context));
        addParam("languageCode", CommonUtils.languageCode(AppPrefs.getAppLanguage(context)));
    }

    public boolean isDisasterPush() {
        return disasterPush;
    }

    public boolean isReceiveLocation() {
        return receiveLocation;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
        // true is sent as Y and false as N. Every setter in this class uses the same mapping, each
        // under its own parameter name.
        addParam("change", changed ? "Y" : "N");
    }

    public void setDisasterPush(boolean disasterPush) {
        this.disasterPush = disasterPush;
        addParam("disasterBreakingNewsPushYN", disasterPush ? "Y" : "N");
    }

    public void setReceiveLocation(boolean receiveLocation) {
        this.receiveLocation = receiveLocation;
        addParam("receiveLocation", receiveLocation ? "Y" : "N");
    }

    public void setWeatherPush(boolean weatherPush) {
        this.weatherPush = weatherPush;
        addParam("weatherAccidentPushYN", weatherPush ? "Y" : "N");
    }
}
