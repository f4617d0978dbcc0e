/*
 * A dialog anchored to the bottom of the screen picks a date and time on five wheels, for year,
 * month, day, hour and minute, and starts at the current moment. Years run from 2004 to this year,
 * so each wheel index turns into its value by a fixed offset. When yearFirst is false, the year
 * and day wheels trade places along with their titles, and every read and write goes through the
 * swapped view. When a scroll finishes on the yearPicker or monthPicker view, the day adapter is
 * rebuilt for that month. OK builds a java.util.Date from the indexes and passes it to the
 * listener.
 */
package com.lanveria.customer.service.complain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.customer.service.R;
import com.lanveria.customer.service.main.ConversationManager;
import com.lanveria.customer.service.widget.wheel.NumericWheelAdapter;
import com.lanveria.customer.service.widget.wheel.WheelScrollListener;
import com.lanveria.customer.service.widget.wheel.WheelView;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends AlertDialog implements
		View.OnClickListener {

	private WheelView yearPicker, monthPicker, dayPicker, hourPicker,
			minutePicker;

	private TextView yearTitle, dayTitle;

	private Button okButton;

	private NumericWheelAdapter yearsData, monthsData, daysData, hoursData,
			minutesData;

	private WheelScrollListener scrollListener;

	private OnDateSelectedListener listener;
	/**
	 * Decides which of the yearPicker and dayPicker views holds the years. It is read from
	 * ConversationManager in the constructor.
	 */
	private boolean yearFirst = true;

	private Activity activity;

	public DateTimePickerDialog(Activity context, OnDateSelectedListener listener) {
		super(context, R.style.lanveria_kefu_dialog);
		this.listener = listener;
		this.activity = context;
		yearFirst = ConversationManager.getInstance().isPrimaryService();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lanveria_kefu_dialog_timer_picker);
		// bindViews must come first because initPickers and setupYearAndDay use the views and
		// title fields it assigns.
		bindViews();
		initPickers();
	}

	/**
	 * 显示
	 */
	@Override
	public void show() {
		try {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.show();
	}

	/**
	 * 初始化选择控件
	 */
	private void initPickers() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Builds the year and day adapters before the month wheel is set up, using today's year
		// and month to size the days.
		setupYearAndDay(year, month);
		monthsData = new NumericWheelAdapter(getContext(), 1, 12, "%02d");
		monthsData.setLabel(activity.getString(R.string.lanveria_kefy_time_picker_date_month));
		monthPicker.setViewAdapter(monthsData);
		monthPicker.setCyclic(true);
		hoursData = new NumericWheelAdapter(getContext(), 0, 23, "%02d");
		hoursData.setLabel(activity.getString(R.string.lanveria_kefy_time_picker_date_hour));
		hourPicker.setViewAdapter(hoursData);
		hourPicker.setCyclic(true);
		minutesData = new NumericWheelAdapter(getContext(), 0, 59, "%02d");
		minutesData.setLabel(activity.getString(R.string.lanveria_kefy_time_picker_date_min));
		minutePicker.setViewAdapter(minutesData);
		minutePicker.setCyclic(true);

		yearPicker.setVisibleItems(7);
		monthPicker.setVisibleItems(7);
		dayPicker.setVisibleItems(7);
		hourPicker.setVisibleItems(7);
		minutePicker.setVisibleItems(7);
		if (yearFirst) {
			// For example, in 2024 the year index is 2024 - 2004 = 20, and the 15th of the month
			// is at index 14.
			yearPicker.setCurrentItem(year - 2004);
			dayPicker.setCurrentItem(day - 1);
		} else {
			dayPicker.setCurrentItem(year - 2004);
			yearPicker.setCurrentItem(day - 1);
		}
		// Months are 1 to 12 on the wheel, so month 3 sits at index 2.
		monthPicker.setCurrentItem(month - 1);
		// The hour wheel runs 0 to 23 and the minute wheel 0 to 59, so the index is the value.
		hourPicker.setCurrentItem(hour);
		minutePicker.setCurrentItem(minute);
		// One listener serves both the yearPicker and monthPicker views, and it acts only when a
		// scroll finishes.
		scrollListener = new WheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The years are on dayPicker when yearFirst is false; the days wheel gets the
				// month's range.
				WheelView yearWheel = yearFirst ? yearPicker : dayPicker;
				int year = yearWheel.getCurrentItem() + 2004;
				int month = monthPicker.getCurrentItem() + 1;
				// Passing -1 makes updateDayAdapter size the days by the month, so year 2024 and
				// month 2 give the range 1 to 29.
				updateDayAdapter(year, month, -1);
				daysData.setLabel(activity.getString(R.string.lanveria_kefy_time_picker_date_day));
				(yearFirst ? dayPicker : yearPicker).setViewAdapter(daysData);
			}
		};
		yearPicker.addScrollingListener(scrollListener);
		monthPicker.addScrollingListener(scrollListener);
	}

	/**
	 * 设置年月信息
	 *
	 * @param year  年
	 * @param month 月
	 */
	private void setupYearAndDay(int year, int month) {
		// The range ends at the current year, so the wheel never offers a later year.
		yearsData = new NumericWheelAdapter(getContext(), 2004, year);
		yearsData.setLabel(activity.getString(R.string.lanveria_kefy_time_picker_date_year));
		updateDayAdapter(year, month, -1);
		daysData.setLabel(activity.getString(R.string.lanveria_kefy_time_picker_date_day));
		// 保护机制看是否需要更换位置
		if (yearFirst) {
			yearPicker.setViewAdapter(yearsData);
			dayPicker.setViewAdapter(daysData);
		} else {
			yearTitle.setText(activity.getString(R.string.lanveria_kefy_time_picker_date_day));
			dayTitle.setText(activity.getString(R.string.lanveria_kefy_time_picker_date_year));
			yearPicker.setViewAdapter(daysData);
			dayPicker.setViewAdapter(yearsData);
		}
		// Both wheels wrap around, whichever adapter each one ended up holding.
		yearPicker.setCyclic(true);
		dayPicker.setCyclic(true);
	}

	private void bindViews() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.windowAnimations = R.style.lanveria_kefu_timer_picker;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
		yearTitle = (TextView) findViewById(R.id.lanveria_kefu_wheelview_title_year);
		dayTitle = (TextView) findViewById(R.id.lanveria_kefu_wheelview_title_day);
		yearPicker = (WheelView) findViewById(R.id.year);
		monthPicker = (WheelView) findViewById(R.id.month);
		dayPicker = (WheelView) findViewById(R.id.day);
		hourPicker = (WheelView) findViewById(R.id.min);
		minutePicker = (WheelView) findViewById(R.id.sec);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
	}

	/**
	 * 更新天数
	 */
	private void updateDayAdapter(int year, int month, int day) {
		// Any day other than -1 is taken as the last day of a range that starts at 1.
		if (day == -1) {
			int firstDay = 1;
			int lastDay = getDaysInMonth(year, month);
			daysData = new NumericWheelAdapter(getContext(), firstDay, lastDay, "%02d");
		} else {
			daysData = new NumericWheelAdapter(getContext(), 1, day, "%02d");
		}
	}

	/**
	 * 获取当前选中的时间点
	 */
	private Date getSelectedDate() {
		if (yearFirst) {
			// java.util.Date takes the year minus 1900 and a month from 0, so the month index is
			// used as it is, as are the hour and minute indexes.
			return new Date(yearPicker.getCurrentItem() + 2004 - 1900,
					monthPicker.getCurrentItem(), dayPicker.getCurrentItem()
					+ 1, hourPicker.getCurrentItem(),
					minutePicker.getCurrentItem());
		} else {
			// Here the year is read from dayPicker and the day from yearPicker. Year index 20
			// gives 20 + 2004 - 1900 = 124, which Date reads as 2024.
			return new Date(dayPicker.getCurrentItem() + 2004 - 1900,
					monthPicker.getCurrentItem(), yearPicker.getCurrentItem()
					+ 1, hourPicker.getCurrentItem(),
					minutePicker.getCurrentItem());
		}
	}

	/**
	 * Any year divisible by 4 counts as a leap year here, so February 2024 gets 29 days and
	 * February 2023 gets 28. Any month not listed, including a value outside 1 to 12, gets 30.
	 */
	private int getDaysInMonth(int year, int month) {
		boolean isLeapYear = false;
		if (year % 4 == 0) {
			isLeapYear = true;
		}
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				return 31;
			case 2:
				return isLeapYear ? 29 : 28;
			default:
				return 30;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			if (listener != null) {
				// With a null listener, OK only dismisses the dialog. Cancelling by a touch
				// outside never reaches this method, so no date is delivered.
				listener.onDateSelected(getSelectedDate());
			}
			dismiss();
		}

	}

	public interface OnDateSelectedListener {

		public void onDateSelected(Date date);
	}
}
