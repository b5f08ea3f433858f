// Stands in for the backend's order service: bookings, ordering at the table, bills, payment and the rebate it brings.
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class OrderApi {
    private final Db db;

    OrderApi(Db db) {
        this.db = db;
    }

    void routes(Map<String, Api> m) {
        m.put("api/order/cy/create-order.api", this::create);
        m.put("api/cy/order-pay.api", r -> {
            Db.Order o = mine(r);
            if (o.orderState == 1) throw new Fail("订单已取消");
            if (o.consumeState == 2) throw new Fail("订单已支付");
            if (o.serialId > 0 && due(o) <= 0) {
                settle(o);
                return "";
            }
            if (o.serialId > 0 || o.orderState == 5) return db.base + "/stub/pay-page?orderNo=" + o.orderNo;
            throw new Fail(o.consumeState == 1 ? "账单尚未提交，请呼叫服务员结账" : "该订单无需支付");
        });
        m.put("api/order/cy/get-order-list.api", r -> {
            Db.User u = r.me();
            int state = r.i("orderQueryState") == 3 ? 2 : 0;
            List<JsonObject> list = new ArrayList<>();
            for (int i = db.orders.size() - 1; i >= 0; i--) {
                Db.Order o = db.orders.get(i);
                if (o.userId == u.userId && !o.deleted && o.consumeState == state) list.add(info(o, false));
            }
            return r.page(list);
        });
        m.put("api/order/cy/get-order-detail.api", r -> {
            Db.Order o = mine(r);
            return BackendServer.obj("detail", detail(o), "orderInfo", info(o, false));
        });
        m.put("api/order/cy/cancel.api", r -> {
            Db.Order o = mine(r);
            if (o.consumeState != 0 || (o.orderState != 5 && o.orderState != 6)) throw new Fail("该订单不能取消");
            o.orderState = 1;
            return null;
        });
        m.put("api/order/cy/delete.api", r -> {
            Db.User u = r.me();
            List<Db.Order> gone = new ArrayList<>();
            for (String no : r.s("orderNos").split(",")) {
                Db.Order o = db.order(no.trim());
                if (o == null || o.userId != u.userId) throw new Fail("订单不存在");
                if (o.consumeState != 0 || o.orderState == 6) throw new Fail("订单" + o.orderNo + "不能删除");
                gone.add(o);
            }
            for (Db.Order o : gone) o.deleted = true;
            return null;
        });
        m.put("api/shop/shop-table-state.api", r -> holder(db.needShop(r.l("shopId")), r.l("tableId")) == null ? 0 : 1);
        m.put("api/order/cy/get-details-nologin.api", r -> {
            Db.Order o = holder(db.needShop(r.l("shopId")), r.l("tableId"));
            return o == null ? null : BackendServer.obj("orderInfo", info(o, true), "detail", detail(o));
        });
        m.put("api/order/cy/get-start-order-list.api", r -> {
            Db.User u = r.me();
            List<JsonObject> list = new ArrayList<>();
            for (Db.Order o : db.orders)
                if (o.userId == u.userId && o.shopId == r.l("shopId") && !o.deleted && o.consumeState == 0 && o.orderState == 6) list.add(info(o, false));
            return r.page(list);
        });
        m.put("api/order/cy/set-order-in-shop.api", r -> {
            Db.Order o = mine(r);
            if (o.shopId != r.l("shopId")) throw new Fail("该订单不是本店的订单");
            seat(o, r.l("tableId"));
            return o.orderNo;
        });
        m.put("api/order/cy/dish-in-shop.api", this::dishInShop);
        m.put("api/order/detail/modify.api", r -> {
            Db.Order o = mine(r);
            if (o.consumeState != 1) throw new Fail("订单未在就餐中");
            if (o.openAt == 0) throw new Fail("商家尚未开台，请稍候");
            if (o.serialPayState == 1) throw new Fail("订单已结账");
            o.lines = lines(o, r.a("infos"));
            return null;
        });
        m.put("api/order/cy/get-in-shop-orders.api", r -> {
            Db.User u = r.me();
            List<JsonObject> list = new ArrayList<>();
            for (Db.Order o : eating(u)) list.add(BackendServer.obj("orderInfo", info(o, true), "detail", detail(o)));
            return BackendServer.page(list, r.i("pageIndex"), r.has("pageSize") ? r.i("pageSize") : 20);
        });
        m.put("api/order/cy/get-in-shop-order.api", r -> {
            List<Db.Order> list = eating(r.me());
            if (list.isEmpty()) return null;
            Db.Order o = list.get(0);
            return BackendServer.obj("orderNo", o.orderNo, "shopId", o.shopId, "shopName", db.shop(o.shopId).shopName, "tableId", o.tableId);
        });
        m.put("api/order/detail/serial-details.api", r -> {
            Db.Order o = mine(r);
            if (o.serialId == 0) throw new Fail("消费流水还未提交上来");
            return bill(o);
        });
        m.put("api/msg/call.api", r -> {
            Map<String, Object> call = new HashMap<>();
            for (String k : new String[]{"busCode", "shopsId", "tableId", "orderNo"}) call.put(k, r.s(k));
            call.put("time", Db.fmt(System.currentTimeMillis()));
            db.calls.add(call);
            // The cashier answers a call for the bill by submitting it, once the table is open.
            Db.Order o = db.order(r.s("orderNo"));
            if (r.i("busCode") == 4 && o != null && o.consumeState == 1 && o.openAt > 0 && o.serialId == 0) o.serialId = ++db.seq;
            return null;
        });
    }

    private Object create(Req r) {
        Db.User u = r.me();
        Db.Shop s = db.needShop(r.l("shopId"));
        if (s.isBooked == 0) throw new Fail("该店暂不接受预订");
        if (r.i("peopleNumber") < 1) throw new Fail("请选择就餐人数");
        Date t;
        try {
            t = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.s("bookedTime"));
        } catch (ParseException e) {
            throw new Fail("预订时间不正确");
        }
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        String hm = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        String day = "" + ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
        if (t.getTime() < System.currentTimeMillis() - 600000L) throw new Fail("预订时间已过");
        if (!s.bookDays.contains(day) || hm.compareTo(s.startTime) < 0 || hm.compareTo(s.endTime) > 0) throw new Fail("该时间不接受预订");
        Db.Order o = open(u, s);
        o.lines = lines(o, r.a("detail"));
        db.orders.add(o);
        o.orderType = o.lines.isEmpty() ? 2 : 1;
        o.orderState = o.lines.isEmpty() ? 6 : 5;
        o.prepayAmount = o.total();
        o.peopleNumber = r.i("peopleNumber");
        o.isNeedRoom = r.i("isNeedRoom");
        o.bookedTime = Db.fmt(t.getTime());
        o.contact = r.s("contact");
        o.contactPhone = r.s("contactPhone");
        o.comment = r.s("comment");
        return o.orderNo;
    }

    /** Orders dishes at a table: for a booked order (orderNo), the order this user holds at the table, or a new one. */
    private Object dishInShop(Req r) {
        Db.User u = r.me();
        Db.Shop s = db.needShop(r.l("shopId"));
        if (r.a("detail").size() == 0) throw new Fail("请选择菜品");
        Db.Order o;
        if (r.has("orderNo")) {
            o = mine(r);
            if (o.shopId != s.shopId) throw new Fail("该订单不是本店的订单");
            if (o.consumeState != 0 && (o.consumeState != 1 || o.tableId != r.l("tableId"))) throw new Fail("订单不在该台位就餐");
        } else {
            o = holder(s, r.l("tableId"));
            if (o != null && o.userId != u.userId) throw new Fail("台位已被占用");
            if (o == null) {
                o = open(u, s);
                o.orderType = 4;
                o.orderState = 6;
            }
        }
        if (o.serialPayState == 1) throw new Fail("订单已结账");
        List<Db.Line> lines = lines(o, r.a("detail"));
        if (o.consumeState == 0) seat(o, r.l("tableId"));
        if (!db.orders.contains(o)) db.orders.add(o);
        o.lines = lines;
        if (r.i("peopleNumber") > 0) o.peopleNumber = r.i("peopleNumber");
        return o.orderNo;
    }

    private Db.Order open(Db.User u, Db.Shop s) {
        Db.Order o = new Db.Order();
        o.orderId = ++db.seq;
        o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.orderId;
        o.userId = u.userId;
        o.shopId = s.shopId;
        o.createAt = System.currentTimeMillis();
        return o;
    }

    /** The order's lines with {dishId, quantity} lines added, priced from the stored dishes; a dish already on the order gets the quantity added. */
    private List<Db.Line> lines(Db.Order o, JsonArray detail) {
        Db.Shop s = db.shop(o.shopId);
        List<Db.Line> lines = new ArrayList<>(o.lines);
        for (JsonElement e : detail) {
            JsonObject d = e.getAsJsonObject();
            Db.Line l = db.line(s, d.get("dishId").getAsInt(), (int) d.get("quantity").getAsDouble(), o.userId);
            Db.Line same = null;
            for (Db.Line x : lines) if (x.dishId == l.dishId && x.detailState == 0) same = x;
            if (same != null) same.quantity += l.quantity;
            else lines.add(l);
        }
        return lines;
    }

    private void seat(Db.Order o, long tableId) {
        Db.Shop s = db.shop(o.shopId);
        if (o.consumeState != 0 || o.orderState != 6) throw new Fail(o.orderState == 5 ? "订单未付款" : "该订单不能入座");
        Db.Order h = holder(s, tableId);
        if (h != null && h != o) throw new Fail("台位已被占用");
        o.tableId = tableId;
        o.consumeState = 1;
    }

    /** The open order at a table, or null when it is free; fails for a table the shop does not have. */
    private Db.Order holder(Db.Shop s, long tableId) {
        if (tableId < 1 || tableId > s.tables) throw new Fail("台位不存在");
        for (Db.Order o : db.orders) if (o.shopId == s.shopId && o.tableId == tableId && o.consumeState == 1 && !o.deleted) return o;
        return null;
    }

    private List<Db.Order> eating(Db.User u) {
        List<Db.Order> list = new ArrayList<>();
        for (int i = db.orders.size() - 1; i >= 0; i--) {
            Db.Order o = db.orders.get(i);
            if (o.userId == u.userId && o.consumeState == 1 && !o.deleted) list.add(o);
        }
        return list;
    }

    private Db.Order mine(Req r) {
        Db.User u = r.me();
        Db.Order o = db.order(r.s("orderNo"));
        if (o == null || o.userId != u.userId) throw new Fail("订单不存在");
        return o;
    }

    private static double prepaid(Db.Order o) {
        return o.orderType == 1 ? o.prepayAmount : 0;
    }

    /** What is left to pay: the bill less the prepayment once the bill is in, else the prepayment. */
    private static double due(Db.Order o) {
        return o.serialId > 0 ? o.total() - prepaid(o) : o.prepayAmount;
    }

    // ---- payment (the payment service's side, reached through /stub/) ----

    /** The payment succeeded: pays the submitted bill, or else the booking's prepayment. */
    JsonObject pay(String orderNo) {
        Db.Order o = db.order(orderNo);
        if (o == null) throw new Fail("订单不存在");
        if (o.serialId > 0 && o.serialPayState == 0) settle(o);
        else if (o.orderState == 5 && o.consumeState == 0) o.orderState = 6;
        else throw new Fail("该订单无需支付");
        return info(o, true);
    }

    /** The shop confirms and opens the table of an order that is seated. */
    JsonObject openTable(String orderNo) {
        Db.Order o = db.order(orderNo);
        if (o == null || o.consumeState != 1) throw new Fail("订单未入座");
        if (o.openAt == 0) o.openAt = o.confirmAt = System.currentTimeMillis();
        return info(o, true);
    }

    /** The bill is paid: the meal ends, the user earns the shop's rebate and growth, the recommender the spread income. */
    private void settle(Db.Order o) {
        Db.User u = db.user(o.userId);
        Db.Shop s = db.shop(o.shopId);
        double total = o.total(), rebate = Db.round(total * Double.parseDouble(s.rebateRate));
        o.serialPayState = 1;
        o.consumeState = 2;
        o.orderState = 6;
        o.rebateAmount = Db.money(rebate);
        o.rebateStatus = 2;
        o.rebateProgress = 1;
        u.growth += (int) total;
        s.saleNum++;
        if (rebate > 0) {
            db.flow(u, 1, 10301, rebate, "消费返现-" + s.shopName, o.orderNo, 0);
            Db.Rebate b = new Db.Rebate();
            b.shopId = s.shopId;
            b.phone = u.phone;
            b.rebateAmount = o.rebateAmount;
            b.kind = "lineup";
            b.consumeAt = o.openAt;
            b.at = System.currentTimeMillis();
            db.rebates.add(b);
        }
        Db.User rec = u.recomPhone.isEmpty() ? null : db.userByPhone(u.recomPhone);
        double spread = Db.round(total * db.spreadRate);
        if (rec != null && spread > 0) db.flow(rec, 1, 10701, spread, "推广收益-" + u.nickname, o.orderNo, u.userId);
    }

    /** The payment page: shows what is due, and once paid leads on to the order; paying happens only through the payment service (/stub/pay). */
    String payPage(String orderNo) {
        Db.Order o = db.order(orderNo);
        String body, head = "";
        if (o == null) {
            body = "<p>订单不存在</p>";
        } else {
            boolean bill = o.serialId > 0;
            boolean paid = bill ? o.serialPayState == 1 : o.orderState != 5;
            body = "<p>" + db.shop(o.shopId).shopName + "</p><p>订单编号：" + o.orderNo + "</p><p id=\"amount\">"
                    + (bill ? "账单金额：" : "预付金额：") + Db.money(due(o)) + "</p><p id=\"state\">" + (paid ? "已支付" : "待支付") + "</p>"
                    + (paid ? "<button onclick=\"if(window.hmeNative)hmeNative.goOrderDetail('" + o.orderNo + "')\">查看订单</button>" : "");
            // while the payment is awaited the page looks again every few seconds
            head = paid ? "" : "<meta http-equiv=\"refresh\" content=\"3\">";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" + head + "<title>支付</title></head><body>" + body
                + "<button onclick=\"if(window.hmeNative)hmeNative.goHome()\">返回</button></body></html>";
    }

    // ---- output ----

    /** The order as the lists and details read it; openTime is epoch millis where `ms`, else formatted. */
    private JsonObject info(Db.Order o, boolean ms) {
        JsonObject j = BackendServer.GSON.toJsonTree(o).getAsJsonObject();
        for (String k : new String[]{"lines", "deleted", "openAt", "confirmAt", "createAt"}) j.remove(k);
        Db.Shop s = db.shop(o.shopId);
        j.addProperty("shopName", s.shopName);
        j.addProperty("shopLogoUrl", s.shopLogoUrl);
        j.addProperty("shopPhone", s.telephone);
        j.addProperty("address", s.address);
        j.addProperty("location", s.location);
        j.addProperty("longlatitude", s.location);
        j.addProperty("shopAreaName", o.tableId > 0 ? o.tableId + "号桌" : "");
        j.addProperty("bookedNumber", o.lines.size());
        j.addProperty("totalAmount", o.total());
        j.addProperty("createTime", Db.fmt(o.createAt));
        j.addProperty("openTime", o.openAt == 0 ? "" : ms ? "" + o.openAt : Db.fmt(o.openAt));
        j.addProperty("confirmTime", o.confirmAt == 0 ? "" : Db.fmt(o.confirmAt));
        j.addProperty("enablePaymentType", "1");
        j.addProperty("appraiseState", 0);
        j.addProperty("invoiceTitle", "");
        return j;
    }

    private JsonArray detail(Db.Order o) {
        JsonArray a = new JsonArray();
        for (Db.Line l : o.lines) {
            JsonObject j = BackendServer.GSON.toJsonTree(l).getAsJsonObject();
            j.addProperty("cancleQuantity", l.detailState == 2 ? l.quantity : 0);
            j.addProperty("ydQuantity", l.quantity);
            j.addProperty("realyNum", l.quantity);
            a.add(j);
        }
        return a;
    }

    private JsonObject bill(Db.Order o) {
        double rate = Double.parseDouble(db.shop(o.shopId).rebateRate), total = o.total();
        JsonArray detail = new JsonArray();
        for (Db.Line l : o.lines) {
            if (l.detailState == 2) continue;
            double sum = l.price * l.quantity;
            detail.add(BackendServer.obj("dishId", l.dishId, "dishName", l.dishName, "price", Db.money(l.price), "unit", l.unit,
                    "quantityx", "" + l.quantity, "basePoints", Db.money(sum), "rebatePoints", Db.money(sum * rate)));
        }
        return BackendServer.obj("serialId", o.serialId, "oldSerialId", 0, "orderNo", o.orderNo, "shopId", o.shopId,
                "userId", o.userId, "shopName", db.shop(o.shopId).shopName, "tableId", o.tableId, "openTime", "" + o.openAt,
                "offLinePayMoney", "0.00", "nonZero", "0.00", "onlinePayMoney", Db.money(due(o)), "isWholeBill", 1,
                "payState", o.serialPayState, "shopAreaName", o.tableId + "号桌", "peopleNumber", o.peopleNumber,
                "ratePerson", "1", "orderPayMoney", Db.money(prepaid(o)), "totalMoney", Db.money(total), "mealFee", "0.00",
                "roomFee", "0.00", "serviceFee", "0.00", "refundMoney", "0.00", "detail", detail);
    }
}
