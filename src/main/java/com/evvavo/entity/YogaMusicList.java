package com.evvavo.entity;

/**
 * Plain holder for one track of the music list with its download and play flags; playtime is
 * the length in seconds.
 */
public class YogaMusicList {
	private String id;// 音乐ID
	private String title;// 音乐标题
	private String pic;// 图片地址
	private String filepath;// 音乐文件地址
	/**
	 * An int here, unlike the text playtime of VideoCourseList, so no parsing is needed.
	 */
	private int playtime;// 播放时长(秒)
	private boolean download;// 是否已下载
	/**
	 * Separate from download: one marks a download in progress, the other a finished one; nothing
	 * here keeps both from being true.
	 */
	private boolean fildDownload;// 是否正在下载
	/**
	 * Not tied to the other flags; a track may be marked playing whether or not it is downloaded.
	 */
	private boolean play;// 是否正在播放

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int getPlaytime() {
		return playtime;
	}

	public void setPlaytime(int playtime) {
		this.playtime = playtime;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isFildDownload() {
		return fildDownload;
	}

	public void setFildDownload(boolean fildDownload) {
		this.fildDownload = fildDownload;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}
}
