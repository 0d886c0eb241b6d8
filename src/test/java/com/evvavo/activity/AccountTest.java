/*
 * Drives the account screens under Robolectric against the local test server: registering with a
 * camera or gallery avatar, logging in, recovering a password and changing the portrait, plus the
 * toast that each bad input gets. Each test starts from TestHost.setUp, an in-process media
 * provider that answers gallery queries, and the path of the avatar file that accepted crops are
 * written to. The helpers fill forms, click, and poll the main looper until a toast or a finish
 * shows, because the app talks to the server on its own threads.
 */
package com.evvavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.evvavo.TestHost.click;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evvavo.TestHost;
import com.evvavo.app.YogaApplication;
import com.evvavo.sdcard.SDCardUtil;
import com.evvavo.util.HttpUtil;

/** Email login, QQ/Weibo, register with avatar, forgot password, change portrait. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/** The phone's media store: a picked image's row has its path in the _data column of the
	 *  columns given (column 1 unless a case says otherwise); scanning a file (done for the
	 *  camera's output Uri) answers the file's own Uri. */
	public static class Media extends ContentProvider {
		/**
		 * The file path that the next query reports in _data; pickAvatar sets it before it
		 * delivers a gallery result.
		 */
		static String picked;
		/**
		 * Chosen per test so that _data sits at a different index. A row's add by column name
		 * fills only the columns listed here, so _display_name appears only when it is included.
		 */
		static String[] columns;

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(columns);
			c.newRow().add("_id", 1).add("_display_name", "picked.jpg").add("_data", picked);
			return c;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * onCreate must return true for the provider to register; the write operations change
		 * nothing and report nothing done.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri u) { return "image/jpeg"; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The saved avatar file; the tests decode it and read the centre pixel to see which crop
	 * colour was kept.
	 */
	private String admin;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// Registers Media under the MediaStore authority, so the app's media queries and calls
		// reach it.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		// The default puts _data at index 1; galleryPathIsReadFromTheDataColumn moves it to index
		// 2.
		Media.columns = new String[] { "_id", "_data" };
		admin = SDCardUtil.getSDPath("file/") + "admin";
	}

	// ---- screens ----

	@Test
	public void newUserRegistersWithAvatarThenLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity reg = follow(login, R.id.register, RegisterActivity.class);
		// The camera source with a blue crop goes first, since registerRules shows that
		// registration is refused without an avatar.
		pickAvatar(reg, true, Color.BLUE);
		String email = newEmail(), nick = "莲花" + email.substring(3, 9);
		fill(reg, nick, email, "secret77");
		click(reg, R.id.register_checkbox);
		click(reg, R.id.register_determine);
		// The screen finishes only after the server answers, so a single idle would not be enough.
		TestHost.waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// the login screen got the new account from the register broadcast
		assertEquals(email, text(login, R.id.register_activity_password1));
		assertEquals("secret77", text(login, R.id.register_activity_password2));

		// Logs in with the address and password that the register broadcast filled in.
		click(login, R.id.study_list_plan_startDate);
		TestHost.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		YogaApplication app = (YogaApplication) RuntimeEnvironment.getApplication();
		// 2 is the logged-in state, while loginRules expects 1 after failed attempts.
		assertEquals(2, app.LOGIN_STATE);
		assertEquals(nick, app.nickname); // the nickname the server stored at registration
		assertEquals("yoga", app.loginType);
		// The crop was saved locally as the avatar, and its centre pixel keeps the chosen colour.
		assertEquals(Color.BLUE, decode(admin).getPixel(150, 150));
		// the avatar reached the server for this user
		String userid = app.getSharedPreferences("loginData", 0).getString("userid", "");
		// The avatar address is derived from the API root by replacing api.php, so ".../api.php"
		// becomes ".../files/avatar/<userid>.jpg".
		URL avatar = new URL(HttpUtil.WEB_ROOT.replace("api.php", "files/avatar/" + userid + ".jpg"));
		// The upload runs on the app's threads, so the test polls until the server serves the
		// file.
		TestHost.waitFor(() -> ((HttpURLConnection) avatar.openConnection()).getResponseCode() == 200);
		try (InputStream in = avatar.openStream()) {
			Bitmap up = BitmapFactory.decodeStream(in);
			assertEquals(300, up.getWidth());
			int px = up.getPixel(150, 150); // JPEG: blue, near enough
			assertTrue(Color.blue(px) > 240 && Color.red(px) < 16 && Color.green(px) < 16);
		}
	}

	@Test
	public void qqAndWeiboShowTheStandInsError() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int id : new int[] { R.id.button2, R.id.button1 }) {
			// Resets the toasts so that each button's toast is checked alone, not the one left by
			// the previous button.
			ShadowToast.reset();
			click(login, id);
			assertEquals("授权出错", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(login.isFinishing());
		assertEquals(1, ((YogaApplication) RuntimeEnvironment.getApplication()).LOGIN_STATE);
	}

	@Test
	public void forgotPasswordForKnownAndUnknownEmail() throws Exception {
		String known = newEmail();
		// Creates the known account with a direct form POST instead of going through the screens.
		server("register&email=" + known + "&password=secret77&nickname=yogi");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ForgetThePasswordActivity forget = follow(login, R.id.noPassword, ForgetThePasswordActivity.class);
		click(forget, R.id.study_list_plan_startDate); // empty email: nothing is sent
		// null means that no toast has been shown since setup.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		askPassword(forget, known, "新密码已发送到您的邮箱");
		askPassword(forget, newEmail(), "找回密码失败邮箱错误");
		// With no active network, the screen must show the offline toast rather than send a
		// request.
		noNetwork();
		click(forget, R.id.study_list_plan_startDate);
		assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePortraitFromGallery() throws Exception {
		AddPortraitActivity portrait = Robolectric.buildActivity(AddPortraitActivity.class).setup().get();
		// Removes any avatar left by earlier tests, so that confirming first gives the no-avatar
		// toast.
		new File(admin).delete();
		click(portrait, R.id.register_determine);
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
		click(portrait, R.id.button2);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Cancel only closes the popup.
		popup.getContentView().findViewById(R.id.cancelBtn).performClick();
		assertFalse(popup.isShowing());

		// The gallery source with a red crop, which must replace the missing avatar.
		pickAvatar(portrait, false, Color.RED);
		assertEquals(Color.RED, decode(admin).getPixel(150, 150));
		click(portrait, R.id.register_determine);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(portrait.isFinishing());
		// the side menu refreshes its name and avatar on this broadcast
		assertEquals("login_success", shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().get(0).getAction());
	}

	// ---- rules ----

	@Test
	public void loginRules() throws Exception {
		String email = newEmail();
		server("register&email=" + email + "&password=secret77&nickname=yogi");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The checks run in this order: empty email, empty password, then the server's error
		// codes. Each call waits for its own toast.
		logIn(login, "", "", "请输入邮箱");
		logIn(login, email, "", "请输入密码");
		logIn(login, newEmail(), "secret77", "登录失败邮箱错误"); // -2
		logIn(login, email, "wrong77", "登录失败密码错误"); // -3
		noNetwork();
		logIn(login, email, "secret77", "网络不可用，请检查网络连接");
		assertFalse(login.isFinishing());
		assertEquals(1, ((YogaApplication) RuntimeEnvironment.getApplication()).LOGIN_STATE);
	}

	@Test
	public void registerRules() throws Exception {
		String taken = newEmail();
		server("register&email=" + taken + "&password=secret77&nickname=yogi");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The terms link shows the disclaimer string in an alert dialog.
		click(reg, R.id.register_tk);
		assertEquals(getString(R.string.disclaimer),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		fill(reg, "yogi", newEmail(), "secret77");
		// Agreement is checked before the avatar, and the avatar before the fields, so each step
		// here unlocks the next toast.
		click(reg, R.id.register_determine);
		assertEquals("请先同意服务条款", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.register_checkbox);
		click(reg, R.id.register_determine);
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
		pickAvatar(reg, false, Color.GREEN);
		// Each row is nickname, email, password and expected toast, with the server's negative
		// code noted. A single space gets past the local completeness check and is then refused by
		// the server.
		for (String[] c : new String[][] {
				{ "yogi", "", "secret77", "请把资料填写完整" },
				{ " ", newEmail(), "secret77", "注册失败昵称错误" }, // -1
				{ "yogi", "not-an-email", "secret77", "注册失败邮箱错误" }, // -2
				{ "yogi", newEmail(), "123", "注册失败密码错误" }, // -3
				{ "yogi", taken, "secret77", "注册失败邮箱已经被注册" } }) { // -4
			fill(reg, c[0], c[1], c[2]);
			click(reg, R.id.register_determine);
			// Polls because most rows need a server reply, and the toast must match exactly.
			TestHost.waitFor(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(reg.isFinishing());
	}

	@Test
	public void credentialsGoEncryptedInThePostBodyAndStayOutOfTheLog() throws Exception {
		List<URI> sent = Collections.synchronizedList(new ArrayList<>());
		// HttpURLConnection consults the default ResponseCache with each request's full URI, so
		// this records every address the app requests; returning null lets each request go to the
		// network as usual.
		ResponseCache.setDefault(new ResponseCache() { // sees each request's address
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				sent.add(uri);
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			RegisterActivity reg = follow(login, R.id.register, RegisterActivity.class);
			pickAvatar(reg, false, Color.GREEN);
			fill(reg, "yogi", newEmail(), "secret77");
			click(reg, R.id.register_checkbox);
			click(reg, R.id.register_determine);
			TestHost.waitFor(reg::isFinishing);
			click(login, R.id.study_list_plan_startDate);
			TestHost.waitFor(login::isFinishing);
		} finally {
			// Cleared in finally so that the JVM-wide cache cannot leak into later tests, even
			// when the flow fails.
			ResponseCache.setDefault(null);
		}
		// At least the register and login requests were recorded.
		assertTrue(sent.size() >= 2);
		for (URI uri : sent) {
			// Every request used HTTPS and had no password in its address, so the password must
			// travel in the body.
			assertEquals("https", uri.getScheme());
			assertFalse(uri.toString(), uri.toString().contains("secret77"));
		}
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("loginData", 0)
				.getString("token", "");
		// The stored token has 32 characters, and no log line may contain it.
		assertEquals(32, token.length());
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(log.msg, log.msg.contains(token));
		}
	}

	@Test
	public void galleryPathIsReadFromTheDataColumn() throws Exception {
		// Three columns put _data at index 2, where column 1 holds the display name rather than
		// the path.
		Media.columns = new String[] { "_id", "_display_name", "_data" };
		AddPortraitActivity portrait = Robolectric.buildActivity(AddPortraitActivity.class).setup().get();
		pickAvatar(portrait, false, Color.RED); // the crop gets the picked file's path
		assertEquals(Color.RED, decode(admin).getPixel(150, 150));
		// The register screen must read the path the same way, and its green crop replaces the red
		// one.
		pickAvatar(Robolectric.buildActivity(RegisterActivity.class).setup().get(), false, Color.GREEN);
		assertEquals(Color.GREEN, decode(admin).getPixel(150, 150));
	}

	@Test
	public void portraitWithoutASavedCropIsNotConfirmed() throws Exception {
		AddPortraitActivity portrait = Robolectric.buildActivity(AddPortraitActivity.class).setup().get();
		ShadowActivity sa = shadowOf(portrait);
		// The first pass cancels the camera. The second takes a photo and then cancels the crop.
		// Neither pass may leave an avatar to confirm.
		for (boolean photoTaken : new boolean[] { false, true }) {
			click(portrait, R.id.button2);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.photograph).performClick();
			IntentForResult camera = sa.getNextStartedActivityForResult();
			sa.receiveResult(camera.intent, photoTaken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			IntentForResult crop = sa.getNextStartedActivityForResult();
			if (photoTaken) { // the user backs out of the crop
				sa.receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
			} else {
				assertEquals(null, crop); // no crop of a photo never taken
			}
			click(portrait, R.id.register_determine);
			assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
			assertFalse(portrait.isFinishing());
		}
	}

	// ---- helpers ----

	private static Bitmap decode(String path) throws Exception {
		// Reads the saved image back; BitmapFactory returns null for a file it cannot decode.
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private static String newEmail() {
		return "new" + System.nanoTime() + "@yoga.test";
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Posts the user form (the server takes a password only in a POST form). */
	private static String server(String userForm) throws Exception {
		// Posts to the API root with the user action prefixed, so callers pass only the operation
		// and its fields, for example "register&email=…".
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUtil.WEB_ROOT).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("action=user&op=" + userForm).getBytes("UTF-8"));
		// Opening the input stream completes the request, and the reply is returned as UTF-8 text.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void fill(RegisterActivity reg, String nick, String email, String password) {
		type(reg, R.id.register_activity_nickName, nick);
		type(reg, R.id.register_activity_email, email);
		type(reg, R.id.register_activity_password, password);
	}

	private static void logIn(LoginActivity login, String email, String password, String toast)
			throws Exception {
		type(login, R.id.register_activity_password1, email);
		type(login, R.id.register_activity_password2, password);
		click(login, R.id.study_list_plan_startDate);
		// A different toast keeps the loop waiting until its 200 rounds of 50 ms run out and the
		// test fails.
		TestHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void askPassword(ForgetThePasswordActivity forget, String email, String toast)
			throws Exception {
		type(forget, R.id.register_activity_password1, email);
		click(forget, R.id.study_list_plan_startDate);
		TestHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void noNetwork() {
		// Makes getActiveNetworkInfo return null, which NetWorkTools.isNetworkConnected treats as
		// offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Clicks the view and builds the screen it starts. */
	private static <T extends Activity> T follow(Activity from, int id, Class<T> screen) {
		// The click has to come first, because TestHost.follow reads and checks the next started
		// intent.
		click(from, id);
		return TestHost.follow(from, screen);
	}

	/** Avatar popup, then the camera or gallery app, then the crop app returning a 300x300 colour. */
	private static void pickAvatar(Activity a, boolean camera, int colour) throws Exception {
		click(a, R.id.button2);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The avatar button must open the popup, and picking a source must close it.
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(camera ? R.id.photograph : R.id.selectFromLocation)
				.performClick();
		assertFalse(popup.isShowing());
		ShadowActivity sa = shadowOf(a);
		IntentForResult pick = sa.getNextStartedActivityForResult();
		Intent answer = new Intent();
		File picked;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
			// The camera request names its output file in EXTRA_OUTPUT, and the test writes the
			// photo there itself.
			picked = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			picked = new File(SDCardUtil.getSDPath("file/") + "picked.jpg");
			// The gallery answers with a media Uri, and Media.query maps that Uri back to this
			// path.
			Media.picked = picked.getPath();
			answer.setData(Uri.parse("content://media/external/images/media/1"));
		}
		// Any small JPEG serves here, because the crop request is checked only for its file path.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GRAY);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		sa.receiveResult(pick.intent, Activity.RESULT_OK, answer);
		IntentForResult crop = sa.getNextStartedActivityForResult();
		assertNotNull(crop);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// Whichever source was used, the crop request must point at the picked file.
		assertEquals(picked.getPath(), crop.intent.getData().getPath());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(colour);
		// The crop result carries the 300x300 bitmap in the "data" extra.
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Runs what the result handling posted before the caller decodes the saved avatar.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
