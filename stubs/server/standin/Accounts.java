package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Accounts: SMS codes, register / login / passwords, the users' profiles and certification, the shop and people
 * lists, the users' messages, and the operators' data of data.json (categories, option lists, banners, calculator
 * prices, version, message timer).
 */
public class Accounts {
    /** The keys of a user that anybody may read (getusinfo1 / getusinfo2). */
    private static final String[] PUBLIC = {"Gid", "nick_name", "avatar", "UserType", "status", "IsStar",
            "CustomName", "CustomSex", "CustomDesc", "CustomAddress", "CustomPhone",
            "GroupName", "GroupDesc", "GroupAddress", "GroupPhone", "GroupBusines", "GroupScale", "GroupType",
            "GroupQualification", "imgs", "Class", "Classes", "s1", "s2", "s3"};
    /** The profile keys a new user starts with, all "" (so that every reader finds them). */
    private static final String[] BLANK = {"CustomName", "CustomSex", "CustomDesc", "CustomAddress", "CustomPhone",
            "CustomIdCard", "CustomImgs", "GroupName", "GroupDesc", "GroupAddress", "GroupPhone", "GroupBusines",
            "GroupScale", "GroupType", "GroupQualification", "groupimgs", "imgs", "email", "Class", "Classes"};

    private final Backend db;

