/*
 * Static helpers for device identity and app language. getUniqueKey joins an AES hex string, keyed
 * from an asset via XmlParser and CryptoUtils, with a UUID that getDeviceId derives from DRM,
 * telephony or Build values. applyLanguage picks a language code from AppPrefs or the system
 * country, records it in App, AppPrefs and the AppSettings file that TimestampManager reads, then
 * switches the resource locale. Most methods log failures and return an empty string or null
 * instead of throwing.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

import kr.go.syvatia.disasteralert_eng.App;
import kr.go.syvatia.disasteralert_eng.activity.IntroActivity;

import app.common.AppPrefs;

public abstract class CommonUtils {

  public CommonUtils() {
  }

  /**
   * Unknown codes and null fall back to "01", the same as EN; TH gives "05" and VN gives "06".
   */
  public static String languageCode(String language) {
    return "EN".equals(language ) ? "01" :
        "TW".equals(language ) ? "02" :
        "CN".equals(language ) ? "03" :
        "JP".equals(language ) ? "04" :
        "VN".equals(language ) ? "06" :
        "TH".equals(language ) ? "05" :"01";
  }

  public static String appVersion( Context context ){
    try {
      // Returns the installed versionName, or null when the package lookup fails.
      return( context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName);
    } catch (PackageManager.NameNotFoundException e) {
      System.out.print("Name not found." );
    }
    return null;
  }

  public static String deviceModel() {
    return Build.MODEL;
  }

  /**
   * The key is reloaded from assets on every call because CryptoUtils keeps one static key; any
   * failure leaves the empty result.
   */
  public static String encryptForKey( Context context, String valueEnc ) {
    String result = "";
    try {
      XmlParser xmlParser = new XmlParser(context);
      CryptoUtils.setKey(xmlParser.readKeyFromAssets());
      result = CryptoUtils.encrypt(valueEnc);
    }catch (NullPointerException e) {
      Log.e("Exception", "" + e);
    }catch (SecurityException e) {
      Log.e("Exception", "" + e);
    }catch (Exception e) {
      Log.e("Exception", "" + e);
    }

    return result;
  }

  public static String getUniqueKey(Context context ){
    String result = "";
    String value = "";

    value = getDeviceId(context);
    try {
      XmlParser xmlParser = new XmlParser(context);
      CryptoUtils.setKey(xmlParser.readKeyFromAssets());
      result = CryptoUtils.encrypt("android_disastersafety");
    }catch (NullPointerException e) {
      Log.e("Exception", "" + e);
    }catch (SecurityException e) {
      Log.e("Exception", "" + e);
    }catch (Exception e) {
      Log.e("Exception", "" + e);
    }

    // Hex cipher text of a fixed string followed by the device UUID; if encryption fails only the
    // UUID remains, and a null UUID appends the text "null".
    return result + value;
  }

  public static String prefix(String value, int size ) {
    return substring( value, 0, size );
  }

  /**
   * size is the end index, not a length; prefix("abc", 2) gives "ab", while prefix("a", 2) gives
   * an empty string.
   */
  public static String substring( String value, int beginIndex, int size ) {
    return value != null && value.length() >= size ? value.substring(beginIndex, size ) : "";
  }

  /**
   * The result is a UUID whose high half is the android_id hash and whose low half packs the
   * tmDevice hash above the tmSerial hash. Any SecurityException or other Throwable, such as a
   * null androidId reaching hashCode, makes it return null.
   */
  public static String getDeviceId(Context context ) {
    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE );
    String tmDevice = "";
    String tmSerial = "";
    String androidId = "";
    String uniqueDeviceId = "";

    try {
      // Android Q이상 버전
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
        // Widevine DRM의 기기 고유 ID와 Build 정보를 사용
        UUID uuid = new UUID(-1301668207276963122L, -6645017420763422227L);
        try (MediaDrm md = new MediaDrm(uuid)) {
          // trim removes the line break that Base64.DEFAULT appends.
          tmDevice = Base64.encodeToString(md.getPropertyByteArray("deviceUniqueId"), Base64.DEFAULT).trim();
        }catch (UnsupportedSchemeException ex) {
          Log.e("CommonUtils", "" + ex);
          // Without Widevine the id rests on android_id and the serial below.
          tmDevice = "";
        }
        // Build 필드 길이로 만든 대체 일련 번호
        tmSerial = "35" + Build.BOARD.length()%10 + Build.BRAND.length()%10 +Build.DEVICE.length()%10
            + Build.DISPLAY.length()%10 + Build.HOST.length()%10 + Build.ID.length()%10
            + Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10
            + Build.PRODUCT.length()%10 + Build.TAGS.length()%10
            + Build.TYPE.length()%10 + Build.USER.length()%10;

        Log.d("CommonUtile", "==========================WidevineID() tmDevice : "+ tmDevice+"============== tmSerial : "+tmSerial);
      }else {
        // 안드로이드 Q 아래 버전의 기기 분기
        tmDevice = tm.getDeviceId();
        // Falls back to the Build SERIAL field, read by reflection, then to android_id; a
        // reflection failure leaves tmDevice null.
        if( tmDevice == null) {
          try {
            Field field = Build.class.getField("SERIAL");
            tmDevice = (String)field.get(null);
            if( tmDevice == null) {
              tmDevice = Settings.Secure.getString(context.getContentResolver(), "android_id");
            }
          }catch (IllegalAccessException ex) {
            Log.e("CommonUtils", "" + ex);
          }catch (IllegalArgumentException ex) {
            Log.e("CommonUtils", "" + ex);
          }catch (NoSuchFieldException ex) {
            Log.e("CommonUtils", "" + ex);
          }
        }

        tmSerial = tm.getSimSerialNumber();
        Log.d("CommonUtile", "==========================base tmDevice : "+ tmDevice+"============== tmSerial : "+tmSerial);
      }

      androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");

      if( tmSerial != null ) {
        // For example, a tmDevice hash of 1 and a tmSerial hash of 2 give a low half of
        // 0x0000000100000002.
        uniqueDeviceId = new UUID(androidId.hashCode(), (long) tmDevice.hashCode() << 32 | (long) tmSerial.hashCode()).toString();
      }else {
        // Without a SIM serial the low 32 bits stay zero.
        uniqueDeviceId = new UUID(androidId.hashCode(), (long) tmDevice.hashCode() << 32 ).toString();
      }
    } catch(SecurityException ex ) {
      Log.e("CommonUtils", "SecurityException " + ex );
      return null;
    } catch(Throwable ex ) {
      return null;
    }

    return uniqueDeviceId;
  }

  /**
   * Calls a public method taking one int, named methodName, on an IntroActivity's handler; other
   * activities are ignored and reflection errors are only printed.
   */
  public static void invokeHandlerMethod( Activity activity, String methodName, int what) {
    try {
      if( activity instanceof IntroActivity) {
        Object handler = ((IntroActivity) activity).getHandler();
        Method method = handler.getClass().getMethod(methodName, new Class[]{ Integer.TYPE});
        method.invoke(((IntroActivity) activity).getHandler(), Integer.valueOf(what));
      }

    } catch(Exception ex ) {
      ex.printStackTrace();
    }
  }

  public static void applyLanguage( Context context, App app) {
    Locale locale;
    String lang = AppPrefs.getAppLanguage(context);

    Log.d("CommonUtils", "appLang22 : "+lang);
    // With nothing stored the system country is used; a US device gives "US", which falls to the
    // default below and becomes EN.
    if (lang == null || lang.isEmpty()) {
      lang = context.getResources().getConfiguration().locale.getCountry();
    }
    switch (lang) {//현재 설정된 언어와 언어 코드 설정
      case "JP":
        locale = Locale.JAPAN;
        break;
      case "TW":
        locale = Locale.TRADITIONAL_CHINESE;
        break;
      case "CN":
        locale = Locale.SIMPLIFIED_CHINESE;
        break;
      case "TH":
        locale = new Locale("th", "TH");
        break;
      case "VN":
        locale = new Locale("vi", "VN");
        break;
      default:
        locale = Locale.ENGLISH;
        lang = "EN";
        break;
    }


    app.setLanguage(lang);

    AppPrefs.setAppLanguage(context, app.getLanguage());

    app.setLanguageFlag(true);


    // Mirrors the code under Language in AppSettings, where TimestampManager looks it up; apply
    // saves asynchronously.
    SharedPreferences preferences = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("Language",lang);
    editor.apply();

    // From Android N a new Configuration holding only the locale is applied; older versions change
    // the current configuration's locale field.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Configuration conf = new Configuration();
      conf.setLocale(locale);
      context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
    } else {
      Resources resources = context.getResources();
      DisplayMetrics dm = resources.getDisplayMetrics();
      android.content.res.Configuration conf = resources.getConfiguration();
      conf.locale = locale;
      resources.updateConfiguration(conf,dm);
    }
  }
}
