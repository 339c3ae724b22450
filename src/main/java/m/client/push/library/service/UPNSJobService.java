/*
 * Keeps one MQTT connection to the push broker alive: actionStart loads the push configuration,
 * may ask ServerConfigTask for server settings, then startConnection calls connect, which builds a
 * Paho client on a background AsyncTask and subscribes to a topic named by the stored PSID. When
 * an attempt ends unconnected, scheduleReconnectAfter arms a Timer whose task runs actionReconnect
 * and then reconnectIfNecessary. That method either calls connect again or, once reconnectCount
 * reaches three, waits a random delay and re-fetches server info through actionReallocate and
 * refreshServerInfo. The client, client id, connect time and wake lock are static. Backoff steps
 * persist through PushUtils config keys, and connectivity broadcasts restart the cycle.
 */
package m.client.push.library.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import push.common.AppLog;
import push.common.PushConfig;
import push.common.PushLog;
import push.common.TimingConfig;

import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.push.UpnsPushManager;
import app.push2.PushStarter;
import app.push2.PushUtils;

import callback.MessageCallback;

import push.network.NetworkChecker;

import task.ServerConfigTask;

import m.client.push.library.receiver.ServiceHandleReceiver;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import org.json.JSONException;
import org.json.JSONObject;

import logging.MqttLogSettings;

/**
 * Callers reach the shared object through getInstance; reconnectCount, lastScheduleTime,
 * connecting and the reconnect Timer are per-instance, so they stay coherent only when that single
 * instance is used.
 */
public class UPNSJobService
{

    public final String tag = UPNSJobService.class.getSimpleName();

    public AsyncTask<Void, Void, Void> connectTask = null;

    /**
     * Set just before a connection task is created and cleared in onPostExecute, in the error
     * paths and at the top of startConnection; while it is true, connect returns at once.
     */
    public boolean connecting = false;

    public static Executor executor;

    static
    {
        // Because a ThreadPoolExecutor grows past its core size only when its queue refuses work,
        // an unbounded queue makes tasks beyond five running ones wait. allowCoreThreadTimeOut
        // lets idle core threads end after ten seconds.
        ThreadPoolExecutor threadPool =
                new ThreadPoolExecutor(5, 50, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        threadPool.allowCoreThreadTimeOut(true);
        executor = threadPool;
    }

    /**
     * Single client for the process, replaced in doInBackground and set to null wherever a
     * connection is dropped; every reader checks null and isConnected first.
     */
    public static MqttClient connection;
    public static String clientId = "";
    /**
     * Time of the latest connect attempt; reconnectIfNecessary ignores calls within 10 s of it and
     * actionReconnect within 3 s. getInstance zeroes it on first creation, so the first reconnect
     * is not held back.
     */
    public static long lastConnectTime = System.currentTimeMillis();

    public boolean retryEnabled = true;
    public final String isStartedKey = "isStarted";
    public final String retryIntervalKey = "retryInterval";
    public final String retryReallocateKey = "retryReallocateInterval";
    public long lastScheduleTime = 0;
    /**
     * Counts plain connect rounds started by reconnectIfNecessary since the last successful
     * subscribe or reallocation.
     */
    public int reconnectCount = 0;

    public PushConfig pushConfig;
    public static boolean reconnectEnabled;
    public static PowerManager.WakeLock wakeLock = null;
    /**
     * Records the last requested state, not whether PowerManager actually holds the lock.
     */
    public static boolean wakeLockHeld = false;

    /**
     * Non-null once registered on the application context, which makes that registration happen
     * once per process.
     */
    public static ServiceHandleReceiver handleReceiver;

    public static UPNSJobService instance;

    /**
     * Set after actionReconnect first requests server config and never cleared here, so at most
     * one such request per process.
     */
    public static boolean serverConfigRequested;

    /**
     * Zero quiesce time means in-flight work is not waited for; if disconnect throws, the
     * exception is swallowed and the reference stays set.
     */
    public static void disconnect()
    {
        try
        {
            if(connection != null)
            {
                connection.disconnect(0);
                connection = null;
            }
        }
        catch (Exception e) {}
    }

    public static UPNSJobService getInstance()
    {
        if (instance == null)
        {
            PushLog.warn("UPNSJOBSERVIE", "Crate UPNSJOBSERVICE Instance");
            instance = new UPNSJobService();
            lastConnectTime = 0;
        }
        return instance;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        NetworkChecker networkChecker = new NetworkChecker(context);
        return networkChecker.isConnected(context);
    }

    /**
     * Registered by startConnection for CONNECTIVITY_ACTION. With a network it runs
     * reconnectIfNecessary and then subscribe, which resubscribes a connected client or otherwise
     * calls connect.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            PushLog.info(tag, "[UPNSService] 네트워크 상태:" + UPNSJobService
                    .isNetworkAvailable(context) + " :: 브로커 연결상태 :" + connection);
            if (UPNSJobService.isNetworkAvailable(context))
            {
                try
                {
                    reconnectIfNecessary(context);
                    subscribe(context);
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (connection != null)
            {
                try
                {
                    // Only the reference is dropped, without disconnecting, so connect and
                    // subscribe treat the client as gone and build a new one once the network
                    // returns.
                    connection = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    public NetworkRequest networkRequest = null;
    public ConnectivityManager.NetworkCallback networkCallback = null;

    public boolean registered = false;

    /**
     * Returns early if the shared client is connected; otherwise calls connect, then registers
     * connectivityReceiver. When connect stops for lack of network, the receiver is still
     * registered and becomes the path that connects later.
     */
    public final synchronized void startConnection(Context context)
    {
        PushLog.info(tag, "[UPNSService] Starting service...");

        // Clears a flag an earlier attempt may have left set, which would make connect return at
        // once.
        this.connecting = false;

        if (this.connection != null && this.connection.isConnected())
        {
            PushLog.info(this.tag, "[UPNSService] Attempt to start connection that is already active");
            return;
        }

        // 서버 연결
        connect(context);

        try
        {
            // Unregistering first keeps a single registration when startConnection runs
            // repeatedly; any exception here is swallowed and registered keeps its previous value.
            if(this.registered) {
                context.unregisterReceiver(this.connectivityReceiver);
            }

            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(this.connectivityReceiver ,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION) ,
                        Context.RECEIVER_EXPORTED) ;
            } else {
                context.registerReceiver(this.connectivityReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            }
            this.registered = true;
        }
        catch (Exception e) { }
    }


