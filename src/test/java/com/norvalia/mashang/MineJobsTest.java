package com.norvalia.mashang;

import static com.norvalia.mashang.WalletJobsTest.PWD;
import static com.norvalia.mashang.WalletJobsTest.mine;
import static com.norvalia.mashang.WalletJobsTest.row;
import static com.norvalia.mashang.WalletJobsTest.rows;
import static com.norvalia.mashang.Harness.send;
import static com.norvalia.mashang.WalletJobsTest.sp;
import static com.norvalia.mashang.WalletJobsTest.tap;
import static com.norvalia.mashang.WalletJobsTest.tapRow;
import static com.norvalia.mashang.WalletJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Map;

import home.DetailSuperviseActivity;
import mine.ApplyAuthActivity;
import mine.DetailMsgActivity;
import mine.DetailTaskActivity;
import utils.TakePhotoUtil;

/** 我的 → 消息; 我的 → 个人资料 → 认证 (the person and the company forms); 我的 → 统计 → 我的任务. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @Before
    public void standIn() throws Exception {
        // The setup is WalletJobsTest's, not a copy, so any change there changes where every test
        // here starts.
        new WalletJobsTest().standIn();
    }

    @Test
    public void messagesOpenTheirTaskOrSupervisionAndAreDeletedAndCleared() throws Exception {
        String task = WalletJobsTest.settle("13900070020", "13900070021", "300");
        // Sent with the token of whoever is signed in when settle returns, before the switch to
        // the second user below.
        send("addjianguan", "token", sp("tokenId"), "taskid", task, "title", "进度", "content", "请拍照留存");
        Harness.logIn("13900070021", PWD);
        Activity msgs = tap(mine(), R.id.mine_msg_tv);
        PullToRefreshListView lv = msgs.findViewById(R.id.mine_msg_lv);
        // Four unread messages here: after the supervision post is read the count is 3, after it
        // is deleted three rows remain, and clearing takes the count to 0.
        assertEquals("4", send("getmsgcount", "token", sp("tokenId")));

        Activity supervision = tapRow(lv, 0); // newest: the publisher's supervision post
        assertTrue(supervision instanceof DetailMsgActivity);
        assertTrue(text(supervision, R.id.detmsg_content_tv).endsWith("发表了监管留言：请拍照留存"));
        // Marking a message read comes back through an HTTP callback, so the icon is polled while
        // the main looper idles rather than checked once.
        Harness.waitFor("the message read", () -> row(lv, 0).findViewById(R.id.item_msg_isread_iv).getVisibility() == View.GONE);
        assertEquals("3", send("getmsgcount", "token", sp("tokenId")));
        Activity opened = tap(supervision, R.id.detmsg_look_btn);
        assertTrue(opened instanceof DetailSuperviseActivity);
        assertEquals(task, opened.getIntent().getStringExtra("taskid"));

        Harness.tap(supervision.findViewById(R.id.detmsg_del_btn));
        Harness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_positive_btn));
        Harness.waitFor("the message deleted", supervision::isFinishing);
        // Robolectric does not hand a finished activity's result back by itself; passing it on by
        // hand lets the list screen respond as it would on a real return.
        Shadows.shadowOf(msgs).receiveResult(supervision.getIntent(), Shadows.shadowOf(supervision).getResultCode(),
                Shadows.shadowOf(supervision).getResultIntent());
        // With the supervision message gone, the settlement message is the newest row.
        assertEquals("结算完成", text(row(lv, 0), R.id.item_msg_name));
        assertEquals(3, rows(lv));

        Activity settled = tapRow(lv, 0);
        Harness.waitFor("the message read", () -> row(lv, 0).findViewById(R.id.item_msg_isread_iv).getVisibility() == View.GONE);
        assertEquals("任务消息", text(settled, R.id.detmsg_type_tv));
        opened = tap(settled, R.id.detmsg_look_btn);
        assertTrue(opened instanceof DetailTaskActivity);
        assertEquals("detmsg", opened.getIntent().getStringExtra("from"));
        assertEquals(task, opened.getIntent().getStringExtra("taskid"));

        // The title button opens the edit popup, whose clear-all entry is tapped next.
        Harness.tap(msgs.findViewById(R.id.title_save_btn)); // 编辑 → 全部清空
        Harness.tap(popup().getContentView().findViewById(R.id.pop_msg_delete_tv));
        Harness.waitFor("the messages cleared", () -> rows(lv) == 0);
        assertEquals("0", send("getmsgcount", "token", sp("tokenId")));
    }

    @Test
    public void messagesShowTheirNextPageWhenItComesAfterTheRefreshEnds() throws Exception {
        Harness.signUp("13900070024", PWD);
        // This leaves the second user signed in, so the later logIn switches back to the first
        // user.
        Harness.signUp("13900070025", PWD);
        for (int i = 0; i < 11; i++) {
            // Eleven messages are one more than the ten rows the first page is expected to hold,
            // so exactly one row has to come from the next page.
            send("yaoqing", "phone", "13900070024"); // 11 friend invitations
        }
        Harness.logIn("13900070024", PWD);
        PullToRefreshListView lv = tap(mine(), R.id.mine_msg_tv).findViewById(R.id.mine_msg_lv);
        Harness.waitFor("a page of messages", () -> rows(lv) == 10);
        TaskSteps.pullUpLate(lv);
        // The eleventh row must show even though its page arrives after the pull-up refresh has
        // ended.
        Harness.waitFor("the next page", () -> TaskSteps.shown(lv) == 11);
    }

    @Test
    public void personCertificationShowsInTheProfile() throws Exception {
        Harness.signUp("13900070022", PWD);
        MainActivity main = mine();
        Activity apply = tap(tap(main, R.id.mine_header_rl), R.id.info_auth_rl);
        assertTrue(apply instanceof ApplyAuthActivity);
        Harness.type(apply, R.id.person_name_ed, "李四");
        Harness.type(apply, R.id.person_idno_ed, "110101199001011234");
        Harness.type(apply, R.id.person_email_ed, "lisi@example.com");
        Harness.type(apply, R.id.person_introduce_ed, "水电安装十年");
        Harness.type(apply, R.id.person_addrdet_ed, "建国路1号");
        pickAddress(apply, R.id.person_add_ed);
        pick(apply, R.id.person_major_sp, 0);
        photo(apply, R.id.person_gv, "上传照片成功");
        photo(apply, R.id.person_skill_gv, "照片上传成功");
        // The first submit fails offline; the form keeps its fields for the second submit below.
        submitOffline(apply, R.id.person_submit_btn);
        // pick toggles its row, so picking the same row again unticks it.
        pick(apply, R.id.person_major_sp, 0); // 水电安装 taken off again
        pick(apply, R.id.person_major_sp, 1); // 泥瓦工程 instead
        Harness.tap(apply.findViewById(R.id.person_submit_btn));
        Harness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_negative_btn)); // 明星安装团队？否
        Harness.waitFor("the certification", apply::isFinishing);

        Map<String, Object> me = Harness.backend().users.get(sp("userid"));
        assertEquals("1", me.get("UserType"));
        assertEquals("0", me.get("IsStar"));
        // After the category is unticked and another one ticked, the stored class is only the one
        // the second submit names.
        assertEquals("2", me.get("Class")); // only what the resent form names
        assertFalse(me.get("CustomImgs").toString().isEmpty() || me.get("imgs").toString().isEmpty()); // the ID and skill photos
        Activity info = profile(main);
        assertEquals("认证通过", text(info, R.id.info_state_tv));
        // The profile fills its address after loading the user, so it is polled instead of read at
        // once.
        Harness.waitFor("the address", () -> me.get("CustomAddress").equals(text(info, R.id.info_addr_tv)));
        assertTrue(me.get("CustomAddress").toString().endsWith("_建国路1号"));
    }

    @Test
    public void companyCertificationShowsInTheProfile() throws Exception {
        Harness.signUp("13900070023", PWD);
        MainActivity main = mine();
        Activity apply = tap(tap(main, R.id.mine_header_rl), R.id.info_auth_rl);
        Harness.tap(apply.findViewById(R.id.apply_right_rb));
        // The company form's fields cannot be found until the radio button has switched to that
        // form.
        Harness.waitFor("the company form", () -> apply.findViewById(R.id.company_name_ed) != null);
        Harness.type(apply, R.id.company_name_ed, "马上装饰有限公司");
        Harness.type(apply, R.id.company_tel_ed, "01088886666");
        Harness.type(apply, R.id.company_major_ed, "室内装修");
        Harness.type(apply, R.id.company_introduce_ed, "专业装修团队");
        Harness.type(apply, R.id.company_email_ed, "info@example.com");
        Harness.type(apply, R.id.company_addrdel_ed, "建国路2号");
        ((Spinner) apply.findViewById(R.id.company_scale_sp)).setSelection(2);
        ((Spinner) apply.findViewById(R.id.company_nature_sp)).setSelection(1);
        pickAddress(apply, R.id.company_addr_tv);
        pick(apply, R.id.company_class_sp, 1);
        photo(apply, R.id.company_gv, "照片上传成功！");
        photo(apply, R.id.com_skill_gv, "照片上传成功！");
        submitOffline(apply, R.id.company_submit_btn);
        pick(apply, R.id.company_class_sp, 1); // the second taken off again
        pick(apply, R.id.company_class_sp, 0);
        Harness.tap(apply.findViewById(R.id.company_submit_btn));
        Harness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_positive_btn)); // 明星安装团队？是
        Harness.waitFor("the certification", apply::isFinishing);

        Map<String, Object> me = Harness.backend().users.get(sp("userid"));
        assertEquals("2", me.get("UserType"));
        assertEquals("1", me.get("IsStar"));
        // These labels come from setSelection(2) on the scale spinner and setSelection(1) on the
        // nature spinner above; reordering either spinner's entries breaks these checks.
        assertEquals("50-100人", me.get("GroupScale"));
        assertEquals("民营企业", me.get("GroupType"));
        // Row 1 was ticked, then unticked, then row 0 ticked, so only the first category's id
        // remains.
        assertEquals("1", me.get("Class")); // 水电安装, the first of the list
        Activity info = profile(main);
        assertEquals("认证通过", text(info, R.id.info_state_tv));
        Harness.waitFor("the address", () -> me.get("GroupAddress").equals(text(info, R.id.info_addr_tv)));
    }

    @Test
    public void certificationNeedsTheName() {
        // Opened straight from an intent with no user signed in: the name check has to fail on the
        // screen itself, before any request is sent.
        Activity apply = Harness.open(new Intent(RuntimeEnvironment.getApplication(), ApplyAuthActivity.class).putExtra("from", "info"));
        Harness.type(apply, R.id.person_idno_ed, "110101199001011234");
        Harness.tap(apply.findViewById(R.id.person_submit_btn));
        assertEquals("请将姓名填写完整", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
    }

    @Test
    public void myTasksCountThePublishedTasksAndTheTakenOrdersByState() throws Exception {
        TaskFlowJobsTest.hired("13900070011", "13900070012", "插座安装");
        TaskSteps.publish(TaskSteps.main("全国"), "强电布线", null, null, "开关更换", "300"); // the publisher, signed in again
        Activity mission = tap(tap(mine(), R.id.mine_statistics_tv), R.id.statistics_mission_rl);
        // Two published tasks: the one hired earlier, waiting for delivery, and the one just
        // published, still in bidding.
        Harness.waitFor("the tasks counted", () -> text(mission, R.id.mission_issue_tv).equals("我的发布：共2个\n选标中：1\n等待交付：1"));
        assertEquals("我的订单：共0个", text(mission, R.id.mission_order_tv));
        Harness.logIn("13900070012", TaskFlowJobsTest.PWD);
        Activity worker = tap(tap(mine(), R.id.mine_statistics_tv), R.id.statistics_mission_rl);
        // The worker sees the same hired task from the other side, as one won order, and has
        // published nothing.
        Harness.waitFor("the orders counted", () -> text(worker, R.id.mission_order_tv).equals("我的订单：共1个\n已中标：1"));
        assertEquals("我的发布：共0个", text(worker, R.id.mission_issue_tv));
    }

    // ------------------------------------------------------------------ steps

    /** Back on 我的 after a tab change (MainActivity then reloads the user), the profile screen. */
    private static Activity profile(MainActivity main) throws Exception {
        Harness.tap(main.findViewById(R.id.bottom_home_rbtn));
        Harness.tap(main.findViewById(R.id.bottom_mine_rbtn));
        // Waiting for the saved user_state to read "3" makes sure the reload after the tab change
        // has finished before the profile is opened and read.
        Harness.waitFor("the user reloaded", () -> "3".equals(sp("user_state")));
        return tap(main, R.id.mine_header_rl);
    }

    /** The address dialog: the first province, its first city and district. */
    private static void pickAddress(Activity a, int id) {
        Harness.tap(a.findViewById(id));
        Dialog d = ShadowDialog.getLatestDialog();
        // Position 1 is tapped in both the city list and the district list; the province list
        // keeps the row it starts on.
        Harness.tapRow(d.findViewById(R.id.address_city_lv), 1);
        Harness.tapRow(d.findViewById(R.id.address_area_lv), 1);
        Harness.tap(d.findViewById(R.id.address_ok_tv));
        assertFalse(text(a, id).isEmpty());
    }

    /** A DropEditText1: the entry of its list at the row, once loaded (ticked, or unticked if it was), then closed. */
    private static void pick(Activity a, int id, int row) throws InterruptedException {
        Harness.tap(a.findViewById(id).findViewById(R.id.dropedit_btn));
        PopupWindow pop = popup();
        ListView list = (ListView) pop.getContentView();
        Harness.waitFor("the list", () -> list.getAdapter() != null && list.getCount() > 0);
        Harness.tapRow(list, row);
        // Dismissing stands in for a tap outside the popup, which is how a user closes the list
        // after ticking.
        pop.dismiss(); // a tap outside it
    }

    /** Submits a certification form while nothing answers: the star question, waiting through a back press, answered 否. */
    private static void submitOffline(Activity a, int submit) throws Exception {
        Harness.networkDown();
        Harness.tap(a.findViewById(submit));
        Dialog question = ShadowDialog.getLatestDialog();
        // Harness.tap fails on a view that is not shown, so the tap below also checks that the
        // back press left the question dialog open.
        question.onBackPressed();
        Harness.tap(question.findViewById(R.id.customdialog_negative_btn));
        // String.valueOf turns a missing toast into "null", so the condition stays false instead
        // of throwing while no toast has appeared yet.
        Harness.waitFor("the failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("网络连接中断"));
        Harness.backend();
    }

    /** A photo taken with the camera for a form's picture grid, uploaded (renzheng2) once the camera answers. */
    private static void photo(Activity a, int grid, String uploaded) throws Exception {
        Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        // The picture is written where TakePhotoUtil expects the camera to leave it, so the form
        // finds a file to upload once the result arrives.
        try (FileOutputStream out = new FileOutputStream(new TakePhotoUtil().getPhotopath())) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Harness.tapRow(a.findViewById(grid), 0);
        Harness.tap(popup().getContentView().findViewById(R.id.photo_camera_tv));
        // Clearing the toasts first keeps an earlier upload's message, which can read the same,
        // from ending the wait too soon.
        ShadowToast.reset();
        // The camera intent is answered with RESULT_OK and no data, as the camera would answer
        // after saving to the given path.
        Shadows.shadowOf(a).receiveResult(Shadows.shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Harness.waitFor("the photo uploaded", () -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static PopupWindow popup() {
        // Popups belong to the application shadow in Robolectric, so the latest one is read from
        // there, not from the activity.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
