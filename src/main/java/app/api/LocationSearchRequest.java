/*
 * Builds a POST request that searches by region. sty is fixed at 2, and the language code is sent
 * as well.
 */
package app.api;

import android.content.Context;

import app.http.HttpRequest;

/**
 * 조건 검색
 */
public class LocationSearchRequest extends HttpRequest {
    public String searchKey = "";

    public LocationSearchRequest(Context context,String id, String lang) {
        super("http://api.example/EngAPI/locationSearch.do", HttpRequest.POST);
        // id needs at least five characters, or substring throws. For example, 11680 is sent as
        // si_cd 11 and gu_cd 680.
        String siCode = id.substring(0, 2);
        String guCode = id.substring(2, 5);
        addParam("sty", "2");
        addParam("si_cd", siCode);
        addParam("gu_cd", guCode);
        addParam("languageCode", lang);
    }
}
