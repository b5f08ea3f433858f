// Stands in for the backend's catalogue service: banners, regions, shop types, shop search and details, dishes, favourites.
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ShopApi {
    private final Db db;

    ShopApi(Db db) {
        this.db = db;
    }

    void routes(Map<String, Api> m) {
        m.put("api/ad/get-banner.api", r -> db.banners);
        m.put("api/region/get-region.api", r -> db.regions);
        m.put("api/shop/get-shops-type.api", r -> db.shopTypes);
        m.put("api/sys/get-sort-condition.api", r -> db.sorts);
        m.put("api/shop/search-shop-list.api", this::search);
        m.put("api/shop/get-shop-info.api", r -> detail(db.needShop(r.l("shopId"))));
        m.put("api/shop/shop-reservation-time.api", r -> {
            Db.Shop s = db.needShop(r.l("shopId"));
            JsonArray weeks = new JsonArray();
            for (char c : s.bookDays.toCharArray()) {
                // the times a table can be booked: every half hour from opening to closing
                JsonArray times = new JsonArray();
                for (int t = minutes(s.startTime); t <= minutes(s.endTime); t += 30) times.add(String.format("%02d:%02d", t / 60, t % 60));
                weeks.add(BackendServer.obj("weekName", Db.WEEK[c - '1'], "timeList", times));
            }
            return BackendServer.obj("weekList", weeks);
        });
        m.put("api/shop/search-shop-dish-type.api", r -> db.needShop(r.l("shopsId")).types);
        m.put("api/shop/search-shop-dish-list.api", r -> {
            List<Db.Dish> list = new ArrayList<>();
            for (Db.Dish d : db.needShop(r.l("shopsId")).dishes) if (!r.has("dishtype") || d.dishtype.equals(r.s("dishtype"))) list.add(d);
            return r.page(list);
        });
        m.put("api/shop/search-must-dish.api", r -> {
            Db.Shop s = db.needShop(r.l("shopId"));
            JsonArray groups = new JsonArray();
            for (Db.Must g : s.must) {
                List<Db.Dish> dishes = new ArrayList<>();
                for (Db.Dish d : s.dishes) if (g.dishes.contains(d.dishName)) dishes.add(d);
                groups.add(BackendServer.obj("code", g.code, "perType", g.perType, "perNum", g.perNum, "dishDt", dishes));
            }
            if (groups.size() == 0) throw new Fail("无数据");
            return groups;
        });
        m.put("api/user/get-favorite-status.api", r -> {
            Db.User u = r.me();
            JsonArray list = new JsonArray();
            for (JsonElement id : r.a("targetIds")) {
                long t = id.getAsLong();
                list.add(BackendServer.obj("targetId", t, "isFavorite", fav(u, kind(r), t) == null ? 0 : 1));
            }
            return list;
        });
        m.put("api/user/user-favorite.api", this::favorite);
        m.put("api/user/get-attention-shop-list.api", r -> favList(r, 2));
        m.put("api/user/get-attention-dish-list.api", r -> favList(r, 1));
    }

    private Object search(Req r) {
        String key = r.s("keyWord").toLowerCase(), area = r.s("areaCode"), type = r.s("typeIds"), here = r.s("location");
        double within = r.d("distance");
        List<Db.Shop> list = new ArrayList<>();
        for (Db.Shop s : db.shops) {
            if (!key.isEmpty() && !(s.shopName + " " + s.typeNames + " " + s.address + " " + s.disheNames + " " + s.shoppingMall).toLowerCase().contains(key)) continue;
            if (!area.isEmpty() && !inArea(s.areaCode, area)) continue;
            if (!type.isEmpty() && !("," + s.typeIds + ",").contains("," + type + ",")) continue;
            if (within > 0 && !here.isEmpty() && Db.km(here, s.location) > within) continue;
            list.add(s);
        }
        JsonObject sorter = r.has("shopSorter") && r.p.get("shopSorter").isJsonObject() ? r.p.getAsJsonObject("shopSorter") : new JsonObject();
        String by = sorter.has("sortEnum") ? sorter.get("sortEnum").getAsString() : "DEFAULT";
        Comparator<Db.Shop> c;
        switch (by) {
            case "BOOKING": c = Comparator.comparingInt(s -> s.isBooked); break;
            case "PREFER": c = Comparator.comparingDouble(s -> Double.parseDouble(s.rebateRate)); break;
            case "SALES": c = Comparator.comparingInt(s -> s.saleNum); break;
            case "DISTANCE": c = Comparator.comparingDouble(s -> here.isEmpty() ? 0 : Db.km(here, s.location)); break;
            default: c = Comparator.comparingInt(s -> s.sort);
        }
        boolean desc = sorter.has("desc") ? sorter.get("desc").getAsBoolean() : by.equals("SALES") || by.equals("PREFER") || by.equals("BOOKING");
        list.sort(desc ? c.reversed() : c);
        if (list.isEmpty()) throw new Fail("未能找到合适的数据");
        return r.page(list);
    }

    /** Whether the region with code `code`, or one of its parents, has code `area`. */
    private boolean inArea(String code, String area) {
        for (Db.Region g = db.region(code); g != null; g = db.regionById(g.pid)) if (g.code.equals(area)) return true;
        return false;
    }

    private JsonObject detail(Db.Shop s) {
        JsonObject j = BackendServer.GSON.toJsonTree(s).getAsJsonObject();
        JsonArray times = new JsonArray(), dishes = new JsonArray();
        String[] b = s.startTime.split(":"), e = s.endTime.split(":");
        for (char c : s.bookDays.toCharArray())
            times.add(BackendServer.obj("week", Db.WEEK[c - '1'], "beginHoure", b[0], "beginMinute", b[1], "endHoure", e[0], "endMinute", e[1]));
        for (Db.Dish d : s.dishes)
            if (d.dishTuijian == 1) dishes.add(BackendServer.obj("dishId", d.dishId, "dishName", d.dishName, "imgUrl", d.imgUrls.split(",")[0], "dishtype", d.dishtype));
        j.add("reservationTimesItem", times);
        j.add("dishsItem", dishes);
        return j;
    }

    private Object favorite(Req r) {
        Db.User u = r.me();
        int kind = kind(r);
        long id = r.l("targetId");
        if (kind == 2 ? db.shop(id) == null : db.dish(id) == null) throw new Fail("收藏对象不存在");
        Db.Fav f = fav(u, kind, id);
        if (r.i("method") == 1 && f == null) {
            f = new Db.Fav();
            f.userId = u.userId;
            f.targetType = kind;
            f.targetId = id;
            db.favorites.add(f);
        } else if (r.i("method") == 2) {
            db.favorites.remove(f);
        } else if (r.i("method") != 1) {
            throw new Fail("参数错误");
        }
        return null;
    }

    private Object favList(Req r, int kind) {
        Db.User u = r.me();
        List<JsonObject> list = new ArrayList<>();
        for (int i = db.favorites.size() - 1; i >= 0; i--) {
            Db.Fav f = db.favorites.get(i);
            if (f.userId != u.userId || f.targetType != kind) continue;
            if (kind == 2) {
                Db.Shop s = db.shop(f.targetId);
                list.add(BackendServer.obj("id", s.shopId, "businessId", s.shopId, "name", s.shopName, "province", s.province,
                        "city", s.city, "county", s.county, "street", s.address, "shoppingmall", s.shoppingMall, "location", s.location,
                        "summary", s.summary, "imgUrls", s.shopLogoUrl, "yjgPerConsume", s.perConsume, "distance", "",
                        "isFavorite", 1, "phone", s.telephone, "startTime", s.startTime, "endTime", s.endTime));
            } else {
                Db.Dish d = db.dish(f.targetId);
                int fans = 0;
                for (Db.Fav o : db.favorites) if (o.targetType == 1 && o.targetId == d.dishId) fans++;
                list.add(BackendServer.obj("id", d.dishId, "dishName", d.dishName, "price", d.price, "vipPrice", d.vipPrice,
                        "unit", d.unit, "shopId", d.shopId, "shopName", db.shop(d.shopId).shopName, "imgUrl", d.imgUrls, "attentionNum", fans));
            }
        }
        return r.page(list);
    }

    private static int minutes(String hm) {
        String[] p = hm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** targetType 2 is a shop; 1 and 3 both name a dish. */
    private static int kind(Req r) {
        return r.i("targetType") == 2 ? 2 : 1;
    }

    private Db.Fav fav(Db.User u, int kind, long id) {
        for (Db.Fav f : db.favorites) if (f.userId == u.userId && f.targetType == kind && f.targetId == id) return f;
        return null;
    }

}
