/*
 * Holds the app-wide push configuration and drives registration with the push services. loadConfig
 * reads an XML manifest from assets, decrypting a .enc copy when a key is stored. It fills the
 * static PushConfig, stores options in preferences and static TimingConfig fields, then starts the
 * UPNS or GCM side once per process. Most public methods call init when config is null.
 * registerByMode picks FCM, UPNS or both, and the work is sent as broadcast intents named after a
 * package. All state is static and shared, and lastRegisterTime throttles
 * registerUpnsServiceAndUser.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import push.common.AckMessage;
import push.common.AppLog;
import push.common.PushConfig;
import push.common.PushLog;
import push.common.PushMessage;
import push.common.TimingConfig;

import push.callback.RegIdCallback;

import permission.PermissionCallback;
import permission.PermissionRequest;

import app.push2.CryptoHelper;
import app.push2.PackageResolver;
import app.push2.PushStarter;
import app.push2.PushUtils;

import kr.go.syvatia.disasteralert_eng.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import m.client.push.library.service.UPNSJobService;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UpnsPushManager {

   /**
    * Set on the first getInstance call. Every field below is static, so separately constructed
    * managers share the same config and flags.
    */
   public static UpnsPushManager instance;
   /**
    * Becomes true at the end of the first loadConfig; after that, loadConfig only applies its JSON
    * overrides and returns early.
    */
   public static boolean initialized;
   /**
    * Null until loadConfig parses the manifest, and set back to null by reset; most methods call
    * init when it is null, but getPsid does not.
    */
   public static PushConfig config;
   public static int normalMode = 1;
   public static int multiMode = 2;
   /**
    * Starts as normalMode; only registerByMode's last branch changes it, to multiMode, and nothing
    * in this class sets it back.
    */
   public static int mode = normalMode;
   public static boolean infoLogged;
   /**
    * Time in ms of the last accepted registration broadcast; calls within
    * TimingConfig.regServiceInterval of it are dropped.
    */
   public static long lastRegisterTime;
   public UpnsPushManager() {
   }

   /**
    * Returns false only when guests are not allowed and cuid is empty or equals guest ignoring
    * case, so "GUEST" is refused; with allow-guest on, any cuid passes.
    */
   public final boolean isValidUser(final Context context, final String cuid) {
      if (config == null) {
         init(context);
      }

      if (!config.isAllowGuest()) {
         if (TextUtils.isEmpty(cuid) || cuid.toLowerCase().equals("guest")) {
            AppLog.info("CUID IS Empty : " + cuid);
            return false;
         }
      }
      return true;
   }



   /**
    * Copies each entry of the old multi-process prefs file (package plus .PUSH_CONFIG_40) into the
    * plain store, once, guarded by KEY_IS_MIGRATION. For String entries both key and value go
    * through CryptoHelper.decrypt. If a decrypt throws, the pair is stored with what was decrypted
    * so far: the value decrypted and the key not, or neither. Booleans, ints and longs are copied
    * as they are and other types are dropped. A failing entry is logged and skipped without
    * stopping the loop.
    */
   public final void migratePreferences(Context context) {
      if(!PushUtils.getPlainBoolean("KEY_IS_MIGRATION", context, false)) {
         try {
            SharedPreferences security = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            Map map = security.getAll();
            if (map == null) {
               PushUtils.savePlainBoolean("KEY_IS_MIGRATION", true, context);
               return;
            }

            Iterator keys = map.keySet().iterator();
            while (keys.hasNext()) {
               String key = (String) keys.next();
               Object obj = map.get(key);
               try {
                  CryptoHelper cryptoHelper = CryptoHelper.getInstance(context);
                  if (obj instanceof String) {
                     String v = security.getString(key, "");

                     String enckey = key;
                     // A String entry with an empty key is not copied.
                     if (!TextUtils.isEmpty(enckey)) {
                        try {
                           v = cryptoHelper.decrypt(v);
                           enckey = cryptoHelper.decrypt(enckey);
                           PushUtils.savePlainString(enckey, v, context);
                        } catch (Exception e) {
                           PushUtils.savePlainString(enckey, v, context);
                        }
                     }
                  } else if (obj instanceof Boolean) {
                     PushUtils.savePlainBoolean(key, security.getBoolean(key, false), context);
                  } else if (obj instanceof Integer) {
                     PushUtils.savePlainInt(key, security.getInt(key, 0), context);
                  } else if (obj instanceof Long) {
                     PushUtils.savePlainLong(key, security.getLong(key, 0L), context);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            // Not reached if the outer block throws, so a failed read is retried on the next call.
            PushUtils.savePlainBoolean("KEY_IS_MIGRATION", true, context);



         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Lazily loads the config; getIntentPrefix and registerUpnsServiceAndUser use it so they work
    * before an explicit init.
    */
   public PushConfig getPushConfig(final Context context){
      if (config == null) {
         init(context);
      }

      return config;
   }
   public String getCuid(final Context context) {
      return PushUtils.readStringSafe("CUID", context);
   }
   /**
    * Reads the token stored for the current push type: GCM_PSID for GCM and UPNS_PSID for every
    * other type. It does not call init, so config must already be loaded.
    */
   public String getPsid(final Context context) {
      if(config.getPushType().equals("GCM"))
         return PushUtils.readStringSafe("GCM_PSID", context);
      else return PushUtils.readStringSafe("UPNS_PSID", context);
   }

   /**
    * In agent run mode the result is the agent app's package from the upns section, otherwise this
    * app's package. In this class only registerUpnsServiceAndUser uses it; the other broadcasts
    * use the context package directly.
    */
   public final String getIntentPrefix(final Context context) {
      String packageName = context.getPackageName();
      if (getPushConfig(context).getRunMode().equals("agent")) {
         packageName = getPushConfig(context).getAgentPackageName();
      }
      return packageName;
   }

   /**
    * Loads with no JSON overrides; after the first full load it returns without parsing again,
    * because loadConfig checks initialized.
    */
   public void init(Context ctx) {
      loadConfig(ctx, null);
   }

   public static UpnsPushManager getInstance() {

      if (instance == null) {
         instance = new UpnsPushManager();
      }

      return instance;

   }
   /**
    * Returns the static config without a lazy load, so it may be null before init.
    */
   public static PushConfig getConfig(){
      return config;
   }
   public String TAG = "UPNS";
   /**
    * object may be null. Its CUSTOM_RECEIVER_SERVER_URL and CUSTOM_UPNS_SERVER_URL values are
    * stored on every call, even after initialization, and a missing key stores an empty string,
    * which clears an earlier override. The manifest parse below runs once; later calls only update
    * the receiver URL of the existing config.
    */
   public void loadConfig(Context ctx,JSONObject object){

      if(!infoLogged) {
      Log.i(TAG, "============================ Push Library Info ============================");
      Log.i(TAG, "Push Library Release Version : 5.2.0.26");
      Log.i(TAG, "Push Library Release Date : 2025.05.15");
      Log.i(TAG, "Push Library Release TYPE : FCM");
      Log.i(TAG, "===========================================================================");
     infoLogged=true;
      }
      if(object!=null){
         try{
            String url = "";
            String upnsUrl = "";

            if(object.has("CUSTOM_RECEIVER_SERVER_URL"))
               url = object.getString("CUSTOM_RECEIVER_SERVER_URL");

            if(object.has("CUSTOM_UPNS_SERVER_URL"))
               upnsUrl = object.getString("CUSTOM_UPNS_SERVER_URL");


            PushUtils.saveStringConfig("CUSTOM_RECEIVER_SERVER_URL", url, ctx);
            PushUtils.saveStringConfig("CUSTOM_UPNS_SERVER_URL", upnsUrl, ctx);



            // With a loaded config a non-empty URL takes effect at once with a trailing slash,
            // e.g. "x/api" becomes "x/api/", and an empty one leaves the current URL. Before the
            // first parse, the receiver section reads the stored custom value instead.
            if(config != null) {
               if(!TextUtils.isEmpty(url)){
                  if(!url.endsWith("/")) {
                     url += "/";
                  }
                  config.setReceiverServerUrl(url);
                  PushUtils.saveStringConfig("RECEIVER_SERVER_URL", url,ctx);
               }

            }
            Log.i("Push", "CUSTOM URL SETTIING[" + url + "]");


         }catch (JSONException e){
            PushLog.warn("PushHandler", "[initPushConfigInfo] Check user settings.");
         }
      }

      if(initialized) {
         return;
      }

      // Everything from here runs at most once per process, until initialized is set below.
      UPNSJobService.getInstance().resetConnectTime();
      // Receiver class lists for each push action are read from the app manifest and cached in
      // PushUtils; an action that is already cached is not read again.
      String[] actions = {".UPNS_MESSAGE_ARRIVED", ".GCM_MESSAGE_ARRIVED", ".BASIC_MESSAGE_ARRIVED", ".ACTION_COMPLETED", ".ACTION_GCM", ".ACTION_UPNS"};

      ManifestFileReader reader = new ManifestFileReader(ctx);
      for(int i=0;i<actions.length; i++) {
         String action = actions[i];
         if (PushUtils.getReceiverClasses(action) == null) {
            PushUtils.putReceiverClasses(action, (ArrayList<String>) reader.readReceivers(new String[]{action}));
         }
      }

      InputStream in = null;
      try {
         // KEY_MANIFEST_FILE can override the asset path; an empty stored value falls back to
         // res/Manifest.xml.
         String manifest = PushUtils.getPlainString("KEY_MANIFEST_FILE", ctx, "res/Manifest.xml");
         if(TextUtils.isEmpty(manifest)) {
            manifest = "res/Manifest.xml";
         }
         // The .enc copy is decrypted only when KEY_INDEX holds a key. Without a key the stream is
         // closed and the plain asset is opened instead, which must then exist or the whole parse
         // ends in the outer catch.
         if(hasEncryptedFile(ctx, manifest)){
            in = ctx.getAssets().open(manifest + ".enc");
            String key = PushUtils.getStringEncrypted("KEY_INDEX", ctx, "");

            if(!key.equals("")) {
               // constructed for its side effects only
               new CryptoHelper(ctx, key);
               // The decrypted content is held in memory and replaces the asset stream, so the
               // parser reads both sources the same way.
               byte[] bytes = CryptoHelper.decryptStream(in);
               if (in != null) {
                  in.close();
                  in = null;
               }

               in =new ByteArrayInputStream(bytes);
            }else{
               in.close();
               in = ctx.getAssets().open(manifest);
            }
         }else{
            in = ctx.getAssets().open(manifest);
         }

         // A read or parse failure skips every setting below, including the new PushConfig, so
         // config keeps its earlier value.
         DocumentBuilderFactory factory = DocumentBuilderFactory
               .newInstance();
         DocumentBuilder builder = factory.newDocumentBuilder();
         Document doc = builder
               .parse(new InputSource(in));
         doc.getDocumentElement().normalize();

         // A fresh config replaces any earlier one; UPNS is the mode and type until the receiver
         // section sets them.
         config =  new PushConfig();
         config.setMode("UPNS");
         config.setPushType("UPNS");

         // A present security-indexes value turns security on; a missing tag or empty text throws,
         // which turns security off and also stores KEY_IS_SECURITY false.
         try {
            String value = doc.getElementsByTagName("security-indexes").item(0).getChildNodes().item(0).getNodeValue();
            config.setSecurityIndexes(value);
            config.setSecurityEnabled(true);
         } catch (Exception e) {
            PushLog.info("init", "security-indexes defalut setting.");
            config.setSecurityIndexes("SECURITY_INDEXES_PLACEHOLDER");
            config.setSecurityEnabled(false);
            PushUtils.saveBooleanConfig("KEY_IS_SECURITY", false, ctx);
         }

         String packageName;
         NodeList appIdNode = null;
         NodeList projectId = null;
         boolean fcm = false;
         // The package name comes from a stored edit_app_id, else the app-id tag, else the
         // project-id tag, else PackageResolver. Only app-id or project-id sets fcm, which later
         // forces push type GCM and picks the fcm encryption branch; a stored edit_app_id leaves
         // fcm false even when those tags exist. Any exception here falls back to PackageResolver.
         try{
            appIdNode = doc.getElementsByTagName("app-id");
            projectId = doc.getElementsByTagName("project-id");

            String prevPackageName = PushUtils.readStringSafe("edit_app_id",ctx.getApplicationContext());
            if(prevPackageName.equals(null) || prevPackageName.trim().isEmpty())
            {               
               if(appIdNode != null && appIdNode.item(0)!=null) {
                  packageName = appIdNode.item(0).getChildNodes().item(0).getNodeValue();
                  fcm =true;
                  Log.i("project code :: ",packageName);

               }else if(projectId!=null && projectId.item(0)!=null){
                  packageName = projectId.item(0).getChildNodes().item(0).getNodeValue();
                  fcm =true;
                  Log.i("project code :: ",packageName);

               }
               else packageName = PackageResolver.resolve(ctx);
            }
            else{
               packageName = prevPackageName;
            }
         } catch (Exception e) {
            packageName = PackageResolver.resolve(ctx);
         }

         // doc.getElementsByTagName searches the whole tree, so this is the first log element in
         // document order, even one nested in receiver; "y" in any case turns debug logging and
         // the file-log preference on.
         NodeList nodelog = doc.getElementsByTagName("log");
         if (nodelog != null && nodelog.item(0)!=null) {
            boolean setlog = nodelog.item(0).getChildNodes().item(0).getNodeValue().equalsIgnoreCase("y");
            PushLog.setDebugEnabled(setlog);
            if (setlog) {
               PushLog.saveFileLogPref("Y", ctx);
               // AppLog follows only when logging is turned on; turning it off leaves
               // AppLog.logEnabled as it was.
               AppLog.logEnabled = PushLog.debugEnabled;
            } else {
               PushLog.saveFileLogPref("N", ctx);
            }
         }
         NodeList option = doc.getElementsByTagName("option");
         // With no option element the loop below does not run, so encryption stays on and every
         // other option key keeps its earlier stored value.
         if(option ==null || option.getLength() ==0 ){
            PushUtils.savePlainBoolean("KEY_IS_ENCRYPTION", true, ctx);
         }

         // Each option element rewrites all the keys below, so with several option elements the
         // last one wins. Each read takes the first matching child, and a missing tag throws into
         // the catch that stores the default.
         for(int j=0; j<option.getLength(); j++) {

            Element optElement = (Element) option.item(j);
            try {
               NodeList optionnode = optElement.getElementsByTagName("storage-encrypt");
               String value = optionnode.item(0).getChildNodes().item(0).getNodeValue();


               // Encryption is turned off only by a non-empty value other than y, such as "n" or
               // "no"; "Y" or a missing tag keeps it on.
               if(!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("y")){
                  PushUtils.savePlainBoolean("KEY_IS_ENCRYPTION", false, ctx);

               }else{
                  PushUtils.savePlainBoolean("KEY_IS_ENCRYPTION", true, ctx);
               }
            }catch (Exception e){
               PushUtils.savePlainBoolean("KEY_IS_ENCRYPTION", true, ctx);
            }
            try {
               NodeList optionnode = optElement.getElementsByTagName("openssl-hostname");
               String value = optionnode.item(0).getChildNodes().item(0).getNodeValue();
               if (TextUtils.isEmpty(value)) {
                  PushUtils.saveStringConfig("KEY_OPENSSL_HOSTNAME", "", ctx);
               } else {
                  PushUtils.saveStringConfig("KEY_OPENSSL_HOSTNAME", value, ctx);
               }
            } catch (Exception e) {
               PushUtils.saveStringConfig("KEY_OPENSSL_HOSTNAME", "", ctx);
            }
            try {
               NodeList nodePermission = optElement.getElementsByTagName("permission-pass");
               String value = nodePermission.item(0).getChildNodes().item(0).getNodeValue();

               // Only an empty value or "n" stores true; any other value stores false, and a
               // missing tag stores true. registerWithPermission shows the notification permission
               // prompt only when this is true.
               if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("n")) {
                  PushUtils.savePlainBoolean("PERMISSION_PASS", false, ctx);
               } else {
                  PushUtils.savePlainBoolean("PERMISSION_PASS", true, ctx);
               }
            } catch (Exception e) {
               PushUtils.savePlainBoolean("PERMISSION_PASS", true, ctx);
            }
            try {
               NodeList node = optElement.getElementsByTagName("basic-noti");
               String value = node.item(0).getChildNodes().item(0).getNodeValue();

               // Any non-empty value except "n" enables it, so "yes" or "1" count as on; a missing
               // tag means off.
               if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("n")) {
                  PushUtils.savePlainBoolean("BASIC_NOTI", true, ctx);
               } else {
                  PushUtils.savePlainBoolean("BASIC_NOTI", false, ctx);
               }
            } catch (Exception e) {
               PushUtils.savePlainBoolean("BASIC_NOTI", false, ctx);
            }
            try {
               NodeList node = optElement.getElementsByTagName("refresh-token");
               String value = node.item(0).getChildNodes().item(0).getNodeValue();
               if (TextUtils.isEmpty(value)) {
                  PushUtils.setTokenRefreshFlag(ctx, false);
               } else {
                  // Only y, after trimming and ignoring case, turns the token refresh flag on;
                  // anything else or a missing tag turns it off.
                  if (value.trim().toLowerCase().equals("y")) PushUtils.setTokenRefreshFlag(ctx, true);
                  else PushUtils.setTokenRefreshFlag(ctx, false);
               }
            } catch (Exception e) {
               PushUtils.setTokenRefreshFlag(ctx, false);
            }

            try {
               NodeList node = optElement.getElementsByTagName("broadcast-fcm");
               String value = node.item(0).getChildNodes().item(0).getNodeValue();
               if(TextUtils.isEmpty(value)){
                  PushUtils.setBroadcastFcm(ctx, false);
               }
               else{
                  // Same rule as refresh-token: only a trimmed y, ignoring case, turns FCM
                  // broadcasting on.
                  if(value.trim().toLowerCase().equals("y")) PushUtils.setBroadcastFcm(ctx, true);
                  else PushUtils.setBroadcastFcm(ctx, false);
               }
            }catch (Exception e){
               PushUtils.setBroadcastFcm(ctx, false);
            }

            try {
               NodeList node = optElement.getElementsByTagName("ssl_file_path");
               String sslFilePath = node.item(0).getChildNodes().item(0).getNodeValue();

               // An empty or missing path stores an empty PUSH_CERT_PATH; a PASS_SSL resource,
               // checked after parsing, can replace it with a res/raw path.
               if(TextUtils.isEmpty(sslFilePath)){
                  PushUtils.saveStringConfig("PUSH_CERT_PATH", "", ctx);
               }

               else PushUtils.saveStringConfig("PUSH_CERT_PATH", sslFilePath, ctx);
            }catch (Exception e){
               PushUtils.saveStringConfig("PUSH_CERT_PATH", "", ctx);
            }

            try {
               NodeList node = optElement.getElementsByTagName("multi-data");
               String value = node.item(0).getChildNodes().item(0).getNodeValue();
               // Any non-empty value except "n" stores true; a missing tag stores false.
               if (!TextUtils.isEmpty(value) &&  !value.equalsIgnoreCase("n") ) {
                  PushUtils.savePlainBoolean("MULTI_ALL_DATA", true, ctx);
               } else {
                  PushUtils.savePlainBoolean("MULTI_ALL_DATA", false, ctx);
               }
            } catch (Exception e) {
               PushUtils.savePlainBoolean("MULTI_ALL_DATA", false, ctx);
            }

         }

         // In the app-id/project-id path, turning storage encryption off runs
         // PushUtils.migrateEncryptedPrefs. In both paths KEY_IS_MIGRATION is reset to false, which
         // lets migratePreferences run again on a later call.
         boolean enc;

         if(fcm){
            enc = PushUtils.getPlainBoolean("KEY_IS_ENCRYPTION",ctx,true);

            if(!enc){
               PushUtils.migrateEncryptedPrefs(ctx);
            }

            PushUtils.savePlainBoolean("KEY_IS_MIGRATION", false, ctx);

         }else{

            enc = PushUtils.getPlainBoolean("KEY_IS_ENCRYPTION", ctx, true);

            config.reload();
            // KEY_WAS_ENCRYPTION defaults to true, so on a first run with encryption off the store
            // is treated as having been encrypted and goes through migratePreferences.
            boolean wasEncrypted = PushUtils.getPlainBoolean("KEY_WAS_ENCRYPTION", ctx, true);

            PushUtils.savePlainBoolean("KEY_WAS_ENCRYPTION", enc, ctx);

            // With encryption now off, a store that was on goes through migratePreferences, and
            // one that was already off goes through PushUtils.migrateEncryptedPrefs.
            if(!enc){
               if(wasEncrypted) {
                  migratePreferences(ctx);
               }
               else
               {
                  PushUtils.migrateEncryptedPrefs(ctx);
               }
            }else{
               // With encryption on, KEY_IS_MIGRATION is cleared, so turning encryption off later
               // runs migratePreferences again instead of skipping it.
               PushUtils.savePlainBoolean("KEY_IS_MIGRATION", false, ctx);
            }

         }
         // Every receiver element is applied in turn, so with several the later ones overwrite the
         // config and stored values.
         NodeList receiver = doc.getElementsByTagName("receiver");

         for(int l=0; l<receiver.getLength(); l++) {
            Element recElement = (Element) receiver.item(l);
            
               try {
                  NodeList optionnode = recElement.getElementsByTagName("file-log");
                  String value = optionnode.item(0).getChildNodes().item(0).getNodeValue();

                  // file-log is on only for y ignoring case; a missing tag sets file logging off
                  // without calling stopFileLog.
                  config.setFileLog(value.toLowerCase().equals("y") ? true:false);
                  PushLog.info("init", "file log :"+config.isFileLog());

                  if(config.isFileLog()){
                     PushLog.applyFileLog(ctx, "Y", true);
                  }else{
                     PushLog.stopFileLog();
                  }


               }catch (Exception e){
                  PushLog.info("init", "allow-guest defalut setting : true");
                  config.setFileLog(false);
               }

               try {
                  NodeList optionnode = recElement.getElementsByTagName("allow-guest");
                  String value = optionnode.item(0).getChildNodes().item(0).getNodeValue();

                  // allow-guest defaults to true when missing, so isValidUser accepts any cuid
                  // unless the tag is present with a value other than y.
                  config.setAllowGuest(value.toLowerCase().equals("y") ? true:false);
                  PushLog.info("init", "allow-guest :"+config.isAllowGuest());


               }catch (Exception e){
                 PushLog.info("init", "allow-guest defalut setting : true");
                  config.setAllowGuest(true);

               }
               // The push type is GCM when app-id or project-id set fcm, else a stored
               // EDIT_PUSH_TYPE, else the android-push-type tag. With none of these the tag read
               // throws outside any inner catch and ends the whole parse in the outer catch.
               String pushType = PushUtils.readStringSafe("EDIT_PUSH_TYPE", ctx);
               if(fcm) {
                  pushType = "GCM";
               }
                 if(!TextUtils.isEmpty(pushType)){
                     PushLog.info("android - push - type  EDIT_PUSH_TYPE", "pushtype ["+pushType+"]");
                 }else{
                     NodeList optionnode = recElement.getElementsByTagName("android-push-type");
                     pushType = optionnode.item(0).getChildNodes().item(0).getNodeValue();
                     PushLog.info("android - push - type ", "pushtype ["+pushType+"]");

                 }


               // FCM is stored as GCM, so later checks compare with GCM. ALL and MULTI set mode
               // UPNS while the push type keeps its value; any other type sets mode equal to the
               // type.
               if(pushType.equals("FCM")){
                  pushType = "GCM";
               }

               if(pushType.equals("ALL") || pushType.equals("MULTI")){
                  config.setMode("UPNS");
               }else{
                  config.setMode(pushType);
               }
               
               config.setPushType(pushType);
            PushLog.info("android - push - type  ","setpushtype ["+config.getPushType()+"]");
            PushLog.info("android - push - type  ","propertyPushType ["+config.getPropertyPushType()+"]");
               String value = "n";
               try {
                     NodeList optionnode = recElement.getElementsByTagName("data-encryption");
                     value = optionnode.item(0).getChildNodes().item(0).getNodeValue();
                  } catch (Exception e) {
                  }
               // data-encryption y switches the mode to UPNC and enables UPNC, so
               // registerUpnsServiceAndUser reports UPNC for non-GCM types; API_TYPE still stores
               // the push type, not the mode.
               if (!TextUtils.isEmpty(value) && value.toLowerCase().trim().equals("y")) {
                  config.setMode("UPNC");
                  config.setUpncEnabled(true);
               }
            PushUtils.saveStringConfig("API_TYPE", config.getPushType(), ctx);
            PushLog.info("init", "data-encryption : " + value);

               try {
                  NodeList optionnode = recElement.getElementsByTagName("page");
                  String page = optionnode.item(0).getChildNodes().item(0).getNodeValue();

                  // One leading slash is removed, e.g. "/index" becomes "index"; a missing page
                  // tag gives an empty page.
                  if(page.startsWith("/")){
                     page  = page.substring(1,page.length());
                  }

                  config.setPage(page);

               }catch (Exception e){
                  PushLog.verbose("PushHandler", "page tag default setting.");
                  config.setPage("");

               }



            //receiver server
            String url = "";
            try {
               NodeList serverNodes = recElement.getElementsByTagName("server");
               url = serverNodes.item(0).getChildNodes().item(0).getNodeValue();
            }catch (Exception e){
               PushLog.warn("PushHandler", "Not exist upmc server tag.");
            }


            // A stored CUSTOM_RECEIVER_SERVER_URL overrides the tag. The trailing slash is added
            // unconditionally, so with neither source the URL becomes "/".
            if(!PushUtils.getStringConfig("CUSTOM_RECEIVER_SERVER_URL", ctx, "").equals("")){
               url = PushUtils.readStringSafe("CUSTOM_RECEIVER_SERVER_URL", ctx);
            }

            if (!url.endsWith("/")) {
               url += "/";
            }

            config.setReceiverServerUrl(url);
            PushUtils.saveStringConfig("RECEIVER_SERVER_URL", url, ctx);


               //log server
            String logserverUrl = "";
            try {
               NodeList logServerNodes = recElement.getElementsByTagName("log-server");
               logserverUrl = logServerNodes.item(0).getChildNodes().item(0).getNodeValue();
            }catch (Exception e){
               PushLog.debug("PushHandler", "Not exist log server tag.");
            }


            // Same override rule as the receiver URL, but an empty result is stored empty without
            // a slash, and the config's log server URL is left unchanged.
            if(!PushUtils.getStringConfig("CUSTOM_LOG_SERVER_URL", ctx, "").equals("")){
               logserverUrl = PushUtils.readStringSafe("CUSTOM_LOG_SERVER_URL", ctx);
            }
            if(TextUtils.isEmpty(logserverUrl)){
               PushUtils.saveStringConfig("LOG_SERVER_URL", logserverUrl, ctx);
            }else {
               if (!logserverUrl.endsWith("/")) {
                  logserverUrl += "/";
               }
                 config.setLogServerUrl(logserverUrl);
               PushUtils.saveStringConfig("LOG_SERVER_URL", logserverUrl, ctx);
            }

            NodeList timeoutNodes = recElement.getElementsByTagName("timeout");

            // timeout must be an integer: a non-numeric value throws from parseInt outside any
            // inner catch, after setReceiverTimeout has run, and ends the parse in the outer
            // catch.
            if(timeoutNodes!=null && timeoutNodes.item(0)!=null){
               String timeout = timeoutNodes.item(0).getChildNodes().item(0).getNodeValue();
               config.setReceiverTimeout(timeout);
               PushUtils.saveIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", Integer.parseInt(timeout), ctx);
            }

            NodeList recLog = recElement.getElementsByTagName("log");
            // Repeats the top-level log handling for a log tag inside receiver, and wins because
            // it runs later.
            if (recLog.item(0)!=null) {
                  boolean setlog = recLog.item(0).getChildNodes().item(0).getNodeValue().equalsIgnoreCase("y");
                  PushLog.setDebugEnabled(setlog);
                  if (setlog) {
                     PushLog.saveFileLogPref("Y", ctx);
                     AppLog.logEnabled = PushLog.debugEnabled;
                  } else {
                     PushLog.saveFileLogPref("N", ctx);
                  }

            }

            
            //device type
            try{
               String deviceType = recElement.getElementsByTagName("device-type").item(0).getChildNodes().item(0).getNodeValue();
               config.setDeviceType(deviceType);

            }catch (Exception e){
               PushLog.warn("PushHandler", "device-type tag default setting.");
               // Defaults when the tags are missing: device type mobile, version 4.0, an empty
               // customer code and policy user.
               config.setDeviceType("mobile");
            }

            //version
            try{
               String version = recElement.getElementsByTagName("version").item(0).getChildNodes().item(0).getNodeValue();
               config.setVersion(version);

            }catch (Exception e){
               PushLog.warn("PushHandler", "version tag default setting.");
               config.setVersion("4.0");
            }


            //customerCode
            try{
               String customerCode = recElement.getElementsByTagName("customer-code").item(0).getChildNodes().item(0).getNodeValue();
               config.setCustomerCode(customerCode);

            }catch (Exception e){
               PushLog.debug("PushHandler", "customer-code tag default setting.");
               config.setCustomerCode("");
            }


            //policy
            try{
               // The policy decides in registerByMode's ALL branch whether the token is fetched
               // for the real user or for GUEST.
               String policy = recElement.getElementsByTagName("policy").item(0).getChildNodes().item(0).getNodeValue();
               config.setPolicy(policy);

            }catch (Exception e){
               PushLog.warn("PushHandler", "policy tag default setting.");
               config.setPolicy("user");
            }

            //show-fail-acquire-token
            try {
               // True only for y ignoring case; a missing tag stores false.
               boolean isTokenAcquireInfo = recElement.getElementsByTagName("show-fail-acquire-token").item(0).getChildNodes().item(0).getNodeValue().toLowerCase().equals("y");
               PushUtils.saveBooleanConfig("KEY_IS_TOKEN_ACQUIRE_INFO", isTokenAcquireInfo, ctx);
               PushLog.debug("PushHandler", "show token info : " + isTokenAcquireInfo);
            } catch (Exception e) {
               PushUtils.saveBooleanConfig("KEY_IS_TOKEN_ACQUIRE_INFO", false, ctx);
            }


            //sender
            if(config.getPushType().equals("GCM") || config.getPushType().equals("FCM") || config.getPropertyPushType().equals("ALL") || config.getPropertyPushType().equals("MULTI")) {
               try {
                  NodeList nodes = recElement.getElementsByTagName("gcm-sender-id");
                  if(nodes==null || nodes.getLength()<=0){
                     nodes = recElement.getElementsByTagName("fcm-sender-id");
                  }
                  String senderValue = nodes.item(0).getChildNodes().item(0).getNodeValue();

                  if(TextUtils.isEmpty(senderValue)){
                    nodes =recElement.getElementsByTagName("fcm-sender-id");
                  }
                  String senderId = nodes.item(0).getChildNodes().item(0).getNodeValue();
                  config.setSenderId(senderId);
                  TimingConfig.senderId = senderId;
               } catch (Exception e) {
                  try {
                     String senderId = recElement.getElementsByTagName("fcm-sender-id").item(0).getChildNodes().item(0).getNodeValue();
                     config.setSenderId(senderId);
                     TimingConfig.senderId = senderId;
                  }catch(Exception e1) {
                     AppLog.error("Not declared SENDER ID");
                  }
               }
            }

            try {
               // y ignoring case turns PushUtils' dummy flag on; anything else or a missing tag
               // turns it off.
               PushUtils.setDummyEnabled(ctx, recElement.getElementsByTagName("use-phone_number").item(0).getChildNodes().item(0).getNodeValue().toLowerCase().equals("y"));
            } catch (Exception e) {
               PushLog.warn("PushHandler", "use-phone_number tag default setting. = false");
               PushUtils.setDummyEnabled(ctx, false);
            }

            try{

               String use = recElement.getElementsByTagName("use-permission").item(0).getChildNodes().item(0).getNodeValue();
               // Only y ignoring case enables the receive permission; a missing tag means off.
               boolean useReceivePermission = "Y".equalsIgnoreCase(use) ? true : false;
               config.setUseReceivePermission(useReceivePermission);
               PushLog.info("PushHandler", "useReceivePermission: "+use);
            }catch(Exception e){
               PushLog.info("PushHandler", "use-permission tag default setting. useReceivePermission: N");
               config.setUseReceivePermission(false);
            }


         }

         // Each umpc element stores UMPC_SERVER_URL and UMPC_UMPC_TIMEOUT, so the last one wins; a
         // stored CUSTOM_UMPC_SERVER_URL replaces the tag value, and a trailing slash is added.
         NodeList umpcNodes = doc.getElementsByTagName("umpc");
         for(int l=0; l<umpcNodes.getLength(); l++) {

            NodeList serverNodes = null;
            Element umpcElement = (Element) umpcNodes.item(l);
            String server = "";
            try {

               serverNodes = umpcElement.getElementsByTagName("server");
               server = serverNodes.item(0).getChildNodes().item(0).getNodeValue();
            }catch (Exception e){
               PushLog.warn("PushHandler", "Not exist umpc server tag.");
            }

            try {

               if (!TextUtils.isEmpty(PushUtils.getStringConfig("CUSTOM_UMPC_SERVER_URL", ctx, ""))) {
                  server = PushUtils.readStringSafe("CUSTOM_UMPC_SERVER_URL", ctx);
               }

               if (!server.endsWith("/")) {
                  server += "/";
               }

               if (!TextUtils.isEmpty(server)) {
                  PushUtils.saveStringConfig("UMPC_SERVER_URL", server, ctx);
                  PushLog.debug("PushHandler", "umpc url : "+ serverNodes);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            try {
               // The timeout text is trimmed and parsed as an integer; a missing or non-numeric
               // value stores 30000.
               int timeout = Integer.parseInt(umpcElement.getElementsByTagName("timeout").item(0).getChildNodes().item(0).getNodeValue().trim());
               PushUtils.saveIntConfig("UMPC_UMPC_TIMEOUT",timeout, ctx);
            } catch (Exception e) {
               PushUtils.saveIntConfig("UMPC_UMPC_TIMEOUT", 30000, ctx);
            }
         }

            // PACKAGE_NAME is stored after the receiver and umpc sections, so it is not saved when
            // those end the parse early.
            PushUtils.saveStringConfig("PACKAGE_NAME", packageName, ctx);

         // The upns section is read only for non-GCM push types, so GCM setups keep the interval
         // and keepalive values stored before. Agent fields are read only in agent run mode, and
         // agent-service-type is read before that check.
         if(!config.getPushType().equals("GCM")){
            NodeList upnsNodes = doc.getElementsByTagName("upns");
            for(int l=0; l<upnsNodes.getLength(); l++) {

               Element upnsElement = (Element)upnsNodes.item(l);

               if(upnsElement != null) {
                  if (null != upnsElement.getElementsByTagName("agent-service-type").item(0) ) {
                     config.setAgentServiceType(upnsElement.getElementsByTagName("agent-service-type").item(0).getChildNodes().item(0).getNodeValue());
                  }

                  if("agent".equals(config.getRunMode())) {
                     if ( null != upnsElement.getElementsByTagName("agent-apk-name") ) {
                        config.setAgentApkName(upnsElement.getElementsByTagName("agent-apk-name").item(0).getChildNodes().item(0).getNodeValue());
                     }
                     if ( null != upnsElement.getElementsByTagName("agent-package-name") ) {
                        config.setAgentPackageName(upnsElement.getElementsByTagName("agent-package-name").item(0).getChildNodes().item(0).getNodeValue());
                     }
                     if (null != upnsElement.getElementsByTagName("agent-classpath") ) {
                        config.setAgentClasspath(upnsElement.getElementsByTagName("agent-classpath").item(0).getChildNodes().item(0).getNodeValue());
                     }
                  }

                  if(!config.getPushType().equals("GCM")) {
                     //upns url
                     String upns_url = "";
                     try {
                        NodeList upnsUrlNodes = upnsElement.getElementsByTagName("agent-server-url");
                        upns_url = upnsUrlNodes.item(0).getChildNodes().item(0).getNodeValue();
                     } catch (Exception e) {
                        PushLog.info("PushHandler", "Not exist agent-server-url tag.");
                     }

                     // A stored CUSTOM_UPNS_SERVER_URL replaces the agent-server-url tag value.
                     if (!PushUtils.getStringConfig("CUSTOM_UPNS_SERVER_URL", ctx, "").equals("")) {
                        upns_url = PushUtils.readStringSafe("CUSTOM_UPNS_SERVER_URL", ctx);
                     }


                     //restart interval
                     String restart_interval = "60";
                     // The restart interval is in seconds, and the keepalive interval is saved in
                     // ms, e.g. the default 60 gives 60000, while the keepalive wait is 10 either
                     // way. A non-numeric value is still set on config and stored as
                     // RESTART_INTERVAL, but the keepalive interval is not updated.
                     NodeList restartNodes = upnsElement.getElementsByTagName("agent-restart-interval");
                     if (restartNodes != null && restartNodes.item(0) != null) {
                        restart_interval = restartNodes.item(0).getChildNodes().item(0).getNodeValue();

                        config.setRestartInterval(restart_interval);

                        try {
                           long restartSeconds = Long.parseLong(restart_interval);
                           AppLog.error("restart interval : " + restartSeconds);
                           PushUtils.saveKeepaliveInterval(restartSeconds * 1000, ctx);
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                        PushUtils.saveStringConfig("RESTART_INTERVAL", restart_interval, ctx);
                        PushUtils.setKeepaliveWaitSecs(10, ctx);

                     } else {
                        PushUtils.saveStringConfig("RESTART_INTERVAL", restart_interval, ctx);
                        AppLog.info("restart interval (default setting) :" + restart_interval);
                        long restartSeconds = Long.parseLong(restart_interval);
                        PushUtils.saveKeepaliveInterval(restartSeconds * 1000, ctx);
                        PushUtils.setKeepaliveWaitSecs(10, ctx);
                     }


                     //receive confirm
                     NodeList receiveConfirmNodes = upnsElement.getElementsByTagName("agent-receive-confirm");
                     // The receive-confirm type is set only when the tag exists; otherwise the
                     // config and the stored value are left as they were.
                     if (receiveConfirmNodes != null && receiveConfirmNodes.item(0) != null) {
                        String receiveConfirmType = receiveConfirmNodes.item(0).getChildNodes().item(0).getNodeValue();

                        config.setReceiveConfirmType(receiveConfirmType);
                        PushUtils.saveStringConfig("KEY_RECEIVE_CONFIRM_TYPE", receiveConfirmType, ctx);
                     }

                     //reconnect interval
                     String reconnect;
                     try {
                        reconnect = upnsElement.getElementsByTagName("reconnect-interval").item(0).getChildNodes().item(0).getNodeValue();
                        // Values are seconds turned into milliseconds. A single value such as "5"
                        // sets all three to 5000. "5,10,30" gives 5000, 10000 and 30000. A missing
                        // tag or a bad number leaves the previous static values.
                        String[] reconnectIntervals = reconnect.split(",");

                        if (reconnectIntervals != null && reconnectIntervals.length == 1) {
                           TimingConfig.retryIntervalMin = Integer.parseInt(reconnectIntervals[0].trim()) * 1000;
                           TimingConfig.retryIntervalMid = TimingConfig.retryIntervalMin;
                           TimingConfig.retryIntervalMax = TimingConfig.retryIntervalMin;
                        } else if (reconnectIntervals != null && reconnect.length() > 2) {

                           int reIn1 = Integer.parseInt(reconnectIntervals[0].trim());
                           int reIn2 = Integer.parseInt(reconnectIntervals[1].trim());
                           int reIn3 = Integer.parseInt(reconnectIntervals[2].trim());

                           TimingConfig.retryIntervalMin = reIn1 * 1000;
                           TimingConfig.retryIntervalMid = reIn2 * 1000;
                           TimingConfig.retryIntervalMax = reIn3 * 1000;
                        }

                        PushLog.info("PushHandler", "reconnect-interval: " + " reconnect-interval1: " + TimingConfig.retryIntervalMin + " reconnect-interval2: " + TimingConfig.retryIntervalMid + " reconnect-interval3: " + TimingConfig.retryIntervalMax);
                     } catch (Exception e) {
                        PushLog.info("PushHandler", "reconnect-interval tag default setting: " + " reconnect-interval1: " + TimingConfig.retryIntervalMin + " reconnect-interval2: " + TimingConfig.retryIntervalMid + " reconnect-interval3: " + TimingConfig.retryIntervalMax);
                     }

                     //realloc interval
                     String realloc;
                     try {
                        realloc = upnsElement.getElementsByTagName("reallocate-interval").item(0).getChildNodes().item(0).getNodeValue();
                        String[] reallocateIntervals = realloc.split(",");

                        // Parsed like reconnect-interval: seconds, one value for all three or
                        // three comma-separated values, e.g. "10,20,40" gives 10000, 20000 and
                        // 40000.
                        if (reallocateIntervals != null && reallocateIntervals.length == 1) {
                           TimingConfig.reallocateIntervalMin = Integer.parseInt(reallocateIntervals[0].trim()) * 1000;
                           TimingConfig.reallocateIntervalMid = TimingConfig.reallocateIntervalMin;
                           TimingConfig.reallocateIntervalMax = TimingConfig.reallocateIntervalMin;
                        } else if (reallocateIntervals != null && realloc.length() > 2) {

                           int reIn1 = Integer.parseInt(reallocateIntervals[0].trim());
                           int reIn2 = Integer.parseInt(reallocateIntervals[1].trim());
                           int reIn3 = Integer.parseInt(reallocateIntervals[2].trim());

                           TimingConfig.reallocateIntervalMin = reIn1 * 1000;
                           TimingConfig.reallocateIntervalMid = reIn2 * 1000;
                           TimingConfig.reallocateIntervalMax = reIn3 * 1000;
                        }

                        PushLog.info("PushHandler", "reallocate-interval: " + " reallocate-interval1: " + TimingConfig.reallocateIntervalMin + " reallocate-interval2: " + TimingConfig.reallocateIntervalMid + " reallocate-interval3: " + TimingConfig.reallocateIntervalMax);
                     } catch (Exception e) {
                        PushLog.info("PushHandler", "reallocate-interval tag default setting: " + " reallocate-interval1: " + TimingConfig.reallocateIntervalMin + " reallocate-interval2: " + TimingConfig.reallocateIntervalMid + " reallocate-interval3: " + TimingConfig.reallocateIntervalMax);
                     }

                     //retry regist count
                     try {
                        // Kept as the raw tag text; it is not parsed here.
                        TimingConfig.retryRegistCount = upnsElement.getElementsByTagName("retry-regist-count").item(0).getChildNodes().item(0).getNodeValue();
                     } catch (Exception e) {
                        PushLog.info("PushHandler", "retry-regist-count tag default setting. retry-regist-count: " + TimingConfig.retryRegistCount);
                     }

                     //mqtt timeout
                     String mqttTimeOut = "10";
                     try {
                        mqttTimeOut = upnsElement.getElementsByTagName("mqtt-timeout").item(0).getChildNodes().item(0).getNodeValue();

                        if (TextUtils.isEmpty(mqttTimeOut)) {
                           mqttTimeOut = String.valueOf(10);
                        }


                        // Values below 4 are raised to 4, e.g. "2" is stored as 4, while the log
                        // shows the original text; a missing or non-numeric value stores 10.
                        int timeout = Integer.parseInt(mqttTimeOut);
                        if (timeout <= 4) {
                           timeout = 4;
                        }

                        PushUtils.saveIntConfig("KEY_MQTT_TIMEOUT", timeout, ctx);
                        PushLog.info("PushHandler", "mqtt-timeout: " + mqttTimeOut);
                     } catch (Exception e) {
                        PushLog.info("PushHandler", "mqtt-timeout tag default setting. mqtt-timeout: 10");
                        PushUtils.saveIntConfig("KEY_MQTT_TIMEOUT", 10, ctx);
                     }

                     try {
                        // Seconds turned into ms; a missing or invalid value gives 180000, that is
                        // 180 seconds.
                        TimingConfig.slowRetryInterval = Integer.parseInt(upnsElement.getElementsByTagName("slow_retry_interval").item(0).getChildNodes().item(0).getNodeValue().trim()) * 1000;
                     } catch (Exception e) {
                        TimingConfig.slowRetryInterval = 180000;
                     }
                  }
            }
         }
         }
         // A non-zero PASS_SSL resource id overrides PUSH_CERT_PATH with res/raw/ plus the
         // resource's entry name, after ssl_file_path was applied.
         int res = PushUtils.getIntConfig("PASS_SSL",ctx,0);
         if(res != 0) PushUtils.saveStringConfig("PUSH_CERT_PATH", "res/raw/"+ctx.getResources().getResourceEntryName(res),ctx);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Closes whichever stream is current, the asset or the in-memory decrypted copy.
         try {
            if(in != null) {
               in.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // The UPNS start is posted to the main looper, while GCM starts on the calling thread.
      // initialized is set even after a failed parse, so a later call does not parse again;
      // without a config (the manifest asset could not be read) nothing is started.
      if(config != null && !config.getPushType().equals("GCM")) {
         Handler mHandler = new Handler(Looper.getMainLooper());
         mHandler.post(new Runnable() {
            @Override
            public void run() {
              PushStarter.startUpns(ctx);
            }
         });
      } else if(config != null) {
         PushStarter.startGcm(ctx);
      }

      initialized = true;
   }

   /**
    * True when an asset named fileName plus .enc exists, e.g. res/Manifest.xml.enc.
    */
   public static boolean hasEncryptedFile(Context ctx, String fileName){
      return PushUtils.assetExists(ctx, fileName + ".enc");
   }

   /**
    * Picks the route from the property push type. MULTI fetches an FCM token first and registers
    * with UPNS only when it arrives, carrying the token. ALL starts the FCM task (as GUEST unless
    * the policy is user) and registers with UPNS at once without a token. A type accepted by
    * PushUtils.isPushType goes straight to UPNS. Anything else switches mode to multiMode and uses
    * only the FCM task. Users refused by isValidUser stop here.
    */
   public void registerByMode(final Context ctx, final String cuid, final String cname){

      if(config == null) {
         init(ctx);
      }

      if(!isValidUser(ctx, cuid)) {
         return;
      }

      if(config.getPropertyPushType().equals("MULTI")) {
         PushUtils.fetchFcmToken(ctx,new RegIdCallback(){


            @Override
            public void onToken(String token) {
               // This goes through isValidUser and the registration throttle again.
               registerService(UpnsPushManager.this, ctx, cuid, cname, token);
            }
         });
      }else if(config.getPropertyPushType().equals("ALL")) {
         String policy = config.getPolicy();

         if(policy.equals("user")) {
            fetchGcmToken(ctx, cuid, cname);
         } else {
            fetchGcmToken(ctx, "GUEST", "GUEST");
         }
         registerUpnsServiceAndUser(ctx, cuid, cname, null);
      } else if(PushUtils.isPushType(config.getPushType())) {
         registerUpnsServiceAndUser(ctx, cuid, cname, null);
      } else {
         mode = multiMode;
         fetchGcmToken(ctx, cuid, cname);
      }
   }

   /**
    * Routes the acknowledgement by its PNS id: exactly "GCM" goes to the GCM action and any other
    * id to the UPNS action, both under the context's own package.
    */
   public void sendReceiveConfirm(Context context, AckMessage message) {
      Intent intent = null;
      if(message.getPnsId().equals("GCM")) {
         intent = new Intent(context.getPackageName() + ".ACTION_GCM");
         intent.putExtra("BUNDLE", ".GCM_RECEIVE_CONFIRM");
      } else {
         intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
         intent.putExtra("BUNDLE", ".UPNS_RECEIVE_CONFIRM");
      }
      intent.putExtra("receive_msg_info", message);
      PushUtils.broadcastIntent(context, intent);
   }


   public   void fetchGcmToken(final Context ctx, final String cuid, final String cname) {
      if(config == null) {
         init(ctx);
      }
      // The shared thread pool lets several fetches run at once instead of queueing on AsyncTask's
      // serial executor.
      new TokenTask(this, ctx, cuid, cname).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


   }

   /**
    * Static bridge that the MULTI token callback uses to reach the instance method.
    */
   public static void registerService(UpnsPushManager pushMgr,Context ctx,String cuid, String cname, String token) {
      pushMgr.registerUpnsServiceAndUser(ctx, cuid, cname, token);
   }

   /**
    * Sends the UPNS registration broadcast for the user. Calls within
    * TimingConfig.regServiceInterval ms of the last accepted one are dropped, not queued; with an
    * interval of 3000, a call 2000 ms after the previous one just returns. In inapp run mode the
    * push service is started first when it is not running and an UPNS server URL is stored.
    */
   public final void registerUpnsServiceAndUser(Context ctx,String cuid, String cname, String token) {
      if(!isValidUser(ctx, cuid)) {
         return;
      }

      long curtime = System.currentTimeMillis();
      if( (curtime - lastRegisterTime) <= TimingConfig.regServiceInterval) {
         AppLog.trace("not yet time to regServiceAndUser.");
         return;
      }

      // Recorded before the message is built and sent, so a send that fails still blocks new calls
      // until the interval passes.
      lastRegisterTime = curtime;

      if(getPushConfig(ctx).getRunMode().equals("inapp")) {
         if(!PushUtils.isUpnsServiceRunning(ctx)) {

            String upnsserverUrl = PushUtils.getStringConfig("UPNS_SERVER_URL",ctx,null);
            if(upnsserverUrl != null )   startPushService(ctx);

            PushLog.info("PushHandler", "[registerUpnsServiceAndUser] start pushservice!!");
         }
      }

      PushUtils.saveStringConfig("CNAME", cname, ctx);
      PushMessage pushMsg = new PushMessage();

      // A null token leaves the stored GCM_PSID unchanged; the message psid below is the stored
      // UPNS token in every case.
      if(token != null) {
         PushUtils.saveStringConfig("GCM_PSID", token, ctx);
         pushMsg.setGcmPsid(token);
      }

      pushMsg.setPackageName(PushUtils.getPackageNameValue(ctx));
      pushMsg.setCuid(cuid);
      pushMsg.setDeviceId(PushUtils.getDeviceId(ctx));
      pushMsg.setPsid(PushUtils.readStringSafe("UPNS_PSID", ctx));

      String pnsId = config.getPushType();

      // Non-GCM types with data encryption report UPNC; GCM reports GCM.
      if(config.getPushType().equals("GCM") == false && config.isUpncEnabled()) {
         pnsId = "UPNC";
      }

      pushMsg.setPushType(pnsId);

      pushMsg.setDeviceType(config.getDeviceType());
      pushMsg.setVersion(config.getVersion());
      pushMsg.setCustomerCode(config.getCustomerCode());
      pushMsg.setPolicy(config.getPolicy());

      pushMsg.setCname(cname);

      Intent intent = null;
      String prefix = getIntentPrefix(ctx);
      intent = new Intent(prefix + ".ACTION_UPNS");
      intent.putExtra("BUNDLE", ".UPNS_REG_SERVICE_AND_USER");
      intent.putExtra("regist_push_info", pushMsg);

      PushLog.info("PushHandler", "[registerUpnsServiceAndUser] sendBroadcast!!");
      PushUtils.broadcastIntent(ctx, intent);
   }



   public void regGroup(Context context, String tag){
      if(config == null) {
         init(context);
      }
      Intent intent = null;

      // UPNS and UPNC go to the UPNS action; every other type, including ALL and MULTI, goes to
      // the GCM action.
      if(config.getPushType().equals("UPNS") || config.getPushType().equals("UPNC")) {
         intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
         intent.putExtra("BUNDLE", ".UPNS_REG_GROUP");
      }
      else {
         intent = new Intent(context.getPackageName() + ".ACTION_GCM");
         intent.putExtra("BUNDLE", ".GCM_REG_GROUP");
      }

      intent.putExtra("group_info", tag);
      PushUtils.broadcastIntent(context, intent);
   }

   /**
    * Clears only the config; initialized stays true, so a later init does not run loadConfig's
    * parse again.
    */
   public void reset(){
      if(config != null){
         config = null;
      }
   }


   /**
    * Does nothing for GCM or when no UPNS_SERVER_URL is stored; otherwise the whole config travels
    * in the START_PUSHSERVICE broadcast.
    */
   public void startPushService(Context ctx) {
      if(config == null){
         init(ctx);
      }
      if(!config.getPushType().equals("GCM") ) {
         String upnsserverUrl = PushUtils.getStringConfig("UPNS_SERVER_URL",ctx,null);
         if(upnsserverUrl != null) {
            Intent intent = new Intent(ctx.getPackageName() + ".START_PUSHSERVICE");
            intent.putExtra("push_config_info", config);
            PushUtils.broadcastIntent(ctx, intent);
         }
      }
   }


   public void stopPushService(Context context) {
      if(config == null) {
         init(context);
      }
      
      AppLog.info("stop upns service");

      try{
         // GCM and FCM have no push service to stop, so they return early; any exception in this
         // block is swallowed.
         if(config.getPushType().equals("GCM") || config.getPushType().equals("FCM")) {
            return;
         }

         Intent intent = new Intent(context.getPackageName() + ".STOP_PUSHSERVICE");
         PushUtils.broadcastIntent(context, intent);
      }catch (Exception ignored){

      }
   }

   public void unregGroup(Context context, String tag){
      if(config == null) {
         init(context);
      }
      Intent intent = null;

      // Mirrors regGroup: UPNC and UPNS use the UPNS action, every other type the GCM action.
      if(config.getPushType().equals("UPNC") || config.getPushType().equals("UPNS")) {
         intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
         intent.putExtra("BUNDLE", ".UPNS_UNREG_GROUP");
      }
      else {
         intent = new Intent(context.getPackageName() + ".ACTION_GCM");
         intent.putExtra("BUNDLE", ".GCM_UNREG_GROUP");
      }

      intent.putExtra("group_info", tag);
      PushUtils.broadcastIntent(context, intent);
   }

    /**
     * Stores the user from json (CUID, CNAME) and registers it.
     */
    public void updateUser(Context context, JSONObject json) {
        PushUtils.saveCredentials(context, json);
        // optString gives an empty string for a missing key, so a missing CUID fails isValidUser
        // unless guests are allowed.
        registerWithPermission(context, json.optString("CUID"), json.optString("CNAME"));
    }

    /**
     * The granted and the denied callbacks both register, so the permission request only delays
     * registration and never blocks it. The prompt appears only on API 33 or higher when
     * PERMISSION_PASS is true; otherwise registration runs at once.
     */
    public void registerWithPermission(final Context context,  final String cuid, final String cname){
        
        PermissionCallback call  = new PermissionCallback(){
            
            @Override
            public void onGranted(){
                UpnsPushManager.this.registerByMode(context, cuid, cname);
            }
            
            @Override
            public void onDenied(List permissions){
                UpnsPushManager.this.registerByMode(context, cuid, cname);
                
    
            }

        };

        boolean permissionPass = PushUtils.getPlainBoolean("PERMISSION_PASS",context,true);
        
        if(Build.VERSION.SDK_INT >= 33 && permissionPass){
            requestPostNotifications(context, call);

        }else{
            this.registerByMode(context, cuid, cname);
        }
    
    }
    
    
     /**
      * Asks for POST_NOTIFICATIONS, with the notice title, text and button taken from string
      * resources; the callback registers whatever the answer.
      */
     public final void requestPostNotifications(final Context context,final PermissionCallback call) {

        PermissionRequest.newBuilder().setCallback(call)
                                       .addPermission("android.permission.POST_NOTIFICATIONS")
                                       .setTitle(context.getString(R.string.mcore_push_notice_title))
                                       .setContent(context.getString(R.string.mcore_push_notice_contents))
                                       .setButton(context.getString(R.string.mcore_push_notice_button))
                                       .show();

    }


}
