// Stand-in for android-times-square's com.squareup.timessquare.CalendarPickerView: the served
// version has no setShowMode, so this small calendar takes its place.
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A month calendar: a title, the weekday names and a row of day cells per week. The days from the
 * min date up to (not including) the max date can be tapped to select them.
 */
public class CalendarPickerView extends LinearLayout {
	/** SINGLE: a tap replaces the selection; MULTIPLE: a tap toggles the day. */
	public enum SelectionMode {
		SINGLE, MULTIPLE
	}

	/** Hears the days the user selects and unselects. */
	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	private static final int SELECTED_BG = 0xFF379BFF;
	private static final int ACTIVE_TEXT = 0xFF333333;
	private static final int INACTIVE_TEXT = 0xFFBBBBBB;

	private Date minDate, maxDate;
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private final List<Date> selectedDates = new ArrayList<Date>();
	private final List<TextView> cells = new ArrayList<TextView>();
	private int showMode = 1;
	private OnDateSelectedListener dateListener;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Sets how many months are shown, counted from the month of the min date (1 when not set), so
	 * 2 also shows the following month.
	 */
	public void setShowMode(int showMode) {
		this.showMode = showMode;
	}

	/**
	 * Shows the months from minDate on with nothing selected; days from minDate up to maxDate
	 * (exclusive) are selectable.
	 */
	public FluentInitializer init(Date minDate, Date maxDate) {
		this.minDate = dayOf(minDate);
		this.maxDate = dayOf(maxDate);
		selectionMode = SelectionMode.SINGLE;
		selectedDates.clear();
		build();
		return new FluentInitializer();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateListener = listener;
	}

	/** Further settings after init. */
	public class FluentInitializer {
		public FluentInitializer inMode(SelectionMode mode) {
			selectionMode = mode;
			return this;
		}

		/** Marks the days of these dates as selected, without telling the listener. */
		public FluentInitializer withSelectedDates(Collection<Date> dates) {
			for (Date date : dates) {
				Date day = dayOf(date);
				if (!selectedDates.contains(day)) {
					selectedDates.add(day);
				}
			}
			refresh();
			return this;
		}
	}

	/** The date at midnight of its day. */
	private static Date dayOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** Lays out showMode months starting with the month of minDate, none past maxDate. */
	private void build() {
		removeAllViews();
		cells.clear();
		Calendar month = Calendar.getInstance();
		month.setTime(minDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
		int firstDay = month.getFirstDayOfWeek();
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		SimpleDateFormat titleFormat = new SimpleDateFormat("MMMM yyyy");
		for (int m = 0; m < showMode && month.getTime().before(maxDate); m++) {
			TextView title = newCell(titleFormat.format(month.getTime()), ACTIVE_TEXT);
			addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			LinearLayout header = newRow();
			for (int i = 0; i < 7; i++) {
				header.addView(newCell(weekdays[(firstDay - 1 + i) % 7 + 1], INACTIVE_TEXT));
			}
			Calendar day = (Calendar) month.clone();
			int offset = (day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
			int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
			LinearLayout row = null;
			for (int i = 0; i < offset + days; i++) {
				if (i % 7 == 0) {
					row = newRow();
				}
				if (i < offset) {
					row.addView(newCell("", ACTIVE_TEXT));
					continue;
				}
				final Date date = day.getTime();
				boolean selectable = !date.before(minDate) && date.before(maxDate);
				TextView cell = newCell(String.valueOf(day.get(Calendar.DAY_OF_MONTH)),
						selectable ? ACTIVE_TEXT : INACTIVE_TEXT);
				cell.setTag(date);
				if (selectable) {
					cell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onDayClicked(date);
						}
					});
				}
				cells.add(cell);
				row.addView(cell);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			// Pads the last week so its cells keep the width of the others.
			while (row.getChildCount() < 7) {
				row.addView(newCell("", ACTIVE_TEXT));
			}
			month.add(Calendar.MONTH, 1);
		}
		refresh();
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView newCell(String text, int color) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setTextColor(color);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 12, 0, 12);
		cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return cell;
	}

	/** Paints the selected days. */
	private void refresh() {
		for (TextView cell : cells) {
			boolean selected = selectedDates.contains(cell.getTag());
			cell.setBackgroundColor(selected ? SELECTED_BG : Color.TRANSPARENT);
			if (selected) {
				cell.setTextColor(Color.WHITE);
			} else if (cell.isClickable()) {
				cell.setTextColor(ACTIVE_TEXT);
			}
		}
	}

	private void onDayClicked(Date day) {
		boolean wasSelected = selectedDates.contains(day);
		List<Date> unselected = new ArrayList<Date>();
		if (selectionMode == SelectionMode.SINGLE) {
			unselected.addAll(selectedDates);
			selectedDates.clear();
		} else if (wasSelected) {
			selectedDates.remove(day);
			unselected.add(day);
		}
		boolean select = selectionMode == SelectionMode.SINGLE || !wasSelected;
		if (select) {
			selectedDates.add(day);
		}
		refresh();
		if (dateListener != null) {
			for (Date date : unselected) {
				dateListener.onDateUnselected(date);
			}
			if (select) {
				dateListener.onDateSelected(day);
			}
		}
	}
}
