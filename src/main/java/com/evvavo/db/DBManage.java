package com.evvavo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evvavo.consts.Const;
import com.evvavo.entity.AlarmRemind;
import com.evvavo.entity.RemindCreate;
import com.evvavo.entity.VideoCourseList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the app's own Yoga.db through the shared YogaDBHelper. The database handle is
 * shared and never closed here; only cursors are closed. Table names come in from the caller and
 * must be tables YogaDBHelper creates; every value goes in as an SQL parameter. userId arguments
 * are accepted but not read, since all callers pass null.
 */
public class DBManage {
	private static final String REMIND_TIME = "RemindTime"; // 提醒时间表

	private YogaDBHelper dbHelper;

	public DBManage(Context context) {
		// All DBManage instances share one helper and so one database handle.
		dbHelper = YogaDBHelper.getInseance(context);
	}

	private SQLiteDatabase getDb() {
		return dbHelper.getWritableDatabase();
	}

	/** Current time in milliseconds as text, written into the timestamp columns. */
	private String now() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** True when the query finds at least one row. */
	private boolean exists(String tabName, String where, String[] args) {
		// The query stops at the first row; the table must have an id column.
		Cursor cur = getDb().query(tabName, new String[] { "id" }, where, args,
				null, null, null, "1");
		boolean found = cur.moveToFirst();
		cur.close();
		return found;
	}

	// 收藏文章
	public void insertCollect(String tabName, String type, String collectTag,
			String content) {
		ContentValues tempValues = new ContentValues();
		tempValues.put("type", type);
		tempValues.put("collectTag", collectTag);
		tempValues.put("collectTime", now());
		tempValues.put("content", content);
		// Duplicates are not checked here; callers test with queryCollect first.
		getDb().insert(tabName, null, tempValues);
	}

	// 取消收藏
	public void delCollect(String tabName, String type, String collectTag) {
		getDb().delete(tabName, "type=? and collectTag=?",
				new String[] { type, collectTag });
	}

	/**
	 * 是否已收藏: true when a row of this type and tag exists.
	 */
	public boolean queryCollect(String tabName, String type, String collectTag) {
		// Matches on both type and collectTag.
		return exists(tabName, "type=? and collectTag=?", new String[] { type,
				collectTag });
	}

	/**
	 * 保存视频下载或收藏记录. tabName is YogaVideoCourseDownload or VideoCourseCollect; filepath
	 * keeps the video's remote address, and classifyName the course it was shown under.
	 */
	public void insertVideoCourseDownloadRecord(String tabName,
			VideoCourseList courseList, String classifyName) {
		ContentValues tempValues = new ContentValues();
		tempValues.put("courseVideoId", courseList.getId());
		tempValues.put("title", courseList.getTitle());
		tempValues.put("classifyName", classifyName);
		tempValues.put("pic", courseList.getPic());
		tempValues.put("playtime", courseList.getPlaytime());
		tempValues.put("content", courseList.getContent());
		tempValues.put("filepath", courseList.getFilepath());
		tempValues.put("videoDownloadTime", now());
		// Duplicates are not checked; queryVideoCourseCollect tells whether a record exists.
		getDb().insert(tabName, null, tempValues);
	}

	// 取消视频收藏
	public void delVideoCourseCollect(String tabName, String courseVideoId,
			String title) {
		getDb().delete(tabName, "courseVideoId=? and title=?",
				new String[] { courseVideoId, title });
	}

	// 删除视频下载记录
	public void delVideo(String tabName, String courseVideoId, String title) {
		// Uses the same match as collections, so every row with both this id and this title is
		// removed.
		delVideoCourseCollect(tabName, courseVideoId, title);
	}

	/**
	 * True when tabName holds a record of this video, matched by id and title. Used for both the
	 * collect and the download table.
	 */
	public boolean queryVideoCourseCollect(String tabName, String courseVideoId,
			String title) {
		return exists(tabName, "courseVideoId=? and title=?", new String[] {
				courseVideoId, title });
	}

