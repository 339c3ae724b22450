/*
 * Builds a POST request for facilities around a point. The constructor only stores the build type
 * as text, so configure must be called before the request is sent. configure encrypts the latitude
 * and longitude into ctx and cty, adds the shelter type and a fixed pne of 1, and then chooses the
 * endpoint by mode. In build mode, setBuildTypeUrl maps the stored build type to an endpoint, and
 * the language values are added. cctv mode switches to a web page endpoint, and any other mode
 * keeps the shelter list endpoint.
 */
package app.api;

import android.util.Log;

import app.common.AppPrefs;
import app.device.CommonUtils;
import app.http.HttpRequest;
import kr.go.syvatia.disasteralert_eng.App;

/**
 * 대피소 리스트
 */
public class ShelterListRequest extends HttpRequest {
    public String category;
    public String mode;
    public String mBuildType;

    public ShelterListRequest(String buildType) {
        super("http://api.example/EngAPI/linkShelterList.do", HttpRequest.POST);
        mBuildType = buildType;
    }


    public String getCategory() {
        return category;
    }

    public String getMode() {

        return this.mode;
    }

    public final void setBuildTypeUrl() {
        String strUrl = "http://api.example/EngAPI/linkShelterList.do"; //대피소

        int intBuildType = 0;
        try{
            intBuildType = Integer.parseInt(mBuildType);
        }catch (NumberFormatException e){
            Log.e("ActivityMap", "setBuildTypeUrl: ", e );
        }

        Log.d("ActivityMap", "mBuildType: " + mBuildType);
        Log.d("ActivityMap", "Integer.parseInt(mBuildType): " + intBuildType);
        // A build type that is not a number is logged and left at 0, and 0 selects the embassy
        // list. Both 0 and a value such as abc therefore request embassies, while a number other
        // than 1, 5, 6 or 7 keeps the shelter list.
        if(intBuildType != 0){
            switch(intBuildType){
                case 1: // 대피소
                    strUrl = "http://api.example/EngAPI/linkShelterList.do";
                    break;
                case 5: // 급수시설
                    strUrl = "http://api.example/EngAPI/linkFacilityList.do";
                    break;
                case 6: // 소화전-소방서
                    strUrl = "http://api.example/EngAPI/linkFireStationList.do";
                    break;
                case 7: // 경찰서
                    strUrl = "http://api.example/EngAPI/linkPoliceList.do";
                    break;
            }
        }else{
            strUrl = "http://api.example/EngAPI/embassyList.do"; //대사관정보
        }

        setUrl(strUrl);
    }

    public void configure(App app, String lat, String lon, String shelterType, String mode, String language) {
        String languageCode = CommonUtils.languageCode(AppPrefs.getAppLanguage(app));
        category = shelterType;
        this.mode = mode;
        addParam("ctx", CommonUtils.encryptForKey(app, lat));
        addParam("cty", CommonUtils.encryptForKey(app, lon));
        addParam("dtc", shelterType);
        addParam("pne", "1");

        // mode must not be null, because equals is called on it. Only the exact lowercase values
        // build and cctv change the endpoint.
        if (this.mode.equals("build")) {
            setBuildTypeUrl();
            addParam("sty", language);
            addParam("languageCode", languageCode);
        } else if (this.mode.equals("cctv")) {
            setUrl("http://web.example/mdbs/p/link_02.jsp"); // CCTV
        }
    }
}
