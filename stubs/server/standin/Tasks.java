package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The task market: publishing (tijiao1/tijiao2), the task lists, bids and hiring, delivery and acceptance,
 * settlement, ratings, favourites and footprints.
 * <p>
 * Tables (each row keeps its owners in "_" keys, never sent):
 * <ul>
 * <li>"task": task id → the keys of TaskDetailBean.Ds (Guid, UserID, Status, Class...), "_worker" (the hired user),
 * "_hired" (when he was hired), "_refuse" (the last reason of a refused delivery).</li>
 * <li>"bid": bid id → "_task", "_user", "_status" ("1" waiting, "2" not chosen, "3" hired; OrderBean's logStatus) and
 * the bid as MemberBean names it (UserId, Money, WorkDay, YouShi, Solution, Delivery, OtherDesc).</li>
 * <li>"jiaofu": task id → the delivery (QuaContent, QuaImgs, CreateTime, "_task", "_user").</li>
 * <li>"jiesuan": settlements of the worker (SetBean: TaskId, TaskName, PostDate, Money, Status, inde; "_user", "_task").</li>
 * <li>"xiaofei": the publisher's spending (XiaoFeiBean: value, add_time, attach_type, payment_id, remark; "_user", "_task").</li>
 * <li>"pingjia": ratings (content, title, s1, s2, s3, CreateTime; "_user" the rated worker, "_from" the rater, "_task").</li>
 * <li>"collect": favourites ("_user", attach_id, attach_type "100" a shop / "200" a task, add_time).</li>
 * <li>"history": footprints ("_user", "_task", time), one per user and task, the latest visit last.</li>
 * </ul>
 * Task states (Status): 1 草稿, 5 招标中, 6 关闭, 7 等待交付, 8 已交付, 9 验收拒绝, 10 验收通过, 12 交易完成, 14 交易完毕.
 * There is no review (2-4) and no payment step (15/16): a task is open for bids once published, and a settlement
 * request is settled at once. Task messages (system_type 2xx, attach_id the task): 203 a new bid, 204 hired,
 * 205 a bid not chosen, 206 delivered, 207 accepted, 208 refused, 209 settled, 210 rated, 211 invited to bid.
 */
public class Tasks {
    private final Backend db;

    /** Task states that are over: 6 关闭, 12 交易完成, 14 交易完毕. */
    private static final List<String> DONE = Arrays.asList("6", "12", "14");

    public Tasks(Backend db) {
        this.db = db;
        // publish
        db.on("tijiao2", this::upload);
        db.on("tijiao1", this::publish);
        // read
        db.on("gettask1", this::detail);
        db.on("firsttask", this::openTasks);
        db.on("gettaskbytype", this::tasksOfClass);
        db.on("indexsearch", this::search);
        db.on("gettask", this::myTasks);
        db.on("getorder", this::myOrders);
        db.on("gettask3", this::hireableTasks);
        // bid and hire
        db.on("iwantbid", this::bid);
        db.on("getbids", this::bids);
        db.on("iwantbid1", this::chooseBid);
        db.on("getbid2", this::hiredBid);
        db.on("hiretask", this::hire);
        db.on("pushtasktous", this::push);
        // deliver, accept, settle, rate
        db.on("jiaofu", this::deliver);
        db.on("jiaofu2", c -> c.params.containsKey("photo") ? upload(c) : deliver(c));
        db.on("getjiaofu", this::delivery);
        db.on("yanshou", this::check);
        db.on("jiesuan1", this::settle);
        db.on("jiesuan2", this::upload);
        db.on("getjiesuan", this::settlements);
        db.on("pingjia", this::rate);
        db.on("getpingjia1", this::rateHeader);
        db.on("getpingjia", this::ratings);
        db.on("getorderhistory", this::deals);
        // favourites and footprints
        db.on("addcollect", this::collect);
        db.on("getcollect", this::collected);
        db.on("gethistory", this::footprints);
    }

    // ------------------------------------------------------------------ publish

    /** tijiao2 / jiesuan2 / jiaofu2 (with photo): one picture, photo=data:image/png;base64,...; ds[0].msg its name. */
    private Object upload(Call c) throws Backend.Refusal {
        c.user();
        return Call.msg(db.saveImage(c.params.get("photo")));
    }

    /**
     * tijiao1 (IssueNeedActivity, TeamFragment): token, Status ("2" submit, "1" save a draft), TaskName, TaskContent,
     * TasKDesc, TaskMoney, TaskSKill, TaskWorkDay, TaskDelivery, Class, GuaranteeDate ("0" none), address ("" = 全国),
     * imgs ("a.png;b.png;"). A taskid left in the params by the edit form (flag "msg") names the task to update when it
     * is the caller's and not yet hired. ds[0].msg is "taskid:Status": the callers open DetailTaskActivity on that id.
     */
    private Object publish(Call c) throws Backend.Refusal {
        String me = c.userId();
        String name = c.need("TaskName", "请填写任务名称").trim();
        String content = c.need("TaskContent", "请填写任务描述内容");
        BigDecimal money = positive(c.need("TaskMoney", "请填写任务金额"), "任务金额");
        String cls = c.need("Class", "请选择分类").trim();
        Map<String, String[]> classes = categories();
        if (!classes.isEmpty() && !classes.containsKey(cls)) {
            throw Call.fail("请选择分类");
        }
        String days = c.need("TaskWorkDay", "请填写任务工期").trim();
        if (!days.matches("[1-9][0-9]{0,4}")) {
            throw Call.fail("任务工期应为天数");
        }
        String delivery = c.need("TaskDelivery", "请填写交付方式");
        String guarantee = c.p("GuaranteeDate").trim();
        if (guarantee.isEmpty() || guarantee.equals("无需质保")) {
            guarantee = "0";
        }
        if (!guarantee.matches("[0-9]{1,5}")) {
            throw Call.fail("质保期应为天数");
        }
        if (!guarantee.equals("0") && Integer.parseInt(guarantee) < 30) {
            throw Call.fail("质保期最小为30天");
        }
        String address = c.p("address").trim();
        if (address.equals("全国")) {
            address = "";
        }

        Map<String, Object> t = task(c.p("taskid"));
        boolean edit = t != null && me.equals(t.get("UserID")) && num(s(t.get("Status"))) <= 5;
        if (!edit) {
            String id = db.newId();
            t = new LinkedHashMap<>();
            t.put("Id", id);
            t.put("Guid", id);
            t.put("UserID", me);
            t.put("TaskCreateTime", time());
            t.put("TopShowType", "0");
            t.put("TaskReadyTime", "");
            t.put("IsHelpOther", "0");
            t.put("AdminName", "");
            t.put("TaskFlow", "");
            t.put("Imgs", "");
            db.table("task").put(id, t);
        }
        t.put("TaskName", name);
        t.put("TaskAddress", address);
        t.put("TaskContent", content);
        t.put("TaskMoney", money.toPlainString());
        t.put("GuaranteeDate", guarantee);
        t.put("TaskSkill", c.params.containsKey("TaskSKill") ? c.p("TaskSKill") : c.p("TaskSkill"));
        t.put("TaskWorkDay", days);
        t.put("Status", c.p("Status").equals("1") ? "1" : "5");
        t.put("TaskDelivery", delivery);
        t.put("TaskDesc", c.params.containsKey("TasKDesc") ? c.p("TasKDesc") : c.p("TaskDesc"));
        if (!c.p("imgs").isEmpty() || !edit) {
            t.put("Imgs", c.p("imgs")); // an edit that sends no pictures keeps the old ones
        }
        t.put("Class", cls);
        return Call.msg(t.get("Guid") + ":" + t.get("Status"));
    }

    // ------------------------------------------------------------------ read

    /**
     * gettask1: taskid, token (optional) → ds[0] the task (TaskDetailBean), ds[1] {logcount: the number of bids,
     * iscoll: "1" when the caller collected it}. A signed-in visitor leaves a footprint.
     */
    private Object detail(Call c) throws Backend.Refusal {
        Map<String, Object> t = needTask(c);
        String taskid = s(t.get("Guid"));
        Map<String, Object> viewer = viewer(c);
        String me = viewer == null ? "" : s(viewer.get("_id"));
        if (!me.isEmpty() && !me.equals(t.get("UserID"))) {
            footprint(me, taskid);
        }
        Map<String, Object> more = new LinkedHashMap<>();
        more.put("logcount", String.valueOf(bidsOf(taskid).size()));
        more.put("iscoll", collectRow(me, taskid, "200") != null ? "1" : "0");
        return List.of(t, more);
    }

    /**
     * firsttask (HomeFragment, HomeMoreTask): pagesize, pageindex, address ("" or "全国" all, else "省", "省_市"...)
     * → the tasks open for bids there, newest first (HomeTaskBean; Class is the category's name, shown as is).
     */
    private Object openTasks(Call c) {
        String area = c.p("address");
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> t : newest("task")) {
            if (s(t.get("Status")).equals("5") && inArea(s(t.get("TaskAddress")), area)) {
                Map<String, Object> r = Backend.pick(t, "Guid", "Imgs", "TaskName", "TaskMoney");
                r.put("UserType", userType(s(t.get("UserID"))));
                r.put("Class", className(s(t.get("Class"))));
                r.put("People", String.valueOf(bidsOf(s(t.get("Guid"))).size()));
                r.put("TaskCreateTime", t.get("TaskCreateTime"));
                ds.add(r);
            }
        }
        return page(c, ds);
    }

    /**
     * gettaskbytype (HomeMoreTask): typeid (a category, or a top category with its sub-categories), adress (sic;
     * "全国" all), pagesize, pageindex → the tasks open for bids, newest first (ClassTaskBean).
     */
    private Object tasksOfClass(Call c) {
        String type = c.p("typeid");
        String area = c.params.containsKey("adress") ? c.p("adress") : c.p("address");
        Map<String, String[]> classes = categories();
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> t : newest("task")) {
            String cls = s(t.get("Class"));
            String[] known = classes.get(cls);
            boolean ofType = type.isEmpty() || cls.equals(type) || (known != null && known[1].equals(type));
            if (s(t.get("Status")).equals("5") && ofType && inArea(s(t.get("TaskAddress")), area)) {
                ds.add(Backend.pick(t, "Guid", "TaskName", "TaskMoney", "Imgs"));
            }
        }
        return page(c, ds);
    }

    /**
     * indexsearch (ContentFragment seek_task / seek_shop): msgtype ("2" tasks, "1" shops), input (the key), address
     * (SP ADDR; tasks only), pagesize, pageindex → SearchTaskBean rows: published tasks whose name or content has the
     * key (newest first), or users whose names or descriptions have it.
     */
    private Object search(Call c) {
        String key = c.p("input").trim().toLowerCase();
        List<Map<String, Object>> ds = new ArrayList<>();
        if (c.p("msgtype").equals("1")) {
            for (Map<String, Object> u : db.users.values()) {
                String text = s(u.get("nick_name")) + "\n" + s(u.get("CustomName")) + "\n" + s(u.get("GroupName"))
                        + "\n" + s(u.get("CustomDesc")) + "\n" + s(u.get("GroupDesc"));
                if (text.toLowerCase().contains(key)) {
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("gid", u.get("_id"));
                    r.put("UserType", userType(s(u.get("_id"))));
                    r.put("CustomName", or(s(u.get("CustomName")), nick(u)));
                    r.put("CustomDesc", s(u.get("CustomDesc")));
                    r.put("GroupName", or(s(u.get("GroupName")), nick(u)));
                    r.put("GroupDesc", s(u.get("GroupDesc")));
                    r.put("avatar", s(u.get("avatar")));
                    r.put("Class", s(u.get("Class")));
                    ds.add(r);
                }
            }
        } else {
            String area = c.p("address");
            for (Map<String, Object> t : newest("task")) {
                String text = s(t.get("TaskName")) + "\n" + s(t.get("TaskContent"));
                if (num(s(t.get("Status"))) >= 5 && text.toLowerCase().contains(key)
                        && inArea(s(t.get("TaskAddress")), area)) {
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("guid", t.get("Guid"));
                    r.putAll(Backend.pick(t, "TaskName", "TaskMoney", "TaskSkill", "TaskWorkDay", "Status", "Imgs", "Class"));
                    r.put("UserType", userType(s(t.get("UserID"))));
                    ds.add(r);
                }
            }
        }
        return page(c, ds);
    }

    /**
     * gettask (ContentFragment 我发布的任务): token, status ("1" 未完成, "0" 已完成: closed, settled or rated), pagesize,
     * pageindex → the caller's tasks, newest first (IssueTaskBean; Money the hired bid's price, "" before hiring).
     */
    private Object myTasks(Call c) throws Backend.Refusal {
        String me = c.userId();
        String which = c.p("status");
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> t : newest("task")) {
            boolean done = DONE.contains(s(t.get("Status")));
            if (me.equals(t.get("UserID")) && (which.equals("0") ? done : !which.equals("1") || !done)) {
                Map<String, Object> r = Backend.pick(t, "Guid", "UserID", "Imgs", "TaskName");
                Map<String, Object> hired = hiredBidOf(s(t.get("Guid")));
                r.put("Money", hired == null ? "" : hired.get("Money"));
                r.putAll(Backend.pick(t, "TaskMoney", "TaskCreateTime", "Status"));
                ds.add(r);
            }
        }
        return page(c, ds);
    }

    /**
     * getorder (ContentFragment 我的订单): token, status ("1" 未完成, "0" 已完成), pagesize, pageindex → the tasks the
     * caller bid on or was hired for, newest bid first (OrderBean: logStatus his bid's state, taskStatus the task's).
     * Done: a bid not chosen, or a task closed, settled or rated.
     */
    private Object myOrders(Call c) throws Backend.Refusal {
        String me = c.userId();
        String which = c.p("status");
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> b : newest("bid")) {
            Map<String, Object> t = task(s(b.get("_task")));
            if (t == null || !me.equals(b.get("_user"))) {
                continue;
            }
            String log = s(b.get("_status"));
            boolean done = log.equals("2") || DONE.contains(s(t.get("Status")));
            if (which.equals("0") ? done : !which.equals("1") || !done) {
                Map<String, Object> r = Backend.pick(t, "TopShowType", "Imgs", "TaskCreateTime");
                r.put("TaskId", t.get("Guid"));
                r.putAll(Backend.pick(t, "Class", "TaskMoney", "TaskName", "UserID"));
                r.put("i", String.valueOf(ds.size() + 1));
                r.put("logStatus", log);
                r.put("taskStatus", t.get("Status"));
                r.put("Money", log.equals("3") ? b.get("Money") : "");
                ds.add(r);
            }
        }
        return page(c, ds);
    }

    /** gettask3 (OwnMisstionActivity): token, pagesize, pageindex → the caller's tasks open for bids (HireTaskBean). */
    private Object hireableTasks(Call c) throws Backend.Refusal {
        String me = c.userId();
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> t : newest("task")) {
            if (me.equals(t.get("UserID")) && s(t.get("Status")).equals("5")) {
                ds.add(Backend.pick(t, "Guid", "Imgs", "TaskName", "TaskMoney", "TaskWorkDay", "TaskCreateTime"));
            }
        }
        return page(c, ds);
    }

    // ------------------------------------------------------------------ bid and hire

    /**
     * iwantbid (BidActivity): token, taskid, Money, WorkDay, Solution, YouShi, Delivery, OtherDesc (optional).
     * Refuses one's own task, a task no longer open, a second bid and a price over the budget. Tells the publisher.
     */
    private Object bid(Call c) throws Backend.Refusal {
        Map<String, Object> me = c.user();
        String myId = s(me.get("_id"));
        Map<String, Object> t = needTask(c);
        String taskid = s(t.get("Guid"));
        if (myId.equals(t.get("UserID"))) {
            throw Call.fail("不能竞标自己发布的任务");
        }
        if (!s(t.get("Status")).equals("5")) {
            throw Call.fail("该任务已不在招标中");
        }
        if (bidOf(taskid, myId) != null) {
            throw Call.fail("您已经竞标过该任务");
        }
        String days = c.need("WorkDay", "请填写工期").trim();
        if (!days.matches("[1-9][0-9]{0,4}")) {
            throw Call.fail("工期应为天数");
        }
        BigDecimal price = positive(c.need("Money", "请填写报价"), "报价");
        if (price.compareTo(decimal(t.get("TaskMoney"))) > 0) {
            throw Call.fail("竞标的价格不能超过雇主的预算");
        }
        String solution = c.need("Solution", "请填写解决方案");
        String youshi = c.need("YouShi", "请填写您的优势");
        String delivery = c.need("Delivery", "请填写交付方式");
        newBid(taskid, myId, price.toPlainString(), days, youshi, solution, delivery,
                c.p("OtherDesc"), "1");
        db.message(s(t.get("UserID")), "新的竞标", nick(me) + "竞标了您的任务「" + t.get("TaskName") + "」，报价￥"
                + price.toPlainString() + "，请及时选标", "203", taskid);
        return Call.msg("竞标成功，请等待雇主选标");
    }

    /**
     * getbids (ChooseBidActivity): taskid, token (the publisher), order ("WorkDay", "Money", "Score", each maybe
     * followed by " Desc"), pagesize, pageindex → the bids still in the running (MemberBean).
     */
    private Object bids(Call c) throws Backend.Refusal {
        String me = c.userId();
        Map<String, Object> t = needTask(c);
        if (!me.equals(t.get("UserID"))) {
            throw Call.fail("只有任务的发布人可以查看竞标会员");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : bidsOf(s(t.get("Guid")))) {
            if (!s(b.get("_status")).equals("2")) {
                list.add(b);
            }
        }
        String order = c.p("order").trim();
        String field = order.split("\\s+")[0];
        Comparator<Map<String, Object>> by = null;
        if (field.equalsIgnoreCase("WorkDay")) {
            by = Comparator.comparing(b -> decimal(b.get("WorkDay")));
        } else if (field.equalsIgnoreCase("Money")) {
            by = Comparator.comparing(b -> decimal(b.get("Money")));
        } else if (field.equalsIgnoreCase("Score")) {
            by = Comparator.comparing(b -> score(s(b.get("_user"))));
        }
        if (by != null) {
            list.sort(order.toLowerCase().endsWith(" desc") ? by.reversed() : by);
        }
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> b : list) {
            Map<String, Object> u = db.users.get(s(b.get("_user")));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("UserId", b.get("UserId"));
            r.put("avatar", u == null ? "" : s(u.get("avatar")));
            r.put("nick_name", nick(u));
            r.putAll(Backend.pick(b, "Money", "WorkDay", "YouShi", "Solution", "Delivery", "OtherDesc"));
            ds.add(r);
        }
        return page(c, ds);
    }

    /**
     * iwantbid1 (DetailMemberActivity from choosebid): token (the publisher), taskid, userid (the bidder), status
     * ("3" hire him: Status 7, the other bids are not chosen; "2" turn his bid down). ds[0].msg: the caller goes on to
     * a payment when it contains "15", which the stand-in has none of.
     */
    private Object chooseBid(Call c) throws Backend.Refusal {
        String me = c.userId();
        Map<String, Object> t = needTask(c);
        String taskid = s(t.get("Guid"));
        if (!me.equals(t.get("UserID"))) {
            throw Call.fail("只有任务的发布人可以选标");
        }
        if (!s(t.get("Status")).equals("5")) {
            throw Call.fail("该任务已不在招标中");
        }
        Map<String, Object> b = bidOf(taskid, c.need("userid", "请选择竞标会员"));
        if (b == null || s(b.get("_status")).equals("2")) {
            throw Call.fail("该会员没有竞标此任务");
        }
        String status = c.p("status");
        if (status.equals("2")) {
            b.put("_status", "2");
            db.message(s(b.get("_user")), "竞标未中", "雇主没有选择您对任务「" + t.get("TaskName") + "」的竞标", "205", taskid);
            return Call.msg("已拒绝该会员");
        }
        if (!status.equals("3")) {
            throw Call.fail("未知的操作");
        }
        hireBid(t, b);
        return Call.msg("雇佣成功");
    }

    /**
     * getbid2 (DetailTaskActivity, DetailMemberActivity): taskid (token ignored) → ds[0] the hired bid, ds[1] the
     * worker (CheckUseridBean: nick_name, avatar, s1-s3).
     */
    private Object hiredBid(Call c) throws Backend.Refusal {
        Map<String, Object> t = needTask(c);
        Map<String, Object> b = hiredBidOf(s(t.get("Guid")));
        if (b == null) {
            throw Call.fail("该任务还没有中标的服务商");
        }
        Map<String, Object> u = db.users.get(s(b.get("_user")));
        Map<String, Object> worker = new LinkedHashMap<>();
        worker.put("UserId", b.get("UserId"));
        worker.put("nick_name", nick(u));
        worker.put("avatar", u == null ? "" : s(u.get("avatar")));
        for (String k : new String[] {"s1", "s2", "s3"}) {
            worker.put(k, u == null ? "5" : or(s(u.get(k)), "5"));
        }
        return List.of(Backend.pick(b, "UserId", "Money", "WorkDay", "Solution", "YouShi", "Delivery", "OtherDesc"), worker);
    }

    /**
     * hiretask (OwnMisstionActivity, OwnMissionLvAdapter, MineIssueActivity from start_1): token (the publisher),
     * taskid, targetuid → hires that user directly at the budget (a bid row is made for him): Status 7.
     */
    private Object hire(Call c) throws Backend.Refusal {
        String me = c.userId();
        Map<String, Object> t = needTask(c);
        if (!me.equals(t.get("UserID"))) {
            throw Call.fail("只能为自己发布的任务雇佣服务商");
        }
        if (!s(t.get("Status")).equals("5")) {
            throw Call.fail("该任务已不在招标中，不能雇佣");
        }
        String target = c.need("targetuid", "请选择要雇佣的会员");
        if (!db.users.containsKey(target)) {
            throw Call.fail("该会员不存在");
        }
        if (target.equals(me)) {
            throw Call.fail("不能雇佣自己");
        }
        String taskid = s(t.get("Guid"));
        Map<String, Object> b = bidOf(taskid, target);
        if (b == null) {
            b = newBid(taskid, target, s(t.get("TaskMoney")), s(t.get("TaskWorkDay")), "", "", s(t.get("TaskDelivery")),
                    "雇主直接雇佣", "1");
        }
        hireBid(t, b);
        return Call.msg("雇佣成功");
    }

    /**
     * pushtasktous (InviteActivity from hire): token (the publisher), taskid, targetuids ("id1,id2," — a user
     * unchecked and checked again comes twice) → a message (211) to each, inviting him to bid.
     */
    private Object push(Call c) throws Backend.Refusal {
        Map<String, Object> me = c.user();
        Map<String, Object> t = needTask(c);
        if (!s(me.get("_id")).equals(t.get("UserID"))) {
            throw Call.fail("只能推送自己发布的任务");
        }
        if (!s(t.get("Status")).equals("5")) {
            throw Call.fail("该任务已不在招标中");
        }
        Set<String> targets = new LinkedHashSet<>();
        for (String id : c.p("targetuids").split(",")) {
            id = id.trim();
            if (db.users.containsKey(id) && !id.equals(me.get("_id"))) {
                targets.add(id);
            }
        }
        if (targets.isEmpty()) {
            throw Call.fail("请至少选择一个会员");
        }
        for (String id : targets) {
            db.message(id, "任务邀请", nick(me) + "邀请您竞标任务「" + t.get("TaskName") + "」，预算￥" + t.get("TaskMoney"),
                    "211", s(t.get("Guid")));
        }
        return Call.msg("已向" + targets.size() + "位会员发送邀请");
    }

    // ------------------------------------------------------------------ deliver, accept, settle, rate

    /**
     * jiaofu (ApplyBillActivity from jiaofu / jiaofu2), and jiaofu2 without a photo: token (the worker), taskid,
     * content, imgs (the proof pictures "a.png;b.png;") → the delivery; Status 8; tells the publisher.
     */
    private Object deliver(Call c) throws Backend.Refusal {
        String me = c.userId();
        Map<String, Object> t = needTask(c);
        if (!me.equals(t.get("_worker"))) {
            throw Call.fail("只有中标的服务商可以交付");
        }
        String status = s(t.get("Status"));
        if (!status.equals("7") && !status.equals("9")) {
            throw Call.fail(status.equals("8") ? "任务已交付，请等待雇主验收" : "当前任务状态不能交付");
        }
        String content = c.need("content", "请填写说明");
        String imgs = c.need("imgs", "请上传图片");
        String taskid = s(t.get("Guid"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("QuaContent", content);
        d.put("QuaImgs", imgs);
        d.put("CreateTime", Backend.now());
        d.put("_task", taskid);
        d.put("_user", me);
        db.table("jiaofu").put(taskid, d);
        t.put("Status", "8");
        db.message(s(t.get("UserID")), "任务已交付", "服务商已" + (status.equals("9") ? "重新" : "") + "交付任务「"
                + t.get("TaskName") + "」，请及时验收", "206", taskid);
        return Call.msg("交付成功，请等待雇主验收");
    }

    /**
     * getjiaofu (DetailMemberActivity, ApplyBillActivity from jiaofu2): token, taskid → ds[0] {QuaContent, QuaImgs}
     * (both "" while nothing is delivered). Only the publisher and the worker see it.
     */
    private Object delivery(Call c) throws Backend.Refusal {
        String me = c.userId();
        Map<String, Object> t = needTask(c);
        if (!me.equals(t.get("UserID")) && !me.equals(t.get("_worker"))) {
            throw Call.fail("无权查看该任务的交付");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> d = (Map<String, Object>) db.table("jiaofu").get(s(t.get("Guid")));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("QuaContent", d == null ? "" : d.get("QuaContent"));
        r.put("QuaImgs", d == null ? "" : d.get("QuaImgs"));
        r.put("CreateTime", d == null ? "" : d.get("CreateTime"));
        return List.of(r);
    }

    /**
     * yanshou: token (the publisher), taskid, status "10" (DetailMemberActivity 通过TA) or "9" with content, the reason
     * (CheckRefusedActivity 驳回). ds[0].msg: DetailMemberActivity goes on to a payment when it contains "16".
     */
    private Object check(Call c) throws Backend.Refusal {
        String me = c.userId();
        Map<String, Object> t = needTask(c);
        if (!me.equals(t.get("UserID"))) {
            throw Call.fail("只有任务的发布人可以验收");
        }
        if (!s(t.get("Status")).equals("8")) {
            throw Call.fail("该任务当前没有待验收的交付");
        }
        String taskid = s(t.get("Guid"));
        String worker = s(t.get("_worker"));
        if (c.p("status").equals("10")) {
            t.put("Status", "10");
            db.message(worker, "验收通过", "任务「" + t.get("TaskName") + "」已验收通过，请申请结算", "207", taskid);
            return Call.msg("验收成功");
        }
        if (!c.p("status").equals("9")) {
            throw Call.fail("未知的操作");
        }
        String reason = c.need("content", "驳回原因不能为空");
        t.put("Status", "9");
        t.put("_refuse", reason);
        db.message(worker, "验收被驳回", "任务「" + t.get("TaskName") + "」的交付被驳回，原因：" + reason + "。请修改后重新交付",
                "208", taskid);
        return Call.msg("已驳回");
    }

    /**
     * jiesuan1 (ApplyBillActivity from jiesuan): token (the worker), taskid, content, imgs (the proof pictures). The
     * stand-in settles at once: Status 12, the hired price goes to the worker's amount, a "jiesuan" row for him and a
     * "xiaofei" row (paid from the balance, a task payment: attach_type 200) for the publisher.
     */
    private Object settle(Call c) throws Backend.Refusal {
        String me = c.userId();
        Map<String, Object> t = needTask(c);
        if (!me.equals(t.get("_worker"))) {
            throw Call.fail("只有中标的服务商可以申请结算");
        }
        String status = s(t.get("Status"));
        if (!status.equals("10") && !status.equals("13")) {
            throw Call.fail(num(status) >= 11 && num(status) <= 14 ? "该任务已结算" : "任务验收通过后才能申请结算");
        }
        String content = c.need("content", "请填写说明");
        String imgs = c.need("imgs", "请上传图片");
        String taskid = s(t.get("Guid"));
        Map<String, Object> b = hiredBidOf(taskid);
        BigDecimal money = decimal(b != null ? b.get("Money") : t.get("TaskMoney")).setScale(2, RoundingMode.HALF_UP);
        String value = money.toPlainString();

        Map<String, Object> worker = db.users.get(me);
        worker.put("amount", decimal(worker.get("amount")).add(money).setScale(2, RoundingMode.HALF_UP).toPlainString());
        t.put("Status", "12");

        String id = db.newId();
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("TaskId", taskid);
        j.put("TaskName", t.get("TaskName"));
        j.put("PostDate", Backend.now());
        j.put("Money", value);
        j.put("Status", "12");
        j.put("inde", String.valueOf(count("jiesuan", me) + 1));
        j.put("_user", me);
        j.put("_task", taskid);
        j.put("_content", content);
        j.put("_imgs", imgs);
        db.table("jiesuan").put(id, j);

        String publisher = s(t.get("UserID"));
        String xid = db.newId();
        Map<String, Object> x = new LinkedHashMap<>();
        x.put("value", value);
        x.put("add_time", Backend.now());
        x.put("attach_type", "200");
        x.put("payment_id", "0");
        x.put("remark", "任务「" + t.get("TaskName") + "」结算给" + nick(worker));
        x.put("_user", publisher);
        x.put("_task", taskid);
        db.table("xiaofei").put(xid, x);

        db.message(me, "结算完成", "任务「" + t.get("TaskName") + "」已结算，￥" + value + "已转入您的钱包", "209", taskid);
        db.message(publisher, "交易完成", "任务「" + t.get("TaskName") + "」已结算给服务商（￥" + value + "），请评价服务商", "209", taskid);
        return Call.msg("结算成功，￥" + value + "已转入您的钱包");
    }

    /** getjiesuan (SettlementActivity): token, pagesize, pageindex → the caller's settlements, newest first (SetBean). */
    private Object settlements(Call c) throws Backend.Refusal {
        String me = c.userId();
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> j : newest("jiesuan")) {
            if (me.equals(j.get("_user"))) {
                ds.add(j);
            }
        }
        return page(c, ds);
    }

    /**
     * pingjia (EvaluateActivity): token (the publisher), taskid, s1, s2, s3 (1-5), content, title → a rating of the
     * worker; his s1/s2/s3 become the averages of all his ratings; Status 14; tells him.
     */
    private Object rate(Call c) throws Backend.Refusal {
        Map<String, Object> me = c.user();
        String myId = s(me.get("_id"));
        Map<String, Object> t = needTask(c);
        if (!myId.equals(t.get("UserID"))) {
            throw Call.fail("只有任务的发布人可以评价");
        }
        String status = s(t.get("Status"));
        if (!status.equals("12")) {
            throw Call.fail(status.equals("14") ? "该任务已评价" : "交易完成后才能评价");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[] {"s1", "s2", "s3"}) {
            String v = c.p(k).trim();
            if (!v.matches("[1-5]")) {
                throw Call.fail("请为三项评分");
            }
            r.put(k, v);
        }
        String content = c.need("content", "请填写评价内容");
        String taskid = s(t.get("Guid"));
        String worker = s(t.get("_worker"));
        r.put("content", content);
        r.put("title", c.p("title"));
        r.put("CreateTime", Backend.now());
        r.put("_user", worker);
        r.put("_from", myId);
        r.put("_task", taskid);
        db.table("pingjia").put(db.newId(), r);

        Map<String, Object> u = db.users.get(worker);
        if (u != null) {
            for (String k : new String[] {"s1", "s2", "s3"}) {
                BigDecimal sum = BigDecimal.ZERO;
                int n = 0;
                for (Map<String, Object> p : db.rows("pingjia")) {
                    if (worker.equals(p.get("_user"))) {
                        sum = sum.add(decimal(p.get(k)));
                        n++;
                    }
                }
                u.put(k, sum.divide(BigDecimal.valueOf(n), 1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
            }
        }
        t.put("Status", "14");
        db.message(worker, "收到评价", nick(me) + "评价了任务「" + t.get("TaskName") + "」：完成质量" + r.get("s1") + "，工作速度"
                + r.get("s2") + "，服务态度" + r.get("s3"), "210", taskid);
        return Call.msg("评价成功");
    }

    /** getpingjia1 (EvaluateActivity's header): taskid → ds[0] {taskname, taskmoney, PostDate: when it was settled}. */
    private Object rateHeader(Call c) throws Backend.Refusal {
        Map<String, Object> t = needTask(c);
        String date = "";
        for (Map<String, Object> j : db.rows("jiesuan")) {
            if (s(t.get("Guid")).equals(j.get("_task"))) {
                date = s(j.get("PostDate"));
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("taskname", t.get("TaskName"));
        r.put("taskmoney", t.get("TaskMoney"));
        r.put("PostDate", date);
        return List.of(r);
    }

    /**
     * getpingjia (ContentFragment shop page 评价详情): userid, pagesize, pageindex → the ratings he received, newest
     * first (ShopEvalutionBean: the rater's avatar and nick_name, content, s1-s3, CreateTime).
     */
    private Object ratings(Call c) throws Backend.Refusal {
        String user = c.need("userid", "缺少用户");
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> p : newest("pingjia")) {
            if (user.equals(p.get("_user"))) {
                Map<String, Object> from = db.users.get(s(p.get("_from")));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("avatar", from == null ? "" : s(from.get("avatar")));
                r.put("nick_name", nick(from));
                r.putAll(Backend.pick(p, "content", "s1", "s2", "s3", "CreateTime"));
                ds.add(r);
            }
        }
        return page(c, ds);
    }

    /**
     * getorderhistory (ContentFragment shop page 交易记录): userid, pagesize, pageindex → the deals he took part in
     * (hired tasks, Status 7-14, as worker or publisher), newest first (ShopDealBean: the other party's avatar and
     * nick_name, Status, TaskName, Money the hired price).
     */
    private Object deals(Call c) throws Backend.Refusal {
        String user = c.need("userid", "缺少用户");
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> t : newest("task")) {
            String worker = s(t.get("_worker"));
            String publisher = s(t.get("UserID"));
            if (worker.isEmpty() || num(s(t.get("Status"))) < 7 || (!user.equals(worker) && !user.equals(publisher))) {
                continue;
            }
            Map<String, Object> other = db.users.get(user.equals(worker) ? publisher : worker);
            Map<String, Object> b = hiredBidOf(s(t.get("Guid")));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("avatar", other == null ? "" : s(other.get("avatar")));
            r.put("nick_name", nick(other));
            r.put("Status", t.get("Status"));
            r.put("TaskName", t.get("TaskName"));
            r.put("Money", b == null ? t.get("TaskMoney") : b.get("Money"));
            ds.add(r);
        }
        return page(c, ds);
    }

    // ------------------------------------------------------------------ favourites and footprints

    /**
     * addcollect: token, attach_id, attach_type ("200" a task: DetailTaskActivity; "100" a shop, i.e. a user:
     * MineIssueActivity) → toggles the favourite; ds[0].msg 收藏成功 / 取消收藏.
     */
    private Object collect(Call c) throws Backend.Refusal {
        String me = c.userId();
        String id = c.need("attach_id", "收藏对象不能为空");
        String type = c.p("attach_type").equals("100") ? "100" : "200";
        if (type.equals("100") ? !db.users.containsKey(id) : task(id) == null) {
            throw Call.fail(type.equals("100") ? "该店铺不存在" : "任务不存在");
        }
        if (type.equals("100") && id.equals(me)) {
            throw Call.fail("不能收藏自己的店铺");
        }
        String rowId = null;
        for (Map.Entry<String, Object> e : db.table("collect").entrySet()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> r = (Map<String, Object>) e.getValue();
            if (me.equals(r.get("_user")) && id.equals(r.get("attach_id")) && type.equals(r.get("attach_type"))) {
                rowId = e.getKey();
            }
        }
        if (rowId != null) {
            db.table("collect").remove(rowId);
            return Call.msg("取消收藏");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("_user", me);
        r.put("attach_id", id);
        r.put("attach_type", type);
        r.put("add_time", Backend.now());
        db.table("collect").put(db.newId(), r);
        return Call.msg("收藏成功");
    }

    /**
     * getcollect (ContentFragment 我的收藏): token, attach_type ("200" tasks, "100" shops), pagesize, pageindex → the
     * caller's favourites, newest first (CollBean: guid, Imgs, TaskName, TaskMoney, Title the category, Status for a
     * task; gid, avatar, UserType, nick_name, GroupDesc, CustomDesc for a shop).
     */
    private Object collected(Call c) throws Backend.Refusal {
        String me = c.userId();
        String type = c.p("attach_type").equals("100") ? "100" : "200";
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> f : newest("collect")) {
            if (!me.equals(f.get("_user")) || !type.equals(f.get("attach_type"))) {
                continue;
            }
            String id = s(f.get("attach_id"));
            Map<String, Object> r = new LinkedHashMap<>();
            if (type.equals("200")) {
                Map<String, Object> t = task(id);
                if (t == null) {
                    continue;
                }
                r.put("guid", id);
                r.putAll(Backend.pick(t, "Imgs", "TaskName", "TaskMoney"));
                r.put("Title", className(s(t.get("Class"))));
                r.put("Status", t.get("Status"));
            } else {
                Map<String, Object> u = db.users.get(id);
                if (u == null) {
                    continue;
                }
                r.put("gid", id);
                r.put("avatar", s(u.get("avatar")));
                r.put("UserType", userType(id));
                r.put("nick_name", nick(u));
                r.put("GroupDesc", s(u.get("GroupDesc")));
                r.put("CustomDesc", s(u.get("CustomDesc")));
            }
            ds.add(r);
        }
        return page(c, ds);
    }

    /**
     * gethistory (FootMarksAcitivity): token, pageindex (no pagesize: all of them) → the tasks the caller viewed,
     * latest visit first (FootMarksBean; TaskCreateTime the visit, "yyyy/MM/dd HH:mm:ss": the screen heads the list
     * with its year and month).
     */
    private Object footprints(Call c) throws Backend.Refusal {
        String me = c.userId();
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> h : newest("history")) {
            Map<String, Object> t = task(s(h.get("_task")));
            if (t == null || !me.equals(h.get("_user"))) {
                continue;
            }
            Map<String, Object> r = Backend.pick(t, "Guid", "Imgs", "TaskName", "TaskMoney");
            r.put("Title", className(s(t.get("Class"))));
            r.put("TaskCreateTime", h.get("time"));
            ds.add(r);
        }
        return page(c, ds);
    }

    private void footprint(String user, String taskid) {
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("_user", user);
        h.put("_task", taskid);
        h.put("time", time());
        String key = user + "|" + taskid;
        db.table("history").remove(key); // one per user and task, the latest visit last
        db.table("history").put(key, h);
    }

    private Map<String, Object> collectRow(String user, String id, String type) {
        for (Map<String, Object> r : db.rows("collect")) {
            if (user.equals(r.get("_user")) && id.equals(r.get("attach_id")) && type.equals(r.get("attach_type"))) {
                return r;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ bids

    private Map<String, Object> newBid(String taskid, String user, String money, String days, String youshi,
            String solution, String delivery, String other, String status) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("UserId", user);
        b.put("Money", money);
        b.put("WorkDay", days);
        b.put("YouShi", youshi);
        b.put("Solution", solution);
        b.put("Delivery", delivery);
        b.put("OtherDesc", other);
        b.put("_task", taskid);
        b.put("_user", user);
        b.put("_status", status);
        b.put("_time", Backend.now());
        db.table("bid").put(db.newId(), b);
        return b;
    }

    /** Hires the bidder: his bid "3", the others still waiting "2" (each told), the task Status 7 with _worker. */
    private void hireBid(Map<String, Object> t, Map<String, Object> hired) {
        String taskid = s(t.get("Guid"));
        hired.put("_status", "3");
        for (Map<String, Object> b : bidsOf(taskid)) {
            if (b != hired && s(b.get("_status")).equals("1")) {
                b.put("_status", "2");
                db.message(s(b.get("_user")), "竞标未中", "任务「" + t.get("TaskName") + "」已选定其他服务商，感谢您的参与", "205", taskid);
            }
        }
        t.put("Status", "7");
        t.put("_worker", hired.get("_user"));
        t.put("_hired", Backend.now());
        Map<String, Object> publisher = db.users.get(s(t.get("UserID")));
        db.message(s(hired.get("_user")), "您已中标", "恭喜！" + nick(publisher) + "雇佣您完成任务「" + t.get("TaskName")
                + "」（￥" + hired.get("Money") + "），请按时交付", "204", taskid);
    }

    private List<Map<String, Object>> bidsOf(String taskid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : db.rows("bid")) {
            if (taskid.equals(b.get("_task"))) {
                list.add(b);
            }
        }
        return list;
    }

    private Map<String, Object> bidOf(String taskid, String user) {
        for (Map<String, Object> b : bidsOf(taskid)) {
            if (user.equals(b.get("_user"))) {
                return b;
            }
        }
        return null;
    }

    private Map<String, Object> hiredBidOf(String taskid) {
        for (Map<String, Object> b : bidsOf(taskid)) {
            if (s(b.get("_status")).equals("3")) {
                return b;
            }
        }
        return null;
    }

    /** A user's mean rating, for sorting bidders ("5" each when never rated). */
    private BigDecimal score(String user) {
        Map<String, Object> u = db.users.get(user);
        BigDecimal sum = BigDecimal.ZERO;
        for (String k : new String[] {"s1", "s2", "s3"}) {
            sum = sum.add(u == null || s(u.get(k)).isEmpty() ? BigDecimal.valueOf(5) : decimal(u.get(k)));
        }
        return sum;
    }

    // ------------------------------------------------------------------ helpers

    @SuppressWarnings("unchecked")
    private Map<String, Object> task(String id) {
        return id == null || id.isEmpty() ? null : (Map<String, Object>) db.table("task").get(id);
    }

    private Map<String, Object> needTask(Call c) throws Backend.Refusal {
        Map<String, Object> t = task(c.need("taskid", "缺少任务编号").trim());
        if (t == null) {
            throw Call.fail("任务不存在");
        }
        return t;
    }

    /** The signed-in caller, or null when no token or a stale one is sent (reading a task needs no login). */
    private Map<String, Object> viewer(Call c) {
        if (c.p("token").isEmpty()) {
            return null;
        }
        try {
            return c.user();
        } catch (Backend.Refusal r) {
            return null;
        }
    }

    /** The rows of a table, newest first (tables keep the order rows were put in). */
    private List<Map<String, Object>> newest(String table) {
        List<Map<String, Object>> list = db.rows(table);
        Collections.reverse(list);
        return list;
    }

    private int count(String table, String user) {
        int n = 0;
        for (Map<String, Object> r : db.rows(table)) {
            if (user.equals(r.get("_user"))) {
                n++;
            }
        }
        return n;
    }

    /** The page the caller asks for (pagesize, pageindex from 1); all rows when it sends no page size. */
    private static List<Map<String, Object>> page(Call c, List<Map<String, Object>> rows) {
        int size = num(c.p("pagesize"));
        if (size <= 0) {
            return rows;
        }
        int index = Math.max(1, num(c.p("pageindex")));
        int from = (int) Math.min((long) (index - 1) * size, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
    }

    /**
     * Whether a task's address ("" 全国, "省", "省_市", "省_市_区") lies in the area asked for ("" or "全国" all):
     * one is a part of the other, so a city sees the tasks of its districts, of its province as a whole and of all
     * the country. 省/市 suffixes are ignored ("四川省_成都市" is "四川_成都").
     */
    static boolean inArea(String taskAddress, String area) {
        area = area == null ? "" : area.trim();
        if (area.isEmpty() || area.equals("全国") || taskAddress.trim().isEmpty()) {
            return true;
        }
        String[] a = taskAddress.trim().split("_");
        String[] b = area.split("_");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (!place(a[i]).equals(place(b[i])) && !place(a[i]).equals("不限") && !place(b[i]).equals("不限")) {
                return false;
            }
        }
        return true;
    }

    private static String place(String s) {
        s = s.trim();
        return s.length() > 2 && (s.endsWith("省") || s.endsWith("市")) ? s.substring(0, s.length() - 1) : s;
    }

    /** Category id → {name, the id of its top category ("" for a top one)}, from data.json's "fenlei" (getfenlei). */
    @SuppressWarnings("unchecked")
    private Map<String, String[]> categories() {
        Map<String, String[]> out = new HashMap<>();
        Object list = db.data.get("fenlei");
        for (Object o : list instanceof List ? (List<Object>) list : List.of()) {
            Map<String, Object> top = o instanceof Map ? (Map<String, Object>) o : Map.of();
            String key = s(top.get("Key")); // "id/name"
            if (!key.contains("/")) {
                continue;
            }
            String id = key.substring(0, key.indexOf('/'));
            out.put(id, new String[] {key.substring(key.indexOf('/') + 1), ""});
            Object subs = top.get("Value");
            for (Object x : subs instanceof List ? (List<Object>) subs : List.of()) {
                if (x instanceof Map) {
                    Map<String, Object> sub = (Map<String, Object>) x;
                    out.put(s(sub.get("Key")), new String[] {s(sub.get("Value")), id});
                }
            }
        }
        return out;
    }

    /** A category's name (its id when data.json does not know it). */
    private String className(String id) {
        String[] c = categories().get(id);
        return c == null ? id : c[0];
    }

    private String userType(String userId) {
        Map<String, Object> u = db.users.get(userId);
        String t = u == null ? "" : s(u.get("UserType"));
        return t.matches("[0-9]+") ? t : "0"; // the adapters parse it as an int
    }

    private static String nick(Map<String, Object> u) {
        if (u == null) {
            return "";
        }
        String n = s(u.get("nick_name"));
        return n.isEmpty() ? s(u.get("_tel")) : n;
    }

    /** Now, as the task lists show times: "yyyy/MM/dd HH:mm:ss" (their adapters look for the "/"). */
    private static String time() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    /** A positive amount the user typed, at most two decimals. */
    private static BigDecimal positive(String text, String what) throws Backend.Refusal {
        BigDecimal v;
        try {
            v = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw Call.fail(what + "格式不正确");
        }
        if (v.signum() <= 0) {
            throw Call.fail(what + "必须大于0");
        }
        if (v.stripTrailingZeros().scale() > 2) {
            throw Call.fail(what + "最多保留两位小数");
        }
        return v;
    }

    private static BigDecimal decimal(Object o) {
        try {
            return new BigDecimal(s(o).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** A value as text; a whole number Gson read from data.json as 101.0 gives "101". */
    private static String s(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? "" : String.valueOf(o);
    }

    private static String or(String a, String b) {
        return a.isEmpty() ? b : a;
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
