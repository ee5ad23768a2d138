/*
 * Robolectric tests for the life of a task between a publisher and workers: bidding, sorting and
 * hiring, delivery with refusal and acceptance, settlement, rating, the 我的 lists, and hiring
 * straight from a shop page or the tools. The step helpers below chain: hired runs publish, bid,
 * choose and hire, and settled adds a delivery, its acceptance and a settlement. Steps act as one
 * user at a time. detail, messages and mine log in with the given phone before opening screens, so
 * the signed-in user switches as a test moves between the two sides. Tasks pass between steps as
 * their id string.
 */
package com.norvalia.mashang;

import static com.norvalia.mashang.TaskSteps.filled;
import static com.norvalia.mashang.TaskSteps.opened;
import static com.norvalia.mashang.TaskSteps.row;
import static com.norvalia.mashang.TaskSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import adapter.FriendsLvAdapter;

import home.BidActivity;

import mine.ApplyBillActivity;
import mine.CheckRefusedActivity;
import mine.ChooseBidActivity;
import mine.DetailMemberActivity;
import mine.DetailMsgActivity;
import mine.DetailTaskActivity;
import mine.EvaluateActivity;
import mine.InviteActivity;
import mine.MineIssueActivity;
import mine.MineMsgActivity;
import mine.MineWalletActivity;
import mine.OwnMisstionActivity;
import mine.SettlementActivity;

import utils.FriendlyTime;

import view.customimg.SimpleSampleActivity;

/** Bid, hire, deliver, accept, settle, rate, my tasks and hiring directly: a publisher and workers, signed up here. */
@RunWith(RobolectricTestRunner.class)
public class TaskFlowJobsTest {
    /**
     * One password shared by every user these tests sign up and log in.
     */
    static final String PWD = "pass1234";

    @Test
    public void aBidRaisesTheBidCountAndItsMessageOpensTheTaskForThePublisher() throws Exception {
        String task = publish("13900050021", "厨房插座", "500");
        // The worker's bid returns to the task detail, where the count must rise to one bid.
        DetailTaskActivity shown = bid("13900050022", task, "450", "3");
        Harness.waitFor("the bid count", () -> text(shown, R.id.dettask_people_tv).equals("已收到1个服务商竞标"));
        // The messages are read as the publisher, and row 0 is tapped as the bid's message.
        View messages = messages("13900050021");
        TaskSteps.tap(messages, 0);
        Activity message = opened((Activity) messages.getContext(), DetailMsgActivity.class);
        Harness.tap(message.findViewById(R.id.detmsg_look_btn));
        DetailTaskActivity detail = opened(message, DetailTaskActivity.class);
        Harness.waitFor("the task", () -> text(detail, R.id.dettask_people_tv).equals("已收到1个服务商竞标"));
        assertEquals("厨房插座", text(detail, R.id.dettask_name_tv));
    }

