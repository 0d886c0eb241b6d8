/*
 * Drives the video course screens under Robolectric: the catalogue tabs, the category grid with
 * its subclass popup, the detail screen's collect, download, delete and classify switching, and
 * the play screen's volume dialog and background music. setUp empties the cache, collection and
 * download tables and the download folder, so each test starts with no cached catalogue, no
 * collections and no files. Helpers build a screen, tap a grid cell or list row, run the main
 * looper through idle and reach the started screen through follow. Downloads are either stepped
 * task by task or polled through TestHost.waitFor, and results are read from views, DBManage,
 * files and toasts.
 */
package com.evvavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.evvavo.TestHost.follow;
import static com.evvavo.TestHost.idle;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvavo.TestHost;
import com.evvavo.db.DBManage;
import com.evvavo.db.YogaDBHelper;
import com.evvavo.entity.VideoCourseList;
import com.evvavo.media.Media;
import com.evvavo.sdcard.SDCardUtil;
import com.evvavo.util.HttpUtil;

/** Course tabs, category grid, video detail, download and delete, play. */
@RunWith(RobolectricTestRunner.class)
public class VideoCourseTest {

	/**
	 * Tab text colours as ARGB ints: the selected tab uses GREEN and the others DARK.
	 */
	static final int GREEN = 0xff3cbd82, DARK = 0xff1e1e1e;
	/**
	 * Table names that DBManage reads and writes for downloaded and collected videos; setUp clears
	 * both, together with the cache table.
	 */
	static final String DOWNLOADS = "YogaVideoCourseDownload", COLLECTS = "VideoCourseCollect";
	/**
	 * Made fresh in each setUp; tests seed and inspect the tables through it, outside the screens.
	 */
	DBManage db;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		Context app = RuntimeEnvironment.getApplication();
		db = new DBManage(app);
		// Emptying these three tables is what lets counts such as the collection count "0" and
		// empty download lists hold at the start of every test.
		for (String table : new String[] { "cache", COLLECTS, DOWNLOADS }) {
			YogaDBHelper.getInseance(app).getWritableDatabase().delete(table, null, null);
		}
		// Removes earlier downloads so that existence checks through file(...) start out false.
		SDCardUtil.deleteAll(new File(SDCardUtil.getSDPath("file/")));
	}

	/** The course screen as the home screen's practice entry (0) or the side menu's collections row (2) open it. */
	static VideoCourseActivity courses(int page) {
		// setup() takes the activity through create, start and resume, so its views exist on
		// return; the currentPage extra picks the tab that is shown first.
		return Robolectric.buildActivity(VideoCourseActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), VideoCourseActivity.class).putExtra("currentPage", page))
				.setup().get();
	}

	static VideoCourseActivity catalogue() throws Exception {
		VideoCourseActivity a = courses(0);
		// Polls until the catalogue list has an adapter, because every caller reads rows from it
		// straight away.
		TestHost.waitFor(() -> list(a, R.id.all_video_course_listview).getAdapter() != null);
		return a;
	}

	static ListView list(Activity a, int id) {
		return a.findViewById(id);
	}

	static void click(View v) {
		// performClick returns true only when a click listener ran, so the assert catches a view
		// that ignores the tap; idle then runs the work the click posted.
		assertTrue(v.performClick());
		idle();
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static void tap(AdapterView<?> v, int position) {
		// The item view is built from the adapter itself, so the position need not be on screen;
		// the position is also passed as the row id.
		v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
		idle();
	}

	static String text(Activity a, int id) {
		return a.<TextView>findViewById(id).getText().toString();
	}

	static List<String> titles(AdapterView<?> v) {
		List<String> out = new ArrayList<String>();
		// A null adapter gives an empty list instead of throwing, which lets tests assert that no
		// videos are shown.
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			// Every adapter item is cast to VideoCourseList; any other item type would throw
			// ClassCastException.
			out.add(((VideoCourseList) v.getAdapter().getItem(i)).getTitle());
		}
		return out;
	}

	/** The catalogue's row: a classify with its grid of videos and its more button. */
	static View row(Activity a, int row) {
		// getChildAt counts the child views now on screen, not adapter positions, so after
		// scrolling a row index names a visible view.
		return list(a, R.id.all_video_course_listview).getChildAt(row);
	}

	static AdapterView<?> grid(Activity a, int row) {
		return row(a, row).findViewById(R.id.all_video_course_item_oneLeve);
	}

	static VideoCourseDetailActivity detail(VideoCourseActivity a, int row, int cell) {
		tap(grid(a, row), cell);
		// follow returns the detail screen that the cell tap started.
		return follow(a, VideoCourseDetailActivity.class);
	}

	/** Taps download and runs only until the download has started (its events stay queued). */
	static void startDownload(VideoCourseDetailActivity d) {
		assertTrue(d.findViewById(R.id.video_course_detail_layout_download).performClick());
		// Runs main-looper tasks one at a time until the progress ring shows, and no further, so
		// the rest of the download's events stay queued and a test can act mid-download.
		while (d.findViewById(R.id.roundProgressBar1).getVisibility() != View.VISIBLE) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	static void download(VideoCourseDetailActivity d) throws Exception {
		startDownload(d);
		// The status text reads 已下载 once a download has finished, so this polls for that text.
		TestHost.waitFor(() -> "已下载".equals(text(d, R.id.video_course_detail_download_file)));
	}

	/** Presses the delete dialog's 删除. */
	static void confirm() {
		// The delete action sits on the neutral button of the latest dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
	}

	/** Opens the title bar's more popup and picks a classify or subclass. */
	static void pick(Activity a, int position) {
		click(a, R.id.among_them_video_course_title_more);
		// Robolectric records the last popup window the app showed, and the popup's list is read
		// from there.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		tap(popup.getContentView().<ListView>findViewById(R.id.course_classify_listview), position);
	}

	static File file(String name) {
		// Downloads are stored under the SD path's file/ folder, named by the server file's stem,
		// for example v1.
		return new File(SDCardUtil.getSDPath("file/") + name);
	}

	boolean downloaded(String id, String title) {
		// True when the downloads table has a row for this id and title.
		return db.queryVideoCourseCollect(DOWNLOADS, id, title);
	}

	@Test
	public void tabsShowCatalogueDownloadsAndCollections() throws Exception {
		VideoCourseActivity a = catalogue();
		// Two classify rows are expected from the served catalogue.
		assertEquals(2, list(a, R.id.all_video_course_listview).getChildCount());
		assertEquals("进阶练习", row(a, 1).<TextView>findViewById(
				R.id.all_video_course_item_one_leve_1_courseName).getText().toString());
		// The second classify's grid shows two videos, while its category screen also lists 坐姿前屈,
		// so a row's grid holds only part of its classify.
		assertEquals(List.of("山式站立", "猫牛式", "下犬式"), titles(grid(a, 0)));
		assertEquals(List.of("战士二式", "三角式"), titles(grid(a, 1)));
		// Loading stores the catalogue JSON in the cache table under the video_course key; waiting
		// for a title that no row shows makes sure the whole payload was written.
		TestHost.waitFor(() -> db.queryCache("cache", null, "video_course").contains("坐姿前屈"));
		assertEquals("0", text(a, R.id.video_course_connection_count));

		ViewPager pager = a.findViewById(R.id.vPager);
		TextView tab1 = a.findViewById(R.id.text1), tab2 = a.findViewById(R.id.text2);
		// Tapping the second tab both moves the pager and recolours the tabs.
		click(tab2);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(GREEN, tab2.getCurrentTextColor());
		assertEquals(DARK, tab1.getCurrentTextColor());
		// The pager is moved directly rather than by tapping a tab, which shows that the colours
		// follow page changes.
		pager.setCurrentItem(0);
		idle();
		assertEquals(GREEN, tab1.getCurrentTextColor());
		assertEquals(DARK, tab2.getCurrentTextColor());

		// currentPage 2 opens straight on the collections tab and colours its tab green.
		VideoCourseActivity fromMenu = courses(2);
		assertEquals(2, fromMenu.<ViewPager>findViewById(R.id.vPager).getCurrentItem());
		assertEquals(GREEN, fromMenu.<TextView>findViewById(R.id.text3).getCurrentTextColor());
	}

	@Test
	public void categoryGridFiltersBySubclass() throws Exception {
		VideoCourseActivity a = catalogue();
		// The more button of the second row opens the category screen for that classify.
		click(row(a, 1).findViewById(R.id.all_video_course_item_one_leve_1_more));
		AllAmongThemVideoCourseActivity c = follow(a, AllAmongThemVideoCourseActivity.class);
		AdapterView<?> grid = c.findViewById(R.id.gridView1);
		assertEquals("进阶练习", text(c, R.id.among_them_video_course_title_name));
		assertEquals(List.of("战士二式", "三角式", "坐姿前屈"), titles(grid));
		// The grid narrows to the picked subclass's videos.
		pick(c, 1); // 坐立体式
		assertEquals(List.of("坐姿前屈"), titles(grid));

		// The tap opens the video at its filtered position, 坐姿前屈, not the unfiltered first video.
		tap(grid, 0);
		VideoCourseDetailActivity d = follow(c, VideoCourseDetailActivity.class);
		assertEquals("坐姿前屈", text(d, R.id.video_course_detail_title));
	}

	@Test
	public void detailSwitchesVideoAndClassifyAndCollects() throws Exception {
		VideoCourseActivity a = catalogue();
		VideoCourseDetailActivity d = detail(a, 0, 0);
		assertEquals("山式站立", text(d, R.id.video_course_detail_title));
		View collect = d.findViewById(R.id.video_course_detail_collection);
		// Collecting swaps the drawable to favico2, writes one row to the collections table and
		// updates the course screen's count without reopening it.
		click(collect);
		assertEquals(R.drawable.favico2, shadowOf(collect.getBackground()).getCreatedFromResId());
		assertEquals("1", db.countAllVideoCllect(null, COLLECTS));
		assertEquals("1", text(a, R.id.video_course_connection_count));
		// The third tab lists the collected videos.
		click(a, R.id.text3);
		assertEquals(List.of("山式站立"), titles(list(a, R.id.course_collect_gridView1)));
		// the side menu's count follows this broadcast
		assertEquals("update_video_collect_list", shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().get(0).getAction());

		// Picking another video in the detail list retitles the screen and resets the icon to
		// favico, since 下犬式 is not collected.
		tap(list(d, R.id.video_course_detail_listview), 2);
		assertEquals("下犬式", text(d, R.id.video_course_detail_title));
		assertEquals(R.drawable.favico, shadowOf(collect.getBackground()).getCreatedFromResId());
		// A classify picked from the popup changes the title bar name, shows that classify's first
		// video and lists its three videos.
		pick(d, 1);
		assertEquals("进阶练习", text(d, R.id.among_them_video_course_title_name));
		assertEquals("战士二式", text(d, R.id.video_course_detail_title));
		assertEquals(3, list(d, R.id.video_course_detail_listview).getAdapter().getCount());

		// Remind starts AlarmRemindListActivity, and sharing fails here with a toast that starts
		// with 分享出错.
		click(d, R.id.video_course_detail_remind);
		assertEquals(AlarmRemindListActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		click(d, R.id.video_course_detail_shared);
		assertTrue(getTextOfLatestToast().startsWith("分享出错"));

		// Collecting 战士二式 as well makes a newly opened collections screen count 2.
		click(collect); // 战士二式
		VideoCourseActivity fromMenu = courses(2);
		assertEquals("2", text(fromMenu, R.id.video_course_connection_count));
		ListView collected = list(fromMenu, R.id.course_collect_gridView1);
		// Opening the first collected video and tapping collect again removes it, and the other
		// screen's count and list drop to one.
		tap(collected, 0);
		VideoCourseDetailActivity first = follow(fromMenu, VideoCourseDetailActivity.class);
		click(first, R.id.video_course_detail_collection);
		assertEquals("1", text(fromMenu, R.id.video_course_connection_count));
		assertEquals(List.of("战士二式"), titles(collected));
		// The delete icon in a collected cell removes the video with no dialog, brings the count
		// to zero and sends another update_video_collect_list broadcast.
		click(collected.getChildAt(0).findViewById(R.id.imageDel));
		assertEquals("0", db.countAllVideoCllect(null, COLLECTS));
		assertEquals("0", text(fromMenu, R.id.video_course_connection_count));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("update_video_collect_list", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void downloadIntoFileThenDeleteFromDetailAndDownloadedTab() throws Exception {
		VideoCourseActivity a = catalogue();
		VideoCourseDetailActivity d = detail(a, 0, 0);
		// While downloading, the download button is hidden.
		startDownload(d);
		assertEquals(View.GONE, d.findViewById(R.id.video_course_detail_download).getVisibility());
		// download taps the layout again mid-download; its loop exits at once because the ring
		// already shows, and it then polls for 已下载.
		download(d);
		View bar = d.findViewById(R.id.roundProgressBar1);
		// The ring's private progress field is read by reflection: a finished download leaves it
		// at 100 with the ring hidden.
		assertEquals(100, (int) ReflectionHelpers.getField(bar, "progress"));
		assertEquals(View.GONE, bar.getVisibility());
		// The first video's file is expected to be 8192 bytes long.
		assertEquals(8192, file("v1").length());
		assertTrue(downloaded("1", "山式站立"));
		assertEquals(List.of("山式站立"), titles(list(a, R.id.course_downloadCourse_gridView1)));

		// Delete asks for confirmation; confirming removes both the file and the download row,
		// resets the label to 下载视频 and empties the downloads tab.
		click(d, R.id.video_course_detail_layout_delete);
		confirm();
		assertEquals("删除成功!", getTextOfLatestToast());
		assertFalse(file("v1").exists() || downloaded("1", "山式站立"));
		assertEquals("下载视频", text(d, R.id.video_course_detail_download_file));
		assertEquals(0, list(a, R.id.course_downloadCourse_gridView1).getAdapter().getCount());

		// A deleted video can be downloaded again; this time it is deleted from the downloads tab,
		// which also asks for confirmation.
		download(d);
		click(a, R.id.text2);
		ListView tab = list(a, R.id.course_downloadCourse_gridView1);
		click(tab.getChildAt(0).findViewById(R.id.imageDel));
		confirm();
		assertFalse(file("v1").exists() || downloaded("1", "山式站立"));
		assertEquals(0, tab.getAdapter().getCount());
	}

	@Test
	public void downloadedVideoPlaysWithMusicAndVolumeDialog() throws Exception {
		ActivityController<VideoPlayActivity> player = playDownloaded();
		VideoPlayActivity p = player.get();
		ShadowVideoView video = shadowOf(p.<VideoView>findViewById(R.id.videoView1));
		// The play screen is given the local path of v3, the download of the third video.
		assertEquals(file("v3").getPath(), video.getVideoPath());
		MediaPlayer videoPlayer = new MediaPlayer();
		// Calling the prepared listener sets the title and the total time, six minutes shown as
		// 6分0秒, starts the video and starts looping music in the shared Media.alermMediaPlayer.
		video.getOnPreparedListener().onPrepared(videoPlayer); // the media system: video ready
		assertEquals("下犬式", text(p, R.id.video_layout_title));
		assertEquals("6分0秒", text(p, R.id.video_layout_totalTime));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		MediaPlayer music = Media.alermMediaPlayer;
		assertTrue(music.isPlaying() && music.isLooping());

		// The volume button is the third child of the title's parent layout, and it opens the
		// volume dialog.
		click(((ViewGroup) p.findViewById(R.id.video_layout_title).getParent()).getChildAt(2));
		AlertDialog volume = ShadowAlertDialog.getLatestAlertDialog();
		// The total bar sets the system music stream volume directly, so progress 3 gives volume
		// 3.
		volume.<SeekBar>findViewById(R.id.total_seekBar1).setProgress(3);
		assertEquals(3, ((AudioManager) p.getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The video bar scales the player volume in tenths: progress 5 gives 0.5.
		volume.<SeekBar>findViewById(R.id.video_seekBar).setProgress(5);
		assertEquals(0.5f, shadowOf(videoPlayer).getLeftVolume(), 0.001);
		// Unchecking music mutes the background player to 0.
		volume.<CheckBox>findViewById(R.id.music_checkBox).setChecked(false);
		assertEquals(0f, shadowOf(music).getLeftVolume(), 0.001);
		// A volume key pressed while the dialog shows reuses that dialog instead of opening
		// another.
		p.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		idle();
		assertSame(volume, ShadowAlertDialog.getLatestAlertDialog());

		// After a cancel, a volume key builds a new dialog that still carries the earlier checkbox
		// and bar settings.
		volume.cancel();
		idle();
		p.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(volume, again);
		assertFalse(again.<CheckBox>findViewById(R.id.music_checkBox).isChecked());
		assertEquals(5, again.<SeekBar>findViewById(R.id.video_seekBar).getProgress());

		// Pausing stops the music, and destroying sets the shared Media.alermMediaPlayer field to
		// null.
		player.pause();
		assertFalse(music.isPlaying());
		player.destroy();
		assertNull(Media.alermMediaPlayer);
	}

	@Test
	public void cachedCatalogueWithoutNetworkAndEmptyClassifyOrSubclass() throws Exception {
		String video = "{\"id\":\"9\",\"title\":\"树式\",\"content\":\"单腿站立\",\"pic\":\"\","
				+ "\"filepath\":\"http://127.0.0.1:1/v9.mp4\",\"playtime\":\"60\"}";
		// Classify 7 has empty strings for video and subclass; classify 8 has an empty video array
		// and two subclasses, the first empty and the second holding 树式.
		String cached = "[{\"id\":\"7\",\"name\":\"空分类\",\"video\":\"\",\"subclass\":\"\"},"
				+ "{\"id\":\"8\",\"name\":\"混合\",\"video\":[],\"subclass\":[{\"id\":\"81\",\"name\":\"无视频\","
				+ "\"video\":[]},{\"id\":\"82\",\"name\":\"有视频\",\"video\":[" + video + "]}]}]";
		db.insertCache("cache", "video_course", cached);
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, the screen has to use the cached catalogue.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		VideoCourseActivity a = catalogue();
		assertEquals(2, list(a, R.id.all_video_course_listview).getAdapter().getCount());
		// A row whose shown video set is empty gets no grid adapter.
		assertNull(grid(a, 0).getAdapter());
		assertNull(grid(a, 1).getAdapter()); // its first subclass has no videos
		// Offline, the cache row stays exactly as seeded.
		assertEquals(cached, db.queryCache("cache", null, "video_course"));

		click(row(a, 0).findViewById(R.id.all_video_course_item_one_leve_1_more));
		AllAmongThemVideoCourseActivity empty = follow(a, AllAmongThemVideoCourseActivity.class);
		assertNull(empty.<AdapterView<?>>findViewById(R.id.gridView1).getAdapter());
		// With no subclasses, the title bar's more button is INVISIBLE.
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.among_them_video_course_title_more).getVisibility());

		click(row(a, 1).findViewById(R.id.all_video_course_item_one_leve_1_more));
		AllAmongThemVideoCourseActivity c = follow(a, AllAmongThemVideoCourseActivity.class);
		AdapterView<?> grid = c.findViewById(R.id.gridView1);
		// Before any subclass is picked, the category grid gathers videos from every subclass,
		// here only 树式.
		assertEquals(List.of("树式"), titles(grid));
		// Picking the empty subclass shows the toast and empties the grid; picking the other
		// subclass restores it.
		pick(c, 0);
		assertEquals("该分类暂无课程", getTextOfLatestToast());
		assertEquals(List.of(), titles(grid));
		pick(c, 1);
		assertEquals(List.of("树式"), titles(grid));

		tap(grid, 0);
		VideoCourseDetailActivity d = follow(c, VideoCourseDetailActivity.class);
		// Offline, a download stops at the network toast.
		click(d, R.id.video_course_detail_layout_download);
		assertEquals("网络不可用，请检查网络连接", getTextOfLatestToast());
		// Picking an empty classify in the detail screen shows the toast but keeps the current
		// video on screen.
		pick(d, 0);
		assertEquals("该分类暂无课程", getTextOfLatestToast());
		assertEquals("树式", text(d, R.id.video_course_detail_title));
	}

	@Test
	public void downloadErrorAndDeleteOfMissingFile() throws Exception {
		VideoCourseList missing = new VideoCourseList();
		missing.setId("99");
		missing.setTitle("不存在的视频");
		missing.setPlaytime("30");
		// The file path is built from the API root, so the file lives on the same server as the
		// API.
		missing.setFilepath(HttpUtil.WEB_ROOT.replace("api.php", "files/video/v99.mp4"));
		// Seeding both tables puts the video among the collections and marks it as downloaded,
		// although no file was ever written.
		db.insertVideoCourseDownloadRecord(COLLECTS, missing, "基础入门");
		db.insertVideoCourseDownloadRecord(DOWNLOADS, missing, "基础入门");

		VideoCourseActivity a = courses(2);
		tap(list(a, R.id.course_collect_gridView1), 0);
		VideoCourseDetailActivity d = follow(a, VideoCourseDetailActivity.class);
		assertEquals("已下载", text(d, R.id.video_course_detail_download_file));
		// Deleting with no file on disk shows 视频文件不存在! and keeps the download row.
		click(d, R.id.video_course_detail_layout_delete);
		confirm();
		assertEquals("视频文件不存在!", getTextOfLatestToast());
		assertTrue(downloaded("99", "不存在的视频"));

		click(a, R.id.text2);
		ListView tab = list(a, R.id.course_downloadCourse_gridView1);
		// Clearing the toast record makes the next check see only the toast from this delete.
		ShadowToast.reset();
		click(tab.getChildAt(0).findViewById(R.id.imageDel));
		confirm();
		assertEquals("视频文件不存在!", getTextOfLatestToast());
		assertEquals(1, tab.getAdapter().getCount());

		// not downloaded and not on the server: the download fails and leaves nothing behind
		db.delVideo(DOWNLOADS, "99", "不存在的视频");
		// With the download row gone, the detail screen offers the download again, and fetching
		// v99 fails.
		tap(list(a, R.id.course_collect_gridView1), 0);
		VideoCourseDetailActivity retry = follow(a, VideoCourseDetailActivity.class);
		startDownload(retry);
		// On failure a toast starting with 下载失败 appears, the ring hides, the button returns and
		// neither a file nor a row is left.
		TestHost.waitFor(() -> getTextOfLatestToast().startsWith("下载失败"));
		assertEquals(View.GONE, retry.findViewById(R.id.roundProgressBar1).getVisibility());
		assertEquals(View.VISIBLE, retry.findViewById(R.id.video_course_detail_download).getVisibility());
		assertFalse(file("v99").exists() || downloaded("99", "不存在的视频"));
	}

	@Test
	public void switchingVideoWhileOneDownloadsKeepsTheStartedOne() throws Exception {
		VideoCourseActivity a = catalogue();
		VideoCourseDetailActivity d = detail(a, 0, 0);
		View bar = d.findViewById(R.id.roundProgressBar1);
		ListView videos = list(d, R.id.video_course_detail_listview);
		startDownload(d);
		// Item clicks pass a null view and select by position; moving away from the downloading
		// video hides the ring, and moving back shows it again.
		videos.performItemClick(null, 1, 1);
		assertEquals("猫牛式", text(d, R.id.video_course_detail_title));
		assertEquals(View.GONE, bar.getVisibility());
		videos.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		videos.performItemClick(null, 1, 1);

		// Only the download that started finishes: v1 is stored, v2 is never fetched and the
		// downloads tab lists one video.
		TestHost.waitFor(() -> downloaded("1", "山式站立"));
		assertTrue(file("v1").exists());
		assertFalse(file("v2").exists() || downloaded("2", "猫牛式"));
		assertEquals(List.of("山式站立"), titles(list(a, R.id.course_downloadCourse_gridView1)));
	}

	/**
	 * The single video placed by cachedOffline into its first classify.
	 */
	static final String TREE = "{\"id\":\"9\",\"title\":\"树式\",\"content\":\"单腿站立\",\"pic\":\"\","
			+ "\"filepath\":\"http://127.0.0.1:1/v9.mp4\",\"playtime\":\"60\"}";

	/** Caches the catalogue: a classify with 树式, then empty classifies; the network is off. */
	void cachedOffline(int emptyClassifies) {
		// Builds a JSON array of classify 1 holding TREE, followed by emptyClassifies classifies
		// with ids from 2 up whose video and subclass are empty strings; an argument of 1 gives
		// two classifies.
		StringBuilder cached = new StringBuilder("[{\"id\":\"1\",\"name\":\"有\",\"video\":[" + TREE
				+ "],\"subclass\":\"\"}");
		for (int i = 0; i < emptyClassifies; i++) {
			cached.append(",{\"id\":\"" + (i + 2) + "\",\"name\":\"空\",\"video\":\"\",\"subclass\":\"\"}");
		}
		// Stored under the cache key the screen reads, with the network cut so that this cache is
		// used.
		db.insertCache("cache", "video_course", cached.append("]").toString());
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void scrolledCatalogueRowsShowNoGridOfAnotherClassify() throws Exception {
		// Twelve classifies, only the first with a video, so the list has to scroll and reuse row
		// views.
		cachedOffline(11);
		VideoCourseActivity a = catalogue();
		ListView rows = list(a, R.id.all_video_course_listview);
		// Thirty 60-pixel scrolls reach the end, where the last visible position, 11, is the
		// twelfth classify.
		for (int i = 0; i < 30; i++) { // to the end: the first row's view is used again
			rows.scrollListBy(60);
			idle();
		}
		assertEquals(11, rows.getLastVisiblePosition());
		// Every visible row, the reused one included, must show an empty grid and not the first
		// classify's 树式.
		for (int i = 0; i < rows.getChildCount(); i++) {
			assertEquals(List.of(), titles(grid(a, i)));
		}
	}

	@Test
	public void emptyClassifyPickedInDetailKeepsTheShownVideo() throws Exception {
		// Two classifies: the first holds 树式 and the second is empty.
		cachedOffline(1);
		VideoCourseDetailActivity d = detail(catalogue(), 0, 0);
		// Picking the empty classify keeps 树式 shown, so the collect tap stores 树式 while the side
		// list becomes empty.
		pick(d, 1);
		assertEquals("该分类暂无课程", getTextOfLatestToast());
		click(d, R.id.video_course_detail_collection);
		assertTrue(db.queryVideoCourseCollect(COLLECTS, "9", "树式"));
		assertEquals(List.of(), titles(list(d, R.id.video_course_detail_listview)));
	}

	@Test
	public void detailFromCollectionsListsEachVideoOnceAfterAClassifyPick() throws Exception {
		VideoCourseActivity a = catalogue();
		// 山式站立 is collected and then opened from the collections tab of a newly built screen.
		click(detail(a, 0, 0), R.id.video_course_detail_collection);
		VideoCourseActivity fromMenu = courses(2);
		tap(list(fromMenu, R.id.course_collect_gridView1), 0);
		VideoCourseDetailActivity d = follow(fromMenu, VideoCourseDetailActivity.class);
		// After this pick in a detail opened from collections, 山式站立 must appear in the list
		// exactly once.
		pick(d, 1);
		assertEquals(List.of("山式站立"), titles(list(d, R.id.video_course_detail_listview)));
	}

	@Test
	public void volumeDialogBeforeTheVideoIsReadyAndMusicOfASecondPrepare() throws Exception {
		ActivityController<VideoPlayActivity> player = playDownloaded();
		VideoPlayActivity p = player.get();
		// The dialog opens before any prepare, so its settings have to be kept until a player
		// exists.
		p.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		idle();
		AlertDialog volume = ShadowAlertDialog.getLatestAlertDialog();
		volume.<SeekBar>findViewById(R.id.video_seekBar).setProgress(4);
		volume.<CheckBox>findViewById(R.id.video_checkBox).setChecked(false);
		volume.<SeekBar>findViewById(R.id.music_seekBar).setProgress(4);
		volume.<CheckBox>findViewById(R.id.music_checkBox).setChecked(false);

		ShadowVideoView video = shadowOf(p.<VideoView>findViewById(R.id.videoView1));
		// The first prepare starts the music; a second prepare ends that player, leaving it in
		// END, and puts a new playing one in the shared field.
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		MediaPlayer music = Media.alermMediaPlayer;
		assertTrue(music.isPlaying());
		video.getOnPreparedListener().onPrepared(new MediaPlayer()); // its surface made anew
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertTrue(Media.alermMediaPlayer.isPlaying());
		player.pause().destroy();
	}

	/** The third video of the first classify, downloaded, then its play screen. */
	private ActivityController<VideoPlayActivity> playDownloaded() throws Exception {
		VideoCourseDetailActivity d = detail(catalogue(), 0, 2);
		download(d);
		click(d, R.id.video_course_detail_layout_play);
		return Robolectric.buildActivity(VideoPlayActivity.class,
				shadowOf(d).getNextStartedActivity()).setup();
	}
}
