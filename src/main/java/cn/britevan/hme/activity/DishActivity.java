/*
 * Runs a dish ordering screen: a sliding side menu of dish types, a list of dishes whose rows can
 * be added and counted up or down, a bottom bar with the running count and price, and a drop-down
 * panel of chosen dishes. init fills both lists with generated sample data and wires the adapters.
 * The row click listeners in MyDishsAdapter update dishTotalCount, dishTotalMoney and
 * choosedDishItemList, and ChoosedDishAdapter shows that list when toggleChoosedRelatDish opens
 * the panel. Every annotated view field stays null until ViewUtils.inject runs in onCreate.
 */
package cn.britevan.hme.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.britevan.hme.R;
import cn.britevan.hme.base.BaseActivity;
import cn.britevan.hme.components.SlidingMenu;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.dish_list_s)
public class DishActivity extends BaseActivity implements Handler.Callback {
	/**
	 * Count badge in the bottom bar; it starts hidden in init and is shown with a bounce on the
	 * first added dish, then hidden again when the total count falls to zero.
	 */
	@ViewInject(R.id.txt_dish_total_count)
	private BadgeView dishTotalCountView;
	@ViewInject(R.id.relat_dish_selected)
	RelativeLayout relatDishSelected;// 点菜成功的底部部分
	@ViewInject(R.id.relat_bubble)
	RelativeLayout relatBubble;
	@ViewInject(R.id.relat_dish_show)
	RelativeLayout relatDishShow;
	@ViewInject(R.id.list_dish_selected)
	ListView chooseDishListView;
	@ViewInject(R.id.txt_dish_selected_total_count)
	BadgeView dishSelectedTotalCountView;
	@ViewInject(R.id.txt_dish_selected_total_money)
	TextView dishSelectedTotalMoneyView;
	@ViewInject(R.id.txt_dish_total_money)
	TextView dishTotalMoneyView;
	/**
	 * Sum of the counts of all chosen dishes; each insert or add click raises it by one and each
	 * sub click lowers it by one.
	 */
	private int dishTotalCount = 0;
	/**
	 * Index of the highlighted type row, where -1 means the all-types entry is selected.
	 */
	private int currentChoosedTypePosition = -1;
	/**
	 * Running sum of one unit price per counted dish, using the VIP or normal price as isVIP says
	 * at click time.
	 */
	private double dishTotalMoney = 0;// 菜品总价
	/**
	 * Nothing in this class assigns it, so the clicks always charge the normal money price.
	 */
	private boolean isVIP = false;// 是否具有VIP资格的表示

