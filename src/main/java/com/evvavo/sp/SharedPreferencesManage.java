/*
 * Records a downloaded music file by storing its name as a key with the value "success" in the
 * private "music" preferences file; commit writes it synchronously.
 */
package com.evvavo.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManage {
	public static final String MUSIC_DEWNLOAD_RECORD = "music";
	
   public static void saveDownloadFileMusic(Context context,String fileName){
	   SharedPreferences preferences = context.getSharedPreferences(MUSIC_DEWNLOAD_RECORD, Context.MODE_PRIVATE);
	   SharedPreferences.Editor edit = preferences.edit();
	   edit.putString(fileName, "success");
	   edit.commit();
   }
}
