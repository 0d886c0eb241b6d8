package com.evvavo.entity;

import java.util.List;

/**
 * Plain holder for one subclass of a course classify; the video list stays null when the
 * server sent none.
 */
public class VideoCourseSubclass {
	private String id;// 子分类ID
	private String name;// 子分类名称
	/**
	 * Stays null when the server sent no videos.
	 */
	private List<VideoCourseList> mCourseLists;// 子分类视频列表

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
	public List<VideoCourseList> getmCourseLists() {
		return mCourseLists;
	}

	public void setmCourseLists(List<VideoCourseList> mCourseLists) {
		this.mCourseLists = mCourseLists;
	}
}
