/*
 * Talks to a push receiver server by posting form parameters to endpoints built as the stored
 * receiver URL followed by a ".ctl" name, and turns each JSON reply into a result map whose
 * RESULT_CODE is "200" on success or an error code (the server's own code, or locally 300, 400,
 * 500 or 600). dispatchOperation is the entry point: it runs the chosen operation in an AsyncTask
 * on a shared thread pool. When the code is 400 or 40100 it clears the cached auth key and
 * dispatches the same request once more. Otherwise it hands a copy of the map to the subclass's
 * onServerResult on a new thread. Most operations first get an auth key through requestAuthKey,
 * which caches it per push type, and all of them share settings read and written through
 * PushUtils: the receiver URL, the PSID per push type, the CUID and the UPNS server URL.
 * Registration replies can also start the UPNS push service or make UPNSJobService reconnect.
 */
package push.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.push.UpnsPushManager;
import app.push2.KeyGenerator;
import app.push2.PushUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import push.common.AckMessage;
import push.common.AppLog;
import push.common.PushLog;
import push.common.PushMessage;
import push.common.PushNotification;
import push.common.TimingConfig;
import push.http.HttpClient;
import push.http.SslFactory;
import push.util.ErrorHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import m.client.push.library.service.UPNSJobService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이 클래스는 push 서버와의 각종 통신을 담당하는 클래스 입니다.
 */
public abstract class PushClient {

    // -------------------------------------------------
    // 0. 상수값 정의
    // -------------------------------------------------

    public static final String TAG = "e";

    /**
     * The OP_ values are final ints set from constants, so they are compile-time constants and can
     * serve as case labels in dispatchOperation's switch. Callers pass one of them as the
     * operation argument. The values 0 to 17 are all distinct, and any other value falls to the
     * default branch, which only logs it.
     */
    public final int OP_CHECK_REGISTRATION = 0;
    public final int OP_REGISTER_PUSH_SERVICE = 1;
    public final int OP_REREGISTER_SERVICE = 2;
    public final int OP_DELETE_SERVICE = 3;
    public final int OP_REGISTER_USER = 4;
    public final int OP_UNREGISTER_USER = 5;
    public final int OP_SEND_ACK = 6;
    public final int OP_READ_ACK = 7;
    public final int OP_UNSUPPORTED = 8;
    public final int OP_CONFIG = 9;
    public final int OP_GROUP_REGISTER = 10;
    public final int OP_GROUP_DELETE = 11;
    public final int OP_MARK_SUCCESS = 12;
    public final int OP_REGISTER_SERVICE_AND_USER = 13;
    public final int OP_BADGE_INIT = 14;
    public final int OP_APP_ALIVE = 15;
    public final int OP_REALLOCATE = 16;
    public final int OP_GET_SERVICE_ALT = 17;

    /**
     * Bounds registerService's retry loop to two tries: a failed first try sleeps once, and a
     * failure on the second try is final and reported as code 600.
     */
    public final int maxAttempts = 2;
    /**
     * Base delay before the first retry in both registration loops; each adds
     * random.nextInt(1000), so the first sleep lasts between 2000 and 2999 ms.
     */
    public final int backoffMillis = 2000;
    /**
     * Cap used only by registerServiceAndUser's doubling delay: starting from 2500 ms the sleeps
     * go 2500, 5000, 10000, 20000, 40000, 80000, and the next doubling to 160000 is cut back to
     * 120000.
     */
    public final int maxBackoffMillis = 120000;
    public final Random random = new Random();

    /**
     * Static, so it is shared by every PushClient: it holds the task started for
     * OP_REGISTER_SERVICE_AND_USER from just before that task runs until its result has been
     * delivered. Only that operation sets or clears it.
     */
    public static AsyncTask registerTask;
    /**
     * Overwritten by every dispatch and set to null when a task finishes, so when dispatches
     * overlap it refers to whichever task was started last, or to null once any of them has
     * finished.
     */
    public AsyncTask currentTask;
    /**
     * Static counter shared by all operations and instances, which limits the auth-key retry in
     * dispatchOperation to one. A task that finishes while the counter is already 1 or more resets
     * it to 0, whatever its result.
     */
    public static int authRetryCount = 0;
    /**
     * Written by each operation with the key from requestAuthKey or requestAuthKeyAlt and then
     * sent as the AUTHKEY parameter. Operations that only print an auth-key failure send whatever
     * value was left by an earlier call, or "" if no call has set it yet.
     */
    public String authKey = "";
    /**
     * Core size 5, maximum 50, idle timeout 60 seconds, unbounded queue. ThreadPoolExecutor adds
     * threads beyond the core size only when its queue refuses a task, and an unbounded
     * LinkedBlockingQueue never does, so at most five operations run at once and the rest wait in
     * order.
     */
    public static Executor executor = new ThreadPoolExecutor(5, 50, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());

    static {
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
    }


    // -------------------------------------------------
    // __1. 하위 클래스에서 구현하는 abstract 메서드
    // -------------------------------------------------

    public abstract void requestAppAlive(Context context, JSONObject message);

    public abstract void registerGroup(Context context, String groupSeq);

    public abstract void requestGetService(Context context, PushMessage message);

    public abstract void requestRegisterService(Context context, PushMessage message);

    public abstract void requestReRegisterService(Context context, PushMessage message);

    public abstract void requestBadgeInit(Context context, JSONObject message);

    public abstract void handleNotification(Context context, PushNotification notification);

    public abstract void requestSentAck(Context context, AckMessage message);

    public abstract void requestReadAck(Context context, AckMessage message);

    /**
     * Receives a copy of the result map on a freshly started thread, after the task's main-thread
     * completion step. It is never called for the codes 400 or 40100, because those go through the
     * auth-key retry instead.
     */
    public abstract void onServerResult(Map result);

    public abstract void requestServerConfig(Context context);

    public abstract void unregisterGroup(Context context, String groupSeq);

    public abstract void requestRegisterUser(Context context, PushMessage message);

    public abstract void requestUnregisterUser(Context context, PushMessage message);

    public abstract void requestDeleteService(Context context, PushMessage message);

    public abstract void requestReallocateUpns(Context context);

    public abstract void requestMarkSuccess(Context context);

    public abstract void requestRegisterServiceAndUser(Context context, PushMessage message);


    // -------------------------------------------------
    // __2. dispatcher
    // -------------------------------------------------

