/*
 * Checks where the welcome screen leads once its two-second wait has run: to GuidanceActivity on
 * first launch, to HomeActivity once the "yoga" preference holds a value, and to no screen when
 * back is pressed first.
 */
package com.evvavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.KeyEvent;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private Intent launch() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the main looper clock two seconds so the delayed work runs, after which the
		// screen is finishing.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsGuidanceThenHomeOnceStored() {
		assertEquals(GuidanceActivity.class.getName(), launch().getComponent().getClassName());

		// Stores the value the welcome screen checks; commit writes it at once, so the next launch
		// already sees it.
		RuntimeEnvironment.getApplication().getSharedPreferences("yoga", 0).edit()
				.putString("yoga", "yoga").commit();
		assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void backDuringTheWelcomeImageOpensNoScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Back pressed before the wait ends finishes the screen without starting any other.
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
