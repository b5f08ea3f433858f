package cn.britevan.hme;

import android.app.Activity;
import android.view.View;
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
import cn.britevan.hme.activity.ChooseAccountTypeActivity;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.MyInfoActivity;
import cn.britevan.hme.adapter.ChooseAccountTypeAdapter;
import cn.britevan.hme.model.AccountInfo;
import cn.britevan.hme.view.AccountListLayout;

import static cn.britevan.hme.AppDriver.*;
import static cn.britevan.hme.PointsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: payout accounts (list, add, set the default, delete) and withdrawing cash. */
@RunWith(RobolectricTestRunner.class)
public class CashTest {

	@Test
	public void payoutAccountsAreAddedMadeDefaultAndDeleted() {
		Db.User u = seedUser("");
		MainActivity m = myTab(u);
		click(m, R.id.my_setting);
		waitFor("the validity check", () -> shadowOf(m).peekNextStartedActivity() != null);
		MyInfoActivity info = follow(m, MyInfoActivity.class);
		click(info, R.id.my_info_modify_account_manage);
		AccountManageActivity am = follow(info, AccountManageActivity.class);
		pass(Duration.ofMillis(400));
		ListView list = (ListView) am.findViewById(R.id.accountlist_listview);
		assertTrue(rows(list).isEmpty());

		// the form refuses to go on without a type, and then without a name
		BinderAccountActivity first = addAccountScreen(am);
		click(first, R.id.fragment_binder_account_ok);
		assertEquals("请选择账户类型", ShadowToast.getTextOfLatestToast());
		chooseType(first, "银行卡", "中国建设银行");
		assertEquals("中国建设银行", text(first, R.id.binder_account_choose_type));
		click(first, R.id.fragment_binder_account_ok);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		fill(first, "张三", "6217000010001234");
		click(first, R.id.fragment_binder_account_ok);
		waitFor("the new account", () -> first.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		BinderAccountActivity second = addAccountScreen(am);
		chooseType(second, "第三方支付平台", "支付宝");
		fill(second, "张三", "zhangsan@example.com");
		click(second, R.id.fragment_binder_account_ok);
		waitFor("the second account", () -> second.isFinishing());
		returnTo(am);
		waitFor("both accounts listed", () -> rows(list).size() == 2);
		synchronized (server().db) {
			assertEquals("中国建设银行 2 张三 6217000010001234 1", line(u.accounts.get(0)));
			assertEquals("支付宝 1 张三 zhangsan@example.com 0", line(u.accounts.get(1)));
		}
		assertEquals("默认账户", label(rowView(list, 0), R.id.accountlist_listitem_def));

		// set the second as default
		click(rowView(list, 1).findViewById(R.id.accountlist_listitem_def));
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
		click(am, R.id.account_manage_del);
		waitFor("the deletion", () -> rows(list).size() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("支付宝", ((AccountInfo) rows(list).get(0)).getAccountName());
		synchronized (server().db) {
			assertEquals(1, u.accounts.size());
			assertEquals("支付宝", u.accounts.get(0).accountName);
		}
	}

	private static BinderAccountActivity addAccountScreen(AccountManageActivity am) {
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
		waitFor("both groups", () -> a.getGroupCount() == 2);
		List<String> groups = new ArrayList<>(), names = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			groups.add(a.getGroup(i).getName());
		}
		assertEquals("[第三方支付平台, 银行卡]", groups.toString());
		int g = groups.indexOf(group);
		synchronized (server().db) {
			for (Db.Bank b : g == 0 ? server().db.platforms : server().db.banks) {
				names.add(b.name);
			}
		}
		for (int i = 0; i < a.getChildrenCount(g); i++) {
			assertEquals(names.get(i), a.getChild(g, i).getName());
		}
		int c = names.indexOf(name);
		types.performItemClick(null, types.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
		assertEquals(1, shadowOf(t).getResultCode());
		frames(600);
		assertTrue(t.isFinishing());
		shadowOf(form).receiveResult(t.getIntent(), shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
	}

	/** The screen comes back to the front after the one it started has closed. */
	static void returnTo(Activity a) {
		new android.app.Instrumentation().callActivityOnPause(a);
		new android.app.Instrumentation().callActivityOnResume(a);
		idle();
	}

	static void fill(Activity form, String person, String no) {
		((TextView) form.findViewById(R.id.binder_account_input_name)).setText(person);
		((TextView) form.findViewById(R.id.binder_account_input_account)).setText(no);
	}

	static View rowView(ListView list, int i) {
		return list.getChildAt(list.getHeaderViewsCount() + i);
	}

	static String label(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String line(Db.Account a) {
		return a.accountName + " " + a.accountType + " " + a.personName + " " + a.accountNo + " " + a.defaultFlag;
	}
}