    /**
     * Checks in order the UPNS_STOP flag, pushConfig, an attempt in progress, network, a non-empty
     * PSID and an existing connection; only when all pass does it start the task that creates and
     * connects the client. The instance lock stays held while a non-main caller waits for that
     * task.
     */
    public final synchronized void connect(Context context)
    {
        // A stored UPNS_STOP flag closes any client and schedules no retry.
        if(PushUtils.getBooleanConfig("UPNS_STOP", context, false))
        {
            AppLog.info("UPNS SERVICE already stopped");
            disconnect();

            return;
        }

        if(pushConfig == null)
        {
            UpnsPushManager.getInstance().init(context);
            pushConfig = UpnsPushManager.getInstance().getPushConfig(context);
        }

        PushLog.info(this.tag, "[UPNSService] Connecting...");

        if (this.connecting)
        {
            PushLog.info(this.tag, "[UPNSService] isConnecting..." + this.connecting);

            return;
        }

        if (!isNetworkAvailable(context))
        {
            return;
        }

        // Recorded before the PSID check, so even a call that stops for an empty PSID restarts
        // both time guards.
        lastConnectTime = System.currentTimeMillis();
        PushStarter.init(context);

        clientId = PushUtils.readStringSafe("UPNS_PSID", context);
        PushLog.info(this.tag, "[UPNSService] connect mMqttClientId: " + clientId);

        // The PSID is both the client id and the subscribed topic; this return leaves connecting
        // false and arms no retry.
        if(TextUtils.isEmpty(clientId))
        {
            PushLog.warn(this.tag, "[UPNSService] psid is null");
            return;

        } else
        {

            if (this.connection != null && this.connection.isConnected()) {

                this.connecting = false;
                AppLog.info("is connect [ connected ]");
                return;
            }

            this.connecting = true;

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
            {

                @Override
                protected void onPreExecute()
                {
                }

                @Override
                protected Void doInBackground(Void... params)
                {
                    try
                    {
                        boolean isSSL = PushUtils.getBooleanConfig("KEY_IS_UPNS_SSL", context, false);
                        String url = PushUtils.readStringSafe("UPNS_SERVER_URL", context);
                        String ssl_port = PushUtils.readStringSafe("KEY_SSL_PORT", context);
                        String tcp_port = PushUtils.readStringSafe("KEY_TCP_PORT", context);

                        if(isSSL)
                        {
                            url = url.replaceAll("tcp", "ssl");
                            if(!TextUtils.isEmpty(ssl_port) && !TextUtils.isEmpty(tcp_port))
                            {
                                url = url.replaceAll(tcp_port, ssl_port);
                            }
                        } else
                        {
                            url = url.replaceAll("ssl", "tcp");
                            if(!TextUtils.isEmpty(ssl_port) && !TextUtils.isEmpty(tcp_port))
                            {
                                url = url.replaceAll(ssl_port, tcp_port);
                            }
                        }

                        String confirmType = PushUtils.getStringConfig("KEY_RECEIVE_CONFIRM_TYPE", context, "auto");

                        MqttLogSettings.setDebug(PushLog.debugEnabled);
                        MqttLogSettings.saveDebugFlag(PushLog.debugEnabled ? "Y" : "N", context);

                        PushLog.info(tag, "[UPNSService] Request upns server url:" + url);

                        if (!TextUtils.isEmpty(url))
                        {
                            // With manual acks the Paho client does not acknowledge incoming QoS 1
                            // and 2 messages by itself; acknowledgement is left to the code
                            // receiving them.
                            if (!TextUtils.isEmpty(confirmType) && "manual".equals(confirmType)) {
                                connection = new MqttClient(url, clientId, new MemoryPersistence());
                                connection.setManualAcks(true);
                            } else {
                                connection = new MqttClient(url, clientId, new MemoryPersistence());
                            }

                            connection.setCallback(new MessageCallback(context));

                            MqttConnectOptions opts = new MqttConnectOptions();

                            // A persistent session has the broker keep the subscription and queued
                            // QoS 1 messages for this client id between connections, while
                            // MemoryPersistence keeps the client's in-flight state only in memory.
                            opts.setCleanSession(false);
                            PushUtils.getStringConfig("KEY_RECEIVE_CONFIRM_TYPE", context, "auto");
                            // Seconds; 10 unless KEY_MQTT_TIMEOUT is stored, and still 10 if
                            // reading it throws.
                            int timeout = 10;

                            try
                            {
                                timeout = PushUtils.getIntConfig("KEY_MQTT_TIMEOUT", context, 10);
                                AppLog.info("mqtt timeout : " + timeout + " sec");
                            }
                            catch(Exception e) {}

                            opts.setConnectionTimeout(timeout);
                            opts.setKeepAliveInterval((int)PushUtils.getKeepaliveInterval(context));

                            // Hex of String.hashCode of the id: id a has hash 97 and gives 61; a
                            // negative hash gives eight hex digits of its two's complement.
                            String password = Integer.toHexString(clientId.hashCode());
                            opts.setUserName(clientId);
                            opts.setPassword(password.toCharArray());

                            String rollback = PushUtils.getStringConfig("ROLLBACK_CON", context, "N");
                            // Only the user name changes; the flag goes back to N after a
                            // successful subscribe.
                            if("Y".equals(rollback))
                            {
                                opts.setUserName("ROLLBACK_CON");
                            }

                            try
                            {
                                // A failed connect is swallowed, so it never reaches the
                                // MqttException handling below; onPostExecute then finds the
                                // client unconnected and schedules a retry.
                                connection.connect(opts);
                            }
                            catch(Exception e) {}

                            final String finalUrl = url;
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Subscribing runs on the main thread 3.5 s later; if the client is
                            // unconnected or cleared by then, the exception is only printed.
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        connection.subscribe(clientId, 1);
                                        // The only place retry state resets: schedule start, count
                                        // and both persisted backoff steps return to their
                                        // minimum, so the next failure starts the ladders over.
                                        lastScheduleTime = 0;
                                        reconnectCount = 0;

                                        PushLog.info(tag, "[UPNSService] 접속 성공!! upns server url:" +
                                                finalUrl);
                                        PushLog.info(tag, "[UPNSService] 접속 성공!! 접속아이디:" +
                                                clientId + " ::: 구독정보:" + clientId);
                                        PushLog.info(tag, "[UPNSService] 접속 성공!! Keep alive time:" + (int)PushUtils.getKeepaliveInterval(context));
                                        PushLog.info(tag, "[UPNSService] 접속 성공!! Keep alive wait secs:" + (int)PushUtils.getKeepaliveWaitSecs(context));

                                        PushUtils.saveStringConfig("ROLLBACK_CON", "N", context);
                                        PushUtils.saveLongConfig(retryIntervalKey, TimingConfig.retryIntervalMin, context);
                                        PushUtils.saveIntConfig(retryReallocateKey, TimingConfig.reallocateIntervalMin, context);
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }, 3500);
                        }
                    }
                    catch (Exception e)
                    {
                        connecting = false;
                        if (e instanceof MqttException) {
                            MqttException me = (MqttException) e;

                            // The code is logged in every case; codes 6 and invalid client id only
                            // add a message, and retry scheduling is left to onPostExecute.
                            if(me.getReasonCode() == 6)
                            {
                                PushLog.info(tag, "[UPNSService] ResponseCode: 6 (접속할 다른 서버를 알아내는 로직 구현해야함.)");

                            }
                            else if(me.getReasonCode() == MqttException.REASON_CODE_INVALID_CLIENT_ID)
                            {
                                PushLog.info(tag, "[UPNSService] ResponseCode: 2 (해당 클라이언트아이디 허용하지 않음.)");
                            }

                            PushLog.info(tag, "[UPNSService] ResponseCode: " + me.getReasonCode());
                            AppLog.error(AppLog.exception(e));

                        }
                        else
                        {
                            AppLog.error(AppLog.exception(e));
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result)
                {
                    // Runs before the delayed subscribe, so the check reflects only whether
                    // connect succeeded.
                    connecting = false;
                    if((connection == null || !connection.isConnected()))
                    {
                        scheduleReconnect(context);
                    }


                    // With no network too, a second call replaces the timer just armed with a
                    // fixed 60 s one; both calls advance the persisted step.
                    if(!UPNSJobService.isNetworkAvailable(context))
                    {
                        scheduleReconnectAfter(context, 60 * 1000);
                    }

                }

            };

            AppLog.info(task.getStatus().toString());

            if (task.getStatus() != AsyncTask.Status.PENDING)
            {
                task.executeOnExecutor(executor);
            }

            try
            {
                PushLog.info(this.tag, "[UPNSService] Start 상태:" + task.getStatus());
                // A freshly built task is always PENDING, so it starts here. A non-main caller
                // then blocks up to 6 s holding the lock; with the default 10 s connect timeout
                // the wait can end first, sending TimeoutException to the catch below.
                if (task.getStatus() == AsyncTask.Status.PENDING) {
                    task.executeOnExecutor(executor);
                    // The main thread doesn't wait for the network: there onPostExecute schedules the reconnect.
                    if (Looper.myLooper() != Looper.getMainLooper()) task.get(6000, TimeUnit.MILLISECONDS);
                }
            }
            catch (Exception e)
            {
                // If the client is still unconnected, a running task is cancelled with interrupt,
                // the attempt is marked finished, the client dropped and a backoff retry
                // scheduled; a connected client is left alone.
                PushLog.warn(this.tag, "[UPNSService] Connection Error: " + e.getMessage() + "::: mConnectTask.getStatus(): " + task.getStatus() + " :::mConnection: " + connection);
                if (this.connection == null || !this.connection.isConnected())
                {
                    if (task.getStatus() == AsyncTask.Status.RUNNING)
                    {
                        task.cancel(true);
                        task = null;
                    }

                    this.connecting = false;

                    this.connection = null;
                    AppLog.info("scheduleReconnt 01");
                    scheduleReconnect(context);
                }
            }

            this.connectTask = task;

        }
    }

