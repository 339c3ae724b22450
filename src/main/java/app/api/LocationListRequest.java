/*
 * Builds a POST request for the location list, sending the given sty value as its only parameter.
 */
package app.api;

import app.http.HttpRequest;

/**
 * 전국 지표 리스트
 */
public class LocationListRequest extends HttpRequest {

    public LocationListRequest (String sty) {
        super("http://api.example/EngAPI/getLocationList.do", HttpRequest.POST);
        addParam("sty", sty);
    }
}
