/*
 * Shows a popup with one dish's details: name, recommend and special badges, price per unit, bonus
 * points, description and image. It also edits that dish's quantity in a selection map shared with
 * the caller, keyed by dishId. Either showCenterPop overload records which outer counter control
 * opened the popup, and that control is mirrored whenever the inner control adds, removes or
 * changes a count. The favorite toggle first fetches the dish's status from the server, then posts
 * add or remove requests. The share button dismisses the popup, and closeView then opens the share
 * window.
 */
package cn.britevan.hme.popwindow;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.base.OldBaseActivity;
import cn.britevan.hme.interfaces.HttpCallback;
import cn.britevan.hme.model.CollectInfo;
import cn.britevan.hme.model.DishesSelectedDO;
import cn.britevan.hme.utils.JsonUtil;
import cn.britevan.hme.utils.MoneyUtils;
import cn.britevan.hme.utils.StringUtils;
import cn.britevan.hme.utils.xUtilsImageLoader;
import cn.britevan.hme.view.AddDishView1;
import cn.britevan.hme.view.AddRemoveView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DishDetailsPopWindow extends ShadowCenterPopWindow {
	
	private DishesSelectedDO dishesSelectedDO;
	/**
	 * The same map object the caller passed in, so entries put or removed here change the caller's
	 * selection. An entry present for a dishId means that dish is selected.
	 */
	private HashMap<Integer, DishesSelectedDO> mSelectedDishMap = null;
	private AddDishView1 mAddDishView1;
	private AddRemoveView mAddRemoveView;
	private TextView mPrice;
	private TextView mPoints;
	private TextView mJianJie;
	private TextView mDishName;
	private TextView mCollectTextView;
	private ImageView mCollectImageView;
	private ImageView mDishImageView;
	private ImageView mJianImageView;
	private ImageView mTeImageView;

	private View mView;
	private xUtilsImageLoader utilsImageLoader;
	private AddDishView1  mOutAddDishView1;
	private AddRemoveView mOutAddRemoveView;
	/**
	 * 1 when opened with an AddDishView1 and 2 when opened with an AddRemoveView. refreshView uses
	 * it to pick which inner control to update.
	 */
	private int mShowType = 1;
	/**
	 * Favorite state: 0 while unknown or still loading, 1 for not a favorite, 2 for a favorite.
	 * The value is also sent as the request method, so 1 adds and 2 removes.
	 */
	private int mCollects;
	private SharePopWindow mSharePopWindow;
	/**
	 * Set by the share click so closeView knows the popup was closed in order to share, and is
	 * cleared there afterward.
	 */
	private View clickView = null;

	@SuppressLint("InflateParams")
	public DishDetailsPopWindow(OldBaseActivity context, HashMap<Integer, DishesSelectedDO> selectedDishMap) {
		super(context);
		mSelectedDishMap = selectedDishMap;
		mView = View.inflate(context, R.layout.popwindow_dish_details, null);
		setContentView(mView);
		initView();
		initListener();
	}
	
	/**
	 * Returns null when the host is not an OldBaseActivity. Callers such as the toast calls
	 * dereference the result without a check.
	 */
	private OldBaseActivity getOldBaseActivity(){
		if (getActivity()!=null) {
			if (getActivity() instanceof OldBaseActivity) {
				return (OldBaseActivity)getActivity();
			}
		}
		return null;
	}

	private void initView() {
		if (utilsImageLoader==null) {
			utilsImageLoader = new xUtilsImageLoader(getActivity());
			utilsImageLoader.getBitmapUtils().configDefaultLoadingImage(R.drawable.default_list_icon);
		}
		mSharePopWindow = new SharePopWindow(getOldBaseActivity());
		setPopWindowBackgroundColor(getActivity().getResources().getColor(R.color.transparent_half_aa));
		mDishImageView = (ImageView) mView.findViewById(R.id.dish_details_img_dish);
		mJianImageView = (ImageView) mView.findViewById(R.id.dish_details_img_jian);
		mTeImageView = (ImageView) mView.findViewById(R.id.dish_details_img_te);
		mCollectImageView = (ImageView) mView.findViewById(R.id.dish_details_lin_img_collect);
		mCollectTextView = (TextView) mView.findViewById(R.id.shop_details_lin_text_collect);
		mDishName = (TextView) mView.findViewById(R.id.dish_details_dish_name);
		mPrice = (TextView) mView.findViewById(R.id.dish_details_price);
		mPoints = (TextView) mView.findViewById(R.id.dish_details_points);
		mJianJie = (TextView) mView.findViewById(R.id.dish_details_dish_jianjie);
		mAddDishView1 = (AddDishView1) mView.findViewById(R.id.add_dish_view1);
		mAddRemoveView = (AddRemoveView) mView.findViewById(R.id.dish_details_add_remove_view);
	}

	private void initListener() {
		mAddDishView1.setAddDishChangeListener(new AddDishView1.AddDishChangeListener() {
			@Override
			public void AddNewDish(int position) {
				// Adding puts a copy with quantity 1 into the shared map and makes that copy the
				// current dish, so later count changes update the stored entry. This uses
				// mOutAddDishView1, which only the type-1 showCenterPop sets.
				DishesSelectedDO dishesSelectedDO2 = dishesSelectedDO.copyThat();
				dishesSelectedDO2.quantity = 1;
				mSelectedDishMap.put(dishesSelectedDO2.dishId, dishesSelectedDO2);
				dishesSelectedDO = dishesSelectedDO2;
				mOutAddDishView1.showAddRemoveView(false);
				mOutAddDishView1.getAddRemoveView().setCountTextView(dishesSelectedDO2.quantity);

			}

			@Override
			public void AddDishChange(int position, boolean isleft, int count) {
				// Removing drops the dish from the map and sends 0 to the outer control. Other
				// counts are stored on the current dish object, which is the map entry after an
				// add.
				if (isleft) {// 减销毁掉对象
					mSelectedDishMap.remove(dishesSelectedDO.dishId);
					mOutAddDishView1.showAddMenuView(false);
					count = 0;
				} else {
					dishesSelectedDO.quantity = count;
					// 更新本地对象的数量
				}
				mOutAddDishView1.getAddRemoveView().setCountTextView(count);
			}
		});

		mAddRemoveView.setCountChangeListener(new AddRemoveView.CountChangeListener() {
			@Override
			public boolean CountChange(int poistion, boolean toLeft, int count) {
				// Same mirroring as AddDishChange, but aimed at the AddRemoveView set by the
				// type-2 showCenterPop. It always returns false.
				if (toLeft) {
					mSelectedDishMap.remove(dishesSelectedDO.dishId);
					mOutAddRemoveView.dismiss(false);
				} else {
					dishesSelectedDO.quantity = count;
				}
				mOutAddRemoveView.setCountTextView(count);
				return false;
			}
		});
		mAddRemoveView.setAddNewListener(new AddRemoveView.AddNewListener() {
			@Override
			public void addNew(int position) {
				DishesSelectedDO dishesSelectedDO2 = dishesSelectedDO.copyThat();
				dishesSelectedDO2.quantity = 1;
				mSelectedDishMap.put(dishesSelectedDO2.dishId, dishesSelectedDO2);
				dishesSelectedDO = dishesSelectedDO2;
				mOutAddRemoveView.show(false);
				// A fresh add always starts at 1 in the outer control; the quantity on the copy is
				// reset here as it is in AddNewDish.
				mOutAddRemoveView.setCountTextView(1);
			}
		});

		mView.findViewById(R.id.dish_details_lin_collect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addOrRemoveDishCollect(mCollects);
			}
		});
		mView.findViewById(R.id.dish_details_lin_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickView = v;
				dismiss();
			}
		});
	}

	/**
	 * Opens the popup for a caller's AddDishView1. If the map already holds this dishId, that
	 * stored entry replaces the argument so its quantity is shown. The favorite status is only
	 * fetched when logged in.
	 */
	public void showCenterPop(AddDishView1 addDishView1, DishesSelectedDO dishesSelectedDO) {
		mShowType = 1;
		this.dishesSelectedDO = dishesSelectedDO;
		if (mSelectedDishMap.get(dishesSelectedDO.dishId) != null) {
			this.dishesSelectedDO = mSelectedDishMap.get(dishesSelectedDO.dishId);
		}
		mAddDishView1.setVisibility(View.VISIBLE);
		mAddRemoveView.setVisibility(View.GONE);
		this.mOutAddDishView1 = addDishView1;
		// When dishNum is 0, the add control is made unselectable.
		if (this.dishesSelectedDO.dishNum == 0) {
			mAddDishView1.setSelectedAble(false);
		} else {
			mAddDishView1.setSelectedAble(true);
		}
		refreshView();
		if (MyApplication.isLogin()) {
			getDishCollect();
		}
		showCenterPop();

	}

	/**
	 * Opens the popup for a caller's AddRemoveView. When dishNum is 0, the inner AddDishView1 is
	 * shown but unselectable; otherwise the inner AddRemoveView is shown.
	 */
	public void showCenterPop(AddRemoveView addRemoveView, DishesSelectedDO dishesSelectedDO) {
		mShowType = 2;
		this.dishesSelectedDO = dishesSelectedDO;
		if (mSelectedDishMap.get(dishesSelectedDO.dishId) != null) {
			this.dishesSelectedDO = mSelectedDishMap.get(dishesSelectedDO.dishId);
		}
		if (this.dishesSelectedDO.dishNum == 0) {
			mAddDishView1.setVisibility(View.VISIBLE);
			mAddRemoveView.setVisibility(View.GONE);
			mAddDishView1.setSelectedAble(false);
		} else {
			mAddDishView1.setVisibility(View.GONE);
			mAddRemoveView.setVisibility(View.VISIBLE);
		}
		mOutAddRemoveView = addRemoveView;
		refreshView();
		if (MyApplication.isLogin()) {
			getDishCollect();
		}
		showCenterPop();

	}

	private void refreshView() {
		if (dishesSelectedDO != null) {
			mDishName.setText(dishesSelectedDO.dishName);
			if (dishesSelectedDO.dishTuijian != 0) {
				mJianImageView.setVisibility(View.VISIBLE);
			} else {
				mJianImageView.setVisibility(View.GONE);
			}
			if (dishesSelectedDO.dishTejia != 0) {
				mTeImageView.setVisibility(View.VISIBLE);
			} else {
				mTeImageView.setVisibility(View.GONE);
			}
			// A dish missing from the map shows the bare add state, and the type-2 counter is
			// preset to 1. A dish in the map shows its stored quantity in whichever control
			// matches mShowType.
			if (mSelectedDishMap.get(dishesSelectedDO.dishId) == null) {
				if (mShowType == 1) {
					mAddDishView1.showAddMenuView(false);
				} else {
					mAddRemoveView.dismiss(false);
					mAddRemoveView.setShowCountTextView(1);
				}
			} else {
				if (mShowType == 1) {
					mAddDishView1.showAddRemoveView(false);
					if (mAddDishView1.getAddRemoveView() != null) {
						mAddDishView1.getAddRemoveView().setShowCountTextView(dishesSelectedDO.quantity);
					}
				} else {
					mAddRemoveView.setVisibility(View.VISIBLE);
					mAddRemoveView.show(false);
					mAddRemoveView.setShowCountTextView(dishesSelectedDO.quantity);
				}
			}
			// The price text is the currency string, then the price, a slash and the unit. For
			// example, a price of 12 with unit "plate" shows the prefix followed by "12/plate".
			String price = getActivity().getResources().getString(R.string.rmb);
			price += dishesSelectedDO.getPrice() + "/" + dishesSelectedDO.unit;
			mPrice.setText(price);
			// The points line is shown only when amount is positive; zero or negative hides it.
			if (dishesSelectedDO.amount > 0) {
				String jifen = MoneyUtils.getNoZeroNumber(dishesSelectedDO.amount);
				mPoints.setText("消费即送" + jifen + "积分");
				mPoints.setVisibility(View.VISIBLE);
			} else {
				mPoints.setVisibility(View.GONE);
			}
			mJianJie.setText(dishesSelectedDO.description);
			// An empty image URL falls back to the default list icon, which is also the loading
			// placeholder set in initView.
			if (!StringUtils.isEmputy(dishesSelectedDO.getImgUrlType1())) {
				utilsImageLoader.displayBiLiWidth(mDishImageView, dishesSelectedDO.getImgUrlType1());
			} else {
				mDishImageView.setImageResource(R.drawable.default_list_icon);
			}
		}
	}

	@Override
	public void closeView() {
		super.closeView();
		if (clickView != null){
			if (clickView.getId() == R.id.dish_details_lin_share){
				mSharePopWindow.showBottomPop(Long.valueOf(MyApplication.getAppShopId()));
			}
			clickView = null;
		}
	};

	private void getDishCollect() {
		// Resetting to 0 before the request makes any collect tap before the reply fetch the
		// status again instead of posting a toggle.
		mCollects = 0;
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", MyApplication.getUserInfo().getUserId());
		param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
		param.put("targetType", 1);
		// Asks about this one dish as a single-element id array with target type 1. Only the first
		// returned entry is read.
		param.put("targetIds", new Integer[] { dishesSelectedDO.dishId });
		MyApplication.getHtmlUitls().xUtils(getActivity(), HttpRequest.HttpMethod.POST, "api/user/get-favorite-status.api", param,
				new String[] { "userId", "loginRandCode", "targetType" }, new HttpCallback() {
					@Override
					public void onError(String msg) {
						getOldBaseActivity().toast(msg);
					}

					@Override
					public void onBack(JSONObject json) {
						try {
							List<CollectInfo> temp = (List) JsonUtil.fromJson(json.getString("data"),
									new TypeToken<List<CollectInfo>>() {
									}.getType());
							// An empty or missing list leaves mCollects at 0. Parse errors are
							// swallowed with the same effect.
							if (temp == null || temp.size() == 0) {
							} else {
								if (temp.get(0).isFavorite == 0) {
									mCollectImageView.setImageResource(R.drawable.shop_details_collect);
									mCollectTextView.setText("收藏");
									mCollects = 1;
								} else {
									mCollectImageView.setImageResource(R.drawable.shop_details_collected);
									mCollectTextView.setText("已收藏");
									mCollects = 2;
								}

							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * The method argument is the current mCollects value. For example, in state 2 a tap sends
	 * method 2 (remove), and a successful reply moves the state to 1.
	 */
	private void addOrRemoveDishCollect(final int method) {
		// With no status known, a logged-in user triggers a refetch and a notice; otherwise the
		// login flow starts.
		if (mCollects <= 0) {
			if (MyApplication.isLogin()) {
				getDishCollect();
				getOldBaseActivity().toast("正在获取收藏信息");
			} else {
				MyApplication.Login(getOldBaseActivity(),null);
			}
		} else {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userId", MyApplication.getUserInfo().getUserId());
			param.put("loginRandCode", MyApplication.getUserInfo().getLoginRandCode());
			param.put("method", method);
			param.put("targetType", 1);
			param.put("targetId", dishesSelectedDO.dishId);
			MyApplication.getHtmlUitls().xUtils(getActivity(), HttpRequest.HttpMethod.POST, "api/user/user-favorite.api", param,
					new String[] { "userId", "loginRandCode", "targetType", "targetId", "method" }, new HttpCallback() {
						@Override
						public void onError(String msg) {
							getOldBaseActivity().toast(msg);
						}

						@Override
						public void onBack(JSONObject json) {
							try {
								String temp = (String) JsonUtil.fromJson(json.getString("message"),
										new TypeToken<String>() {
										}.getType());
								// Any non-empty message counts as success. An empty message or an
								// exception leaves the icon and state unchanged.
								if (temp == null || "".equals(temp)) {
								} else {
									if (method == 2) {
										mCollectImageView.setImageResource(R.drawable.shop_details_collect);
										mCollectTextView.setText("收藏");
										mCollects = 1;
										getOldBaseActivity().toast("取消收藏成功");
									} else {
										mCollectImageView.setImageResource(R.drawable.shop_details_collected);
										mCollectTextView.setText("已收藏");
										mCollects = 2;
										getOldBaseActivity().toast("收藏成功");
									}

								}
							} catch (Exception e) {
							}
						}
					});
		}
	}

}
