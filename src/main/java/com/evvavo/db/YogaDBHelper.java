/*
 * Defines the app's own database, Yoga.db, through SQLiteOpenHelper. It is kept apart from the
 * copied plan database. getInseance keeps one helper in a static field for the rest of the
 * process. onCreate builds seven tables the first time the database is opened, and because
 * onUpgrade is empty, raising the version changes no schema.
 */
package com.evvavo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用本地数据库 Yoga.db 的帮助类
 */
public class YogaDBHelper extends SQLiteOpenHelper {

	/**
	 * Set on the first getInseance call, after which that first context is the one the helper
	 * keeps.
	 */
	private static YogaDBHelper dbHelper = null;	
	private static final String dbName = "Yoga.db"; // 保存的数据库文件名
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file to decide whether
	 * to call onCreate or onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;

	public YogaDBHelper(Context context) {

		// Nothing is opened yet: the file is created or opened on the first getReadableDatabase or
		// getWritableDatabase call.
		super(context, dbName, null, DATABASE_VERSION);		
	}	

	/**
	 * Any later call returns the cached helper, whatever context is passed in.
	 */
	public static YogaDBHelper getInseance(Context context){
		if(dbHelper==null){
			dbHelper=new YogaDBHelper(context);
		}
		return dbHelper;
	}

	/**
	 * Runs only when Yoga.db does not exist yet. A table added here reaches new installs only,
	 * because existing files never run onCreate again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
            // 创建收藏表  
            StringBuffer mBuffer = new StringBuffer();  
            // Every table here has an autoincrement integer id and three text columns, obligate1
            // to obligate3. Time columns are declared as timestamp or text.
            mBuffer.append("create table YogaCollect (id integer primary key autoincrement,")  
                .append("userId text,").append("type text,")
                .append("collectTag text,")           
                .append("collectTime timestamp,").append("content text,")
                .append("obligate1 text,").append("obligate2 text,")  
                .append("obligate3 text )");           
            // execSQL runs a single statement, so each table is built in its own buffer and
            // created by its own call.
            db.execSQL(mBuffer.toString());  
            
            // 创建Video课程下载表  
            StringBuffer mBuffer1 = new StringBuffer();  
            mBuffer1.append("create table YogaVideoCourseDownload (id integer primary key autoincrement,") 
            .append("userId text,").append("courseVideoId text,").append("title text,")
            .append("classifyName text,").append("pic text,").append("playtime text,") 
            .append("content text,").append("filepath text,").append("videoDownloadTime timestamp,")  
            .append("obligate1 text,").append("obligate2 text,")  
            .append("obligate3 text )");            
            db.execSQL(mBuffer1.toString());       
            
            // 创建Video课程收藏表  
            StringBuffer mBuffer2 = new StringBuffer();  
            // Same column layout as YogaVideoCourseDownload, including the videoDownloadTime
            // column.
            mBuffer2.append("create table VideoCourseCollect (id integer primary key autoincrement,") 
            .append("userId text,").append("courseVideoId text,").append("title text,")
            .append("classifyName text,").append("pic text,").append("playtime text,") 
            .append("content text,").append("filepath text,").append("videoDownloadTime timestamp,")  
            .append("obligate1 text,").append("obligate2 text,")  
            .append("obligate3 text )");            
            db.execSQL(mBuffer2.toString());      
            
            // 创建方案提醒表  
            StringBuffer mBuffer3 = new StringBuffer();  
            mBuffer3.append("create table RemindInfo (id integer primary key autoincrement,") 
            .append("userId text,").append("classifyName text,").append("remindWeek text,")
            .append("remindState text,") 
            .append("time text,").append("saveTime timestamp,")  
            .append("obligate1 text,").append("obligate2 text,")  
            .append("obligate3 text )");            
            db.execSQL(mBuffer3.toString());      
            
            // 创建方案提醒时间表  
            StringBuffer mBuffer4 = new StringBuffer();  
            mBuffer4.append("create table RemindTime (id integer primary key autoincrement,") 
            .append("userId text,").append("time text,").append("classifyName text,")
            .append("timeQuantum text,") 
            .append("obligate1 text,").append("obligate2 text,")  
            .append("obligate3 text )");            
            db.execSQL(mBuffer4.toString());      
           
            // 创建缓存表  
            StringBuffer mBuffer5 = new StringBuffer();  
            mBuffer5.append("create table cache (id integer primary key autoincrement,") 
            .append("userId text,").append("cacheTime timestamp,").append("classifyName text,")
            .append("content text,") 
            .append("obligate1 text,").append("obligate2 text,")  
            .append("obligate3 text )");            
            db.execSQL(mBuffer5.toString());  
            
            // 创建保存提醒的历史记录表  
            StringBuffer mBuffer6 = new StringBuffer();  
            mBuffer6.append("create table RemindHistory (id integer primary key autoincrement,") 
            .append("userId text,").append("remindTime timestamp,").append("remindHistory text,")
            .append("obligate1 text,").append("obligate2 text,")  
            .append("obligate3 text )");            
            db.execSQL(mBuffer6.toString());  
            
	}		

	/**
	 * Empty body: a version above 1 would be recorded without any table being altered.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}

}
