/*
 * Shows an incoming push message in a non-cancelable alert dialog over the lock screen and can
 * read it aloud. onCreate sets the window flags and calls showPopup; onNewIntent swaps in the new
 * intent and calls showPopup again, which first clears the previous dialog and any pending speech.
 * Speech is posted on the shared handler with a delay, so dismissDialog must remove those
 * callbacks whenever the popup closes, whether by its button, by back or in onDestroy.
 */
package kr.go.syvatia.disasteralert_eng.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import kr.go.syvatia.disasteralert_eng.App;

import app.common.AppPrefs;
import util.ActivitySetup;

public class PushPopupActivity extends Activity {
    public AlertDialog dialog;
    public Context context;
    public App app;
    public Window window;
    /**
     * The handler is created on the thread that constructs the activity, so the delayed speech
     * runnable runs on that thread's looper.
     */
    public Handler handler = new Handler();

    /**
     * Cancels speech that has not started yet. Stops speech only when a dialog was showing, so a
     * repeated call does nothing more.
     */
    public final void dismissDialog() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            TTSManager.instance.stop();
        }
    }

    /**
     * Cuts the message right after the first listed suffix found, dropping any text after it while
     * keeping the suffix itself. The search follows list order, and both capitalisations are
     * listed because indexOf is case-sensitive.
     */
    public final String stripTranslatedSuffix(String message) {
        List<String> suffixes = new ArrayList();
        suffixes.add("(Translated by Google)");
        suffixes.add("(Translated by google)");
        suffixes.add("(由谷歌翻译)");
        suffixes.add("(由Google翻譯)");
        suffixes.add("(Googleによって翻訳されました)");
        suffixes.add("(แปลโดย google)");
        suffixes.add("(แปลโดย Google)");
        suffixes.add("(được dịch bởi Google)");
        suffixes.add("(được dịch bởi google)");
        suffixes.add("(Google翻訳)");
        suffixes.add("(google翻訳)");
        for (String suffix : suffixes) {
            int index = message.indexOf(suffix);
            if (index != -1) {
                Log.d("TTS", "Filtered : " + suffix);
                // For example, "Flood alert (Translated by Google) tail" returns "Flood alert
                // (Translated by Google)".
                return message.substring(0, index + suffix.length());
            }
        }
        return message;
    }

    public final void showPopup() {
        // Clearing first means a second intent replaces the old dialog and cancels its speech,
        // instead of stacking a second dialog on top.
        dismissDialog();
        this.window = getWindow();
        this.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        final String message = getIntent().getStringExtra("MESSAGE");
        String title = "Emergency Ready App";
        String buttonText = "Close";
        String lang = this.app.getLanguage();
        // 65535 matches none of the cases below, so any other language code keeps the default
        // title and button text.
        char c = 65535;
        // This switches on String.hashCode with an equals check in each case. For "CN", 67 * 31 +
        // 78 = 2155 selects the first case, and the equals test rejects any other string with the
        // same hash.
        switch (lang.hashCode()) {
            case 2155:
                if (lang.equals("CN")) {
                    c = 1;
                    break;
                }
                break;
            case 2691:
                if (lang.equals("TW")) {
                    c = 2;
                    break;
                }
                break;
            case 2718:
                if (lang.equals("US")) {
                    c = 0;
                    break;
                }
                break;
            case 2374:
                if (lang.equals("JP")) {
                    c = 3;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                title = "Emergency Ready App";
                buttonText = "Close";
                break;
            case 1:
                title = "紧急应对软件";
                buttonText = "Close";
                break;
            case 2:
                title = "緊急應對軟件";
                buttonText = "Close";
                break;
            case 3:
                title = "防災情報アプリ";
                buttonText = "閉じる";
                break;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TTSManager.instance.stop();
                PushPopupActivity.this.dismissDialog();
                PushPopupActivity.this.finish();
            }
        });
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Because the dialog is not cancelable, touching outside it or pressing the back key does
        // not dismiss it.
        alertDialog.setCancelable(false);
        this.dialog = alertDialog.create();
        this.dialog.show();
        if (AppPrefs.isUseTts(this)) {
            // Speech starts 2000 ms after the dialog appears. If the popup closes sooner,
            // dismissDialog removes this runnable and nothing is spoken.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TTSManager.instance.init(PushPopupActivity.this, new TTSManager.OnInitListener() {
                        @Override
                        public void onInit(boolean init) {
                            // A failed init leaves the message unspoken, with no retry.
                            if (init) {
                                Log.d("TTSManager", "message: " + message);
                                String filteredMessage = PushPopupActivity.this.stripTranslatedSuffix(message);
                                TTSManager.instance.speak(filteredMessage, PushPopupActivity.this.context);
                            }
                        }
                    });
                }
            }, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (App) getApplicationContext();
        this.context = this;
        getIntent().getStringExtra("MESSAGE");
        // requestWindowFeature must run before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        new ActivitySetup(this).apply();
        showPopup();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.e("PushPopupActivity", "PushPopupActivity onNewIntent()");
        // Without setIntent, getIntent in showPopup would still return the first intent and show
        // its old message.
        setIntent(intent);
        showPopup();
    }

    @Override
    public void onBackPressed() {
        dismissDialog();
        finish();
    }

    @Override
    public void onDestroy() {
        // Removes any pending speech runnable so it cannot fire after destroy, and dismisses a
        // dialog that is still showing.
        dismissDialog();
        super.onDestroy();
    }
}
