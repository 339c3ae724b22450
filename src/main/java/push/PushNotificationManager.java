/*
 * Handles an incoming push by choosing its text in the app language and filtering it, then opening
 * a popup activity. sendMessage parses a UPNS JSON string or an FCM map and drops empty or
 * duplicate texts through PushStorage. It splits the location field on "|" and asks isPushEnabled
 * whether any listed region code matches the user's regions. showPopup saves the text for later
 * duplicate checks and sends a PendingIntent to PushPopupActivity. isPushEnabled compares the
 * codes with the stored interest locations and with the region found for the current base-station
 * location.
 */
package push;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.common.AppPrefs;
import app.common.CurrentLocation;
import app.device.CommonUtils;
import app.location.LocationDatabase;
import app.location.LocationInfo;
import app.storage.PushStorage;

import kr.go.syvatia.disasteralert_eng.push.PushPopupActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시가 도착했을때 적합한지 여부를 판별
 */

public abstract class PushNotificationManager {

    public static String LOCATIONS_KEY = "locations";                  //푸시에 대한 지역 정보
    public static String ENGLISH_KEY   = "english";                    //영어로 보여지는 전문
    public static String CHINA_KEY     = "china";                      //중국어(간체)로 보여지는 전문
    public static String JAPAN_KEY     = "japan";                      //일본어로 보여지는 전문
    public static String CHINA_TW_KEY  = "china_tw";                   //중국어(번체)로 보여지는 전문
    public static String VIET_KEY      = "viet";                       //베트남어로 보여지는 전문
    public static String THAI_KEY      = "thai";                       //태국어로 보여지는 전문
    /**
     * Escaped because String.split takes a regex, where a bare | is an empty alternation.
     */
    public static String SEPARATOR_REGEX = "\\|";

