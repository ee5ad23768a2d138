package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallet (tixian, gettixian, getchongzhi, getxiaofei) and the job board (addrecruit, getrecruit, getuserrecruit, delrecruit).
 * Money lives in the user row's "amount" (a decimal string, two decimals); the records are rows of tables
 * "tixian" (made here), "chongzhi" (made by the billing stand-in), "xiaofei" (made by Tasks), each with "_user".
 */
public class Wallet {
    private final Backend db;

    Wallet(Backend db) {
        this.db = db;
        db.on("tixian", this::tixian);
        // mine/ContentFragment (from=wallet tabs): token, pagesize 10, pageindex; reads a top-level "sum" beside type and ds
        db.on("gettixian", c -> records(c, "tixian", "Money",
                "Money", "CreateTime", "Mode", "Status", "Remark"));
        db.on("getchongzhi", c -> records(c, "chongzhi", "amount",
                "amount", "add_time", "attach_type", "payment_id", "status"));
        db.on("getxiaofei", c -> records(c, "xiaofei", "value",
                "value", "add_time", "attach_type", "payment_id", "remark"));
        db.on("addrecruit", this::addRecruit);
        db.on("getrecruit", this::getRecruit);
        db.on("getuserrecruit", this::getUserRecruit);
        db.on("delrecruit", this::delRecruit);
    }

    // ---------------------------------------------------------------- wallet

    /**
     * ValueCashActivity: token, mode ("姓名：X、开户行：Y、银行卡号：Z"), money. No wallet PIN is sent.
     * The amount leaves the balance at once; the request waits (Status "1" 待处理) for the operators.
     */
    private Object tixian(Call c) throws Backend.Refusal {
        Map<String, Object> user = c.user();
        String mode = c.need("mode", "请填写提现账户信息").trim();
        String[] parts = mode.split("、", -1);
        if (parts.length != 3) {
            throw Call.fail("提现账户信息有误（姓名、开户行、银行卡号中不能含有“、”）");
        }
        for (String part : parts) {
            int i = part.indexOf('：');
            if (i < 0 || part.substring(i + 1).trim().isEmpty()) {
                throw Call.fail("姓名、开户行、银行卡号不能为空");
            }
        }
        BigDecimal money = amount(c.need("money", "请输入提现金额"), "提现金额");
        BigDecimal balance = decimal(user.get("amount"));
        if (money.compareTo(balance) > 0) {
            throw Call.fail("余额不足，可提现余额为" + text(balance) + "元");
        }
        user.put("amount", text(balance.subtract(money)));

        String id = db.newId();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Money", text(money));
        row.put("CreateTime", Backend.now());
        row.put("Mode", mode);
        row.put("Status", "1"); // 1 待处理, 2 关闭, 3 被拒绝, 4 通过 (TiXianLvAdapter)
        row.put("Remark", "提现申请已提交，等待审核");
        row.put("_id", id);
        row.put("_user", user.get("_id"));
        db.table("tixian").put(id, row);
        db.message((String) user.get("_id"), "提现申请已提交",
                "您申请提现" + text(money) + "元，已从余额中扣除，请等待审核。", "103", id);
        return Call.msg("提现申请已提交，请等待审核");
    }

