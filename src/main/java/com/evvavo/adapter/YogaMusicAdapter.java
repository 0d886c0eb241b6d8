/*
 * Binds a list of yoga music entries to rows that show a cover image, title, duration and download
 * state, and lets one entry at a time be downloaded. Tapping a row passes its position to the
 * PlayAction set through setOnPlayActionListener. Tapping the download icon starts a FileManage
 * transfer, and its callbacks come back to this adapter as a FileTransferListener. The click
 * handler and those callbacks share the running flag, the current entry, the target path and the
 * progress bar, and they report progress, error and success to the supplied Handler with the
 * MUSIC_STATE codes.
 */
package com.evvavo.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvavo.activity.R;
import com.evvavo.bitmap.tools.BitmapTools;
import com.evvavo.callback.FileTransferListener;
import com.evvavo.entity.YogaMusicList;
import com.evvavo.filemanage.FileManage;
import com.evvavo.sdcard.SDCardUtil;
import com.evvavo.sp.SharedPreferencesManage;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.RoundImageView;
import com.evvavo.view.RoundProgressBar;
import com.evvavo.view.WRYH_TextView;

import java.io.File;
import java.util.List;

public class YogaMusicAdapter extends BaseAdapter implements
		FileTransferListener {
	/**
	 * True from the start of a download until its error or success callback, so a second tap in
	 * that time only shows a toast.
	 */
	private boolean isFileDownloadRun = false;
	/**
	 * Progress bar of the row being downloaded; it is re-pointed whenever a downloading row is
	 * bound, so progress goes to the view now showing that entry.
	 */
	private RoundProgressBar updataBar = null;
	private List<YogaMusicList> mList = null;
	private Activity activity = null;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	/**
	 * Remote file of the current download, used only to derive the local file name.
	 */
	private File file = null;
	private int progress;
	/**
	 * Local target path of the current download, also sent as obj of each progress message.
	 */
	private String musicFilePath;
	private Handler handler = null;
	/**
	 * Entry being downloaded, whose flags the error and success callbacks update.
	 */
	private YogaMusicList musicList = null;
	/**
	 * Must be set before any row is tapped, because the row click calls it directly.
	 */
	private PlayAction mAction;
	private FileManage fileManage = null;

	public YogaMusicAdapter(List<YogaMusicList> mList, Activity activity,
			Handler handler) {
		this.mList = mList;
		this.handler = handler;
		this.activity = activity;
		fileManage = new FileManage();
		mImageLoader = BitmapTools.initImageLoader(activity, mImageLoader,
				"test");
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.image_failed)
				.showImageOnFail(R.drawable.image_failed).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Registering on its own FileManage routes that manager's download callbacks to this
		// adapter.
		fileManage.addFileTransferListener(this);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Stops the transfer in the FileManage this adapter listens to.
	 */
	public void downloadStop() {
		fileManage.downloadStop();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the list entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are reused through convertView, so each bind resets visibility, colors and
		// listeners.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.yoga_music_item, null);
		}
		final LinearLayout itemLayout = (LinearLayout) convertView
				.findViewById(R.id.yoga_music_layout);
		final RoundProgressBar downloadBar = (RoundProgressBar) convertView
				.findViewById(R.id.roundProgressBar1);
		RoundImageView imageView = (RoundImageView) convertView
				.findViewById(R.id.yoga_music_item_image);
		final ImageView stateImage = (ImageView) convertView
				.findViewById(R.id.yoga_music_item_state);
		WRYH_TextView timeTextView = (WRYH_TextView) convertView
				.findViewById(R.id.yoga_music_item_time);
		WRYH_TextView progressTextView = (WRYH_TextView) convertView
				.findViewById(R.id.yoga_music_item_progress);
		WRYH_TextView titleTextView = (WRYH_TextView) convertView
				.findViewById(R.id.yoga_music_item_title);
		mImageLoader.displayImage(mList.get(position).getPic(), imageView,
				options);
		titleTextView.setText(mList.get(position).getTitle());
		timeTextView.setText(getMusicTime(mList.get(position).getPlaytime()));
		// Three states: an entry being downloaded shows the progress bar; a downloaded one hides
		// the bar and the icon (INVISIBLE keeps its space); any other shows the download icon.
		if (mList.get(position).isFildDownload()) {
			stateImage.setVisibility(View.GONE);
			downloadBar.setVisibility(View.VISIBLE);
			updataBar = downloadBar;
		} else {
			if (mList.get(position).isDownload()) {
				downloadBar.setVisibility(View.GONE);
				stateImage.setVisibility(View.INVISIBLE);
			} else {
				stateImage.setImageResource(R.drawable.xiazai);
				stateImage.setVisibility(View.VISIBLE);
				downloadBar.setVisibility(View.GONE);
			}
		}
		// The playing entry gets white text on a green background, and the others get dark text on
		// the selector background.
		if (mList.get(position).isPlay()) {
			timeTextView.setTextColor(Color.WHITE);
			titleTextView.setTextColor(Color.WHITE);
			itemLayout.setBackgroundColor(Color.parseColor(activity
					.getString(R.color.color_3CBD82)));
		} else {
			timeTextView.setTextColor(Color.parseColor(activity
					.getString(R.color.color_1e1e1e)));
			titleTextView.setTextColor(Color.parseColor(activity
					.getString(R.color.color_1e1e1e)));
			itemLayout.setBackgroundResource(R.drawable.music_list_select);
		}
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAction.start(position);
			}
		});
		stateImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mList.get(position).isDownload()) {
					return;
				} else {
					if (!isFileDownloadRun) {
						isFileDownloadRun = true;
						updataBar = downloadBar;
						file = new File(mList.get(position).getFilepath());
						musicList = mList.get(position);
						musicList.setFildDownload(true);
						// Strips the extension, for example "song.mp3" becomes "song", and the
						// local path is that name under the SD "file/" directory.
						String newFileName = file.getName().substring(0,
								file.getName().lastIndexOf("."));
						musicFilePath = SDCardUtil.getSDPath("file/") + newFileName;
						stateImage.setVisibility(View.GONE);
						downloadBar.setVisibility(View.VISIBLE);
						fileManage.startFileDownload(mList.get(position)
								.getFilepath(), musicFilePath, true, true);
						// Rebinding makes the row follow the downloading flag set above, which
						// also points updataBar at its bar.
						notifyDataSetChanged();
					} else {
						ToolsUtils.showToast(
								activity.getString(R.string.fileDownloadRun),
								activity);
						return;
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Turns seconds into minutes and seconds, for example 135 becomes "2分15秒".
	 */
	private String getMusicTime(int playTime) {
		return playTime / 60 + "分" + playTime % 60 + "秒";
	}

	private String getMusicCorPlayTime(int playTime) {
		// The input is in milliseconds, so 135000 first becomes 135 and gives "2分15秒".
		playTime /= 1000;
		return playTime / 60 + "分" + playTime % 60 + "秒";
	}

	@Override
	public void fileDownloadProgress(long total, long curProgress) {
		// The long math runs first: total 2000 and curProgress 500 give 10000*500/2000 = 2500, and
		// dividing by 100.0F gives 25 percent.
		progress = (int) (10000L * curProgress / total / 100.0F);
		Log.d("eee", "下载中" + progress);
		updataBar.setProgress(progress);
		Message message = new Message();
		message.what = MUSIC_STATE_PROGRESS;
		message.obj = musicFilePath;
		handler.sendMessage(message);
	}

	@Override
	public void fileDownloadError(String errorMsg, String url) {
		// Clearing both flags lets the user start another download and shows the item's download
		// icon again, so it can be retried.
		isFileDownloadRun = false;
		musicList.setFildDownload(false);
		notifyDataSetChanged();
		Log.d("eee", "出错" + errorMsg);
		ToolsUtils.showToast(activity.getString(R.string.fileDownloadError),
				activity);
		handler.sendEmptyMessage(MUSIC_STATE_ERROR);
	}

	@Override
	public void fileDownloadSuccess(File file) {
		// Success clears the running flag, saves the entry id through SharedPreferencesManage and
		// marks the entry downloaded so its row hides the icon.
		isFileDownloadRun = false;
		SharedPreferencesManage
				.saveDownloadFileMusic(activity, musicList.getId());
		musicList.setDownload(true);
		musicList.setFildDownload(false);
		notifyDataSetChanged();
		handler.sendEmptyMessage(MUSIC_STATE_SUCCESS);
	}

	/**
	 * Values for Message.what that are sent to the Handler given to the constructor.
	 */
	public static final int MUSIC_STATE_SUCCESS = 6;
	public static final int MUSIC_STATE_ERROR = 7;
	public static final int MUSIC_STATE_PROGRESS = 8;

	/**
	 * The listener's start receives the position of the tapped row.
	 */
	public void setOnPlayActionListener(PlayAction mAction) {
		this.mAction = mAction;
	}

	// 回调的接口
	public interface PlayAction {
		void start(int position);
	}
}
