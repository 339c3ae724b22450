/*
 * Builds a GET request for the latest location list. Its query string comes from
 * buildLocationListUrl, which combines the saved app language with an optional last-update value.
 * The URL is built a second time for the log line, so the saved language is read twice per
 * request.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.http.HttpRequest;

public class LocationListLatestRequest extends HttpRequest {

    public LocationListLatestRequest(String lastUpdated, Context context) {

        super(buildLocationListUrl(lastUpdated,context), HttpRequest.GET);
        Log.d("configLocation", "LocationListRequest: "+buildLocationListUrl(lastUpdated,context));
    }

    public static String buildLocationListUrl(String lastUpdated,Context context) {
        // 기본 API EndPoint
        String baseUrl = "http://api.example/EngAPI/getMobileLocationListLatest.do?";


        // SharedPreferences에서 언어 설정을 가져오기
        SharedPreferences prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // The language is read from the AppSettings preferences, and EN is used when no Language
        // entry has been saved.
        String lang = prefs.getString("Language", "EN");  // 기본값은 "EN"

        String origin = lang;  // 로그 출력을 위한 원래 값
        // TH and VN, in any letter case, are sent as EN. Every other stored value passes through
        // unchanged, so a lowercase en stays lowercase.
        if(lang.equalsIgnoreCase("TH") ||  lang.equalsIgnoreCase("VN")){
            lang = "EN";
        }

        Log.d("configLocation", "determineTimestamp origin: " + origin);

        // 파라미터 추가

        if (lastUpdated == null || lastUpdated.isEmpty()) {
            // lastUpdated 값이 없는 경우에는 lang 파라미터만 사용
            baseUrl += "lang=" + lang;
        } else {
            // lastUpdated와 lang 두 파라미터를 모두 사용할 경우
            baseUrl += "lang=" + lang + "&lastUpdated=" + lastUpdated;
        }

        // For example, a saved TH with lastUpdated 123 returns the endpoint followed by
        // lang=EN&lastUpdated=123. Neither value is URL-encoded.
        return baseUrl;
    }


}
