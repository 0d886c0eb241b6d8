/*
 * Drives YogaMusicActivity under Robolectric and checks its track list, downloads and player
 * controls. Each test first builds the screen, either through the home screen or directly, and
 * waits until the list view shows the three rows loaded from the server that TestHost prepares. It
 * then clicks row and control views and checks text, visibility, drawables, backgrounds, the
 * downloaded file and the "music" shared preferences. The helpers read the shared `music` and
 * `list` fields, so openMusic must run before row, download, press, playing, time or icon. A
 * download counts as done once the preference key for its one-based track number appears.
 */
package com.evvavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavo.TestHost;
import com.evvavo.db.DBManage;

/** The music list and download, and playback, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	/**
	 * Replaced on every openMusic call, so after a second call all helpers act on the newly built
	 * screen.
	 */
	private YogaMusicActivity music;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Runs before every test; the network-failure test calls it a second time after changing
		// the proxy property, and its later download succeeds.
		TestHost.setUp();
	}

	private void openMusic(boolean fromStart) throws Exception {
		// When fromStart is true, the screen is reached through MagazineTest.fromHome using the
		// home entry id; otherwise the activity is built and taken through setup directly, with no
		// home screen.
		music = fromStart ? MagazineTest.fromHome(R.id.home_activity_yagaMusic, YogaMusicActivity.class)
				: Robolectric.buildActivity(YogaMusicActivity.class).setup().get();
		list = (ListView) music.findViewById(R.id.yoga_mucis_activity_listview);
		// Blocks until the adapter has laid out three child rows; row(i) reads laid-out children,
		// so indexes 0 to 2 are valid only after this returns.
		TestHost.waitFor(() -> list.getChildCount() == 3);
	}

	private View row(int i) {
		// Returns the laid-out child at position i, or null past the child count.
		return list.getChildAt(i);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private SharedPreferences downloaded() {
		// The private-mode (0) "music" preferences, where the activity records downloaded tracks
		// keyed by track number as a string.
		return RuntimeEnvironment.getApplication().getSharedPreferences("music", 0);
	}

	private void download(int i) throws Exception {
		row(i).findViewById(R.id.yoga_music_item_state).performClick();
		// Keys are one-based: row 0 is track "1", so download(1) waits for "2".
		String id = String.valueOf(i + 1);
		// Polls until the key exists, because the download finishes away from the test thread.
		TestHost.waitFor(() -> downloaded().contains(id));
	}

	private void press(int id) {
		music.findViewById(id).performClick();
		// The click handler runs at once, but title, icon and timer updates posted to the main
		// looper only run after idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String playing() {
		// Looked up from the decor view of the whole window; it stays the empty string while
		// nothing has played.
		return text(music.getWindow().getDecorView(), R.id.yoga_music_activity_title);
	}

	private String time() {
		return text(music.getWindow().getDecorView(), R.id.yoga_music_activity_time);
	}

	private int icon(int id) {
		// Gives the resource id the ImageView's drawable was created from, so tests can compare it
		// with R.drawable ids to tell the two states of the play button apart.
		return shadowOf(((ImageView) music.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listFromServerAndTrackDownloadsWithProgress() throws Exception {
		openMusic(true);
		// Titles and durations come from the server list; the duration uses the same
		// minutes-and-seconds format that time() later reads.
		assertEquals("晨光冥想", text(row(0), R.id.yoga_music_item_title));
		assertEquals("4分5秒", text(row(0), R.id.yoga_music_item_time));
		assertEquals("林间鸟鸣", text(row(2), R.id.yoga_music_item_title));

		row(1).findViewById(R.id.yoga_music_item_state).performClick();
		// The progress ring shows as soon as the download button is clicked, before any bytes
		// arrive.
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.roundProgressBar1).getVisibility());
		TestHost.waitFor(() -> downloaded().contains("2"));
		File track = new File(Environment.getExternalStorageDirectory(), "yoga/file/m2");
		// The track lands under external storage at yoga/file/m followed by the track number, with
		// exactly the byte count the server sent.
		assertEquals(8044, track.length());
		// The preference key can appear before the row update posted to the main looper has run,
		// so idle is needed before checking visibility.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.yoga_music_item_state).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.roundProgressBar1).getVisibility());

		openMusic(false); // remembered when the list is shown again
		// The rebuilt list reads the downloaded state back from preferences, so row 1 still hides
		// its download button and row 0 still shows it.
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.yoga_music_item_state).getVisibility());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.yoga_music_item_state).getVisibility());
	}

	@Test
	public void playPauseNextPreviousAmongDownloadedTracks() throws Exception {
		openMusic(true);
		download(0);
		download(1);

		// The stop view toggles play and pause; with tracks 1 and 2 downloaded, the first press
		// starts track 1.
		press(R.id.yoga_music_activity_stop);
		assertEquals("晨光冥想", playing());
		assertEquals(R.drawable.zantingico, icon(R.id.yoga_music_activity_stop));
		// The playing track's row is given a solid ColorDrawable background, checked here by its
		// ARGB value.
		assertEquals(0xFF3CBD82, ((ColorDrawable) row(0).getBackground()).getColor());
		// Advances the main looper clock by two seconds; the elapsed-time label is updated from
		// looper-posted work, giving two seconds.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("0分2秒", time());

		press(R.id.yoga_music_activity_stop);
		assertEquals(R.drawable.bofangico, icon(R.id.yoga_music_activity_stop));
		// While paused, the clock still advances but the label stays at two seconds; after
		// resuming, one more second reads three.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("0分2秒", time());
		press(R.id.yoga_music_activity_stop);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("0分3秒", time());

		press(R.id.yoga_music_activity_next);
		assertEquals("海浪与呼吸", playing());
		assertEquals(0xFF3CBD82, ((ColorDrawable) row(1).getBackground()).getColor());
		press(R.id.yoga_music_activity_next); // track 3 is not downloaded: round to track 1
		assertEquals("晨光冥想", playing());
		press(R.id.yoga_music_activity_back); // back past the undownloaded track 3 to track 2
		assertEquals("海浪与呼吸", playing());
		press(R.id.yoga_music_activity_back);
		assertEquals("晨光冥想", playing());
	}

	@Test
	public void nothingDownloadedPlaysNothingAndOneDownloadAtATime() throws Exception {
		openMusic(false);
		// With nothing downloaded, neither play nor next selects a track, so title and time stay
		// empty even after two seconds.
		press(R.id.yoga_music_activity_stop);
		press(R.id.yoga_music_activity_next);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("", playing());
		assertEquals("", time());

		row(0).findViewById(R.id.yoga_music_item_state).performClick();
		// A second download started while the first is running is refused with the fileDownloadRun
		// toast, and track 3 never gets a key.
		row(2).findViewById(R.id.yoga_music_item_state).performClick();
		assertEquals(music.getString(R.string.fileDownloadRun), ShadowToast.getTextOfLatestToast());
		TestHost.waitFor(() -> downloaded().contains("1"));
		assertFalse(downloaded().contains("3"));
		// Once track 1 is in, play starts it.
		press(R.id.yoga_music_activity_stop);
		assertEquals("晨光冥想", playing());
	}

	@Test
	public void offlineShowsTheCachedListAndWithoutOnePreviousPlaysNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the real network info so the device can be put back online later.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// First offline open, with no cached list yet; pressing back then plays nothing and leaves
		// the title empty.
		music = Robolectric.buildActivity(YogaMusicActivity.class).setup().get(); // no cache yet
		press(R.id.yoga_music_activity_back);
		assertEquals("", playing());
		shadowOf(cm).setActiveNetworkInfo(online);

		openMusic(false);
		// Waits until DBManage holds the cached "music" list with more than ten characters, that
		// is, until real content has been written.
		TestHost.waitFor(() -> new DBManage(music).queryCache("cache", null, "music").length() > 10);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline again: this time the rows are rebuilt from the cache, so row 1 carries the
		// server's title.
		openMusic(false);
		assertEquals("海浪与呼吸", text(row(1), R.id.yoga_music_item_title));
	}

	@Test
	public void aDownloadFailedOnTheNetworkCanBeTriedAgain() throws Exception {
		openMusic(false);
		System.setProperty("http.proxyPort", "1"); // the server cannot be reached
		row(0).findViewById(R.id.yoga_music_item_state).performClick();
		TestHost.waitFor(() -> music.getString(R.string.fileDownloadError).equals(ShadowToast.getTextOfLatestToast()));
		// After the failed download the button is visible again and the progress ring is gone, so
		// the same row can be tapped to retry.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.yoga_music_item_state).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.roundProgressBar1).getVisibility());
		TestHost.setUp(); // reached again
		// The retry waits for preference key "1", proving the second attempt completed.
		download(0);
	}

	@Test
	public void closingWithTheListShownAndNothingPlayed() throws Exception {
		// A phone's player throws on stop() before it has played; the shadow asserts instead.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		// The controller is kept, not just the activity, so the test can drive the lifecycle
		// through to destroy.
		ActivityController<YogaMusicActivity> screen = Robolectric.buildActivity(YogaMusicActivity.class).setup();
		music = screen.get();
		list = (ListView) music.findViewById(R.id.yoga_mucis_activity_listview);
		TestHost.waitFor(() -> list.getChildCount() == 3);
		// Pause, stop and destroy without any track played; with the behavior set above, any
		// stop() on the unplayed player during teardown fails the test.
		screen.pause().stop().destroy();
	}
}
