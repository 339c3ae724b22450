/*
 * Builds a POST request for the embassy list that carries no parameters at all.
 */
package app.api;

import android.content.Context;

import app.http.HttpRequest;

/**
 * 대사관정보조회
 */
public class EmbassyListRequest extends HttpRequest {
    public EmbassyListRequest(Context context) {
        super("http://api.example/EngAPI/embassyList.do", HttpRequest.POST);
    }
}
