// Stands in for the backend's database: the replacement server's in-memory state, seeded from seed.json.
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The whole state; public so that tests in the same JVM can read what the server holds. */
public final class Db {
    public static class Region { public long id, pid, key_id; public String code = "", name = ""; }
    public static class Type { public long id; public String name = ""; }
    public static class Sort { public long key; public String value = "", stringKey = ""; public boolean desc; }
    public static class Banner { public String title = "", linkPath = "", imagePath = ""; }
    public static class Bank { public String name = "", icon = ""; }
    public static class Level { public int level, grow; public String name = "", color = ""; }
    public static class Menu { public List<MenuType> types = new ArrayList<>(); public List<Must> must = new ArrayList<>(); }
    public static class MenuType { public String name = "", color = ""; public List<Dish> dishes = new ArrayList<>(); }
    /** A must-dish group: the named dishes of the menu, perNum of them per person (perType 1) or in all. */
    public static class Must { public String code = "", perNum = "1"; public int perType; public List<String> dishes = new ArrayList<>(); }
    public static class DishType { public long shopsId; public String dishTypeId = "", dishType = "", dishtypecolor = ""; public int displayorder; }

    public static class Dish {
        public int dishId, sortIndex, dishTejia, dishTuijian, quantity, mustType, dishNum = 50;
        public long shopId;
        public String dishName = "", description = "", imgUrls = "", unit = "份", dishtype = "", dishtypeName = "", doWay = "";
        public double price, vipPrice;
        public float amount = 1;
    }

    public static class Shop {
        public long shopId;
        public int hasRoom, perConsume, saleNum, isBooked = 1, isGroupBuy, sort, tables = 10;
        public String shopName = "", typeIds = "", typeNames = "", telephone = "", phone = "", startTime = "10:00", endTime = "22:00",
                shopLogoUrl = "", location = "", province = "", city = "", county = "", shoppingMall = "", address = "", flag = "",
                disheNames = "", createIndexTime = "", shopEnviImg = "", summary = "", rebateRate = "0", areaCode = "",
                bookDays = "1234567", menu = "";
        public transient List<DishType> types = new ArrayList<>();
        public transient List<Dish> dishes = new ArrayList<>();
        public transient List<Must> must = new ArrayList<>();

        public Dish dish(long id) {
            for (Dish d : dishes) if (d.dishId == id) return d;
            return null;
        }
    }

    public static class Account { public String accountId = "", accountName = "", personName = "", accountNo = "", icon = ""; public int accountType, defaultFlag; }

    /** A points ledger entry: flowtype 1 is a gain, 2 a spend; secType 10301 rebate, 10701 spread income, 20101 withdrawal. */
    public static class Flow {
        public long id, userId, createtime, fromUserId;
        public int flowtype, type, secType, days;
        public double amount, beforamount, afteramount;
        public String memo = "", busiflowno = "";
    }

    public static class User {
        public long userId, regionId;
        public int sex = 2, freeAmount, growth;
        public String phone = "", password = "", payPwd = "", nickname = "", birthday = "", regionName = "", headImg = "",
                email = "", realName = "", recomPhone = "", loginRandCode = "";
        public List<Account> accounts = new ArrayList<>();
        public List<Flow> flows = new ArrayList<>();

        public double balance() {
            double b = 0;
            for (Flow f : flows) b += f.flowtype == 1 ? f.amount : -f.amount;
            return round(b);
        }
    }

    public static class Line { public int dishId, quantity, detailState; public long userId; public double price; public String dishName = "", unit = "", dishImgUrl = ""; }

    /**
     * orderState: 0 expired, 1 cancelled, 5 unpaid, 6 paid/confirmed. consumeState: 0 booked, 1 at the table, 2 bill paid.
     * serialId is set once the shop has submitted the bill; openAt/confirmAt once it has opened the table.
     */
    public static class Order {
        public long orderId, userId, shopId, tableId, serialId, openAt, confirmAt, createAt;
        public int orderType, orderState, consumeState, serialPayState, peopleNumber, isNeedRoom, rebateStatus;
        public float rebateProgress, rebateSpeedup;
        public double prepayAmount;
        public boolean deleted;
        public String orderNo = "", bookedTime = "", contact = "", contactPhone = "", comment = "", rebateAmount = "0";
        public List<Line> lines = new ArrayList<>();