    /**
     * Cancelling the Timer discards its pending task and ends its thread; clearing the field makes
     * the next schedule create a new one.
     */
    public final void cancelScheduledReconnect()
    {
        if (this.reconnectTimer != null)
        {
            this.reconnectTimer.cancel();
            this.reconnectTimer = null;
        }
    }

    public Timer reconnectTimer = null;

    public void resetConnectTime()
    {
        this.lastConnectTime = 0;
    }

    /**
     * Takes PushConfig from the push_config_info extra or from UpnsPushManager; for any type but
     * GCM it fetches server config first when online, or goes straight to startConnection.
     */
    public void actionStart(Context context, Intent intent)
    {

        PushLog.info(tag, tag + " upnsservice actionStart");

        if(intent.getSerializableExtra("push_config_info") != null) {
            PushConfig push_config_info = (PushConfig) intent.getSerializableExtra("push_config_info");

            pushConfig = push_config_info;

            if(push_config_info != null) {
                PushUtils.saveStringConfig("RESTART_INTERVAL", push_config_info.getRestartInterval(), context);
                PushUtils.saveStringConfig("API_TYPE", push_config_info.getPushType(), context);
                PushUtils.saveStringConfig("KEY_RECEIVE_CONFIRM_TYPE", push_config_info.getReceiveConfirmType(), context);

                try{

                    // Seconds to milliseconds: 30 gives 30000; a non-numeric value falls back to
                    // 60000 and reloads the config.
                    TimingConfig.restartIntervalMs = Integer.parseInt(push_config_info.getRestartInterval()) * 1000;

                } catch(Exception e){
                    TimingConfig.restartIntervalMs = 60000;
                    try {
                        UpnsPushManager.getInstance().init(context);
                        pushConfig = UpnsPushManager.getInstance().getPushConfig(context);
                    }catch (Exception ex){}
                }
            }
        }

        // File logging is applied only when the config is loaded here, not when it came from the
        // intent.
        if (pushConfig == null) {
            UpnsPushManager.getInstance().init(context);
            pushConfig = UpnsPushManager.getInstance().getPushConfig(context);

            if(pushConfig != null && pushConfig.isFileLog())
            {
                PushLog.applyFileLog(context, "Y", true);
            }
        }

        if (pushConfig != null && !pushConfig.getPushType().equals("GCM") )
        {
            if(PushUtils.checkNetwork(context))
            {
                AppLog.info(" [upnsservice actionStart] network true.");
                // The connection starts only on RESULT_CODE 200; 500 re-registers with the stored
                // CUID and CNAME when a CUID exists, and other outcomes are only logged.
                new ServerConfigTask()
                {
                    @Override
                    public void onResult(Map result)
                    {
                        try
                        {
                            if(result == null)
                            {
                                AppLog.info("result is null");
                                return;
                            }

                            PushLog.info(tag, "SERVER CONFIG task Completed! resultCode:: " + result.toString());

                            if(!result.isEmpty() && result.containsKey("RESULT_CODE"))
                            {
                                if (((String) result.get("RESULT_CODE")).equals("200"))
                                {
                                    startConnection(context);
                                    AppLog.info("start");
                                } else {
                                    AppLog.info("result code :" + result.get("RESULT_CODE"));
                                    if(((String) result.get("RESULT_CODE")).equals("500"))
                                    {
                                        String cuid = PushUtils.readStringSafe("CUID", context);

                                        if(!TextUtils.isEmpty(cuid))
                                        {
                                            String cname = PushUtils.readStringSafe("CNAME", context);
                                            UpnsPushManager.getInstance().registerWithPermission(context, cuid, cname);
                                        }
                                    }
                                }
                            }
                            else
                            {
                                AppLog.info("result key is null");
                            }
                        }
                        catch(Exception e){}
                    }
                }.start(context);
            }
            else
            {
                // connect returns early without network, but startConnection still registers
                // connectivityReceiver, which connects when the network returns.
                startConnection(context);
            }
        }
        else
        {
            PushLog.warn("UPNSService", "[UPNSService] UPNS SERVICE ActionStop.");
        }
    }