	/**
	 * All video records of tabName in the order they were saved; an empty table gives an empty
	 * list.
	 */
	public List<VideoCourseList> queryVideoCourseDownload(String tabName,
			String userId) {
		List<VideoCourseList> list = new ArrayList<VideoCourseList>();
		Cursor cur = getDb().query(tabName, null, null, null, null, null, "id");
		while (cur.moveToNext()) {
			VideoCourseList courseList = new VideoCourseList();
			courseList.setId(cur.getString(cur.getColumnIndex("courseVideoId")));
			courseList.setTitle(cur.getString(cur.getColumnIndex("title")));
			courseList.setClassifyName(cur.getString(cur.getColumnIndex("classifyName")));
			courseList.setPic(cur.getString(cur.getColumnIndex("pic")));
			courseList.setPlaytime(cur.getString(cur.getColumnIndex("playtime")));
			courseList.setContent(cur.getString(cur.getColumnIndex("content")));
			courseList.setFilepath(cur.getString(cur.getColumnIndex("filepath")));
			list.add(courseList);
		}
		cur.close();
		return list;
	}

	/**
	 * 收藏视频的数量, as text for a TextView.
	 */
	public String countAllVideoCllect(String userId, String tabName) {
		// Counts every row of tabName, whatever userId is given.
		return String.valueOf(DatabaseUtils.queryNumEntries(getDb(), tabName));
	}

	/**
	 * 保存提醒: one RemindInfo row, switched on, for every weekday and time of the reminder, and
	 * one RemindTime row with its am/pm for every time.
	 */
	public void insertRemindInfoOrinsertRemindWeek(String tabName,
			String userId, RemindCreate remindCreate) {
		// With 2 times and 3 weekdays this writes 6 RemindInfo rows and 2 RemindTime rows.
		SQLiteDatabase db = getDb();
		ContentValues tempValues = new ContentValues();
		for (Map<String, String> timeMap : remindCreate.getRemindTimeList()) {
			for (String week : remindCreate.getWeekList()) {
				// tempValues is reused, so it is cleared before each row to keep columns from one
				// row out of the next.
				tempValues.clear();
				tempValues.put("classifyName", remindCreate.getClassifyName());
				tempValues.put("remindWeek", week);
				tempValues.put("remindState", Const.REMIND_STATE_OPEN);
				tempValues.put("time", timeMap.get("time"));
				tempValues.put("saveTime", remindCreate.getSaveTime());
				db.insert(tabName, null, tempValues);
			}
			tempValues.clear();
			tempValues.put("time", timeMap.get("time"));
			tempValues.put("classifyName", remindCreate.getClassifyName());
			tempValues.put("timeQuantum", timeMap.get("timeQuantum"));
			db.insert(REMIND_TIME, null, tempValues);
		}
	}

	// 更新提醒开关状态: every row of the slot
	public void updateRemindState(String tabName, String userId,
			String remindState, String classifyName) {
		ContentValues tempValues = new ContentValues();
		tempValues.put("remindState", remindState);
		// Switches every weekday and time of the slot at once.
		getDb().update(tabName, tempValues, "classifyName=?",
				new String[] { classifyName });
	}

	// 删除该提醒某一时间的记录
	public void delRemindTask(String tabName, String classifyName, String time) {
		// Only rows of tabName are deleted; the matching RemindTime row stays.
		getDb().delete(tabName, "classifyName=? and time=?", new String[] {
				classifyName, time });
	}

