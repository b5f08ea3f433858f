// Stands in for the backend's user service: register, log in, SMS codes, passwords, profile, level and spread list.
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class UserApi {
    private static final long CODE_LIFE = 5 * 60 * 1000L;
    private final Db db;

    UserApi(Db db) {
        this.db = db;
    }

    void routes(Map<String, Api> m) {
        m.put("api/sms/send-register.api", r -> {
            if (db.userByPhone(phone(r, "phone")) != null) throw new Fail("该手机号已注册");
            return send("register", r.s("phone"));
        });
        m.put("api/sms/send-no-pwd-login.api", r -> send("login", known(r).phone));
        m.put("api/sms/send-find-pwd.api", r -> send("findpwd", known(r).phone));
        m.put("api/sms/send-edit-pay-pwd.api", r -> {
            if (!r.s("phone").equals(r.me().phone)) throw new Fail("手机号与当前账号不符");
            return send("paypwd", r.me().phone);
        });
        m.put("api/common/validate-phone-code.api", r -> {
            if (r.i("smsServiceType") != 7) throw new Fail("验证码类型不正确");
            valid("findpwd", phone(r, "phone"), r.s("randomCode"));
            return "1";
        });
        m.put("api/user/register.api", this::register);
        m.put("api/user/login-by-user-and-pwd.api", r -> {
            Db.User u = db.userByPhone(r.s("account"));
            if (u == null || !u.password.equals(r.s("password"))) throw new Fail("账号或密码错误");
            return login(u);
        });
        m.put("api/user/login-by-phone.api", r -> {
            Db.User u = known(r);
            check("login", u.phone, r.s("randomCode"));
            return login(u);
        });
        m.put("api/user/phone-find-pwd.api", r -> {
            Db.User u = known(r);
            String pwd = password(r.s("newPwd"));
            check("findpwd", u.phone, r.s("randomCode"));
            u.password = pwd;
            return null;
        });
        m.put("api/user/get-user-info.api", r -> {
            if (!r.has("loginRandCode")) throw new Fail("登录已失效，请重新登录");
            return profile(r.me());
        });
        m.put("api/user/edit-user-info.api", this::edit);
        m.put("api/user/edit-user-headImg.api", this::headImg);
        m.put("api/user/get-user-next-level.api", r -> {
            Db.User u = r.me();
            Db.Level cur = db.level(u.growth), nxt = cur;
            for (Db.Level l : db.levels) if (l.level == cur.level + 1) nxt = l;
            return BackendServer.obj("currGrowValue", u.growth, "currLevel", cur.level, "nxtGrowValue", nxt.grow,
                    "nxtLevel", nxt.level, "nxtName", nxt.name, "nxtColor", nxt.color);
        });
        m.put("api/user/get-spread-list.api", this::spreadList);
        m.put("api/user/add-pay-pwd.api", r -> {
            Db.User u = r.me();
            if (!u.payPwd.isEmpty()) throw new Fail("已设置支付密码");
            u.payPwd = payPwd(r.s("payPwd"));
            return null;
        });
        m.put("api/user/edit-paypwd-by-oldpaypwd.api", r -> {
            Db.User u = r.me();
            if (u.payPwd.isEmpty() || !u.payPwd.equals(r.s("oldPayPwd"))) throw new Fail("原支付密码错误");
            u.payPwd = payPwd(r.s("newPayPwd"));
            return null;
        });
        m.put("api/user/edit-paypwd-by-randomcode.api", r -> {
            Db.User u = r.me();
            String pwd = payPwd(r.s("payPwd"));
            check("paypwd", u.phone, r.s("randomCode"));
            u.payPwd = pwd;
            return null;
        });
    }

    private Object register(Req r) {
        String phone = phone(r, "phone"), pwd = password(r.s("pwd"));
        if (db.userByPhone(phone) != null) throw new Fail("该手机号已注册");
        String recom = r.s("recomPhone");
        if (!recom.isEmpty() && db.userByPhone(recom) == null) throw new Fail("推荐人不存在");
        check("register", phone, r.s("randomCode"));
        Db.User u = new Db.User();
        for (Db.User o : db.users) u.userId = Math.max(u.userId, o.userId);
        u.userId++;
        u.phone = phone;
        u.password = pwd;
        u.nickname = "用户" + phone.substring(phone.length() - 4);
        u.recomPhone = recom;
        db.users.add(u);
        return "" + u.userId;
    }

    private Object edit(Req r) {
        Db.User u = r.me();
        if (r.has("nickname")) {
            if (r.s("nickname").isEmpty()) throw new Fail("昵称不能为空");
            u.nickname = r.s("nickname");
        }
        if (r.has("sex")) {
            if (r.i("sex") < 0 || r.i("sex") > 2) throw new Fail("性别不正确");
            u.sex = r.i("sex");
        }
        if (r.has("birthday")) u.birthday = r.s("birthday");
        if (r.has("regionName")) u.regionName = r.s("regionName");
        if (r.has("regionId")) u.regionId = r.l("regionId");
        return "1";
    }

    private Object headImg(Req r) {
        Db.User u = r.me();
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(r.s("headImg").replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            throw new Fail("图片格式不正确");
        }
        if (b.length == 0) throw new Fail("图片不能为空");
        String name = "head/" + u.userId + "-" + (++db.seq) + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
        db.images.put(name, b);
        u.headImg = db.base + "/img/" + name;
        return u.headImg;
    }

    private Object spreadList(Req r) {
        Db.User me = r.me();
        List<JsonObject> list = new ArrayList<>();
        for (Db.User u : db.users) {
            if (!u.recomPhone.equals(me.phone)) continue;
            double integral = 0;
            for (Db.Flow f : me.flows) if (f.fromUserId == u.userId) integral += f.amount;
            list.add(BackendServer.obj("userId", u.userId, "nickName", u.nickname, "headImage", u.headImg,
                    "vipLevel", "" + db.level(u.growth).level, "spreadLevel", "1", "integral", Db.round(integral)));
        }
        return r.page(list);
    }

    private Object login(Db.User u) {
        u.loginRandCode = Db.token();
        return BackendServer.obj("user", profile(u));
    }

    /** The user as get-user-info and the logins return it. */
    JsonObject profile(Db.User u) {
        Db.Level l = db.level(u.growth);
        return BackendServer.obj("userId", u.userId, "account", u.phone, "phone", u.phone, "email", u.email, "sex", u.sex,
                "birthday", u.birthday, "nickname", u.nickname, "realName", u.realName, "idNo", "", "job", "",
                "headImg", u.headImg, "headImgUrl", u.headImg, "regionId", u.regionId, "regionName", u.regionName,
                "amount", u.balance(), "lockedamount", 0, "phoneIsValid", 1, "emailIsValid", 0,
                "hasPayPwd", u.payPwd.isEmpty() ? 0 : 1, "levelId", l.level, "levelName", l.name,
                "loginRandCode", u.loginRandCode, "promotionLink", "http://qrshop.example/spread?recom=" + u.phone);
    }

    // ---- SMS gateway stand-in: codes are kept per purpose and phone, logged, and shown by /stub/sms ----

    private Object send(String purpose, String phone) {
        String code = String.format("%06d", Db.RANDOM.nextInt(1000000));
        db.sms.put(purpose + ":" + phone, new String[]{code, "" + System.currentTimeMillis()});
        db.lastSms.put(phone, code);
        System.out.println("[sms] " + phone + " " + purpose + " code " + code);
        return "1";
    }

    private void check(String purpose, String phone, String code) {
        valid(purpose, phone, code);
        db.sms.remove(purpose + ":" + phone);
    }

    /** Checks a code without using it up. */
    private void valid(String purpose, String phone, String code) {
        String[] c = db.sms.get(purpose + ":" + phone);
        if (c == null || !c[0].equals(code)) throw new Fail("验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFE) throw new Fail("验证码已过期，请重新获取");
    }

    private Db.User known(Req r) {
        Db.User u = db.userByPhone(phone(r, "phone"));
        if (u == null) throw new Fail("该手机号未注册");
        return u;
    }

    private static String phone(Req r, String k) {
        if (!r.s(k).matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
        return r.s(k);
    }

    private static String password(String p) {
        if (p.length() < 6) throw new Fail("密码至少6位");
        return p;
    }

    private static String payPwd(String p) {
        if (!p.matches("\\d{6}")) throw new Fail("支付密码须为6位数字");
        return p;
    }
}
