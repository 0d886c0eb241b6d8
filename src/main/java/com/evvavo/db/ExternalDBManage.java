/*
 * Copies a prebuilt SQLite plan database out of a raw resource on construction, then reads and
 * writes it by file path. Read methods turn rows of the category and study-list tables into maps
 * and StudyList objects, the latter with the matching alarm row's fields attached. Write methods
 * set start dates, download flags and reminder rows. Every query depends on the copy in the
 * constructor having produced the file, since no handle is kept between calls. The private update
 * helpers take the caller's open handle and leave closing to it.
 */
package com.evvavo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.evvavo.activity.R;
import com.evvavo.entity.StudyList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method opens the prebuilt plan database at DB_PATH/DB_NAME by path and closes it before
 * returning, so each call gets a fresh handle. Table names come in from the caller and are used
 * as given.
 */
public class ExternalDBManage {
	/**
	 * The insertPlanRemind lookup uses PLAN_ALARM directly, while its write goes to whatever table
	 * the caller passes.
	 */
	public static final String PLAN_CLASSIFY = "PlanClassify"; // 瑜伽方案类别表
	public static final String PLAN_CLASSIFY_LIST = "PlanClassifyList"; // 瑜伽方案列表
	public static final String PLAN_ALARM = "PlanAlarm"; // 保存提醒时间的表

	public static final String DB_NAME = "yoga_plan.db"; // 保存的数据库文件名
	/**
	 * On Android the data directory is usually "/data", which makes this
	 * "/data/data/com.evvavo.activity". copyDatabase writes DB_PATH/DB_NAME, and every method
	 * opens that same file.
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath()
			+ "/com.evvavo.activity";
	private static final String PACKAGE_NAME = "com.evvavo.activity";

	private Context context;

	public ExternalDBManage(Context context) {
		this.context = context;
		// The copy has to run before any query. Otherwise openOrCreateDatabase would create an
		// empty database with none of the expected tables.
		copyDatabase();
	}

	/** Copies the shipped plan database (raw/yoga_plan) to DB_PATH/DB_NAME when it is not there yet. */
	private void copyDatabase() {
		File file = new File(DB_PATH, DB_NAME);
		// An existing file is kept as is, so saved start dates and alarms survive new instances. A
		// changed raw resource is not copied over it.
		if (file.exists()) {
			return;
		}
		// The directory has to exist before FileOutputStream can create the file inside it.
		file.getParentFile().mkdirs();
		try {
			InputStream in = context.getResources().openRawResource(R.raw.yoga_plan);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			// Copies in chunks of up to 4096 bytes until read returns -1 at end of stream. For
			// example, a 10000-byte resource is written as 4096, 4096 and 1808 bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			// The partial file is removed so the exists check does not skip a truncated database
			// the next time, and the copy is retried.
			file.delete();
		}
	}

