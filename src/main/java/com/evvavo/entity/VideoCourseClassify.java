package com.evvavo.entity;

import java.util.List;

/**
 * Plain holder for one course classify: its own videos and its subclasses; either list stays
 * null when the server sent none.
 */
public class VideoCourseClassify {
	private String id;// 课程ID
	private String name;// 课程名称
	private List<VideoCourseList> videoList;// 课程视频列表
	/**
	 * Null, not empty, when the server sent no subclasses.
	 */
	private List<VideoCourseSubclass> mList;// 子分类列表

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * May return null; check before iterating.
	 */
	public List<VideoCourseList> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<VideoCourseList> videoList) {
		this.videoList = videoList;
	}

	/**
	 * May return null as well, so callers must check before iterating over subclasses.
	 */
	public List<VideoCourseSubclass> getmList() {
		return mList;
	}

	public void setmList(List<VideoCourseSubclass> mList) {
		this.mList = mList;
	}
}
