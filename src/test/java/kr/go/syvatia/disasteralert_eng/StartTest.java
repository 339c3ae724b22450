package kr.go.syvatia.disasteralert_eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.ViewResIds;
import kr.go.syvatia.disasteralert_eng.activity.ActivityMenu;
import kr.go.syvatia.disasteralert_eng.activity.IntroActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void introOpensTheMenuWithItsButtons() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(ActivityMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());

		ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, next).setup().get();
		for (int id : new int[] {ViewResIds.button_search_shelter_menu, ViewResIds.embassyInfoBtn, ViewResIds.disasterAlterBtn}) {
			assertTrue(((Button) menu.findViewById(id)).getText().length() > 0);
		}
		assertEquals(menu.titles[menu.indexes[0]], ((TextView) menu.findViewById(ViewResIds.title_safety_guide_1)).getText().toString());

		// back twice within two seconds leaves the menu
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(menu.isFinishing());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void nativeChecksFindNoRootOrDebuggerHere() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).get();
		JNI jni = new JNI(intro);
		assertFalse(jni.checkForRooting());
		assertFalse(jni.checkDebugTool());
		assertEquals(intro, jni.getActivity());
	}
}