	/**
	 * Returns one map per row of the given table, with keys classifyName, classifyId, synopsis and
	 * startDate. An empty table gives an empty list.
	 */
	public List<Map<String, String>> queryPlanAllClassify(
			String strClassifyTabName, String userId) {
		SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
				DB_PATH + "/" + DB_NAME, null);
		List<Map<String, String>> classifyList = new ArrayList<Map<String, String>>();
		String sql = "select * from " + strClassifyTabName;
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);

		// getColumnIndex returns -1 for a missing column, so the table must have all four of these
		// columns.
		while (cur.moveToNext()) {
			Map<String, String> tempMap = new HashMap<String, String>();
			tempMap.put("classifyName", cur.getString(cur.getColumnIndex("classifyName")));
			tempMap.put("classifyId", cur.getString(cur.getColumnIndex("classifyId")));
			tempMap.put("synopsis", cur.getString(cur.getColumnIndex("synopsis")));
			tempMap.put("startDate", cur.getString(cur.getColumnIndex("startDate")));
			classifyList.add(tempMap);
		}
		cur.close();
		mSQLiteDatabase.close();
		return classifyList;
	}

	/**
	 * Marks every row whose studyGroupId equals studyId by setting fileDownloadState to "YES".
	 * queryPlanStudyLists reads this value back.
	 */
	public void updateFileDownloadState(String tabName, String userId,
			String studyId) {
		SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
				DB_PATH + "/" + DB_NAME, null);
		ContentValues tempValues = new ContentValues();
		tempValues.put("fileDownloadState","YES");
		mSQLiteDatabase.update(tabName, tempValues, "studyGroupId=?",
				new String[] { studyId });
		tempValues.clear();
		mSQLiteDatabase.close();
	}
	/**
	 * Returns every list row of one category. Because the join is a left join, rows without an
	 * alarm are still returned, with null alarm values in their map.
	 */
	public List<StudyList> queryPlanStudyLists(String classifyId) {
		SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DB_NAME,null);
		List<StudyList>  mStudyLists = new ArrayList<StudyList>();
		// SQLite matches table names without regard to case, so planclassifyList and planalarm
		// refer to PLAN_CLASSIFY_LIST and PLAN_ALARM.
		String sql = "select * from planclassifyList  "
				+ "left join planalarm on planclassifylist.studygroupid=planalarm.[studyChildId] "
				+ "where planclassifylist.[classifyId]=?";
		Cursor cur = mSQLiteDatabase.rawQuery(sql,
				new String[] { String.valueOf(classifyId) });

		while (cur.moveToNext()) {
			// The alarm columns go into a separate map, attached through setAlarmList under the
			// same key names as the columns.
			Map<String, String>tempMap = new HashMap<String, String>();
			StudyList tempStudyList = new StudyList();
			tempStudyList.setFileDownloadState(cur.getString(cur.getColumnIndex("fileDownloadState")));
			tempStudyList.setFilePath(cur.getString(cur.getColumnIndex("filePath")));
			tempStudyList.setStudyGroupidId(cur.getString(cur.getColumnIndex("studyGroupId")));
			tempStudyList.setStudyListInfo(cur.getString(cur.getColumnIndex("studyList")));
			tempStudyList.setVideoThumbnailPath(cur.getString(cur.getColumnIndex("videoImage")));
			tempMap.put("state",cur.getString(cur.getColumnIndex("state")));
			tempMap.put("remindTime", cur.getString(cur.getColumnIndex("remindTime")));
			tempMap.put("strategy", cur.getString(cur.getColumnIndex("strategy")));
			tempMap.put("weekStart", cur.getString(cur.getColumnIndex("weekStart")));
			tempMap.put("studyChildId", cur.getString(cur.getColumnIndex("studyChildId")));
			tempStudyList.setAlarmList(tempMap);
			mStudyLists.add(tempStudyList);
		}
		cur.close();
		mSQLiteDatabase.close();
		return mStudyLists;
	}

	/**
	 * The strategy condition filters on the joined alarm table, so list rows without an alarm are
	 * dropped. Their strategy is NULL, NULL != 'giveUp' is not true, and the result is the same as
	 * an inner join.
	 */
	public List<StudyList> queryPlanCurrentRemind(String classifyId) {
		String remindDate = "";
		SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DB_NAME,null);
		List<StudyList>  studyLists = new ArrayList<StudyList>();
		String sql = "select * from planclassifyList  "
				+ "left join planalarm on planclassifylist.studygroupid=planalarm.[studyChildId] "
				+ "where planalarm.[strategy] !='giveUp' and planalarm.[weekStart] !='" + remindDate + "'";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);

		while (cur.moveToNext()) {
			Map<String, String>tempMap = new HashMap<String, String>();
			StudyList tempStudyList = new StudyList();
			tempStudyList.setStudyListInfo(cur.getString(cur.getColumnIndex("studyList")));
			tempMap.put("state", cur.getString(cur.getColumnIndex("state")));
			tempMap.put("remindTime", cur.getString(cur.getColumnIndex("remindTime")));
			// classifyId is kept in the map here because the rows come from all categories, unlike
			// queryPlanStudyLists, which filters by one.
			tempMap.put("classifyId", cur.getString(cur.getColumnIndex("classifyId")));
			tempMap.put("strategy", cur.getString(cur.getColumnIndex("strategy")));
			tempMap.put("weekStart", cur.getString(cur.getColumnIndex("weekStart")));
			tempMap.put("studyChildId",cur.getString(cur.getColumnIndex("studyChildId")));
			tempStudyList.setAlarmList(tempMap);
			studyLists.add(tempStudyList);
		}
		cur.close();
		mSQLiteDatabase.close();
		return studyLists;
	}

	/**
	 * Updates the reminder fields of rows matching studyChildId on the handle it is given, and
	 * leaves that handle open.
	 */
	private void updatePlanRemind(String tabName, String studyChildId,
			String weekStart, String remindTime, String strategy,
			SQLiteDatabase mSQLiteDatabase) {
		ContentValues tempValues = new ContentValues();
		tempValues.put("remindTime", remindTime);// 保存的提醒时间
		tempValues.put("strategy", strategy);// 是否随机，和放弃
		tempValues.put("weekStart", weekStart);// 第几周开始
		mSQLiteDatabase.update(tabName, tempValues, "studyChildId=?",
				new String[] { studyChildId });
		tempValues.clear();
	}

	// 插入提醒所需数据至数据库，已有提醒时间则更新
	public void insertPlanRemind(String tabName, String studyChildId,
			String weekStart, String remindTime, String strategy,
			String classifyId) {
		SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
				DB_PATH + "/" + DB_NAME, null);

		String sql = "select * from " + PLAN_ALARM
				+ " where studyChildId=?";
		Cursor cur = mSQLiteDatabase.rawQuery(sql,
				new String[] { String.valueOf(studyChildId) });
		String tempRemindTime = "";
		// Only the first matching row is read.
		if (cur.moveToNext()) {
			tempRemindTime = cur.getString(cur.getColumnIndex("remindTime"));
		}
		cur.close();
		// An existing reminder counts only if its remindTime is not empty. Finding no row, or a
		// row whose remindTime is null or empty, leads to the insert below.
		if (tempRemindTime != null && !tempRemindTime.equals("")) {
			updatePlanRemind(tabName, studyChildId, weekStart, remindTime,
					strategy, mSQLiteDatabase);
			// Closed here because updatePlanRemind does not close the handle it receives.
			mSQLiteDatabase.close();
			return;
		}
		ContentValues tempValues = new ContentValues();
		tempValues.put("remindTime", remindTime);// 保存的提醒时间
		tempValues.put("strategy", strategy);// 是否随机，和放弃
		tempValues.put("weekStart", weekStart);// 第几周开始
		tempValues.put("classifyId", classifyId);
		tempValues.put("studyChildId", studyChildId);
		mSQLiteDatabase.insert(tabName, null, tempValues);
		tempValues.clear();
		mSQLiteDatabase.close();
	}

	// 加入开始时间
	public void insertPlanDate(String tabName, String classifyId,
			String startDate) {
		// Despite the method name, no row is inserted: this only updates startDate on rows with
		// this classifyId. If no row matches, nothing changes.
		SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
				DB_PATH + "/" + DB_NAME, null);
		updatePlanDate(tabName, classifyId, startDate, mSQLiteDatabase);
		mSQLiteDatabase.close();
	}

	public void delPlanDate(String tabName, String classifyId) {
		SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
				DB_PATH + "/" + DB_NAME, null);
		ContentValues tempValues = new ContentValues();
		// The startDate is blanked rather than the row deleted, so the category still appears in
		// queryPlanAllClassify.
		tempValues.put("startDate", "");
		mSQLiteDatabase.update(tabName, tempValues, "classifyId=?",
				new String[] { classifyId });
		tempValues.clear();
		mSQLiteDatabase.close();
	}

	// 更新开始时间数据库表栏位
	private void updatePlanDate(String tabName, String classifyId,
			String startDate, SQLiteDatabase mSQLiteDatabase) {
		ContentValues tempValues = new ContentValues();
		// Applies to every row carrying this classifyId.
		tempValues.put("startDate", startDate);
		mSQLiteDatabase.update(tabName, tempValues, "classifyId=?",
				new String[] { classifyId });
		tempValues.clear();
	}

	// 更新方案提醒数据库表格
	public void updatePlanAlarm(String tabName, String classifyId,
			String weekCount) {
		SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
				DB_PATH + "/" + DB_NAME, null);
		ContentValues tempValues = new ContentValues();
		// Sets weekStart on every alarm row of the category at once.
		tempValues.put("weekStart", weekCount);
		mSQLiteDatabase.update(tabName, tempValues, "classifyId=?",
				new String[] { classifyId });
		tempValues.clear();
		mSQLiteDatabase.close();
	}

	public void delPlanAlarm(String tabName, String classifyId) {
		SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
				DB_PATH + "/" + DB_NAME, null);
		// Removes all alarm rows of the category. A later insertPlanRemind for one of its studies
		// then finds no row and inserts a new one.
		mSQLiteDatabase.delete(tabName, "classifyId=?",
				new String[] { classifyId });
		mSQLiteDatabase.close();
	}
}
