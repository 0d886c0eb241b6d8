/*
 * Turns JSON array strings into entity lists or small string maps for courses, meditation music,
 * magazines and home recommendations. Each method builds its result item by item and, on a JSON
 * error, returns null instead of a partial list, so callers must check for null. Nested arrays are
 * read as text with getString and parsed again only when that text is longer than 10 characters,
 * which skips empty arrays and other short values. Only parseYogaMusicLists reads other state: it
 * checks the private music preferences to mark tracks as downloaded.
 */
package com.evvavo.parse.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvavo.entity.VideoCourseClassify;
import com.evvavo.entity.VideoCourseList;
import com.evvavo.entity.VideoCourseSubclass;
import com.evvavo.entity.YogaMagazine;
import com.evvavo.entity.YogaMusicList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {
	/**
	 * 电子课程解析
	 * 
	 * @param jsonObject
	 * @return
	 */
	public List<VideoCourseClassify> parseJson(String jsonObject) {
		List<VideoCourseClassify> list = null;
		try {
			list = new ArrayList<VideoCourseClassify>();
			// The input must be a top-level array; each element becomes one classify with an id
			// and a name, plus optional direct videos and subclasses.
			JSONArray mArray = new JSONArray(jsonObject);
			for (int i = 0; i < mArray.length(); i++) {
				VideoCourseClassify mCourseClassify = new VideoCourseClassify();
				JSONObject item_1 = mArray.getJSONObject(i);

				mCourseClassify.setId(item_1.getString("id"));
				mCourseClassify.setName(item_1.getString("name"));

				String mVideo = item_1.getString("video");
				// A video value of 10 characters or fewer, such as "[]", means setVideoList is
				// never called for this classify.
				if (mVideo.length() > 10) {
					JSONArray jsonArray = new JSONArray(mVideo);
					List<VideoCourseList> mVideoCourseLists = new ArrayList<VideoCourseList>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject item_4 = jsonArray.getJSONObject(j);
						VideoCourseList videoCourseList = new VideoCourseList();
						videoCourseList.setContent(item_4.getString("content"));
						videoCourseList
								.setFilepath(item_4.getString("filepath"));
						videoCourseList.setId(item_4.getString("id"));
						videoCourseList.setPic(item_4.getString("pic"));
						videoCourseList
								.setPlaytime(item_4.getString("playtime"));
						videoCourseList.setTitle(item_4.getString("title"));
						mVideoCourseLists.add(videoCourseList);
					}
					mCourseClassify.setVideoList(mVideoCourseLists);
				}
				// Subclasses follow the same length rule, and each one carries its own video
				// array, parsed with the same six fields as the direct videos.
				String subclass = item_1.getString("subclass");
				if (subclass.length() > 10) {
					List<VideoCourseSubclass> mList = new ArrayList<VideoCourseSubclass>();
					JSONArray mJsonArray = new JSONArray(subclass);
					for (int j = 0; j < mJsonArray.length(); j++) {
						// A fresh list for each subclass keeps one subclass's videos out of the
						// next, and it is attached only when that subclass's video text passes the
						// length check.
						List<VideoCourseList> mCourseLists = new ArrayList<VideoCourseList>();
						VideoCourseSubclass mCourseSubclass = new VideoCourseSubclass();

						JSONObject item_2 = mJsonArray.getJSONObject(j);
						mCourseSubclass.setId(item_2.getString("id"));
						mCourseSubclass.setName(item_2.getString("name"));

						String video = item_2.getString("video");
						if (video.length() > 10) {
							JSONArray array2 = new JSONArray(video);
							for (int k = 0; k < array2.length(); k++) {
								VideoCourseList mCourseList = new VideoCourseList();
								JSONObject item_3 = array2.getJSONObject(k);
								mCourseList.setContent(item_3
										.getString("content"));
								mCourseList.setFilepath(item_3
										.getString("filepath"));
								mCourseList.setId(item_3.getString("id"));
								mCourseList.setPic(item_3.getString("pic"));
								mCourseList.setPlaytime(item_3
										.getString("playtime"));
								mCourseList.setTitle(item_3.getString("title"));
								mCourseLists.add(mCourseList);
							}
							mCourseSubclass.setmCourseLists(mCourseLists);
						}
						mList.add(mCourseSubclass);
					}
					mCourseClassify.setmList(mList);
				}
				list.add(mCourseClassify);
			}
		} catch (Exception e) {
			Log.d("eee", "解析出错" + e);
			return null;
		}
		return list;
	}

	/**
	 * 冥想音乐列表
	 * 
	 * @param jsonObject
	 * @param context
	 * @return
	 */
	public List<YogaMusicList> parseYogaMusicLists(String jsonObject,
			Context context) {
		List<YogaMusicList> mlist = null;
		try {
			// Keys in the private music preferences are music ids; a present key marks the track
			// as downloaded, and otherwise the flag keeps the entity's default.
			SharedPreferences sp = context.getSharedPreferences("music",
					Context.MODE_PRIVATE);
			mlist = new ArrayList<YogaMusicList>();
			JSONArray mJsonArray = new JSONArray(jsonObject);
			for (int k = 0; k < mJsonArray.length(); k++) {
				YogaMusicList musicList = new YogaMusicList();
				JSONObject item_3 = mJsonArray.getJSONObject(k);
				musicList.setFilepath(item_3.getString("filepath"));
				String musicid = item_3.getString("id");
				if (sp.contains(musicid)) {
					musicList.setDownload(true);
				}
				musicList.setId(item_3.getString("id"));
				musicList.setPic(item_3.getString("pic"));
				// playtime is read as an int, so a non-numeric value raises JSONException and the
				// whole result becomes null.
				musicList.setPlaytime(item_3.getInt("playtime"));
				musicList.setTitle(item_3.getString("title"));
				mlist.add(musicList);
			}
		} catch (JSONException e) {
			return null;
		}
		return mlist;
	}

	/**
	 * 解析首页杂志推荐
	 * 
	 * @param jsonObject
	 * @return
	 */

	public List<YogaMagazine> parseYogaHomeMagazine(String jsonObject) {
		List<YogaMagazine> list = null;
		try {
			list = new ArrayList<YogaMagazine>();
			JSONArray mJsonArray = new JSONArray(jsonObject);
			for (int i = 0; i < mJsonArray.length(); i++) {
				YogaMagazine mMagazine = new YogaMagazine();
				JSONObject item = mJsonArray.getJSONObject(i);
				mMagazine.setId(item.getString("id"));
				// The summary field is stored as the magazine content.
				mMagazine.setContent(item.getString("summary"));
				mMagazine.setTitle(item.getString("title"));
				mMagazine.setPic(item.getString("pic"));
				mMagazine.setSmallpic(item.getString("smallpic"));
				mMagazine.setAddtime(item.getString("addtime"));
				mMagazine.setDisplay(item.getString("display"));
				list.add(mMagazine);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * 瑜伽杂志列表解析
	 * 
	 * @param jsonArray
	 * @return
	 */

	public List<YogaMagazine> parseYogaMagazine(String jsonArray) {
		List<YogaMagazine> mlist = null;
		try {
			JSONArray mArray = new JSONArray(jsonArray);
			mlist = new ArrayList<YogaMagazine>();
			// Categories are flattened: every article in each category's list is appended to one
			// result, and category boundaries are lost.
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject object = mArray.getJSONObject(i);
				String list = object.getString("list");
				// A category whose list text is 10 characters or fewer, for example "[]", adds
				// nothing.
				if (list.length() > 10) {
					JSONArray jsonArray2 = new JSONArray(list);
					for (int j = 0; j < jsonArray2.length(); j++) {
						YogaMagazine mMagazine = new YogaMagazine();
						JSONObject item = jsonArray2.getJSONObject(j);
						mMagazine.setId(item.getString("id"));
						mMagazine.setContent(item.getString("summary"));
						mMagazine.setTitle(item.getString("title"));
						mMagazine.setPic(item.getString("pic"));
						mMagazine.setSmallpic(item.getString("smallpic"));
						mMagazine.setAddtime(item.getString("addtime"));
						mMagazine.setDisplay(item.getString("display"));
						mlist.add(mMagazine);
					}
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return mlist;
	}

	/**
	 * 杂志分类解析
	 * 
	 * @param jsonArray
	 * @return
	 */
	public List<Map<String, String>> parseMagazineClassify(String jsonArray) {
		List<Map<String, String>> list = null;
		try {
			list = new ArrayList<Map<String, String>>();
			JSONArray classifyArray = new JSONArray(jsonArray);
			for (int i = 0; i < classifyArray.length(); i++) {
				Map<String, String> mMap = new HashMap<String, String>();
				JSONObject item = classifyArray.getJSONObject(i);
				// Only id and name are copied; any other keys in each element are ignored.
				mMap.put("id", item.getString("id"));
				mMap.put("name", item.getString("name"));
				list.add(mMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * 首页推荐解析
	 */
	public List<Map<String, String>> parseHomeRecommend(String con) {
		List<Map<String, String>> list = null;
		try {
			list = new ArrayList<Map<String, String>>();
			JSONArray mArray;
			mArray = new JSONArray(con);
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject item = mArray.getJSONObject(i);
				Map<String, String> mList = new HashMap<String, String>();
				mList.put("pic", item.getString("pic"));
				mList.put("info", item.getString("info"));
				// id is the 1-based position, not a value from the input: the first element gets
				// "1" and the third gets "3".
				mList.put("id", String.valueOf(i + 1));
				mList.put("linkurl", item.getString("linkurl"));
				list.add(mList);
			}
		} catch (Exception e) {
			return null;
		}
		return list;
	}
}
