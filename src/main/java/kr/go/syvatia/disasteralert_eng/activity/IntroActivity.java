/*
 * On create, runs the two native checks on the main thread and queues START_MENU or REFUSE to a
 * main-looper handler. The handler either opens ActivityMenu or shows a refusal toast, and in both
 * cases it finishes this activity so that Back does not return here.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.LayoutResIds;
import app.common.StringRes;
import app.device.CommonUtils;
import kr.go.syvatia.disasteralert_eng.JNI;

/**
 * Launcher. Runs the native rooting and debugging-tool checks, then opens the main menu, or
 * refuses to go on when either check finds something.
 */
public class IntroActivity extends AppCompatActivity {
	public static final int START_MENU = 0;
	public static final int REFUSE = 1;

	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == START_MENU) {
				startActivity(new Intent(IntroActivity.this, ActivityMenu.class));
			} else {
				Toast.makeText(IntroActivity.this, StringRes.intro_refused, Toast.LENGTH_LONG).show();
			}
			finish();
		}
	};

	public Object getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResIds.activity_intro);
		JNI jni = new JNI(this);
		// || short-circuits, so when the rooting check finds something the debugging-tool check is
		// not run.
		boolean refused = jni.checkForRooting() || jni.checkDebugTool();
		CommonUtils.invokeHandlerMethod(this, "sendEmptyMessage", refused ? REFUSE : START_MENU);
	}
}
