/*
 * Builds a POST request that lists this device's interest locations. The constructor sends the
 * fixed platform id and the device unique key. setInterestType stores the type and adds it, as
 * text, as a parameter.
 */
package app.api;

import android.content.Context;

import app.device.CommonUtils;
import app.http.HttpRequest;

/**
 * 관심지역 조회
 */
public class InterestLocationListRequest extends HttpRequest {
    public int interestType;

    public InterestLocationListRequest(Context context) {
        super("http://api.example/EngAPI/getEngInterestLocationList.do", HttpRequest.POST);
        addParam("platformId", "1");
        addParam("uniqueId", CommonUtils.getUniqueKey(context));
    }

    public void setInterestType(int interestType) {
        this.interestType = interestType;
        addParam("interestType", String.valueOf(interestType));
    }
}