    public Accounts(Backend db) {
        this.db = db;
        // 短信验证码、注册、登录、密码
        db.on("sendyzm", this::sendyzm);
        db.on("register", this::register);
        db.on("login", this::login);
        db.on("vcode1", this::vcode1);
        db.on("resetpwd", this::resetpwd);
        db.on("changepwd", this::changepwd);
        db.on("setwalletkey", this::setwalletkey);
        // 个人资料与认证
        db.on("getusinfo", c -> List.of(c.user()));
        db.on("getusinfo1", c -> List.of(Backend.pick(other(c), PUBLIC)));
        db.on("getusinfo2", this::getusinfo2);
        db.on("setusinfo1", this::setusinfo1);
        db.on("setusinfo2", c -> {
            c.user();
            return Call.msg(db.saveImage(c.p("photo")));
        });
        db.on("renzheng1", this::renzheng1);
        db.on("renzheng2", this::renzheng2);
        db.on("renzheng3", this::renzheng3);
        // 商家、明星团队、找人
        db.on("getstore", this::getstore);
        db.on("getstar", this::getstar);
        db.on("searchuser", this::searchuser);
        // 消息
        db.on("getmsg", c -> page(c, myMessages(me(c))));
        db.on("getmsgcount", this::getmsgcount);
        db.on("setmsg", c -> {
            myMessage(c).put("is_read", "1");
            return Call.msg("已标记为已读");
        });
        db.on("setmsgread", c -> {
            for (Map<String, Object> m : myMessages(me(c))) {
                m.put("is_read", "1");
            }
            return Call.msg("全部消息已标记为已读");
        });
        db.on("delmsg", c -> {
            db.table("msg").remove(myMessage(c).get("id"));
            return Call.msg("删除成功");
        });
        db.on("clearmsg", c -> {
            for (Map<String, Object> m : myMessages(me(c))) {
                db.table("msg").remove(m.get("id"));
            }
            return Call.msg("消息已清空");
        });
        // 运营数据 (data.json)
        db.on("getmsgtimer", c -> Call.msg(str(db.data.get("msgtimer"))));
        db.on("checkedversion", c -> List.of(Map.of("msg", str(version().get("code"))), Map.of("msg", str(version().get("apk")))));
        db.on("getdt", this::getdt);
        db.on("getfenlei", c -> db.gson.toJson(db.data.get("fenlei")));
        db.on("getlunbo", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> b : list(db.data.get("lunbo"))) {
                rows.add(new LinkedHashMap<>(b));
            }
            return rows;
        });
        db.on("getjisuanqi", this::getjisuanqi);
        db.on("jisuan", this::jisuan);

        // what GET serves besides the users' pictures: the banners and the APK of the update
        for (Map<String, Object> b : list(db.data.get("lunbo"))) {
            db.images.put(str(b.get("Img")), png(320, 120, 0xF5A623, null));
        }
        db.images.put(str(version().get("apk")), apk());
    }

    // ---- SMS codes, register, login, passwords ----

    /** abcd: 1 register (the phone must be new), 2 forgotten password and 3 wallet PIN (the phone must be registered). */
    private Object sendyzm(Call c) throws Backend.Refusal {
        String tel = phone(c.p("loginname"));
        boolean known = byPhone(tel) != null;
        if (c.p("abcd").equals("1") && known) {
            throw Call.fail("该手机号已注册，请直接登录");
        }
        if ((c.p("abcd").equals("2") || c.p("abcd").equals("3")) && !known) {
            throw Call.fail("该手机号尚未注册");
        }
        String code = db.code();
        db.smsCodes.put(tel, code);
        // The code is only printed to standard output, not sent as a text message, so whoever runs
        // this server reads it from the console.
        System.out.println("[standin SMS] " + tel + ": 您的验证码是" + code + "，请勿泄露给他人。");
        return Call.msg("验证码已发送，请注意查收");
    }

    private Object register(Call c) throws Backend.Refusal {
        String tel = phone(c.p("loginname"));
        String pwd = password(c.p("password"));
        if (byPhone(tel) != null) {
            throw Call.fail("该手机号已注册，请直接登录");
        }
        useCode(tel, c.need("code", "请输入短信验证码"));
        String id = db.newId();
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("_id", id);
        u.put("_tel", tel);
        u.put("_pwd", pwd);
        u.put("_token", "");
        u.put("_walletkey", "");
        u.put("Gid", id);
        u.put("nick_name", tel.substring(0, 3) + "****" + tel.substring(7));
        u.put("avatar", "");
        u.put("UserType", "0");
        u.put("status", "1");
        u.put("HasWallet", "0");
        u.put("amount", "0.00");
        u.put("IsPay", "0");
        u.put("IsStar", "0");
        for (String k : BLANK) {
            u.put(k, "");
        }
        u.put("s1", "5");
        u.put("s2", "5");
        u.put("s3", "5");
        u.put("RegTime", Backend.now());
        db.users.put(id, u);
        return Call.msg("注册成功");
    }

    /** A new token in ds[0].msg; the user's previous token then answers other_login. */
    private Object login(Call c) throws Backend.Refusal {
        String tel = c.need("loginname", "请输入手机号");
        String pwd = c.need("password", "请输入密码");
        Map<String, Object> u = byPhone(tel);
        if (u == null) {
            throw Call.fail("该手机号尚未注册");
        }
        if (!pwd.equals(u.get("_pwd"))) {
            throw Call.fail("密码错误，请重新输入");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        db.tokens.put(token, (String) u.get("_id"));
        u.put("_token", token);
        if (!c.p("registrationid").isEmpty()) {
            u.put("_regid", c.p("registrationid"));
        }
        return Call.msg(token);
    }

    /** The image captcha: a code and the path of its picture, served below /inter (LoginActivity reads Url and Code). */
    private Object vcode1(Call c) {
        String code = db.code().substring(2);
        db.images.put("inter/vcode/" + code + ".png", png(72, 32, 0xFFFFFF, code));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Code", code);
        row.put("Url", "/vcode/" + code + ".png");
        return List.of(row);
    }

    private Object resetpwd(Call c) throws Backend.Refusal {
        String tel = phone(c.p("loginname"));
        Map<String, Object> u = byPhone(tel);
        if (u == null) {
            throw Call.fail("该手机号尚未注册");
        }
        String pwd = password(c.p("pwd"));
        useCode(tel, c.need("code", "请输入短信验证码"));
        u.put("_pwd", pwd);
        return Call.msg("密码重置成功，请使用新密码登录");
    }

    /** The old password must match; the user's tokens end (ModifyPwdActivity sends him to log in again). */
    private Object changepwd(Call c) throws Backend.Refusal {
        Map<String, Object> u = c.user();
        if (!c.p("pwd").equals(u.get("_pwd"))) {
            throw Call.fail("原密码错误");
        }
        u.put("_pwd", password(c.p("pwd1")));
        db.tokens.values().removeIf(id -> id.equals(u.get("_id")));
        u.put("_token", "");
        return Call.msg("密码修改成功，请重新登录");
    }

    /** The wallet PIN (6 digits), with the SMS code sent to the user's phone (sendyzm abcd=3). */
    private Object setwalletkey(Call c) throws Backend.Refusal {
        Map<String, Object> u = c.user();
        String key = c.need("key", "请输入支付密码");
        if (!key.matches("\\d{6}")) {
            throw Call.fail("支付密码须为6位数字");
        }
        useCode((String) u.get("_tel"), c.need("yzm", "请输入短信验证码"));
        u.put("_walletkey", key);
        u.put("HasWallet", "1");
        return Call.msg("支付密码设置成功");
    }

    // ---- profiles and certification ----

    /** The user a public read names by `userid`. */
    private Map<String, Object> other(Call c) throws Backend.Refusal {
        Map<String, Object> u = db.users.get(c.need("userid", "缺少用户id"));
        if (u == null) {
            throw Call.fail("该用户不存在");
        }
        return u;
    }

    /** ds[0] the user's shop header, ds[1].coll "1" when the caller has him in his favourites (Tasks' table "collect"). */
    private Object getusinfo2(Call c) throws Backend.Refusal {
        Map<String, Object> u = other(c);
        String coll = "0";
        Object me = db.tokens.get(c.p("token"));
        for (Map<String, Object> r : db.rows("collect")) {
            if (me != null && me.equals(r.get("_user")) && u.get("_id").equals(str(r.get("attach_id")))
                    && "100".equals(str(r.get("attach_type")))) {
                coll = "1";
            }
        }
        return List.of(Backend.pick(u, PUBLIC), Map.of("coll", coll));
    }

    /** MineInfoActivity's 保存: the nickname, and the avatar uploaded by setusinfo2 when a new one was chosen (img). */
    private Object setusinfo1(Call c) throws Backend.Refusal {
        Map<String, Object> u = c.user();
        String name = c.need("name", "昵称不能为空").trim();
        if (name.length() > 20) {
            throw Call.fail("昵称不能超过20个字");
        }
        String img = c.p("img");
        if (!img.isEmpty() && !db.images.containsKey(img)) {
            throw Call.fail("头像不存在，请重新上传");
        }
        u.put("nick_name", name);
        if (!img.isEmpty()) {
            u.put("avatar", img);
        }
        return Call.msg("保存成功");
    }

    /** A certification picture (ID card, qualification or skill), kept until the form names it. */
    private Object renzheng2(Call c) throws Backend.Refusal {
        Map<String, Object> u = c.user();
        String name = db.saveImage(c.p("photo"));
        uploads(u).add(name);
        return Call.msg(name);
    }

    /** CompanyFragment's (unused) cleanup: drops the certification pictures uploaded but named by no submitted form. */
    private Object renzheng3(Call c) throws Backend.Refusal {
        Map<String, Object> u = c.user();
        for (String name : uploads(u)) {
            db.images.remove(name);
        }
        uploads(u).clear();
        return Call.msg("已删除未提交的认证图片");
    }

    /**
     * The certification form: UserType 1 (PersonFragment) or 2 (CompanyFragment). The stand-in has no operator to review
     * it, so it passes at once: status "3" (认证通过) and a 101 message.
     */
    private Object renzheng1(Call c) throws Backend.Refusal {
        Map<String, Object> u = c.user();
        String type = c.p("UserType");
        Map<String, Object> f = new LinkedHashMap<>();
        if (type.equals("1")) {
            f.put("CustomName", c.need("CustomName", "请填写真实姓名"));
            String idCard = c.need("CustomIdCard", "请填写身份证号");
            if (idCard.length() != 15 && idCard.length() != 18) {
                throw Call.fail("请填写合法的身份证号");
            }
            f.put("CustomIdCard", idCard);
            f.put("CustomAddress", address(c.p("CustomAddress")));
            f.put("CustomImgs", pictures(c.p("CustomImgs"), "请上传身份证照片"));
            f.put("CustomPhone", c.p("CustomPhone"));
            f.put("CustomSex", c.p("CustomSex"));
            f.put("CustomDesc", c.p("CustomDesc"));
        } else if (type.equals("2")) {
            f.put("GroupName", c.need("GroupName", "请填写公司名称"));
            f.put("GroupPhone", c.need("GroupPhone", "请填写公司电话"));
            f.put("GroupAddress", address(c.p("GroupAddress")));
            f.put("groupimgs", pictures(c.p("groupimgs"), "请上传企业资质照片"));
            for (String k : new String[]{"GroupBusines", "GroupDesc", "GroupScale", "GroupType", "GroupQualification"}) {
                f.put(k, c.p(k));
            }
        } else {
            throw Call.fail("认证类型不正确");
        }
        String classes = classes(c.p("Class").isEmpty() ? c.p("class") : c.p("Class"));
        String imgs = c.p("imgs").isEmpty() ? "" : pictures(c.p("imgs"), "");
        String star = c.p("IsStar").isEmpty() ? c.p("isstart") : c.p("IsStar");
        u.putAll(f);
        u.put("imgs", imgs);
        u.put("email", c.p("email"));
        u.put("Class", classes);
        u.put("Classes", classes);
        u.put("UserType", type);
        u.put("status", "3");
        u.put("IsStar", star.equals("1") ? "1" : "0");
        uploads(u).clear();
        String kind = type.equals("1") ? "个人" : "企业";
        db.message((String) u.get("_id"), kind + "认证通过", "恭喜，您提交的" + kind + "认证已通过审核"
                + (star.equals("1") ? "，并已成为明星安装团队" : "") + "，现在可以承接任务了。", "101", (String) u.get("_id"));
        return Call.msg("认证资料已提交，审核通过");
    }

    // ---- shops, star teams, people ----

    /**
     * The shops (certified users). DisFragment: parentid (a top category, "0" all); InviteActivity: address (the task's
     * region, "" all) and its token (the caller is left out). Paged by pagesize/pageindex.
     */
    private Object getstore(Call c) {
        String parent = c.p("parentid");
        String addr = c.p("address");
        String me = db.tokens.get(c.p("token"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : db.users.values()) {
            if (certified(u) && !u.get("_id").equals(me) && inClass(u, parent) && inRegion(u, addr)) {
                rows.add(shopRow(u));
            }
        }
        return page(c, rows);
    }

    /** StartTeamActivity: the certified users who chose to be a star team, best rated first. */
    private Object getstar(Call c) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : db.users.values()) {
            if (certified(u) && "1".equals(u.get("IsStar"))) {
                rows.add(shopRow(u));
            }
        }
        rows.sort((a, b) -> Double.compare(Double.parseDouble(str(b.get("Score"))), Double.parseDouble(str(a.get("Score")))));
        return page(c, rows);
    }

    /** InviteActivity: the other users whose phone or nickname contains t (FriendsBean keys). */
    private Object searchuser(Call c) throws Backend.Refusal {
        Object me = c.user().get("_id");
        String t = c.p("t").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : db.users.values()) {
            if (!t.isEmpty() && !u.get("_id").equals(me)
                    && (str(u.get("_tel")).contains(t) || str(u.get("nick_name")).contains(t))) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("gid", u.get("_id"));
                r.putAll(Backend.pick(u, "avatar", "nick_name", "UserType", "CustomDesc", "GroupDesc"));
                rows.add(r);
            }
        }
        return rows;
    }

    /** A row of a shop list: StartBean's keys and InviteMemberBean's (Score, Class, state). */
    private static Map<String, Object> shopRow(Map<String, Object> u) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userid", u.get("_id"));
        r.putAll(Backend.pick(u, "avatar", "nick_name", "UserType", "CustomDesc", "GroupDesc"));
        double score = (num(u.get("s1")) + num(u.get("s2")) + num(u.get("s3"))) / 3;
        r.put("Score", BigDecimal.valueOf(score).setScale(1, RoundingMode.HALF_UP).toPlainString());
        String classes = str(u.get("Class"));
        r.put("Class", classes.contains(";") ? classes.substring(0, classes.indexOf(';')) : classes);
        r.put("state", "false");
        return r;
    }

    private static boolean certified(Map<String, Object> u) {
        return !"0".equals(u.get("UserType")) && "3".equals(u.get("status"));
    }

    /** Whether the user works in category id (a top category: also its sub-categories); "" or "0" is every one. */
    private boolean inClass(Map<String, Object> u, String id) {
        if (id.isEmpty() || id.equals("0")) {
            return true;
        }
        Set<String> ids = new LinkedHashSet<>();
        ids.add(id);
        for (Map<String, Object> top : list(db.data.get("fenlei"))) {
            if (str(top.get("Key")).startsWith(id + "/")) {
                for (Map<String, Object> sub : list(top.get("Value"))) {
                    ids.add(str(sub.get("Key")));
                }
            }
        }
        for (String mine : str(u.get("Class")).split(";")) {
            if (ids.contains(mine)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user's address lies in the region "省_市_区" (a prefix; "" or 全国 is everywhere). */
    private static boolean inRegion(Map<String, Object> u, String region) {
        if (region.isEmpty() || region.equals("全国")) {
            return true;
        }
        String a = "1".equals(u.get("UserType")) ? str(u.get("CustomAddress")) : str(u.get("GroupAddress"));
        return (a + "_").startsWith(region + "_");
    }

    // ---- messages ----

    /** The user's messages, newest first. */
    private List<Map<String, Object>> myMessages(String userId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : db.rows("msg")) {
            if (userId.equals(m.get("_user"))) {
                rows.add(m);
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    /** The caller's message named by readid. */
    private Map<String, Object> myMessage(Call c) throws Backend.Refusal {
        String me = me(c);
        @SuppressWarnings("unchecked")
        Map<String, Object> m = (Map<String, Object>) db.table("msg").get(c.need("readid", "缺少消息id"));
        if (m == null || !me.equals(m.get("_user"))) {
            throw Call.fail("该消息不存在或已删除");
        }
        return m;
    }

    private Object getmsgcount(Call c) throws Backend.Refusal {
        int n = 0;
        for (Map<String, Object> m : myMessages(me(c))) {
            if ("0".equals(m.get("is_read"))) {
                n++;
            }
        }
        return Call.msg(String.valueOf(n));
    }

    // ---- operators' data ----

    /** An option list of data.json's "dt", joined with "|": task_sub, task_skill, task_receipt. */
    private Object getdt(Call c) throws Backend.Refusal {
        Object text = map(db.data.get("dt")).get(c.need("lx", "缺少配置项名称"));
        if (text == null) {
            throw Call.fail("没有该配置项");
        }
        return List.of(Map.of("LongText", text));
    }

    /**
     * The calculator's materials: ceng 0 the categories, 1 the specs of category `parent`, 2 the providers of spec
     * `parent` (all {Id, Title}), 3 the unit price of spec `parent1` from provider `parent2` ({Price, Remark}).
     */
    private Object getjisuanqi(Call c) throws Backend.Refusal {
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (c.p("ceng")) {
            case "0":
                rows = idTitles(list(db.data.get("jisuanqi")));
                break;
            case "1":
                rows = idTitles(list(find(list(db.data.get("jisuanqi")), c.need("parent", "请选择材料类别"), "没有该材料类别").get("specs")));
                break;
            case "2":
                rows = idTitles(list(spec(c.need("parent", "请选择材料规格")).get("prices")));
                break;
            case "3":
                Map<String, Object> spec = spec(c.need("parent1", "请选择材料规格"));
                Map<String, Object> p = find(list(spec.get("prices")), c.need("parent2", "请选择供应商"), "该供应商不供应此规格");
                rows.add(price(str(p.get("Price")), "元/" + spec.get("Unit")));
                break;
            default:
                throw Call.fail("参数ceng不正确");
        }
        return rows;
    }

    /** count × the unit price of (parent1 spec, parent2 provider): ds[0] the unit price, ds[1] the total and how it was made. */
    private Object jisuan(Call c) throws Backend.Refusal {
        BigDecimal count;
        try {
            count = new BigDecimal(c.need("count", "请输入数量").trim());
        } catch (NumberFormatException e) {
            throw Call.fail("请输入正确的数量");
        }
        if (count.signum() <= 0) {
            throw Call.fail("数量必须大于0");
        }
        Map<String, Object> spec = spec(c.need("parent1", "请选择材料规格"));
        Map<String, Object> p = find(list(spec.get("prices")), c.need("parent2", "请选择供应商"), "该供应商不供应此规格");
        BigDecimal unit = new BigDecimal(str(p.get("Price")));
        String total = unit.multiply(count).setScale(2, RoundingMode.HALF_UP).toPlainString();
        String remark = p.get("Title") + " " + spec.get("Title") + "：" + unit.toPlainString() + "元/" + spec.get("Unit")
                + " × " + count.stripTrailingZeros().toPlainString() + " = " + total + "元";
        return List.of(price(unit.toPlainString(), "元/" + spec.get("Unit")), price(total, remark));
    }

    private Map<String, Object> spec(String id) throws Backend.Refusal {
        for (Map<String, Object> cat : list(db.data.get("jisuanqi"))) {
            for (Map<String, Object> s : list(cat.get("specs"))) {
                if (id.equals(s.get("Id"))) {
                    return s;
                }
            }
        }
        throw Call.fail("没有该材料规格");
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String id, String notFound) throws Backend.Refusal {
        for (Map<String, Object> r : rows) {
            if (id.equals(r.get("Id"))) {
                return r;
            }
        }
        throw Call.fail(notFound);
    }

    private static List<Map<String, Object>> idTitles(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            out.add(Backend.pick(r, "Id", "Title"));
        }
        return out;
    }

    private static Map<String, Object> price(String price, String remark) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Price", price);
        m.put("Remark", remark);
        return m;
    }

    private Map<String, Object> version() {
        return map(db.data.get("version"));
    }

    // ---- small helpers ----

    /** The signed-in caller's id (refusing non_login / other_login). */
    private static String me(Call c) throws Backend.Refusal {
        return (String) c.user().get("_id");
    }

    private Map<String, Object> byPhone(String tel) {
        for (Map<String, Object> u : db.users.values()) {
            if (tel.equals(u.get("_tel"))) {
                return u;
            }
        }
        return null;
    }

    private static String phone(String tel) throws Backend.Refusal {
        if (!tel.trim().matches("1\\d{10}")) {
            throw Call.fail("请填写正确的11位手机号");
        }
        return tel.trim();
    }

    private static String password(String pwd) throws Backend.Refusal {
        if (pwd.length() < 6 || pwd.length() > 16) {
            throw Call.fail("密码长度为6-16位");
        }
        return pwd;
    }

    /** Checks the SMS code last sent to tel, which is then used up. */
    private void useCode(String tel, String code) throws Backend.Refusal {
        if (!code.trim().equals(db.smsCodes.get(tel))) {
            throw Call.fail("短信验证码错误");
        }
        db.smsCodes.remove(tel);
    }

    /** A region picked in ChangeAddressDialog + "_" + the street: province, city and district all chosen. */
    private static String address(String a) throws Backend.Refusal {
        if (a.contains("不限") || a.startsWith("_") || a.endsWith("_") || !a.contains("_")) {
            throw Call.fail("请填写明确的所在地区和详细地址");
        }
        return a;
    }

    /** Picture names "a;b;" as the forms send them: each must have been uploaded. */
    private String pictures(String names, String none) throws Backend.Refusal {
        List<String> ok = new ArrayList<>();
        for (String n : names.split(";")) {
            if (!n.trim().isEmpty()) {
                if (!db.images.containsKey(n.trim())) {
                    throw Call.fail("图片" + n.trim() + "不存在，请重新上传");
                }
                ok.add(n.trim());
            }
        }
        if (ok.isEmpty() && !none.isEmpty()) {
            throw Call.fail(none);
        }
        return String.join(";", ok);
    }

    /** The category ids as the forms send them (";1;3;" or "1;3;", with "null" for a name not found) → "1;3". */
    private String classes(String sent) {
        Set<String> known = new LinkedHashSet<>();
        for (Map<String, Object> top : list(db.data.get("fenlei"))) {
            String k = str(top.get("Key"));
            known.add(k.substring(0, k.indexOf('/')));
            for (Map<String, Object> sub : list(top.get("Value"))) {
                known.add(str(sub.get("Key")));
            }
        }
        Set<String> ids = new LinkedHashSet<>();
        for (String id : sent.split(";")) {
            if (known.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        return String.join(";", ids);
    }

    @SuppressWarnings("unchecked")
    private static List<String> uploads(Map<String, Object> u) {
        return (List<String>) u.computeIfAbsent("_uploads", k -> new ArrayList<String>());
    }

    /** The page pageindex (from 1) of pagesize rows (10 when not sent). */
    private static List<Map<String, Object>> page(Call c, List<Map<String, Object>> rows) {
        int size = 10, index = 1;
        try {
            size = Integer.parseInt(c.p("pagesize"));
        } catch (NumberFormatException ignored) {
        }
        try {
            index = Integer.parseInt(c.p("pageindex"));
        } catch (NumberFormatException ignored) {
        }
        int from = Math.max(0, (index - 1) * size);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static double num(Object o) {
        try {
            return Double.parseDouble(str(o));
        } catch (NumberFormatException e) {
            return 5;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    // ---- generated files: PNG pictures (banners, captcha) and the APK of the update ----

    /** 3×5 pixel digits, a row of 3 bits per line. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** A w×h PNG of one colour, with the digits of text drawn on it in dark grey (4× scaled) when given. */
    static byte[] png(int w, int h, int rgb, String text) {
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, rgb);
        if (text != null) {
            int x0 = 6, y0 = (h - 20) / 2;
            for (int i = 0; i < text.length(); i++) {
                int[] d = DIGITS[text.charAt(i) - '0'];
                for (int y = 0; y < 20; y++) {
                    for (int x = 0; x < 12; x++) {
                        if ((d[y / 4] >> (2 - x / 4) & 1) == 1 && x0 + x < w && y0 + y < h) {
                            px[(y0 + y) * w + x0 + x] = 0x333333;
                        }
                    }
                }
                x0 += 16;
            }
        }
        byte[] raw = new byte[h * (1 + 3 * w)];
        int k = 0;
        for (int y = 0; y < h; y++) {
            raw[k++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                int p = px[y * w + x];
                raw[k++] = (byte) (p >> 16);
                raw[k++] = (byte) (p >> 8);
                raw[k++] = (byte) p;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.writeBytes(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }

    /** A stand-in for the update's APK: a small zip (as an APK is) holding a note. */
    private static byte[] apk() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("马上 更新包（后端替身提供的占位文件）\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }
}
