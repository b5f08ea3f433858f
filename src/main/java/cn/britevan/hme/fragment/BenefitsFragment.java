/*
 * Shows the signed-in user's earnings page. It has a header with avatar, name, level ring and
 * totals, a paged list of revenue flow records, and four rebate icons that grow when tapped. When
 * a login code exists, getRevenue sends the summary, first flow page and level requests, each
 * signed with an MD5 mac over client number, version, user id, login code and timestamp. Results
 * arrive as messages on the shared handler, and handleMessage fills the header and replaces or
 * appends list rows depending on isFilter. It also tracks pageId and isLoading for scroll paging.
 * The same handler drives the icon growth by re-posting a per-icon message every 10 ms.
 */
package cn.britevan.hme.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.britevan.hme.MyApplication;
import cn.britevan.hme.R;
import cn.britevan.hme.adapter.RevenueAdapter;
import cn.britevan.hme.components.CircularImage;
import cn.britevan.hme.components.MyListView;
import cn.britevan.hme.components.ShowPercentView;
import cn.britevan.hme.model.NextLevel;
import cn.britevan.hme.model.RevenueDO;
import cn.britevan.hme.model.RevenueFlowDO;
import cn.britevan.hme.model.RevenueListDO;
import cn.britevan.hme.panel.PanelManage;
import cn.britevan.hme.request.Request;
import cn.britevan.hme.request.builder.NextLevelBuild;
import cn.britevan.hme.request.builder.RevenueBuild;
import cn.britevan.hme.request.builder.RevenueFlowBuild;
import cn.britevan.hme.utils.Constants;
import cn.britevan.hme.utils.MyLog;
import cn.britevan.hme.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback, so network results and animation ticks are both processed
 * through the handler created in onCreateView.
 */
public class BenefitsFragment extends Fragment implements Handler.Callback {
	@ViewInject(R.id.business_rebate)
	private ImageView business_rebate;
	@ViewInject(R.id.consumer_rebate)
	private ImageView consumer_rebate;
	@ViewInject(R.id.member_rebate)
	private ImageView member_rebate;
	@ViewInject(R.id.introducer_rebate)
	private ImageView introducer_rebate;
	@ViewInject(R.id.revenue_nologin)
	private LinearLayout revenue_nologin;
	@ViewInject(R.id.business_rebate_desc)
	private TextView business_rebate_desc;
	@ViewInject(R.id.business_rebate_txt)
	private TextView business_rebate_txt;
	@ViewInject(R.id.consumer_rebate_desc)
	private TextView consumer_rebate_desc;
	@ViewInject(R.id.consumer_rebate_txt)
	private TextView consumer_rebate_txt;
	@ViewInject(R.id.member_rebate_desc)
	private TextView member_rebate_desc;
	@ViewInject(R.id.member_rebate_txt)
	private TextView member_rebate_txt;
	@ViewInject(R.id.introducer_rebate_desc)
	private TextView introducer_rebate_desc;
	@ViewInject(R.id.introducer_rebate_txt)
	private TextView introducer_rebate_txt;

	/**
	 * These header views come from the separately inflated header layout and are looked up by hand
	 * in onCreateView, not injected.
	 */
	private TextView revenueAll = null;
	private TextView revenueRecent = null;
	private TextView levelDesc = null;
	private ImageView curLevel = null;
	private ImageView nextLevel = null;

	private ShowPercentView ringview = null;

	// Header
	private TextView revenue_username = null;
	private CircularImage revenue_profile = null;
	private ImageView vip = null;

	@ViewInject(R.id.revenue_login)
	private Button revenue_login;

	private Handler handler = null;

	@ViewInject(R.id.revenue_list)
	private MyListView listView;

	private RevenueAdapter adapter = null;

	private LayoutInflater mInflater = null;

	/**
	 * Set in onScroll to first visible position plus visible count minus 2, then compared with
	 * adapter count plus 1 to detect that the bottom row is showing.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引

	private ProgressBar loading_progressBar = null;
	private TextView loading_text = null;

	/**
	 * Page number last reported by a flow response; the scroll listener increments it before
	 * asking for the next page.
	 */
	private int pageId = 0;

