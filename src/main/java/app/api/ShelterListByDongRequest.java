/*
 * Builds a POST request that lists facilities of one type within a region, and optionally within
 * one dong. The type chooses the endpoint, the id supplies the region codes, and the language code
 * is added last.
 */
package app.api;

import android.content.Context;

import app.http.HttpRequest;

/**
 * 동별 대피소 리스트
 */
public class ShelterListByDongRequest extends HttpRequest {
    public ShelterListByDongRequest(Context context, int type, String id, String dong, String lang) {
        super("http://api.example/EngAPI/linkShelterListByDong.do", HttpRequest.POST);
        // Types 7, 6 and 5 choose the police, fire station and water facility lists. Every other
        // value falls back to the shelter list.
        String strUrl = type == 7 ?
                "http://api.example/EngAPI/linkPoliceListByDong.do" : ( // 경찰서
                        type == 6 ? "http://api.example/EngAPI/linkFireStationListByDong.do" : ( //소방서-소화전
                                type == 5 ? "http://api.example/EngAPI/linkFacilityListByDong.do" : ( //급수시설
                                        "http://api.example/EngAPI/linkShelterListByDong.do" //대피소
                                )
                        )
                );

        setUrl(strUrl);

        // id needs at least five characters, or substring throws. For example, 11680 gives si_cd
        // 11 and gu_cd 680.
        String siCode = id.substring(0, 2);
        String guCode = id.substring(2, 5);

        addParam("sty", "2");
        addParam("si_cd", siCode);
        addParam("gu_cd", guCode);
        // A null or empty dong leaves dong_name out entirely, which leaves only the region codes.
        if (dong != null && !dong.equals(""))
            addParam("dong_name", dong);
        addParam("languageCode", lang);

    }
}
