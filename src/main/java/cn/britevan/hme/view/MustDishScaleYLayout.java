/*
 * Shows a vertical list of must-order dish rows, one inflated row per DishesSelectedDO passed to
 * show(list), and keeps each item's quantity in step with that row's count widgets. Count changes
 * from the widgets are written into mData, and the summed quantity is then reported to a
 * DishCountChangeListener together with the id set by setGroupId. With more than one row,
 * dismiss() collapses rows whose quantity is zero to height 0, and show() grows them back to the
 * heights recorded in onLayout. Touch input is blocked while either animation runs.
 * getSelectedSum, getSelectedMoneySum and getDishesSelectedList all read the same mData list.
 */
package cn.britevan.hme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.britevan.hme.R;
import cn.britevan.hme.model.DishesSelectedDO;
import cn.britevan.hme.utils.Loggers;
import cn.britevan.hme.utils.MoneyUtils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 必点菜布局的大小变化类
 * 
 */
public class MustDishScaleYLayout extends LinearLayout {

	/**
	 * Holds the items given to show(list); index i in mData, in mHolderList and among the child
	 * views refers to the same row.
	 */
	private List<DishesSelectedDO> mData;
	private List<ViewHolder> mHolderList;
	private DishCountChangeListener mListener;
	/**
	 * Lower bound on quantity, applied only when exactly one row is shown; defaults to 1.
	 */
	private int mMinPeople = 1;
	/**
	 * True until the first layout after show(list) records row heights and sends the initial
	 * total.
	 */
	private boolean isFrist = true;

	public MustDishScaleYLayout(Context context) {
		super(context);
		init();
	}

