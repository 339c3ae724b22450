/*
 * Builds a POST request to a web page link. The given id is sent as lid and the language argument
 * as sty, and both values are kept in public fields.
 */
package app.api;

import android.content.Context;

import app.http.HttpRequest;

public class KbmLinkRequest extends HttpRequest {
    public String styleCode;
    public String locationId = "";

    public KbmLinkRequest(Context context,String id, String lang) {
        super("http://web.example/mdbs/p/link_kbm_01_new.jsp", HttpRequest.POST);

        locationId = id;
        styleCode = lang;
        addParam("lid", locationId);
        addParam("sty", styleCode);
    }
}