    /**
     * 푸시가 도달했을때 핸드폰의 설정이 적합한지 여부를 return
     * @return return 값이 false면 팝업을 띄우지 않는다.
     */
    public static boolean isPushEnabled(Context context, List<String> location) {

        // 푸시 알림 설정 시 적합 여부 체크
        // 전국 설정 시 무조건 팝업 진행
        // 그 외에는 수신한 푸시의 geocode가 관심지역 또는 단말 기지국 위치의 상위, 하위 행정구역 geocode 일 경우 팝업 진행
        if (!AppPrefs.isPushAlarmAgree(context)) {
            return false;
        }

        int interestType = AppPrefs.getInterestLocationType(context);
        LocationDatabase locationDatabase = LocationDatabase.getInstance(context);
        List<LocationInfo> myLocationList = new ArrayList<>();

        // Type 0 shows every push, before any location lookup or check of the list.
        if (interestType == 0) {
            // 전국 설정 시 무조건 팝업을 띄운다.
            return true;
        }

        // With type 1 the interest list is the starting set; other types begin empty, so only the
        // base-station region can match.
        if (interestType == 1) {
            // 수신한 푸시의 지역 코드가 0000000000이면 팝업을 띄운다.
            if (location != null && location.contains("0000000000")) {
                return true;
            }

            // 관심지역 목록을 가져온다
            myLocationList = locationDatabase.selectInterestLocations(true);
        }

        // 기지국을 사용시
        if (AppPrefs.isUseLocationInfoAgree(context) && AppPrefs.isBaseStationSetting(context)) {
            // The current region is added only when both location consent and base-station use are
            // on and findRegion gives a result.
            CurrentLocation cur = new CurrentLocation(context, null);
            Location currentLocation = cur.getCurrentLocation();
            Log.d("PushNotificationManager", "checkPushEnable: " + currentLocation);
            LocationInfo myCurLocation = cur.findRegion(currentLocation);

            // 푸시 데이터 값 중 하나라도 현재 기지국의 지역과 일치 혹은 상하위의 지역명이면 팝업을 띄운다.
            if (myCurLocation != null) {
                myLocationList.add(myCurLocation);
            }
        }

        // A null list gives false for every type except 0, which returned earlier.
        if (location == null) {
            return false;
        }

        for (String p_location : location) {
            // Level keys come from CommonUtils.prefix with lengths 2, 4, 5 and 8, which is the
            // same for pushed and local codes.
            String dLevel_1 = CommonUtils.prefix(p_location, 2);
            String dLevel_2 = CommonUtils.prefix(p_location, 4);
            String dLevel_3 = CommonUtils.prefix(p_location, 5);
            String dLevel_4 = CommonUtils.prefix(p_location, 8);

            for (LocationInfo locationInfo : myLocationList) {
                String p_local = locationInfo.getId();
                String dLevel_1_local = CommonUtils.prefix(p_local, 2);
                String dLevel_2_local = CommonUtils.prefix(p_local, 4);
                String dLevel_3_local = CommonUtils.prefix(p_local, 5);
                String dLevel_4_local = CommonUtils.prefix(p_local, 8);

                Log.e("PushNotificationManager", " start >>>>> "
                        + "enableId : "
                        + p_location
                        + " / "
                        + "location : "
                        + p_local
                );

                // The tests run from coarse to fine: a code ending in eight zeros matches on the
                // level-1 key, six zeros on level 2, five on level 3, two on level 4. A code that
                // fails a coarse test falls through, since one ending in eight zeros also ends in
                // six. Codes starting with 43740 and 43745 are set apart before the level-2 to
                // level-4 tests, so that pair never matches at those levels. Two codes that both
                // start with 43745 always match.
                if (p_location.equals(p_local)) {
                    // 값 자체가 완벽하게 일치하는 경우
                    return true;
                } else if ((p_location.endsWith("00000000") || p_local.endsWith("00000000")) &&
                        dLevel_1.equals(dLevel_1_local)) {
                    // 1depth만 비교
                    return true;
                }
                // 43740과 43745 지역은 서로 일치로 보지 않음
                else if ((p_location.startsWith("43740") && p_local.startsWith("43745")) ||
                        (p_location.startsWith("43745") && p_local.startsWith("43740"))) {
                    // Skips only this local entry; other local entries and pushed codes are still
                    // compared.
                    continue;
                }
                // 43745 지역끼리는 팝업 보여줌
                else if ((p_location.startsWith("43745") && p_local.startsWith("43745"))) {
                    return true;

                } else if ((p_location.endsWith("000000") || p_local.endsWith("000000")) &&
                        dLevel_2.equals(dLevel_2_local)) {
                    // 2depth만 비교
                    return true;
                } else if ((p_location.endsWith("00000") || p_local.endsWith("00000")) &&
                        dLevel_3.equals(dLevel_3_local)) {
                    // 3depth만 비교
                    return true;
                } else if ((p_location.endsWith("00") || p_local.endsWith("00")) &&
                        dLevel_4.equals(dLevel_4_local)) {
                    // 4depth만 비교
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        return keyguardManager.inKeyguardRestrictedInputMode();
    }


    public static void sendMessage(Context context, Object obj, String serviceName) {
        Log.e("PushNotificationManager", "sendMessage");

        String countryCode = AppPrefs.getAppLanguage(context);
        // Only the stored preference is filled from the locale; countryCode stays empty for this
        // call, so this message takes the English text.
        if (countryCode == null || countryCode.isEmpty()) {
            // null or empty일 경우 configuration.locale의 국가 코드로 지정
            AppPrefs.setAppLanguage(context, context.getResources().getConfiguration().locale.getCountry());
        }

        // message key-value data
        String msg;
        String strLocation;

        try {
            JSONObject jsonObject = null;
            // Any other service name or payload type leaves jsonObject null and the method returns
            // at once.
            if ("UPNS".equals(serviceName) && obj instanceof String) {
                jsonObject = new JSONObject((String) obj);
            } else if ("FCM".equals(serviceName) && obj instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> data = (Map<String, Object>) obj;
                jsonObject = new JSONObject(data);
            }

            // message key-value data에 언어별 푸시 데이터가 있고 위치정보 값이 있는 경우 처리
            if (jsonObject == null) {
                return;
            }
            // getString throws JSONException when the chosen language key or the locations key is
            // absent, so the push is dropped in the catch below.
            if ("CN".equals(countryCode)) {
                msg = jsonObject.getString(CHINA_KEY);          // 중국어(간체)
            } else if ("TW".equals(countryCode)) {
                msg = jsonObject.getString(CHINA_TW_KEY);            // 중국어(번체)
            } else if ("JP".equals(countryCode)) {
                msg = jsonObject.getString(JAPAN_KEY);          // 일본어
            } else if ("VN".equals(countryCode)) {
                msg = jsonObject.getString(VIET_KEY);           // 베트남어
            } else if ("TH".equals(countryCode)) {
                msg = jsonObject.getString(THAI_KEY);           // 태국어
            } else {
                msg = jsonObject.getString(ENGLISH_KEY);        // 그 외의 경우 영어로 처리
            }
            strLocation = jsonObject.getString(LOCATIONS_KEY);

            // 수신한 메시지가 비어 있으면 처리하지 않음
            if (msg.isEmpty()) {
                return;
            }
            Log.d("PushNotificationManager", jsonObject.toString(2));

            // cleanup
            PushStorage.getInstance(context).cleanUp();
            // 메시지 중복 필터링
            boolean isDuplicate = PushStorage.getInstance(context).isDuplicate(msg);
            if (isDuplicate) {
                Log.e("PushNotificationManager", "중복 메세지 리턴");
                return;
            }

        } catch (JSONException e) {
            Log.e("PushNotificationManager", "sendMessage JSONException : " + e.getMessage());
            return;
        } catch (NullPointerException e) {
            Log.e("PushNotificationManager", "sendMessage NullPointerException : " + e.getMessage());
            return;
        } catch (Exception e) {
            Log.e("PushNotificationManager", "sendMessage Exception : " + e.getMessage());
            return;
        }

        // An empty location string gives an empty list, which shows the popup only for interest
        // type 0; "1100000000|2600000000" gives two codes.
        if (strLocation != null) {
            List<String> location = new ArrayList<>();
            if (!strLocation.equals("")) {
                String[] loc = strLocation.split(SEPARATOR_REGEX);
                if (loc != null) {
                    location = Arrays.asList(loc);
                }
            }
            boolean isPushEnable = isPushEnabled(context, location);
            if (isPushEnable) {
                showPopup(context, msg, serviceName);
            }
        } else {
            showPopup(context, msg, serviceName);
        }
    }

    /**
     * The message is saved before launch, so a repeat is caught later even if sending fails.
     */
    public static void showPopup(Context context, String message, String serviceName) {
        // 중복 메시지 필터링을 위해 메시지를 저장
        PushStorage.getInstance(context).save(message);

        // 팝업 띄우기
        Intent pushIntent = new Intent(context, PushPopupActivity.class);
        pushIntent.putExtra("MESSAGE", message);
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        PendingIntent pendingIntent;
        // Android S and later require an explicit mutability flag. With request code 0 and
        // FLAG_UPDATE_CURRENT, the pending intent keeps the newest MESSAGE extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, pushIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        try {
            //popup pendingintent send
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Log.e("Exception", "PendingIntent.CanceledException" + ": " + e);
        }
    }

}
