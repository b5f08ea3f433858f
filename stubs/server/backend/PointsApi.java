// Stands in for the backend's points service: points and income, payout accounts, withdrawal, sharing and rebate publicity.
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PointsApi {
    private static final List<String> FREE = Arrays.asList("0", "500", "1000", "2000", "5000", "10000");
    private final Db db;

    PointsApi(Db db) {
        this.db = db;
    }

    void routes(Map<String, Api> m) {
        m.put("api/integral/get-integral-info.api", r -> {
            Db.User u = r.me();
            return BackendServer.obj("id", u.userId, "userId", u.userId, "phone", u.phone, "amount", u.balance(),
                    "freeAmount", u.freeAmount, "lockedamount", 0, "state", 1);
        });
        m.put("api/integral/update-free-amount.api", r -> {
            Db.User u = r.me();
            if (!FREE.contains(r.s("freeAmount"))) throw new Fail("免密额度不正确");
            u.freeAmount = r.i("freeAmount");
            return null;
        });
        m.put("api/integral/get-integral-flow.api", r -> r.page(flows(r.me(), 0, 0)));
        m.put("api/integral/get-income-flow.api", r -> r.page(flows(r.me(), 1, r.i("secType"))));
        m.put("api/integral/get-income-statistics.api", r -> {
            Db.User u = r.me();
            Calendar c = Calendar.getInstance();
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            double week = 0, total = 0;
            for (Db.Flow f : u.flows) {
                if (f.flowtype != 1) continue;
                total += f.amount;
                if (f.createtime >= c.getTimeInMillis()) week += f.amount;
            }
            JsonObject j = BackendServer.obj("userId", u.userId);
            j.add("weekIncome", week > 0 ? BackendServer.GSON.toJsonTree(Db.money(week)) : JsonNull.INSTANCE);
            j.add("totalIncome", total > 0 ? BackendServer.GSON.toJsonTree(Db.money(total)) : JsonNull.INSTANCE);
            return j;
        });
        m.put("api/integral/compute2cashamount.api", r -> {
            double b = r.me().balance(), fee = Db.round(Math.max(0, b) * db.poundageRate);
            return BackendServer.obj("amount", Db.money(b - fee), "poundageRate", "" + db.poundageRate, "poundage", Db.money(fee));
        });
        m.put("api/integral/apply2cash.api", r -> {
            Db.User u = r.me();
            Db.Account a = account(u, r.s("accountId"));
            double b = u.balance(), amount = r.has("amount") ? r.d("amount") : b;
            if (b <= 0 || amount <= 0 || amount > b) throw new Fail("可提现金额不足");
            String no = a.accountNo;
            db.flow(u, 2, 20101, amount, "提现到" + a.accountName + "(尾号" + no.substring(Math.max(0, no.length() - 4)) + ")", "", 0);
            return null;
        });
        m.put("api/user/get-account-list.api", r -> r.me().accounts);
        m.put("api/user/add-account.api", this::addAccount);
        m.put("api/user/del-account.api", r -> {
            Db.User u = r.me();
            List<Db.Account> gone = new ArrayList<>();
            for (String id : r.s("accountIds").split(",")) gone.add(account(u, id.trim()));
            u.accounts.removeAll(gone);
            boolean any = false;
            for (Db.Account a : u.accounts) any |= a.defaultFlag == 1;
            if (!any && !u.accounts.isEmpty()) u.accounts.get(0).defaultFlag = 1;
            return null;
        });
        m.put("api/user/set-default-account.api", r -> {
            Db.User u = r.me();
            Db.Account d = account(u, r.s("accountId"));
            for (Db.Account a : u.accounts) a.defaultFlag = a == d ? 1 : 0;
            return null;
        });
        m.put("api/common/get-bank-list.api", r -> db.banks);
        m.put("api/common/get-3party-payment.api", r -> db.platforms);
        m.put("api/spread/share.api", this::share);
        m.put("api/recommend-shop.api", r -> {
            if (r.s("shopName").isEmpty()) throw new Fail("请填写餐厅名称");
            Map<String, Object> s = new HashMap<>();
            for (String k : new String[]{"userId", "shopName", "shopType", "state", "city", "district", "address", "phone"}) s.put(k, r.s(k));
            db.suggestions.add(s);
            return null;
        });
        m.put("api/order/get-last7days-lucky-rebate.api", r -> rebates(r, "lucky"));
        m.put("api/order/get-last7days-lineup-rebate.api", r -> rebates(r, "lineup"));
    }

    private Object addAccount(Req r) {
        Db.User u = r.me();
        Db.Account a = new Db.Account();
        a.accountName = r.s("accountName");
        a.accountType = r.i("accountType");
        a.personName = r.s("personName");
        a.accountNo = r.s("accountNo");
        if (a.accountName.isEmpty() || a.personName.isEmpty() || a.accountNo.isEmpty()) throw new Fail("请填写完整的账户信息");
        if (a.accountType != 1 && a.accountType != 2) throw new Fail("账户类型不正确");
        a.accountId = "" + (++db.seq);
        a.icon = db.bankIcon(a.accountName);
        a.defaultFlag = u.accounts.isEmpty() ? 1 : 0;
        u.accounts.add(a);
        Map<String, String> out = new HashMap<>();
        out.put("accountId", a.accountId);
        return out;
    }

    private Object share(Req r) {
        int type = r.i("shareType");
        String id = r.s("id"), title, content, url, image;
        Db.User u = db.user(r.l("userId"));
        Db.Shop s = type == 1 || type == 2 ? db.shop(r.l("id")) : null;
        Db.Order o = type == 2 ? db.order(id) : null;
        if (o != null) s = db.shop(o.shopId);
        if (s != null) {
            title = s.shopName;
            content = "我在" + s.shopName + "用餐，消费返现" + Math.round(Double.parseDouble(s.rebateRate) * 100) + "%，一起来吧！";
            url = "http://qrshop.example/shop?shopId=" + s.shopId;
            image = s.shopLogoUrl;
        } else {
            title = "吃饭还能赚钱";
            content = "用餐即返现，推荐好友还有推广收益，快来注册吧！";
            url = "http://qrshop.example/spread" + (u == null ? "" : "?recom=" + u.phone);
            image = db.img("logo");
        }
        JsonArray list = new JsonArray();
        for (int ch = 1001; ch <= 1006; ch++) {
            JsonArray images = new JsonArray();
            images.add(image);
            list.add(BackendServer.obj("title", title, "content", content, "shareChannel", ch, "shareType", type, "images", images, "url", url));
        }
        return list;
    }

    /** The last 7 days' published rebates of one kind, newest first, as a plain list. */
    private Object rebates(Req r, String kind) {
        long since = System.currentTimeMillis() - 7 * 86400000L;
        List<JsonObject> list = new ArrayList<>();
        for (Db.Rebate b : db.rebates) {
            if (!b.kind.equals(kind) || b.at < since) continue;
            list.add(BackendServer.obj("shopId", "" + b.shopId, "shopName", db.shop(b.shopId).shopName, "rebateAmount", b.rebateAmount, "phone", b.phone,
                    "consumeDate", Db.fmt(b.consumeAt), "rebateDate", Db.fmt(b.at), "tags", b.tags));
        }
        list.sort((a, b) -> b.get("rebateDate").getAsString().compareTo(a.get("rebateDate").getAsString()));
        return r.page(list).get("dataList");
    }

    /** The user's ledger, newest first; flowtype/secType 0 means any. */
    private List<Db.Flow> flows(Db.User u, int flowtype, int secType) {
        List<Db.Flow> list = new ArrayList<>();
        for (int i = u.flows.size() - 1; i >= 0; i--) {
            Db.Flow f = u.flows.get(i);
            if ((flowtype == 0 || f.flowtype == flowtype) && (secType == 0 || f.secType == secType)) list.add(f);
        }
        return list;
    }

    private static Db.Account account(Db.User u, String id) {
        for (Db.Account a : u.accounts) if (a.accountId.equals(id)) return a;
        throw new Fail("账户不存在");
    }
}
