/*
 * Builds a POST request for one embassy's details, sending the given sn value as its only
 * parameter.
 */
package app.api;

import android.content.Context;

import app.http.HttpRequest;

/**
 * 대사관정보상세보기
 */
public class EmbassyDetailRequest extends HttpRequest {
    public EmbassyDetailRequest(Context context, String sn) {
        super("http://api.example/EngAPI/embassyDetail.do", HttpRequest.POST);
        addParam("sn", sn);
    }
}
