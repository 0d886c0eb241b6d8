package com.evvavo.entity;

/**
 * Plain holder for one video of the course catalogue, also used for the rows of the
 * downloaded and collected video tables; playtime is the length in seconds, kept as text.
 */
public class VideoCourseList {
	private String id;// 视频ID
	private String title;// 视频标题
	private String content;// 视频介绍
	private String pic;// 视频图片地址
	private String filepath;// 视频文件地址
	/**
	 * Seconds kept as text, so callers parse it before any arithmetic; a non-numeric value fails
	 * at that parse, not here.
	 */
	private String playtime;// 播放时长(秒)
	/**
	 * Set per video, so a row of the downloaded or collected tables keeps its course name without
	 * its classify.
	 */
	private String classifyName;// 所属课程名称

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getPlaytime() {
		return playtime;
	}

	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}
}
