/*
 * Robolectric tests drive the start-up path from the welcome screen through guidance to home, then
 * home's article list, banner and entry buttons, the side menu, the about screen and the loading
 * dialog. Each test builds activities with setup(), acts through clicks and idling of the main
 * looper, and checks the screen started next by reading the intent off the activity's shadow.
 * Server answers arrive later, so assertions on them first wait with TestHost.waitFor. Login state
 * is seeded by writing the "loginData" preferences and making the application reload them.
 */
package com.evvavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evvavo.TestHost.click;
import static com.evvavo.TestHost.idle;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvavo.TestHost;
import com.evvavo.app.YogaApplication;
import com.evvavo.db.DBManage;
import com.evvavo.dialog.LoadingDialog;
import com.evvavo.entity.VideoCourseList;
import com.evvavo.entity.YogaMagazine;
import com.example.fragmenttest.SlidingMenu;

/** Guidance, home, side menu, about, loading dialog (the welcome screen: WelcomeActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The same application instance the activities use, so preferences and fields changed here are
	 * what they see.
	 */
	private final YogaApplication app = (YogaApplication) RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Shared TestHost preparation runs before every test.
		TestHost.setUp();
	}

	/** Asserts the screen opened next by a is of class c, and returns its intent. */
	private static Intent opened(Activity a, Class<?> c) {
		// getNextStartedActivity takes the intent off the shadow's queue, so two calls return two
		// different starts; with nothing started it yields null and the next line throws instead
		// of failing an assertion.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Intent launch() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Runs the main looper's work due within two seconds, so any delayed move of the welcome
		// screen happens before its started intent is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Guidance on a first launch, Home once the guidance flag is stored.
		return shadowOf(welcome).getNextStartedActivity();
	}

	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private void logIn(String loginType) {
		app.getSharedPreferences("loginData", 0).edit().putString("userid", "7")
				.putString("token", "t7").putString("nickname", "小瑜")
				.putString("loginType", loginType).commit();
		app.getLoginUserInfo();
	}

	/** The page of the pager in sight (its views are added in no fixed order). */
	private static View pageInSight(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page in view is the one whose left edge equals the scroll offset: with page
			// width w on item 2, scrollX is 2w and that child's left is 2w.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Reached when nothing lines up, for instance before the pager has been laid out.
		throw new AssertionError("no page in sight");
	}

	@Test
	public void guidanceEnterStoresTheFlagAndOpensHomeFromThenOn() {
		Intent toGuidance = launch();
		// With no guidance flag yet, the welcome screen's intent leads here.
		GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class, toGuidance)
				.setup().get();
		ViewPager pager = (ViewPager) guidance.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// Goes to the last of the two pages; idling lets the pager settle before the enter button
		// there is clicked.
		pager.setCurrentItem(1);
		idle();
		click(guidance, R.id.explain_layout_enter);

		// The enter button stores the flag under key "yoga" in the "yoga" preferences, which the
		// second launch below reads.
		assertEquals("yoga", app.getSharedPreferences("yoga", 0).getString("yoga", ""));
		opened(guidance, HomeActivity.class);
		assertTrue(guidance.isFinishing());
		assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void homeShowsTheServersBannerAndArticlesAndOpensEachEntry() throws Exception {
		HomeActivity home = home();
		ListView list = (ListView) home.findViewById(R.id.home_activity_listview);
		ViewPager banner = (ViewPager) home.findViewById(R.id.adv_pager);
		// Polls until the server answer has filled both the four list rows and the banner's
		// adapter.
		TestHost.waitFor(() -> list.getCount() == 4 && banner.getAdapter() != null);
		assertEquals("晨间瑜伽：唤醒身体的十分钟", ((YogaMagazine) list.getItemAtPosition(0)).getTitle());
		assertEquals(3, banner.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.viewGroup);
		// One dot per banner picture.
		assertEquals(3, dots.getChildCount());

		// Moving the banner moves the lit dot; a tap on a picture opens its link.
		banner.setCurrentItem(2, false);
		idle();
		// After the jump to page 2 its dot shows gundong1 while dot 0 has gone back to gundong2.
		assertEquals(R.drawable.gundong1,
				shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.gundong2,
				shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// The visible page is found by position, because the pager's children are not in page
		// order.
		pageInSight(banner).performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().endsWith("/files/article/6.html"));

		// Position 1 is the second article, whose id "2" travels as the detail screen's extra.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("2", opened(home, YogaMagazineDetailActivity.class).getStringExtra("id"));
		click(home, R.id.home_activity_practice);
		// The -1 default tells a missing extra apart from page 0.
		assertEquals(0, opened(home, VideoCourseActivity.class).getExtras().getInt("currentPage", -1));
		int[] entries = { R.id.home_activity_yagaMagazine, R.id.home_activity_yagaMusic,
				R.id.home_activity_yagaRemind, R.id.home_activity_plan };
		Class<?>[] screens = { YogaMagazineActivity.class, YogaMusicActivity.class,
				AlarmRemindListActivity.class, PlanActivity.class };
		// entries[i] must open screens[i]; the two arrays are paired by index.
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			opened(home, screens[i]);
		}
	}

	@Test
	public void homeWithoutNetworkSaysSoAndAsksNothing() {
		ConnectivityManager cm = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the home screen toasts the error and never gives the banner an
		// adapter.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity home = home();
		assertEquals(app.getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
		assertNull(((ViewPager) home.findViewById(R.id.adv_pager)).getAdapter());
	}

	@Test
	public void menuRowsOpenTheirScreensAndTheMenuCloses() throws Exception {
		HomeActivity home = home();
		SlidingMenu menu = home.getSlidingMenu();
		int[] rows = { R.id.home_right_login_layout, R.id.home_right_layout_collection,
				R.id.home_right_layout_remind, R.id.home_right_layout_plan,
				R.id.home_right_layout_about };
		Class<?>[] screens = { LoginActivity.class, VideoCourseActivity.class,
				AlarmRemindListActivity.class, PlanActivity.class, AboutYogaActivity.class };
		for (int i = 0; i < rows.length; i++) {
			// The menu is opened again before each row, since every row tap closes it.
			click(home, R.id.home_title_sliding);
			assertTrue(menu.isMenuShowing());
			click(home, rows[i]);
			Intent intent = opened(home, screens[i]);
			// The collection row opens the video courses at page 2, where home's practice entry
			// opened page 0.
			if (i == 1) {
				assertEquals(2, intent.getExtras().getInt("currentPage"));
			}
			// Closing is not immediate, so the next round waits until the menu is hidden.
			TestHost.waitFor(() -> !menu.isMenuShowing());
		}
		click(home, R.id.home_title_sliding);
		// The home row starts no screen; it only closes the menu.
		click(home, R.id.home_right_layout_home);
		assertFalse(menu.isMenuShowing());
	}

	@Test
	public void menuShowsTheUserAndCollectionCountAndOnlyYogaAccountsChangePortrait() throws Exception {
		// A logged-in "yoga" account makes the menu show the nickname and lets the login row
		// change the portrait.
		logIn("yoga");
		HomeActivity home = home();
		assertEquals("小瑜", ((TextView) home.findViewById(R.id.home_right_name)).getText());
		TextView count = (TextView) home.findViewById(R.id.home_right_count_video_collect);
		assertEquals("0", count.getText());
		VideoCourseList video = new VideoCourseList();
		video.setId("1");
		// One collected video is written to the database, then the broadcast makes home recount;
		// idle delivers it.
		new DBManage(home).insertVideoCourseDownloadRecord("VideoCourseCollect", video, "基础入门");
		home.sendBroadcast(new Intent("update_video_collect_list"));
		idle();
		assertEquals("1", count.getText());

		SlidingMenu menu = home.getSlidingMenu();
		click(home, R.id.home_title_sliding);
		// While logged in, the login row leads to AddPortraitActivity instead of LoginActivity.
		click(home, R.id.home_right_login_layout);
		opened(home, AddPortraitActivity.class);
		TestHost.waitFor(() -> !menu.isMenuShowing());
		// Any other login type makes the same row start nothing and show the otherLogin toast.
		app.loginType = "QQ";
		click(home, R.id.home_right_login_layout);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(app.getString(R.string.otherLogin), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareReportsTheStandInsFailureAndExitLogsOutAndClosesEveryScreen() {
		logIn("yoga");
		HomeActivity home = home();
		// A second open screen shows that exit finishes screens besides home.
		Activity about = Robolectric.buildActivity(AboutYogaActivity.class).setup().get();
		SlidingMenu menu = home.getSlidingMenu();
		click(home, R.id.home_title_sliding);
		click(home, R.id.home_right_layout_shared);
		// Tapping share shows this error toast and closes the menu.
		assertEquals("分享出错-1", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isMenuShowing());

		click(home, R.id.home_title_sliding);
		click(home, R.id.home_right_layout_exit);
		assertFalse(menu.isMenuShowing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出我爱瑜伽?", shadowOf(ask).getMessage());
		// The neutral button confirms; idling runs what it posts before logout is checked.
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		SharedPreferences loginData = app.getSharedPreferences("loginData", 0);
		// Logging out empties the login preferences and sets LOGIN_STATE to 1.
		assertTrue(loginData.getAll().isEmpty());
		assertEquals(1, app.LOGIN_STATE);
		assertTrue(home.isFinishing());
		assertTrue(about.isFinishing());
	}

	@Test
	public void aboutShowsItsLinksAndGoesBackHome() {
		AboutYogaActivity about = Robolectric.buildActivity(AboutYogaActivity.class).setup().get();
		assertEquals(app.getString(R.string.about), about.titleTextView.getText());
		assertEquals(app.getString(R.string.main_home), about.backTextView.getText());
		// Each link starts an intent whose data is the URL held in the matching string resource.
		click(about, R.id.about_website);
		assertEquals(app.getString(R.string.website),
				shadowOf(about).getNextStartedActivity().getDataString());
		click(about, R.id.about_weibo);
		assertEquals(app.getString(R.string.weibo),
				shadowOf(about).getNextStartedActivity().getDataString());
		// The back control finishes the about screen.
		click(about, R.id.among_them_video_course_back);
		assertTrue(about.isFinishing());
	}

	@Test
	public void loadingShowsItsMessageSpinningAsDialogOrPopupAndGoes() {
		// Any built activity can host the loading dialog; the about screen is used.
		Activity screen = Robolectric.buildActivity(AboutYogaActivity.class).setup().get();
		LoadingDialog loading = new LoadingDialog(screen, "正在加载…");
		// Mode 0 shows it as a Dialog, whose spinner carries a RotateAnimation.
		loading.ladingShow(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在加载…",
				((TextView) dialog.findViewById(R.id.loading_message)).getText());
		assertTrue(dialog.findViewById(R.id.loading_RotateImageView).getAnimation() instanceof RotateAnimation);
		loading.ladingDismess();
		assertFalse(dialog.isShowing());

		LoadingDialog popupLoading = new LoadingDialog(screen, "正在登录…");
		// The popup form shows the same layout with its own message.
		popupLoading.showPopupWindow();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals("正在登录…", ((TextView) content.findViewById(R.id.loading_message)).getText());
		// Idling first lets the popup's content take the back key; dispatchKeyEvent returns true
		// when it is consumed and the popup closes.
		idle();
		assertTrue(content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(popup.isShowing());
	}

	@Test
	public void loadingShowsAgainAfterItWent() {
		Activity screen = Robolectric.buildActivity(AboutYogaActivity.class).setup().get();
		LoadingDialog loading = new LoadingDialog(screen, "正在加载…");
		// Show, dismiss, then show again must bring up a showing dialog once more.
		loading.ladingShow(0);
		loading.ladingDismess();
		loading.ladingShow(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