    /**
     * The signed-in user's records of one table, newest first, paged; answered as a String because of the top-level
     * "sum" (the total of all his records of that kind that moved money, two decimals). A refusal also carries a
     * "sum" ("0.00"): ContentFragment's more-loaders parse it as a double before looking at the type.
     */
    private Object records(Call c, String table, String amountKey, String... keys) {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Object me = c.user().get("_id");
            List<Map<String, Object>> mine = new ArrayList<>();
            BigDecimal sum = BigDecimal.ZERO;
            for (Map<String, Object> r : db.rows(table)) {
                if (me.equals(r.get("_user"))) {
                    mine.add(r);
                    if (counts(table, r)) {
                        sum = sum.add(decimal(r.get(amountKey)));
                    }
                }
            }
            Collections.reverse(mine); // newest first
            List<Map<String, Object>> ds = new ArrayList<>();
            for (Map<String, Object> r : page(c, mine, 10)) {
                Map<String, Object> m = Backend.pick(r, keys);
                m.replaceAll((k, v) -> v == null ? "" : v);
                ds.add(m);
            }
            reply.put("type", "completed");
            reply.put("sum", text(sum));
            reply.put("ds", ds);
        } catch (Backend.Refusal r) {
            reply.put("type", r.type);
            reply.put("sum", "0.00");
            reply.put("ds", Call.msg(r.getMessage()));
        }
        return db.gson.toJson(reply);
    }

    /** Whether a record's amount counts in the total: not a refused/closed withdrawal, not an unfinished recharge. */
    private static boolean counts(String table, Map<String, Object> r) {
        switch (table) {
            case "tixian":
                return !"2".equals(r.get("Status")) && !"3".equals(r.get("Status"));
            case "chongzhi":
                return "1".equals(String.valueOf(r.get("status")));
            default:
                return true;
        }
    }

    // ---------------------------------------------------------------- job board

    /**
     * RecruitFragement (recruitType "1" 招聘) and WantedFragment ("2" 求职): token, Title, Desc (the phone), Class (the
     * trade's name from the spinner, not sent when none was chosen), Money (the salary, free text), WorkDesc, OtherDesc.
     */
    private Object addRecruit(Call c) throws Backend.Refusal {
        Map<String, Object> user = c.user();
        String type = c.p("recruitType");
        if (!type.equals("1") && !type.equals("2")) {
            throw Call.fail("请选择招聘或求职");
        }
        String title = c.need("Title", type.equals("1") ? "请填写招聘标题" : "请填写求职标题").trim();
        String tel = c.need("Desc", "请填写联系电话").trim();
        if (!tel.matches("[0-9+\\- ]{5,20}")) {
            throw Call.fail("联系电话格式不正确");
        }
        String skill = c.need("Class", "请选择工种").trim();
        String money = c.need("Money", type.equals("1") ? "请填写工资待遇" : "请填写期望工资").trim();
        String work = c.need("WorkDesc", type.equals("1") ? "请填写岗位职责" : "请填写工作经历").trim();

        String id = db.newId();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Guid", id); // the post's id: MineRecruitActivity's delete sends it
        row.put("UserId", user.get("_id"));
        row.put("Type", type);
        row.put("Title", title);
        row.put("avatar", ""); // filled from the user row when answered
        row.put("Money", money);
        row.put("Ctype", skill);
        row.put("WorkDesc", work);
        row.put("OtherDesc", c.p("OtherDesc").trim());
        row.put("Desc", tel);
        row.put("CreateDate", Backend.now());
        row.put("_user", user.get("_id"));
        db.table("recruit").put(id, row);
        return Call.msg(type.equals("1") ? "招聘信息发布成功" : "求职信息发布成功");
    }

    /** HomeRecruitActivity: pagesize 10, pageindex, recruitType "0" (all; "1"/"2" one kind), no token. Newest first. */
    private Object getRecruit(Call c) {
        return answerPosts(c, null);
    }

    /** MineRecruitActivity (from=mine): token, pagesize 20, pageindex 1, recruitType "0": my posts, newest first. */
    private Object getUserRecruit(Call c) throws Backend.Refusal {
        return answerPosts(c, c.user().get("_id"));
    }

    private List<Map<String, Object>> answerPosts(Call c, Object owner) {
        String kind = c.p("recruitType");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : db.rows("recruit")) {
            if ((owner == null || owner.equals(r.get("_user")))
                    && (kind.isEmpty() || kind.equals("0") || kind.equals(r.get("Type")))) {
                list.add(r);
            }
        }
        Collections.reverse(list); // newest first
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> r : page(c, list, 10)) {
            Map<String, Object> m = new LinkedHashMap<>(r);
            Map<String, Object> u = db.users.get(String.valueOf(r.get("_user")));
            Object avatar = u == null ? null : u.get("avatar");
            m.put("avatar", avatar == null ? "" : avatar);
            ds.add(m);
        }
        return ds;
    }

    /** MineRecruitActivity: token, id (the post's Guid; + the list's leftover pagesize/pageindex/recruitType). */
    private Object delRecruit(Call c) throws Backend.Refusal {
        Object me = c.user().get("_id");
        Map<?, ?> post = (Map<?, ?>) db.table("recruit").get(c.need("id", "请选择要删除的信息"));
        if (post == null) {
            throw Call.fail("该信息不存在或已删除");
        }
        if (!me.equals(post.get("_user"))) {
            throw Call.fail("只能删除自己发布的信息");
        }
        db.table("recruit").remove(c.p("id"));
        return Call.msg("删除成功");
    }

    // ---------------------------------------------------------------- shared bits

    /** One page of a list: pageindex from 1, pagesize as sent (the default when absent or not a positive number). */
    private static <T> List<T> page(Call c, List<T> list, int defaultSize) {
        int size = positive(c.p("pagesize"), defaultSize);
        int index = positive(c.p("pageindex"), 1);
        long from = (long) (index - 1) * size;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
    }

    private static int positive(String s, int otherwise) {
        try {
            int n = Integer.parseInt(s.trim());
            return n > 0 ? n : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** An amount the user typed: a positive number with at most two decimals. */
    private static BigDecimal amount(String s, String what) throws Backend.Refusal {
        BigDecimal v;
        try {
            v = new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw Call.fail(what + "格式不正确");
        }
        if (v.signum() <= 0) {
            throw Call.fail(what + "必须大于0");
        }
        if (v.stripTrailingZeros().scale() > 2) {
            throw Call.fail(what + "最多保留两位小数");
        }
        return v.setScale(2, RoundingMode.UNNECESSARY);
    }

    /** A stored amount ("12.50", a number, null) as a BigDecimal; 0 when absent or unreadable. */
    static BigDecimal decimal(Object o) {
        if (o == null || String.valueOf(o).trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Two decimals, as the app shows money: "12.50". */
    static String text(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