    /**
     * 실행할 서버 API 를 차등적으로 실행합니다.
     *
     * @param context Application context
     * @param request 요청 객체 (PushMessage, AckMessage, String, JSONObject)
     * @param operation API 종류 식별자
     */
    public void dispatchOperation(final Context context, final Object request, final int operation) {
        // Any exception thrown while building or starting the task is only logged; in that case no
        // operation runs and onServerResult is never called.
        try {
        	currentTask = new AsyncTask<Void, Void, Void>() {
        		
        		// Starts as "200", so a task whose resultMap stays null counts as a success and
        		// delivers an empty map. This happens after an exception before any assignment,
        		// when fetchServerConfig returns null, or for an unknown operation.
        		private String resultCode = "200";
        		private String resultMsg = "";
        		private Map resultMap = null;
        		
        		
                @Override
                protected Void doInBackground(final Void... unused) {
                	
                	// The whole switch is wrapped so that any exception from an operation,
                	// including a ClassCastException when the request has the wrong type, still
                	// lets the result and retry handling below run.
                	try {
	                    switch (operation) {
		                    
	                        // =========================================================
	                        // 2-1. 서비스 등록 여부 확인 operation
	                        // =========================================================
		                    case OP_CHECK_REGISTRATION:
		
		                        resultMap = getService(context, request);
		                        // getService reports success as "200", because parseResult maps
		                        // the server's "0000" to it; "0000" is also accepted here. The
		                        // ISREGISTER value is checked only after a success, and it
		                        // defaults to "Y" in getService.
		                        if (resultMap.get("RESULT_CODE").equals("200") || resultMap.get("RESULT_CODE").equals("0000")) {
		                            // "N" means the server no longer knows this device: the PSID
		                            // on the request object is cleared and registerService runs
		                            // again, and its map replaces getService's. With an empty PSID
		                            // and PNSID "GCM", that call returns 600 "token is empty".
		                            if (resultMap.get("ISREGISTER").equals("N")) {
		                                AppLog.debug("is register : N ==> re register push service");
		                                ((PushMessage) request).setPsid("");
		                                resultMap = registerService(context, request);
		                            } else if (resultMap.get("ISREGISTER").equals("C")) {
		                                AppLog.warn("사용자 재등록 필요 ");
		                                // "C" is turned into a local failure code 500. It triggers
		                                // neither a re-registration nor the auth-key retry, so
		                                // onServerResult receives it as it is.
		                                resultMap.put("RESULT_CODE", "500");
		                            }
		                        }
		                        break;
		                        
		                    // =========================================================
		                    // 2-2. 푸쉬 서비스 등록 operation
		                    // =========================================================
		                    case OP_REGISTER_PUSH_SERVICE:
		                    	AppLog.info("REGISTER_PUSHSERVICE");
		                        resultMap = registerService(context, request);
		                        break;
		                        
		                    // =========================================================
		                    // 2-3. 푸쉬 서비스 재등록 operation
		                    // =========================================================
		                    case OP_REREGISTER_SERVICE:
		                    	((PushMessage) request).setOldPsid(((PushMessage) request).getPsid());
		                        // Before this call the request's current PSID has been copied into
		                        // its old-PSID field. The same PushMessage object is mutated, so
		                        // the caller's instance keeps both values afterwards.
		                        resultMap = registerService(context, request);
		                        break;
		                        
		                    // =========================================================
		                    // 2-4. 푸쉬 서비스 해지 operation
		                    // =========================================================
		                    case OP_DELETE_SERVICE:
		                        resultMap = deleteService(context, request);
		                        break;
		                        
		                    // =========================================================
		                    // 2-5. 사용자 등록 operation
		                    // =========================================================
		                    case OP_REGISTER_USER:
		                        resultMap = registerUser(context, request);
		                        break;
		                    
		                    // =========================================================
		                    // 2-6. 사용자 해지 operation
		                    // =========================================================
		                    case OP_UNREGISTER_USER:
		                        resultMap = unregisterUser(context, request);
		                        break;
		                    
		                    // =========================================================
		                    // 2-7. 수신 확인 operation
		                    // =========================================================
		                    case OP_SEND_ACK:
		                        resultMap = sendSentAck(context, request);
		                        break;
		                    
		                    // =========================================================
		                    // 2-8. 읽음 확인 및 등록 결과 보고 operation
		                    // =========================================================
		                    case OP_READ_ACK:
		                        // The read-acknowledgement operation posts to the send-result
		                        // endpoint through sendRegisterResult, so the request must be an
		                        // AckMessage.
		                        resultMap = sendRegisterResult(context, request);
		                        break;
		                    
		                    // =========================================================
		                    // 2-9. 지원하지 않는 operation
		                    // =========================================================
		                    case OP_UNSUPPORTED:
		                        // rejectRequest never returns normally; its exception is caught
		                        // below, resultMap stays null, and the task therefore delivers an
		                        // empty map with code "200".
		                        resultMap = rejectRequest(context, request);
		                        break;
		                    
		                    // =========================================================
		                    // 2-10. 서버 컨피그 정보 관련 operation
		                    // =========================================================
		                    case OP_CONFIG:
		                        // fetchServerConfig returns null when PushUtils reports the device
		                        // as not registered for the stored API type; the null case is
		                        // handled after the switch.
		                        resultMap = fetchServerConfig(context);
		                        break;
		                    
		                    // =========================================================
		                    // 2-10. 그룹 사용자 등록
		                    // =========================================================
		                    case OP_GROUP_REGISTER:
		                        // For the two group operations the request object is the group
		                        // sequence String itself; any other type fails the cast and ends
		                        // in the catch below.
		                        resultMap = registerGroupUser(context, request);
		                        break;
		                    
		                    // =========================================================
		                    // 2-11. 그룹 사용자 삭제
		                    // =========================================================
		                    case OP_GROUP_DELETE:
		                        resultMap = deleteGroupUser(context, request);
		                        break;
		                        
		                    // =========================================================
		                    // 2-12. SUCCESS 반환
		                    // =========================================================
		                    case OP_MARK_SUCCESS:
		                        // resultMap is still null here, because every dispatch builds a
		                        // new task instance whose field starts as null. A fresh success
		                        // map is therefore always created, without contacting the server.
		                        if (resultMap == null) {
		                            resultMap = new HashMap();
		                        }
		                        resultMap.put("RESULT_CODE", "200");
		                        resultMap.put("RESULT_MSG", "SUCCESS");
		                        break;
		                    
		                    // =========================================================
		                    // 2-13. 서비스 및 사용자 등록
		                    // =========================================================
		                    case OP_REGISTER_SERVICE_AND_USER:
		                        resultMap = registerServiceAndUser(context, request);
		                        break;
		                        
		                    // =========================================================
		                    // 2-14. badge count 초기화
		                    // =========================================================
		                    case OP_BADGE_INIT:
		                        // The badge and app-alive operations take an org.json JSONObject
		                        // request, from which only PNSID (and BADGENO for the badge) are
		                        // read.
		                        resultMap = sendBadgeInit(context, request);
		                        break;
		
		                    // =========================================================
		                    // 2-15. appalive
		                    // =========================================================
		                    case OP_APP_ALIVE:
		                        resultMap = sendAppAlive(context, request);
		                        break;
		                        
		                    // =========================================================
		                    // 2-16. UPNS 서버 재할당 operation
		                    // =========================================================
		                    case OP_REALLOCATE:
		                        resultMap = reallocateUpns(context);
		                        break;

		                    // =========================================================
		                    // 2-1. 서비스 등록 여부 확인 operation
		                    // =========================================================
		                    case OP_GET_SERVICE_ALT:	
		                        // Same server call as OP_CHECK_REGISTRATION, but the ISREGISTER
		                        // answer is returned as it is, with no re-registration and no
		                        // conversion of "C" to 500.
		                        resultMap = getService(context, request);
		                        break;
		                    // Unknown operation values only log and leave resultMap null, so the
		                    // task reports an empty success map.
		                    default:
		                        AppLog.debug(":::::::::::::" + operation);
		                        break;
	                    }
                	
                	} catch (Exception e) {
                        
                        // Failures are reported through ErrorReporter only when
                        // PushUtils.debugMode is set. resultMap keeps any value assigned before
                        // the exception, such as getService's map when the following
                        // registerService call threw.
                        AppLog.debug("error : network fail");
                        if (PushUtils.debugMode) {
                            ErrorReporter.getInstance(context).report(AppLog.exception(e));
                        }
                    }
                	
                	// A map without RESULT_CODE makes resultCode null. The retry check below tests
                	// for null before comparing, so such a map skips the retry.
                	if (resultMap != null) {
                		resultCode = (String) resultMap.get("RESULT_CODE");
                		resultMsg = (String) resultMap.get("RESULT_MSG");
                    }
                	
                	// Retry rule: the first 400 or 40100 result, while the counter is 0, clears
                	// the cached key and dispatches again. Example: the first try gets 400, the
                	// request is redispatched and the counter becomes 1. The retry's task then
                	// takes the else branch and resets the counter to 0, whatever code it got, so
                	// there is no third try.
                	if (PushClient.authRetryCount < 1) {
                		if (resultCode != null && (resultCode.equals("400") || resultCode.equals("40100"))) {
	                		try {
	                			 // For a PushMessage with a PNSID, only that push type's cached
	                			 // key is cleared ("GCM" gives GCM_AUTHKEY, anything else
	                			 // UPNS_AUTHKEY); without a PNSID both are cleared. For other
	                			 // request types the cast throws ClassCastException, and the catch
	                			 // below clears both keys and redispatches in the same way.
	                			 String authCode = "GCM_AUTHKEY";
	                             if (((PushMessage) request).getPnsId() != null) {
	                            	 if (((PushMessage) request).getPnsId().equals("GCM")) {
	                                     authCode = "GCM_AUTHKEY";
	                                 } else {
	                                     authCode = "UPNS_AUTHKEY";
	                                 }
	                            	 PushUtils.cacheString(context, authCode, "");
	                             } else {
	                            	 PushUtils.cacheString(context, "GCM_AUTHKEY", "");
	                                 PushUtils.cacheString(context, "UPNS_AUTHKEY", "");
	                             }
	                             // The retry is a new, independent task on the executor. This task
	                             // still goes on to onPostExecute, where a 400 or 40100 result
	                             // skips onServerResult, so only the retried task reports to the
	                             // subclass.
	                             dispatchOperation(context, request, operation);
	                             PushClient.authRetryCount++;
	                		} catch (Exception e) {
	                			PushUtils.cacheString(context, "GCM_AUTHKEY", "");
	                            PushUtils.cacheString(context, "UPNS_AUTHKEY", "");
	                            dispatchOperation(context, request, operation);
	                            PushClient.authRetryCount++;
	                		}
                		}
                	} else {
                		// Any task finishing while the counter is already at least 1 resets it
                		// here. The next auth failure, from any operation, therefore gets one
                		// retry again.
                		PushClient.authRetryCount = 0;
                	}
                	return null;
                }
                
                @Override
                protected void onPostExecute(Void unused) {
                	
                	// AsyncTask runs this on the main thread. A missing map is replaced with an
                	// empty one, so onServerResult always receives a non-null map.
                	if (!resultCode.equals("400") && !resultCode.equals("40100")) {
                		if (resultMap == null) {
                    		resultMap = new HashMap();
                    	}
                		
                		// The subclass gets a shallow copy, so the map it receives is a separate
                		// HashMap from the task's field, though keys and values are the same
                		// objects.
                		final Map copy = new HashMap();
                        copy.putAll(resultMap);

                        
                        // onServerResult runs on its own new thread, so subclass work does not
                        // block the main thread. currentTask and registerTask are cleared only
                        // after onServerResult returns.
                        new Thread() {
                        	@Override
                        	public void run() {
                        		onServerResult(copy);
                        		currentTask = null;
                        		if (operation == OP_REGISTER_SERVICE_AND_USER) {
                        			registerTask =  null;
                        		}
                        	}
                        }.start();
                	} else {
                		// Results with 400 or 40100 are not delivered; only the task references
                		// are cleared. The redispatched task, if any, delivers the final result
                		// instead.
                		currentTask = null;
                		if (operation == OP_REGISTER_SERVICE_AND_USER) {
                			registerTask =  null;
                		}
                	}
                }
            };
            
            // registerTask is assigned before execution starts, so it is already non-null when
            // dispatchOperation returns.
            if (operation == OP_REGISTER_SERVICE_AND_USER) {
                registerTask = currentTask;
            }
        	
        	// Running on the shared pool lets several operations run in parallel, up to the pool's
        	// five threads.
        	currentTask.executeOnExecutor(executor, new Void[0]);
		
        } catch (Exception e) {
            AppLog.exception(e);
        }
    }

    // -------------------------------------------------
    // __2. operation declaration
    // -------------------------------------------------

    /**
     * 서비스 등록
     */
    public final Map registerService(Context context, Object request) {

        // The request must be a PushMessage. The result starts as "200"/"SUCCESS" and each failure
        // path overwrites RESULT_CODE and RESULT_MSG.
        PushMessage message = (PushMessage) request;
        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        // A GCM registration needs a token: with PNSID "GCM" and an empty PSID, the method returns
        // 600 at once without any network call. A null PNSID would throw here instead.
        if (TextUtils.isEmpty(message.getPsid()) && message.getPnsId().equals("GCM")) {
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"token is empty\"");
            return resultMap;
        }
        
        PushLog.info(TAG, "registering device (regId = " + message.getPsid() + ")");
        
        // A stored RECEIVER_SERVER_URL takes precedence and the message's receiver URL is only the
        // default. Endpoint names are appended with no separator, so a base ending in "/push/"
        // gives ".../push/rcv_register_service.ctl".
        String receiverURL = PushUtils.getStringConfig("RECEIVER_SERVER_URL", context, message.getReceiverUrl());
        String url = receiverURL + "rcv_register_service.ctl";
        
        // The server receives "GUEST" as CUID whenever the CUID is empty or no PSID is known yet,
        // even if a CUID was supplied.
        String cuidValue = message.getCuid();
        if (TextUtils.isEmpty(cuidValue) || TextUtils.isEmpty(message.getPsid())) {
            cuidValue = "GUEST";
        }

        try {
        	// Failing to get an auth key returns code 400, which makes dispatchOperation clear the
        	// cached key and try the whole operation once more.
        	authKey = requestAuthKey(context, cuidValue, message.getPsid(), receiverURL, message.getPnsId());
        } catch (Exception e1) {
            resultMap.put("RESULT_CODE", "400");
            resultMap.put("RESULT_MSG", "인증키 오류: " + e1.getMessage());
            return resultMap;
        }
        
        // GCM 이 아니고 PSID 가 있으면 서버 등록 없이 푸쉬 서비스를 시작합니다.
        if (!message.getPnsId().equals("GCM") && message.getPsid() != null && !message.getPsid().equals("")) {
            // A non-GCM request that already carries a PSID is not sent to the server at all: the
            // push service is started and the map carries the auth key. This return also skips the
            // cache clearing at the end, so the cached key stays.
            resultMap.put("RESULT_CODE", "200");
            resultMap.put("RESULT_MSG", "SUCCESS");
            resultMap.put("AUTHKEY", authKey);
            UpnsPushManager.getInstance().startPushService(context);
            return resultMap;
        }

    	Map params = new HashMap();
        params.put("AUTHKEY", authKey);
        params.put("APP_ID", message.getAppId());
        params.put("CUID", cuidValue);
        params.put("DEVICE_ID", message.getDeviceId());
        params.put("DEVICE_TYPE", message.getDeviceType());
        params.put("PNSID", message.getPnsId());
        params.put("PSID", message.getPsid());
        params.put("KEY_DUMY", message.getKeyDummy());
        params.put("CNAME", message.getCname());

        // If reading the model, SDK level or app version throws, all three parameters become
        // "UNKNOWN" together rather than mixing real and placeholder values.
        try {
            params.put("DEVICE_MD", android.os.Build.MODEL);
            params.put("OS_VER", String.valueOf(android.os.Build.VERSION.SDK_INT));
            params.put("APP_VER", PushUtils.getAppVersionName(context));
        } catch (Exception e) {
            params.put("DEVICE_MD", "UNKNOWN");
            params.put("OS_VER", "UNKNOWN");
            params.put("APP_VER", "UNKNOWN");
        }

        // Jittered first delay between 2000 and 2999 ms, used before the second attempt.
        long retryDelayMs = backoffMillis + random.nextInt(1000);

