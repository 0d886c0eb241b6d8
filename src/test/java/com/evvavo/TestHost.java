package com.evvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.YogaServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

/**
 * The host's part for tests and the start: the yoga server stand-in once per Robolectric sandbox
 * (setUp points the JVM-wide settings below at the current sandbox's stand-in), reached at the
 * app's own server host through the JVM's HTTP and HTTPS proxy settings (127.0.0.1 stays direct),
 * with HTTPS connections trusting the certificate of its HTTPS side, the SD card mounted, and media
 * known to MediaPlayer.
 */
public final class TestHost {

	private static String serverPort;
	private static SSLSocketFactory serverTrust;

	public static void setUp() throws Exception {
		// Only the first call in a sandbox starts the server and builds the trust, as these
		// statics live per sandbox.
		if (serverPort == null) {
			// Port 0 lets the system pick a free port.
			serverPort = String.valueOf(YogaServer.start(0).getAddress().getPort());
			KeyStore trust = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(YogaServer.trustStore)) {
				trust.load(in, YogaServer.PASSWORD.toCharArray());
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trust);
			SSLContext tls = SSLContext.getInstance("TLS");
			// No key managers, so the client presents no certificate; a null random source takes
			// the default.
			tls.init(null, tmf.getTrustManagers(), null);
			serverTrust = tls.getSocketFactory();
		}
		// Set on every call, not just the first: the properties are JVM-wide and another sandbox
		// may have pointed them at its own server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", serverPort);
		System.setProperty("https.proxyHost", "127.0.0.1");
		// HTTPS goes through the server's separate proxy port, not serverPort.
		System.setProperty("https.proxyPort", String.valueOf(YogaServer.httpsProxyPort));
		HttpsURLConnection.setDefaultSSLSocketFactory(serverTrust);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports 60000 ms, so MediaPlayer knows whatever media the app plays.
		ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Runs what the main looper has queued (the looper is paused). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view id of a, then idles. */
	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Asserts the screen from opened next is of class type, and builds it from that intent. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Runs the main looper until the condition holds (the app's threads talk to the server). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds with 50 ms sleeps: about ten seconds, plus idling time, before failing.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Checked after idling, so results the app's threads posted to the looper are seen.
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting");
	}
}
