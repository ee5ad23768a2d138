/*
 * Robolectric tests of the wallet screens reached from MainActivity's 我的 tab: balance, wallet PIN,
 * withdrawal, finance records, settlements and recharge, checked against both the screens and the
 * backend's user data. settle() builds a settled task by sending the requests directly. It signs
 * up the worker first and then the publisher, so the publisher is the one left signed in, and
 * tests that need the worker log in again with PWD. mine(), tap(), tapRow() and tab() navigate and
 * wait for screens and lists. text() and sp() read view texts and SpUtil user values, and text()
 * is also used by ToolJobsTest.
 */
package com.norvalia.mashang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import standin.Backend;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import mine.ContentFragment;
import mine.DetPayActivity;
import mine.DetailTaskActivity;
import mine.SettingPwdActivity;
import mine.ValueCashActivity;
import utils.SpUtil;

/** 我的 → 钱包: the balance, the wallet PIN, withdraw, the records, settlements, recharge. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * The one password every user here signs up with, so logIn can switch between the publisher
     * and the worker of settle().
     */
    static final String PWD = "abc12345";

    /**
     * Runs before every test, so each starts by calling Harness.backend() before any sign-up or
     * screen.
     */
    @Before
    public void standIn() throws Exception {
        Harness.backend();
    }

    @Test
    public void walletShowsTheBalanceFromTheUsersData() throws Exception {
        // The worker 13900070002 is paid 300 for the settled task and then logs in, so the balance
        // shown is the worker's.
        settle("13900070001", "13900070002", "300");
        Harness.logIn("13900070002", PWD);
        MainActivity main = mine();
        // The amount appears twice: with a 余额 label on the 我的 tab, and as the bare number on the
        // wallet screen.
        assertEquals("余额：300.00", text(main, R.id.mine_amount_tv));
        assertEquals("300.00", text(tap(main, R.id.mine_wallet_tv), R.id.wallet_amount_tv));
    }

    @Test
    public void walletPasswordIsSetWithTheSmsCode() throws Exception {
        String phone = "13900070003";
        Harness.signUp(phone, PWD);
        Activity pwd = tap(tap(mine(), R.id.mine_wallet_tv), R.id.wallet_setpwd_rl);
        Harness.tap(pwd.findViewById(R.id.pwd_yzm_tv));
        Backend backend = Harness.backend();
        // The code is only known once the backend has recorded it for this phone, so the test
        // waits before typing it.
        Harness.waitFor("the SMS code", () -> backend.smsCodes.containsKey(phone));
        Harness.type(pwd, R.id.pwd_yzm_ed, backend.smsCodes.get(phone));
        Harness.type(pwd, R.id.pwd_pwd_ed, "123456");
        Harness.tap(pwd.findViewById(R.id.pwd_submit_btn));
        Harness.waitFor("the PIN set", pwd::isFinishing);
        // Setting the PIN leaves two marks: user_wallet "true" in SpUtil and HasWallet "1" in the
        // backend's user record.
        assertEquals("true", sp("user_wallet"));
        assertEquals("1", backend.users.get(sp("userid")).get("HasWallet"));
    }

    @Test
    public void walletPasswordNeedsTheCode() {
        // Opened directly with from "true" and no signed-in user, since the screen refuses before
        // sending anything when the code is empty.
        Activity pwd = Harness.open(new Intent(RuntimeEnvironment.getApplication(), SettingPwdActivity.class).putExtra("from", "true"));
        Harness.type(pwd, R.id.pwd_pwd_ed, "123456");
        Harness.tap(pwd.findViewById(R.id.pwd_submit_btn));
        assertEquals("请将信息填写完整！", ShadowToast.getTextOfLatestToast());
        // The refused screen stays open.
        assertFalse(pwd.isFinishing());
    }

    @Test
    public void withdrawLeavesTheStandInsBalanceAndARecordInTheFinanceRecords() throws Exception {
        settle("13900070004", "13900070005", "300");
        Harness.logIn("13900070005", PWD);
        MainActivity main = mine();
        Activity wallet = tap(main, R.id.mine_wallet_tv);
        // Withdraws 120 of the worker's 300, so 180.00 should remain.
        Activity cash = withdraw(tap(wallet, R.id.wallet_value_rl), "120");
        Harness.waitFor("the withdrawal", cash::isFinishing);
        // The test delivers the withdrawal's result to the wallet itself, with the withdrawal's
        // own intent as the request, so the wallet refreshes its amount.
        Shadows.shadowOf(wallet).receiveResult(cash.getIntent(), Shadows.shadowOf(cash).getResultCode(),
                Shadows.shadowOf(cash).getResultIntent());
        assertEquals("180.00", text(wallet, R.id.wallet_amount_tv));
        // 300 - 120 = 180.00, both on screen and in the backend's amount for the signed-in user.
        assertEquals("180.00", Harness.backend().users.get(sp("userid")).get("amount"));

        // 我的 → 我的统计 → 财务记录
        FragmentActivity records = (FragmentActivity) tap(tap(main, R.id.mine_statistics_tv), R.id.statistics_finance_rl);
        // Tab 1 is the one whose fragment has mMsg "tixian", read just below.
        Harness.tapTab(records, 1);
        Activity det = tapRow(tab(records, "tixian").findViewById(R.id.issue_lv), 0);
        assertEquals("提现明细", text(det, R.id.title_name_tv));
        assertEquals("120.00", text(det, R.id.detpay_money_tv));
        // The detail repeats the name, bank and card number that withdraw() typed.
        assertEquals("张三", text(det, R.id.detpay_cardusername_tv));
        assertEquals("工商银行", text(det, R.id.detpay_cardname_tv));
        assertEquals("6222000011112222", text(det, R.id.detpay_cardno_tv));
    }

    @Test
    public void withdrawOverTheBalanceIsRefused() throws Exception {
        Harness.signUp("13900070014", PWD);
        // A fresh user has 0.00, so asking for 50 exceeds the balance.
        Activity cash = withdraw(tap(tap(mine(), R.id.mine_wallet_tv), R.id.wallet_value_rl), "50");
        // The refusal arrives after a reply, so the test waits for that exact toast text.
        Harness.waitFor("the refusal", () -> "余额不足，可提现余额为0.00元".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cash.isFinishing());
        // The stored balance stays 0.00 after the refusal.
        assertEquals("0.00", sp("user_amount"));
    }

    @Test
    public void withdrawNeedsEveryField() {
        // Opened directly with money "0.00", since the empty-field check comes before any request.
        Activity cash = Harness.open(new Intent(RuntimeEnvironment.getApplication(), ValueCashActivity.class).putExtra("money", "0.00"));
        Harness.type(cash, R.id.value_name_ed, "张三");
        Harness.type(cash, R.id.value_cardno_ed, "工商银行");
        Harness.type(cash, R.id.value_moneynum_ed, "120");
        // value_bank_ed is left empty, which is enough for the refusal.
        Harness.tap(cash.findViewById(R.id.value_submit_btn));
        assertEquals("所填信息不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(cash.isFinishing());
    }

    @Test
    public void recordsListTheSpendingAndOpenIt() throws Exception {
        // settle() leaves the publisher signed in, so these records are the publisher's.
        settle("13900070006", "13900070007", "300"); // the publisher (signed in) paid for it
        FragmentActivity records = (FragmentActivity) tap(tap(mine(), R.id.mine_wallet_tv), R.id.wallet_payrecord_rl);
        View recharges = tab(records, "chongzhi"); // none: the billing stand-in takes no money
        Harness.waitFor("the recharges", () -> recharges.findViewById(R.id.noissue_ll).getVisibility() == View.VISIBLE
                && !text(recharges, R.id.sum_money_tv).isEmpty()); // the empty panel shows before the answer too
        // With no recharges the sum shows 0.00.
        assertEquals("0.00", text(recharges, R.id.sum_money_tv));
        // Tab 2 holds the fragment with mMsg "xiaofei".
        Harness.tapTab(records, 2);
        View spent = tab(records, "xiaofei");
        Activity det = tapRow(spent.findViewById(R.id.issue_lv), 0);
        // The one spending is the 300 the publisher paid, so the sum is 300.00.
        assertEquals("300.00", text(spent, R.id.sum_money_tv));
        assertTrue(det instanceof DetPayActivity);
        assertEquals("消费明细", text(det, R.id.title_name_tv));
        assertEquals("300.00", text(det, R.id.detpay_money_tv));
        assertEquals("余额", text(det, R.id.detpay_type_tv));
        // The remark names the task, "铺地砖", the name settle() gives it.
        assertTrue(text(det, R.id.detpay_remark_tv).startsWith("任务「铺地砖」结算给"));
    }

    @Test
    public void settlementsListTheSettledTaskAndOpenIt() throws Exception {
        String task = settle("13900070008", "13900070009", "300");
        // The settlement belongs to the worker, so the worker logs in to see it.
        Harness.logIn("13900070009", PWD);
        Activity settlements = tap(tap(mine(), R.id.mine_wallet_tv), R.id.wallet_balance_rl);
        PullToRefreshListView lv = settlements.findViewById(R.id.settle_lv);
        // The list fills after a reply, so the test waits for at least one data row.
        Harness.waitFor("the settlements", () -> rows(lv) > 0);
        View row = row(lv, 0);
        assertEquals("铺地砖", text(row, R.id.set_name_tv));
        assertEquals("￥300.00", text(row, R.id.set_money_tv));
        assertEquals("审核成功", text(row, R.id.set_state_tv));
        Activity detail = tapRow(lv, 0);
        assertTrue(detail instanceof DetailTaskActivity);
        // The detail is opened with from "settlement" and the id settle() returned as taskid.
        assertEquals("settlement", detail.getIntent().getStringExtra("from"));
        assertEquals(task, detail.getIntent().getStringExtra("taskid"));
        // The detail loads the task by that id, so its name appears only after a reply.
        Harness.waitFor("the task", () -> "铺地砖".equals(text(detail, R.id.dettask_name_tv)));
    }

    @Test
    public void rechargeIsNotPaidAndTheBalanceStays() throws Exception {
        Harness.signUp("13900070010", PWD);
        Activity wallet = tap(mine(), R.id.mine_wallet_tv);
        Activity cashIn = tap(wallet, R.id.wallet_cash_rl);
        Harness.type(cashIn, R.id.cashin_money_ed, "50");
        Harness.tap(cashIn.findViewById(R.id.cashin_submit_btn));
        // Paying is not completed, so the screen stays open with this toast.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(cashIn.isFinishing());
        // The balance stays 0.00 in SpUtil, in the backend and on the wallet screen.
        assertEquals("0.00", sp("user_amount"));
        assertEquals("0.00", Harness.backend().users.get(sp("userid")).get("amount"));
        assertEquals("0.00", text(wallet, R.id.wallet_amount_tv));
    }

    // ------------------------------------------------------------------ shared steps

    /**
     * A task the publisher publishes, hires the worker for, accepts and has settled, through the calls the task
     * screens send (the task flow is tested elsewhere). Leaves the publisher signed in; gives the task's id.
     */
    static String settle(String publisher, String worker, String money) throws Exception {
        // The worker signs up first so its user id and token can be read before the publisher's
        // sign-up replaces the SpUtil values.
        Harness.signUp(worker, PWD);
        String workerId = sp("userid"), workerToken = sp("tokenId");
        Harness.signUp(publisher, PWD);
        String token = sp("tokenId");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 x 30 PNG is sent as a base64 data URL; the reply, with ";" appended, is used as the
        // imgs value of the later calls.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String img = Harness.send("tijiao2", "token", token, "photo", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray())) + ";";
        // The task id is the part of the reply before the first ":", so a reply of "id:rest" gives
        // "id".
        String task = Harness.send("tijiao1", "token", token, "Status", "2", "TaskName", "铺地砖", "TaskContent", "客厅铺地砖",
                "TaskMoney", money, "Class", "201", "TaskWorkDay", "3", "TaskDelivery", "现场验收", "imgs", img).split(":")[0];
        // The publisher hires the worker; then the worker delivers, the publisher accepts, and the
        // worker asks for settlement, each call sent with the token of the one acting.
        Harness.send("hiretask", "token", token, "taskid", task, "targetuid", workerId);
        Harness.send("jiaofu", "token", workerToken, "taskid", task, "content", "已完工", "imgs", img);
        Harness.send("yanshou", "token", token, "taskid", task, "status", "10");
        Harness.send("jiesuan1", "token", workerToken, "taskid", task, "content", "请结算", "imgs", img);
        return task;
    }

    /** The app started as the user starts it (FirstActivity, the guide), on MainActivity's 我的 tab. */
    static MainActivity mine() throws Exception {
        MainActivity main = Harness.startApp();
        // Switching to the 我的 tab creates its views later, so the test waits until the wallet
        // entry exists.
        Harness.tap(main.findViewById(R.id.bottom_mine_rbtn));
        Harness.waitFor("the 我的 tab", () -> main.findViewById(R.id.mine_wallet_tv) != null);
        return main;
    }

    /** ValueCashActivity filled in (name, bank, card number, amount) and sent. */
    static Activity withdraw(Activity cash, String money) {
        Harness.type(cash, R.id.value_name_ed, "张三");
        Harness.type(cash, R.id.value_cardno_ed, "工商银行");
        Harness.type(cash, R.id.value_bank_ed, "6222000011112222");
        Harness.type(cash, R.id.value_moneynum_ed, money);
        Harness.tap(cash.findViewById(R.id.value_submit_btn));
        return cash;
    }

    static Activity tap(Activity a, int id) throws InterruptedException {
        // Taps the view and returns the activity that the tap started, as Harness.next gives it.
        Harness.tap(a.findViewById(id));
        return Harness.next(a);
    }

    /** Taps a row of a list once it is there, and brings up what it opens. */
    static Activity tapRow(PullToRefreshListView lv, int row) throws InterruptedException {
        // Waits until there are more data rows than row, so the requested row exists.
        Harness.waitFor("the rows", () -> rows(lv) > row);
        // Header views come before the data rows in the ListView's positions, so with one header,
        // row 0 is position 1.
        int pos = row + lv.getRefreshableView().getHeaderViewsCount();
        Harness.tapRow(lv.getRefreshableView(), pos);
        // The list's context is taken as the activity that started the next one.
        return Harness.next((Activity) lv.getContext());
    }

    /** A row of a list as its adapter draws it. */
    static View row(PullToRefreshListView lv, int row) {
        ListView l = lv.getRefreshableView();
        // A ListView with headers wraps its adapter, so the position counts the headers too.
        return l.getAdapter().getView(row + l.getHeaderViewsCount(), null, l);
    }

    static int rows(PullToRefreshListView lv) {
        ListView l = lv.getRefreshableView();
        // getCount includes headers and footers: with one header, one footer and a count of 5,
        // there are 3 data rows.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The view of a tab of MineIssueActivity (ContentFragment's mMsg), once it is made. */
    static View tab(FragmentActivity a, String msg) throws InterruptedException {
        // A one-element array lets the lambda below hand the found view back out.
        View[] v = new View[1];
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.id_view_pager)).getAdapter();
        Harness.waitFor("the tab " + msg, () -> {
            for (int i = 0; i < tabs.getCount(); i++) {
                // The tab is matched by the fragment's mMsg, not by its index.
                if (msg.equals(((ContentFragment) tabs.getItem(i)).mMsg)) {
                    v[0] = tabs.getItem(i).getView();
                }
            }
            // The view is null until the fragment has made it, so the wait goes on until then.
            return v[0] != null;
        });
        return v[0];
    }

    static String text(Activity a, int id) {
        // Searches the whole window's decor view, so any view in the activity's window can be
        // found.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String sp(String key) {
        // Reads the user values SpUtil stores for the application.
        return SpUtil.getUserMsg(RuntimeEnvironment.getApplication(), key);
    }
}
