/*
 * Shows a yoga music list, plays its downloaded tracks from the SD card through one MediaPlayer,
 * and offers a share panel. Work runs through the handler's message codes: 5 reads a cached list
 * and 1 requests it from the network. Either source delivers message 2, which stores the list and
 * creates the player and adapter. List taps, the back/next/toggle buttons and track completion all
 * set playSelectPosition and send 3, which plays that entry and sends 4 to move the highlight.
 * Download messages from the adapter keep isTaskRun and musicDownloadPath current, and doBack
 * reads them to ask for confirmation before leaving mid-download.
 */
package com.evvavo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.umeng.analytics.MobclickAgent;
import com.evvavo.adapter.YogaMusicAdapter;
import com.evvavo.base.BaseActivity;
import com.evvavo.base.HttpRequest;
import com.evvavo.callback.RequestResult;
import com.evvavo.consts.Const;
import com.evvavo.db.DBManage;
import com.evvavo.entity.YogaMusicList;
import com.evvavo.parse.json.ParseJson;
import com.evvavo.sdcard.SDCardUtil;
import com.evvavo.util.HttpUtil;
import com.evvavo.util.NetWorkTools;
import com.evvavo.util.ToolsUtils;

import java.io.File;
import java.util.List;

public class YogaMusicActivity extends BaseActivity {
	private ListView mListView = null;
	private List<YogaMusicList> mMusicList;
	private LinearLayout backLayout = null;
	private RelativeLayout sharedLayout = null;
	private YogaMusicAdapter adapter = null;
	private HttpRequest mHttpRequest = new HttpRequest();
	private MediaPlayer mediaPlayer = null;
	private ProgressBar mBar = null;
	/**
	 * Index of the entry now flagged as playing, so that message 4 can clear that flag before
	 * setting the new one. It starts at 0, so the first play clears entry 0 with no harm.
	 */
	private int againPlayPosition = 0;
	private DBManage dbManage = null;
	private ImageView backButton, nextButton, stopButton;
	private FrontiaSocialShare mSocialShare;
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	/**
	 * True from a download progress message until that download's success or error message
	 * arrives.
	 */
	private boolean isTaskRun = false;
	private TextView titleTextView, timeTextView, yogaTitleTextView;
	private static final String MUSIC = "music";
	/**
	 * Path named by the last progress message; doBack deletes it when the user leaves during a
	 * download.
	 */
	private String musicDownloadPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yoga_music_activity);

		// Must run before initBaiduShared, which calls Frontia.getSocialShare.
		Frontia.init(this, "YOUR_BAIDU_API_KEY");// 初始化百度应用

		findViews();
		initBaiduShared();

	}

	/**
	 * 与各控件建立链接
	 */
	private void findViews() {
		dbManage = new DBManage(this);
		mBar = (ProgressBar) findViewById(R.id.yoga_music_progress);
		titleTextView = (TextView) findViewById(R.id.yoga_music_activity_title);
		timeTextView = (TextView) findViewById(R.id.yoga_music_activity_time);
		backLayout = (LinearLayout) findViewById(R.id.among_them_video_course_back);
		sharedLayout = (RelativeLayout) findViewById(R.id.among_them_video_course_title_more);
		mListView = (ListView) findViewById(R.id.yoga_mucis_activity_listview);
		backButton = (ImageView) findViewById(R.id.yoga_music_activity_back);
		nextButton = (ImageView) findViewById(R.id.yoga_music_activity_next);
		stopButton = (ImageView) findViewById(R.id.yoga_music_activity_stop);
		yogaTitleTextView = (TextView) findViewById(R.id.among_them_video_course_title_name);
		// Both messages only queue; they are handled after findViews returns, so the request
		// listener set below is already in place when message 1 sends its request. The cache read
		// is queued first.
		handler.sendEmptyMessage(5);
		handler.sendEmptyMessage(1);

		/* 对各控件进行设置 */
		yogaTitleTextView.setText(getString(R.string.yagaMusic));
		mHttpRequest.setOnRequestListener(mRequestResult);

		/* 各控件监听事件 */
		stopButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		sharedLayout.setOnClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int index = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	/**
	 * 音乐播放
	 * 
	 * @param path
	 * @throws Exception
	 */
	private void playMusic(String path) throws Exception {
		// reset returns the player to idle, so a new data source can be set whatever state the
		// last track left it in. prepare is synchronous and throws on an unreadable path; message
		// 3 catches that.
		mediaPlayer.reset();
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepare();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Removing the pending tick keeps the next track's onPrepared from starting a
				// second, parallel chain of progress updates.
				handler.removeCallbacks(runnable);
				stopButton.setImageResource(R.drawable.bofangico);
				nextMusic();
			}
		});
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Duration and getCurrentPosition are both in milliseconds, so the bar
						// fills exactly at the end of the track.
						mBar.setMax(mp.getDuration());
						handler.postDelayed(runnable, 1000);
						mediaPlayer.start();
					}
				});

	}

	/**
	 * 播放时间显示
	 * 
	 * @param playTime
	 * @return
	 */
	private String getMusicCorPlayTime(int playTime) {
		// Integer division truncates. For example, 125400 ms becomes 125 s, which gives "2分5秒".
		playTime = playTime / 1000;
		return String.valueOf(playTime / 60) + "分" + String.valueOf(playTime % 60) + "秒";
	}

	/**
	 * 播放进度更新，每秒一次
	 */
	Runnable runnable = new Runnable() {
		// Reposts itself every second for as long as mediaPlayer is non-null, including while
		// paused. Nulling the player in onDestroy ends the chain.
		public void run() {
			if (mediaPlayer != null) {
				mBar.setProgress(mediaPlayer.getCurrentPosition());
				timeTextView.setText(getMusicCorPlayTime(mediaPlayer
						.getCurrentPosition()));
				handler.postDelayed(runnable, 1000);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.among_them_video_course_back:
			doBack();
			break;
		case R.id.among_them_video_course_title_more:
			mSocialShare.show(this.getWindow().getDecorView(), mImageContent,
					FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
			break;
		case R.id.yoga_music_activity_back:
			if (mediaPlayer != null) {
				// Steps back with wraparound: from index 0 it goes to the last entry. If
				// mediaPlayer is still null, the index is left unchanged and nothing plays.
				playSelectPosition--;
				if (playSelectPosition <= -1) {
					playSelectPosition = mMusicList.size() - 1;
				}
				fileSelectDownload(playSelectPosition, false);
			}
			break;
		case R.id.yoga_music_activity_stop:
			// While nothing is chosen (-2) or nothing downloaded was found (-1): set -1 so
			// nextMusic lands on entry 0 instead of toggling a player that has nothing loaded.
			if (playSelectPosition < 0) {
				playSelectPosition = -1;
				nextMusic();
			} else if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				stopButton.setImageResource(R.drawable.bofangico);
			} else {
				mediaPlayer.start();
				stopButton.setImageResource(R.drawable.zantingico);
			}
			break;
		case R.id.yoga_music_activity_next:
			// -2 means no track has been chosen yet. Setting -1 makes nextMusic's increment land
			// on entry 0.
			if (playSelectPosition == -2) {
				playSelectPosition = -1;
			}
			nextMusic();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through doBack so that the download warning can show. Other keys
		// return false without calling super, so this method skips their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
			return true;
		}
		return false;
	}
	
	/**
	 * Without a running download, the activity just finishes. With one, confirming stops the
	 * adapter's download, deletes the partial file and finishes; cancel leaves everything as it
	 * was.
	 */
	private void doBack(){
		if (isTaskRun) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.Remind));
			dialog.setMessage(getString(R.string.downloadRun));
			dialog.setNegativeButton(getString(R.string.determin), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							adapter.downloadStop();
							SDCardUtil.delFile(musicDownloadPath);
							finish();
						}
					});
			dialog.setNeutralButton(getString(R.string.cencal), null);
			dialog.show();
		} else {
			this.finish();
		}
	}

	/**
	 * Moves one step forward and wraps past the end. For example, with 4 entries, index 3 becomes
	 * 4, which is greater than 3, so it resets to 0. Before message 2 creates the player, this
	 * does nothing.
	 */
	private void nextMusic() {
		if (mediaPlayer != null) {
			playSelectPosition++;
			if (playSelectPosition > mMusicList.size() - 1) {
				playSelectPosition = 0;
			}
			fileSelectDownload(playSelectPosition, true);
		}
	}
	
	/**
	 * -2 means nothing chosen yet, -1 means a search found no downloaded entry; any other value is
	 * an index into mMusicList.
	 */
	private int playSelectPosition = -2;

	/**
	 * The search uses playSelectPosition rather than pos; both callers pass the same value.
	 * Message 3 is sent even when no downloaded entry exists. playSelectPosition then stays -1,
	 * and message 3 fails on that index and falls to its catch.
	 */
	private void fileSelectDownload(int pos, boolean isAdd) {
		YogaMusicList again = mMusicList.get(pos);
		if (!again.isDownload()) {
			if (isAdd) {
				int lastPosition = playSelectPosition;
				playSelectPosition = -1;
				// Forward search starts at the rejected index itself and wraps round to the entries
				// before it.
				for (int i = lastPosition; i < lastPosition + mMusicList.size(); i++) {
					// For example, with 5 entries and lastPosition 3, i runs from 3 to 7 and
					// checks entries 3, 4, 0, 1 and 2.
					YogaMusicList temp = mMusicList.get(i % mMusicList.size());
					if (temp.isDownload()) {
						playSelectPosition = i % mMusicList.size();
						break;
					}
				}
			} else {
				int lastPosition = playSelectPosition;
				playSelectPosition = -1;
				// Backward search walks down from the entry before the rejected index, round past
				// the end, to the one after it.
				for (int i = lastPosition + mMusicList.size() - 1; i > lastPosition; i--) {
					// For example, with 5 entries and lastPosition 3, i runs from 7 down to 4 and
					// checks entries 2, 1, 0 and 4.
					YogaMusicList temp = mMusicList.get(i % mMusicList.size());
					if (temp.isDownload()) {
						playSelectPosition = i % mMusicList.size();
						break;
					}
				}
			}
		}
		handler.sendEmptyMessage(3);
	}

	/**
	 * Message codes: 1 fetch list, 2 build player and adapter, 3 play playSelectPosition, 4 move
	 * the highlight, 5 read cache, MUSIC_STATE_SUCCESS and MUSIC_STATE_ERROR download ended,
	 * MUSIC_STATE_PROGRESS download progress with its path in obj. The adapter is given this
	 * handler, so it may post those three too.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// When offline, no request is made, and the list can come only from the cache
				// read.
				if (NetWorkTools.isNetworkConnected(YogaMusicActivity.this)) {
					mHttpRequest.HttpGetRequest(HttpUtil.UrlAddress.GET_MUSIC_LIST,
							"GET_MUSIC_LIST");
				}
				break;
			case 2:
				// The list parsed by the cache or the network thread arrives here; only the first
				// is taken, so the list is never swapped under the adapter.
				if (mMusicList != null) {
					break;
				}
				mMusicList = (List<YogaMusicList>) msg.obj;
				// The player is created only here. Buttons that test mediaPlayer for null stay
				// inert until a list has arrived.
				mediaPlayer = new MediaPlayer();
				adapter = new YogaMusicAdapter(mMusicList,
						YogaMusicActivity.this, handler);
				mListView.setAdapter(adapter);
				adapter.setOnPlayActionListener(mPlayActionListener);
				break;
			// Plays the local copy under SDCardUtil.getSDPath("file/"), named after the remote
			// file path with its extension cut. For example, ".../a/om.mp3" becomes "om". On any
			// failure nothing plays and the play icon is shown again.
			case 3:
				try {
					// The pause icon is shown first; the catch below restores the play icon if
					// anything fails.
					stopButton.setImageResource(R.drawable.zantingico);
					titleTextView.setText(mMusicList.get(playSelectPosition)
							.getTitle());
					file = new File(mMusicList.get(playSelectPosition)
							.getFilepath());
					String filename = file.getName().substring(0,
							file.getName().lastIndexOf("."));
					musicFilePath = SDCardUtil.getSDPath("file/")
							+ filename;
					playMusic(musicFilePath);
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					stopButton.setImageResource(R.drawable.bofangico);
				}
				break;
			case 4:
				// Clears the flag on the previous entry, sets it on the new one, records the new
				// index, redraws the list and scrolls to the playing entry.
				YogaMusicList again = mMusicList.get(againPlayPosition);
				again.setPlay(false);
				mMusicList.set(againPlayPosition, again);
				again = mMusicList.get(playSelectPosition);
				again.setPlay(true);
				mMusicList.set(playSelectPosition, again);
				againPlayPosition = playSelectPosition;
				adapter.notifyDataSetChanged();
				mListView.setSelection(playSelectPosition);
				break;
			case 5:
				new Thread(new Runnable() {
					public void run() {
						// Runs on a worker thread. A usable list goes with message 2, which sets
						// mMusicList and builds the player and adapter on the main thread.
						String data = dbManage.queryCache("cache",
								null, MUSIC);
						// Cached strings of 10 characters or fewer are skipped without being
						// parsed.
						if (data.length() > 10) {
							List<YogaMusicList> list = new ParseJson().parseYogaMusicLists(
									data, YogaMusicActivity.this);
							if (list != null && list.size() > 0) {
								handler.obtainMessage(2, list).sendToTarget();
							}
						}
					}
				}).start();
				break;
			case YogaMusicAdapter.MUSIC_STATE_SUCCESS:
				// Success and error both end the download and clear its path, so doBack no longer
				// warns.
				isTaskRun = false;
				musicDownloadPath = "";
				break;
			case YogaMusicAdapter.MUSIC_STATE_ERROR:
				isTaskRun = false;
				musicDownloadPath = "";
				break;
			case YogaMusicAdapter.MUSIC_STATE_PROGRESS:
				// Each progress message marks the download as running and records the file to
				// delete if the user leaves.
				isTaskRun = true;
				musicDownloadPath = (String)msg.obj;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	YogaMusicAdapter.PlayAction mPlayActionListener = new YogaMusicAdapter.PlayAction() {

		@Override
		public void start(int position) {
			// Taps on entries that are not downloaded are ignored; only a local copy can be
			// played.
			if (mMusicList.get(position).isDownload()) {
				playSelectPosition = position;
				handler.sendEmptyMessage(3);
			}
		}
	};

	RequestResult mRequestResult = new RequestResult() {

		@Override
		public void requestSuccess(final String res, String tag, String requestType) {
			// Parsing and the database write run off the main thread; the parsed list returns to
			// the main thread through message 2. The response is parsed only while no list is
			// held, but it is cached whenever it is long enough. That way the next launch's
			// message 5 reads the latest response.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (res.length() > 10) {
						if (mMusicList == null || mMusicList.size() == 0) {
							List<YogaMusicList> list = new ParseJson()
									.parseYogaMusicLists(res,
											YogaMusicActivity.this);
							if (list != null && list.size() > 0) {
								handler.obtainMessage(2, list).sendToTarget();
								dbManage.insertCache("cache",
										MUSIC, res);
							}
						}
						dbManage.insertCache("cache", MUSIC, res);
					}
				}
			}).start();
		}

		@Override
		public void requestError(String errorMsg, String tag, String requestType) {

		}
	};

	/**
	 * Both fields are set by message 3 for the track it last tried to play.
	 */
	protected File file;

	protected String musicFilePath;

	/**
	 * Releases the player's native resources when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		// The player is released and nulled so the progress runnable stops on its next tick. Only a
		// playing player is stopped: stop on one that never played (idle) throws.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Registers client ids and names for each share target and fills in the content shown by every
	 * share from the title bar's share control.
	 */
	private void initBaiduShared() {
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(this);
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
				"YOUR_SINA_WEIBO_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE
				.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND
				.toString(), "YOUR_QQ_APP_ID");

		mSocialShare.setClientName(
				FrontiaAuthorization.MediaType.QQFRIEND.toString(), "我爱瑜伽");
		mSocialShare.setClientName(
				FrontiaAuthorization.MediaType.QQFRIEND.toString(), "我爱瑜伽");
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QZONE
				.toString(), "我爱瑜伽");

		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN
				.toString(), Const.WEIXING_APPKAY);

		mImageContent.setLinkUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.evvavo.activity");
		mImageContent.setTitle("我爱瑜伽");
		mImageContent.setContent("瑜伽音乐下载！瑜伽爱好者必备软件：我爱瑜伽，请点击这里下载");
		mImageContent.setImageData(BitmapFactory.decodeResource(
				YogaMusicActivity.this.getResources(),
				R.drawable.shared_icon));
	}

	/**
	 * Reports success or a failure code in a toast; a cancelled share is only logged.
	 */
	class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onSuccess() {
			ToolsUtils.showToast("分享成功", YogaMusicActivity.this);
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			ToolsUtils.showToast("分享出错" + errCode, YogaMusicActivity.this);
		}

		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session calls are paired with onPause below to follow the activity's
		// lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
