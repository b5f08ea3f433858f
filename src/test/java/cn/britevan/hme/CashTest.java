/*
 * Drives the payout-account and cash-withdrawal screens under Robolectric and checks both what the
 * screens show and what the server's records hold afterwards. Each test seeds a user with
 * seedUser, may give it income with earn and accounts with account, and then walks the screens
 * with AppDriver's click, follow and waitFor. Every read or change of server().db happens inside a
 * synchronized block on that object, which is the lock this code shares with the server data. The
 * static helpers below (chooseType, returnTo, fill, rowView, label, line) are package-visible, and
 * the tests build their steps from them.
 */
package cn.britevan.hme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Db;
import cn.britevan.hme.activity.AccountManageActivity;
import cn.britevan.hme.activity.BinderAccountActivity;
import cn.britevan.hme.activity.ChooseAccountActivity;
import cn.britevan.hme.activity.ChooseAccountTypeActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.MyInfoActivity;
import cn.britevan.hme.activity.MyPointsActivity;
import cn.britevan.hme.activity.SuccessActivity;
import cn.britevan.hme.activity.WithDrawCashActivity;
import cn.britevan.hme.adapter.ChooseAccountTypeAdapter;
import cn.britevan.hme.model.AccountInfo;
import cn.britevan.hme.view.AccountListLayout;

import static cn.britevan.hme.AppDriver.*;
import static cn.britevan.hme.PointsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Payout accounts (list, add, set the default, delete) and withdrawing cash. */
@RunWith(RobolectricTestRunner.class)
public class CashTest {