	/**
	 * One entry per dish with a nonzero count, shared by both adapters; MyDishsAdapter adds and
	 * removes entries and finds them by dishId, and ChoosedDishAdapter displays them.
	 */
	private List<ChoosedDishItemView> choosedDishItemList = new ArrayList<ChoosedDishItemView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before the content view is set, and ViewUtils.inject
		// sets it from @ContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sets the layout from @ContentView, fills the @ViewInject fields and binds the @OnClick
		// methods; init uses those fields, so it must run after this.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		// The badge stays hidden until the first dish is added; the insert and add listeners test
		// for GONE to decide when to animate it in.
		dishTotalCountView.hide();
		handler = new Handler(this);
		types = new ArrayList<Map<String, String>>();
		// Builds five sample types with ids "0" to "4".
		for (long i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", i + "");
			map.put("name", "类型" + i);
			types.add(map);
		}
		dishs = new ArrayList<Map<String, String>>();
		// Builds 40 sample dishes where money is 3 + i and vipMoney is i, so dish 2 costs "5" or
		// "2" for VIP.
		for (long i = 0; i < 40; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", i + "");
			map.put("name", "菜品" + i);
			map.put("money", (3 + i) + "");
			map.put("vipMoney", i + "");
			dishs.add(map);
		}
		typesAdapter = new MyTypesAdapter(types);
		dishsAdapter = new MyDishsAdapter(dishs);
		choosedDishAdapter = new ChoosedDishAdapter();
		typesView.setAdapter(typesAdapter);
		dishsView.setAdapter(dishsAdapter);
		chooseDishListView.setAdapter(choosedDishAdapter);
		typesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Leaving the all-types state, so the all row loses its red highlight; later
				// type-to-type changes skip this because the adapter recolors the rows itself.
				if (currentChoosedTypePosition == -1) {
					relatDishTypeAllView.setBackgroundColor(getResources()
							.getColor(R.color.black));
				}
				currentChoosedTypePosition = position;
				typesAdapter.setSelectedPosition(currentChoosedTypePosition);
				// Forces the rows to redraw, and MyTypesAdapter.getView then paints the chosen row
				// red and copies its name into the header.
				typesAdapter.notifyDataSetInvalidated();
				// Selecting a type also closes or opens the side menu through mLeftMenu.toggle.
				toggleMenu(parent);
			}
		});

	}

	@ViewInject(R.id.id_menu)
	SlidingMenu mLeftMenu;// 可侧滑菜单组件

	/**
	 * Both the all-types row and its label share one branch, and confirm and close share the panel
	 * toggle.
	 */
	@OnClick({ R.id.txt_back, R.id.btn_confirm, R.id.img_dish_selected_close,
			R.id.line_dish_type_all_menu, R.id.tex_dish_type_all_menu })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txt_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_confirm:// 点菜确认按钮
			toggleChoosedRelatDish();
			break;
		case R.id.img_dish_selected_close:
			toggleChoosedRelatDish();
			break;
		case R.id.line_dish_type_all_menu:
		case R.id.tex_dish_type_all_menu:
			// Going back to -1 clears the type highlight in MyTypesAdapter, and the all row is
			// painted red here instead.
			currentChoosedTypePosition = -1;
			typesAdapter.setSelectedPosition(currentChoosedTypePosition);
			typesAdapter.notifyDataSetInvalidated();
			relatDishTypeAllView.setBackgroundColor(getResources().getColor(
					R.color.red));
			dishTypeNameView.setText("全部");
			toggleMenu(view);
			break;
		default:
			break;
		}
	}

	@ViewInject(R.id.list_dish_types)
	ListView typesView;// 菜品类型
	@ViewInject(R.id.list_dish)
	ListView dishsView;// 菜品列表
	@ViewInject(R.id.text_dish_type_name)
	TextView dishTypeNameView;
	@ViewInject(R.id.line_dish_type_all_menu)
	RelativeLayout relatDishTypeAllView;
	private MyTypesAdapter typesAdapter;
	private MyDishsAdapter dishsAdapter;
	private ChoosedDishAdapter choosedDishAdapter;
	private List<Map<String, String>> types;
	private List<Map<String, String>> dishs;

	/**
	 * 显示或隐藏已点菜品layout
	 */
	private void toggleChoosedRelatDish() {
		// GONE means the panel is closed, so this branch refreshes its totals and list, then
		// slides it down from one full own height above its position over 200 ms.
		if (relatDishShow.getVisibility() == View.GONE) {
			// Concatenating the double gives a form such as "6.0", so the panel shows "6.0元".
			dishSelectedTotalMoneyView
					.setText(String.valueOf(dishTotalMoney + "") + "元");
			dishSelectedTotalCountView.setText(String.valueOf(dishTotalCount));

			// Redraws the chosen list so counts changed since the last opening appear.
			choosedDishAdapter.notifyDataSetChanged();
			choosedDishAdapter.notifyDataSetInvalidated();
			// 显示动画
			TranslateAnimation mShowAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0f);
			mShowAction.setDuration(200);
			relatDishShow.startAnimation(mShowAction);
			relatDishShow.setVisibility(View.VISIBLE);
		} else {
			// 隐藏动画
			TranslateAnimation mHiddenAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, -1f);
			mHiddenAction.setDuration(200);
			relatDishShow.startAnimation(mHiddenAction);
			relatDishShow.setVisibility(View.GONE);
		}

	}

	/**
	 * Created in init with this activity as its callback.
	 */
	private Handler handler;

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves every message to the Handler's own handleMessage.
		return false;
	}

	/**
	 * 已选菜品列表的Adapter
	 * 
	 */
	private class ChoosedDishAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return choosedDishItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return choosedDishItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row: look up its widgets once and store them on the entry for this position
			// before filling in name, price and count.
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.dish_selected_item_s, null);
				ChoosedDishItemView dishItemView = choosedDishItemList.get(position);
				dishItemView.dishNameView = (TextView) convertView
						.findViewById(R.id.txt_dish_name);
				dishItemView.dishItemMoney = (TextView) convertView
						.findViewById(R.id.txt_dish_item_money);
				dishItemView.txtAdd = (TextView) convertView
						.findViewById(R.id.txt_sub);
				dishItemView.txtDishNum = (TextView) convertView
						.findViewById(R.id.txt_dish_num);
				dishItemView.txtSub = (TextView) convertView
						.findViewById(R.id.txt_add);

				dishItemView.dishNameView
						.setText(dishItemView.dishName);
				dishItemView.dishItemMoney.setText(String
						.valueOf(dishItemView.dishMoney));
				dishItemView.txtDishNum.setText(String
						.valueOf(dishItemView.dishCount));
				convertView.setTag(dishItemView);
			} else {
				// A recycled row: its tag is the entry it last showed, so the widget references
				// are moved from that entry to the current one before the texts are rewritten.
				ChoosedDishItemView oldItemView = (ChoosedDishItemView) convertView
						.getTag();
				ChoosedDishItemView dishItemView = choosedDishItemList.get(position);
				dishItemView.dishNameView = oldItemView.dishNameView;
				dishItemView.dishItemMoney = oldItemView.dishItemMoney;
				dishItemView.txtAdd = oldItemView.txtAdd;
				dishItemView.txtDishNum = oldItemView.txtDishNum;
				dishItemView.txtSub = oldItemView.txtSub;
				dishItemView.dishNameView
						.setText(dishItemView.dishName);
				dishItemView.dishItemMoney.setText(String
						.valueOf(dishItemView.dishMoney));
				dishItemView.txtDishNum.setText(String
						.valueOf(dishItemView.dishCount));
				convertView.setTag(dishItemView);
			}
			return convertView;
		}
	}

	/**
	 * One chosen dish; dishMoney is the subtotal, one price per unit, so adding dish 3 (money 6)
	 * twice gives 12.0.
	 */
	private final class ChoosedDishItemView {
		TextView dishNameView;// 菜名
		TextView dishItemMoney;// 菜品单条价格
		TextView txtDishNum;
		TextView txtSub;
		TextView txtAdd;
		int dishCount = 0;
		long dishId;
		String dishName;
		double dishMoney;
	}

	/**
	 * 菜品Item的视图模型
	 * 
	 */
	private final class DishItemView {
		TextView dishNameView;// 菜名
		TextView txtInsert;
		TextView txtSub;
		TextView txtDishNum;
		TextView txtAdd;
		LinearLayout lineDishNumSelect;// dish item底部行视图
		TextView dishItemMoney;// 菜品单条价格
		TextView dishItemVipMoney;// 菜品的VIP价格
		int dishCount = 0;// 已点菜品的数量数据
		long dishId;// 菜品的编号
	}

	/**
	 * 菜品列表Adapter
	 * 
	 */
	private class MyDishsAdapter extends BaseAdapter {

		private List<Map<String, String>> dishs;

		public MyDishsAdapter(List<Map<String, String>> dishs) {
			super();
			this.dishs = dishs;
		}

		@Override
		public int getCount() {
			return dishs.size();
		}

		@Override
		public Object getItem(int postion) {
			return dishs.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DishItemView view;
			if (convertView == null) {
				view = new DishItemView();
				convertView = getLayoutInflater().inflate(R.layout.dish_item_s, null);

				view.dishNameView = (TextView) convertView
						.findViewById(R.id.txt_dish_name);
				view.txtInsert = (TextView) convertView.findViewById(R.id.txt_insert);
				view.txtSub = (TextView) convertView.findViewById(R.id.txt_sub);
				view.txtDishNum = (TextView) convertView
						.findViewById(R.id.txt_dish_num);
				view.txtAdd = (TextView) convertView.findViewById(R.id.txt_add);
				view.lineDishNumSelect = (LinearLayout) convertView
						.findViewById(R.id.line_dish_num_select);
				view.dishItemMoney = (TextView) convertView
						.findViewById(R.id.txt_dish_item_money);
				view.dishItemVipMoney = (TextView) convertView
						.findViewById(R.id.txt_dish_item_vip_money);
				convertView.setTag(view);
			} else {
				view = (DishItemView) convertView.getTag();
			}

			// Reads the sample map; the price strings are kept unformatted so the listeners can
			// parse them with Double.parseDouble.
			Map<String, String> item = (Map<String, String>) getItem(position);
			final String id = item.get("id");
			final String txt = item.get("name");
			final String itemMoneyTemp = item.get("money");
			final String itemVipMoneyTemp = item.get("vipMoney");
			String itemMoney = itemMoneyTemp + "元";
			String itemVipMoney = itemVipMoneyTemp + "元";

			view.dishNameView.setText(txt.toString());
			view.dishItemMoney.setText(itemMoney.toString());
			view.dishItemVipMoney.setText(itemVipMoney.toString());
			view.dishId = Long.parseLong(id);
			ChoosedDishItemView choosedItem = null;
			// Linear scan by dishId over the chosen list; if ids repeat, the last match wins.
			for (ChoosedDishItemView c : choosedDishItemList) {
				if (c.dishId == view.dishId) {
					choosedItem = c;
				}
			}
			// The count comes from the chosen entry, so a recycled row never keeps another dish's
			// count.
			view.dishCount = choosedItem == null ? 0 : choosedItem.dishCount;
			view.dishNameView.setTag(choosedItem);
			view.txtDishNum.setText(String.valueOf(view.dishCount));
			// A zero count shows the insert button; any other count shows the stepper row instead.
			view.txtInsert.setVisibility(view.dishCount > 0 ? View.GONE : View.VISIBLE);
			view.lineDishNumSelect.setVisibility(view.dishCount > 0 ? View.VISIBLE : View.GONE);
			// The listeners are replaced on every bind and capture this position's holder, name
			// and prices, so a click always acts on the dish now shown in the row.
			final DishItemView view2 = view;
			view.txtInsert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Insert always starts the dish at one unit and creates a new chosen entry for
					// it.
					view2.dishCount = 1;

					view2.txtInsert.setVisibility(View.GONE);
					view2.lineDishNumSelect.setVisibility(View.VISIBLE);
					view2.txtDishNum.setText(String.valueOf(view2.dishCount));

					dishTotalCount += 1;
					dishTotalCountView.setText(String.valueOf(dishTotalCount));
					dishTotalMoney += isVIP ? Double
							.parseDouble(itemVipMoneyTemp) : Double
							.parseDouble(itemMoneyTemp);
					dishTotalMoneyView
							.setText(String.valueOf(dishTotalMoney + ""));

					// Only the first dish of an empty order shows the bottom bar and bubble and
					// drops the badge in from 100 px above with a one-second bounce.
					if (dishTotalCountView.getVisibility() == View.GONE) {
						TranslateAnimation anim = new TranslateAnimation(0, 0,
								-100, 0);
						anim.setInterpolator(new BounceInterpolator());
						anim.setDuration(1000);
						relatDishSelected.setVisibility(View.VISIBLE);
						relatBubble.setVisibility(View.VISIBLE);

						dishTotalCountView.show(anim);
					}

					ChoosedDishItemView chooseDishItem = new ChoosedDishItemView();
					chooseDishItem.dishCount = view2.dishCount;
					chooseDishItem.dishId = view2.dishId;
					chooseDishItem.dishName = txt;
					// A new entry starts at 0, so after this its subtotal equals one unit price.
					chooseDishItem.dishMoney += isVIP ? Double
							.parseDouble(itemVipMoneyTemp) : Double
							.parseDouble(itemMoneyTemp);
					choosedDishItemList.add(chooseDishItem);
					// Tagging the name view lets the sub and add listeners find this entry without
					// searching the list.
					view2.dishNameView.setTag(chooseDishItem);
				}
			});

			view.txtSub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count is read back from the displayed text, so it must hold a plain
					// integer.
					String txtNum = view2.txtDishNum.getText().toString();
					int num = Integer.parseInt(txtNum);
					num -= 1;
					view2.dishCount = num;
					// At zero the row goes back to showing the insert button and the stepper row
					// is hidden.
					if (num > 0) {
						view2.txtDishNum.setText(String.valueOf(num));
					} else {
						view2.txtInsert.setVisibility(View.VISIBLE);
						view2.lineDishNumSelect.setVisibility(View.GONE);
						view2.txtDishNum.setText(String.valueOf(0));
					}
					dishTotalCount -= 1;
					dishTotalCountView.setText(String.valueOf(dishTotalCount));
					// Example with dish 3 at money 6: insert makes the total 6.0, add makes it
					// 12.0, and this sub brings it back to 6.0.
					dishTotalMoney -= (isVIP ? Double
							.parseDouble(itemVipMoneyTemp) : Double
							.parseDouble(itemMoneyTemp));
					dishTotalMoneyView
							.setText(String.valueOf(dishTotalMoney + ""));

					// This tag was set by insert or by getView, and the stepper row is only
					// visible while the count is above zero, so it is the dish's chosen entry.
					ChoosedDishItemView chooseDishItem = (ChoosedDishItemView) view2.dishNameView
							.getTag();
					chooseDishItem.dishCount = view2.dishCount;
					chooseDishItem.dishId = view2.dishId;
					chooseDishItem.dishName = txt;
					chooseDishItem.dishMoney -= (isVIP ? Double
							.parseDouble(itemVipMoneyTemp) : Double
							.parseDouble(itemMoneyTemp));

					// Once no units remain in the whole order, the bubble, badge and bottom bar
					// are hidden together.
					if (dishTotalCount <= 0) {
						TranslateAnimation anim = new TranslateAnimation(0, 0,
								0, -100);
						anim.setInterpolator(new BounceInterpolator());
						anim.setDuration(1000);
						relatBubble.setVisibility(View.GONE);
						dishTotalCountView.hide(true);
						relatDishSelected.setVisibility(View.GONE);
					}
					// An entry whose count reached zero leaves the chosen list, so the panel and
					// the getView lookup no longer see it.
					if (view2.dishCount <= 0) {
						choosedDishItemList.remove(chooseDishItem);
					}
				}
			});

			view.txtAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Add is only reachable from the visible stepper row, so the count text is at
					// least 1 and the name view tag already holds an entry.
					String txtNum = view2.txtDishNum.getText().toString();
					int num = Integer.parseInt(txtNum);
					num += 1;
					view2.dishCount = num;
					view2.txtDishNum.setText(String.valueOf(num));
					dishTotalCount += 1;
					dishTotalCountView.setText(String.valueOf(dishTotalCount));
					dishTotalMoney += (isVIP ? Double
							.parseDouble(itemVipMoneyTemp) : Double
							.parseDouble(itemMoneyTemp));
					dishTotalMoneyView
							.setText(String.valueOf(dishTotalMoney + ""));
					// Reshows the bar and badge if the badge was hidden, using the same bounce as
					// insert.
					if (dishTotalCountView.getVisibility() == View.GONE) {
						TranslateAnimation anim = new TranslateAnimation(0, 0,
								-100, 0);
						anim.setInterpolator(new BounceInterpolator());
						anim.setDuration(1000);
						relatDishSelected.setVisibility(View.VISIBLE);
						relatBubble.setVisibility(View.VISIBLE);
						dishTotalCountView.show(anim);
					}
					ChoosedDishItemView chooseDishItem = (ChoosedDishItemView) view2.dishNameView
							.getTag();
					chooseDishItem.dishCount = view2.dishCount;
					chooseDishItem.dishId = view2.dishId;
					chooseDishItem.dishName = txt;
					chooseDishItem.dishMoney += (isVIP ? Double
							.parseDouble(itemVipMoneyTemp) : Double
							.parseDouble(itemMoneyTemp));
					view2.dishNameView.setTag(chooseDishItem);
				}
			});
			return convertView;
		}
	}

	/**
	 * 菜品类型Item的视图模型
	 * 
	 */
	private final class TypeItemView {
		TextView typeNameView;
		RelativeLayout dishTypeItem;
	}

	/**
	 * 菜品类型Adapter
	 * 
	 */
	private class MyTypesAdapter extends BaseAdapter {

		private List<Map<String, String>> types;
		/**
		 * -1 matches no row, so every row is drawn black while all types is chosen.
		 */
		private int selectedItemPosition = -1;

		public MyTypesAdapter(List<Map<String, String>> types) {
			super();
			this.types = types;
		}

		/**
		 * 选中的类型的type item的index
		 * 
		 * @param selectedItemPosition
		 */
		public void setSelectedPosition(int selectedItemPosition) {
			this.selectedItemPosition = selectedItemPosition;
		}

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int postion) {
			return types.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TypeItemView view;
			if (convertView == null) {
				view = new TypeItemView();
				convertView = getLayoutInflater().inflate(R.layout.dish_type_item_s,
						null);
				view.typeNameView = (TextView) convertView
						.findViewById(R.id.txt_dish_type_item);
				view.dishTypeItem = (RelativeLayout) convertView
						.findViewById(R.id.relat_dish_type_item);
				convertView.setTag(view);
			} else {
				view = (TypeItemView) convertView.getTag();
			}
			Map<String, String> map = (Map<String, String>) getItem(position);
			String txt = map.get("name");
			String s = map.get("id");
			view.typeNameView.setText(txt);
			// The header text is set here, so it changes only when the selected row is drawn after
			// notifyDataSetInvalidated.
			if (selectedItemPosition == position) {
				view.dishTypeItem.setBackgroundColor(getResources().getColor(
						R.color.red));
				dishTypeNameView.setText(txt);
			} else {
				view.dishTypeItem.setBackgroundColor(getResources().getColor(
						R.color.black));
			}

			return convertView;
		}
	}

	/**
	 * 可侧滑菜单
	 */
	@OnClick(R.id.tv_dish_type)
	public void toggleMenu(View view) {
		// Bound to the tv_dish_type click and also called after any type choice in the list
		// listener and in onClick.
		mLeftMenu.toggle();
	}
}
