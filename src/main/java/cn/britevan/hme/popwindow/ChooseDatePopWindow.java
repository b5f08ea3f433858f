/*
 * Shows year, month and day wheels, with years running from 1900 to the current year. The day
 * wheel's maximum is kept in step with the chosen month and year. Cancel only dismisses. OK
 * records the click and dismisses, and closeView then fires the stored listener, so the listener
 * reads the final wheel values once the window is gone. The OK button does nothing until
 * setOkClickListener has been called.
 */
package cn.britevan.hme.popwindow;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import cn.britevan.hme.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Birthday picker: year, month and day wheels (layout_choose_date). The OK listener runs after
 * the window has closed; getChoosedDate then gives the picked date as "yyyy-MM-dd".
 */
public class ChooseDatePopWindow extends ShadowCenterPopWindow {

	/**
	 * Matched with lookingAt, so only the start of the text must fit: "1990-5-7 08:00" still gives
	 * 1990, 5 and 7.
	 */
	private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
	private View mView;
	private NumberPicker mYear, mMonth, mDay;
	private View.OnClickListener mOkClickListener;
	private boolean isOkClick = false;
	private View clickView = null;

	public ChooseDatePopWindow(Activity context) {
		super(context);
		mView = View.inflate(context, R.layout.layout_choose_date, null);
		setContentView(mView);
		mYear = (NumberPicker) mView.findViewById(R.id.choose_date_year);
		mMonth = (NumberPicker) mView.findViewById(R.id.choose_date_month);
		mDay = (NumberPicker) mView.findViewById(R.id.choose_date_day);
		mYear.setMinValue(1900);
		// The top of the year wheel is the device's current year, read once when the window is
		// built.
		mYear.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
		mMonth.setMinValue(1);
		mMonth.setMaxValue(12);
		mDay.setMinValue(1);
		// The number of days follows the month and year, e.g. February of 2016 has 29.
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		mYear.setOnValueChangedListener(dayRange);
		mMonth.setOnValueChangedListener(dayRange);
		mView.findViewById(R.id.choose_date_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Null cannot match the pattern, so the wheels start on today.
		setDateShow(null);
	}

	private void updateDayRange() {
		Calendar c = Calendar.getInstance();
		// clear resets the time fields so that only the year and month decide the maximum.
		// Calendar months are zero-based, hence the minus one: year 2015 with wheel month 2 gives
		// 28.
		c.clear();
		c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** Sets the wheels to a "yyyy-MM-dd" date; anything else shows today. */
	public void setDateShow(String date) {
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH) + 1;
		int day = today.get(Calendar.DAY_OF_MONTH);
		Matcher m = DATE.matcher(date == null ? "" : date);
		if (m.lookingAt()) {
			year = Integer.parseInt(m.group(1));
			month = Integer.parseInt(m.group(2));
			day = Integer.parseInt(m.group(3));
		}
		mYear.setValue(year);
		mMonth.setValue(month);
		// The day range is updated before the day is set, so the day wheel already has the right
		// maximum for the parsed month.
		updateDayRange();
		mDay.setValue(day);
	}

	public String getChoosedDate() {
		// Zero-padded, so wheels at 1990, 5 and 7 give "1990-05-07".
		return String.format(Locale.US, "%04d-%02d-%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue());
	}

	public void setOkClickListener(View.OnClickListener clickListener) {
		mOkClickListener = clickListener;
		mView.findViewById(R.id.choose_date_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isOkClick = true;
				clickView = v;
				dismiss();
			}
		});
	}

	@Override
	public void closeView() {
		super.closeView();
		if (isOkClick && mOkClickListener != null) {
			mOkClickListener.onClick(clickView);
		}
		// Both flags are reset on every close, so a later Cancel or other dismissal does not
		// replay an earlier OK.
		isOkClick = false;
		clickView = null;
	}
}
