/*
 * Builds a POST request for the details of one facility. The constructor chooses the endpoint from
 * the build type. setDetailParams then adds the language, the GIS region code, the facility
 * sequence number and the language code. The two steps are independent, because the endpoint is
 * fixed before any parameter is added.
 */
package app.api;

import app.http.HttpRequest;

/**
 * 대피소 상세
 */
public class ShelterDetailRequest extends HttpRequest {
    public ShelterDetailRequest(int buildType) {
        super("http://api.example/EngAPI/linkShelterDetail.do", HttpRequest.POST);
        selectUrlForType(buildType);

    }
    public void setDetailParams(String language, String id01, String id02, String languageCode) {
        addParam("sty", language); // 언어구분
        addParam("id01", id01); // GIS시도코드
        addParam("id02", id02); // 대피소 순번
        addParam("languageCode", languageCode); //언어코드
    }

    public final void selectUrlForType(int buildType){

        String strUrl = "http://api.example/EngAPI/linkShelterDetail.do"; //대피소

        // Only types 1, 5, 6 and 7 choose an endpoint. Any other value keeps the shelter detail
        // default, so type 3 or type 0 requests shelter details.
        switch(buildType){
            case 1: // 대피소
                strUrl = "http://api.example/EngAPI/linkShelterDetail.do";
                break;

            case 5: // 급수시설
                strUrl = "http://api.example/EngAPI/linkFacilityDetail.do";
                break;

            case 6: // 소화전-소방서
                strUrl = "http://api.example/EngAPI/linkFireStationDetail.do";
                break;

            case 7: // 경찰서
                strUrl = "http://api.example/EngAPI/linkPoliceDetail.do";
                break;
        }

        setUrl(strUrl);
    }
}
