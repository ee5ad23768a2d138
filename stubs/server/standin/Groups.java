package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Friends, the supervision of tasks and their work orders.
 * <ul>
 * <li>friends: getmygroups, yaoqing, accpaddgroup, delgroups; a task's supervision group: addustogroup,
 * removeusfromgroup, getusbygroup (TeamBean rows);</li>
 * <li>supervision: gettaskbygroups / 1 / 2 (SupTaskBean + ManageBean rows), getjianguan (SupEvaBean rows),
 * addjianguan2 (photo), addjianguan (a post);</li>
 * <li>work orders: gettasknames, getgongdanlist (ListWorkBean rows), faqigongdan2 (photo), faqigongdan1 (a work order),
 * getlabel (PiZhuBean rows), receiptwod (an annotation).</li>
 * </ul>
 * Own tables: "friend" (both sides of a friendship), "invite" (invitations, the attach_id of their 105 message),
 * "sgroup" (members of a task's supervision group), "jianguan" (supervision posts), "gongdan" (work orders),
 * "pizhu" (annotations of work orders). Each row keeps its owners in "_" keys.
 */
public class Groups {
    private final Backend db;

    public Groups(Backend db) {
        this.db = db;

        // ---- friends ----
        db.on("getmygroups", this::getmygroups);
        db.on("yaoqing", this::yaoqing);
        db.on("accpaddgroup", this::accpaddgroup);
        db.on("delgroups", this::delgroups);
        db.on("addustogroup", this::addustogroup);
        db.on("removeusfromgroup", this::removeusfromgroup);
        db.on("getusbygroup", this::getusbygroup);

        // ---- supervision ----
        db.on("gettaskbygroups", c -> taskList(c, "issue"));
        db.on("gettaskbygroups1", c -> taskList(c, "order"));
        db.on("gettaskbygroups2", c -> taskList(c, "team"));
        db.on("getjianguan", this::getjianguan);
        db.on("addjianguan2", this::photo);
        db.on("addjianguan", this::addjianguan);

        // ---- work orders ----
        db.on("gettasknames", this::gettasknames);
        db.on("getgongdanlist", this::getgongdanlist);
        db.on("faqigongdan2", this::photo);
        db.on("faqigongdan1", this::faqigongdan1);
        db.on("getlabel", this::getlabel);
        db.on("receiptwod", this::receiptwod);
    }

    // ================= friends =================

    /** My friends (TeamBean rows); with a taskid, isselect tells who is in that task's supervision group. */
    private Object getmygroups(Call c) throws Exception {
        String me = me(c);
        String taskid = c.p("taskid");
        List<Map<String, Object>> ds = new ArrayList<>();
        for (String id : friendsOf(me)) {
            Map<String, Object> u = db.users.get(id);
            if (u != null) {
                ds.add(member(u, !taskid.isEmpty() && inGroup(taskid, id) ? "1" : "0"));
            }
        }
        return ds;
    }

    /** Invites a user (by phone, or else by nick name) to be my friend: an invitation and a 105 message to him. */
    private Object yaoqing(Call c) throws Exception {
        Map<String, Object> meRow = c.user();
        String me = id(meRow);
        String phone = c.need("phone", "请输入要邀请的好友手机号").trim();
        Map<String, Object> target = findUser(phone);
        if (target == null) {
            throw new Backend.Refusal("not_exists", "该用户不存在，请确认手机号");
        }
        String to = id(target);
        if (to.equals(me)) {
            throw Call.fail("不能邀请自己");
        }
        if (areFriends(me, to)) {
            throw Call.fail("对方已经是您的好友");
        }
        Map<String, Object> inv = null;
        for (Map<String, Object> r : db.rows("invite")) {
            if (me.equals(r.get("_from")) && to.equals(r.get("_to")) && "0".equals(r.get("_state"))) {
                inv = r; // still waiting: send the message again for the same invitation
            }
        }
        if (inv == null) {
            inv = new LinkedHashMap<>();
            String id = db.newId();
            inv.put("Id", id);
            inv.put("CreateTime", Backend.now());
            inv.put("_from", me);
            inv.put("_to", to);
            inv.put("_state", "0"); // 0 waiting, 1 accepted
            db.table("invite").put(id, inv);
        }
        db.message(to, "好友邀请", name(meRow) + "（" + s(meRow.get("_tel")) + "）邀请您成为好友，同意后可以互相邀请参与项目监管",
                "105", s(inv.get("Id")));
        return Call.msg("邀请已发送，等待对方同意");
    }

    /** Accepts the invitation of a 105 message (msgid): both become friends, the message is read. */
    @SuppressWarnings("unchecked")
    private Object accpaddgroup(Call c) throws Exception {
        Map<String, Object> meRow = c.user();
        String me = id(meRow);
        String msgid = c.need("msgid", "消息不存在");
        Map<String, Object> msg = (Map<String, Object>) db.table("msg").get(msgid);
        if (msg == null || !me.equals(msg.get("_user")) || !"105".equals(msg.get("system_type"))) {
            throw Call.fail("邀请不存在或已删除");
        }
        Map<String, Object> inv = (Map<String, Object>) db.table("invite").get(s(msg.get("attach_id")));
        if (inv == null || !me.equals(inv.get("_to"))) {
            throw Call.fail("邀请不存在或已失效");
        }
        String from = s(inv.get("_from"));
        if (!db.users.containsKey(from)) {
            throw Call.fail("邀请人已不存在");
        }
        msg.put("is_read", "1");
        if (!"0".equals(inv.get("_state")) || areFriends(me, from)) {
            inv.put("_state", "1");
            return Call.msg("你们已经是好友了");
        }
        inv.put("_state", "1");
        befriend(me, from);
        db.message(from, "好友邀请已同意", name(meRow) + " 已同意您的好友邀请", "106", me);
        return Call.msg("已同意邀请，你们已成为好友");
    }

    /** Removes friends (targetids, comma separated), on both sides. */
    private Object delgroups(Call c) throws Exception {
        String me = me(c);
        List<String> ids = ids(c.need("targetids", "请选择要删除的好友"));
        for (String id : ids) {
            if (!areFriends(me, id)) {
                throw Call.fail("对方不是您的好友");
            }
        }
        for (String id : ids) {
            db.table("friend").remove(me + "|" + id);
            db.table("friend").remove(id + "|" + me);
        }
        return Call.msg("删除成功");
    }

    /** Adds friends (targetuids) to the supervision group of a task (taskid); the task's publisher or worker does it. */
    private Object addustogroup(Call c) throws Exception {
        Map<String, Object> meRow = c.user();
        String me = id(meRow);
        Map<String, Object> task = task(c.need("taskid", "任务不存在"));
        String taskid = s(task.get("Guid"));
        checkOwner(task, me);
        List<String> ids = ids(c.need("targetuids", "请选择监管成员"));
        for (String id : ids) {
            if (!db.users.containsKey(id)) {
                throw Call.fail("用户不存在");
            }
            if (!areFriends(me, id)) {
                throw Call.fail("只能添加您的好友为监管成员");
            }
        }
        for (String id : ids) {
            String key = taskid + "|" + id;
            if (db.table("sgroup").containsKey(key) || isParty(task, id)) {
                continue;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("CreateTime", Backend.now());
            r.put("_task", taskid);
            r.put("_user", id);
            r.put("_by", me);
            r.put("_status", c.p("status"));
            db.table("sgroup").put(key, r);
            db.message(id, "项目监管邀请", name(meRow) + " 邀请您监管项目“" + s(task.get("TaskName")) + "”", "212", taskid);
        }
        return Call.msg("监管成员添加成功");
    }

    /** Removes members (targetuids) from the supervision group of a task (taskid). */
    private Object removeusfromgroup(Call c) throws Exception {
        String me = me(c);
        Map<String, Object> task = task(c.need("taskid", "任务不存在"));
        checkOwner(task, me);
        String taskid = s(task.get("Guid"));
        for (String id : ids(c.need("targetuids", "请选择要移除的监管成员"))) {
            db.table("sgroup").remove(taskid + "|" + id);
        }
        return Call.msg("监管成员移除成功");
    }

    /** The members of a task's supervision group (TeamBean rows, isselect "1"). */
    private Object getusbygroup(Call c) throws Exception {
        me(c);
        String taskid = c.need("taskid", "任务不存在");
        List<Map<String, Object>> ds = new ArrayList<>();
        for (String id : groupOf(taskid)) {
            Map<String, Object> u = db.users.get(id);
            if (u != null) {
                ds.add(member(u, "1"));
            }
        }
        return ds;
    }

    // ================= supervision =================

    /**
     * Supervised tasks of one kind (SupTaskBean rows, which also carry the ManageBean keys Imgs, count and i):
     * "issue" (近期提交) the tasks I published or work on, latest activity first;
     * "order" (项目单生成 / 项目反馈列表) the hired tasks in progress (Status 7..13) I am a party of;
     * "team" (团队) the tasks whose supervision group I was added to.
     * ProgramManageActivity may send order = "hot desc" | "begin desc" | "order desc".
     */
    private Object taskList(Call c, String kind) throws Exception {
        String me = me(c);
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (Map<String, Object> t : db.rows("task")) {
            String status = s(t.get("Status"));
            boolean party = me.equals(t.get("UserID")) || me.equals(t.get("_worker"));
            boolean ok;
            if (kind.equals("issue")) {
                ok = party && num(status) >= 5 && !status.equals("6");
            } else if (kind.equals("order")) {
                ok = party && !s(t.get("_worker")).isEmpty() && num(status) >= 7 && num(status) <= 13;
            } else {
                ok = inGroup(s(t.get("Guid")), me);
            }
            if (ok) {
                tasks.add(t);
            }
        }
        Collections.reverse(tasks); // newest first when the keys tie
        String order = c.p("order");
        Comparator<Map<String, Object>> by;
        if (order.startsWith("hot")) {
            by = Comparator.comparingInt(t -> -activity(s(t.get("Guid"))));
        } else if (order.startsWith("begin")) {
            // the hiring time when the task keeps one, else its publishing time
            by = Comparator.comparing((Map<String, Object> t) -> slash(s(t.get(t.get("_hired") != null ? "_hired" : "TaskCreateTime")))).reversed();
        } else {
            by = Comparator.comparing((Map<String, Object> t) -> lastActivity(t)).reversed();
        }
        tasks.sort(by);
        List<Map<String, Object>> ds = new ArrayList<>();
        int i = 0;
        for (Map<String, Object> t : tasks) {
            String taskid = s(t.get("Guid"));
            Map<String, Object> pub = db.users.get(s(t.get("UserID")));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("Guid", taskid);
            r.put("UserId", s(t.get("UserID")));
            r.put("TaskName", s(t.get("TaskName")));
            r.put("Date", slash(s(t.get("TaskCreateTime"))));
            r.put("WorkDay", s(t.get("TaskWorkDay")));
            r.put("Money", s(t.get("TaskMoney")));
            r.put("TaskContent", s(t.get("TaskContent")));
            r.put("avatar", pub == null ? "" : s(pub.get("avatar")));
            r.put("UserType", pub == null ? "" : s(pub.get("UserType")));
            r.put("Status", groupOf(taskid).isEmpty() ? "0" : "1"); // 0: no supervision group yet (开始监管)
            r.put("Address", s(t.get("TaskAddress")));
            r.put("Imgs", s(t.get("Imgs")));
            r.put("count", String.valueOf(count("gongdan", taskid)));
            r.put("i", String.valueOf(++i));
            ds.add(r);
        }
        return page(ds, c);
    }

    /** The supervision posts of a task (SupEvaBean rows), newest first. */
    private Object getjianguan(Call c) throws Exception {
        me(c);
        Map<String, Object> task = task(c.need("taskid", "任务不存在"));
        String taskid = s(task.get("Guid"));
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> p : newestFirst("jianguan", "_task", taskid)) {
            Map<String, Object> u = db.users.get(s(p.get("_user")));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("avatar", u == null ? "" : s(u.get("avatar")));
            r.put("nick_name", u == null ? "" : name(u));
            r.put("TaskAddress", s(task.get("TaskAddress")));
            r.put("CreateTime", s(p.get("CreateTime")));
            r.put("OrderContent", s(p.get("OrderContent")));
            r.put("UserType", u == null ? "" : s(u.get("UserType")));
            r.put("OrderImgs", s(p.get("OrderImgs")));
            ds.add(r);
        }
        return page(ds, c);
    }

    /** A photo upload (addjianguan2, faqigongdan2): the stored name in ds[0].msg. */
    private Object photo(Call c) throws Exception {
        me(c);
        return Call.msg(db.saveImage(c.p("photo")));
    }

    /** A supervision post (taskid, title, content, imgs) by a party or a member of the group; a 212 message to the parties. */
    private Object addjianguan(Call c) throws Exception {
        Map<String, Object> meRow = c.user();
        String me = id(meRow);
        Map<String, Object> task = task(c.need("taskid", "任务不存在"));
        String taskid = s(task.get("Guid"));
        if (!isParty(task, me) && !inGroup(taskid, me)) {
            throw Call.fail("您不是该项目的监管成员");
        }
        String content = c.need("content", "请对监管任务填写内容");
        Map<String, Object> r = new LinkedHashMap<>();
        String id = db.newId();
        r.put("Id", id);
        r.put("Title", c.p("title"));
        r.put("OrderContent", content);
        r.put("OrderImgs", c.p("imgs"));
        r.put("CreateTime", slash(Backend.now()));
        r.put("_task", taskid);
        r.put("_user", me);
        db.table("jianguan").put(id, r);
        notifyParties(task, me, "项目监管", name(meRow) + " 在项目“" + s(task.get("TaskName")) + "”发表了监管留言：" + content, "212");
        return Call.msg("发表成功");
    }

    // ================= work orders =================

    /** The hired tasks I am a party of, or supervise (Guid, TaskName): the tasks I can raise a work order for. */
    private Object gettasknames(Call c) throws Exception {
        String me = me(c);
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> t : db.rows("task")) {
            if (!s(t.get("_worker")).isEmpty() && (isParty(t, me) || inGroup(s(t.get("Guid")), me))) {
                ds.add(Backend.pick(t, "Guid", "TaskName"));
            }
        }
        Collections.reverse(ds);
        return ds;
    }

    /**
     * The work orders of a task (ListWorkBean rows), newest first. Type is "服务商" for those the worker raised,
     * "发布方" for the others. An optional which = "fuwu" | "fabu" (ListWorkActivity's look_fuwu / look_fabu tabs)
     * keeps only the one kind; "all" or none gives all.
     */
    private Object getgongdanlist(Call c) throws Exception {
        me(c);
        Map<String, Object> task = task(c.need("taskid", "任务不存在"));
        String which = c.p("which");
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> o : newestFirst("gongdan", "_task", s(task.get("Guid")))) {
            boolean fuwu = "服务商".equals(o.get("Type"));
            if ((which.equals("fuwu") && !fuwu) || (which.equals("fabu") && fuwu)) {
                continue;
            }
            Map<String, Object> u = db.users.get(s(o.get("_user")));
            Map<String, Object> r = Backend.pick(o, "Id", "OrderImgs", "CreateTime", "OrderContent", "Type");
            r.put("nick_name", u == null ? "" : name(u));
            r.put("avatar", u == null ? "" : s(u.get("avatar")));
            ds.add(r);
        }
        return page(ds, c);
    }

    /** A new work order (taskid, title, content, imgs, status) by a party or a supervisor; a 213 message to the parties. */
    private Object faqigongdan1(Call c) throws Exception {
        Map<String, Object> meRow = c.user();
        String me = id(meRow);
        Map<String, Object> task = task(c.need("taskid", "请选择任务"));
        String taskid = s(task.get("Guid"));
        if (!isParty(task, me) && !inGroup(taskid, me)) {
            throw Call.fail("您不是该项目的成员，不能发起工单");
        }
        String content = c.need("content", "请填写工单内容");
        Map<String, Object> r = new LinkedHashMap<>();
        String id = db.newId();
        r.put("Id", id);
        r.put("Title", c.p("title").isEmpty() ? content : c.p("title"));
        r.put("OrderContent", content);
        r.put("OrderImgs", c.p("imgs"));
        r.put("CreateTime", slash(Backend.now()));
        r.put("Type", me.equals(task.get("_worker")) ? "服务商" : "发布方");
        r.put("_task", taskid);
        r.put("_user", me);
        r.put("_status", c.p("status")); // 2 raised by the managing side, 1 an ordinary one
        db.table("gongdan").put(id, r);
        notifyParties(task, me, "新工单", name(meRow) + " 为项目“" + s(task.get("TaskName")) + "”发起了工单：" + content, "213");
        return Call.msg("工单发起成功");
    }

    /** The annotations of a work order (oid) as PiZhuBean rows, newest first. */
    private Object getlabel(Call c) throws Exception {
        me(c);
        Map<String, Object> order = order(c.need("oid", "工单不存在"));
        List<Map<String, Object>> ds = new ArrayList<>();
        for (Map<String, Object> p : newestFirst("pizhu", "_order", s(order.get("Id")))) {
            Map<String, Object> u = db.users.get(s(p.get("_user")));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("avatar", u == null ? "" : s(u.get("avatar")));
            r.put("nick_name", u == null ? "" : name(u));
            r.put("Type", s(p.get("Type")));
            r.put("ReceiptContent", s(p.get("ReceiptContent")));
            r.put("CreateTime", s(p.get("CreateTime")));
            r.put("OrderImgs", s(p.get("OrderImgs")));
            ds.add(r);
        }
        return page(ds, c);
    }

    /** An annotation of a work order (gdid, status 1/2/3, content, imgs when sent); a 213 message to its author. */
    private Object receiptwod(Call c) throws Exception {
        Map<String, Object> meRow = c.user();
        String me = id(meRow);
        Map<String, Object> order = order(c.need("gdid", "工单不存在"));
        String taskid = s(order.get("_task"));
        Map<String, Object> task = task(taskid);
        if (!isParty(task, me) && !inGroup(taskid, me)) {
            throw Call.fail("您不是该项目的成员，不能批注");
        }
        String status = c.need("status", "请选择批注结果");
        if (!status.equals("1") && !status.equals("2") && !status.equals("3")) {
            throw Call.fail("请选择批注结果");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        String id = db.newId();
        r.put("Id", id);
        r.put("Type", status);
        r.put("ReceiptContent", c.p("content"));
        r.put("OrderImgs", c.p("imgs"));
        r.put("CreateTime", slash(Backend.now()));
        r.put("_order", order.get("Id"));
        r.put("_task", taskid);
        r.put("_user", me);
        db.table("pizhu").put(id, r);
        String author = s(order.get("_user"));
        if (!author.equals(me)) {
            db.message(author, "工单批注", name(meRow) + " 批注了您在项目“" + s(task.get("TaskName")) + "”的工单", "213", taskid);
        }
        return Call.msg("批注成功");
    }

    // ================= helpers =================

    private static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A time as these lists show it: 2024/05/01 13:20:00 (ManageLvAdapter, WorkEvaLvAdapter look for the "/"). */
    private static String slash(String time) {
        int sp = time.indexOf(' ');
        return sp < 0 ? time.replace('-', '/') : time.substring(0, sp).replace('-', '/') + time.substring(sp);
    }

    private static String id(Map<String, Object> user) {
        return s(user.containsKey("_id") ? user.get("_id") : user.get("Gid"));
    }

    private static String name(Map<String, Object> user) {
        String n = s(user.get("nick_name"));
        return n.isEmpty() ? s(user.get("_tel")) : n;
    }

    private String me(Call c) throws Backend.Refusal {
        return id(c.user());
    }

    /** The ids of a comma separated list, without blanks. */
    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** A user by phone, or else by a nick name only one user has. */
    private Map<String, Object> findUser(String key) {
        Map<String, Object> byNick = null;
        int nicks = 0;
        for (Map<String, Object> u : db.users.values()) {
            if (key.equals(s(u.get("_tel")))) {
                return u;
            }
            if (key.equals(s(u.get("nick_name")))) {
                byNick = u;
                nicks++;
            }
        }
        return nicks == 1 ? byNick : null;
    }

    /** A TeamBean row. */
    private static Map<String, Object> member(Map<String, Object> u, String isselect) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("gid", id(u));
        r.put("avatar", s(u.get("avatar")));
        r.put("nick_name", name(u));
        r.put("usertype", s(u.get("UserType")));
        r.put("customdesc", s(u.get("CustomDesc")));
        r.put("groupdesc", s(u.get("GroupDesc")));
        r.put("loginname", s(u.get("_tel")));
        r.put("isselect", isselect);
        return r;
    }

    private List<String> friendsOf(String me) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> f : db.rows("friend")) {
            if (me.equals(f.get("_user"))) {
                ids.add(s(f.get("_friend")));
            }
        }
        return ids;
    }

    private boolean areFriends(String a, String b) {
        return db.table("friend").containsKey(a + "|" + b);
    }

    private void befriend(String a, String b) {
        String now = Backend.now();
        for (String[] p : new String[][] {{a, b}, {b, a}}) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("CreateTime", now);
            f.put("_user", p[0]);
            f.put("_friend", p[1]);
            db.table("friend").put(p[0] + "|" + p[1], f);
        }
    }

    private List<String> groupOf(String taskid) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> r : db.rows("sgroup")) {
            if (taskid.equals(r.get("_task"))) {
                ids.add(s(r.get("_user")));
            }
        }
        return ids;
    }

    private boolean inGroup(String taskid, String user) {
        return db.table("sgroup").containsKey(taskid + "|" + user);
    }

    /** The publisher or the hired worker of a task. */
    private static boolean isParty(Map<String, Object> task, String user) {
        return user.equals(s(task.get("UserID"))) || user.equals(s(task.get("_worker")));
    }

    private static void checkOwner(Map<String, Object> task, String me) throws Backend.Refusal {
        if (!isParty(task, me)) {
            throw Call.fail("只有任务的发布者或服务商可以设置监管成员");
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> task(String taskid) throws Backend.Refusal {
        Map<String, Object> t = (Map<String, Object>) db.table("task").get(taskid);
        if (t == null) {
            throw Call.fail("任务不存在");
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> order(String id) throws Backend.Refusal {
        Map<String, Object> o = (Map<String, Object>) db.table("gongdan").get(id);
        if (o == null) {
            throw Call.fail("工单不存在");
        }
        return o;
    }

    /** The rows of a table whose key (as "_task") is owner, newest first. */
    private List<Map<String, Object>> newestFirst(String table, String key, String owner) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : db.rows(table)) {
            if (owner.equals(s(r.get(key)))) {
                list.add(0, r);
            }
        }
        return list;
    }

    private int count(String table, String taskid) {
        return newestFirst(table, "_task", taskid).size();
    }

    /** Posts and work orders of a task: ProgramManageActivity's 按热度. */
    private int activity(String taskid) {
        return count("jianguan", taskid) + count("gongdan", taskid);
    }

    /** The time of a task's latest post or work order, else its publishing time. */
    private String lastActivity(Map<String, Object> task) {
        String taskid = s(task.get("Guid"));
        String last = slash(s(task.get("TaskCreateTime")));
        for (String table : new String[] {"jianguan", "gongdan"}) {
            for (Map<String, Object> r : newestFirst(table, "_task", taskid)) {
                String t = s(r.get("CreateTime"));
                if (t.compareTo(last) > 0) {
                    last = t;
                }
            }
        }
        return last;
    }

    /** A message to the publisher and the worker of a task, except the one who acted. */
    private void notifyParties(Map<String, Object> task, String actor, String title, String content, String type) {
        String taskid = s(task.get("Guid"));
        for (String u : new String[] {s(task.get("UserID")), s(task.get("_worker"))}) {
            if (!u.isEmpty() && !u.equals(actor) && db.users.containsKey(u)) {
                db.message(u, title, content, type, taskid);
            }
        }
    }

    /** One page of a list by pageindex (from 1) and pagesize; the whole list when they are not sent. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> list, Call c) {
        int size = num(c.p("pagesize"));
        int index = Math.max(1, num(c.p("pageindex")));
        if (size <= 0) {
            return list;
        }
        int from = Math.min(list.size(), (index - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }
}