	/**
	 * True when the next flow result should replace the rows (first load or pull-to-refresh),
	 * false when it should be appended; reset to false after every flow result.
	 */
	private boolean isFilter = false;

	// 标记是否正在加载
	private boolean isLoading = false;

	/**
	 * Footer row shown while a next page loads, or to say there is no more data; hidden at the
	 * start of every flow result before the last-page check.
	 */
	private View footerView = null;

	/**
	 * Latest successful flow page; the scroll listener reads its pageNum and totalPage to decide
	 * whether another page exists.
	 */
	private RevenueListDO obj = null;

	/**
	 * Rows backing the adapter, either replaced or extended by each page result.
	 */
	private List<RevenueFlowDO> list = null;

	/**
	 * Layout params of the consumer, member, business and introducer icons in that order; each
	 * stays null until its anim method first runs, and clickMethod only shrinks icons whose params
	 * are already set.
	 */
	private LinearLayout.LayoutParams params1 = null;
	private LinearLayout.LayoutParams params2 = null;
	private LinearLayout.LayoutParams params3 = null;
	private LinearLayout.LayoutParams params4 = null;

	private LinearLayout.LayoutParams scaleParams = null;

	/**
	 * Message codes for the animation ticks of the four icons, dispatched in handleMessage next to
	 * the network result codes.
	 */
	private final int what_anim1 = 0x120001;
	private final int what_anim2 = 0x120002;
	private final int what_anim3 = 0x120003;
	private final int what_anim4 = 0x120004;

	/**
	 * Icon size at rest and the width at which growth stops, both converted from dp; init is also
	 * the left margin an icon gets when reset.
	 */
	private int init = Tools.dip2px(MyApplication.context, 50);
	private int large = Tools.dip2px(MyApplication.context, 100);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout_ attributes on the inflated layout's root element are not
		// applied.
		View view = inflater.inflate(R.layout.revenue, null);
		// Injection runs on this view only, binding the ViewInject fields and OnClick targets
		// found in the main layout.
		ViewUtils.inject(this, view);
		// Every request builder and animation step posts through this handler, so nothing in this
		// class may send before it is created here.
		handler = new Handler(this);
		mInflater = inflater;
		footerView = inflater.inflate(R.layout.loading_page, null);
		loading_progressBar = (ProgressBar) footerView
				.findViewById(R.id.loading_progressBar);
		loading_text = (TextView) footerView.findViewById(R.id.loading_text);

		// The header is inflated after injection and on its own, so its views are found by id and
		// its detail targets get explicit click listeners below.
		View header = inflater.inflate(R.layout.revenue_header, null);
		ringview = (ShowPercentView) header.findViewById(R.id.ringview);
		revenueAll = (TextView) header.findViewById(R.id.revenue_all);
		revenueRecent = (TextView) header.findViewById(R.id.revenue_recent);
		levelDesc = (TextView) header.findViewById(R.id.level_desc);
		curLevel = (ImageView) header.findViewById(R.id.cur_level);
		nextLevel = (ImageView) header.findViewById(R.id.next_level);
		vip = (ImageView) header.findViewById(R.id.revenue_vip);

