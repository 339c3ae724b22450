/*
 * Builds a POST request for the address-code lookup that sends the given address name and language
 * code as its parameters.
 */
package app.api;

import android.content.Context;

import app.http.HttpRequest;

/**
 * 주소 코드 조회
 */
public class AddressCodeRequest extends HttpRequest {
    public AddressCodeRequest(Context context, String addressName, String lang) {
        super("http://api.example/EngAPI/getAddrCode.do", HttpRequest.POST);
        addParam("addressName", addressName);
        addParam("languageCode", lang);
    }
}
