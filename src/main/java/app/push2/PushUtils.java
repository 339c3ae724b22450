package app.push2;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import app.push.UpnsPushManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import push.callback.RegIdCallback;
import push.common.AppLog;
import push.common.PushConfig;
import push.common.PushLog;
import push.network.NetworkChecker;
import push.receiver.FcmActionReceiver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import m.client.push.library.receiver.ServiceHandleReceiver;
import m.client.push.library.receiver.UpnsActionReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Declared abstract and holding only static members, so it is used without instances; all of its
 * state lives in the static fields below and is shared by every caller in the process.
 */
public abstract class PushUtils {

    /**
     * When set, empty or failed token requests are also reported through ErrorReporter by
     * TokenListener and TokenTask.
     */
    public static boolean debugMode;

    /**
     * In-memory cache for cacheString and getCachedString; with KEY_IS_SECURITY on, keys and
     * values are held in their CryptoHelper.encrypt form, so a lookup must encrypt the key first.
     */
    public static HashMap stringCache = new HashMap();
    /**
     * Set by setStbId, which saveCredentials calls when the response carries a non-empty STB_ID.
     */
    public static String stbId;
    /**
     * Returned by getStbDeviceId and used as the device id for device type "stb"; saveCredentials
     * sets it from a non-empty DEVICE_ID.
     */
    public static String stbDeviceId;
    /**
     * Receiver-path key to the BroadcastReceiver registered with LocalBroadcastManager by
     * dispatchToReceivers; the presence of a key means registration for it has already happened.
     */
    public static final HashMap receiverMap = new HashMap();
    /**
     * Receiver-path key to a fully qualified receiver class name; registerReceiverPaths only adds
     * missing keys, so an entry put here earlier is kept.
     */
    public static final HashMap receiverPaths = new HashMap();

    public static String upnsPrefix = ".UPNS_";

    public static String gcmPrefix = ".GCM_";
    /**
     * Action suffix to the receiver class names set by the app; dispatchToReceivers and
     * sendLocalBroadcast create instances of them by reflection.
     */
    public static HashMap receiverClasses = new HashMap();
    /**
     * Action suffix to the receiver instances sendLocalBroadcast has registered for it.
     */
    public static HashMap localReceivers = new HashMap();

    public static HashMap getReceiverPaths()
    {
        return receiverPaths;
    }
    static public HashMap getReceiverMap()
    {
        return receiverMap;
    }


    /**
     * Reads a string through getStringConfig with "" as default and turns any exception into "",
     * so callers only need an emptiness check.
     */
    public static String readStringSafe(String key, Context context)
    {
        try {
            String value="";
            // The key KEY_DUMY reads as "" while isDummyEnabled is false, without consulting
            // storage; with dummy mode on, the default, it is read normally.
            if (TextUtils.isEmpty(key)==false && key.equals("KEY_DUMY") && isDummyEnabled(context)==false)
                return "";
            value = getStringConfig(key,context,value);
            return value;
        }catch(Exception ex)
        {
            AppLog.exception(ex);
            return "";
        }
    }
    /**
     * A missing key and a failing read both give 0, which getKeepaliveInterval and
     * getKeepaliveWaitSecs take as unset.
     */
    static public long getLongSafe(String key, Context context)
    {
        try
        {
            return getLongConfig(key,context,0);
        }catch(Exception ex)
        {
            AppLog.exception(ex);
            return 0;
        }
    }
    /**
     * Defaults to true, both for a missing key and for a failing read.
     */
    public static boolean getBooleanSafe(String key, Context context)
    {
        try
        {
            return getBooleanConfig(key,context,true);
        }catch(Exception ex)
        {
            AppLog.exception(ex);
            return true;
        }
    }
    /**
     * Replaces the receiver list for an action and returns the previous list, or null if there was
     * none.
     */
    public static List putLocalReceivers(String action, List list)
    {
        return (List)localReceivers.put(action, list);
    }
    public static List getLocalReceivers(String action)
    {
        return (List)localReceivers.get(action);
    }
    /**
     * Null when the app has set no classes for the action; dispatchToReceivers checks for that,
     * while sendLocalBroadcast iterates the result whenever it has no registered receivers yet.
     */
    public static ArrayList getReceiverClasses(String action)
    {
        return (ArrayList)receiverClasses.get(action);
    }
    public static void putReceiverClasses(String action, ArrayList list)
    {
        receiverClasses.put(action, list);
    }
    /**
     * True only when the push config version parses as a number above 4.0. "4.0EE" is read as
     * "4.0" and so gives false; a version such as "4.1.2" that Double.parseDouble rejects, a null
     * version, a null context or a failure fetching the config also gives false.
     */
    public static boolean isVersionAbove4(Context context)
    {
        if(context==null)
        {
            return false;
        }
        double ver;
        try {
            String version = UpnsPushManager.getInstance().getPushConfig(context).getVersion();
            ver = Double.parseDouble("4.0EE".equals(version) ? "4.0" : version);
        }catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        return ver > 4.0;
    }
    /**
     * Stores USE_DUMMY, which isDummyEnabled reads and which decides whether readStringSafe
     * returns the KEY_DUMY value; a null context is ignored.
     */
    public static void setDummyEnabled(Context context, boolean enable)
    {
        if(context==null)
            return;
        saveBooleanConfig("USE_DUMMY",enable, context);
    }
    static public void setKeepaliveInterval(long interval, Context context)
    {
        saveLongConfig("KEY_MQTT_KEEPALIVE_INTERVAL",interval, context);
    }
    static public void setKeepaliveWaitSecs(long waitSecs, Context context)
    {
        saveLongConfig("KEY_MQTT_KEEPALIVE_WAITSECS",waitSecs, context);
    }
    /**
     * A stored 0 cannot be told apart from no value, so 0 always reads back as 180; the wait
     * seconds below behave the same way and fall back to 10.
     */
    static public long getKeepaliveInterval(Context context)
    {
        long interval = getLongSafe("KEY_MQTT_KEEPALIVE_INTERVAL",context);
        if(interval==0)
            interval=180;

        return interval;
    }


    /**
     * Writes CBS_LASTCONNECTION_INTERVAL; no method in this class reads that key back.
     */
    public static void setConnectionInterval(long interval, Context context)
    {
        saveLongConfig("CBS_LASTCONNECTION_INTERVAL",interval, context);
    }
    /**
     * Writes KEEPALIVE_INTERVAL, a key separate from KEY_MQTT_KEEPALIVE_INTERVAL, so it does not
     * change what getKeepaliveInterval returns; setKeepaliveInterval writes that other key.
     */
    public static void saveKeepaliveInterval(long interval, Context context)
    {
        saveLongConfig("KEEPALIVE_INTERVAL",interval, context);
    }
    static public long getKeepaliveWaitSecs(Context context)
    {
        long waitSecs = getLongSafe("KEY_MQTT_KEEPALIVE_WAITSECS",context);
        if(waitSecs==0)
            waitSecs=10; // default 10초.

        return waitSecs;
    }
    /**
     * A null context and an unset USE_DUMMY both count as enabled.
     */
    public static boolean isDummyEnabled(Context context)
    {
        if(context==null)
            return true;
        return getBooleanConfig("USE_DUMMY",context,true);
    }