        public double total() {
            double t = 0;
            for (Line l : lines) if (l.detailState != 2) t += l.price * l.quantity;
            return round(t);
        }
    }

    /** A published rebate payout (kind "lucky" or "lineup"). */
    public static class Rebate { public long shopId, at, consumeAt; public int days; public String kind = "", phone = "", rebateAmount = "", tags = ""; }

    public static class Fav { public long userId, targetId; public int targetType; }

    public List<Region> regions = new ArrayList<>();
    public List<Type> shopTypes = new ArrayList<>();
    public List<Sort> sorts = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Bank> banks = new ArrayList<>(), platforms = new ArrayList<>();
    public List<Level> levels = new ArrayList<>();
    public Map<String, Menu> menus = new HashMap<>();
    public List<Shop> shops = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Rebate> rebates = new ArrayList<>();
    public List<Fav> favorites = new ArrayList<>();
    public double spreadRate, poundageRate;
    /** Shop suggestions (recommend-shop) and waiter calls (msg/call), as the app sent them. */
    public List<Map<String, Object>> suggestions = new ArrayList<>(), calls = new ArrayList<>();
    /** SMS codes by "purpose:phone" as {code, sent millis}, and the last code sent to each phone. */
    public transient Map<String, String[]> sms = new HashMap<>();
    public transient Map<String, String> lastSms = new HashMap<>();
    /** Uploaded images by their path under /img/. */
    public transient Map<String, byte[]> images = new HashMap<>();
    public transient String base;
    public long seq = 1000;

    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();
    static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天"};

