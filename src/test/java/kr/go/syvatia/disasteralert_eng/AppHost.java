/*
 * Follows the app's own navigation. Each activity is built and its main looper work run, then the
 * activity it started is built from that intent, until none remains. Each screen's visible texts,
 * buttons and described clickable views are printed as lines under the screen name.
 */
package kr.go.syvatia.disasteralert_eng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.go.syvatia.disasteralert_eng.activity.IntroActivity;

/**
 * Starts the app under Robolectric from its launcher and prints what each screen shows. Run by
 * the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(activity);
		Intent next;
		// Stops at the first activity that started nothing, or whose intent names no component.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			print(activity);
		}
	}

	static void print(Activity activity) {
		// Finished activities are still printed, marked "(finished)".
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView(), "  ");
	}

	static void print(View view, String indent) {
		// Returning here also skips every child of a hidden view.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Button text is bracketed, e.g. [OK], to set it apart from plain text.
			System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
		} else if (view.isClickable() && view.getContentDescription() != null) {
			System.out.println(indent + "[" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children get the same indent, so depth in the view tree is not shown.
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
		}
	}
}
