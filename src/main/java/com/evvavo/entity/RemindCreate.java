package com.evvavo.entity;

import java.util.List;
import java.util.Map;

/**
 * Plain holder for a reminder being created: its slot name, save time, weekdays and times.
 * Each time entry is a map with at least "time" (H:m) and "timeQuantum" (am or pm).
 */
public class RemindCreate {
	private String classifyName;// 提醒类型名称
	/**
	 * Kept as the text given; no time format is checked here.
	 */
	private String saveTime;// 保存的时间
	private List<String> weekList;// 提醒的星期
	/**
	 * The setter keeps the caller's list itself, so later changes to it show here; nothing checks
	 * that each map holds "time" and "timeQuantum".
	 */
	private List<Map<String, String>> remindTimeList;// 提醒时间列表

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}

	public String getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}

	public List<String> getWeekList() {
		return weekList;
	}

	public void setWeekList(List<String> weekList) {
		this.weekList = weekList;
	}

	public List<Map<String, String>> getRemindTimeList() {
		return remindTimeList;
	}

	public void setRemindTimeList(List<Map<String, String>> remindTimeList) {
		this.remindTimeList = remindTimeList;
	}
}