	@Test
	public void payoutAccountsAreAddedMadeDefaultAndDeleted() {
		// The argument is the phone of the user who recommended this one; the empty string means
		// the user has no recommender.
		Db.User u = seedUser("");
		MainActivity m = myTab(u);
		click(m, R.id.my_setting);
		// Settings does not start MyInfoActivity at once, so the test waits until a start is
		// queued before following it.
		waitFor("the validity check", () -> shadowOf(m).peekNextStartedActivity() != null);
		MyInfoActivity info = follow(m, MyInfoActivity.class);
		click(info, R.id.my_info_modify_account_manage);
		AccountManageActivity am = follow(info, AccountManageActivity.class);
		// The pause gives the account list time to load, and a new user has none to show.
		pass(Duration.ofMillis(400));
		ListView list = (ListView) am.findViewById(R.id.accountlist_listview);
		assertTrue(rows(list).isEmpty());

		// the form refuses to go on without a type, and then without a name
		BinderAccountActivity first = addAccountScreen(am);
		// Nothing is chosen yet, so the form refuses with the type toast; after a type is picked
		// it refuses with the name toast instead.
		click(first, R.id.fragment_binder_account_ok);
		assertEquals("请选择账户类型", ShadowToast.getTextOfLatestToast());
		chooseType(first, "银行卡", "中国建设银行");
		assertEquals("中国建设银行", text(first, R.id.binder_account_choose_type));
		click(first, R.id.fragment_binder_account_ok);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		fill(first, "张三", "6217000010001234");
		click(first, R.id.fragment_binder_account_ok);
		// The form finishes itself only after the server accepts the account, so its finishing
		// marks the save.
		waitFor("the new account", () -> first.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		BinderAccountActivity second = addAccountScreen(am);
		chooseType(second, "第三方支付平台", "支付宝");
		fill(second, "张三", "zhangsan@example.com");
		click(second, R.id.fragment_binder_account_ok);
		waitFor("the second account", () -> second.isFinishing());
		// The list only reaches two rows after this pause and resume of the manage screen.
		returnTo(am);
		waitFor("both accounts listed", () -> rows(list).size() == 2);
		synchronized (server().db) {
			// line prints name, type, person, number and default flag; the bank card added first
			// has type 2 and is the default (1), and the Alipay account has type 1 and is not (0).
			assertEquals("中国建设银行 2 张三 6217000010001234 1", line(u.accounts.get(0)));
			assertEquals("支付宝 1 张三 zhangsan@example.com 0", line(u.accounts.get(1)));
		}
		assertEquals("默认账户", label(rowView(list, 0), R.id.accountlist_listitem_def));

		// set the second as default
		click(rowView(list, 1).findViewById(R.id.accountlist_listitem_def));
		// A tap on row 1's default label moves the default there, so the two labels swap and the
		// server flags become 0 and 1.
		waitFor("the default moved", () -> "默认账户".equals(label(rowView(list, 1), R.id.accountlist_listitem_def)));
		assertEquals("设为默认", label(rowView(list, 0), R.id.accountlist_listitem_def));
		synchronized (server().db) {
			assertEquals(0, u.accounts.get(0).defaultFlag);
			assertEquals(1, u.accounts.get(1).defaultFlag);
		}

		// delete mode: mark the bank card and delete it
		click(am, R.id.com_title_right1);
		assertEquals(View.GONE, am.findViewById(R.id.account_manage_del).getVisibility());
		click(rowView(list, 0).findViewById(R.id.accountlist_listitem_del));
		assertEquals(View.VISIBLE, am.findViewById(R.id.account_manage_del).getVisibility());
		click(am, R.id.account_manage_del);
		waitFor("the deletion", () -> rows(list).size() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The adapter's rows are AccountInfo models, so the one row left can be read by name.
		assertEquals("支付宝", ((AccountInfo) rows(list).get(0)).getAccountName());
		synchronized (server().db) {
			assertEquals(1, u.accounts.size());
			assertEquals("支付宝", u.accounts.get(0).accountName);
		}
	}

	@Test
	public void withdrawingAsksForAShareThenSendsTheCashToTheChosenAccount() {
		Db.User u = seedUser("");
		// earn gives a rebate of 10.40, which becomes the whole withdrawable balance.
		earn(u, 12, 1201); // rebate 10.40
		account(u, "中国工商银行", "6222000011112222", 0);
		account(u, "招商银行", "6225000033334444", 1);
		MainActivity m = myTab(u);
		WithDrawCashActivity w = openWithdraw(m);
		// The screen preselects the account whose default flag is 1, not the first one added.
		waitFor("the cash and the default account", () -> "招商银行".equals(text(w, R.id.fragment_with_draw_cash_account_name)));
		// The account number is masked to its last four digits: 6225000033334444 shows as "****
		// 4444".
		assertEquals("**** 4444", text(w, R.id.fragment_with_draw_cash_account_account));
		// The 1% fee is cut before the amount is shown: 10.40 × 0.01 = 0.104 rounds to 0.10, and
		// 10.40 − 0.10 = 10.30.
		assertEquals("¥10.30", text(w, R.id.fragment_with_draw_cash_money));
		assertEquals("已扣除1%的提现服务费¥0.10", text(w, R.id.fragment_with_draw_cash_tips));

		// another account
		click(w, R.id.fragment_with_draw_cash_account_other);
		ChooseAccountActivity c = follow(w, ChooseAccountActivity.class);
		pass(Duration.ofMillis(400));
		ListView list = (ListView) c.findViewById(R.id.accountlist_listview);
		waitFor("the accounts", () -> rows(list).size() == 2);
		click(rowView(list, 0).findViewById(R.id.accountlist_listitem_content));
		frames(600);
		assertTrue(c.isFinishing());
		// The result is passed to w by hand with receiveResult, because the test drives the picker
		// and the withdraw screen as separate activities.
		shadowOf(w).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("中国工商银行", text(w, R.id.fragment_with_draw_cash_account_name));

		// the share it asks for first, then the withdrawal
		share(w);
		waitFor("the success page", () -> shadowOf(w).peekNextStartedActivity() != null);
		SuccessActivity done = follow(w, SuccessActivity.class);
		assertTrue(texts(done.findViewById(android.R.id.content)).contains("提现申请成功"));
		synchronized (server().db) {
			assertEquals(0, u.balance(), 0.001);
			Db.Flow f = u.flows.get(u.flows.size() - 1);
			// The flow records the full 10.4 rather than the net 10.30, and the memo names the
			// chosen account with the tail 2222 of 6222000011112222.
			assertEquals("2 20101 10.4 提现到中国工商银行(尾号2222)", f.flowtype + " " + f.secType + " " + f.amount + " " + f.memo);
		}
	}

	@Test
	public void withoutAnAccountTheFormBindsOneAndWithdrawsAtOnce() {
		Db.User u = seedUser("");
		// This rebate is 4.00, so the shown net is 4.00 − 0.04 = 3.96.
		earn(u, 12, 1205); // rebate 4.00
		MainActivity m = myTab(u);
		// this time from the points screen's button
		click(m, R.id.my_income_item);
		waitFor("the validity check", () -> shadowOf(m).peekNextStartedActivity() != null);
		MyPointsActivity p = follow(m, MyPointsActivity.class);
		pass(Duration.ofMillis(400));
		waitFor("the balance", () -> "4.00".equals(text(p, R.id.my_points_points)));
		click(p, R.id.my_points_get_money);
		WithDrawCashActivity w = follow(p, WithDrawCashActivity.class);
		pass(Duration.ofMillis(400));
		// With no account the screen shows the bind form inline and hides the account block.
		waitFor("the bind form", () -> w.findViewById(R.id.binder_account_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, w.findViewById(R.id.fragment_with_draw_cash_account).getVisibility());
		assertEquals("¥3.96", text(w, R.id.fragment_with_draw_cash_money));
		click(w, R.id.fragment_with_draw_cash_ok);
		assertEquals("请选择账户类型", ShadowToast.getTextOfLatestToast());
		chooseType(w, "第三方支付平台", "支付宝");
		fill(w, "李四", "lisi@example.com");
		click(w, R.id.fragment_with_draw_cash_ok);
		waitFor("the success page", () -> shadowOf(w).peekNextStartedActivity() != null);
		follow(w, SuccessActivity.class);
		synchronized (server().db) {
			// The bound account is the user's only one, so it is stored with default flag 1.
			assertEquals("支付宝 1 李四 lisi@example.com 1", line(u.accounts.get(0)));
			assertEquals(0, u.balance(), 0.001);
			assertEquals("提现到支付宝(尾号.com)", u.flows.get(u.flows.size() - 1).memo);
		}
	}

	@Test
	public void aWithdrawalOverTheBalanceIsRefusedAndAnEmptyBalanceShowsNothingToWithdraw() {
		Db.User u = seedUser("");
		earn(u, 12, 1205);
		Db.Account a = account(u, "招商银行", "6225000055556666", 1);
		MainActivity m = myTab(u);
		WithDrawCashActivity w = openWithdraw(m);
		waitFor("the account", () -> "招商银行".equals(text(w, R.id.fragment_with_draw_cash_account_name)));
		// meanwhile the balance is withdrawn on another phone
		assertTrue(post("/hpf-open-api/api/integral/apply2cash.api", "{\"userId\":" + u.userId + ",\"accountId\":\"" + a.accountId + "\"}").get("succeed").getAsBoolean());
		share(w);
		waitFor("the refusal", () -> "可提现金额不足".equals(ShadowToast.getTextOfLatestToast()));
		// Refused, the screen starts no success page.
		assertNull(shadowOf(w).peekNextStartedActivity());
		synchronized (server().db) {
			assertEquals(0, u.balance(), 0.001);
			// The flow count stays at two, so the refused confirm recorded nothing more.
			assertEquals(2, u.flows.size());
		}

		// the my tab still offers the withdrawal; the screen now has nothing to withdraw and no button
		WithDrawCashActivity again = openWithdraw(m);
		// A second visit reads the empty balance, so it shows zero, hides the confirm button and
		// hides the account block.
		waitFor("the empty cash", () -> "您的可提现金额为¥0，无法提现".equals(text(again, R.id.fragment_with_draw_cash_tips)));
		assertEquals("¥0.00", text(again, R.id.fragment_with_draw_cash_money));
		assertEquals(View.GONE, again.findViewById(R.id.fragment_with_draw_cash_ok).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.fragment_with_draw_cash_account).getVisibility());
	}

	private static WithDrawCashActivity openWithdraw(MainActivity m) {
		// The withdraw button is hidden until the tab has loaded the user's points.
		waitFor("the withdraw button", () -> m.findViewById(R.id.my_with_draw).getVisibility() == View.VISIBLE);
		click(m, R.id.my_with_draw);
		// Like settings, the withdraw button goes through a check before the screen is started.
		waitFor("the validity check", () -> shadowOf(m).peekNextStartedActivity() != null);
		WithDrawCashActivity w = follow(m, WithDrawCashActivity.class);
		pass(Duration.ofMillis(400));
		return w;
	}

	/** Confirms, accepts the share prompt and shares to WeChat friends (the ShareSDK stand-in reports success). */
	private static void share(WithDrawCashActivity w) {
		click(w, R.id.fragment_with_draw_cash_ok);
		// Confirming opens a popup that asks for a share first; its OK opens the share grid.
		frames(300);
		assertTrue(((TextView) find(R.id.popwindow_clear_dishs_content)).getText().toString().contains("需要分享一下才能提现"));
		click(find(R.id.popwindow_clear_dishs_ok));
		frames(300);
		// The grid is waited for until all six channels are laid out, and child 1 is the
		// WeChat-friends channel.
		waitFor("the share channels", () -> find(R.id.popwindow_share_csgv) != null && ((ViewGroup) find(R.id.popwindow_share_csgv)).getChildCount() == 6);
		ViewGroup grid = find(R.id.popwindow_share_csgv);
		assertEquals("微信好友", ((TextView) grid.getChildAt(1).findViewById(R.id.share_item_title)).getText().toString());
		click(grid.getChildAt(1));
		// The frames let the share result come back and the withdrawal request go out.
		frames(400);
	}

	private static Db.Account account(Db.User u, String bank, String no, int defaultFlag) {
		synchronized (server().db) {
			Db.Account a = new Db.Account();
			// Ids come from the shared db sequence, so they are unique across all records that use
			// it.
			a.accountId = "" + (++server().db.seq);
			a.accountName = bank;
			// Every account made here is type 2 (bank card), and it is held by the user's
			// nickname.
			a.accountType = 2;
			a.personName = u.nickname;
			a.accountNo = no;
			// The caller picks the default flag; nothing here clears the flag on the user's other
			// accounts.
			a.defaultFlag = defaultFlag;
			u.accounts.add(a);
			return a;
		}
	}

	private static BinderAccountActivity addAccountScreen(AccountManageActivity am) {
		// The add entry is the view that AccountListLayout hands out from getAddView, not a fixed
		// id.
		click(((AccountListLayout) am.findViewById(R.id.accountlist_layout)).getAddView());
		return follow(am, BinderAccountActivity.class);
	}

	/** The type picker lists the server's platforms and banks in two groups; picking one returns it to the form. */
	static void chooseType(Activity form, String group, String name) {
		click(form, R.id.binder_account_choose_type);
		ChooseAccountTypeActivity t = follow(form, ChooseAccountTypeActivity.class);
		pass(Duration.ofMillis(400));
		ExpandableListView types = (ExpandableListView) t.findViewById(R.id.choose_account_type_listview);
		ChooseAccountTypeAdapter a = (ChooseAccountTypeAdapter) types.getExpandableListAdapter();
		// The picker loads its types from the server, so the test waits for both groups before
		// reading them.
		waitFor("both groups", () -> a.getGroupCount() == 2);
		List<String> groups = new ArrayList<>(), names = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			groups.add(a.getGroup(i).getName());
		}
		// The groups must come in this order: platforms first, banks second.
		assertEquals("[第三方支付平台, 银行卡]", groups.toString());
		int g = groups.indexOf(group);
		synchronized (server().db) {
			// Group 0 maps to the server's platforms and any other index to its banks, and the
			// children are checked against that list in order.
			for (Db.Bank b : g == 0 ? server().db.platforms : server().db.banks) {
				names.add(b.name);
			}
		}
		for (int i = 0; i < a.getChildrenCount(g); i++) {
			assertEquals(names.get(i), a.getChild(g, i).getName());
		}
		// Because the children were just matched one for one, the name's index in the server list
		// is also its child index.
		int c = names.indexOf(name);
		// The click goes through the flat position of the packed (group, child) position, as a
		// real tap on that child row would.
		types.performItemClick(null, types.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
		// Picking a type sets result code 1, and the frames then let the picker finish.
		assertEquals(1, shadowOf(t).getResultCode());
		frames(600);
		assertTrue(t.isFinishing());
		shadowOf(form).receiveResult(t.getIntent(), shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
	}

	/** The screen comes back to the front after the one it started has closed. */
	static void returnTo(Activity a) {
		// A pause then a resume replays the manage screen coming back to the front.
		new android.app.Instrumentation().callActivityOnPause(a);
		new android.app.Instrumentation().callActivityOnResume(a);
		// idle runs the work the resume queued.
		idle();
	}

	static void fill(Activity form, String person, String no) {
		((TextView) form.findViewById(R.id.binder_account_input_name)).setText(person);
		((TextView) form.findViewById(R.id.binder_account_input_account)).setText(no);
	}

	static View rowView(ListView list, int i) {
		// The header views come before the data rows among the children, so they are skipped.
		return list.getChildAt(list.getHeaderViewsCount() + i);
	}

	static String label(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String line(Db.Account a) {
		// The fields are joined with single spaces, in the order the tests' expected strings use.
		return a.accountName + " " + a.accountType + " " + a.personName + " " + a.accountNo + " " + a.defaultFlag;
	}
}
