/*
 * Checks the user centre's income screen and its details screen for a user who has their own
 * rebate and spread income from a user they recommended, and for a user with no income. The
 * screens are reached through MyTabTest.openMenu, the same route the app uses to open the
 * user-centre menu. The figures follow from the earn calls: own rebates and spread income add up
 * to the week's and total income, and growth sets how far the next level is.
 */
package cn.britevan.hme;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import backend.Db;
import cn.britevan.hme.activity.MainActivity;
import cn.britevan.hme.activity.MainMenuActivity;
import cn.britevan.hme.activity.MyIncomeActivity;
import cn.britevan.hme.activity.MyIncomeDetailsActivity;
import cn.britevan.hme.activity.MyOrderActivity;
import cn.britevan.hme.activity.WhiteEatActivity;
import cn.britevan.hme.model.MyIncomeDetailsInfo;
import cn.britevan.hme.service.CallWaiterService;
import cn.britevan.hme.service.WaitOpenService;

import static cn.britevan.hme.AppDriver.*;
import static cn.britevan.hme.PointsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Income: the user centre's income screen with the level and what the next one needs, the
 * week's and the total income, and the details in two tabs: rebates of the user's own bills, and
 * spread income from the bills of the users they recommended.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

	@Test
	public void theUserCentreShowsTheIncomeAndTheNextLevelAndTheDetailsSplitRebatesFromSpreadIncome() {
		// b is seeded with a's phone, which makes a b's recommender.
		Db.User a = seedUser(""), b = seedUser(a.phone);
		earn(a, 12, 1201); // 红烧肉 52.00: a's rebate 10.40, growth 52
		earn(b, 12, 1201); // b's bill brings a the spread income 1.04
		MainActivity m = launchToMain();
		logIn(a.phone, a.password);
		MyIncomeActivity in = openIncome(m);
		waitFor("the level and the income", () -> texts(in.findViewById(android.R.id.content)).containsAll(
				Arrays.asList("当前会员等级：VIP1", "还需148成长值升级", "本周收益：11.44", "累计收益：11.44")));

		click(in, R.id.my_income_lin_sum_income);
		MyIncomeDetailsActivity d = follow(in, MyIncomeDetailsActivity.class);
		pass(Duration.ofMillis(400));
		// The details screen reuses the collect screen's list ids, so the rebate tab is the shop
		// list and the spread tab the dish list.
		ListView rebates = (ListView) d.findViewById(R.id.my_collect_shop_listview), spread = (ListView) d.findViewById(R.id.my_collect_dish_listview);
		waitFor("the rebates tab", () -> rows(rebates).size() == 1);
		MyIncomeDetailsInfo r = PointsTest.<MyIncomeDetailsInfo>rows(rebates).get(0);
		assertEquals("消费返现-石库门私房菜 10.4", r.memo + " " + r.amount);
		// The spread tab stays empty until it is turned to.
		assertTrue(rows(spread).isEmpty());

		// the second title turns to the spread tab, which loads then
		click(((ViewGroup) ((ViewGroup) d.findViewById(R.id.userinfo_ptcv)).getChildAt(1)).getChildAt(1));
		waitFor("the spread tab", () -> rows(spread).size() == 1);
		MyIncomeDetailsInfo s = PointsTest.<MyIncomeDetailsInfo>rows(spread).get(0);
		// The spread row's memo names the user whose bill brought the income.
		assertEquals("推广收益-" + b.nickname + " 1.04", s.memo + " " + s.amount);
	}

	@Test
	public void aUserWithoutIncomeIsToldSo() {
		Db.User c = seedUser("");
		MainActivity m = launchToMain();
		logIn(c.phone, c.password);
		MyIncomeActivity in = openIncome(m);
		waitFor("the income", () -> texts(in.findViewById(android.R.id.content)).containsAll(
				Arrays.asList("当前会员等级：VIP1", "还需200成长值升级", "本周收益：无收益", "累计收益：无收益")));
	}

	/** The reward tab's "how to earn" page, its "my rebates" (my orders), back to the user centre menu, and its income item. */
	private static MyIncomeActivity openIncome(MainActivity m) {
		MainMenuActivity menu = MyTabTest.openMenu(m);
		click(menu, R.id.usercenter_my_income);
		// The frames let the menu's slide and the start of the income screen go through.
		frames(800);
		MyIncomeActivity in = follow(menu, MyIncomeActivity.class);
		pass(Duration.ofMillis(400));
		return in;
	}

}