		revenue_username = (TextView) header
				.findViewById(R.id.revenue_username);
		revenue_profile = (CircularImage) header
				.findViewById(R.id.revenue_profile);
		// The ring stays at 0 until a level result arrives.
		ringview.setPercent(0);
		// The header is added as non-selectable, and header and footer are both added before
		// setAdapter, which older platform versions require.
		listView.addHeaderView(header, null, false);
		listView.addFooterView(footerView);
		// The footer stays hidden until a next-page load starts or the last page is reached.
		footerView.setVisibility(View.GONE);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 1 and marks the result to replace, not append to,
				// the current rows.
				isFilter = true;
				filter(1);
			}
		});

		// Starts with no data; handleMessage later calls setData with the flow rows.
		adapter = new RevenueAdapter(inflater, null);
		listView.setAdapter(adapter);

		FrameLayout go_detail = (FrameLayout) header
				.findViewById(R.id.go_detail);
		ImageView go_detailIcon = (ImageView) header
				.findViewById(R.id.go_detail_icon);
		go_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(18, null);
			}
		});
		go_detailIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PanelManage.getInstance().PushView(18, null);
			}
		});

		// Data is requested only when a login code is present; otherwise onResume shows the
		// not-logged-in panel instead of the list.
		if (Constants.loginRandCode != null
				&& !Constants.loginRandCode.equals("")) {

			getRevenue();
		}
		return view;
	}

	/**
	 * Requests the user's level progress; its builder gets the handler whose 144/145 messages
	 * handleMessage turns into the ring, level text and badges.
	 */
	private void getNextLevel() {
		long time = System.currentTimeMillis();
		// The mac and the body's timestamp must come from the same time value, since the mac
		// covers client number, version, user id, login code, that timestamp and a fixed suffix.
		StringBuffer mac = new StringBuffer();
		mac.append("1003")
				.append(Constants.versionName).append(Constants.userId)
				.append(Constants.loginRandCode).append(time)
				.append("MAC_SECRET_PLACEHOLDER");
		String macmd5 = Tools.MD5(mac.toString());
		NextLevelBuild build = new NextLevelBuild(handler);
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(param, 0, null,
				build);
	}

	/**
	 * Requests one page of 20 flow records with flowtype 1 and sets isLoading so the scroll
	 * listener starts no other load until a result arrives. The caller sets isFilter beforehand to
	 * choose replace or append.
	 */
	private void filter(int pageId) {
		isLoading = true;
		// Holds the page in flight; handleMessage overwrites it with the page number the server
		// returns.
		this.pageId = pageId;
		// Puts the footer back into its loading look after a previous no-more-data state.
		loading_progressBar.setVisibility(View.VISIBLE);
		loading_text.setText("正在加载...");
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003")
				.append(Constants.versionName).append(Constants.userId)
				.append(Constants.loginRandCode).append(time)
				.append("MAC_SECRET_PLACEHOLDER");
		String macmd5 = Tools.MD5(mac.toString());
		RevenueFlowBuild build = new RevenueFlowBuild(handler);
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
			jsonObj.put("pageNum", pageId);
			jsonObj.put("numPerPage", 20);
			jsonObj.put("flowtype", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(param, 0, null,
				build);
	}

	/**
	 * Tapping an icon or its label selects that rebate. The other three icons are shrunk back to
	 * init size and margin, provided they have been animated before, and the chosen icon starts
	 * growing. Its label turns to the highlight colour at 24sp and its description appears after
	 * 800 ms, while the other labels return to 18sp and hide their descriptions.
	 */
	@OnClick({ R.id.consumer_rebate_txt, R.id.consumer_rebate,
			R.id.member_rebate_txt, R.id.member_rebate,
			R.id.business_rebate_txt, R.id.business_rebate,
			R.id.introducer_rebate_txt, R.id.introducer_rebate,
			R.id.revenue_login, R.id.go_detail, R.id.go_detail_icon })
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.revenue_login:
			PanelManage.getInstance().PushView(2, null);
			break;
		case R.id.consumer_rebate_txt:
		case R.id.consumer_rebate: {
			if (params3 != null) {
				params3.height = init;
				params3.width = init;
				params3.leftMargin = init;
				business_rebate.setLayoutParams(params3);
			}
			if (params4 != null) {
				params4.height = init;
				params4.width = init;
				params4.leftMargin = init;
				introducer_rebate.setLayoutParams(params4);
			}
			if (params2 != null) {
				params2.height = init;
				params2.width = init;
				params2.leftMargin = init;
				member_rebate.setLayoutParams(params2);
			}
			// anim1 reads the icon's current params and grows from there, so tapping an icon that
			// already reached large changes its size no further.
			anim1();
			consumer_rebate_txt.setTextColor(getResources().getColor(
					R.color.login_phone));
			consumer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			// Posted on the same handler, so the description shows 800 ms later rather than at
			// once.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					consumer_rebate_desc.setVisibility(View.VISIBLE);
				}
			}, 800);
			member_rebate_txt.setTextColor(getResources().getColor(
					R.color.home_text_top));
			member_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			member_rebate_desc.setVisibility(View.GONE);
			business_rebate_txt.setTextColor(getResources().getColor(
					R.color.home_text_top));
			business_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			business_rebate_desc.setVisibility(View.GONE);
			introducer_rebate_txt.setTextColor(getResources().getColor(
					R.color.home_text_top));
			introducer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			introducer_rebate_desc.setVisibility(View.GONE);
			break;
		}

		// Same pattern for the member icon: consumer, business and introducer are reset and anim2
		// grows member.
		case R.id.member_rebate_txt:
		case R.id.member_rebate: {
			if (params1 != null) {
				params1.height = init;
				params1.width = init;
				params1.leftMargin = init;
				consumer_rebate.setLayoutParams(params1);
			}
			if (params3 != null) {
				params3.height = init;
				params3.width = init;
				params3.leftMargin = init;
				business_rebate.setLayoutParams(params3);
			}
			if (params4 != null) {
				params4.height = init;
				params4.width = init;
				params4.leftMargin = init;
				introducer_rebate.setLayoutParams(params4);
			}
			anim2();
			consumer_rebate_txt.setTextColor(getResources().getColor(
					R.color.home_text_top));
			consumer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			consumer_rebate_desc.setVisibility(View.GONE);

			member_rebate_txt.setTextColor(getResources().getColor(
					R.color.login_phone));
			member_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					member_rebate_desc.setVisibility(View.VISIBLE);
				}
			}, 800);
			business_rebate_txt.setTextColor(getResources().getColor(
					R.color.home_text_top));
			business_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			business_rebate_desc.setVisibility(View.GONE);
			introducer_rebate_txt.setTextColor(getResources().getColor(
					R.color.home_text_top));
			introducer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			introducer_rebate_desc.setVisibility(View.GONE);
			break;
		}

		// Same pattern for the business icon: consumer, introducer and member are reset and anim3
		// grows business.
		case R.id.business_rebate_txt:
		case R.id.business_rebate: {
			if (params1 != null) {
				params1.height = init;
				params1.width = init;
				params1.leftMargin = init;
				consumer_rebate.setLayoutParams(params1);
			}
			if (params4 != null) {
				params4.height = init;
				params4.width = init;
				params4.leftMargin = init;
				introducer_rebate.setLayoutParams(params4);
			}
			if (params2 != null) {
				params2.height = init;
				params2.width = init;
				params2.leftMargin = init;
				member_rebate.setLayoutParams(params2);
			}
			anim3();
			consumer_rebate_txt.setTextColor(getResources().getColor(
					R.color.home_text_top));
			consumer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			consumer_rebate_desc.setVisibility(View.GONE);
			member_rebate_txt.setTextColor(getResources().getColor(
					R.color.home_text_top));
			member_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			member_rebate_desc.setVisibility(View.GONE);
			business_rebate_txt.setTextColor(getResources().getColor(
					R.color.login_phone));
			business_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					business_rebate_desc.setVisibility(View.VISIBLE);
				}
			}, 800);
			introducer_rebate_txt.setTextColor(getResources().getColor(
					R.color.home_text_top));
			introducer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			introducer_rebate_desc.setVisibility(View.GONE);
			break;
		}

		// Same pattern for the introducer icon: consumer, business and member are reset and anim4
		// grows introducer.
		case R.id.introducer_rebate_txt:
		case R.id.introducer_rebate: {
			if (params1 != null) {
				params1.height = init;
				params1.width = init;
				params1.leftMargin = init;
				consumer_rebate.setLayoutParams(params1);
			}
			if (params3 != null) {
				params3.height = init;
				params3.width = init;
				params3.leftMargin = init;
				business_rebate.setLayoutParams(params3);
			}
			if (params2 != null) {
				params2.height = init;
				params2.width = init;
				params2.leftMargin = init;
				member_rebate.setLayoutParams(params2);
			}
			anim4();
			consumer_rebate_txt.setTextColor(getResources().getColor(
					R.color.home_text_top));
			consumer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			consumer_rebate_desc.setVisibility(View.GONE);
			member_rebate_txt.setTextColor(getResources().getColor(
					R.color.home_text_top));
			member_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			member_rebate_desc.setVisibility(View.GONE);
			business_rebate_txt.setTextColor(getResources().getColor(
					R.color.home_text_top));
			business_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			business_rebate_desc.setVisibility(View.GONE);
			introducer_rebate_txt.setTextColor(getResources().getColor(
					R.color.login_phone));
			introducer_rebate_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					introducer_rebate_desc.setVisibility(View.VISIBLE);
				}
			}, 800);
			break;
		}
		// Same target as the explicit header listeners set in onCreateView.
		case R.id.go_detail:
		case R.id.go_detail_icon:
			PanelManage.getInstance().PushView(18,
					null);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends three requests in order: revenue summary, first page of flow records, then level
	 * progress. The flow request reuses the summary's JSON object with paging fields added, so it
	 * carries the same timestamp and mac.
	 */
	private void getRevenue() {
		long time = System.currentTimeMillis();
		StringBuffer mac = new StringBuffer();
		mac.append("1003")
				.append(Constants.versionName).append(Constants.userId)
				.append(Constants.loginRandCode).append(time)
				.append("MAC_SECRET_PLACEHOLDER");
		String macmd5 = Tools.MD5(mac.toString());
		RevenueBuild build = new RevenueBuild(handler);
		Map<String, Object> param = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("clientNo", "1003");
			jsonObj.put("timestamp", time);
			jsonObj.put("mac", macmd5);
			jsonObj.put("version", Constants.versionName);
			jsonObj.put("loginRandCode", Constants.loginRandCode);
			jsonObj.put("userId", Constants.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(param, 0, null,
				build);
		// Makes the first page result replace any rows already shown, as a reload after login
		// needs.
		isFilter = true;
		RevenueFlowBuild revenueFlowBuild = new RevenueFlowBuild(handler);
		Map<String, Object> rparam = new HashMap<String, Object>();
		try {
			jsonObj.put("pageNum", 1);
			jsonObj.put("numPerPage", 20);
			jsonObj.put("flowtype", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		rparam.put("jsonStr", jsonObj.toString());
		Request.getInstance().reuqstData(rparam, 0, null,
				revenueFlowBuild);
		getNextLevel();
	}

	/**
	 * Each time the fragment returns to view, this refreshes the header from the stored login
	 * details and switches between the list and the not-logged-in panel.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Constants.loginRandCode != null
				&& !Constants.loginRandCode.equals("")) {
			listView.setVisibility(View.VISIBLE);
			revenue_nologin.setVisibility(View.GONE);
			ImageLoader.getInstance()
					.displayImage(Constants.avatar, revenue_profile,
							Constants.options_profile);
			// Falls back to the phone number when the nickname is null or empty.
			if (Constants.nickName != null && !Constants.nickName.equals("")) {
				revenue_username.setText(Constants.nickName);
			} else {
				revenue_username.setText(Constants.phone);
			}
			// isLogin is cleared before reloading, so the data is fetched once per login rather
			// than on every resume.
			if (Constants.isLogin) {
				Constants.isLogin = false;
				getRevenue();
			}
		} else {
			listView.setVisibility(View.GONE);
			revenue_nologin.setVisibility(View.VISIBLE);
			revenue_profile.setImageResource(R.drawable.protrait_bg);
		}
	}

	/**
	 * Dispatches both network results and animation ticks by what; network branches only use the
	 * payload when arg1 is 10001 and obj is non-null. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 130:
		case 131:
			if (msg.arg1 == 10001 && msg.obj != null) {
				// Only the total income is shown from this result.
				RevenueDO obj = (RevenueDO) msg.obj;
				revenueRecent.setText(Tools.getFloatStr(obj.totalIncome));
			}
			break;
		case 144:
		case 145:
			if (msg.arg1 == 10001 && msg.obj != null) {
				NextLevel obj = (NextLevel) msg.obj;
				// Progress toward the next level: with currGrowValue 30 and nxtGrowValue 120 the
				// ring gets 30*100/120 = 25 and the text reports 90 points still needed for
				// nxtLevel.
				ringview.setPercent(obj.currGrowValue * 100 / obj.nxtGrowValue);
				revenueAll.setText("" + obj.currGrowValue);
				levelDesc.setText("还需"
						+ (obj.nxtGrowValue - obj.currGrowValue) + "点成长值升级到V"
						+ obj.nxtLevel + "会员");
				// Levels 1 to 10 set both the small badge and the header VIP image; any other
				// value leaves the previous images in place.
				switch (obj.currLevel) {
				case 1:
					curLevel.setBackgroundResource(R.drawable.vip1);
					vip.setBackgroundResource(R.drawable.revenuepage_vip1);
					break;
				case 2:
					curLevel.setBackgroundResource(R.drawable.vip2);
					vip.setBackgroundResource(R.drawable.revenuepage_vip2);
					break;
				case 3:
					curLevel.setBackgroundResource(R.drawable.vip3);
					vip.setBackgroundResource(R.drawable.revenuepage_vip3);
					break;
				case 4:
					curLevel.setBackgroundResource(R.drawable.vip4);
					vip.setBackgroundResource(R.drawable.revenuepage_vip4);
					break;
				case 5:
					curLevel.setBackgroundResource(R.drawable.vip5);
					vip.setBackgroundResource(R.drawable.revenuepage_vip5);
					break;
				case 6:
					curLevel.setBackgroundResource(R.drawable.vip6);
					vip.setBackgroundResource(R.drawable.revenuepage_vip6);
					break;
				case 7:
					curLevel.setBackgroundResource(R.drawable.vip7);
					vip.setBackgroundResource(R.drawable.revenuepage_vip7);
					break;
				case 8:
					curLevel.setBackgroundResource(R.drawable.vip8);
					vip.setBackgroundResource(R.drawable.revenuepage_vip8);
					break;
				case 9:
					curLevel.setBackgroundResource(R.drawable.vip9);
					vip.setBackgroundResource(R.drawable.revenuepage_vip9);
					break;
				case 10:
					curLevel.setBackgroundResource(R.drawable.vip10);
					vip.setBackgroundResource(R.drawable.revenuepage_vip10);
					break;
				default:
					break;
				}
				switch (obj.nxtLevel) {
				case 1:
					nextLevel.setBackgroundResource(R.drawable.vip1);
					break;
				case 2:
					nextLevel.setBackgroundResource(R.drawable.vip2);
					break;
				case 3:
					nextLevel.setBackgroundResource(R.drawable.vip3);
					break;
				case 4:
					nextLevel.setBackgroundResource(R.drawable.vip4);
					break;
				case 5:
					nextLevel.setBackgroundResource(R.drawable.vip5);
					break;
				case 6:
					nextLevel.setBackgroundResource(R.drawable.vip6);
					break;
				case 7:
					nextLevel.setBackgroundResource(R.drawable.vip7);
					break;
				case 8:
					nextLevel.setBackgroundResource(R.drawable.vip8);
					break;
				case 9:
					nextLevel.setBackgroundResource(R.drawable.vip9);
					break;
				case 10:
					nextLevel.setBackgroundResource(R.drawable.vip10);
					break;
				default:
					break;
				}
			}
			break;
		case 132:
		case 133:
			// The refresh indicator, footer and isLoading are cleared on every flow result,
			// success or not, so paging can resume.
			listView.onRefreshComplete("");
			footerView.setVisibility(View.GONE);
			isLoading = false;
			if (msg.arg1 == 10001 && msg.obj != null) {
				obj = (RevenueListDO) msg.obj;
				this.pageId = obj.pageNum;
				// On the last page the footer stays visible, with a no-more-data message in place
				// of the spinner.
				if (obj.totalPage == obj.pageNum) {
					footerView.setVisibility(View.VISIBLE);
					loading_progressBar.setVisibility(View.GONE);
					loading_text.setText("没有更多数据了");
				}
				List<RevenueFlowDO> temp = obj.dataList;
				// The first result or a refresh replaces the rows; a next-page result is appended.
				if (list == null) {
					list = temp;
				} else {
					if (isFilter) {
						list = temp;
					} else {
						list.addAll(temp);
					}
				}

				if (adapter == null) {
					adapter = new RevenueAdapter(mInflater, list);
					listView.setAdapter(adapter);
				} else {
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}

				// A new scroll listener replaces the old one on each successful page; it reads
				// obj, adapter and isLoading as they are when the scroll happens.
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& !isLoading) {
							// Example: with 20 rows itemsLastIndex is 21; if position 5 is first
							// visible and 18 rows show, onScroll stored 5+18-2 = 21, the values
							// match, and the next page is requested.
							int itemsLastIndex = adapter.getCount() + 1; // +1的原因是多了一行
							MyLog.Loge(
									"------",
									new StringBuilder().append(itemsLastIndex)
											.append("-")
											.append(visibleLastIndex)
											.toString());
							if (itemsLastIndex == visibleLastIndex) {
								if (obj != null) {
									// More is loaded only while the last returned page is below
									// totalPage; setting isFilter false makes that result append.
									if (obj.pageNum < obj.totalPage) {
										pageId++;
										isFilter = false;
										footerView
												.setVisibility(View.VISIBLE);
										filter(pageId);
									}
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Passes the first visible position to the list view on every scroll.
						listView.firstItemIndex = firstVisibleItem;
						visibleLastIndex = firstVisibleItem + visibleItemCount
								- 2;
					}
				});

			} else {
				// On failure the adapter is emptied.
				if (adapter != null) {
					adapter.setData(null);
					adapter.notifyDataSetChanged();
				}
			}
			// Reset after every flow result, so later pages append unless a refresh sets it again.
			isFilter = false;
			break;
		// Only ends the refresh indicator.
		case 1:
			if (listView != null) {
				listView.onRefreshComplete("");
			}
			break;

		// Each tick applies the params changed by the previous step, then anim1 changes them again
		// and schedules the next tick.
		case what_anim1:
			consumer_rebate.setLayoutParams(params1);
			anim1();
			break;
		case what_anim2:
			member_rebate.setLayoutParams(params2);
			anim2();
			break;
		case what_anim3:
			business_rebate.setLayoutParams(params3);
			anim3();
			break;
		case what_anim4:
			introducer_rebate.setLayoutParams(params4);
			anim4();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Grows the consumer icon by 4 px in width and height per step and moves it 2 px left, half
	 * the growth, which keeps its centre in place; what_anim1 is re-posted every 10 ms until width
	 * reaches large. If init and large come out as 100 and 200 px, that is 25 steps, about 250 ms,
	 * ending at leftMargin 50 from a reset margin of 100.
	 */
	private void anim1() {
		params1 = (LinearLayout.LayoutParams) consumer_rebate.getLayoutParams();
		if (params1 != null && params1.width < large) {
			params1.width += 4;
			params1.height += 4;
			params1.leftMargin -= 2;
			handler.sendEmptyMessageDelayed(what_anim1, 10);
		}
	}

	/**
	 * Same growth loop as anim1 for the member icon, using params2 and what_anim2.
	 */
	private void anim2() {
		params2 = (LinearLayout.LayoutParams) member_rebate.getLayoutParams();
		if (params2 != null && params2.width < large) {
			params2.width += 4;
			params2.height += 4;
			params2.leftMargin -= 2;
			handler.sendEmptyMessageDelayed(what_anim2, 10);
		}
	}

	/**
	 * Same growth loop as anim1 for the business icon, using params3 and what_anim3.
	 */
	private void anim3() {
		params3 = (LinearLayout.LayoutParams) business_rebate.getLayoutParams();
		if (params3 != null && params3.width < large) {
			params3.width += 4;
			params3.height += 4;
			params3.leftMargin -= 2;
			handler.sendEmptyMessageDelayed(what_anim3, 10);
		}
	}

	/**
	 * Same growth loop as anim1 for the introducer icon, using params4 and what_anim4.
	 */
	private void anim4() {
		params4 = (LinearLayout.LayoutParams) introducer_rebate
				.getLayoutParams();
		if (params4 != null && params4.width < large) {
			params4.width += 4;
			params4.height += 4;
			params4.leftMargin -= 2;
			handler.sendEmptyMessageDelayed(what_anim4, 10);
		}
	}
}
