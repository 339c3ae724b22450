/*
 * Builds a POST request that adds an interest location for this device. The device is identified
 * by a fixed platform id of 1 and its unique key. The caller then sets the interest type and the
 * location id. Each setter both stores its value in a public field and adds the value as a request
 * parameter.
 */
package app.api;

import android.content.Context;

import app.device.CommonUtils;
import app.http.HttpRequest;

/**
 * 관심지역 추가
 */
public class InterestLocationCreateRequest extends HttpRequest {
    public int interestType;
    public String locationId;

    public InterestLocationCreateRequest(Context context) {
        super("http://api.example/EngAPI/createEngInterestLocation.do", HttpRequest.POST);
        addParam("platformId", "1");
        addParam("uniqueId", CommonUtils.getUniqueKey(context));
    }

    public String getLocationId() {
        return locationId;
    }

    public void setInterestType(int interestType) {
        this.interestType = interestType;
        addParam("interestType", String.valueOf(interestType));
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
        addParam("locationId", locationId);
    }
}