	public MustDishScaleYLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MustDishScaleYLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Set to false after a layout pass and reset by show(list), so rebuilt rows are
		// re-measured.
		if (isFrist) {
			for (int i = 0; i < getChildCount(); i++) {
				// Heights are captured after the first layout pass of each row set, because the
				// show animation scales each row back up to this value.
				mHolderList.get(i).measuredHeight = getChildAt(i).getMeasuredHeight();
			}
			// Sends the starting total once the rows exist, so the listener sees any quantity that
			// show(list) raised to mMinPeople.
			if (mListener != null) {
				mListener.dishCountChange(this, mGroupId, getSelectedSum());
			}
			isFrist = false;
		}
	}

	/**
	 * Both lists start empty, so the totals and getDishesSelectedList return 0, "0" or an empty
	 * list before show(list) is called.
	 */
	private void init() {

		mHolderList = new ArrayList<ViewHolder>();
		mData = new ArrayList<DishesSelectedDO>();

	}

	/**
	 * Only the single-row case changes here: a count below the new minimum is raised in the view
	 * and in mData, the listener is told, and the stepper's floor is set. For example, a count of
	 * 2 with a minimum of 4 becomes 4, and the listener receives a sum of 4. With several rows the
	 * value is only stored for the next show(list).
	 */
	public void setMinPeople(int min) {
		Loggers.e("setMinPeople " + min);
		mMinPeople = min;

		if (mHolderList.size() == 1) {
			if ((mHolderList.get(0).addRemoveView).getCount() < mMinPeople) {
				(mHolderList.get(0).addRemoveView).setCountTextView(mMinPeople);
				mData.get(0).quantity = mMinPeople;
				if (mListener != null) {
					mListener.dishCountChange(this, mGroupId, getSelectedSum());
				}

			}

			(mHolderList.get(0).addRemoveView).setMin(mMinPeople);

		}
	}

	/**
	 * 刷新布局的方法
	 * 
	 * @param list
	 */
	public void show(List<DishesSelectedDO> list) {
		// A null list leaves the current rows and data untouched.
		if (list != null) {

			mHolderList.clear();
			mData.clear();

			mData.addAll(list);
			removeAllViews();
			isFrist = true;
			for (int i = 0; i < mData.size(); i++) {
				ViewHolder h = new ViewHolder();
				View v = View.inflate(getContext(), R.layout.listitem_order_dish_selected_must, null);
				h.dishName = (TextView) v.findViewById(R.id.listitem_order_dish_selected_must_dishname);
				h.price = (TextView) v.findViewById(R.id.listitem_order_dish_selected_must_unitprice);
				h.addDishView1 = (AddDishView1) v.findViewById(R.id.add_dish_view1);
				h.addRemoveView = (AddRemoveView) v.findViewById(R.id.listitem_order_dish_selected_must_arv);
				h.dishName.setText(mData.get(i).dishName);
				String rmb = getResources().getString(R.string.rmb);
				String price = rmb + MoneyUtils.getNoZeroNumber(mData.get(i).getPrice()) + "/" + mData.get(i).unit;
				h.price.setText(price);
				Loggers.e("mustdish quanty " + mData.get(i).quantity);
				// A row that starts with a positive quantity has it written into AddDishView1's
				// inner AddRemoveView before showAddRemoveView is called.
				if (mData.get(i).quantity > 0) {
					h.addDishView1.getAddRemoveView().setCountTextView(mData.get(i).quantity);
					h.addDishView1.showAddRemoveView(false);
				}

				// The shared listeners below receive this position back and use it as the mData
				// index.
				h.addDishView1.setPosition(i);
				h.addRemoveView.setPosition(i);
				h.addDishView1.setAddDishChangeListener(addDishChangeListener);
				h.addRemoveView.setCountChangeListener(changeListener);

				// A single row uses only the AddRemoveView, with mMinPeople as its floor, and its
				// stored quantity is raised to that floor; a quantity of 0 with a minimum of 3 is
				// stored and shown as 3. Several rows use AddDishView1 instead.
				if (mData.size() == 1) {
					h.addDishView1.setVisibility(GONE);
					h.addRemoveView.setVisibility(VISIBLE);
					h.addRemoveView.setMin(mMinPeople);
					int q = mData.get(i).quantity;
					// 如果小于最小人数用最小人数
					if (q < mMinPeople) {
						mData.get(i).quantity = mMinPeople;
					}

					h.addRemoveView.setCountTextView(mData.get(i).quantity);
				} else {
					h.addDishView1.setVisibility(VISIBLE);
					h.addRemoveView.setVisibility(GONE);
				}

				mHolderList.add(h);
				addView(v);
			}
		}
	}

	/**
	 * Widgets of one row plus its recorded full height, which both animations scale.
	 */
	public class ViewHolder {
		TextView dishName;
		TextView price;
		AddDishView1 addDishView1;
		AddRemoveView addRemoveView;
		int measuredHeight = 0;
	}

	/**
	 * Adds vipPrice times quantity for each row with a non-zero quantity, passing both values to
	 * MoneyUtils as strings. The sum starts from "0", so no selected rows gives "0".
	 */
	public String getSelectedMoneySum() {
		String d = "0";
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).quantity != 0) {
				String vp = String.valueOf(mData.get(i).vipPrice);
				String vc = String.valueOf(mData.get(i).quantity);
				String r = MoneyUtils.mul(vp, vc);
				d = MoneyUtils.add(r, d);

				Loggers.e("vp=" + vp + ",vc=" + vc + ",d=" + d);
			}
		}
		return d;
	}

	/**
	 * This total is the selected value sent with every DishCountChangeListener callback.
	 */
	public int getSelectedSum() {
		int s = 0;
		for (int i = 0; i < mData.size(); i++) {
			s += mData.get(i).quantity;
		}
		return s;

	}

	/**
	 * True when a zero-quantity row still has a non-zero layout height. A fresh row has the
	 * WRAP_CONTENT height, which is negative, so it counts as not yet collapsed.
	 */
	public boolean isHaveNoSelected() {
		int s = 0;
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).quantity == 0) {
				if (getChildAt(i).getLayoutParams().height != 0)
					s++;
			}
		}
		return s > 0;

	}

	public void setDishCountChangeListener(DishCountChangeListener listener) {
		mListener = listener;
	}

	public void setAnimationUpdateListener(AnimationUpdateListener listener) {
		mAListener = listener;
	}

	/**
	 * A toLeft callback only shows a toast naming count and leaves mData unchanged. Any other
	 * callback stores the count and reports the new total. Both paths return true.
	 */
	AddRemoveView.CountChangeListener changeListener = new AddRemoveView.CountChangeListener() {

		@Override
		public boolean CountChange(int poistion, boolean toLeft, int count) {
			if (toLeft) {
				Toast.makeText(getContext(), "亲，商家说您至少选择" + count + "菜品哦", Toast.LENGTH_SHORT).show();
			} else {
				mData.get(poistion).quantity = count;
				if (mListener != null) {
					mListener.dishCountChange(MustDishScaleYLayout.this, mGroupId, getSelectedSum());
				}
			}
			return true;
		}

	};
	/**
	 * AddNewDish sets the quantity to 1; AddDishChange stores the new count. Both then report the
	 * total.
	 */
	AddDishView1.AddDishChangeListener addDishChangeListener = new AddDishView1.AddDishChangeListener() {

		@Override
		public void AddNewDish(int position) {
			mData.get(position).quantity = 1;
			if (mListener != null) {
				mListener.dishCountChange(MustDishScaleYLayout.this, mGroupId, getSelectedSum());
			}

		}

		@Override
		public void AddDishChange(int position, boolean isleft, int count) {
			// With isleft the passed count is ignored and the quantity becomes 0, so the row
			// counts as unselected for the totals and for dismiss().
			if (isleft) {
				count = 0;
			}
			mData.get(position).quantity = count;
			if (mListener != null) {

				mListener.dishCountChange(MustDishScaleYLayout.this, mGroupId, getSelectedSum());
			}

		}
	};
	public interface DishCountChangeListener {
		/**
		 * 菜品份数变化时会调用的方法
		 * 
		 * @param layout
		 *            份数发生变化的MustDishScaleYLayout
		 * @param groupId
		 *            该布局对应的组id
		 * @param selected
		 *            所有必点菜套餐或列表合计的份数
		 */
		void dishCountChange(MustDishScaleYLayout layout, int groupId, int selected);
	}

	/**
	 * Passed back in every listener callback so that one listener can tell groups apart; defaults
	 * to 0.
	 */
	private int mGroupId = 0;

	public void setGroupId(int id) {
		mGroupId = id;
	}

	private AnimationUpdateListener mAListener;

	public interface AnimationUpdateListener {
		/**
		 * 动画每次执行UPdate方法时会调用的方法
		 * 
		 * @param groupId
		 *            该布局对应的组id
		 * @param percent
		 *            目前动画播放百分比0~1
		 */
		void showUpdate(int groupId, float percent);

		void dissUpdate(int groupId, float percent);

		void showEnd(int groupId);

		void dissEnd(int groupId);
	}

	public ArrayList<Map<String, Object>> getDishesSelectedList() {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).quantity != 0) {
				list.add(mData.get(i).getSelectedDish());
			}
		}
		return list;
	}

	/**
	 * Set when either animation starts and cleared when it ends; while it is set, every touch is
	 * consumed before it reaches the rows.
	 */
	private boolean isLock = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isLock) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Starts true because rows are inflated at full height.
	 */
	private boolean isShowing = true;

	ValueAnimator showAnimation = null;
	ValueAnimator dismissAnimation = null;

	public void show() {
		Loggers.e("isShowing " + isShowing);
		if (!isShowing) {
			isShowing = true;
			// The animator and its listeners are built on the first call and then reused. They
			// read mData and mHolderList on each frame, so they follow later show(list) calls.
			if (showAnimation == null) {
				showAnimation = ValueAnimator.ofFloat(0, 1);
				showAnimation.setDuration(300);
				showAnimation.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						isLock = true;
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						isLock = false;
						if (mAListener != null) {
							mAListener.showEnd(mGroupId);
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				showAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float va = (Float) animation.getAnimatedValue();

						if (mAListener != null) {
							mAListener.showUpdate(mGroupId, va);
						}
						for (int i = 0; i < getChildCount(); i++) {
							if (mData.get(i).quantity == 0) {
								View v = getChildAt(i);
								ViewGroup.LayoutParams lp = v.getLayoutParams();
								// Only rows below their recorded height grow. The last frame has
								// fraction 1, so a 120 px row ends at exactly 120.
								if (lp.height < mHolderList.get(i).measuredHeight) {
									lp.height = (int) (mHolderList.get(i).measuredHeight * va);
									v.setLayoutParams(lp);
								}
							}
						}
					}
				});
			}
			showAnimation.start();
		}
	}

	/**
	 * A single-row layout never collapses. If a zero-quantity row is still expanded, isShowing is
	 * forced true so the collapse runs even after an earlier dismiss().
	 */
	public void dismiss() {
		if (mData.size() != 1) {

			if (isHaveNoSelected()) {
				isShowing = true;
			}
			if (isShowing) {
				isShowing = false;

				if (dismissAnimation == null) {
					// Runs from 1 to 0 over 300 ms. Each frame sets every zero-quantity row to
					// measuredHeight times the fraction, so a 120 px row is 60 px halfway through
					// and 0 at the end. Rows with a quantity keep their height.
					dismissAnimation = ValueAnimator.ofFloat(1, 0);
					dismissAnimation.setDuration(300);
					dismissAnimation.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
							isLock = true;
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							isLock = false;
							if (mAListener != null) {
								mAListener.dissEnd(mGroupId);
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
					dismissAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float va = (Float) animation.getAnimatedValue();
							if (mAListener != null) {
								mAListener.dissUpdate(mGroupId, va);
							}
							for (int i = 0; i < getChildCount(); i++) {
								if (mData.get(i).quantity == 0) {
									View v = getChildAt(i);
									ViewGroup.LayoutParams lp = v.getLayoutParams();
									lp.height = (int) (mHolderList.get(i).measuredHeight * va);

									v.setLayoutParams(lp);
								}
							}
						}
					});
				}
				dismissAnimation.start();
			}
		}
	}

}