    public void setReconnectEnabled(boolean reconnectEnabled)
    {
        this.reconnectEnabled = reconnectEnabled;
    }

    /**
     * Acts only when KEY_USE_SCREEN_LOCK is true, the default. Acquiring creates the lock lazily
     * and holds it with no timeout; release is posted 500 ms later, after which the field is
     * nulled so the next acquire builds a new lock.
     */
    public void setScreenWakeLock(boolean acquire, Context context)
    {
        try
        {
            boolean useScreenLock = PushUtils.getBooleanConfig("KEY_USE_SCREEN_LOCK", context, true);

            if(useScreenLock)
            {
                wakeLockHeld = acquire;

                if (wakeLock == null) {
                    if (context != null) {
                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "MPUSH:POWER");
                    }
                }

                if (acquire) {
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                } else {

                    // 0.5초 후 Lock 해제
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (wakeLock != null) {

                                if (wakeLock.isHeld()) {
                                    wakeLock.release();
                                }

                                wakeLock = null;
                            }
                        }
                    }, 500);
                }
            }
        }
        catch (Exception e) { }
    }

    public boolean isReconnectEnabled()
    {
        return reconnectEnabled;
    }


    public boolean isWakeLockHeld()
    {
        return wakeLockHeld;
    }

    public synchronized void reconnectIfNecessary(Context context)
    {
        long currentTimeMills = System.currentTimeMillis();
        // Without network a retry is armed but execution continues; if the time guard passes, the
        // branch below arms another, replacing this one.
        if (!isNetworkAvailable(context))
        {
            scheduleReconnectAfter(context, TimingConfig.reconnectDelayMs);
        }

        // Calls within 10 s of the last attempt are dropped without scheduling anything. Example:
        // a timer firing 5 s after connect passes actionReconnect's 3 s guard but stops here.
        if(currentTimeMills - this.lastConnectTime <= 10000)
        {
            AppLog.verbose("reconnectIfNecessary_not yet time to reconnect.");
            return;
        }

        // UPNS 서비스 중지
        if(PushUtils.getBooleanConfig("UPNS_STOP", context, false))
        {
            disconnect();
            AppLog.info("UPNS STOP");
            return;
        }

        if (handleReceiver == null)
        {
            handleReceiver = new ServiceHandleReceiver();

            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);

            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(handleReceiver, filter, Context.RECEIVER_EXPORTED);
            }
            else {
                context.getApplicationContext().registerReceiver(handleReceiver, filter);
            }

            AppLog.debug("addAction [SCREEN_ON, SCREEN_OFF,PACKAGE_RESTARTED] ");
        }

        PushLog.info(tag, "[UPNSService] reconnectIfNecessary Reconnecting...");

        // A connected client is only asked to reconnect; the count stays unchanged.
        if (this.connection != null && this.connection.isConnected()) {
            PushLog.info(tag, "[UPNSService] reconnectIfNecessary else.");
            try
            {
                this.connection.reconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {

            if (!isNetworkAvailable(context))
            {
                AppLog.info("isNetworkAvailable : false");
                scheduleReconnectAfter(context, TimingConfig.reconnectDelayMs);
                return;
            }

            PushLog.info(tag, "[UPNSService] Reconnecting...isNetworkAvailable");
            PushLog.info(tag, "[UPNSService] Reconnecting...mReconnectCount: " + reconnectCount);

            String reallocation = PushUtils.readStringSafe("UPNS_SERVER_URL", context);

            // Needs isVersionAbove4, a stored URL and at least three plain rounds since the last
            // reset.
            if (PushUtils.isVersionAbove4(context) && !TextUtils.isEmpty(reallocation) && this.reconnectCount >= 3)
            {
                Random rand = new Random();

                int nextRetryInterval = PushUtils
                        .getIntConfig(retryReallocateKey, context,
                                TimingConfig.reallocateIntervalMin);

                // The stored step cycles min, mid, max, then back to min, since any other value
                // resets it. The delay uses the value read before stepping: stored min gives 1 to
                // min ms and stores mid. A non-positive stored value makes nextInt throw.
                int newRetryInterval = TimingConfig.reallocateIntervalMin;

                if (nextRetryInterval == TimingConfig.reallocateIntervalMin)
                {
                    newRetryInterval = TimingConfig.reallocateIntervalMid;
                }
                else if (nextRetryInterval == TimingConfig.reallocateIntervalMid)
                {
                    newRetryInterval = TimingConfig.reallocateIntervalMax;
                }

                PushUtils.saveIntConfig(retryReallocateKey, newRetryInterval, context);

                // 구간을 뒤려서 한번에 집중 요청을 방지함.
                int scheduleInterval = rand.nextInt(nextRetryInterval) + 1;
                this.reconnectCount = 0;

                PushLog.info(tag, "[UPNSService] Reconnecting...interval: " + scheduleInterval);
                Intent resultIntent = new Intent();
                resultIntent.setClass(context, ServiceHandleReceiver.class);
                resultIntent.setAction(context.getPackageName() + ".RESTART_PUSHSERVICE");
                resultIntent.putExtra("ACTION", ".REALLOCATE_PUSHSERVICE");
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Handler handler = new Handler(Looper.getMainLooper());
                // actionReallocate then draws a second delay from the newly stored step before
                // refreshing, so the wait is the sum of two draws.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        actionReallocate(context);
                    }
                }, scheduleInterval);
            }
            else
            {
                // Runs connect on a new thread, so its wait of up to 6 s blocks that thread, not
                // the caller.
                this.reconnectCount += 1;

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        connect(context);
                    }
                }).start();
            }
        }

    }

    public void scheduleReconnect(Context context)
    {
        scheduleReconnectAfter(context, -1);
    }

    /**
     * Advances the persisted step and arms a new Timer, replacing any pending one, to call
     * reconnect. The delay is the new step: stored min waits mid, then max, then min. A delay
     * other than -1 overrides the wait but still advances the step.
     */
    public void scheduleReconnectAfter(Context context, int reconnectDelayMs)
    {
        PushLog.info(this.tag, "[UPNSService] scheduleReconnect...");
        if (this.lastScheduleTime == 0)
        {
            this.lastScheduleTime = System.currentTimeMillis();
        }

        long now = System.currentTimeMillis();
        long elapsed = now - this.lastScheduleTime;
        PushLog.info(this.tag, "[UPNSService] (현재시간-시작시간) = 경과시간: (" + now + "-" + this.lastScheduleTime + ") =" + elapsed + "ms.");

        long nextRetryInterval = PushUtils.getLongConfig(retryIntervalKey, context, TimingConfig.retryIntervalMin);

        long newRetryInterval = TimingConfig.retryIntervalMin;

        if (nextRetryInterval == TimingConfig.retryIntervalMin)
        {
            newRetryInterval = TimingConfig.retryIntervalMid;
        }
        else if (nextRetryInterval == TimingConfig.retryIntervalMid)
        {
            newRetryInterval = TimingConfig.retryIntervalMax;
        }

        // Same string as retryIntervalKey, so this overwrites the value just read.
        PushUtils.saveLongConfig("retryInterval", newRetryInterval, context);

        try
        {
            cancelScheduledReconnect();
            TimerTask timerTask = createReconnectTask(context);
            // Each schedule creates a Timer thread that runs the task once, after the given
            // milliseconds.
            this.reconnectTimer = new Timer();
            if (reconnectDelayMs == -1)
            {
                AppLog.debug("[UPNSService] scheduleReconnect: " + newRetryInterval + "ms.");
                reconnectTimer.schedule(timerTask, newRetryInterval);
            }
            else
            {
                AppLog.debug("[UPNSService] scheduleReconnect: " + reconnectDelayMs + "ms.");
                reconnectTimer.schedule(timerTask, reconnectDelayMs);

            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }

    public final TimerTask createReconnectTask(final Context context)
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
                Intent resultIntent = new Intent();
                resultIntent.setClass(context, ServiceHandleReceiver.class);
                resultIntent.setAction(context.getPackageName() + ".RESTART_PUSHSERVICE");
                resultIntent.putExtra("ACTION", ".RESTART_PUSHSERVICE");
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reconnect(context);
            }
        };
    }

    public void reconnect(Context context)
    {
        actionReconnect(context, true);
    }

    /**
     * The message text is used as the topic with an empty payload, sent only when connected.
     */
    public void publish(Context context, String msg)
    {
        publishTopic(msg);
    }

    /**
     * A PSID or URL change while connected and online closes the client at once so the next
     * connect reads the new values; reconnectIfNecessary runs in every case, subject to its 10 s
     * guard.
     */
    public void onConfigChanged(Context context, String key, String value)
    {
        if(PushUtils.checkNetwork(context) && !TextUtils.isEmpty(key))
        {
            if(this.connection != null && this.connection.isConnected())
            {
                try
                {
                    if("CHANGED_PSID".equals(key) || "CHANGED_UPNS_URL".equals(key))
                    {
                        this.connection.disconnect(0);
                        this.connection = null;
                        this.reconnectCount = 0;
                    }
                }
                catch (MqttException e)
                {
                    e.printStackTrace();
                }
            }
        }

        reconnectIfNecessary(context);
    }

    public final void subscribe(Context context)
    {
        try
        {
            if (this.connection != null && this.connection.isConnected())
            {
                this.connection.subscribe(clientId, 1);
                AppLog.info("subscribe [" + clientId + "]");
            }
            else
            {
                connect(context);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void publishTopic(String topic)
    {
        try
        {
            if(this.connection != null && this.connection.isConnected())
            {
                this.connection.publish(topic, new MqttMessage());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When online with a stored URL, the startReallocate result closes the client and runs
     * reconnectIfNecessary, so the next connect rereads UPNS_SERVER_URL; otherwise it only logs.
     */
    public final void refreshServerInfo(final Context context)
    {
        final String url = PushUtils.readStringSafe("UPNS_SERVER_URL", context);
        if (PushUtils.checkNetwork(context) && !TextUtils.isEmpty(url))
        {
            new ServerConfigTask()
            {
                @Override
                public void onResult(Map result)
                {

                    PushLog.info(tag, tag + " RECONNECT_SERVERINFO task Completed! resultCode:: " + result.toString());

                    if (connection != null && connection.isConnected())
                    {
                        try
                        {
                            connection.disconnect(0);
                            connection = null;
                            reconnectCount = 0;
                        }
                        catch (MqttException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    reconnectIfNecessary(context);
                }
            }.startReallocate(context);
        }
        else
        {
            if(TextUtils.isEmpty(url))
            {
                AppLog.info("UPNS SERVER INFO( Url ) is NULL");
            }
            else {
                if(!PushUtils.checkNetwork(context))
                {
                    AppLog.info("Network Error: Not connected.");
                }
            }
        }
    }

    /**
     * Ignores calls within 3 s of the last connect, loads pushConfig lazily, requests server
     * config once per process when asked, and always ends in reconnectIfNecessary without waiting
     * for that request.
     */
    public void actionReconnect(Context context, boolean isGetServerInfo)
    {
        if(System.currentTimeMillis() - this.lastConnectTime <= 3000)
        {
            AppLog.verbose("actionReconnect_not yet time to reconnect.");
            return;
        }

        if(pushConfig == null)
        {
            UpnsPushManager.getInstance().init(context);
            pushConfig = UpnsPushManager.getInstance().getPushConfig(context);
            if(pushConfig != null && pushConfig.isFileLog())
            {
                PushLog.applyFileLog(context, "Y", true);
            }
        }

        if(!serverConfigRequested && isGetServerInfo)
        {
            new ServerConfigTask()
            {
                @Override
                public void onResult(Map result)
                {
                    try
                    {
                        JSONObject jso = new JSONObject(result);
                        AppLog.info(jso.toString(2));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start(context);
            // Set right after starting, so later calls skip the request even if it fails.
            serverConfigRequested = true;
        }

        reconnectIfNecessary(context);
    }

    public void resubscribe(Context context){
        subscribe(context);
    }

    public void actionReallocate(Context context)
    {
        Random rand = new Random();
        // Random delay of 1 to N ms, N being the stored reallocation step, before
        // refreshServerInfo runs on the context's main looper.
        int scheduleInterval = rand.nextInt(PushUtils.getIntConfig(retryReallocateKey, context, TimingConfig.reallocateIntervalMin)) + 1;
        PushLog.info(tag, "[UPNSService] actionReallocate...interval: " + scheduleInterval);

        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                refreshServerInfo(context);
            }
        }, scheduleInterval);

    }

    /**
     * Drops a connected client and zeroes the count, then calls reconnectIfNecessary, so a new
     * attempt follows unless the 10 s guard or UPNS_STOP stops it.
     */
    public void cancelReconnect(Context context)
    {
        PushLog.info(tag, "[UPNSService] cancelReconnect...");
        if (this.connection != null && this.connection.isConnected()) {
            try
            {
                this.connection.disconnect(0);
                this.connection = null;
                this.reconnectCount = 0;
            }
            catch (MqttException e)
            {
                e.printStackTrace();
            }
        }

        reconnectIfNecessary(context);
    }


}