	/**
	 * Every RemindInfo row, with the am/pm of its time from RemindTime, in the order saved. A null
	 * classifyName gives all slots, otherwise only that slot.
	 */
	public List<AlarmRemind> queryRemindTime(String userId, String classifyName) {
		// A left join keeps reminders that have no RemindTime row, with timeQuantum null; a time
		// stored twice in RemindTime yields that reminder twice.
		String sql = "select i.classifyName, i.remindWeek, i.remindState, i.time, i.saveTime, "
				+ "t.timeQuantum from RemindInfo i left join " + REMIND_TIME
				+ " t on i.classifyName=t.classifyName and i.time=t.time";
		String[] args = null;
		if (classifyName != null) {
			sql += " where i.classifyName=?";
			args = new String[] { classifyName };
		}
		Cursor cur = getDb().rawQuery(sql + " order by i.id", args);
		List<AlarmRemind> list = new ArrayList<AlarmRemind>();
		while (cur.moveToNext()) {
			AlarmRemind remind = readRemind(cur);
			remind.setTimeQuantum(cur.getString(cur.getColumnIndex("timeQuantum")));
			list.add(remind);
		}
		cur.close();
		return list;
	}

	/**
	 * The switched-on reminders for one weekday; rows of a slot that is switched off are left
	 * out.
	 */
	public List<AlarmRemind> queryRemindWeek(String tabName, String userId,
			String remindWeek) {
		// Rows whose remindState is anything other than OPEN are left out.
		Cursor cur = getDb().query(tabName, null, "remindWeek=? and remindState=?",
				new String[] { remindWeek, Const.REMIND_STATE_OPEN }, null,
				null, "id");
		List<AlarmRemind> list = new ArrayList<AlarmRemind>();
		while (cur.moveToNext()) {
			list.add(readRemind(cur));
		}
		cur.close();
		return list;
	}

	private AlarmRemind readRemind(Cursor cur) {
		AlarmRemind remind = new AlarmRemind();
		remind.setClassifyName(cur.getString(cur.getColumnIndex("classifyName")));
		remind.setRemindWeek(cur.getString(cur.getColumnIndex("remindWeek")));
		remind.setRemindState(cur.getString(cur.getColumnIndex("remindState")));
		remind.setTime(cur.getString(cur.getColumnIndex("time")));
		remind.setSaveTime(cur.getString(cur.getColumnIndex("saveTime")));
		return remind;
	}

	/**
	 * 读取缓存: the JSON text saved under classifyName, or "" when nothing is cached.
	 */
	public String queryCache(String tabName, String userId, String classifyName) {
		Cursor cur = getDb().query(tabName, new String[] { "content" },
				"classifyName=?", new String[] { classifyName }, null, null,
				"id desc", "1");
		String content = "";
		// A null content is returned as "", the same as an empty cache.
		if (cur.moveToFirst() && cur.getString(0) != null) {
			content = cur.getString(0);
		}
		cur.close();
		return content;
	}

	/**
	 * 保存缓存: replaces the text saved under classifyName, or adds it the first time.
	 */
	public void insertCache(String tabName, String classifyName, String content) {
		ContentValues tempValues = new ContentValues();
		tempValues.put("cacheTime", now());
		tempValues.put("content", content);
		SQLiteDatabase db = getDb();
		// Update first; classifyName is added and a row inserted only when no row was updated.
		if (db.update(tabName, tempValues, "classifyName=?",
				new String[] { classifyName }) == 0) {
			tempValues.put("classifyName", classifyName);
			db.insert(tabName, null, tempValues);
		}
	}

	/**
	 * True when a reminder with this key (plan studyChildId or reminder time) has already fired.
	 */
	public boolean queryRemindHistory(String remindHistory, String tabName) {
		return exists(tabName, "remindHistory=?", new String[] { remindHistory });
	}

	// 保存已提醒记录
	public void insertRemindHistory(String tabName, String remindHistory) {
		ContentValues tempValues = new ContentValues();
		tempValues.put("remindTime", now());
		tempValues.put("remindHistory", remindHistory);
		getDb().insert(tabName, null, tempValues);
	}

	// 删除某一提醒的记录
	public void delRemindHistory(String tabName, String remindHistory) {
		// Removes every row with this key.
		getDb().delete(tabName, "remindHistory=?", new String[] { remindHistory });
	}

	// 清空提醒记录
	public void delAllRemindHistory(String tabName) {
		// Empties the whole table.
		getDb().delete(tabName, null, null);
	}
}
