/*
 * Robolectric tests cover the magazine list: its first page, loading more by dragging at the
 * list's end, switching category through a popup, the footer shown when no more articles come,
 * behaviour without a network, and the article detail screen. fromHome walks the real start path
 * to a screen; openMagazine opens the list either that way or directly and waits for the first
 * page of three articles. reachEnd and chooseClass imitate the user's touches, and waitFor polls
 * until the server's answers show up. Private fields classifyList and jsonObject are reached by
 * reflection to wait on or extend what the server sent.
 */
package com.evvavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvavo.TestHost;
import com.evvavo.entity.YogaMagazine;

/** The magazine list and the article detail against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MagazineTest {

	/**
	 * Set by openMagazine or by a test itself, then read by the helpers below.
	 */
	private YogaMagazineActivity magazine;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
	}

	/** From the app's start (Welcome, with the guidance seen) to Home, then taps Home's entry. */
	static <T extends Activity> T fromHome(int entry, Class<T> screen) {
		// A stored guidance flag makes the welcome screen go on to Home instead of Guidance.
		RuntimeEnvironment.getApplication().getSharedPreferences("yoga", 0).edit()
				.putString("yoga", "yoga").commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		home.findViewById(entry).performClick();
		// The entry's tap starts the screen; TestHost.follow is given home and the expected class
		// and returns that screen.
		return TestHost.follow(home, screen);
	}

	private void openMagazine(boolean fromStart) throws Exception {
		// true walks the whole launch path; false builds the list screen alone.
		magazine = fromStart ? fromHome(R.id.home_activity_yagaMagazine, YogaMagazineActivity.class)
				: Robolectric.buildActivity(YogaMagazineActivity.class).setup().get();
		list = (ListView) magazine.findViewById(R.id.listView1);
		TestHost.waitFor(() -> rows() == 3);
	}

	/** Article rows, without the header and footer rows. */
	private int rows() {
		// The list counts a header and a footer row, so 5 items mean 3 articles.
		return list.getCount() - 2;
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private boolean footerSaysNoMore() {
		// The footer's final state: loadFull visible, the more text and the loading spinner both
		// hidden.
		return list.findViewById(R.id.loadFull).getVisibility() == View.VISIBLE
				&& list.findViewById(R.id.more).getVisibility() == View.GONE
				&& list.findViewById(R.id.loading).getVisibility() == View.GONE;
	}

	/** Scrolls the list to its end and drags it slowly up a little, as a finger does. */
	private void reachEnd() {
		list.setSelection(list.getCount() - 1);
		// Idling lays out the rows selection brought into view, so the last child below is the
		// footer.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		View last = list.getChildAt(list.getChildCount() - 1);
		int x = list.getWidth() / 2, y = (last.getTop() + last.getBottom()) / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves up 10 px at a time to 60 px, at t+500 ms through t+3000 ms, and releases at t+4000
		// ms.
		for (int d = 10; d <= 60; d += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * d, MotionEvent.ACTION_MOVE, x, y - d, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, x, y - 60, 0));
	}

	/** Opens the category popup and taps the class at position. */
	private void chooseClass(int position) throws Exception {
		// The tap is repeated until a popup has been recorded, since one tap may come before the
		// screen can open it.
		TestHost.waitFor(() -> {
			magazine.findViewById(R.id.among_them_video_course_title_more).performClick();
			return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
		});
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView classes = (ListView) popup.getContentView().findViewById(R.id.course_classify_listview);
		// Idling lays out the popup's rows, so getChildAt(position) finds the row to tap.
		shadowOf(Looper.getMainLooper()).idle();
		classes.performItemClick(classes.getChildAt(position), position, position);
		// Choosing a class also closes the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void articlePagesCategoryAndTapOpensArticle() throws Exception {
		openMagazine(true);
		// first page: article 1 in the large form with its time, article 2 in the compact form
		View first = list.getChildAt(1), second = list.getChildAt(2);
		assertEquals("晨间瑜伽：唤醒身体的十分钟", text(first, R.id.yoga_magazine_item_content));
		assertEquals("03-20  08:05", text(first, R.id.yoga_magazine_item_time));
		assertEquals("练习前后吃什么", text(second, R.id.yoga_magazine_title));
		assertEquals(View.GONE, second.findViewById(R.id.yoga_magazine_item_layout).getVisibility());

		reachEnd();
		// The drag at the end loads the second page, bringing the rows from 3 to 6.
		TestHost.waitFor(() -> rows() == 6);

		chooseClass(1); // 瑜伽入门: articles 1, 3, 5 on its first page
		TestHost.waitFor(() -> rows() == 3);
		// Item 2 is the class's second article, article 3.
		assertEquals("3", ((YogaMagazine) list.getItemAtPosition(2)).getId());

		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent detail = shadowOf(magazine).getNextStartedActivity();
		assertEquals(YogaMagazineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("id"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void lastPageSaysNoMoreAndAnEmptyClassRestartsEmpty() throws Exception {
		// The third page holds only two articles, so the counts go 3, 6, 8.
		openMagazine(false);
		reachEnd();
		TestHost.waitFor(() -> rows() == 6);
		reachEnd();
		TestHost.waitFor(() -> rows() == 8);
		reachEnd(); // page 4 of class 0 is empty
		TestHost.waitFor(this::footerSaysNoMore);
		reachEnd(); // nothing more is asked for
		assertTrue(footerSaysNoMore());

		// a class the server lists but that has no articles
		Field f = YogaMagazineActivity.class.getDeclaredField("classifyList");
		f.setAccessible(true);
		TestHost.waitFor(() -> f.get(magazine) != null);
		Map<String, String> empty = new HashMap<String, String>();
		empty.put("id", "9");
		empty.put("name", "空分类");
		((List<Map<String, String>>) f.get(magazine)).add(empty);
		// Position 4 is the class appended just above.
		chooseClass(4);
		TestHost.waitFor(this::footerSaysNoMore);
		// The empty class clears the old rows and ends at once with the no-more footer.
		assertEquals(0, rows());
	}

	@Test
	public void offlineEndStopsLoadingAndLoadsOnceBackOnline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be given back later in the test.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		magazine = Robolectric.buildActivity(YogaMagazineActivity.class).setup().get();
		list = (ListView) magazine.findViewById(R.id.listView1);
		// Opening without a network only toasts the error.
		assertEquals(magazine.getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
		reachEnd();
		shadowOf(Looper.getMainLooper()).idle();
		// The drag at the end starts no loading: the spinner stays hidden and the more text stays
		// shown.
		assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.more).getVisibility());

		// Once the network is back, the next drag at the end loads the first page.
		shadowOf(cm).setActiveNetworkInfo(online);
		reachEnd();
		TestHost.waitFor(() -> rows() == 3);
	}

	@Test
	public void articleShowsTitleDateContentAndShares() throws Exception {
		openMagazine(true);
		list.performItemClick(list.getChildAt(1), 1, 1);
		YogaMagazineDetailActivity detail = Robolectric.buildActivity(YogaMagazineDetailActivity.class,
				shadowOf(magazine).getNextStartedActivity()).setup().get();
		// Polls until the detail answer has filled the title.
		TestHost.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.yoga_magazinge_detaile_title).length() > 0);
		View page = detail.getWindow().getDecorView();
		assertEquals("晨间瑜伽：唤醒身体的十分钟", text(page, R.id.yoga_magazinge_detaile_title));
		// Here the date is shown in full, while the list row showed "03-20  08:05".
		assertEquals("2015-03-20", text(page, R.id.yoga_magazinge_detaile_time));
		WebView web = (WebView) page.findViewById(R.id.yoga_magazine_detail_activity_web);
		// The article body goes into the WebView through loadDataWithBaseURL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>拜日式由十二个动作组成"));

		page.findViewById(R.id.yoga_magazine_detail_shared).performClick();
		assertEquals("分享出错-1", ShadowToast.getTextOfLatestToast());
		// The title's back control finishes the detail screen.
		page.findViewById(R.id.yoga_magazine_detail_title_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void unknownArticleLeavesThePageBlank() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YogaMagazineDetailActivity.class)
				.putExtra("id", "99");
		YogaMagazineDetailActivity detail = Robolectric.buildActivity(YogaMagazineDetailActivity.class, intent)
				.setup().get();
		Field answer = YogaMagazineDetailActivity.class.getDeclaredField("jsonObject");
		answer.setAccessible(true);
		TestHost.waitFor(() -> answer.get(detail) != null); // {"result":"-1"} has arrived
		View page = detail.getWindow().getDecorView();
		// Title and date stay empty and no content is ever loaded into the WebView.
		assertEquals("", text(page, R.id.yoga_magazinge_detaile_title));
		assertEquals("", text(page, R.id.yoga_magazinge_detaile_time));
		assertEquals(null, shadowOf((WebView) page.findViewById(R.id.yoga_magazine_detail_activity_web))
				.getLastLoadDataWithBaseURL());
	}
}
