/*
 * Carries one alarm reminder as six string fields with plain getters and setters, with no parsing
 * or validation.
 */
package com.evvavo.entity;

public class AlarmRemind {
	private String saveTime;// 保存的时间
	private String classifyName;// 保存练类型名称
	private String time;// 提醒时间
	private String remindWeek;// 提醒日期
	private String timeQuantum;// 上午或下午
	/**
	 * The reminder state, date and morning/afternoon values are all strings, so their format is
	 * whatever the setting code writes.
	 */
	private String remindState;// 闹铃的开关

	public String getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}

	public String getRemindWeek() {
		return remindWeek;
	}

	public void setRemindWeek(String remindWeek) {
		this.remindWeek = remindWeek;
	}

	public String getTimeQuantum() {
		return timeQuantum;
	}

	public void setTimeQuantum(String timeQuantum) {
		this.timeQuantum = timeQuantum;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemindState() {
		return remindState;
	}

	public void setRemindState(String remindState) {
		this.remindState = remindState;
	}

}