        // Only an exception leads to another attempt. Any reply that parses, whether the server
        // reports success or an error code, ends the loop through the break.
        for (int attempt = 1; attempt <= maxAttempts; attempt++) {
            try {
            	
	        	PushLog.debug(TAG, "Attempt #" + attempt + " to register");
	        	HttpClient client = new HttpClient();
	            // Read timeout from KEY_RECEIVER_SERVER_TIMEOUT, defaulting to 10000. A non-empty
	            // PUSH_CERT_PATH switches the post to SSL with a socket factory built from that
	            // trust store; an empty one uses a plain post.
	            client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
	            String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
	            String response = "";

	            if (!trustStore.isEmpty()) {
	            	response = client.postSsl(url, params, context,
                            SslFactory.create(context, trustStore));
	            } else {
	            	response = client.post(url, params, context);
	            }
	            PushLog.debug(TAG, "#### 푸쉬서비스 등록 요청 응답 수신");
	            // parseResult first fills RESULT_CODE and BODY from the reply. The Gson parse
	            // below then decides success from HEADER.RESULT_CODE and overwrites both fields,
	            // so parseResult's values survive only if the Gson parsing throws.
	            parseResult(response, resultMap);
	
	            // parsts json string response.
	            JsonParser jsonParser = new JsonParser();
	            JsonObject resNode = jsonParser.parse(response).getAsJsonObject();
	            JsonObject headerNode = resNode.getAsJsonObject("HEADER");
	            JsonArray bodyArrayNode = resNode.getAsJsonArray("BODY");
	
	            // Success is judged only by HEADER.RESULT_CODE equal to "0000" after trimming. The
	            // first element of the BODY array then supplies AUTHKEY and PSID, and a missing
	            // field throws into the retry catch.
	            if (headerNode.get("RESULT_CODE").getAsString().trim().equals("0000")) {
	                JsonObject bodyNode = bodyArrayNode.get(0).getAsJsonObject();
	                // This local authKey shadows the field. The AUTHKEY put in the result map is
	                // the server's value, while the field still holds the key obtained from
	                // requestAuthKey.
	                String authKey = bodyNode.get("AUTHKEY").getAsString();
	                String psid = bodyNode.get("PSID").getAsString();
	
	                KeyGenerator k = new KeyGenerator();
	
	                // For GCM the PSID from the request is stored. For other types that
	                // PushUtils.isPushType accepts, the PSID returned by the server is stored
	                // instead. Both paths store a new 8-character value from KeyGenerator under
	                // the config key "0".
	                if (message.getPnsId().equals("GCM")) {
						PushUtils.saveStringConfig("GCM_PSID", message.getPsid(), context);
						PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);
	                } else if (PushUtils.isPushType(message.getPnsId())) {
	                	
	                	// The previous UPNS PSID must be read before it is overwritten, because
	                	// the reconnect decision below compares it with the new one.
	                	String beforePsid = PushUtils.getStringConfig("UPNS_PSID", context.getApplicationContext(), null);
	                	PushUtils.saveStringConfig("UPNS_PSID", psid, context.getApplicationContext());
	                    PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);
	                    
	                    // UPNSIP, PORT, PRE_UPNSIP and PRE_PORT are optional in the reply; each
	                    // stays null when absent, and the server URL is updated only when both
	                    // UPNSIP and PORT are present.
	                    String upnsIp = null;
	                    if (bodyNode.has("UPNSIP")) {
	                        upnsIp = bodyNode.get("UPNSIP").getAsString();
	                    }
	
	                    String upnsPort = null;
	                    if (bodyNode.has("PORT")) {
	                        upnsPort = bodyNode.get("PORT").getAsString();
	                    }
	
	                    String preUpnsIp = null;
	                    if (bodyNode.has("PRE_UPNSIP")) {
	                        preUpnsIp = bodyNode.get("PRE_UPNSIP").getAsString();
	                    }
	
	                    String preUpnsPort = null;
	                    if (bodyNode.has("PRE_PORT")) {
	                        preUpnsPort = bodyNode.get("PRE_PORT").getAsString();
	                    }	
	
						PushLog.info("UPNS IP", "upnServerUrl tcp://" + upnsIp + ":" + upnsPort);
						PushLog.info("UPNS IP", "preUpnServerUrl tcp://" + preUpnsIp + ":" + preUpnsPort);
						
	                    if (upnsIp != null && upnsPort != null) {
	                        upnsIp = upnsIp.replaceAll("tcp://", "").replaceAll("tcp//", "");
	                        // The previously stored URL is read before the new one is saved, since
	                        // the choice below depends on both.
	                        String upnServerUrl = PushUtils.getStringConfig("UPNS_SERVER_URL", context, null);
	                        String nextUpnServerUrl = "tcp://" + upnsIp + ":" + upnsPort;
	                        PushUtils.saveStringConfig("UPNS_SERVER_URL", nextUpnServerUrl, context);
	                        // This URL goes to onConfigChanged. When PRE_UPNSIP or PRE_PORT is
	                        // absent, the concatenation contains the text "null" in their place.
	                        String preUpnServerUrl = "tcp://" + preUpnsIp + ":" + preUpnsPort;
	
	                        if (TextUtils.isEmpty(upnServerUrl)) {
	                            PushLog.warn("UPNS IP", "#### call startPushService");
	                            UpnsPushManager.getInstance().startPushService(context);
	                        } else {
	                            // A PSID change counts only when an earlier PSID existed; on a
	                            // first registration beforePsid is null or empty and the URL
	                            // comparison decides.
	                            if (!TextUtils.isEmpty(beforePsid) && !beforePsid.equals(psid)) {
	                                    PushLog.warn("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
	                                    UPNSJobService.getInstance().onConfigChanged(context, "CHANGED_PSID", preUpnServerUrl);
	                            }

	                            else if (!upnServerUrl.equals(nextUpnServerUrl)) {
	                                PushLog.warn("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
	                                UPNSJobService.getInstance().onConfigChanged(context, "CHANGED_UPNS_URL", preUpnServerUrl);
	                            }

	                            else {
	                                PushLog.warn("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
	                                UPNSJobService.getInstance().onConfigChanged(context, "RECONNECT_IF_NECESSARY", preUpnServerUrl);
	                            }
	                        }
	                    }
	                }
	
	                // Under device policy "ALL", a GCM registration leaves the stored CUID as it
	                // was and only other push types store it; under every other policy the CUID is
	                // stored for any type. getPolicy must not return null, or this comparison
	                // throws into the retry catch.
	                String dvnoPolicy = UpnsPushManager.getInstance().getPushConfig(context).getPolicy();
	                if (dvnoPolicy.equals("ALL")) {
	                    if (message.getPnsId().equals("GCM") == false) {
	                    	PushUtils.saveStringConfig("CUID", message.getCuid(), context.getApplicationContext());
	                    }
	                } else {
	                	PushUtils.saveStringConfig("CUID", message.getCuid(), context.getApplicationContext());
	                }
	
	                resultMap.put("RESULT_CODE", "200");
	                resultMap.put("RESULT_MSG", "SUCCESS");
	                resultMap.put("AUTHKEY", authKey);
	            } else {
	                // A server failure keeps the server's own code, untrimmed, and RESULT_BODY as
	                // JSON text, so a string body keeps its quotes, e.g. "\"no device\"".
	                resultMap.put("RESULT_CODE", headerNode.get("RESULT_CODE").getAsString());
	                resultMap.put("RESULT_MSG", headerNode.get("RESULT_BODY").toString());
	            }
            	break;
            	
            } catch (Exception e) {
            	// Only the last attempt turns an exception into code 600 with the exception
            	// message. Earlier attempts sleep and loop instead.
            	if (attempt == maxAttempts) {
                    resultMap.put("RESULT_CODE", "600");
                    resultMap.put("RESULT_MSG", "\"푸시 등록 오류가 발생: " + e.getMessage() + "\"");
            	} else {
            		try {
                        Thread.sleep(retryDelayMs);
                    } catch (InterruptedException ie) {
                        // Restoring the interrupt flag keeps the interruption visible to code
                        // further up, and the result is marked 600.
                        Thread.currentThread().interrupt();
                        resultMap.put("RESULT_CODE", "600");
                        resultMap.put("RESULT_MSG", "\"푸시 등록 오류가 발생\"");
                    }
            		retryDelayMs *= 2;
            	}
            }
        }
        
    	// Every path that reaches here clears the cached key for this push type, successful
    	// registrations included, so the next requestAuthKey call fetches a fresh key from the
    	// server.
    	String authKeyCode = "GCM_AUTHKEY";
        if (message.getPnsId().equals("GCM")) {
            authKeyCode = "GCM_AUTHKEY";
        } else {
            authKeyCode = "UPNS_AUTHKEY";
        }
        PushUtils.cacheString(context, authKeyCode, "");
        return resultMap;
    }
    
    
    /**
     * 서비스 해지
     */
    public final Map deleteService(Context context, Object request) {

        // The request must be a PushMessage. Only IOExceptions become code 300; any other failure
        // becomes 600.
        PushMessage message = (PushMessage) request;
        
        String psid = message.getPsid();
        // An empty PSID falls back to the stored one: the UPNS PSID is read first and replaced by
        // the GCM PSID when PNSID is "GCM". For example, a GCM message with no PSID uses the
        // stored GCM_PSID.
        if (TextUtils.isEmpty(psid)) {
            psid = PushUtils.readStringSafe("UPNS_PSID", context);
            if (message.getPnsId().equals("GCM")) {
                psid = PushUtils.readStringSafe("GCM_PSID", context);
            }
        }

        String receiverURL = PushUtils.getStringConfig("RECEIVER_SERVER_URL", context, message.getReceiverUrl());
        String url = receiverURL + "rcv_delete_service.ctl";
        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        try {
            // With no PSID from the message or from storage, nothing is sent and the method
            // returns "200"/"SUCCESS" unchanged.
            if (TextUtils.isEmpty(psid) == false) {
            	
            	try {
                	// The raw CUID is passed on; requestAuthKey itself substitutes "GUEST" when it
                	// is blank. An auth-key failure returns 400, which makes dispatchOperation
                	// retry once.
                	authKey = requestAuthKey(context, message.getCuid(), psid, receiverURL, message.getPnsId());
                } catch (Exception e1) {
                    resultMap.put("RESULT_CODE", "400");
                    resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e1.getMessage());
                    return resultMap;
                }

                Map params = new HashMap();
                params.put("AUTHKEY", authKey);
                params.put("PSID", psid);
                params.put("APP_ID", message.getAppId());
                params.put("CUID", message.getCuid());
                params.put("DEVICE_ID", message.getDeviceId());
                // The device type is always sent as "A" here, whatever the message holds.
                params.put("DEVICE_TYPE", "A");
                params.put("PNSID", message.getPnsId());
                params.put("KEY_DUMY", message.getKeyDummy());

                HttpClient client = new HttpClient();
                client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
                String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
                String response = "";

                if (!trustStore.isEmpty()) {
                    response = client.postSsl(url, params, context, SslFactory.create(context, trustStore));
                } else {
                    response = client.post(url, params, context);
                }
                parseResult(response, resultMap);

                // parsts json string response.
                JsonParser jsonParser = new JsonParser();
                JsonObject resNode = jsonParser.parse(response).getAsJsonObject();
                JsonObject headerNode = resNode.getAsJsonObject("HEADER");

                // On success the deleted type's PSID is cleared and "0" is set to "0". The stored
                // CUID is cleared only when the other push type has no PSID either, so a device
                // still registered for the other type keeps its CUID.
                if (headerNode.get("RESULT_CODE").getAsString().trim().equals("0000")) {
                    if (message.getPnsId().equals("GCM")) {
                    	PushUtils.saveStringConfig("0", "0", context);
                    	PushUtils.saveStringConfig("GCM_PSID", "", context);
                        String upnsPsid = PushUtils.readStringSafe("UPNS_PSID", context);
                        if (upnsPsid.equals("")) {
                        	PushUtils.saveStringConfig("CUID", "", context);
                        }
                    } else {
                    	PushUtils.saveStringConfig("0", "0", context);
                    	PushUtils.saveStringConfig("UPNS_PSID", "", context);
                        String gcmPsid = PushUtils.readStringSafe("GCM_PSID", context);
                        if (gcmPsid.equals("")) {
                        	PushUtils.saveStringConfig("CUID", "", context);
                        }
                    }
                } else {
                    resultMap.put("RESULT_CODE", headerNode.get("RESULT_CODE").getAsString());
                    resultMap.put("RESULT_MSG", headerNode.get("RESULT_BODY").toString());
                }
            }
        } catch (IOException e) {
            // Network failures during the post or while reading the reply give 300; any other
            // failure, such as a malformed reply, gives 600. Both quote the exception message.
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
        } catch (Exception e) {
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
        }
        return resultMap;
    }


    /**
     * 사용자 등록
     */
    public final Map registerUser(Context context, Object request) {

        // The request must be a PushMessage, and its PSID falls back to the stored one for its
        // type in the same way as in deleteService.
        PushMessage message = (PushMessage) request;
        
        String psid = message.getPsid();
        if (TextUtils.isEmpty(psid)) {
            psid = PushUtils.readStringSafe("UPNS_PSID", context.getApplicationContext());
            if (message.getPnsId().equals("GCM")) {
            	psid = PushUtils.readStringSafe("GCM_PSID", context.getApplicationContext());
            }
        }
        
        String receiverURL = PushUtils.getStringConfig("RECEIVER_SERVER_URL", context, message.getReceiverUrl());
        String url = receiverURL + "rcv_register_user.ctl";
        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        try {
        	// An auth-key failure here is only printed; the request still goes out with whatever
        	// authKey the field held from an earlier call.
        	authKey = requestAuthKey(context, message.getCuid(), psid, receiverURL, message.getPnsId());
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        Map requestValues = new HashMap();
        requestValues.put("AUTHKEY", authKey);
        requestValues.put("PSID", psid);
        requestValues.put("APP_ID", message.getAppId());
        requestValues.put("DEVICE_ID", message.getDeviceId());
        requestValues.put("DEVICE_TYPE", message.getDeviceType());
        requestValues.put("PNSID", message.getPnsId());
        requestValues.put("KEY_DUMY", message.getKeyDummy());
        
		try {
       		// CNAME and CUID are URL-encoded as UTF-8. If encoding throws, for instance because a
       		// value is null, both are sent raw instead.
       		requestValues.put("CNAME", URLEncoder.encode(message.getCname(), "utf-8"));
            requestValues.put("CUID", URLEncoder.encode(message.getCuid(), "utf-8"));
       	} catch (Exception e) {
       		requestValues.put("CNAME", message.getCname());
            requestValues.put("CUID", message.getCuid());
       	}

        try {
            HttpClient client = new HttpClient();
            client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
            String response = "";

            if (!trustStore.isEmpty()) {
                response = client.postSsl(url, requestValues, context,
                        SslFactory.create(context, trustStore));
            } else {
                response = client.post(url, requestValues, context);
            }
            parseResult(response, resultMap);
            PushLog.debug(TAG, "#### 사용자 등록:" + response);

            // parsts json string response.
            JsonParser jsonParser = new JsonParser();
            JsonObject resNode = jsonParser.parse(response).getAsJsonObject();
            JsonObject headerNode = resNode.getAsJsonObject("HEADER");
            JsonArray bodyArrayNode = resNode.getAsJsonArray("BODY");

            // Only a "0000" header counts as success; on any other code the server's code and
            // RESULT_BODY text become the result.
            if (headerNode.get("RESULT_CODE").getAsString().trim().equals("0000")) {

                KeyGenerator k = new KeyGenerator();

                // Under a policy other than "ALL" or "MULTI", only the CUID is stored. Under "ALL"
                // or "MULTI", a GCM user registration stores nothing, and other types store the
                // CUID and process the UPNS server fields from the reply.
                String dvnoPolicy = UpnsPushManager.getInstance().getPushConfig(context).getPolicy();
                if (!dvnoPolicy.equals("ALL") && !dvnoPolicy.equals("MULTI")) {
                	PushUtils.saveStringConfig("CUID", message.getCuid(), context);
                } else if (!message.getPnsId().equals("GCM")) {
                	PushUtils.saveStringConfig("CUID", message.getCuid(), context);

                    // BODY is read only in this branch, so a reply with an empty BODY array fails
                    // only for non-GCM registrations under "ALL" or "MULTI", and then ends as 600.
                    JsonObject bodyNode = bodyArrayNode.get(0).getAsJsonObject();
                    if (PushUtils.isPushType(message.getPnsId())) {
                        	
                        String beforePsid = PushUtils.getStringConfig("UPNS_PSID", context.getApplicationContext(), null);
                        // Unlike registerService, the PSID stored here is the request's (or the
                        // stored fallback), not one returned by the server.
                        PushUtils.saveStringConfig("UPNS_PSID", psid, context.getApplicationContext());
                        PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);

                        String upnsIp = null;
                        if (bodyNode.has("UPNSIP")) {
                            upnsIp = bodyNode.get("UPNSIP").getAsString();
                        }

                        String upnsPort = null;
                        if (bodyNode.has("PORT")) {
                            upnsPort = bodyNode.get("PORT").getAsString();
                        }

	                    String preUpnsIp = null;
	                    if (bodyNode.has("PRE_UPNSIP")) {
	                         preUpnsIp = bodyNode.get("PRE_UPNSIP").getAsString();
	                    }
	
	                    String preUpnsPort = null;
	                    if (bodyNode.has("PRE_PORT")) {
	                         preUpnsPort = bodyNode.get("PRE_PORT").getAsString();
	                    }

                        /*
                         * 응답으로 받은 upns 서버(url) 정보로 업데이트
                         */
                        PushLog.info("UPNS IP", "upnServerUrl tcp://" + upnsIp + ":" + upnsPort);
                        
                        if (upnsIp != null && upnsPort != null) {
                            upnsIp = upnsIp.replaceAll("tcp://", "").replaceAll("tcp//", "");
                            String upnServerUrl = PushUtils.getStringConfig("UPNS_SERVER_URL", context, null);
                            String nextUpnServerUrl = "tcp://" + upnsIp + ":" + upnsPort;
                            PushUtils.saveStringConfig("UPNS_SERVER_URL", nextUpnServerUrl, context);
                            String preUpnServerUrl = "tcp://" + preUpnsIp + ":" + preUpnsPort;

                            if (TextUtils.isEmpty(upnServerUrl)) {
                                PushLog.warn("UPNS IP", "#### call startPushService");
                                UpnsPushManager.getInstance().startPushService(context);
                            } else {
                                if (!TextUtils.isEmpty(beforePsid) && !beforePsid.equals(psid)) {
                                    PushLog.warn("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
                                    UPNSJobService.getInstance().onConfigChanged(context, "CHANGED_PSID", preUpnServerUrl);
                                }

                                else if (!upnServerUrl.equals(nextUpnServerUrl)) {
                                	PushLog.warn("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
                                    UPNSJobService.getInstance().onConfigChanged(context, "CHANGED_UPNS_URL", preUpnServerUrl);
                                }

                                else {
									PushLog.warn("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
                                    // The RECONNECT_IF_NECESSARY call is posted to the main thread
                                    // with a 100 ms delay instead of being called directly.
                                    // context and preUpnServerUrl are effectively final, so the
                                    // Runnable can capture them.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        public void run() {
                                            UPNSJobService.getInstance().onConfigChanged(context, "RECONNECT_IF_NECESSARY",	preUpnServerUrl);
                                        }
                                    }, 100L);
                                }
                            }
                        }
                    }
                }

				// After any successful reply, "0" gets a newly generated 8-character value, even
				// on the branches that stored nothing else.
				PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);
				PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);
            } else {
                resultMap.put("RESULT_CODE", headerNode.get("RESULT_CODE").getAsString());
                resultMap.put("RESULT_MSG", headerNode.get("RESULT_BODY").toString());
                // On a server failure "0" is reset to "0", so a rejected user registration leaves
                // that marker cleared.
                PushUtils.saveStringConfig("0", "0", context);
                PushUtils.saveStringConfig("0", "0", context);
            }
        } catch (IOException e) {

            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
        }

        return resultMap;
    }
    
    
    
    

    /**
     * 사용자 해지
     */
    public final Map unregisterUser(Context context, Object request) {

        // The request must be a PushMessage. Its PSID falls back to the stored one for the type,
        // as in registerUser.
        PushMessage message = (PushMessage) request;
        String psid = message.getPsid();

        if (TextUtils.isEmpty(psid)) {
            psid = PushUtils.readStringSafe("UPNS_PSID", context);
            if (message.getPnsId().equals("GCM")) {
                psid = PushUtils.readStringSafe("GCM_PSID", context);
            }
        }
        // Unlike most operations, the receiver URL comes only from the message, not from the
        // stored config. The request goes to the user-registration endpoint with CUID "GUEST" and
        // empty KEY_DUMY and GROUPSEQ, so the device is registered to the guest user.
        String url = message.getReceiverUrl() + "rcv_register_user.ctl";
        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        try {
        	// An auth-key failure is only printed; the request is still sent with the previous
        	// authKey field value.
        	authKey = requestAuthKey(context, message.getCuid(), psid, message.getReceiverUrl(), message.getPnsId());
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            Map requestValues = new HashMap();
            requestValues.put("AUTHKEY", authKey);
            requestValues.put("PSID", psid);
            requestValues.put("APP_ID", message.getAppId());
            requestValues.put("CUID", "GUEST");
            requestValues.put("DEVICE_ID", message.getDeviceId());
            requestValues.put("DEVICE_TYPE", message.getDeviceType());
            requestValues.put("PNSID", message.getPnsId());
            requestValues.put("KEY_DUMY", "");
            requestValues.put("GROUPSEQ", "");

            HttpClient client = new HttpClient();
            client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
            String response = "";

            if (!trustStore.isEmpty()) {
            	response = client.postSsl(url, requestValues, context,
                        SslFactory.create(context, trustStore));
            } else {
            	response = client.post(url, requestValues, context);
            }
            parseResult(response, resultMap);

            // parsts json string response.
            JsonParser jsonParser = new JsonParser();
            JsonObject resNode = jsonParser.parse(response).getAsJsonObject();
            JsonObject headerNode = resNode.getAsJsonObject("HEADER");

            // On success the stored CUID becomes "GUEST" and "0" gets a newly generated value; on
            // failure the trimmed server code and RESULT_BODY text are returned.
            if (headerNode.get("RESULT_CODE").getAsString().trim().equals("0000")) {

                KeyGenerator k = new KeyGenerator();
                PushUtils.saveStringConfig("CUID", "GUEST", context);
                PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);
                PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);
            } else {
                resultMap.put("RESULT_CODE", headerNode.get("RESULT_CODE").getAsString().trim());
                resultMap.put("RESULT_MSG", headerNode.get("RESULT_BODY").toString());
            }

            PushLog.debug(TAG, "########## unreg user success.");
        } catch (IOException e) {
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
        }
        return resultMap;
    }

    /**
     * 수신 확인 메시지 전송
     */
    public final Map sendSentAck(Context context, Object request) {

        // The request must be an AckMessage. No auth key is requested here; the parameters come
        // from the message, plus the device id from PushUtils.
        AckMessage message = (AckMessage) request;
        String receiverURL = PushUtils.getStringConfig("RECEIVER_SERVER_URL", context, message.getReceiverUrl());
        String url = receiverURL + "rcv_register_sent_ack.ctl";
        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        Map requestValues = new HashMap();
        requestValues.put("SEQNO", message.getSeqNo());
        requestValues.put("CUID", message.getCuid());
        requestValues.put("APP_ID", message.getAppId());
        requestValues.put("PSID", message.getPsid());
        requestValues.put("PNSID", message.getPnsId());
        requestValues.put("SENDDATE", message.getSendDate());
        requestValues.put("SENDERCODE", message.getSenderCode());
		requestValues.put("STATUS_KIND", message.getStatusKind());
		requestValues.put("DB_IN", message.getDbIn());
		requestValues.put("DEVICE_ID", PushUtils.getDeviceId(context));

        try {

            HttpClient client = new HttpClient();

            SSLSocketFactory sslSocketFactory = null;
            // SSL selection: a non-zero SEND_ACK_SSL value builds a socket factory through
            // HttpClient.createSslSocketFactory and takes precedence over PUSH_CERT_PATH. With
            // SEND_ACK_SSL at 0 and no trust store path, a plain post is used.
            int sslSendAck = PushUtils.getIntConfig("SEND_ACK_SSL", context, 0);
            String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");

            if (sslSendAck != 0) {
                sslSocketFactory = HttpClient.createSslSocketFactory(context, sslSendAck);
            } else if (!trustStore.isEmpty()) {
                sslSocketFactory = SslFactory.create(context, trustStore);
            }

            String response = "";

            if (sslSocketFactory != null) {
            	response = client.postSsl(url, requestValues, context, sslSocketFactory);
            } else {
            	response = client.post(url, requestValues, context);
            }

            // Only parseResult interprets the reply, so a "0000" header becomes "200" and any
            // other code is returned as the server sent it, trimmed.
            parseResult(response, resultMap);
            PushLog.debug(TAG, "###수신확인 응답: " + response);
        } catch (IOException e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"수신 확인 오류 발생\"");
        }
        return resultMap;
    }

    /**
     * 읽음 확인 및 등록 결과 메시지 전송
     */
    public final Map sendRegisterResult(Context context, Object request) {

        // The request must be an AckMessage. Like the sent acknowledgement it needs no auth key,
        // and it adds the unique message key, badge number and push key.
        AckMessage message = (AckMessage) request;
        String receiverURL = PushUtils.getStringConfig("RECEIVER_SERVER_URL", context, message.getReceiverUrl());
        String url = receiverURL + "rcv_register_send_result.ctl";
        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        Map requestValues = new HashMap();
        requestValues.put("SEQNO", message.getSeqNo());
        requestValues.put("CUID", message.getCuid());
        requestValues.put("APP_ID", message.getAppId());
        requestValues.put("PSID", message.getPsid());
        requestValues.put("PNSID", message.getPnsId());
        requestValues.put("SENDDATE", message.getSendDate());
        requestValues.put("SENDERCODE", message.getSenderCode());
		requestValues.put("MESSAGEUNIQUEKEY", message.getMessageUniqueKey());
		requestValues.put("STATUS_KIND", message.getStatusKind());
		requestValues.put("DB_IN", message.getDbIn());
		requestValues.put("DEVICE_ID", PushUtils.getDeviceId(context));
		requestValues.put("BADGENO", message.getBadgeNo());
		requestValues.put("KEY_PUSH_KEY", message.getPushKey());

        try {

            HttpClient client = new HttpClient();
            client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
            String response = "";

            if (!trustStore.isEmpty()) {
                response = client.postSsl(url, requestValues, context, SslFactory.create(context, trustStore));
            } else {
                response = client.post(url, requestValues, context);
            }
            parseResult(response, resultMap);
        } catch (IOException e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "300");
            // Unlike the other branches, the IOException message is stored without surrounding
            // quotes.
            resultMap.put("RESULT_MSG", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"읽음 확인 오류 발생\"");
        }

        return resultMap;
    }

    /**
     * 지원하지 않는 요청으로, 항상 예외가 발생합니다.
     */
    public final Map rejectRequest(Context context, Object request) {
        // If ErrorHelper.fail returns, throw null throws a NullPointerException, so this method
        // never returns a map. dispatchOperation catches the exception and leaves resultMap null.
        ErrorHelper.fail(request);
        throw null;
    }

    /**
     * 전체 사용자 그룹 등록
     */
    public final Map registerGroupUser(Context context, Object request) {

        // The request is the group sequence string. The receiver URL comes only from stored
        // config, defaulting to "", and the push type comes from the stored API_TYPE.
        String groupSeq = (String) request;

        String receiverURL = PushUtils.getStringConfig("RECEIVER_SERVER_URL", context, "");
        String url = receiverURL + "rcv_register_usergroup_user.ctl";
        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        // An API_TYPE of "GCM" selects the GCM PSID; any other value, including "", selects the
        // UPNS PSID.
        String pnsid = PushUtils.readStringSafe("API_TYPE", context);
        String psid;

        if (pnsid.equals("GCM")) {
            psid = PushUtils.readStringSafe("GCM_PSID", context);
        } else {
            psid = PushUtils.readStringSafe("UPNS_PSID", context);
        }

        String cuidValue = PushUtils.getCuid(context, "", pnsid);

        try {
        	// An auth-key failure returns 400, which triggers dispatchOperation's retry. Because
        	// the request is a String, the cast there fails and both cached keys are cleared.
        	authKey = requestAuthKey(context, cuidValue, psid, receiverURL, pnsid);
        } catch (Exception e) {
            resultMap.put("RESULT_CODE", "400");
            resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
            return resultMap;
        }

        try {

            Map params = new HashMap();
            params.put("AUTHKEY", authKey);
            params.put("CUID", cuidValue);
            params.put("PSID", psid);
            params.put("GROUPSEQ", groupSeq);

            HttpClient client = new HttpClient();
            client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
            String response = "";

            if (!trustStore.isEmpty()) {
            	response = client.postSsl(url, params, context, SslFactory.create(context, trustStore));
            } else {
            	response = client.post(url, params, context);
            }

            // The result is only what parseResult extracts; no stored state changes for group
            // registration.
            parseResult(response, resultMap);
        } catch (IOException e) {
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"그룹 등록 오류가 발생\"");
        }
        return resultMap;

    }

    /**
     * 전체 사용자 그룹 삭제
     */
    public final Map deleteGroupUser(Context context, Object request) {

        // Mirrors registerGroupUser against the group-deletion endpoint, with the same inputs and
        // the same error codes.
        String groupSeq = (String) request;

        String receiverURL = PushUtils.getStringConfig("RECEIVER_SERVER_URL", context, "");
        String url = receiverURL + "rcv_delete_usergroup_user.ctl";
        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        String pnsid = PushUtils.readStringSafe("API_TYPE", context);
        String psid;

        if (pnsid.equals("GCM")) {
            psid = PushUtils.readStringSafe("GCM_PSID", context);
        } else {
            psid = PushUtils.readStringSafe("UPNS_PSID", context);
        }

        String cuidValue = PushUtils.getCuid(context, "", pnsid);

        try {
            // A 400 result here also makes dispatchOperation retry once with both cached auth keys
            // cleared.
            authKey = requestAuthKey(context, cuidValue, psid, receiverURL, pnsid);
        } catch (Exception e) {
            resultMap.put("RESULT_CODE", "400");
            resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
            return resultMap;
        }

        try {

            Map params = new HashMap();
            params.put("AUTHKEY", authKey);
            params.put("CUID", cuidValue);
            params.put("PSID", psid);
            params.put("GROUPSEQ", groupSeq);

            HttpClient client = new HttpClient();
            client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
            String response = "";

            if (!trustStore.isEmpty()) {
                response = client.postSsl(url, params, context, SslFactory.create(context, trustStore));
            } else {
                response = client.post(url, params, context);
            }

            parseResult(response, resultMap);
        } catch (IOException e) {
        	resultMap.put("RESULT_CODE", "300");
        	resultMap.put("RESULT_MSG", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"사용자 그룹 해제 오류 발생\"");
        }
        return resultMap;
    }

    /**
     * 서비스 상태 정보 조회
     */
    public final Map getService(Context context, Object request) {

        // The receiver URL comes only from the message. ISREGISTER starts as "Y" and is changed
        // only on a successful reply whose ISREGISTERED is something else, so a failed call still
        // carries "Y".
        PushMessage message = (PushMessage) request;
        String receiverURL = message.getReceiverUrl();
        String url = receiverURL + "rcv_get_service.ctl";
        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");
        resultMap.put("ISREGISTER", "Y");

        try {
        	// The raw CUID and PSID go to requestAuthKey; with an empty PSID it asks with CUID
        	// "TMP0GUEST". Failure returns 400 before any status request is made.
        	authKey = requestAuthKey(context, message.getCuid(), message.getPsid(), message.getReceiverUrl(), message.getPnsId());
        } catch (Exception e1) {
            resultMap.put("RESULT_CODE", "400");
            resultMap.put("RESULT_MSG", "인증키 오류: " + e1.getMessage());
            return resultMap;
        }

        Map requestValues = new HashMap();
        requestValues.put("AUTHKEY", authKey);
        requestValues.put("PSID", message.getPsid());
        requestValues.put("APP_ID", message.getAppId());
        // An empty or null CUID is sent as "GUEST", matching the fallback used by requestAuthKey.
        requestValues.put("CUID", TextUtils.isEmpty(message.getCuid()) ? "GUEST" : message.getCuid());
        requestValues.put("DEVICE_ID", message.getDeviceId());
        requestValues.put("DEVICE_TYPE", message.getDeviceType());
        requestValues.put("PNSID", message.getPnsId());
        requestValues.put("KEY_DUMY", message.getKeyDummy());
        // APNS_MODE is added only when all three device values are read without error; the
        // fallback branch sends no APNS_MODE.
        try {
            String deviceMd = Build.MODEL;
            String osVersion = String.valueOf(Build.VERSION.SDK_INT);
            String appVersion = PushUtils.getAppVersionName(context);
            requestValues.put("DEVICE_MD", deviceMd);
            requestValues.put("OS_VER", osVersion);
            requestValues.put("APP_VER", appVersion);
            requestValues.put("APNS_MODE", "UNKNOWN");
        } catch (Exception e) {
            requestValues.put("DEVICE_MD", "UNKNOWN");
            requestValues.put("OS_VER", "UNKNOWN");
            requestValues.put("APP_VER", "UNKNOWN");
        }

        try {

            HttpClient client = new HttpClient();
            client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
            String response = "";

            if (!trustStore.isEmpty()) {
                response = client.postSsl(url, requestValues, context, SslFactory.create(context, trustStore));
            } else {
                response = client.post(url, requestValues, context);
            }

            parseResult(response, resultMap);

            // parsts json string response.
            JsonParser jsonParser = new JsonParser();
            JsonObject resNode = jsonParser.parse(response).getAsJsonObject();
            JsonObject headerNode = resNode.getAsJsonObject("HEADER");
            JsonArray bodyArrayNode = resNode.getAsJsonArray("BODY");

            KeyGenerator k = new KeyGenerator();
            // The server's ISREGISTERED field from the first BODY element is mapped onto the local
            // ISREGISTER key: "Y" keeps the default, "C" is copied through, and any other value
            // becomes "N".
            if (headerNode.get("RESULT_CODE").getAsString().trim().equals("0000")) {
                JsonObject bodyNode = bodyArrayNode.get(0).getAsJsonObject();
                String registerStatus = bodyNode.get("ISREGISTERED").getAsString();
                // When the server still knows the device, the PSID from the request, or else the
                // stored one, is saved again under the key for its type, and "0" gets a new value.
                if (registerStatus.equals("Y")) {

                    String psid = message.getPsid();
                    if (TextUtils.isEmpty(psid)) {
                        psid = PushUtils.readStringSafe("UPNS_PSID", context);
                        if (message.getPnsId().equals("GCM")) {
                            psid = PushUtils.readStringSafe("GCM_PSID", context);
                        }
                    }

                    if (message.getPnsId().equals("GCM")) {
                    	PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);
                    	PushUtils.saveStringConfig("GCM_PSID", psid, context);
                    } else {
                    	PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);
                    	PushUtils.saveStringConfig("UPNS_PSID", psid, context);
                    }
                } else if (registerStatus.equals("C")) {

                    // "C" stores the PSID and "0" in the same way as "Y", but reports ISREGISTER
                    // "C", which OP_CHECK_REGISTRATION turns into code 500.
                    String psid = message.getPsid();
                    if (TextUtils.isEmpty(psid)) {
                        psid = PushUtils.readStringSafe("UPNS_PSID", context);
                        if (message.getPnsId().equals("GCM")) {
                            psid = PushUtils.readStringSafe("GCM_PSID", context);
                        }
                    }
                    if (message.getPnsId().equals("GCM")) {
                    	PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);
                    	PushUtils.saveStringConfig("GCM_PSID", psid, context);
                    } else {
                    	PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);
                    	PushUtils.saveStringConfig("UPNS_PSID", psid, context);
                    }
                    resultMap.put("ISREGISTER", "C");
                } else {
                    // Any other answer clears the stored PSID for this type and resets "0" to "0",
                    // so later operations that read the stored PSID find it empty.
                    resultMap.put("ISREGISTER", "N");
                    if (message.getPnsId().equals("GCM")) {
                    	PushUtils.saveStringConfig("0", "0", context);
                    	PushUtils.saveStringConfig("GCM_PSID", "", context);
                    } else {
                        PushUtils.saveStringConfig("0", "0", context);
                        PushUtils.saveStringConfig("UPNS_PSID", "", context);
                    }
                }
            } else {
                // On a server failure the result keeps ISREGISTER "Y", so callers must check
                // RESULT_CODE before reading it.
                resultMap.put("RESULT_CODE", headerNode.get("RESULT_CODE").getAsString());
                resultMap.put("RESULT_MSG", headerNode.get("RESULT_BODY").toString());
            }
        } catch (IOException e) {
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", e.getMessage());
        } catch (Exception e) {
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", e.getMessage());
        }
        return resultMap;
    }

    /**
     * 서비스 등록 및 사용자 함께 등록
     */
    public final Map registerServiceAndUser(Context context, Object request) {
        // The request must be a PushMessage. This is the only operation whose retries are driven
        // by TimingConfig, and each attempt requests its auth key again.
        PushMessage message = (PushMessage) request;
        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        // As in registerService, a GCM request with no token returns 600 at once without any
        // network call.
        if (TextUtils.isEmpty(message.getPsid()) && message.getPnsId().equals("GCM")) {
        	resultMap.put("RESULT_CODE", "600");
        	resultMap.put("RESULT_MSG", "\"token is empty\"");
            return resultMap;
        }

        String receiverURL = PushUtils.getStringConfig("RECEIVER_SERVER_URL", context, message.getReceiverUrl());
        String url = receiverURL + "new_rcv_register_service_and_user.ctl";

        long retryDelayMs = backoffMillis + random.nextInt(1000);
        int regRetryCount;
        try {
            // "auto" makes the count Integer.MAX_VALUE, so attempts continue until one succeeds. A
            // numeric string is used as given, e.g. "3" gives three attempts. A null or
            // non-numeric value throws NumberFormatException and falls back to 2.
            regRetryCount = "auto".equals(TimingConfig.retryRegistCount)
                    ? Integer.MAX_VALUE : Integer.parseInt(TimingConfig.retryRegistCount);
        } catch (NumberFormatException nfe) {
            PushLog.debug(TAG, "retry-regist-count check!!");
            regRetryCount = 2;
        }
		for (int attempt = 1; attempt <= regRetryCount; attempt++) {
		    try {
         		PushLog.debug(TAG, "Attempt registerServiceAndUser#" + attempt + " to register");
         		// The auth key is requested inside the loop, so an auth failure is thrown into the
         		// generic catch and retried like a network error instead of returning 400.
         		authKey = requestAuthKeyAlt(context, message.getCuid(), message.getPsid(), receiverURL, message.getPnsId());

         		Map requestValues = new HashMap();
         		requestValues.put("AUTHKEY", authKey);
         		requestValues.put("APP_ID", message.getAppId());
         		requestValues.put("DEVICE_ID", message.getDeviceId());
         		requestValues.put("DEVICE_TYPE", message.getDeviceType());
         		requestValues.put("PNSID", message.getPnsId());
         		requestValues.put("PSID", message.getPsid());
         		requestValues.put("KEY_DUMY", message.getKeyDummy());
         		String deviceMd = android.os.Build.MODEL;
         		String osVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
         		String appVersion = PushUtils.getAppVersionName(context);
         		requestValues.put("DEVICE_MD", deviceMd);
         		requestValues.put("OS_VER", osVersion);
         		requestValues.put("APP_VER", appVersion);
         		// PUB_TOKEN is sent only under policy "MULTI", read from UpnsPushManager's config.
         		if (UpnsPushManager.getInstance().getPushConfig(context).getPolicy().equals("MULTI")) {
         			requestValues.put("PUB_TOKEN", message.getPubToken());
         		}

         		try {
         			// CNAME and CUID are encoded as UTF-8; if encoding throws, for instance on a
         			// null value, both are sent raw.
         			requestValues.put("CNAME", URLEncoder.encode(message.getCname(), "utf-8"));
                    requestValues.put("CUID", URLEncoder.encode(message.getCuid(), "utf-8"));
         		} catch (Exception e) {
         			requestValues.put("CNAME", message.getCname());
                    requestValues.put("CUID", message.getCuid());
         		}

         		HttpClient client = new HttpClient();
         		client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
         		String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
         		String response = "";

         		if (!trustStore.isEmpty()) {
         			response = client.postSsl(url, requestValues, context, SslFactory.create(context, trustStore));
         		} else {
                    response = client.post(url, requestValues, context);
         		}
         		parseResult(response, resultMap);
         		PushLog.debug(TAG, "#### regServiceAndUser: 푸쉬서비스 등록 and 사용자 등록 요청 응답 수신");

         		// parsts json string response.
         		JsonParser jsonParser = new JsonParser();
         		JsonObject resNode = jsonParser.parse(response).getAsJsonObject();
         		JsonObject headerNode = resNode.getAsJsonObject("HEADER");
         		JsonArray bodyArrayNode = resNode.getAsJsonArray("BODY");
         		// parseResult stores BODY only when it is a JSON object, which org.json's
         		// optJSONObject returns as null for an array. The BODY array of this reply is
         		// therefore stored here, as its JSON text.
         		resultMap.put("BODY", bodyArrayNode.toString());

         		if (headerNode.get("RESULT_CODE").getAsString().trim().equals("0000")) {

         			// On "0000" the first BODY element must carry AUTHKEY and PSID. Their absence
         			// throws into the retry catch, so a malformed success reply is retried.
         			JsonObject bodyNode = bodyArrayNode.get(0).getAsJsonObject();
         			String authKey = bodyNode.get("AUTHKEY").getAsString();
         			String psid = bodyNode.get("PSID").getAsString();

         			KeyGenerator k = new KeyGenerator();

                    // As in registerService, GCM stores the request's PSID, while UPNS-type
                    // registrations store the server's PSID and apply the server URL and reconnect
                    // logic, with the RECONNECT_IF_NECESSARY case delayed by 100 ms on the main
                    // thread.
                    if (message.getPnsId().equals("GCM")) {
						PushUtils.saveStringConfig("GCM_PSID", message.getPsid(), context);
						PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);
                    } else if (PushUtils.isPushType(message.getPnsId())) {
                    	
                    	String beforePsid = PushUtils.getStringConfig("UPNS_PSID", context.getApplicationContext(), null);
                    	PushUtils.saveStringConfig("UPNS_PSID", psid, context.getApplicationContext());
                        PushUtils.saveStringConfig("0", k.generateKey().substring(0, 8), context);
                        
                        String upnsIp = null;
                        if (bodyNode.has("UPNSIP")) {
                            upnsIp = bodyNode.get("UPNSIP").getAsString();
                        }

                        String upnsPort = null;
                        if (bodyNode.has("PORT")) {
                            upnsPort = bodyNode.get("PORT").getAsString();
                        }

                        String preUpnsIp = null;
                        if (bodyNode.has("PRE_UPNSIP")) {
                             preUpnsIp = bodyNode.get("PRE_UPNSIP").getAsString();
                        }

                        String preUpnsPort = null;
                        if (bodyNode.has("PRE_PORT")) {
                             preUpnsPort = bodyNode.get("PRE_PORT").getAsString();
                        }	

						PushLog.info("UPNS IP", "upnServerUrl tcp://" + upnsIp + ":" + upnsPort);
                        
                        if (upnsIp != null && upnsPort != null) {
                            upnsIp = upnsIp.replaceAll("tcp://", "").replaceAll("tcp//", "");
                            String upnServerUrl = PushUtils.getStringConfig("UPNS_SERVER_URL", context, null);
                            String nextUpnServerUrl = "tcp://" + upnsIp + ":" + upnsPort;
                            PushUtils.saveStringConfig("UPNS_SERVER_URL", nextUpnServerUrl, context);
                            String preUpnServerUrl = "tcp://" + preUpnsIp + ":" + preUpnsPort;

                            if (TextUtils.isEmpty(upnServerUrl)) {
                                PushLog.warn("UPNS IP", "#### call startPushService");
                                UpnsPushManager.getInstance().startPushService(context);
                            } else {
                                if (!TextUtils.isEmpty(beforePsid) && !beforePsid.equals(psid)) {
                                    PushLog.warn("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
                                    UPNSJobService.getInstance().onConfigChanged(context, "CHANGED_PSID", preUpnServerUrl);
                                }

                                else if (!upnServerUrl.equals(nextUpnServerUrl)) {
                                    PushLog.warn("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
                                    UPNSJobService.getInstance().onConfigChanged(context, "CHANGED_UPNS_URL", preUpnServerUrl);
                                }

                                else {
									PushLog.warn("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        public void run() {
                                            UPNSJobService.getInstance().onConfigChanged(context, "RECONNECT_IF_NECESSARY",	preUpnServerUrl);
                                        }
                                    }, 100L);
                                }
                            }
                        }
                    }

                    // Same CUID rule as registerService: under "ALL" a GCM registration leaves the
                    // stored CUID alone, and every other case stores it.
                    String dvnoPolicy = UpnsPushManager.getInstance().getPushConfig(context).getPolicy();
                    if (dvnoPolicy.equals("ALL")) {
                        if (message.getPnsId().equals("GCM") == false) {
                        	PushUtils.saveStringConfig("CUID", message.getCuid(), context.getApplicationContext());
                        }
                    } else {
                    	PushUtils.saveStringConfig("CUID", message.getCuid(), context.getApplicationContext());
                    }

                    PushLog.debug(TAG, "#### regServiceAndUser: 정상등록 등록아이디:" + message.getCuid());
                    resultMap.put("RESULT_CODE", "200");
                    resultMap.put("RESULT_MSG", "SUCCESS");

                    // AUTHKEY is added only when the reply's key is non-empty; this local value
                    // shadows the field.
                    if (!TextUtils.isEmpty(authKey)) {
	                    resultMap.put("AUTHKEY", authKey);
	                }	
         		} else {
         			PushLog.debug(TAG, "#### regServiceAndUser: 등록 실패 등록아이디:" + message.getCuid());
         			resultMap.put("RESULT_CODE", headerNode.get("RESULT_CODE").getAsString());
                    resultMap.put("RESULT_MSG", headerNode.get("RESULT_BODY").toString());
         		}
                // Any reply that parses, success or server error, ends the loop; only exceptions
                // lead to another attempt.
                break;

		    } catch (IllegalArgumentException e) {
		    	e.printStackTrace();
				// An IllegalArgumentException is not retried: it ends the loop at once with code
				// 600 and its message.
				resultMap.put("RESULT_CODE", "600");
				resultMap.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생: " + e.getMessage() + "\"");
				break;
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	
		    	// Before the last attempt the method sleeps, then doubles the delay up to the cap.
		    	// The last attempt records 600 with the exception message and stops.
		    	if(attempt < regRetryCount) {
		    		try{
		                Thread.sleep(retryDelayMs);
		            }catch(InterruptedException ie){
		                Thread.currentThread().interrupt();
		                resultMap.put("RESULT_CODE", "600");
			            resultMap.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생\"");
		            }
		            retryDelayMs *= 2;
		            if(retryDelayMs  >= maxBackoffMillis){
		            	retryDelayMs = maxBackoffMillis;
		            }
		    	} else {
		    		resultMap.put("RESULT_CODE", "600");
		            resultMap.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생: " + e.getMessage() + "\"");
		            break;
		    	}
		    }
    	
		}
        return resultMap;
    }

    /**
     * 서버 CONFIGRATION 값 조회
     */
    public final Map fetchServerConfig(Context context) {
        // The receiver URL and API type both come from stored settings, and the method returns
        // null without any request when PushUtils.isRegistered reports no registration for that
        // type.
        String receiverURL = PushUtils.readStringSafe("RECEIVER_SERVER_URL", context);
        String url = receiverURL + "rcv_comm_configuration.ctl";
        Map resultMap = null;
        String pnsType = PushUtils.readStringSafe("API_TYPE", context);

        if (!PushUtils.isRegistered(context, pnsType)) {
            return resultMap;
        }

        resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        // An empty stored CUID is sent as "GUEST".
        String cuidValue = PushUtils.readStringSafe("CUID", context);
        if (TextUtils.isEmpty(cuidValue)) {
            cuidValue = "GUEST";
        }
        try {
            String psidKey = "UPNS_PSID";
            if (pnsType.equals("GCM")) {
                psidKey = "GCM_PSID";
            }
            // The PSID used for the auth key follows the API type, but an auth-key failure is only
            // printed and the request goes on with the earlier key.
            authKey = requestAuthKey(context, cuidValue, PushUtils.readStringSafe(psidKey, context),
                    PushUtils.readStringSafe("RECEIVER_SERVER_URL", context), pnsType);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // An empty API type is sent as "UPNS"; this default is applied after the auth-key call,
        // which received the empty value.
        if (TextUtils.isEmpty(pnsType)) {
            pnsType = "UPNS";
        }

        Map params = new HashMap();
        params.put("AUTHKEY", authKey);
        params.put("PNSID", pnsType);
        // PSID is always the stored UPNS PSID here, whatever the API type.
        params.put("PSID", PushUtils.readStringSafe("UPNS_PSID", context));
        params.put("DEVICE_ID", PushUtils.getDeviceId(context));
        params.put("APP_ID", PushUtils.getPackageNameValue(context));

        try {
            HttpClient client = new HttpClient();
            client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
            String response = "";

            if (!trustStore.isEmpty()) {
                response = client.postSsl(url, params, context, SslFactory.create(context, trustStore));
            } else {
                response = client.post(url, params, context);
            }

            parseResult(response, resultMap);

            // parsts json string response.
            JsonParser jsonParser = new JsonParser();
            JsonObject resNode = jsonParser.parse(response).getAsJsonObject();
            JsonObject headerNode = resNode.getAsJsonObject("HEADER");
            // Unlike the registration replies, this BODY is a single JSON object, so parseResult
            // also stores it as BODY text.
            JsonObject bodyNode = resNode.getAsJsonObject("BODY");

            if (headerNode.get("RESULT_CODE").getAsString().trim().equals("0000")) {

                PackageManager pkgManager = context.getPackageManager();
                PackageInfo packageInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);
                String version = packageInfo.versionName;
                // RECONNECT_PERIOD and KEEPALIVE_PERIOD must be present and numeric, or the method
                // ends in the generic catch with code 600.
                long reconnectTime = bodyNode.get("RECONNECT_PERIOD").getAsLong();
                long pingSec = bodyNode.get("KEEPALIVE_PERIOD").getAsLong();

                // The keep-alive value is capped at 3 before being multiplied by 60. Example:
                // KEEPALIVE_PERIOD 5 becomes 3 and then pingTime 180; a value of 2 gives 120.
                if (pingSec >= 3) {
                    pingSec = 3;
                }

                long pingTime = pingSec * 60;
                String serviceStop = bodyNode.get("SERVICE_STOP").getAsString();

                if (bodyNode.has("VERSION")) {
                    version = bodyNode.get("VERSION").getAsString();
                }

                String connectIp = null;
                if (bodyNode.has("CONNECT_IP")) {
                    connectIp = bodyNode.get("CONNECT_IP").getAsString();
                }

                String connectPort = null;
                if (bodyNode.has("CONNECT_PORT")) {
                    connectPort = bodyNode.get("CONNECT_PORT").getAsString();
                }

				PushLog.info("UPNS IP", "tcp://" + connectIp + ":" + connectPort);
                /*
                 * 응답으로 받은 upns 서버(url) 정보로 업데이트
                 */
                if (connectIp != null && connectPort != null) {
                	// The UPNS server URL is replaced only when both CONNECT_IP and CONNECT_PORT
                	// are present; either one alone is ignored.
                	PushUtils.saveStringConfig("UPNS_SERVER_URL", "tcp://" + connectIp + ":" + connectPort, context);
                }

                // The previous keep-alive interval must be read before it is overwritten, so that
                // a change can be detected below.
                long nextInterval = PushUtils.getKeepaliveInterval(context);
                boolean keepAliveChange = false;
                // The reconnect period is treated as minutes and stored in milliseconds:
                // RECONNECT_PERIOD 10 gives 600000.
                PushUtils.setConnectionInterval(reconnectTime * 60 * 1000, context);
                if (pingTime > 60*1000) pingTime = 60*1000;
                PushUtils.setKeepaliveInterval(pingTime, context);
                // A changed keep-alive interval triggers a reconnect unless UPNSJobService's
                // connect task is currently running; either way the change is recorded so that the
                // first-config reconnect below is skipped.
                if (pingTime != nextInterval) {
                    if (UPNSJobService.getInstance().connectTask != null && UPNSJobService.getInstance().connectTask.getStatus() == AsyncTask.Status.RUNNING) {
                    } else {
						PushLog.debug(TAG, "########## 이곳이 실행됨 다시 Reconnect");
                        UPNSJobService.getInstance().reconnect(context);
                    }
                    keepAliveChange = true;
                }

                PushUtils.saveStringConfig("VERSION", version, context);

                // SERVICE_STOP "Y" sets the UPNS_STOP flag and disconnects, unless a connect task
                // is running. Any other value clears the flag.
                if (TextUtils.equals(serviceStop, "Y")) {
                    AppLog.debug("UPNS STOP : TRUE");
                    PushUtils.saveBooleanConfig("UPNS_STOP", true, context);

                    if (UPNSJobService.getInstance().connectTask != null && UPNSJobService.getInstance().connectTask.getStatus() == AsyncTask.Status.RUNNING) {
                    } else {
						PushLog.debug(TAG, "########## 이곳이 실행됨 다시 STOP");
                        UPNSJobService.disconnect();
                    }

                } else {
                    PushUtils.saveBooleanConfig("UPNS_STOP", false, context);
                }

                // While UPNS_CONFIG is still false, a successful fetch with an unchanged
                // keep-alive interval also reconnects, unless a connect task is running. Setting
                // the flag afterwards limits this extra reconnect to the first successful fetch.
                if (keepAliveChange == false
                        && PushUtils.getBooleanConfig("UPNS_CONFIG", context, false) == false) {
                    if (UPNSJobService.getInstance().connectTask != null && UPNSJobService.getInstance().connectTask.getStatus() == AsyncTask.Status.RUNNING) {
                    } else {
						PushLog.debug(TAG, "########## 이곳이 실행됨 다시 Reconnect");
                        UPNSJobService.getInstance().reconnect(context);
                    }
                }
                PushUtils.saveBooleanConfig("UPNS_CONFIG", true, context);
            } else {
                resultMap.put("RESULT_CODE", headerNode.get("RESULT_CODE").getAsString().trim());
                resultMap.put("RESULT_MSG", headerNode.get("RESULT_BODY").toString());
            }

			PushLog.debug(TAG, "########## get server config!");

        } catch (IOException e) {
            resultMap.put("RESULT_CODE", "300");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
        }

        return resultMap;
    }

    /**
     * UPNS 서버 재할당 요청
     */
    public final Map reallocateUpns(Context context) {
        // The current UPNS server address and the identifiers all come from stored settings; the
        // reply may assign a new server address.
        String receiverURL = PushUtils.readStringSafe("RECEIVER_SERVER_URL", context);
        String url = receiverURL + "reAllocateUpns.ctl";

        String pnsType = PushUtils.readStringSafe("API_TYPE", context);

        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        String cuidValue = PushUtils.readStringSafe("CUID", context);
        if (TextUtils.isEmpty(cuidValue)) {
            cuidValue = "GUEST";
        }
        try {
            String psidKey = "UPNS_PSID";
            if (TextUtils.isEmpty(pnsType)) {
                pnsType = "UPNS";
            } else {
                if (pnsType.equals("GCM")){
                    psidKey = "GCM_PSID";
                }
            }
            // An auth-key failure sets 400 but does not stop the method: the request is still
            // sent, and parseResult then replaces RESULT_CODE with the server's code if a reply
            // arrives.
            authKey = requestAuthKey(context, cuidValue, PushUtils.readStringSafe(psidKey, context),
                    PushUtils.readStringSafe("RECEIVER_SERVER_URL", context), pnsType);
        } catch (Exception e2) {
            e2.printStackTrace();
            resultMap.put("RESULT_CODE", "400");
            resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e2.getMessage());
        }

        Map params = new HashMap();
        params.put("AUTHKEY", authKey);
        params.put("APP_ID", PushUtils.getPackageNameValue(context));
        params.put("DEVICE_ID", PushUtils.getDeviceId(context));
        params.put("PNSID", pnsType);
        params.put("UPNSIP", "");
        params.put("PORT", "");

        try {
            String upnsUrl = PushUtils.readStringSafe("UPNS_SERVER_URL", context);

            if (!TextUtils.isEmpty(upnsUrl)) {
                upnsUrl = upnsUrl.replaceAll("tcp://", "");
                upnsUrl = upnsUrl.replaceAll("tcp//", "");

                String[] info = upnsUrl.split(":");
                params.put("UPNSIP", info[0]);
                if (info.length > 1) {
                    params.put("PORT", info[1]);
                }
            }
        } catch (Exception e3) {
            PushLog.warn(TAG, e3.getMessage());
            params.put("UPNSIP", "");
            params.put("PORT", "");
        }

        try {
            HttpClient client = new HttpClient();
            client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
            String response = "";

            if (!trustStore.isEmpty()) {
                response = client.postSsl(url, params, context, SslFactory.create(context, trustStore));
            } else {
                response = client.post(url, params, context);
            }

            parseResult(response, resultMap);

            // parsts json string response.
            JsonParser jsonParser = new JsonParser();
            JsonObject resNode = jsonParser.parse(response).getAsJsonObject();
            JsonObject headerNode = resNode.getAsJsonObject("HEADER");
            JsonObject bodyNode = resNode.getAsJsonObject("BODY");

            if (headerNode.get("RESULT_CODE").getAsString().trim().equals("0000")) {

                String connectIp = null;
                if (bodyNode.has("UPNSIP")) {
                    connectIp = bodyNode.get("UPNSIP").getAsString();
                }

                String connectPort = null;
                if (bodyNode.has("PORT")) {
                    connectPort = bodyNode.get("PORT").getAsString();
                }

				PushLog.info("UPNS IP", "tcp://" + connectIp + ":" + connectPort);
                /*
                 * 응답으로 받은 upns 서버(url) 정보로 업데이트
                 */
                if (!TextUtils.isEmpty(connectIp) && !TextUtils.isEmpty(connectPort)) {
                	// The new address is saved only when both UPNSIP and PORT in the reply are
                	// non-empty, a stricter check than the non-null check in fetchServerConfig.
                	PushUtils.saveStringConfig("UPNS_SERVER_URL", "tcp://" + connectIp + ":" + connectPort, context);
                }

            } else {
                resultMap.put("RESULT_CODE", headerNode.get("RESULT_CODE").getAsString().trim());
                resultMap.put("RESULT_MSG", headerNode.get("RESULT_BODY").toString());
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"서버 재할당 요청 오류\"");
        }

        return resultMap;
    }


    public final String requestAuthKey(Context context, String cuid, String psid, String receiverURL, String type) throws Exception {
        // The CUID sent depends on the PSID: with no PSID it is always "TMP0GUEST"; with a PSID, a
        // null or blank CUID becomes "GUEST" and any other CUID is sent as given.
        String url = receiverURL + "asking_authorization.ctl";
        String cuidValue;
        if (TextUtils.isEmpty(psid)) {
            cuidValue = "TMP0" + "GUEST";
        } else {
            if (cuid == null || cuid.trim().equals("")) {
                cuidValue = "GUEST";
            } else {
                cuidValue = cuid;
            }
        }

        if (TextUtils.isEmpty(cuidValue)) {
            cuidValue = "GUEST";
        }


        Map params = new HashMap();

        params.put("CUID", cuidValue);
        params.put("PSID", psid);
        params.put("APP_ID", PushUtils.getPackageNameValue(context));

        // The cache key follows the push type: "GCM" uses GCM_AUTHKEY and any other value uses
        // UPNS_AUTHKEY. A null type throws NullPointerException here, outside the try.
        String authKeyCode = "UPNS_AUTHKEY";
        if (type.equals("GCM")) {
            authKeyCode = "GCM_AUTHKEY";
        }
        String cacheAuthKey = PushUtils.getCachedString(context, authKeyCode, "");

        try {
            // A non-empty cached key is returned without any request. Callers such as
            // registerService and dispatchOperation clear the cache, which forces the next call to
            // ask the server.
            if (cacheAuthKey == null || cacheAuthKey.equals("")) {

                HttpClient client = new HttpClient();
                client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
                String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
                String response;

                if (!trustStore.isEmpty()) {
                    response = client.postSsl(url, params, context, SslFactory.create(context, trustStore));
                } else {
                    response = client.post(url, params, context);
                }

                JsonParser jsonParser = new JsonParser();
                JsonObject resNode = jsonParser.parse(response).getAsJsonObject();
                JsonObject headerNode = resNode.getAsJsonObject("HEADER");
                JsonArray bodyNodeArray = resNode.getAsJsonArray("BODY");
                // The first BODY element is read before the header code is checked, so an error
                // reply with an empty BODY array fails here and ends in the catch below.
                JsonObject bodyNode = bodyNodeArray.get(0).getAsJsonObject();

                if (!headerNode.get("RESULT_CODE").getAsString().equals("0000")) {
                    PushUtils.cacheString(context, authKeyCode, "");
                    throw new Exception(headerNode.get("RESULT_BODY").toString());
                }

                // The key is cached as received but returned trimmed, so a later cache hit returns
                // the untrimmed form.
                PushUtils.cacheString(context, authKeyCode, bodyNode.get("AUTHKEY").getAsString());

                return bodyNode.get("AUTHKEY").getAsString().trim();
            }
        } catch (Exception e) {
        	// Every failure clears the cached key and is rethrown as a plain Exception that keeps
        	// only the message, so callers that catch IOException never see an auth-key failure as
        	// one.
        	PushUtils.cacheString(context, authKeyCode, "");
            throw new Exception(e.getMessage());
        }
        return cacheAuthKey;
    }

    public final String requestAuthKeyAlt(Context context, String cuid, String psid, String receiverURL, String type) throws Exception {
        String url = receiverURL + "asking_authorization.ctl";
        String cuidValue;
        if (TextUtils.isEmpty(psid)) {
            // Same as requestAuthKey except when there is no PSID: the given CUID is appended to
            // "TMP0" instead of "GUEST". For example CUID "user1" gives "TMP0user1", and a null
            // CUID gives "TMP0null".
            cuidValue = "TMP0" + cuid;
        } else {
            if (cuid == null || cuid.trim().equals("")) {
                cuidValue = "GUEST";
            } else {
                cuidValue = cuid;
            }
        }

        if (TextUtils.isEmpty(cuidValue)) {
            cuidValue = "GUEST";
        }


        Map params = new HashMap();

        params.put("CUID", cuidValue);
        params.put("PSID", psid);
        params.put("APP_ID", PushUtils.getPackageNameValue(context));

        String authKeyCode = "UPNS_AUTHKEY";
        if (type.equals("GCM")) {
            authKeyCode = "GCM_AUTHKEY";
        }
        String cacheAuthKey = PushUtils.getCachedString(context, authKeyCode, "");

        try {
            if (cacheAuthKey == null || cacheAuthKey.equals("")) {

                HttpClient client = new HttpClient();
                client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
                String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
                String response;

                if (!trustStore.isEmpty()) {
                    response = client.postSsl(url, params, context, SslFactory.create(context, trustStore));
                } else {
                    response = client.post(url, params, context);
                }


                JsonParser jsonParser = new JsonParser();
                JsonObject resNode = jsonParser.parse(response).getAsJsonObject();
                JsonObject headerNode = resNode.getAsJsonObject("HEADER");
                JsonArray bodyNodeArray = resNode.getAsJsonArray("BODY");
                JsonObject bodyNode = bodyNodeArray.get(0).getAsJsonObject();

                if (!headerNode.get("RESULT_CODE").getAsString().equals("0000")) {
                    PushUtils.cacheString(context, authKeyCode, "");
                    throw new Exception(headerNode.get("RESULT_BODY").toString());
                }

                PushUtils.cacheString(context, authKeyCode, bodyNode.get("AUTHKEY").getAsString());

                return bodyNode.get("AUTHKEY").getAsString().trim();
            }
        } catch (Exception e) {
        	PushUtils.cacheString(context, authKeyCode, "");
            throw new Exception(e.getMessage());
        }
        return cacheAuthKey;
    }

    public final Map sendAppAlive(Context context, Object request) {
        // The request is a JSONObject; only PNSID is read from it. A JSONException leaves PNSID as
        // "", which selects the UPNS PSID and the UPNS_AUTHKEY cache.
        JSONObject message = (JSONObject) request;
        String deviceId = PushUtils.getDeviceId(context);
        String pnsId = "";
        try {
        	if (message.has("PNSID")) {
                pnsId = message.getString("PNSID");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String receiverURL = PushUtils.getStringConfig("RECEIVER_SERVER_URL", context, "");
        String cuidValue = PushUtils.getCuid(context, "", pnsId);

        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        String psid = "";
        if (pnsId.equals("GCM")) {
            psid = PushUtils.readStringSafe("GCM_PSID", context);
        } else {
            psid = PushUtils.readStringSafe("UPNS_PSID", context);
        }

        try {
        	// An auth-key failure is reported as 600, not 400, so dispatchOperation's auth retry
        	// does not run for app-alive requests.
        	authKey = requestAuthKey(context, cuidValue, psid, receiverURL, pnsId);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        }

        try {
            String url = receiverURL + "rcv_appAlive.ctl";
            Map requestValues = new HashMap();
            requestValues.put("AUTHKEY", authKey);
            requestValues.put("APP_ID", PushUtils.getPackageNameValue(context));
            requestValues.put("PSID", psid);
            requestValues.put("CUID", cuidValue);
            requestValues.put("DEVICE_ID", deviceId);
            requestValues.put("PNSID", pnsId);

            HttpClient client = new HttpClient();
            client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
            String response;
            if (!trustStore.isEmpty()) {
                response = client.postSsl(url, requestValues, context, SslFactory.create(context, trustStore));
            } else {
                response = client.post(url, requestValues, context);
            }
            // Any failure while posting or reading the reply, I/O included, becomes 600 with the
            // quoted message.
            parseResult(response, resultMap);
            PushLog.debug(TAG, "### appalive result : " + response);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
        }

        return resultMap;
    }

    /**
     * badge count 초기화
     */
    public final Map sendBadgeInit(Context context, Object request) {
        // The request is a JSONObject carrying PNSID and BADGENO. A missing PNSID becomes "" and a
        // missing BADGENO becomes "0".
        JSONObject message = (JSONObject) request;
        String deviceId = PushUtils.getDeviceId(context);
        String pnsId = "";
        String badgeNo;
        try {
            pnsId = message.has("PNSID") ? message.getString("PNSID") : "";
            badgeNo = message.has("BADGENO") ? message.getString("BADGENO") : "0";
        } catch (JSONException e1) {
            e1.printStackTrace();
            // A JSONException sends BADGENO as "". PNSID keeps its value if it was read before the
            // failure, otherwise it stays "".
            badgeNo = "";
        }

        String receiverURL = PushUtils.getStringConfig("RECEIVER_SERVER_URL", context, "");
        String psid;
        if (pnsId.equals("GCM")) {
            psid = PushUtils.readStringSafe("GCM_PSID", context);
        } else {
            psid = PushUtils.readStringSafe("UPNS_PSID", context);
        }
        String cuidValue = PushUtils.getCuid(context, "", pnsId);

        Map resultMap = new HashMap();
        resultMap.put("RESULT_CODE", "200");
        resultMap.put("RESULT_MSG", "SUCCESS");

        try {
            // As in sendAppAlive, an auth-key failure gives 600, so the once-only auth retry in
            // dispatchOperation is not triggered.
            authKey = requestAuthKey(context, cuidValue, psid, receiverURL, pnsId);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
            return resultMap;
        }

        try {
            String url = receiverURL + "rcv_init_badgeNo.ctl";
            Map requestValues = new HashMap();
            requestValues.put("AUTHKEY", authKey);
            requestValues.put("DEVICE_ID", deviceId);
            requestValues.put("PNSID", pnsId);
            requestValues.put("APP_ID", PushUtils.getPackageNameValue(context));
            requestValues.put("BADGENO", badgeNo);
            requestValues.put("PSID", psid);
            requestValues.put("CUID", cuidValue);

            HttpClient client = new HttpClient();
            client.setTimeout(PushUtils.getIntConfig("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000));
            String trustStore = PushUtils.getStringConfig("PUSH_CERT_PATH", context, "");
            String response;
            if (!trustStore.isEmpty()) {
                response = client.postSsl(url, requestValues, context, SslFactory.create(context, trustStore));
            } else {
                response = client.post(url, requestValues, context);
            }
            parseResult(response, resultMap);
            PushLog.debug(TAG, "###badge count 초기화 : " + response);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("RESULT_CODE", "600");
            resultMap.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
        }

        return resultMap;
    }
    
    /**
     * response string 으로 부터 result code 와 BODY 를 추출해서 저장하는 메서드 입니다.
     */
    public final void parseResult(String response, Map resultMap) {
        try {
            // The reply is parsed with org.json independently of the Gson parsing done by callers.
            // If the text is not valid JSON, a JSONException is printed and the map is left
            // unchanged.
            JSONObject jo = new JSONObject(response);
            JSONObject header = jo.optJSONObject("HEADER");
            String code = header.optString("RESULT_CODE").trim();
            resultMap.put("RESULT_CODE", code);
            // The trimmed server code is stored first, and "0000" is then replaced with "200", so
            // callers and onServerResult see "200" for success and the server's own code
            // otherwise.
            if (code.equals("0000")) {
            	resultMap.put("RESULT_CODE", "200");
            }
            // BODY is copied as JSON text only when it is an object; an array BODY, as in the
            // registration replies, leaves any existing BODY entry unchanged.
            JSONObject body = jo.optJSONObject("BODY");
            if (body != null) {
            	resultMap.put("BODY", body.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