    static Db load(String base) throws IOException {
        InputStream in = Db.class.getResourceAsStream("seed.json");
        if (in == null) in = Files.newInputStream(new File("stubs/server/backend/seed.json").toPath());
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Db db = GSON.fromJson(r, Db.class);
            db.base = base;
            db.init();
            return db;
        }
    }

    private void init() {
        long now = System.currentTimeMillis();
        for (Region r : regions) r.key_id = r.id;
        for (Banner b : banners) b.imagePath = img(b.imagePath);
        for (int i = 0; i < banks.size(); i++) banks.get(i).icon = img("bank" + i);
        for (int i = 0; i < platforms.size(); i++) platforms.get(i).icon = img("pay" + i);
        for (Shop s : shops) {
            Region county = region(s.areaCode), city = county == null ? null : regionById(county.pid);
            s.county = county == null ? "" : county.name;
            s.city = s.province = city == null ? "" : city.name;
            List<String> names = new ArrayList<>();
            for (String t : s.typeIds.split(",")) for (Type ty : shopTypes) if (t.trim().equals("" + ty.id)) names.add(ty.name);
            s.typeNames = String.join(",", names);
            s.shopLogoUrl = img("shop" + s.shopId);
            s.shopEnviImg = img("shop" + s.shopId + "-0") + "," + img("shop" + s.shopId + "-1") + "?itype=1," + img("shop" + s.shopId + "-2") + "?itype=1";
            s.createIndexTime = fmt(now);
            Menu m = menus.get(s.menu);
            List<String> tops = new ArrayList<>();
            for (int t = 0; t < m.types.size(); t++) {
                MenuType mt = m.types.get(t);
                DishType dt = new DishType();
                dt.shopsId = s.shopId;
                dt.dishTypeId = "" + (s.shopId * 10 + t + 1);
                dt.dishType = mt.name;
                dt.dishtypecolor = mt.color;
                dt.displayorder = t + 1;
                s.types.add(dt);
                for (Dish tmpl : mt.dishes) {
                    Dish d = GSON.fromJson(GSON.toJson(tmpl), Dish.class);
                    d.dishId = (int) s.shopId * 100 + s.dishes.size() + 1;
                    d.shopId = s.shopId;
                    d.sortIndex = s.dishes.size() + 1;
                    d.dishtype = dt.dishTypeId;
                    d.dishtypeName = dt.dishType;
                    d.imgUrls = img("dish" + d.dishId) + "," + img("dish" + d.dishId + "-l") + "?itype=1";
                    for (Must g : m.must) if (g.dishes.contains(d.dishName)) d.mustType = 1;
                    s.dishes.add(d);
                    if (d.dishTuijian == 1) tops.add(d.dishName);
                }
            }
            s.disheNames = String.join(",", tops);
            s.must = m.must;
        }
        for (User u : users) {
            List<Flow> seed = u.flows;
            u.flows = new ArrayList<>();
            seed.sort((a, b) -> b.days - a.days);
            for (Flow f : seed) flow(u, f.flowtype, f.secType, f.amount, f.memo, "", f.fromUserId).createtime = now - f.days * 86400000L;
            for (Account a : u.accounts) a.icon = bankIcon(a.accountName);
        }
        for (Rebate r : rebates) {
            r.at = now - r.days * 86400000L - 3600000L;
            r.consumeAt = r.at - 7200000L;
        }
        for (Order o : orders) {
            o.createAt = o.openAt = o.confirmAt = now - 86400000L;
            List<Line> lines = o.lines;
            o.lines = new ArrayList<>();
            for (Line l : lines) o.lines.add(line(shop(o.shopId), l.dishId, l.quantity, o.userId));
        }
    }

    // ---- lookups ----

    public Shop shop(long id) {
        for (Shop s : shops) if (s.shopId == id) return s;
        return null;
    }

    Shop needShop(long id) {
        Shop s = shop(id);
        if (s == null) throw new BackendServer.Fail("商家不存在");
        return s;
    }

    Dish dish(long id) {
        for (Shop s : shops) if (s.dish(id) != null) return s.dish(id);
        return null;
    }

    public User user(long id) {
        for (User u : users) if (u.userId == id) return u;
        return null;
    }

    public User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    public Order order(String orderNo) {
        for (Order o : orders) if (o.orderNo.equals(orderNo) && !o.deleted) return o;
        return null;
    }

    public Region region(String code) {
        for (Region r : regions) if (r.code.equals(code)) return r;
        return null;
    }

    Region regionById(long id) {
        for (Region r : regions) if (r.id == id) return r;
        return null;
    }

    Level level(int growth) {
        Level cur = levels.get(0);
        for (Level l : levels) if (l.grow <= growth) cur = l;
        return cur;
    }

    String bankIcon(String name) {
        for (Bank b : banks) if (b.name.equals(name)) return b.icon;
        for (Bank b : platforms) if (b.name.equals(name)) return b.icon;
        return img("bank");
    }

    /** A dish line priced from the stored dish; fails for an unknown or sold-out dish. */
    Line line(Shop s, int dishId, int quantity, long userId) {
        Dish d = s.dish(dishId);
        if (d == null) throw new BackendServer.Fail("菜品不存在");
        if (d.dishNum <= 0) throw new BackendServer.Fail(d.dishName + "已售完");
        if (quantity <= 0) throw new BackendServer.Fail("菜品数量不正确");
        Line l = new Line();
        l.dishId = dishId;
        l.quantity = quantity;
        l.userId = userId;
        l.price = d.vipPrice;
        l.dishName = d.dishName;
        l.unit = d.unit;
        l.dishImgUrl = d.imgUrls.split(",")[0];
        return l;
    }

    /** Adds a ledger entry to the user's points. */
    Flow flow(User u, int flowtype, int secType, double amount, String memo, String busiflowno, long from) {
        Flow f = new Flow();
        f.id = ++seq;
        f.userId = u.userId;
        f.flowtype = flowtype;
        f.type = flowtype;
        f.secType = secType;
        f.amount = round(amount);
        f.beforamount = u.balance();
        f.afteramount = round(f.beforamount + (flowtype == 1 ? f.amount : -f.amount));
        f.memo = memo;
        f.busiflowno = busiflowno;
        f.fromUserId = from;
        f.createtime = System.currentTimeMillis();
        u.flows.add(f);
        return f;
    }

    // ---- formats ----

    String img(String name) {
        return base + "/img/" + name + ".png";
    }

    static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String token() {
        return String.format("%032x", new java.math.BigInteger(128, RANDOM));
    }

    /** Great-circle distance in km between "lng lat" locations. */
    static double km(String a, String b) {
        String[] p = a.trim().split("\\s+"), q = b.trim().split("\\s+");
        double la1 = Math.toRadians(Double.parseDouble(p[1])), la2 = Math.toRadians(Double.parseDouble(q[1]));
        double dl = Math.toRadians(Double.parseDouble(q[0]) - Double.parseDouble(p[0]));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
