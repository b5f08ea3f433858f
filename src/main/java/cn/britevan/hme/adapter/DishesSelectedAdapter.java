/*
 * Binds a list of dishes to rows where each dish can be picked and its quantity raised or lowered,
 * and keeps running totals of items, price and points (jifens) in step with those taps. The
 * quantity for each position is kept in selectedDish, which the constructor seeds from a counts
 * list that runs parallel to the dish list. getView rebuilds each row's state from that map, so
 * recycled rows show the right quantity. Every tap handler changes the map and the three totals
 * together, then pushes the totals to the owning activity, which must be a DishesSelectedActivity
 * for the cast to succeed.
 */
package cn.britevan.hme.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.activity.DishesSelectedActivity;
import cn.britevan.hme.model.DishesDO;
import cn.britevan.hme.utils.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DishesSelectedAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<DishesDO> mList = null;
	private List<Integer> mCounts = null;
	private Handler mHandler = null;
	private int count = 0;
	private double totalPrice = 0;
	private Activity activity = null;
	/**
	 * Quantity per list position; a position that is absent or maps to zero or less is shown as
	 * unselected.
	 */
	private Map<Integer, Integer> selectedDish = null;
	/**
	 * Running points total: the sum of each dish's amount times its quantity.
	 */
	private int jifens = 0;

	public DishesSelectedAdapter(Activity act, LayoutInflater inflater,
			List<DishesDO> list, List<Integer> counts, Handler handler,
			double price, int count) {
		mInflater = inflater;
		mList = list;
		mHandler = handler;
		activity = act;
		mCounts = counts;
		totalPrice = price;
		selectedDish = new HashMap<Integer, Integer>();
		this.count = count;
		// Only jifens and the map are seeded here, while price and count arrive already totalled
		// from the caller. The counts list must not be longer than list, since index i is read
		// from both.
		if (counts != null && counts.size() > 0) {
			for (int i = 0, size = counts.size(); i < size; i++) {
				int ccc = counts.get(i);
				// Example: a dish with amount 5 and a count of 2 adds 10 points.
				jifens += ccc * list.get(i).amount;
				selectedDish.put(i, ccc);
			}
		}
	}

	public Map<Integer, Integer> getSelectedDish() {
		return selectedDish;
	}

	public int getJifens() {
		return jifens;
	}

	public void setData(List<DishesDO> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_dishes, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.add_food);
			holder.pic = (ImageView) convertView
					.findViewById(R.id.item_home_img);
			holder.addition = (LinearLayout) convertView
					.findViewById(R.id.addition);
			holder.add = (Button) convertView.findViewById(R.id.item_add);
			holder.minus = (Button) convertView.findViewById(R.id.item_minus);
			holder.count = (TextView) convertView
					.findViewById(R.id.item_dishes_count);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.bonus = (TextView) convertView.findViewById(R.id.bonus);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listeners below read the position back from each view's tag, so the tag is refreshed
		// on every bind of a recycled row.
		holder.imageView.setTag(position);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				holder.addition.setVisibility(View.VISIBLE);
				// The count text here is the "1" set by the unselected branch at the end of
				// binding, so picking a dish records a quantity of 1 and adds one unit's price and
				// points.
				int c = Integer.parseInt(holder.count.getText().toString());
				DishesSelectedAdapter.this.count += 1;
				int ccc = (Integer) v.getTag();
				selectedDish.put(ccc, c);

				// A vipPrice of 0 means the dish has no VIP price, so the regular price is used
				// instead; the add and minus handlers and the price label make the same choice.
				if (mList.get(ccc).vipPrice == 0) {
					totalPrice = totalPrice + mList.get(ccc).getPrice();
				} else {
					totalPrice = totalPrice + mList.get(ccc).vipPrice;
				}
				jifens += mList.get(ccc).amount;
				holder.count.setText(c + "");
				((DishesSelectedActivity) activity).setTotalPriceAndOthers(
						totalPrice, count, jifens);
			}
		});

		holder.add.setTag(position);
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int c = Integer.parseInt(holder.count.getText().toString());
				c += 1;
				count += 1;
				int ccc = (Integer) v.getTag();
				if (mList.get(ccc).vipPrice == 0) {
					totalPrice = totalPrice + mList.get(ccc).getPrice();
				} else {
					totalPrice = totalPrice + mList.get(ccc).vipPrice;
				}
				jifens += mList.get(ccc).amount;
				holder.count.setText(c + "");
				selectedDish.put(ccc, c);
				((DishesSelectedActivity) activity).setTotalPriceAndOthers(
						totalPrice, count, jifens);
			}
		});

		holder.minus.setTag(position);
		holder.minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ccc = (Integer) v.getTag();
				int c = Integer.parseInt(holder.count.getText().toString());
				// Lowering from 1 unselects the dish: the map entry is dropped and the pick icon
				// comes back. The totals below are still reduced by one unit in either branch.
				if (c <= 1) {
					selectedDish.remove(ccc);
					holder.imageView.setVisibility(View.VISIBLE);
					holder.addition.setVisibility(View.GONE);
				} else {
					c--;
					selectedDish.put(ccc, c);
					holder.count.setText(c + "");
				}
				count -= 1;
				if (mList.get(ccc).vipPrice == 0) {
					totalPrice = totalPrice - mList.get(ccc).getPrice();
				} else {
					totalPrice = totalPrice - mList.get(ccc).vipPrice;
				}
				jifens -= mList.get(ccc).amount;
				((DishesSelectedActivity) activity).setTotalPriceAndOthers(
						totalPrice, count, jifens);
			}
		});

		// Row state comes from the map rather than from the recycled view, so a reused row never
		// shows another dish's quantity.
		if (selectedDish.get(position) != null
				&& selectedDish.get(position) > 0) {
			int c = selectedDish.get(position);
			holder.count.setText(c + "");
			holder.imageView.setVisibility(View.GONE);
			holder.addition.setVisibility(View.VISIBLE);
		} else {
			// Resetting the text to "1" gives the pick handler its starting quantity.
			holder.count.setText("1");
			holder.imageView.setVisibility(View.VISIBLE);
			holder.addition.setVisibility(View.GONE);
		}

		holder.name.setText(mList.get(position).dishName);
		if (mList.get(position).vipPrice == 0) {
			holder.price.setText(mList.get(position).getPrice() + "元");
			// The "/unit" suffix is added only when unit is non-empty, e.g. price 12.0 with unit
			// "kg" shows "12.0元/kg".
			if (mList.get(position).unit != null
					&& !mList.get(position).unit.equals("")) {
				holder.price.setText(mList.get(position).getPrice() + "元/"
						+ mList.get(position).unit);
			}
		} else {
			holder.price.setText(mList.get(position).vipPrice + "元");
			if (mList.get(position).unit != null
					&& !mList.get(position).unit.equals("")) {
				holder.price.setText(mList.get(position).vipPrice + "元/"
						+ mList.get(position).unit);
			}
		}
		holder.bonus.setText(mList.get(position).amount + "积分");
		ImageLoader.getInstance().displayImage(mList.get(position).imgUrls,
				holder.pic, Constants.options_detail);
		return convertView;
	}

	class ViewHolder {
		ImageView pic, imageView;
		Button add, minus;
		TextView name, bonus, price, count;
		LinearLayout addition;
	}
}
