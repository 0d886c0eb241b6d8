/*
 * Launches the welcome screen under Robolectric, lets its delayed work run, and builds whichever
 * activity it started next from that intent. After a pause for background threads, it renders that
 * screen's window into a PNG under target and prints the class name and the file path.
 * TestHost.setUp runs first so that network calls reach the local server.
 */
package com.evvavo;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evvavo.activity.WelcomeActivity;

/**
 * The app's start (README): launches WelcomeActivity with the server stand-in, follows it to the
 * screen it opens, prints that screen's name and saves target/screen.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestHost.setUp();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the paused main looper by two seconds so the welcome screen's delayed posts
		// fire; until then it has started nothing to follow.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		// Gives the new screen's own threads a second, then runs what they posted to the main
		// looper before the capture.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen shown: " + screen.getClass().getSimpleName() + ", saved "
				+ png.getAbsolutePath());
	}
}
