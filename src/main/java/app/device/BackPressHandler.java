/*
 * Turns back presses into a two-step exit: the first press shows an exit toast, and a second press
 * within 2000 ms cancels it and finishes the activity.
 */
package app.device;

import android.app.Activity;

import kr.go.syvatia.disasteralert_eng.App;

import app.common.StringRes;

/**
 * Back Pressed Handler
 */
public class BackPressHandler {
	
	public long lastBackPressTime = 0;
	public Activity activity;
	public App app;

	
	public BackPressHandler(Activity activity) {
		this.activity = activity;
		this.app = (App)activity.getApplication();
	}

    public void onBackPress() {
		
		// A press at 10000 sets the window end to 12000, so a press at 11500 exits and one at
		// 12500 prompts again.
		if(System.currentTimeMillis() > lastBackPressTime + 2000 ) {
			lastBackPressTime = System.currentTimeMillis();
			app.showToast(activity, activity.getString(StringRes.exit_message));
			return;
		}

		if (System.currentTimeMillis() <= lastBackPressTime + 2000 ) {
			app.cancelToast();
			activity.finish();
		}
	}

}
