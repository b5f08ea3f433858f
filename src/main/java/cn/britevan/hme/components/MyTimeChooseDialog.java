/*
 * Shows a two-column date and time picker in a dialog and keeps the current pick as strings that
 * callers read through getDate and getTime. The first date has its own time list, mFirstTimes, and
 * every later date shares mTimes. A click in the date list therefore swaps the list that the time
 * adapter renders and resets the time pick to that list's first entry. The click listeners and the
 * adapters share datePos and timePos, which decide which rows are drawn highlighted.
 */
package cn.britevan.hme.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.Constants;

import java.util.List;

public class MyTimeChooseDialog extends Dialog {

	private View.OnClickListener oklistener = null;
	private View.OnClickListener cancellistener = null;
	private LayoutInflater mInflater = null;
	private List<String> mTimes = null;
	private List<String> mFirstTimes = null;
	private List<String> mDates = null;
	private Button ok = null;
	private Button cancel = null;
	private Context mContext = null;
	private String timeStr = "";
	private String dateStr = "";
	/**
	 * Index of the highlighted row in whichever time list the time adapter currently shows; it is
	 * reset to 0 whenever the date changes.
	 */
	private int timePos = 0;
	/**
	 * Index of the highlighted date; 0 means the first date, which selects mFirstTimes as the time
	 * list.
	 */
	private int datePos=0;

	private TimeAdapter timeAdapter = null;
	private DateAdapter dateAdapter = null;

	public MyTimeChooseDialog(Context context) {
		super(context);
	}

	/**
	 * The lists are kept by reference. Each adapter fixes its row count when it is built or when
	 * setTimes is called, so a list that changes size after onCreate is not reflected.
	 */
	public MyTimeChooseDialog(Context context, LayoutInflater inflater,
			int theme, List<String> dates, List<String> times, List<String> firstTime,
			View.OnClickListener oklisten,
			View.OnClickListener cancellisten) {
		super(context, theme);
		this.mContext = context;
		this.mInflater = inflater;
		this.mTimes = times;
		this.mFirstTimes = firstTime;
		this.mDates = dates;
		this.oklistener = oklisten;
		this.cancellistener = cancellisten;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_time_choose);
		Window win = this.getWindow();
		win.setLayout(Constants.screen_width, Constants.screen_height);
		// With an empty first-day list, timeStr keeps its empty-string start value. The dates
		// list, by contrast, is read at index 0 with no check, so it must hold at least one entry.
		if (mFirstTimes.size() != 0) {
			timeStr = mFirstTimes.get(0);
		}
		dateStr = mDates.get(0);
		ListView listview = (ListView) findViewById(R.id.listdialog_date);
		dateAdapter = new DateAdapter();
		listview.setAdapter(dateAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// datePos is recorded before notifyDataSetChanged so the date list redraws with
				// this row highlighted. timePos is reset because the time list may change length:
				// after picking time 5 of the first day, choosing date 2 would otherwise point at
				// row 5 of mTimes.
				datePos=position;
				dateStr = mDates.get(position);
				dateAdapter.notifyDataSetChanged();
				timePos=0;
				// the first date uses its own list of times
				if(position==0){
					if(mFirstTimes.size()!=0){
						timeStr = mFirstTimes.get(0);
					}else{
						timeStr = "";
					}
					// timeAdapter is only assigned further down in onCreate, but clicks arrive
					// after onCreate returns, so it is set by then.
					timeAdapter.setTimes(mFirstTimes);
					timeAdapter.notifyDataSetChanged();
				}else{
					if(mTimes.size()!=0){
						timeStr = mTimes.get(0);
					}
					timeAdapter.setTimes(mTimes);
					timeAdapter.notifyDataSetChanged();
				}
			}
		});
		listview = (ListView) findViewById(R.id.listdialog_time);
		timeAdapter = new TimeAdapter(mFirstTimes);
		listview.setAdapter(timeAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list read here must match the one the time adapter shows, and datePos
				// decides which: the first date reads mFirstTimes, and any other date reads
				// mTimes.
				timePos = position;
				if(datePos==0){
					timeStr = mFirstTimes.get(position);
				}else{
					timeStr = mTimes.get(position);
				}
				timeAdapter.notifyDataSetChanged();
			}
		});
		ok = (Button) findViewById(R.id.positive);
		ok.setOnClickListener(oklistener);
		cancel = (Button) findViewById(R.id.negative);
		cancel.setOnClickListener(cancellistener);
	}

	/**
	 * Renders mDates with row datePos highlighted. The row count is taken once from mDates in the
	 * constructor, and a null mDates gives zero rows.
	 */
	class DateAdapter extends BaseAdapter {

		private int size = 0;

		public DateAdapter() {
			if (mDates != null) {
				size = mDates.size();
			}
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so the size and colour are set on every call; otherwise a
				// reused row would keep the highlight of an earlier position.
				convertView = mInflater.inflate(R.layout.item_timechoose_dialog,
						null);
			}

			TextView text = (TextView) convertView
					.findViewById(R.id.itemlistdialog_name);
			text.setText(mDates.get(position));
			if (position==datePos) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				text.setTextColor(mContext.getResources().getColor(
						R.color.home_text_top));
			} else {
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				text.setTextColor(mContext.getResources().getColor(
						R.color.home_shop_area));
			}
			return convertView;
		}

	}

	/**
	 * Renders whichever time list it was last given. setTimes replaces both the list and the row
	 * count, and it is followed by notifyDataSetChanged so the ListView queries getCount again.
	 */
	class TimeAdapter extends BaseAdapter {

		private int size = 0;
		private List<String> mAdapterTimes = null;

		public TimeAdapter(List<String> times) {
			mAdapterTimes = times;
			if (mAdapterTimes != null) {
				size = mAdapterTimes.size();
			}
		}
		
		public void setTimes(List<String> times){
			mAdapterTimes = times;
			size = mAdapterTimes.size();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_timechoose_dialog,
						null);
			}

			TextView text = (TextView) convertView
					.findViewById(R.id.itemlistdialog_name);
			text.setText(mAdapterTimes.get(position));
			if (position==timePos) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				text.setTextColor(mContext.getResources().getColor(
						R.color.home_text_top));
			} else {
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				text.setTextColor(mContext.getResources().getColor(
						R.color.home_shop_area));
			}
			return convertView;
		}

	}

	/**
	 * Filled with the first date in onCreate, so it returns the empty string until the dialog has
	 * been created.
	 */
	public String getDate() {
		return dateStr;
	}

	public String getTime() {
		return timeStr;
	}
}
