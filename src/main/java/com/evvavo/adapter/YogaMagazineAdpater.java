/*
 * Shows magazine entries, with each row built from one inflated view that holds two layouts. The
 * large layout, with picture, formatted add time and title, is used when the entry's display value
 * is "1" and isGoneBig is false. Every other row gets the compact layout, with small picture,
 * title and content. The adapter owns its FinalBitmap and configures its loading and failure
 * images.
 */
package com.evvavo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvavo.activity.R;
import com.evvavo.entity.YogaMagazine;
import com.evvavo.view.WRYH_TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class YogaMagazineAdpater extends BaseAdapter {
	private List<YogaMagazine> mList = null;
	private Activity activity = null;
	/**
	 * When true, every row uses the compact layout whatever its display value.
	 */
	private boolean isGoneBig = true;
	private FinalBitmap fp = null;
	public YogaMagazineAdpater(List<YogaMagazine> mList,Activity activity,boolean isGoneBig) {
		this.mList = mList;
		this.isGoneBig = isGoneBig;
		this.activity = activity;
		fp =FinalBitmap.create(activity);
		fp.configLoadingImage(R.drawable.defaultpic);
		fp.configLoadfailImage(R.drawable.image_failed);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.yoga_magazine_item, null);
		}
		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.yoga_magazine_item_layout);
		ImageView introduceImageView = (ImageView) convertView.findViewById(R.id.yoga_magazine_item_introduce);
		WRYH_TextView timeTextView = (WRYH_TextView)convertView.findViewById(R.id.yoga_magazine_item_time);
		WRYH_TextView titleTextView = (WRYH_TextView)convertView.findViewById(R.id.yoga_magazine_item_content);
		RelativeLayout layout2 = (RelativeLayout) convertView.findViewById(R.id.yoga_magazine_item_layout1);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.yoga_magazine_image);
		WRYH_TextView textView1 = (WRYH_TextView)convertView.findViewById(R.id.yoga_magazine_title);
		WRYH_TextView textView2 = (WRYH_TextView)convertView.findViewById(R.id.yoga_magazine_content);
		// Worked example: display "1" with isGoneBig false gives the large layout; display "1"
		// with isGoneBig true, or any other display value, gives the compact one. getDisplay must
		// be non-null, since equals is called on it.
		if (mList.get(position).getDisplay().equals("1") && !isGoneBig) {
			// Both layouts are toggled on every call because a recycled view may still show the
			// other one.
			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			timeTextView.setText(formatStringOrDate(mList.get(position).getAddtime()));
			titleTextView.setText(mList.get(position).getTitle());
			fp.display(introduceImageView, mList.get(position).getPic());
		} else {
			layout2.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			textView1.setText(mList.get(position).getTitle());
			textView2.setText(mList.get(position).getContent());
			fp.display(imageView, mList.get(position).getSmallpic());
		}
		return convertView;
	}
	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" string into "MM-dd  HH:mm" (two spaces), dropping the year and
	 * seconds. Input that cannot be parsed, including null, returns null, which setText shows as
	 * empty text.
	 */
	private String formatStringOrDate(String string){
		String format = null;
		try {
			// The formatters are created on each call rather than shared.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = simpleDateFormat.parse(string);
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd  HH:mm");
			format = dateFormat.format(date);
		} catch (Exception e) {
		}
		return format;
	}
}