    @Test
    public void aBidOverTheBudgetIsRefused() throws Exception {
        String task = publish("13900050023", "吊灯安装", "200");
        Harness.signUp("13900050024", PWD);
        // The budget is 200 and the bid 250, so submitting must show the over-budget toast.
        BidActivity form = bidForm(detail("13900050024", task), "250", "2");
        ShadowToast.reset();
        Harness.tap(form.findViewById(R.id.bid_submit_btn));
        assertEquals("竞标的价格不能超过雇主的报价", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePublisherSortsTheBidsThreeWaysAndHiresAWorkerWhoSeesItInHisOrders() throws Exception {
        String task = publish("13900050025", "全屋水电", "5000");
        bid("13900050026", task, "4800", "10");
        bid("13900050027", task, "4000", "20");
        // Called after both bids, so the signed-in user is the last bidder, the one asking 4000,
        // and he gets the red avatar. Row 0 after the last sort is his bid, whose large avatar is
        // checked red and who is then hired.
        saveRedAvatar();
        ChooseBidActivity choose = choose("13900050025", task);
        assertEquals("￥4800 ￥4000", prices(choose)); // 工期, shortest first
        // Price sorting toggles: the first tap orders lowest first, and the second tap highest
        // first.
        assertEquals("￥4000 ￥4800", sort(choose, R.id.choose_pirce_tv));
        assertEquals("￥4800 ￥4000", sort(choose, R.id.choose_pirce_tv));
        assertEquals("￥4800 ￥4000", sort(choose, R.id.choose_eva_tv)); // both rated alike: as they came
        // Work days toggle too: 10 days (￥4800) before 20 days (￥4000), then the reverse.
        assertEquals("￥4800 ￥4000", sort(choose, R.id.choose_workday_tv));
        assertEquals("￥4000 ￥4800", sort(choose, R.id.choose_workday_tv));
        TaskSteps.tap(choose.findViewById(R.id.member_gv), 0);
        DetailMemberActivity member = opened(choose, DetailMemberActivity.class);
        Harness.tap(member.findViewById(R.id.memdet_ll)); // the avatar's frame: a touch on the avatar reaches it
        ImageView big = opened(member, SimpleSampleActivity.class).findViewById(R.id.simple_pic_iv);
        Harness.waitFor("the bidder's avatar, large", () -> AccountJobsTest.red(big.getDrawable()));
        accept(member);
        // The hired worker now sees the task waiting for delivery and finds it first among his
        // unfinished orders.
        assertEquals("任务状态：等待交付", state("13900050027", task));
        assertEquals("全屋水电", mine("13900050027", R.id.mine_order_tv, 0));
    }

    @Test
    public void theWorkerDeliversThePublisherRefusesTheWorkerDeliversAgainAndThePublisherAccepts() throws Exception {
        String task = hired("13900050031", "13900050032", "卫生间改水");
        // The ApplyBillActivity title shows which application the button opened; apply has already
        // waited for it to close after submitting.
        assertEquals("申请交付", text(apply("13900050032", task, R.id.dettask_jiaofu_btn), R.id.title_name_tv));
        // One proof photo, from the first delivery.
        DetailMemberActivity check = delivery("13900050031", task, 1);
        assertEquals("驳回TA", text(check, R.id.memdet_refused_tv));
        Harness.tap(check.findViewById(R.id.memdet_refused_tv));
        Activity refuse = opened(check, CheckRefusedActivity.class);
        Harness.type(refuse, R.id.check_reason_ed, "水管接头渗水");
        Harness.tap(refuse.findViewById(R.id.check_refused_btn));
        // Refusing with a reason closes CheckRefusedActivity; the worker's detail then shows the
        // refused state and offers 重新申请交付.
        Harness.waitFor("refusing", refuse::isFinishing);
        assertEquals("任务状态：验收拒绝", state("13900050032", task));
        assertEquals("重新申请交付", text(apply("13900050032", task, R.id.dettask_jiaofu2_btn), R.id.title_name_tv));
        accept(delivery("13900050031", task, 2)); // the first photo kept, the new one added
        assertEquals("任务状态：验收通过", state("13900050032", task));
    }

    @Test
    public void anAlbumPictureWhoseFileIsGoneIsNotAddedToTheDelivery() throws Exception {
        String task = hired("13900050033", "13900050034", "插座更换");
        DetailTaskActivity detail = detail("13900050034", task);
        tap(detail, R.id.dettask_jiaofu_btn);
        ApplyBillActivity a = opened(detail, ApplyBillActivity.class);
        GridView photos = a.findViewById(R.id.bill_gv);
        assertEquals("图片没找到", TaskSteps.pickFromAlbum(a, photos, TaskSteps.GONE));
        assertEquals(1, photos.getAdapter().getCount()); // only the add button
    }

    @Test
    public void theWorkerSettlesAndFindsTheSettlementInHisWallet() throws Exception {
        String task = settled("13900050041", "13900050042", "阳台灯安装");
        assertEquals("任务状态：交易完成", state("13900050042", task));
        // settled ends signed in as the worker, whose last step applied for settlement, so this
        // main screen is his.
        MainActivity main = TaskSteps.main("全国");
        Harness.tap(TaskSteps.mineTab(main).findViewById(R.id.mine_wallet_tv));
        Activity wallet = opened(main, MineWalletActivity.class);
        Harness.tap(wallet.findViewById(R.id.wallet_balance_rl));
        View list = filled(opened(wallet, SettlementActivity.class).findViewById(R.id.settle_lv));
        // The settlement shows the price of 900 that hired's bid used, written with two decimals.
        assertEquals("阳台灯安装 ￥900.00", row(list, 0, R.id.set_name_tv) + " " + row(list, 0, R.id.set_money_tv));
    }

    @Test
    public void thePublisherRatesTheWorkerAndTheRatingShowsOnHisShopPage() throws Exception {
        // The worker's phone ends in 7844, so his shop name below reads 139****7844.
        String task = settled("13900050043", "13900057844", "吸顶灯安装");
        DetailTaskActivity detail = detail("13900050043", task);
        tap(detail, R.id.dettask_eva_btn);
        Activity rate = opened(detail, EvaluateActivity.class);
        Harness.waitFor("the deal", () -> text(rate, R.id.eva_taskname_tv).equals("吸顶灯安装"));
        Harness.tap(rate.findViewById(R.id.eva_1_4_ibtn));
        Harness.tap(rate.findViewById(R.id.eva_2_5_ibtn));
        Harness.tap(rate.findViewById(R.id.eva_3_3_ibtn));
        // A content of one space must be refused like an empty one, and the submit button must
        // read 提交评价 again so it can be sent once more.
        Harness.type(rate, R.id.eva_content_ed, " ");
        Harness.tap(rate.findViewById(R.id.eva_submit_btn));
        Harness.waitFor("refused", () -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提交评价", text(rate, R.id.eva_submit_btn)); // to be sent again
        // With the network down the submit fails and the button returns to 提交评价; Harness.backend()
        // is called again before the third try.
        Harness.networkDown();
        Harness.tap(rate.findViewById(R.id.eva_submit_btn));
        Harness.waitFor("failing", () -> text(rate, R.id.eva_submit_btn).equals("提交评价"));
        Harness.backend();
        Harness.type(rate, R.id.eva_content_ed, "布线整齐，就是沟通慢了点");
        Harness.tap(rate.findViewById(R.id.eva_submit_btn));
        // A successful rating closes EvaluateActivity.
        Harness.waitFor("rating", rate::isFinishing);

        MineIssueActivity shop = TaskSteps.shop(TaskSteps.main("全国"), "139****7844");
        Harness.waitFor("the shop", () -> text(shop, R.id.shop_complete_tv).length() > 0);
        // The three star rows were tapped at 4, 5 and 3, and the shop shows each score in that
        // order.
        assertEquals("完成质量：4 工作速度：5 服务态度：3", text(shop, R.id.shop_complete_tv) + " "
                + text(shop, R.id.shop_speed_tv) + " " + text(shop, R.id.shop_attitude_tv));
        View ratings = filled(TaskSteps.page(shop, 1).findViewById(R.id.issue_lv));
        assertEquals("布线整齐，就是沟通慢了点", row(ratings, 0, R.id.item_shopeva_content_tv));
        // A copy of the shop's intent with from set to start_2 opens a second shop page, which
        // must list the same rating on page 1.
        MineIssueActivity noBottom = Harness.open(new Intent(shop.getIntent()).putExtra("from", "start_2"));
        View listed = filled(TaskSteps.page(noBottom, 1).findViewById(R.id.issue_lv)); // its pages, as start's
        assertEquals("布线整齐，就是沟通慢了点", row(listed, 0, R.id.item_shopeva_content_tv));
    }

    @Test
    public void myTasksSplitIntoUnfinishedAndFinishedForThePublisherAndTheWorker() throws Exception {
        settled("13900050045", "13900050046", "门铃安装");
        // After settling, the worker's task has moved to page 1, the finished orders.
        assertEquals("门铃安装", mine("13900050046", R.id.mine_order_tv, 1));
        Harness.logIn("13900050045", PWD);
        // A new open task for the publisher, so his 我的发布 holds one unfinished entry and one
        // finished entry.
        TaskSteps.publish(TaskSteps.main("全国"), "强电布线", null, null, "电箱检修", "300");
        assertEquals("电箱检修", mine("13900050045", R.id.mine_issue_tv, 0));
        assertEquals("门铃安装", mine("13900050045", R.id.mine_issue_tv, 1));
    }

    @Test
    public void fromTheToolsThePublisherFindsAUserByPhoneAndHiresHimOnHisShopPage() throws Exception {
        String task = publish("13900050051", "热水器安装", "600");
        Harness.signUp("13900050052", PWD);
        Harness.logIn("13900050051", PWD);
        // TaskSteps.tools opens the publisher's own tasks. Tapping one opens InviteActivity, where
        // the worker is found by phone and his shop is opened.
        Activity mine = TaskSteps.tools();
        View tasks = filled(mine.findViewById(R.id.own_lv));
        assertEquals("热水器安装", row(tasks, 0, R.id.item_own_name_tv));
        TaskSteps.tap(tasks, 0);
        MineIssueActivity shop = opened(found(opened(mine, InviteActivity.class), "13900050052"), MineIssueActivity.class);
        Harness.waitFor("the shop", () -> text(shop, R.id.shop_name_tv).equals("139****0052"));
        // Hiring from this shop, for the task picked in the tools, closes the shop page once done.
        Harness.tap(shop.findViewById(R.id.bottom_hire_tv));
        Harness.waitFor("hiring", shop::isFinishing);
        assertEquals("任务状态：等待交付", state("13900050052", task));
    }

    @Test
    public void fromAShopPageThePublisherHiresTheUserForOneOfHisTasks() throws Exception {
        String task = publish("13900050053", "浴霸安装", "400");
        Harness.signUp("13900057854", PWD);
        Harness.logIn("13900050053", PWD);
        MineIssueActivity shop = TaskSteps.shop(TaskSteps.main("全国"), "139****7854");
        // From a shop page reached this way, the hire button opens OwnMisstionActivity listing the
        // publisher's tasks to choose from.
        Harness.tap(shop.findViewById(R.id.bottom_hire_tv));
        Activity mine = opened(shop, OwnMisstionActivity.class);
        View tasks = filled(mine.findViewById(R.id.own_lv));
        Harness.offline(() -> { // the hire fails: its waiting dialog closes, and he hires again
            TaskSteps.tap(tasks, 0);
            confirm();
        });
        // Back online, the same row and confirmation succeed and the list closes.
        TaskSteps.tap(tasks, 0);
        confirm();
        Harness.waitFor("hiring", mine::isFinishing);
        assertEquals("任务状态：等待交付", state("13900057854", task));
    }

    @Test
    public void fromATaskDetailThePublisherPushesTheTaskToAUserHeFinds() throws Exception {
        String task = publish("13900050055", "马桶安装", "150");
        Harness.signUp("13900050056", PWD);
        // Called right after signUp, so it applies to the new user.
        Harness.certify("501;"); // listed among the shops
        DetailTaskActivity detail = detail("13900050055", task);
        tap(detail, R.id.dettask_invite_btn);
        InviteActivity invite = opened(detail, InviteActivity.class);
        ListView shops = invite.findViewById(R.id.invite_lv);
        filled(shops);
        CheckBox tick = Harness.shownRow(shops, 0).findViewById(R.id.item_invite_cb);
        // Ticked and unticked again, so saving with no shop ticked must be refused.
        Harness.tap(tick);
        Harness.tap(tick);
        ShadowToast.reset();
        Harness.tap(invite.findViewById(R.id.title_save_btn));
        assertEquals("请至少选择一个会员", ShadowToast.getTextOfLatestToast());
        // found runs once, searching by phone and tapping the user, before waitFor polls
        // isFinishing of the InviteActivity it returns.
        Harness.waitFor("pushing", found(invite, "13900050056")::isFinishing);
        assertEquals("已向1位会员发送邀请", ShadowToast.getTextOfLatestToast());
        assertEquals("任务邀请", row(messages("13900050056"), 0, R.id.item_msg_name));
    }

    @Test
    public void aTickedShopStaysTickedAsTheListScrolls() throws Exception {
        String task = publish("13900050061", "灯带安装", "300");
        // Six more users, phones ending 2 to 7, each certified so the shop list grows long enough
        // to scroll.
        for (int i = 2; i <= 7; i++) { // shops enough to scroll
            Harness.register("1390005006" + i, PWD);
            Harness.certify("501;");
        }
        DetailTaskActivity detail = detail("13900050061", task);
        tap(detail, R.id.dettask_invite_btn);
        ListView shops = opened(detail, InviteActivity.class).findViewById(R.id.invite_lv);
        filled(shops);
        Harness.tap(Harness.shownRow(shops, 0).findViewById(R.id.item_invite_cb));
        for (int i = 1; i < shops.getCount(); i++) { // scrolled down row by row: rows are laid out anew
            Harness.shownRow(shops, i);
        }
        // Row 0, laid out again after scrolling back, must still show the tick set before.
        assertTrue(((CheckBox) Harness.shownRow(shops, 0).findViewById(R.id.item_invite_cb)).isChecked());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTaskPublishedAtNoonSaysHowLongAgoInTheListsOfThePublisherAndTheBidder() throws Exception {
        String task = publish("13900050071", "插座更换", "300");
        bid("13900050072", task, "280", "2");
        Calendar noon = Calendar.getInstance(); // the last 12 o'clock, at this minute and second
        // Steps back (hour + 12) % 24 hours. At 15:00 that is 3 hours, to 12:00 today; at 09:00 it
        // is 21 hours, to 12:00 yesterday; at 12:00 it is none.
        noon.add(Calendar.HOUR_OF_DAY, -((noon.get(Calendar.HOUR_OF_DAY) + 12) % 24));
        ((Map<String, Object>) Harness.backend().tables.get("task").get(task)) // published then
                .put("TaskCreateTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(noon.getTime()));
        // The expected text uses the app's own FriendlyTime, so the test holds at whatever hour it
        // runs.
        String ago = "发布日期：" + FriendlyTime.formatFriendly(noon.getTime());
        // The bidder's unfinished orders and the publisher's unfinished tasks must both show the
        // same relative date.
        assertEquals(ago, mine("13900050072", R.id.mine_order_tv, 0, R.id.item_task_date_tv));
        assertEquals(ago, mine("13900050071", R.id.mine_issue_tv, 0, R.id.item_task_date_tv));
    }

    // ------------------------------------------------------------------ steps

    /** A publisher signs up and publishes a task from the 发布 tab; its id. */
    static String publish(String phone, String name, String money) throws Exception {
        // Every test here starts with publish, directly or through hired or settled, so this is
        // where each one calls Harness.backend().
        Harness.backend();
        Harness.signUp(phone, PWD);
        // The activity TaskSteps.publish returns carries the new task's id in its taskid extra.
        return TaskSteps.publish(TaskSteps.main("全国"), "强电布线", null, null, name, money).getIntent().getStringExtra("taskid");
    }

    /** The task's detail as the given user sees it, once loaded. */
    static DetailTaskActivity detail(String phone, String task) throws Exception {
        Harness.logIn(phone, PWD);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailTaskActivity.class).putExtra("taskid", task);
        DetailTaskActivity d = Harness.open(i);
        // The state label reads 任务状态： followed by the state, and that prefix is five characters,
        // so a length over five means the state has loaded.
        Harness.waitFor("the task", () -> text(d, R.id.dettask_state_tv).length() > 5);
        return d;
    }

    /** The signed-in user's new avatar, all red, uploaded and saved as 个人资料 does (setusinfo2, setusinfo1). */
    private static void saveRedAvatar() throws Exception {
        // The picture goes as a PNG data URI, and the reply of setusinfo2 is passed on as the img
        // of setusinfo1.
        String img = Harness.send("setusinfo2", "photo", "data:image/png;base64," + Base64.encodeToString(AccountJobsTest.redPng(), Base64.DEFAULT));
        Harness.send("setusinfo1", "name", "王师傅", "img", img);
    }

    static String state(String phone, String task) throws Exception {
        return text(detail(phone, task), R.id.dettask_state_tv);
    }

    /** Taps a button of the detail once the task's state shows it. */
    static void tap(Activity a, int id) throws InterruptedException {
        // The detail's buttons depend on the task's state, which loads after the screen opens, so
        // each button is awaited before the tap.
        Harness.waitFor("the button", () -> a.findViewById(id).getVisibility() == View.VISIBLE);
        Harness.tap(a.findViewById(id));
    }

    static BidActivity bidForm(DetailTaskActivity detail, String price, String days) throws Exception {
        tap(detail, R.id.dettask_bid_btn);
        BidActivity b = opened(detail, BidActivity.class);
        // The form is filled only after the budget has loaded.
        Harness.waitFor("the budget", () -> text(b, R.id.bid_money_tv).length() > 0);
        Harness.type(b, R.id.bid_workday_ed, days);
        Harness.type(b, R.id.bid_price_ed, price);
        Harness.type(b, R.id.bid_solution_ed, "先断电再布线");
        Harness.type(b, R.id.bid_youshi_ed, "十年电工");
        // The payment field is chosen with TaskSteps.drop rather than typed.
        TaskSteps.drop(b.getWindow().getDecorView(), R.id.bid_pay_ed, "现场验收");
        return b;
    }

    /** A new worker signs up and bids from the task's detail; BidActivity opens the detail again. */
    static DetailTaskActivity bid(String worker, String task, String price, String days) throws Exception {
        Harness.signUp(worker, PWD);
        BidActivity b = bidForm(detail(worker, task), price, days);
        Harness.tap(b.findViewById(R.id.bid_submit_btn));
        return opened(b, DetailTaskActivity.class);
    }

    /** The publisher's 选标 on the task's detail: the bids. */
    static ChooseBidActivity choose(String p, String task) throws Exception {
        DetailTaskActivity detail = detail(p, task);
        tap(detail, R.id.dettask_choose_btn);
        ChooseBidActivity choose = opened(detail, ChooseBidActivity.class);
        // Waits until at least one bid shows a price.
        Harness.waitFor("the bids", () -> prices(choose).length() > 0);
        return choose;
    }

    static String prices(Activity choose) {
        GridView bids = choose.findViewById(R.id.member_gv);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < TaskSteps.count(bids); i++) {
            // Each price text loses its 报价： label, so two bids read, for example, ￥4800 ￥4000.
            s.append(i > 0 ? " " : "").append(row(bids, i, R.id.item_comprice_tv).replace("报价：", ""));
        }
        return s.toString();
    }

    /** Taps a sort order of ChooseBidActivity; the prices of the bids it lists then. */
    static String sort(Activity choose, int order) throws InterruptedException {
        GridView bids = choose.findViewById(R.id.member_gv);
        // Each sort tap is expected to set a new adapter on the grid, so a different adapter
        // object means the new order is shown.
        Object before = bids.getAdapter();
        Harness.tap(choose.findViewById(order));
        Harness.waitFor("the bids", () -> bids.getAdapter() != before);
        return prices(choose);
    }

    /** Opens a bid (DetailMemberActivity from=choosebid) and hires its worker. */
    static void hire(ChooseBidActivity choose, int row) throws Exception {
        TaskSteps.tap(choose.findViewById(R.id.member_gv), row);
        accept(opened(choose, DetailMemberActivity.class));
    }

    /** 雇佣TA / 通过TA on DetailMemberActivity, confirmed. */
    static void accept(DetailMemberActivity member) throws InterruptedException {
        Harness.tap(member.findViewById(R.id.memdet_hire_tv));
        confirm();
        // Confirming closes DetailMemberActivity, which marks the hire or acceptance as done.
        Harness.waitFor("confirming", member::isFinishing);
    }

    static void confirm() {
        // Taps the positive button of the most recently shown dialog, so it must follow the tap
        // that shows the confirmation.
        Harness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_positive_btn));
    }

    /** A task of publisher p hired to worker w (both signed up here); its id. */
    static String hired(String p, String w, String name) throws Exception {
        String task = publish(p, name, "1000");
        bid(w, task, "900", "5");
        // With a single bid, row 0 of the bids is this worker.
        hire(choose(p, task), 0);
        return task;
    }

    /** A task hired, delivered and accepted, then settled by the worker (申请结算); its id. */
    static String settled(String p, String w, String name) throws Exception {
        String task = hired(p, w, name);
        // Delivery, then its acceptance with one proof photo, then settlement: the settlement
        // button is tapped only after the acceptance.
        apply(w, task, R.id.dettask_jiaofu_btn);
        accept(delivery(p, task, 1));
        apply(w, task, R.id.dettask_jiesuan_btn);
        return task;
    }

    /** The worker applies from the task's detail (交付, 重新交付, 申请结算): a note, a proof photo, 提交. */
    static ApplyBillActivity apply(String w, String task, int button) throws Exception {
        DetailTaskActivity detail = detail(w, task);
        tap(detail, button);
        ApplyBillActivity a = opened(detail, ApplyBillActivity.class);
        Harness.waitFor("the task", () -> text(a, R.id.bill_taskname_tv).length() > 0);
        // On a repeated delivery the note is not typed, and the wait below expects it already
        // filled with the previous delivery's note.
        if (button != R.id.dettask_jiaofu2_btn) {
            Harness.type(a, R.id.bill_des_ed, "已完工，请验收");
        }
        Harness.waitFor("the note", () -> text(a, R.id.bill_des_ed).length() > 0); // 重新交付: the last one's
        // The expected upload toast differs between the settlement form and the delivery forms.
        TaskSteps.takePhoto(a, a.findViewById(R.id.bill_gv), button == R.id.dettask_jiesuan_btn ? "照片上传成功" : "上传照片成功");
        Harness.tap(a.findViewById(R.id.bill_submit_btn));
        // Submitting closes ApplyBillActivity, and the finished activity is still returned.
        Harness.waitFor("submitting", a::isFinishing);
        return a;
    }

    /** The publisher opens the delivery (查看交付) and sees its note and the given number of proof photos. */
    static DetailMemberActivity delivery(String p, String task, int photos) throws Exception {
        DetailTaskActivity detail = detail(p, task);
        tap(detail, R.id.dettask_check_btn);
        DetailMemberActivity m = opened(detail, DetailMemberActivity.class);
        GridView proofs = m.findViewById(R.id.memdet_gv);
        Harness.waitFor("the delivery", () -> proofs.getAdapter() != null);
        // The note typed in apply is checked here, so every delivery in these tests expects that
        // same note.
        assertEquals("已完工，请验收", text(m, R.id.memdet_jiaofu_tv));
        // The grid's adapter count is taken as the number of proof photos.
        assertEquals(photos, proofs.getAdapter().getCount());
        return m;
    }

    /** The user's 我的 → 我的发布 / 我的订单, page 0 未完成 or 1 已完成: the name of its first task. */
    static String mine(String phone, int entry, int page) throws Exception {
        return mine(phone, entry, page, R.id.item_task_name_tv);
    }

    /** {@link #mine(String, int, int)}, the text of the given view of the row. */
    static String mine(String phone, int entry, int page, int id) throws Exception {
        // Logs in as the user and opens a fresh MainActivity, so 我的 shows his own lists.
        Harness.logIn(phone, PWD);
        MainActivity main = TaskSteps.main("全国");
        Harness.tap(TaskSteps.mineTab(main).findViewById(entry));
        // page selects 未完成 (0) or 已完成 (1) in the pager of MineIssueActivity.
        View list = filled(TaskSteps.page(opened(main, MineIssueActivity.class), page).findViewById(R.id.issue_lv));
        return row(list, 0, id);
    }

    /** The user's messages (MineMsgActivity, as 我的 → 消息 opens it). */
    static View messages(String phone) throws Exception {
        Harness.logIn(phone, PWD);
        // MineMsgActivity is opened directly by intent, and its list is returned once it has rows.
        return filled(Harness.open(new Intent(RuntimeEnvironment.getApplication(), MineMsgActivity.class))
                .findViewById(R.id.mine_msg_lv));
    }

    /** InviteActivity: searches a user by phone and taps him; the activity it was on. */
    static Activity found(Activity invite, String phone) throws InterruptedException {
        Harness.type(invite, R.id.invite_search_ed, phone);
        Harness.tap(invite.findViewById(R.id.invite_search_iv));
        ListView list = invite.findViewById(R.id.invite_lv);
        // The search result replaces the list's adapter, so waiting for its type keeps row 0 from
        // being a row of the earlier list.
        Harness.waitFor("the users found", () -> list.getAdapter() instanceof FriendsLvAdapter); // not the shops listed first
        TaskSteps.tap(filled(list), 0);
        // Returns the InviteActivity itself, so callers can wait on it finishing or open what it
        // started.
        return invite;
    }
}
