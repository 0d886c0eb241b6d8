/*
 * Holds one study list entry as plain fields with getters and setters and no checks: its name,
 * file and thumbnail paths on the SD card, group id, download state and alarms.
 */
package com.evvavo.entity;

import java.util.Map;

public class StudyList {
	private String studyListInfo;// 学习列表名称
	private String filePath;// 学习列表SD卡路径地址
	private String videoThumbnailPath;// 学习列表SD卡图片地址
	private String studyGroupidId;// 学习组的ID
	private String fileDownloadState;// 文件的下载状态
	/**
	 * setAlarmList stores the caller's map itself and getAlarmList returns that same object, so an
	 * edit through either reference is seen by both.
	 */
	private Map<String,String> alarmList;// 闹铃列表

	public String getStudyListInfo() {
		return studyListInfo;
	}

	public void setStudyListInfo(String studyListInfo) {
		this.studyListInfo = studyListInfo;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getStudyGroupidId() {
		return studyGroupidId;
	}

	public void setStudyGroupidId(String studyGroupidId) {
		this.studyGroupidId = studyGroupidId;
	}

	public String getFileDownloadState() {
		return fileDownloadState;
	}

	public void setFileDownloadState(String fileDownloadState) {
		this.fileDownloadState = fileDownloadState;
	}

	public Map<String,String> getAlarmList() {
		return alarmList;
	}

	public void setAlarmList(Map<String,String> alarmList) {
		this.alarmList = alarmList;
	}

	public String getVideoThumbnailPath() {
		return videoThumbnailPath;
	}

	public void setVideoThumbnailPath(String videoThumbnailPath) {
		this.videoThumbnailPath = videoThumbnailPath;
	}
	
}