    /**
     * Looks the seqNo up among the {id, time} objects that saveFcmSeqNo keeps as a JSON array
     * under KEY_FCM_SEQNOS. Entries that are not objects are skipped, and an unparsable stored
     * string is logged and counts as not found.
     */
    public static boolean hasFcmSeqNo(Context context, String seqNo) {
        if (context == null) return false;
        // Rejects an empty seqNo and the value "0", so neither can ever be reported as already
        // seen.
        if (!(!TextUtils.isEmpty(seqNo) && !seqNo.equals("0"))) return false;

        // FCM 저장소에서 seqNo 존재 여부 확인
        String saved = getStringConfig("KEY_FCM_SEQNOS", context, "");
        try {
            if (TextUtils.isEmpty(saved)) return false;
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null && seqNo.equals(obj.optString("id"))) return true;
            }
        } catch (Exception e) {
            AppLog.exception(e);
        }
        return false;
    }
    /**
     * Splits the comma list written by saveUpnsSeqNo and compares whole entries exactly, without
     * trimming; containsSeqNo, which isFirstReceive uses, trims each entry instead.
     */
    public static boolean hasUpnsSeqNo(Context context, String seqNo) {
        if (context == null) return false;
        if (!(!TextUtils.isEmpty(seqNo) && !seqNo.equals("0"))) return false;

        // UPNS 저장소에서 seqNo 존재 여부 확인
        String saved = getStringConfig("KEY_UPNS_SEQNOS", context, "");
        try {
            if (!TextUtils.isEmpty(saved)) {
                String[] arr = saved.split(",");
                ArrayList<String> list = new ArrayList<>(Arrays.asList(arr));
                return list.contains(seqNo);
            }
        } catch (Exception e) {
            AppLog.exception(e);
        }
        return false;
    }
    // Stores the seqNo first, keeping only entries of the last 24 hours
    public static void saveFcmSeqNo(Context context, String seqNo) {
        if (context == null) return;
        // The entry carries the current time in milliseconds, which later calls compare through
        // isOlderThanHours.
        JSONObject entry = new JSONObject();
        try {
            entry.put("id", seqNo);
            entry.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String saved = getStringConfig("KEY_FCM_SEQNOS", context, "");
            JSONArray array;
            if (!TextUtils.isEmpty(saved))
                array = new JSONArray(saved);
            else
                array = new JSONArray();
            JSONArray newArray = new JSONArray();
            // The given seqNo always goes first, so the array runs from newest to oldest and a
            // repeated id gets a fresh timestamp.
            newArray.put(entry);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // A missing time reads as 0 and a missing id as ""; both cause the entry to be
                // dropped below.
                long time = obj.optLong("time");
                String id = obj.optString("id");
                // Keeps an old entry only if it is younger than 24 whole hours, has an id and
                // differs from seqNo. Example: an entry stamped 23 h 59 min ago stays, one stamped
                // 24 h 0 min ago is dropped, and an earlier copy of seqNo is dropped because it
                // was already added in front. A non-object entry makes getJSONObject throw, and
                // nothing is written on that call.
                if (!isOlderThanHours(24, time) && !TextUtils.isEmpty(id) && !id.equals(seqNo))
                    newArray.put(obj);
            }
            saveStringConfig("KEY_FCM_SEQNOS", newArray.toString(), context);
        } catch (Exception e) {
            AppLog.exception(e);
        }
    }
    /**
     * Builds the same pruned array as saveFcmSeqNo from KEY_FCM_SEQNOS but stores it under
     * KEY_FCM_SEQNOS1, so KEY_FCM_SEQNOS stays as it was; hasFcmSeqNo and isFirstReceive read only
     * KEY_FCM_SEQNOS.
     */
    public static void saveFcmSeqNo1(Context context, String seqNo) {
        if (context == null) return;
        JSONObject entry = new JSONObject();
        try {
            entry.put("id", seqNo);
            entry.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String saved = getStringConfig("KEY_FCM_SEQNOS", context, "");
            JSONArray array;
            if (!TextUtils.isEmpty(saved))
                array = new JSONArray(saved);
            else
                array = new JSONArray();
            JSONArray newArray = new JSONArray();
            newArray.put(entry);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                long time = obj.optLong("time");
                String id = obj.optString("id");
                if (!isOlderThanHours(24, time) && !TextUtils.isEmpty(id) && !id.equals(seqNo))
                    newArray.put(obj);
            }
            saveStringConfig("KEY_FCM_SEQNOS1", newArray.toString(), context);
        } catch (Exception e) {
            AppLog.exception(e);
        }
    }
    // Comma separated list, at most 10 entries, oldest dropped first
    public static void saveUpnsSeqNo(Context context, String seqNo) {
        if (context == null) return;
        try {
            String saved = getStringConfig("KEY_UPNS_SEQNOS", context, "");
            // With nothing stored yet, seqNo alone becomes the list.
            StringBuffer buffer = new StringBuffer();
            if (TextUtils.isEmpty(saved)) {
                buffer.append(seqNo);
            } else {
                String[] arr = saved.split(",");
                ArrayList<String> list = new ArrayList<>(Arrays.asList(arr));
                // A seqNo already in the list leaves its content and order unchanged, though the
                // list is still written back.
                if (!list.contains(seqNo)) {
                    list.add(seqNo);
                    // Example: with ten ids stored, adding an eleventh removes the first, so the
                    // ten newest remain.
                    if (list.size() > 10)
                        list.remove(0);
                }
                // Joins with commas and appends the last entry separately so no trailing comma is
                // written; the list cannot be empty here, because seqNo was added whenever it was
                // missing.
                for (int i = 0; i < list.size() - 1; i++) {
                    buffer.append(list.get(i));
                    buffer.append(",");
                }
                buffer.append(list.get(list.size() - 1));
            }
            saveStringConfig("KEY_UPNS_SEQNOS", buffer.toString(), context);
        } catch (Exception e) {
            AppLog.exception(e);
        }
    }
    /**
     * Each stored entry is trimmed before the exact comparison, so " 42" matches "42"; seqNo
     * itself is not trimmed, and null entries are skipped.
     */
    public static boolean containsSeqNo(String seqNo, String[] seqNos) {
        for (String item : seqNos) {
            if (item != null && item.trim().equals(seqNo))
                return true;
        }
        return false;
    }
    /**
     * Stops at the first entry that is not an object or has no id, because getJSONObject and
     * getString throw there; the error is logged and the result is false even if a later entry
     * matches.
     */
    public static boolean isSeqNoInFcmArray(String seqNo, JSONArray array) {
        if (array == null) return false;
        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).getString("id").equals(seqNo))
                    return true;
            }
        } catch (Exception e) {
            Log.e("isSeqNoInFcmArray", "Error parsing FCM array: " + e.getMessage(), e);
        }
        return false;
    }
    public static void setStbDeviceId(String stbDeviceId)
    {
        PushUtils.stbDeviceId = stbDeviceId;
    }
    public static String getStbDeviceId()
    {
        PushLog.info("mStbDeviceId", "getStbDeviceId: "+PushUtils.stbDeviceId);
        return PushUtils.stbDeviceId;
    }
    /**
     * Stores KEY_REFRESH_TOKEN_REGIST, which needsTokenRefresh reads with default false.
     */
    public static void setTokenRefreshFlag(Context context, boolean flag)
    {
        AppLog.info("refresh token : "+flag);
        saveBooleanConfig("KEY_REFRESH_TOKEN_REGIST",flag, context);
    }
    /**
     * The plain store is <package>.USER_PUSH_CONFIG, opened with MODE_MULTI_PROCESS. Any
     * exception, including the NullPointerException from a null context, returns defaultValue; the
     * other getPlain* methods behave the same way.
     */
    public static boolean getPlainBoolean(String key, Context context, boolean defaultValue)
    {
        try
        {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            return pref.getBoolean(key, defaultValue);
        }catch(Exception ex)
        {
            AppLog.exception(ex);

            return defaultValue;
        }
    }



    public static String getPlainString(String key, Context context, String defaultValue)
    {
        try
        {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            return pref.getString(key, defaultValue);
        }catch(Exception ex)
        {
            AppLog.exception(ex);

            return defaultValue;
        }
    }
    /**
     * commit() writes synchronously on the calling thread and its success flag is not checked; an
     * exception inside the call is only logged, as in the other savePlain* methods.
     */
    public static void savePlainString(String key, String value, Context context)
    {
        try
        {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putString(key, value);
            prefEditor.commit();
        }catch(Exception ex)
        {
            AppLog.exception(ex);
        }
    }

    public static void savePlainBoolean(String key, boolean value, Context context)
    {
        try
        {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putBoolean(key, value);
            prefEditor.commit();
        }catch(Exception ex)
        {
            AppLog.exception(ex);
        }
    }

    public static int getPlainInt(String key, Context context, int defaultValue)
    {
        try
        {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            return pref.getInt(key, defaultValue);
        }catch(Exception ex)
        {
            AppLog.exception(ex);
            return defaultValue;
        }
    }

    public static void savePlainInt(String key, int value, Context context)
    {
        try
        {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putInt(key, value);
            prefEditor.commit();
        }catch(Exception ex)
        {
            AppLog.exception(ex);
        }
    }

    public static long getPlainLong(String key, Context context, long defaultValue)
    {
        try
        {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            return pref.getLong(key, defaultValue);
        }catch(Exception ex)
        {
            AppLog.exception(ex);
            return defaultValue;
        }
    }

    public static void savePlainLong(String key, long value, Context context)
    {
        try
        {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.putLong(key, value);
            prefEditor.commit();
        }catch(Exception ex)
        {
            AppLog.exception(ex);
        }
    }
    /**
     * Opens <package>.security_mobile_config through EncryptedSharedPreferences with a master key
     * under the default alias, rebuilding both on every call. A GeneralSecurityException, an
     * IOException or a NoClassDefFoundError, the last thrown when the security library classes
     * cannot be loaded, sends the read to the plain store, where the fallback of
     * saveStringEncrypted puts values. Other exceptions are not caught and reach the caller.
     */
    public static String getStringEncrypted(String key, Context context, String defaultValue)
    {
        try
        {
            MasterKey masterKey = new MasterKey.Builder(context,
                    MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            SharedPreferences sharedPreferences  = EncryptedSharedPreferences.create(
                    context,
                    context.getPackageName() + ".security_mobile_config",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            return sharedPreferences.getString(key, defaultValue);
        }
        catch (GeneralSecurityException | IOException | NoClassDefFoundError e) {
            Log.d("getStringSecStorage", key + ", " + e);
            return getPlainString(key, context, defaultValue);
        }
    }

    /**
     * Mirrors getStringEncrypted: if the encrypted file cannot be opened the value goes into the
     * plain store, which the getter reads under the same conditions.
     */
    public static void saveStringEncrypted(String key, String value, Context context)
    {
        try
        {
            MasterKey masterKey = new MasterKey.Builder(context,
                    MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            SharedPreferences sharedPreferences  = EncryptedSharedPreferences.create(
                    context,
                    context.getPackageName() + ".security_mobile_config",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(key, value);
            edit.commit();

        }
        catch (GeneralSecurityException | IOException | NoClassDefFoundError e) {
            savePlainString(key,value, context);
            Log.d("setSecStorage", key + ", " + e);
        }

    }
    public static boolean getBooleanEncrypted(String key, Context context, boolean defaultValue)
    {
        try
        {
            MasterKey masterKey = new MasterKey.Builder(context,
                    MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            SharedPreferences sharedPreferences  = EncryptedSharedPreferences.create(
                    context,
                    context.getPackageName() + ".security_mobile_config",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            return sharedPreferences.getBoolean(key, defaultValue);
        }
        catch (GeneralSecurityException | IOException | NoClassDefFoundError e) {
            Log.d("getBoolSecStorage", key + ", " + e);
            return getPlainBoolean(key, context, defaultValue);
        }
    }
    public static void saveBooleanEncrypted(String key, boolean value, Context context)
    {
        try
        {
            MasterKey masterKey = new MasterKey.Builder(context,
                    MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            SharedPreferences sharedPreferences  = EncryptedSharedPreferences.create(
                    context,
                    context.getPackageName() + ".security_mobile_config",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean(key, value);
            edit.commit();

        }
        catch (GeneralSecurityException | IOException | NoClassDefFoundError e) {
            savePlainBoolean(key,value, context);
            Log.d("setBoolSecStorage", key + ", " + e);
        }
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the key holds another type; only the
     * three listed errors are caught here, so that exception leaves this method, and the same
     * holds for the other typed encrypted getters.
     */
    public static int getIntEncrypted(String key, Context context, int defaultValue)
    {
        try
        {
            MasterKey masterKey = new MasterKey.Builder(context,
                    MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            SharedPreferences sharedPreferences  = EncryptedSharedPreferences.create(
                    context,
                    context.getPackageName() + ".security_mobile_config",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            return sharedPreferences.getInt(key, defaultValue);
        }
        catch (GeneralSecurityException | IOException | NoClassDefFoundError e) {
            Log.d("getIntSecStorage", key + ", " + e);
            return getPlainInt(key, context, defaultValue);
        }
    }
    public static void saveIntEncrypted(String key, int value, Context context)
    {
        try
        {
            MasterKey masterKey = new MasterKey.Builder(context,
                    MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            SharedPreferences sharedPreferences  = EncryptedSharedPreferences.create(
                    context,
                    context.getPackageName() + ".security_mobile_config",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt(key, value);
            edit.commit();

        }
        catch (GeneralSecurityException | IOException | NoClassDefFoundError e) {
            savePlainInt(key,value, context);
            Log.d("setIntSecStorage", key + ", " + e);
        }

    }
    public static long getLongEncrypted(String key, Context context, long defaultValue)
    {
        try
        {
            MasterKey masterKey = new MasterKey.Builder(context,
                    MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            SharedPreferences sharedPreferences  = EncryptedSharedPreferences.create(
                    context,
                    context.getPackageName() + ".security_mobile_config",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            return sharedPreferences.getLong(key, defaultValue);
        }
        catch (GeneralSecurityException | IOException | NoClassDefFoundError e) {
            Log.d("getLongSecStorage", key + ", " + e);
            return getPlainLong(key, context, defaultValue);
        }
    }
    public static void saveLongEncrypted(String key, long value, Context context)
    {
        try
        {
            MasterKey masterKey = new MasterKey.Builder(context,
                    MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            SharedPreferences sharedPreferences  = EncryptedSharedPreferences.create(
                    context,
                    context.getPackageName() + ".security_mobile_config",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putLong(key, value);
            edit.commit();

        }
        catch (GeneralSecurityException | IOException | NoClassDefFoundError e) {
           savePlainLong(key,value, context);
            Log.d("setLongSecStorage", key + ", " + e);
        }
    }

    /**
     * Second store read by the *Config getters when PUSH_CONFIG_40 lacks a key; methods in this
     * class only read from it. A null context returns null, which the callers here do not check.
     */
    public static SharedPreferences getPushConfigPrefs(Context context){
        if(context == null){
            return null;
        }
        return context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
    }


    /**
     * Store choice, shared by every *Config getter and setter: KEY_IS_ENCRYPTION false uses the
     * plain store; otherwise a push config without shared-pref storage uses the encrypted store;
     * otherwise PUSH_CONFIG_40. Example: with KEY_IS_ENCRYPTION never written and
     * useSharedPrefStorage() false, the value comes from security_mobile_config.
     */
    public static boolean getBooleanConfig(String key, Context context, boolean defaultValue)
    {
        boolean useEncryption = getPlainBoolean("KEY_IS_ENCRYPTION", context, true);

        if(!useEncryption) {
            return getPlainBoolean(key, context, defaultValue);
        }
        // useEncryption is already true at this point, so only useSharedPrefStorage() decides.
        if(!UpnsPushManager.getInstance().getPushConfig(context).useSharedPrefStorage() && useEncryption)
        {
            return getBooleanEncrypted(key, context, defaultValue);
        }
        try
        {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            // A key present in PUSH_CONFIG_40 wins; otherwise the PUSH_CONFIG value or
            // defaultValue is returned.
            if(pref.contains(key))
                return pref.getBoolean(key, defaultValue);
            return getPushConfigPrefs(context).getBoolean(key, defaultValue);
        }catch(Exception ex)
        {
            AppLog.exception(ex);
            return defaultValue;
        }
    }

    /**
     * In the shared-pref case this writes only to PUSH_CONFIG_40, so a later read prefers the new
     * value over any PUSH_CONFIG value for the same key.
     */
    public static void saveBooleanConfig(String key, boolean value, Context context)
    {
        if(!getPlainBoolean("KEY_IS_ENCRYPTION", context, true)) {
            savePlainBoolean(key, value, context);
            return;
        }
        if(!UpnsPushManager.getInstance().getPushConfig(context).useSharedPrefStorage())
        {
            saveBooleanEncrypted(key, value, context);
            return;
        }
        try
        {
            SharedPreferences.Editor prefEditor = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS).edit();
            prefEditor.putBoolean(key, value);
            prefEditor.commit();
        }catch(Exception ex)
        {
            AppLog.exception(ex);
        }
    }

    /**
     * A key stored with another type makes getInt throw ClassCastException: the plain and
     * PUSH_CONFIG_40 branches catch it and return defaultValue, while getIntEncrypted lets it
     * reach the caller.
     */
    public static int getIntConfig(String key, Context context, int defaultValue)
    {
        boolean useEncryption = getPlainBoolean("KEY_IS_ENCRYPTION", context, true);

        if(!useEncryption) {
            return getPlainInt(key, context, defaultValue);
        }
        if(!UpnsPushManager.getInstance().getPushConfig(context).useSharedPrefStorage() && useEncryption)
        {
            return getIntEncrypted(key, context, defaultValue);
        }
        try
        {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            if(pref.contains(key))
                return pref.getInt(key, defaultValue);
            return getPushConfigPrefs(context).getInt(key, defaultValue);
        }catch(Exception ex)
        {
            AppLog.exception(ex);
            return defaultValue;
        }
    }

    /**
     * Uses the same store choice as getIntConfig, so a saved value is found by the getter only
     * while KEY_IS_ENCRYPTION and useSharedPrefStorage() stay unchanged; changing either switches
     * to another store, and values in the old one are no longer seen.
     */
    public static void saveIntConfig(String key, int value, Context context)
    {
        boolean useEncryption = getPlainBoolean("KEY_IS_ENCRYPTION", context, true);
        if(!useEncryption) {
            savePlainInt(key, value, context);
            return;
        }
        if(!UpnsPushManager.getInstance().getPushConfig(context).useSharedPrefStorage() && useEncryption)
        {
            saveIntEncrypted(key, value, context);
            return;
        }
        try
        {
            SharedPreferences.Editor prefEditor = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS).edit();
            prefEditor.putInt(key, value);
            prefEditor.commit();
        }catch(Exception ex)
        {
            AppLog.exception(ex);
        }
    }

    /**
     * getLongSafe wraps this call, so an exception from the encrypted branch becomes 0 there.
     */
    public static long getLongConfig(String key, Context context, long defaultValue)
    {
        boolean useEncryption = getPlainBoolean("KEY_IS_ENCRYPTION", context, true);

        if(!useEncryption) {
            return getPlainLong(key, context, defaultValue);
        }
        if(!UpnsPushManager.getInstance().getPushConfig(context).useSharedPrefStorage() && useEncryption)
        {
            return getLongEncrypted(key, context, defaultValue);
        }
        try
        {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            if(pref.contains(key))
                return pref.getLong(key, defaultValue);
            return getPushConfigPrefs(context).getLong(key, defaultValue);
        }catch(Exception ex)
        {
            AppLog.exception(ex);
            return defaultValue;
        }
    }

    public static void saveLongConfig(String key, long value, Context context)
    {
        boolean useEncryption = getPlainBoolean("KEY_IS_ENCRYPTION", context, true);
        if(!useEncryption) {
            savePlainLong(key, value, context);
            return;
        }
        if(!UpnsPushManager.getInstance().getPushConfig(context).useSharedPrefStorage() && useEncryption)
        {
            saveLongEncrypted(key, value, context);
            return;
        }
        try
        {
            SharedPreferences.Editor prefEditor = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS).edit();
            prefEditor.putLong(key, value);
            prefEditor.commit();
        }catch(Exception ex)
        {
            AppLog.exception(ex);
        }
    }

    /**
     * KEY_IS_SECURITY, default true, decides whether string values in PUSH_CONFIG_40 and in
     * stringCache are kept with CryptoHelper-encrypted keys and values.
     */
    public static boolean isSecurityEnabled(Context context)
    {
        return getBooleanConfig("KEY_IS_SECURITY", context, true);
    }

    /**
     * A null context gives "" rather than defaultValue. With security on, the key is encrypted
     * before the lookup, so a hit needs CryptoHelper.encrypt to return the same text for the same
     * key each time, which cacheString relies on too; a failing encrypt or decrypt returns
     * defaultValue.
     */
    public static String getCachedString(Context context, String key, String defaultValue)
    {
        if(context==null)
            return "";
        if(isSecurityEnabled(context))
        {
            CryptoHelper cryptoHelper = CryptoHelper.getInstance(context);
            try {
                key = cryptoHelper.encrypt(key);
                if(stringCache!=null && stringCache.containsKey(key))
                {
                    String cached = (String)stringCache.get(key);
                    return cryptoHelper.decrypt(cached);
                }
            }catch(Exception ex)
            {
                ex.printStackTrace();
                return defaultValue;
            }
        }
        else
        {
            if(stringCache!=null && stringCache.containsKey(key))
            {
                return (String) stringCache.get(key);
            }
        }
        return defaultValue;
    }

    /**
     * Stores the entry that getCachedString looks up. If encrypt throws, whatever was already
     * assigned is cached: the plain key and value, or an encrypted key with a plain value. A null
     * context stores nothing.
     */
    public static void cacheString(Context context, String key, String value)
    {
        if(context==null)
            return;
        if(isSecurityEnabled(context))
        {
            CryptoHelper cryptoHelper = CryptoHelper.getInstance(context);
            try {
                key = cryptoHelper.encrypt(key);
                value = cryptoHelper.encrypt(value);
            }catch(Exception ex)
            {
                PushLog.info("setStringToStorage", "setStringToStorage packge:  - key: " + key + " - value: " + value);
            }
        }
        // stringCache is a public field and can be set to null from outside; it is recreated
        // before use.
        if(stringCache==null)
            stringCache = new HashMap();
        stringCache.put(key, value);
    }
    /**
     * A null context returns defaultValue. The store choice matches the other getters; in the
     * PUSH_CONFIG_40 case the lookup also depends on KEY_IS_SECURITY.
     */
    public static String getStringConfig(String key, Context context, String defaultValue)
    {
        if(context==null)
            return defaultValue;
        if(!getPlainBoolean("KEY_IS_ENCRYPTION", context, true)) {
            return getPlainString( key, context, defaultValue);
        }
        if(!UpnsPushManager.getInstance().getPushConfig(context).useSharedPrefStorage()) {
            return getStringEncrypted(key, context, defaultValue);
        }
        String value = defaultValue;
        try
        {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            // With security off, plain keys are read, first from PUSH_CONFIG_40 and then from
            // PUSH_CONFIG.
            if(!isSecurityEnabled(context))
            {
                if (pref.contains(key))
                    return pref.getString(key, defaultValue);
                return getPushConfigPrefs(context).getString(key, defaultValue);
            }
            // KEY_IS_SECURITY가 true이면 key와 value 모두 암호화되어 저장됨.
            try {
                CryptoHelper cryptoHelper = CryptoHelper.getInstance(context);
                // The encrypted key is looked up in PUSH_CONFIG_40, then in PUSH_CONFIG; when
                // neither has it, defaultValue itself is passed to decrypt.
                String sKey = cryptoHelper.encrypt(key);
                if(pref.contains(sKey))
                    value = cryptoHelper.decrypt(pref.getString(sKey, value));
                else
                    value = cryptoHelper.decrypt(getPushConfigPrefs(context).getString(sKey, value));
            }catch (Exception ex)
            {
                // Any failure to encrypt, decrypt or read falls back to the plain key in the same
                // two stores; value is still defaultValue here, because it is only assigned after
                // decrypt returns.
                PushLog.info("getStringFromStorage","getStringFromStorage packge: " + context.getPackageName() + " - key: " + key + " - value: " + value);
                if (pref.contains(key))
                    value = pref.getString(key, value);
                else
                    value = getPushConfigPrefs(context).getString(key, value);
            }
        }catch(Exception ex)
        {
            AppLog.exception(ex);
        }
        return value;
    }

    /**
     * Mirrors getStringConfig. In PUSH_CONFIG_40 with KEY_IS_SECURITY on, both key and value are
     * encrypted before writing.
     */
    public static void saveStringConfig(String key, String value, Context context)
    {
        boolean useEncryption = getPlainBoolean("KEY_IS_ENCRYPTION", context, true);
        if(!useEncryption) {
            savePlainString(key, value, context);
            return;
        }
        if(!UpnsPushManager.getInstance().getPushConfig(context).useSharedPrefStorage() && useEncryption)
        {
            saveStringEncrypted(key, value, context);
            return;
        }
        try
        {
            SharedPreferences.Editor prefEditor = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS).edit();
            // If encrypt throws, the pair is written as far as it was converted: a plain key and
            // value, or an encrypted key with a plain value.
            if(isSecurityEnabled(context))
            {
                CryptoHelper cryptoHelper = CryptoHelper.getInstance(context);
                try {
                    key = cryptoHelper.encrypt(key);
                    value = cryptoHelper.encrypt(value);
                }catch(Exception ex)
                {
                    PushLog.info("setStringToStorage", "setStringToStorage packge:  - key: " + key + " - value: " + value);
                }
            }
            prefEditor.putString(key, value);
            prefEditor.commit();
        }catch(Exception ex)
        {
            AppLog.exception(ex);
        }
    }

    // Copies the values of the encrypted storage once into USER_PUSH_CONFIG
    public static void migrateEncryptedPrefs(Context context)
    {
        // KEY_IS_MIGRATION in the plain store marks the copy as done; once it is true the method
        // returns at once.
        if(getPlainBoolean("KEY_IS_MIGRATION", context, false))
            return;
        try
        {
            MasterKey masterKey = new MasterKey.Builder(context,
                    MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            SharedPreferences sharedPreferences  = EncryptedSharedPreferences.create(
                    context,
                    context.getPackageName() + ".security_mobile_config",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            // getAll returns the decrypted keys and values; each value is read again with its
            // typed getter before being written to the plain store.
            Map<String, ?> all = sharedPreferences.getAll();
            if(all==null)
            {
                savePlainBoolean("KEY_IS_MIGRATION", true, context);
                return;
            }
            for(String key : all.keySet())
            {
                Object value = all.get(key);
                try {
                    if(value instanceof String) {
                        String string = sharedPreferences.getString(key, "");
                        // Only the key is checked for emptiness; Float and Set values match no
                        // branch and are not copied, and a failing entry is logged and skipped.
                        if(!TextUtils.isEmpty(key))
                            savePlainString(key, string, context);
                    }
                    else if(value instanceof Boolean)
                        savePlainBoolean(key, sharedPreferences.getBoolean(key, false), context);
                    else if(value instanceof Integer)
                        savePlainInt(key, sharedPreferences.getInt(key, 0), context);
                    else if(value instanceof Long)
                        savePlainLong(key, sharedPreferences.getLong(key, 0L), context);
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            // Set after the loop even if some entries failed, so those are not retried. If opening
            // the encrypted store throws, NoClassDefFoundError included, the flag stays unset and
            // the next call tries again.
            savePlainBoolean("KEY_IS_MIGRATION", true, context);
        }
        catch (NoClassDefFoundError e) {
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStbId(String stbId)
    {
        PushLog.info("setStbId", "setStbId: "+stbId);
        PushUtils.stbId = stbId;

    }
    /**
     * True only for the exact strings "UPNS" and "UPNC"; a null pushType throws
     * NullPointerException.
     */
    public static boolean isPushType(String pushType)
    {
        if( pushType.equals("UPNS") || pushType.equals("UPNC") )
            return true;
        else
            return false;
    }

    /**
     * Returns "UNKNOWN" when the package cannot be found; otherwise the manifest versionName,
     * which can itself be null.
     */
    public static String getAppVersionName(Context context)
    {
        String value = "UNKNOWN";
        PackageInfo pi=null;

        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            value = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * seqNo to the name of the first caller that claimed it in this process; this class only adds
     * entries, so the map grows with each distinct seqNo and starts empty again after a process
     * restart.
     */
    public static final ConcurrentHashMap firstCallers =
            new ConcurrentHashMap<String, String>();

    /**
     * Decides whether the caller, "upns" or "fcm", should handle the message with this seqNo. The
     * first claim in this process wins through firstCallers, and later calls for the same seqNo
     * return false whatever the channel. The first claimant then gets true only if neither
     * persisted list holds the seqNo; other caller names, a seqNo in both lists and a parse error
     * all give false. This method never adds a new seqNo to the persisted lists; that is left to
     * the save methods.
     */
    public static boolean isFirstReceive(Context context, String seqNo, String caller)
    {
        // Read before the null check, since getPlainBoolean returns false on a null context. When
        // MULTI_ALL_DATA is true, any valid seqNo returns true and firstCallers is not touched.
        boolean multiAllData = PushUtils.getPlainBoolean("MULTI_ALL_DATA",context,false);
        if(context==null || TextUtils.isEmpty(seqNo) || seqNo.equals("0"))
            return false;
        if(multiAllData) return true;

        // A second call for the same seqNo, from either channel, stops here.
        if(firstCallers.containsKey(seqNo))
        {
            Log.d("isFirstReceive", "Already called by: " + (String)firstCallers.get(seqNo) + " for seqNo: " + seqNo);
            return false;
        }
        firstCallers.put(seqNo, caller);
        Log.d("isFirstReceive", "First caller: " + caller + " for seqNo: " + seqNo);
        String fcmSeqNos = getStringConfig("KEY_FCM_SEQNOS", context, "");
        String upnsSeqNos = getStringConfig("KEY_UPNS_SEQNOS", context, "");
        try {
            // Empty stored strings become no FCM array and an empty UPNS array, and both lookups
            // treat those as not found.
            JSONArray fcmArray = fcmSeqNos.isEmpty() ? null : new JSONArray(fcmSeqNos);
            String[] upnsArray = upnsSeqNos.isEmpty() ? new String[0] : upnsSeqNos.split(",");
            if("upns".equalsIgnoreCase(caller))
            {
                boolean inUpns = containsSeqNo(seqNo, upnsArray);
                boolean inFcm = isSeqNoInFcmArray(seqNo, fcmArray);
                if(!inUpns && !inFcm)
                    return true;
                // Seen only on its own channel: the UPNS list is rewritten with the same entries,
                // since saveUpnsSeqNo keeps the order for an existing id, and the message is not
                // handled again.
                if(inUpns && !inFcm)
                {
                    saveUpnsSeqNo(context, seqNo);
                    return false;
                }
            }
            else if("fcm".equalsIgnoreCase(caller))
            {
                boolean inFcm = isSeqNoInFcmArray(seqNo, fcmArray);
                boolean inUpns = containsSeqNo(seqNo, upnsArray);
                if(!inFcm && !inUpns)
                    return true;
                // For FCM the refresh moves the seqNo to the front with a new timestamp, which
                // restarts its 24-hour window in saveFcmSeqNo.
                if(inFcm && !inUpns)
                {
                    saveFcmSeqNo(context, seqNo);
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e("isFirstReceive", "Error checking seqNo: " + e.getMessage(), e);
        }
        // Reached when the seqNo is already in the other channel's list, for an unknown caller
        // name, or after an exception.
        return false;
    }


	/**
	 * True if the asset can be opened; any exception, a missing file included, gives false.
	 */
	public static boolean assetExists(Context context, String path)
    {
    	AssetManager assetManager = context.getAssets();
		InputStream asset;
		try {
			asset = assetManager.open(path, AssetManager.ACCESS_BUFFER);
			asset.close();
            return true;
		} catch (Exception e) {
			return false;
		}
    }
	

	
	/**
	 * When the release string is five or more characters long, only its first three are read, so
	 * "4.0.4" gives 4.0. Shorter strings, such as "9", "14" or "4.4", are parsed whole.
	 */
	public static boolean isAndroidVersionSupported() // AOS 버전 3.1 이상부터 지원
	{
		boolean bRet = false;
		String version = Build.VERSION.RELEASE;
		float version_ = 0.0f;
		// Example: "4.0.4" reads as 4.0 and "2.3.3" as 2.3, while "14" is parsed whole. A release
		// that is not numeric in the part that is parsed throws NumberFormatException, which this
		// method does not catch.
		if(version!=null && version.length()>=5)
		{
			version_ = Float.parseFloat(version.substring(0,3));
		}
		else if(version!=null && version.length()>=1)
		{
			version_ = Float.parseFloat(version);
		}		
		
		
		// Example: 4.0 ≥ 3.1 gives true and 2.3 gives false; a null release stays false.
		if(version!=null && (version_ >= 3.1f)) 
		{
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * UUID.nameUUIDFromBytes builds a name-based MD5 (version 3) UUID from the UTF-8 bytes of
	 * ANDROID_ID, so the same ANDROID_ID always yields the same UUID. A null ANDROID_ID would
	 * throw NullPointerException at getBytes.
	 */
	public static String createMobileDeviceUuid(Context context)
    {
		if(context==null)
			return "";
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uuid = UUID.nameUUIDFromBytes((androidId).getBytes(StandardCharsets.UTF_8)).toString();
        AppLog.info("createMobileDeviceUUID: " + uuid);
        return uuid;
    }
    /**
     * Computes the same value as createMobileDeviceUuid, without the null check on context and
     * without logging; createAndroidIdUuid below computes it the same way.
     */
    public static String createNewUuid(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes((androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }
    public static String createAndroidIdUuid(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((androidId ).getBytes(StandardCharsets.UTF_8)).toString();
    }
	/**
	 * Returns ANDROID_ID as it is, not turned into a UUID.
	 */
	public static String getAndroidIdLegacy(Context context)
    {
		if(context==null)
			return "";
        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        AppLog.info("createMobileDeviceUUID_OLD: " + uuid);
        return uuid;
    }
    /**
     * In kids mode the UUID is recomputed on each call and never saved, and any stored DEVICE_ID
     * is ignored. Otherwise a stored DEVICE_ID always wins; only when it is empty is a new id made
     * from the device type and saved, so a later change of device type does not alter it.
     * deviceType must not be null, since equals is called on it.
     */
    public static String getDeviceId(Context context)
    {
        if(context==null)
            return "";
        if(isForKids(context))
            return createAndroidIdUuid(context);

        PushConfig config = UpnsPushManager.getInstance().getPushConfig(context);
        String deviceType = config.getDeviceType();
		String device_id = readStringSafe("DEVICE_ID",context);

		if(TextUtils.isEmpty(device_id)) // 저장된 device_id가 없을 때만 생성해서 저장.
		{
			// "mobile" and any unlisted type take the same path, and both SDK branches give the
			// same UUID, because the two helpers compute the same value.
			if(deviceType.equals("mobile"))
			{
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P)
					device_id = createMobileDeviceUuid(context);
				else
					device_id = createNewUuid(context);
			}
			else if(deviceType.equals("mobile_old"))
			{
				device_id = getAndroidIdLegacy(context);
			}
			else if(deviceType.equals("stb"))
			{
				// Uses the in-memory stbDeviceId, which is null until setStbDeviceId or
				// saveCredentials has run in this process.
				device_id = getStbDeviceId();
			}
			else
			{
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P)
					device_id = createMobileDeviceUuid(context);
				else
					device_id = createNewUuid(context);
			}

  			// Saved so that the next call finds it through readStringSafe and skips creation.
  			saveStringConfig("DEVICE_ID", device_id, context);
		}

        AppLog.info("getDeviceId: " + device_id);
        return device_id;
    }
    /**
     * Registration is judged from stored identifiers only, and a null context gives false.
     * Example: service type "ALL" needs CUID, UPNS_PSID and GCM_PSID all non-empty; otherwise
     * pushType "GCM" needs CUID and GCM_PSID, and any other value, "FCM" included, needs CUID and
     * UPNS_PSID.
     */
    public static boolean isRegistered(Context context, String pushType)
    {
        if(context==null)
            return false;

        String cuid = getStringConfig("CUID",context,"");
        String upnsPsid = getStringConfig("UPNS_PSID",context,""); // UPNS_PSID
        String gcmPsid = getStringConfig("GCM_PSID",context,"");	// GCM_PSID

        String serviceType = UpnsPushManager.getInstance().getPushConfig(context).getPropertyPushType();
        if(serviceType.equals("ALL"))
        {
            return (cuid.equals("") || upnsPsid.equals("") || gcmPsid.equals(""))?false:true;
        }
        else
        {
            if(pushType.equals("GCM"))
                return (cuid.equals("") || gcmPsid.equals(""))?false:true;
            else
                return (cuid.equals("") || upnsPsid.equals(""))?false:true;
        }

    }
	/**
	 * Returns false only when NetworkChecker reports no connection; an exception during the check
	 * is logged and counts as connected.
	 */
	public static boolean checkNetwork(Context context) {
        boolean isNetworkAvailable = true;
        try {
            final NetworkChecker netCheck = new NetworkChecker(context);
            isNetworkAvailable = netCheck.isConnected(context);
            
            if (isNetworkAvailable == false) {
                PushLog.info("checkNetwork", "Network Error: Not connected.");
                JSONObject jsonResult = new JSONObject();
                try {
                    // Tells the app through an ACTION_COMPLETED intent with result code 600,
                    // BUNDLE .NETWORK_CHECK and the configured push type as API_TYPE, routed by
                    // broadcastIntent.
                    jsonResult.put("RESULT_CODE", "600");
                    jsonResult.put("RESULT_MSG", "\"Network Error : Not Connected\"");
                    
                    Intent intent = new Intent(context.getPackageName()+".ACTION_COMPLETED");
                    intent.putExtra("BUNDLE", ".NETWORK_CHECK");
                    intent.putExtra("RESULT", jsonResult.toString());

                    String pushType = UpnsPushManager.getInstance().getPushConfig(context).getPushType();
                    intent.putExtra("API_TYPE", pushType);
                    PushUtils.broadcastIntent(context, intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        } catch (Exception e) {
            AppLog.exception(e);
        }
        
        
        return true;
    }
  
  
    /**
     * Parses KEY_IS_FOR_KIDS after lowercasing and trimming, so " TRUE " counts as true; any other
     * text, an empty value or a null context gives false.
     */
    static public boolean isForKids(Context context)
    {
        boolean isForKids = false;
        if(context==null)
            return isForKids;
        String isForKidsStr = PushUtils.getStringConfig("KEY_IS_FOR_KIDS",context,"false");

        if(TextUtils.isEmpty(isForKidsStr))
            return isForKids;
        isForKids = Boolean.parseBoolean(isForKidsStr.toLowerCase().trim());	  
        return isForKids;
    }
    /**
     * Checks at most 100 running services for one from this package whose class name ends in
     * .UPNSService. On newer Android releases getRunningServices reports only the caller's own
     * services, which is all this check looks at.
     */
    public static boolean isUpnsServiceRunning(Context context)
    {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> service_list = manager.getRunningServices(100);		
            String myPackage = context.getPackageName();
            for (int service_index = 0; service_index < service_list.size(); service_index++) 
            {
                ActivityManager.RunningServiceInfo service = service_list.get(service_index);
                if (service.service.getPackageName().equals(myPackage))
                {
                    if (service.service.getClassName().endsWith(".UPNSService"))
                    {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.exception(e);
        }

        return false;		
    }
    /**
     * Stores the current time in milliseconds under the given key, using the same store choice as
     * saveLongConfig.
     */
    static public void saveTimestamp (Context context, String key)
    {
        if(context==null)
            return;
        saveLongConfig(key, System.currentTimeMillis(), context);
    }
	/**
	 * Whole elapsed hours, rounded down by integer division, compared with hours. Example: 24 h 59
	 * min ago gives 24 and counts as old for hours = 24, while 23 h 59 min gives 23 and does not;
	 * a timestamp of 0 is always old and a future one never is.
	 */
	public static boolean isOlderThanHours(int hours,long timestamp)
	{
		return (int)((System.currentTimeMillis() - timestamp)/3600000L) >= hours;
	}
    /**
     * Matches on the text of the data field "message": it contains DOZ_DUMMY, or both appid and
     * seqno, as case-sensitive substrings. A missing field gives false; a null remoteMessage
     * throws before the try.
     */
    public static boolean isMorpheusPush(RemoteMessage remoteMessage)
    {
        String message = remoteMessage.getData().get("message");

        try
        {
            // Morpheus용 push
            if(!TextUtils.isEmpty(message) && (message.contains("DOZ_DUMMY") || (message.contains("appid") && message.contains("seqno")))) {
                AppLog.info("morpheus push : true");
                return true;
            }
        }catch(Exception ex)
        {

        }
        return false;
    }
	/**
	 * Reads the flag written by setTokenRefreshFlag; unset means no refresh is needed.
	 */
	public static boolean needsTokenRefresh(Context context)
    {
        return getBooleanConfig( "KEY_REFRESH_TOKEN_REGIST" ,context,false);
    }

    /**
     * Receivers are created by reflection, so each class needs a public no-argument constructor.
     * Registration happens once per key: the first call registers every app-set class, receiverMap
     * keeps the last instance, and later calls only send. The intent goes out once, whatever the
     * number of classes. Filter actions are the package name plus each suffix. intent_actions[0]
     * selects the app-set classes, so the array must not be empty. Nothing is sent when there are
     * no app-set classes, no registered receiver and no path for the key.
     */
    public static void dispatchToReceivers(Context context,Intent intent, String key, String[] intent_actions)
    {
        try {
            // The returned config is not used here.
            UpnsPushManager.getInstance().getPushConfig(context);

            String localPath = (String) receiverPaths.get(key);
            AppLog.verbose(key + " path: " + localPath);
            // Set before any branch, so every receiver sees LOCAL_BROADCAST = TRUE whichever path
            // sends the intent.
            intent.putExtra("LOCAL_BROADCAST", "TRUE");

            //앱에서 명시적으로 설정한 local receiver가 있는지 확인.
            ArrayList<String> localReceiverClass = getReceiverClasses(intent_actions[0]);
            if (localReceiverClass != null && localReceiverClass.size() > 0) {
                // Read once before the loop, so on the first call every class is registered and
                // receiverMap ends up holding the last one; on later calls none is registered.
                boolean registered = receiverMap.containsKey(key);
                for (String className : localReceiverClass) {
                    // A new instance is created on every call, even when it is not registered;
                    // only the instances registered on the first call ever receive broadcasts.
                    BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(className).newInstance();
                    IntentFilter intentFilter = new IntentFilter();
                    for (String action : intent_actions) {
                        intentFilter.addAction(context.getPackageName() + action);
                    }
                    if (registered == false) {
                        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
                        receiverMap.put(key, receiver);
                    }
                    AppLog.verbose(receiver.getClass().getName());
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                // A receiver registered earlier for this key, by either branch, is reused and the
                // intent is only sent.
                if (receiverMap.containsKey(key) == true)
                {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return;
                }
                // Falls back to the class from receiverPaths; with an empty path nothing is
                // registered or sent.
                if (TextUtils.isEmpty(localPath) == false) {
                    BroadcastReceiver receiver = (BroadcastReceiver) receiverMap.get(key);
                    if (receiver == null) {
                        receiver = (BroadcastReceiver) Class.forName(localPath).newInstance();
                        IntentFilter intentFilter = new IntentFilter();
                        for (String action : intent_actions)
                        {
                            intentFilter.addAction(context.getPackageName() + action);
                        }
                        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
                        AppLog.verbose(receiver.getClass().getName());
                        receiverMap.put(key, receiver);
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }


        }catch(Exception ex)
        {
            AppLog.exception(ex);
        }
    }

    /**
     * Routes an intent to receivers the app set for action. Registration happens only while no
     * receiver list is stored for action; then, if any receiver is registered, the intent goes out
     * through LocalBroadcastManager and true is returned. With none, .ACTION_COMPLETED returns
     * false so broadcastIntent sends it itself, and any other action is handed to broadcastIntent
     * and still returns false.
     */
    public static boolean sendLocalBroadcast(Context context, String action, Intent intent) {
        try {
            if(context==null)
                return false;
            UpnsPushManager.getInstance().getPushConfig(context);

            ArrayList<String> localReceiverClass = getReceiverClasses(action);
            List receivers = getLocalReceivers(action);
            if(receivers==null)
                receivers = new ArrayList<BroadcastReceiver>();
            AppLog.verbose("localpath : " + localReceiverClass);
            AppLog.verbose("action : " + action);

            // If the app set no classes for action, the loop iterates null and throws, and the
            // outer catch turns that into false.
            if(receivers.size() <= 0) {
                for (String className : localReceiverClass) {
                    try {
                        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(className).newInstance();
                        if (receivers.contains(receiver) == false) {
                            IntentFilter intentFilter = new IntentFilter();

                            intentFilter.addAction(context.getPackageName() + action);

                            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
                            AppLog.info(receiver.getClass().getName());
                            receivers.add(receiver);
                            putLocalReceivers(action, receivers);

                        }
                    } catch (ClassNotFoundException ex) {
                        // Only ClassNotFoundException is handled per class; other reflection or
                        // cast failures end the whole method in the outer catch.
                        AppLog.error("wrong localpath & fail : " + className);
                    }
                }
            }
            if (receivers.size() > 0) {
                AppLog.info("send localbroadcast data");
                intent.putExtra("LOCAL_BROADCAST", "TRUE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return true;
            } else {
                // In this class only broadcastIntent calls with this action, so handing it back to
                // broadcastIntent would recurse; returning false leaves the sends to that caller.
                if (action.contains(".ACTION_COMPLETED") == true)
                {
                    return false;
                }

                // 못받았다면 normal broadcast처리
                broadcastIntent(context, intent);

            }
        }catch(Exception ex)
        {
            AppLog.exception(ex);
        }

        return false;
    }
	/**
	 * Routes on substrings of the action, checked in this order: .ACTION_UPNS, .ACTION_GCM,
	 * .ACTION_COMPLETED, then the service handler path if one is registered; an action matching
	 * none of them with no service handler path is not sent at all. An exception while routing
	 * falls back to a system broadcast, ordered with the package's MPUSH_PERMISSION when the
	 * config asks for ordered broadcasts.
	 */
	public static void broadcastIntent(Context context, Intent intent)
    {
        if(context==null) return;
        try
        {
            // Extras are read only for logging; a missing extras bundle throws into the empty
            // catch.
            String bundle = intent.getExtras().getString("BUNDLE");
            AppLog.debug("action : ["+intent.getAction()+"] bundle ["+bundle+"]event type ["+intent.getExtras().getString("API_TYPE")+"]");
        }
		catch(Exception ex)
		{
		
		}

        PushConfig config = UpnsPushManager.getInstance().getPushConfig(context);
        String pushType = config.getPushType();

		// An empty configured push type falls back to the stored EDIT_PUSH_TYPE.
		if(TextUtils.isEmpty(pushType))
            pushType = PushUtils.readStringSafe("EDIT_PUSH_TYPE",context);	
        // For GCM or FCM only the FCM action path is added, so service-handler-path stays empty
        // unless something else put it into receiverPaths, and the last branch below is then
        // skipped.
        registerReceiverPaths(context, pushType.equals("GCM") || pushType.equals("FCM"));
		
		try {
			if (intent.getAction().contains(".ACTION_UPNS") == true)
			{
				dispatchToReceivers(context, intent, "upns-action-receiver-path", new String[]{".ACTION_UPNS"});
			}
			else if (intent.getAction().contains(".ACTION_GCM") == true)
			{
				dispatchToReceivers(context,intent,"fcm-action-receiver-path",new String[]{".ACTION_GCM"});
            }
            else if (intent.getAction().contains(".ACTION_COMPLETED") == true)
            {
                // Receivers set by the app get the intent first; a system broadcast is then sent
                // in every case.
                boolean sentLocally = sendLocalBroadcast(context, ".ACTION_COMPLETED",intent);

            	if(config.useOrderedBroadcast()==true)
            	{
                    context.sendOrderedBroadcast(intent,context.getPackageName()+".permission.MPUSH_PERMISSION");
            	}
            	else
            	{
                    context.sendBroadcast(intent);
            	}

                // Without app-set receivers the intent also goes through LocalBroadcastManager,
                // reaching receivers registered there by other code.
                if(sentLocally==false) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }

            else if(TextUtils.isEmpty((String)PushUtils.getReceiverPaths().get("service-handler-path" ))==false)

            {
				// The first suffix, .START_PUSHSERVICE, selects the app-set classes, and every
				// listed suffix goes into the filter.
				dispatchToReceivers(context,intent,"service-handler-path",new String[]{".START_PUSHSERVICE", ".STOP_PUSHSERVICE", ".STOP_PUSHSERVICE"});
			}
        }catch(Exception ex)
        {
            // Reached when routing throws, for example on a null action: the intent goes out as a
            // system broadcast, ordered and permission-protected if the config says so.
            if(config.useOrderedBroadcast()==true)
            {
            	try
            	{
            		context.sendOrderedBroadcast(intent,context.getPackageName()+".permission.MPUSH_PERMISSION");
            	}catch (Exception e) {
                  AppLog.exception(e);
            	}
            }
            else
            {
            	try
            	{
            		context.sendBroadcast(intent);
            	}
            	catch(Exception e)
            	{
                    AppLog.exception(e);
            	}
            	
            }
        }

    }	
    /**
     * Runs TokenTask on THREAD_POOL_EXECUTOR, so several requests can run at once; a null context
     * does nothing.
     */
    public static void requestNewToken(Context context)
    {
        if(context==null)
            return;
        new TokenTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }
    /**
     * The callback is called once, with the token, or with "" when the task fails or getToken
     * throws, so "" means failure to the callback. Listeners added without an executor run on the
     * main thread, so TokenListener does its work there.
     */
    public static void fetchFcmToken(Context context, final RegIdCallback callback)
    {
        try
        {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if(task != null && task.isSuccessful())
                    {
                        AppLog.debug("FCM token acquired");
                        callback.onToken(task.getResult());
                        return;
                    }
                    callback.onToken("");
                }
            });
        }catch(Exception e)
        {
            e.printStackTrace();
            callback.onToken("");
        }
    }
    /**
     * Shown only when KEY_IS_TOKEN_ACQUIRE_INFO is on.
     */
    public static void showTokenFailToast(Context context)
    {
        if(context==null || !getBooleanConfig("KEY_IS_TOKEN_ACQUIRE_INFO", context, false))
            return;
        try
        {
            // called from a background thread, so the toast is shown from the main looper
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Failed to acquire fcm token", Toast.LENGTH_SHORT).show();
                }
            });
        }catch(Exception ex)
        {
            AppLog.exception(ex);
        }
    }

    /**
     * Package of the top activity of the most recent task, or "" when there is none or on error.
     * On newer Android releases getRunningTasks can leave out other apps' tasks.
     */
    public static String getTopActivityPackage(Context context)
    {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            ComponentName topActivity = null;
            if (tasks.size() > 0) {
                topActivity = tasks.get(0).topActivity;
            }
            if (topActivity != null) {
                return topActivity.getPackageName();
            }
            return "";
        }catch (Exception ex){
            AppLog.exception(ex);
            return "";
        }
    }
    /**
     * True only when that package equals this app's package; any failure counts as not in the
     * foreground.
     */
    public static boolean isAppForeground(Context context)
    {
        try {
            String pkg = getTopActivityPackage(context);
            if(TextUtils.isEmpty(pkg)==false && pkg.equals(context.getPackageName())) return true;
        }catch(Exception ex)
        {

        }
        return false;
    }

	/**
	 * Precedence: PACKAGE_NAME_REPLACE, then the stored PACKAGE_NAME, then
	 * PackageResolver.resolve, then the project id read from the asset manifest. The resolved
	 * value is saved as PACKAGE_NAME even when empty, and an empty stored value is resolved again
	 * on the next call.
	 */
	public static String getPackageNameValue(Context context)
    {
        String packageNameReplace = PushUtils.readStringSafe("PACKAGE_NAME_REPLACE", context);
        if (TextUtils.isEmpty(packageNameReplace) == true)
        {
            String packageName = readStringSafe("PACKAGE_NAME",context);

            if( TextUtils.isEmpty(packageName))
            {
                String gPackageName = PackageResolver.resolve(context);
                if(TextUtils.isEmpty(gPackageName))
                {
                    gPackageName = PushUtils.readProjectIdFromManifest(context);
                }
                packageName = gPackageName;
                saveStringConfig("PACKAGE_NAME",packageName,context);
            }
            return packageName;
        }
        else
            return packageNameReplace;
    }
    /**
     * Reads the project id from an XML asset, res/Manifest.xml unless KEY_MANIFEST_FILE names
     * another. When a .enc variant exists and KEY_INDEX is set in the encrypted store, that
     * variant is decrypted through CryptoHelper; without KEY_INDEX the plain asset is read. The
     * first project-id element wins, then the first app-id; when both are empty a toast is posted
     * and "" returned. Parse and IO errors are only printed, and the value found so far is
     * returned.
     */
    public static String readProjectIdFromManifest(Context context)
    {
        String gcm_sender_id="";

        String manifestFile = getPlainString("KEY_MANIFEST_FILE",context,"res/Manifest.xml");
        if(TextUtils.isEmpty(manifestFile))
            manifestFile = "res/Manifest.xml";
        InputStream isInput = null;

        try {

            if(!assetExists(context, manifestFile+".enc"))
                isInput = context.getAssets().open(manifestFile);
            else {
                isInput = context.getAssets().open(manifestFile + ".enc", AssetManager.ACCESS_STREAMING);
                String indexiv = getStringEncrypted("KEY_INDEX",context,"");
                if(indexiv.equals("")) {
                    isInput.close();
                    isInput = context.getAssets().open(manifestFile);
                } else
                {
                    // constructed only for its side effects
                    new CryptoHelper(context, indexiv);
                    byte[] decrypted = CryptoHelper.decryptStream(isInput);
                    if(isInput!=null) isInput.close();
                    isInput = new ByteArrayInputStream(decrypted);
                }
            }

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(isInput));

            doc.getDocumentElement().normalize();

            try
            {
                NodeList nList_ = doc.getElementsByTagName("project-id");

                if(nList_!=null &&nList_.item(0)!=null)
                {
                    // Takes the value of the element's first child node, its text; an empty
                    // element has no child, so this throws and leaves the id empty.
                    gcm_sender_id = nList_.item(0).getChildNodes().item(0).getNodeValue();
                    AppLog.info("project id : "+gcm_sender_id);
                }
            }catch(Exception e){}
            if(TextUtils.isEmpty(gcm_sender_id))
            {
                try
                {
                    // app id
                    NodeList nList_ = doc.getElementsByTagName("app-id");
                    if(nList_!=null &&nList_.item(0)!=null)
                    {
                        gcm_sender_id = nList_.item(0).getChildNodes().item(0).getNodeValue();
                        AppLog.info("app id : "+gcm_sender_id);

                    }
                }catch(Exception e){}
            }

            // Posted to the main looper, with a 100 ms delay, so the toast can be shown whichever
            // thread calls this.
            if(TextUtils.isEmpty(gcm_sender_id))
            {
                AppLog.error("project number or app-id is empty");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        Toast.makeText(context, "project number or app-id is empty", Toast.LENGTH_LONG).show();
                    }
                },100);
            }


        }
        catch (SAXException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try
            {
                if(isInput!=null) isInput.close();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        return gcm_sender_id;
    }
    /**
     * Stores CUID, CNAME, STB_ID and DEVICE_ID from a server response in that order; absent or
     * empty fields leave the stored value unchanged. STB_ID and DEVICE_ID also update the
     * in-memory fields behind getStbDeviceId and getDeviceId. A JSONException on one field stops
     * the fields after it, and a null json or context stores nothing.
     */
    public static void saveCredentials(Context context, JSONObject jsonObject)
    {
        if (jsonObject == null) return;


        String cuid = "";
        String cname = "";
        String stbId = "";
        String deviceId = "";
        if (context == null) return;
        try {
            if (jsonObject.has("CUID"))
                cuid = jsonObject.getString("CUID");
            if (TextUtils.isEmpty(cuid) == false)
                saveStringConfig("CUID", cuid, context);

            if (jsonObject.has("CNAME"))
                cname = jsonObject.getString("CNAME");
            if (TextUtils.isEmpty(cname) == false)
                saveStringConfig("CNAME", cname, context);

            if (jsonObject.has("STB_ID"))
                stbId = jsonObject.getString("STB_ID");
            if (TextUtils.isEmpty(stbId) == false) {
                saveStringConfig("STB_ID", stbId, context);
                PushUtils.setStbId(stbId);
            }

            if (jsonObject.has("DEVICE_ID"))
                deviceId = jsonObject.getString("DEVICE_ID");
            if (TextUtils.isEmpty(deviceId) == false) {
                saveStringConfig("DEVICE_ID", deviceId, context);
                PushUtils.setStbDeviceId(deviceId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns the first launcher activity whose package matches this one, compared
     * case-insensitively, or null when there is none or the context is null.
     */
    public static String getLauncherActivityName(Context context)
    {
        if(context==null)
            return null;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for(ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0))
        {
            if(resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
                return resolveInfo.activityInfo.name;
        }
        return null;
    }
	
	

	/**
	 * Stores KEY_BROADCAST_FCM; this class does not read it back.
	 */
	public static void setBroadcastFcm(Context context, boolean broadcast) {
        AppLog.info("setBroadcastFcm : "+broadcast);
        saveBooleanConfig("KEY_BROADCAST_FCM",broadcast, context);
    }
    /**
     * Returns defValue when the name is absent or its value cannot be read as a string; a null
     * json throws NullPointerException, unlike getJsonString, which checks for null.
     */
    public static String optJsonStringOr(JSONObject json, String name, String defValue)
    {
        try {
            if(json.has(name)) return json.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defValue;
    }
    public static String optJsonString(JSONObject json, String name)
    {
        return optJsonStringOr(json,name,"");
    }
    public static String getJsonString(JSONObject json, String name, String defValue)
    {
        if(json!=null && json.has(name))
        {
            try {
                return json.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
                return defValue;
            }
        }
        return defValue;
    }
    // Removes the escaping of a JSON string that was embedded as a string, keeping \n and \r
    public static String normalizeJsonString(String value)
    {
        // The \n and \r escapes are swapped for marker text, every backslash is removed, quotes
        // around embedded objects are dropped, and the escapes are restored. Example:
        // {"d":"{\"k\":1}"} becomes {"d":{"k":1}}. Other escapes, such as \" inside ordinary
        // values, lose their backslash too.
        return value.replace("\\n", "^$n^!").replace("\\r", "^$r^!").replace("\\", "").replace("\"{", "{")
                .replace("}\",", "},").replace("}\"", "}").replace("^$n^!", "\\n").replace("^$r^!", "\\r");
    }
    /**
     * Returns "GUEST" when the service type is "ALL", the push target is not "user" and the push
     * type is "FCM". Otherwise returns the stored CUID, or defValue.
     */
    public static String getCuid(Context context, String defValue, String pushType)
    {
        PushConfig config = UpnsPushManager.getInstance().getPushConfig(context);
        String serviceType = config.getPropertyPushType();
        // serviceType, the policy and pushType must not be null, since equals is called on them.
        if (serviceType.equals("ALL") && !config.getPolicy().equals("user") && (pushType.equals("FCM") || pushType.equals("FCM") ) )
        {
            return "GUEST";
        }
        else
        {
            return getStringConfig("CUID",context,defValue);
        }
    }

    /**
     * Fills receiverPaths with the library's default receiver classes without overwriting a key
     * already present, so a path put there first keeps priority. The map is static, so entries
     * last for the process: after an FCM call adds only the FCM path, a later non-FCM call adds
     * the other two.
     */
    public static void registerReceiverPaths(Context context, boolean isFcm)
    {
        if(context==null)
            return;
        if( isFcm )
        {
            String _key = "fcm-action-receiver-path";
            String _class = FcmActionReceiver.class.getCanonicalName();
            if(getReceiverPaths().containsKey(_key)==false)
            {
                getReceiverPaths().put(_key, _class);
                AppLog.verbose(_class);
            }

            return;

        }

        // keys[i] pairs with classes[i]; the two arrays must keep the same order and length.
        String[] keys = {"service-handler-path","fcm-action-receiver-path", "upns-action-receiver-path"};

        String[] classes ={ ServiceHandleReceiver.class.getCanonicalName(),
                    FcmActionReceiver.class.getCanonicalName(),
                    UpnsActionReceiver.class.getCanonicalName()};
        // receiverPaths 등록.
        for(int i=0;i<keys.length;i++)
        {
            String _key = keys[i];
            String _class = classes[i];
            if(getReceiverPaths().containsKey(_key)==false)
            {
                getReceiverPaths().put(_key, _class);
                AppLog.verbose(_class);
            }
        }
    }

}
