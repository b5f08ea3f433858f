/*
 * Dialog listing caller-supplied strings, one row each, and passing row clicks to the caller's
 * listener, whose position indexes that same list.
 */
package cn.britevan.hme.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.utils.Constants;

import java.util.List;

public class MyListDialog extends Dialog{
	private AdapterView.OnItemClickListener itemclicklistener = null;
	private LayoutInflater mInflater=null;
	/**
	 * Row texts; the adapter reads this list directly in getView.
	 */
	private List<String> mTimes=null;
	
	public MyListDialog(Context context) {
		super(context);
	}
	
	public MyListDialog(Context context,LayoutInflater inflater, int theme,
			List<String> times,AdapterView.OnItemClickListener itemlistener) {
		super(context, theme);
		itemclicklistener=itemlistener;
		mInflater=inflater;
		mTimes=times;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must precede setContentView, which the platform enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mylistdialog);
        Window win = getWindow();  
        win.setLayout(Constants.screen_width,Constants.screen_height);
		ListView listview=(ListView) findViewById(R.id.listdialog_list);
		listview.setOnItemClickListener(itemclicklistener);
		// The adapter is built here, so its row count is fixed at the list size when the dialog is
		// first created.
		listview.setAdapter(new ListAlertAdapter());
	}
	
	class ListAlertAdapter extends BaseAdapter {
		private int size = 0;
		
		/**
		 * A null list gives zero rows.
		 */
		public ListAlertAdapter(){
			if(mTimes!=null){
				size = mTimes.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered, using the inflater passed
			// to the constructor.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_timechoose_dialog, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.itemlistdialog_name);
			// Text is set on every call so recycled rows show their current entry.
			text.setText(mTimes.get(position));
			return convertView;
		}
	}
}
