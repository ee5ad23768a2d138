/*
 * Robolectric tests of friends, star teams, supervision of hired tasks, and work orders. Each test
 * drives the app's screens through Harness and checks what those screens show. Users sign up
 * through the screens (user), and data is made by calling the backend with the call names the
 * screens use (Harness.call). The tests then walk in from the home or 我的 tab. project builds a
 * publisher, a hired worker and an accepted friend, leaves the publisher signed in, and stores the
 * friend's id and the hired task's id in instance fields that member and several tests read. Rows
 * are found by position, row and eachRow, which search every text view of a row.
 */
package com.norvalia.mashang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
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
import home.DetailWorkActivity;
import home.HomeToolActivity;
import home.ListWorkActivity;
import home.ProgramManageActivity;
import home.StartTeamActivity;
import home.SuperFriendsActivity;
import home.SuperviseActivity;
import home.SuperviseSpeakActivity;
import mine.DetailMsgActivity;
import mine.MineIssueActivity;
import mine.MineMsgActivity;
import mine.MineTeamActivity;
import mine.WorkOrderEvaActivity;
import utils.SpUtil;
import utils.TakePhotoUtil;

/** Friends, star teams, the supervision of hired tasks and their work orders (issue 6). Phones 1390006xxxx. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {
    /**
     * Every user made here shares this password, so logIn can switch between any two of them.
     */
    private static final String PWD = "abc123";

    // ================= 1. friends =================

    @Test
    public void friendsInviteAcceptAndDelete() throws Exception {
        String b = "13900060102", a = "13900060101";
        // b signs up first so that a, signed up last, is the one signed in when the friends screen
        // opens.
        user(b);
        user(a);
        MineTeamActivity team = friendsScreen();
        // With no friends yet, the empty-state panel is shown.
        assertEquals(View.VISIBLE, team.findViewById(R.id.noteam_rl).getVisibility());
        Harness.type(team, R.id.join_tel_ed, b);
        ShadowToast.reset();
        Harness.tap(team.findViewById(R.id.join_submit_btn));
        // A sent invitation closes the screen, and the toast is read only after that.
        Harness.waitFor("the invitation", team::isFinishing);
        assertEquals("邀请已发送，等待对方同意", ShadowToast.getTextOfLatestToast());

        Harness.logIn(b, PWD);
        MineMsgActivity msgs = Harness.open(new Intent(app(), MineMsgActivity.class));
        ListView msgLv = ((PullToRefreshListView) msgs.findViewById(R.id.mine_msg_lv)).getRefreshableView();
        // position rebuilds each row through the adapter and searches its text views, so this
        // waits until some row mentions the invitation.
        Harness.waitFor("the messages", () -> position(msgLv, "好友邀请") >= 0);
        Harness.tapRow(msgLv, position(msgLv, "好友邀请"));
        DetailMsgActivity detail = (DetailMsgActivity) Harness.next(msgs);
        Harness.tap(detail.findViewById(R.id.detmsg_agree_btn));
        Harness.waitFor("accepting", detail::isFinishing);
        // Phone numbers are shown masked, keeping the first three and last four digits:
        // 13900060101 shows as 139****0101.
        assertEquals("139****0101", names(friendsOf()));

        Harness.logIn(a, PWD);
        MineTeamActivity mine = friendsScreen();
        assertEquals("139****0102", names(mine));
        // The row is a slide view: swiping it left exposes the holder tapped next, and the
        // dialog's positive button confirms the deletion.
        Harness.swipeLeft(mine.findViewById(R.id.join_lv), 0);
        Harness.tap(((ViewGroup) ((ListView) mine.findViewById(R.id.join_lv)).getChildAt(0)).findViewById(R.id.holder));
        Harness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_positive_btn));
        // The deletion counts as done once the list's adapter reports no rows.
        Harness.waitFor("deleting", () -> ((ListView) mine.findViewById(R.id.join_lv)).getAdapter().getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Back as b, the deletion must reach his side too, and his list falls back to the empty
        // panel.
        Harness.logIn(b, PWD);
        MineTeamActivity bs = friendsOf();
        Harness.waitFor("b's empty list", () -> bs.findViewById(R.id.noteam_rl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void invitingWithAnEmptyPhoneAsksForIt() throws Exception {
        user("13900060103");
        MineTeamActivity team = friendsScreen();
        ShadowToast.reset();
        // The empty phone field is rejected on the spot with a toast, and the screen stays open.
        Harness.tap(team.findViewById(R.id.join_submit_btn));
        assertEquals("请输入要搜索的好友手机号或昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(team.isFinishing());
    }

    @Test
    public void friendsOnAnExpiredLoginShowTheLogin() throws Exception {
        user("13900060104");
        // Overwriting the saved token makes the next request go out with a token the backend does
        // not know; the screen then closes and starts LoginActivity.
        SpUtil.saveUserMsg(app(), "tokenId", "expired");
        MineTeamActivity team = friendsOf();
        Harness.waitFor("the login", team::isFinishing);
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(team).getNextStartedActivity().getComponent().getClassName());
    }

    // ================= 2. star teams =================

    @Test
    public void starTeamRowOpensTheShop() throws Exception {
        // star gives the id of a user certified as a star team, and the shop opened from his row
        // must carry that id.
        String id = star("13900060201");
        Activity main = Harness.startApp();
        Harness.tap(main.findViewById(R.id.home_start_btn));
        StartTeamActivity stars = (StartTeamActivity) Harness.next(main);
        ListView lv = ((PullToRefreshListView) stars.findViewById(R.id.start_lv)).getRefreshableView();
        // The team's row is found by the masked phone it shows as his name.
        Harness.waitFor("the star teams", () -> position(lv, "139****0201") >= 0);
        Harness.tapRow(lv, position(lv, "139****0201"));
        MineIssueActivity shop = (MineIssueActivity) Harness.next(stars);
        assertEquals(id, shop.getIntent().getStringExtra("userid"));
        assertEquals("start", shop.getIntent().getStringExtra("from"));
        Harness.waitFor("the shop", () -> "139****0201".contentEquals(((TextView) shop.findViewById(R.id.shop_name_tv)).getText()));
    }

    // ================= 3-5. supervision =================

    @Test
    public void supervisionTabsListTheTasksOfEachKind() throws Exception {
        // project leaves the publisher signed in with an open task and a hired task, and the
        // friend is grouped on the hired one.
        project("03", true);
        SuperviseActivity sup = supervise();
        ListView lv = ((PullToRefreshListView) sup.findViewById(R.id.sup_lv)).getRefreshableView();
        // 近期提交 lists both the open task and the hired task.
        Harness.waitFor("近期提交", () -> position(lv, "开放任务03") >= 0 && position(lv, "监管任务03") >= 0);
        Harness.tap(sup.findViewById(R.id.sup_order_ll));
        // 项目单生成 keeps only the hired task, so the wait also requires the open task to leave the
        // list.
        Harness.waitFor("项目单生成", () -> position(lv, "开放任务03") < 0 && position(lv, "监管任务03") >= 0);
        Harness.tap(sup.findViewById(R.id.sup_team_ll));
        // The publisher is in no one's supervision group, so his 团队 tab falls back to its empty
        // panel.
        Harness.waitFor("团队 (none for the publisher)", () -> sup.findViewById(R.id.sup_nothing_rl).getVisibility() == View.VISIBLE);

        Harness.logIn("13900060303", PWD); // the friend in the task's supervision group
        SuperviseActivity friend = supervise();
        ListView flv = ((PullToRefreshListView) friend.findViewById(R.id.sup_lv)).getRefreshableView();
        Harness.tap(friend.findViewById(R.id.sup_team_ll));
        // The friend's 团队 tab shows the grouped task, with 全国 appearing in one of its rows.
        Harness.waitFor("团队", () -> position(flv, "监管任务03") >= 0 && position(flv, "全国") >= 0);
    }

    @Test
    public void supervisionTabsPageInTurnAndComeBackAsLeft() throws Exception {
        String worker = user("13900060802");
        user("13900060801");
        publish("开放任务08");
        // Eleven hired tasks plus the open one give 近期提交 twelve rows: a first page of 10 and a
        // second page of 2.
        for (int i = 1; i <= 11; i++) {
            hiredTask("监管任务08-" + i, worker);
        }
        SuperviseActivity sup = supervise();
        PullToRefreshListView list = sup.findViewById(R.id.sup_lv);
        // TaskSteps.shown counts rows without the list's header and footer.
        Harness.waitFor("近期提交", () -> TaskSteps.shown(list) == 10);
        Thread.sleep(1000); // the first page is asked for on create and on resume: both answers come
        Harness.later(0);
        TaskSteps.pullUpLate(list);
        // The pull appends the second page: 10 + 2 = 12.
        Harness.waitFor("its next page", () -> TaskSteps.shown(list) == 12);
        Harness.tap(sup.findViewById(R.id.sup_order_ll));
        for (int i = 0; i < 2; i++) { // the tab, and again once back from a row's screen
            Harness.waitFor("项目单生成", () -> TaskSteps.shown(list) == 10);
            TaskSteps.pullUpLate(list);
            // This tab leaves out the open task, so its 11 hired tasks page as 10 + 1.
            Harness.waitFor("its next page (without 开放任务08)", () -> TaskSteps.shown(list) == 11);
            // Calling onResume by hand plays the return from a row's screen. The next loop pass
            // then expects the tab to be back at its first page of 10.
            new Instrumentation().callActivityOnResume(sup);
        }
    }

    @Test
    public void supervisionPostShowsInTheDetail() throws Exception {
        project("04", true);
        SuperviseActivity sup = supervise();
        ListView lv = ((PullToRefreshListView) sup.findViewById(R.id.sup_lv)).getRefreshableView();
        Harness.waitFor("近期提交", () -> position(lv, "监管任务04") >= 0);
        // The row's into-supervision link opens the task's supervision detail.
        Harness.tap(row(lv, "监管任务04").findViewById(R.id.item_sup_intosup_tv));
        DetailSuperviseActivity detail = (DetailSuperviseActivity) Harness.next(sup);
        // The header names the masked publisher and shows the no-posts panel, since nothing has
        // been posted yet.
        Harness.waitFor("the header", () -> "发布者：139****0401".contentEquals(((TextView) detail.findViewById(R.id.det_sup_issuer_tv)).getText())
                && detail.findViewById(R.id.det_sup_no_rl).getVisibility() == View.VISIBLE);
        assertEquals("监管任务04", ((TextView) detail.findViewById(R.id.det_sup_taskname_tv)).getText().toString());

        Harness.tap(detail.findViewById(R.id.det_sup_speak_btn));
        // peek leaves the intent queued for Harness.next but keeps it, so the speak screen's
        // result can be delivered to the detail later.
        Intent speakIntent = Shadows.shadowOf(detail).peekNextStartedActivity();
        SuperviseSpeakActivity speak = (SuperviseSpeakActivity) Harness.next(detail);
        // The camera's file is written where TakePhotoUtil points before the result arrives,
        // because takePhoto below passes no data.
        try (FileOutputStream out = new FileOutputStream(new TakePhotoUtil().getPhotopath())) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        takePhoto(speak, R.id.speak_gv, null);
        // takePhoto resets the toasts before delivering the result, so only the upload's own toast
        // can end this wait.
        Harness.waitFor("the photo", () -> "照片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second picture, this time from the album, gives the post two pictures.
        TaskSteps.pickPhoto(speak, speak.findViewById(R.id.speak_gv), "照片上传成功");
        Harness.type(speak, R.id.speak_content_ed, "水管已按图纸走线");
        Harness.tap(speak.findViewById(R.id.speak_submit_btn));
        Harness.waitFor("posting", speak::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(speak).getResultCode());
        // Delivering the speak screen's OK result to the detail by hand plays the return, after
        // which the detail lists the new post.
        Shadows.shadowOf(detail).receiveResult(speakIntent, Activity.RESULT_OK, null);
        ListView posts = ((PullToRefreshListView) detail.findViewById(R.id.det_sup_eva_lv)).getRefreshableView();
        Harness.waitFor("the post", () -> position(posts, "水管已按图纸走线") >= 0);
        View post = row(posts, "水管已按图纸走线");
        // Both pictures, the camera's and the album's, show in the post's grid.
        assertEquals(2, ((AdapterView<?>) post.findViewById(R.id.item_sup_eva_gv)).getAdapter().getCount());
    }

    @Test
    public void supervisionPostsPageAndAPostReloadsTheirFirstPage() throws Exception {
        String taskid = project("09", true);
        // Eleven posts give a first page of 10 and a second page of 1.
        for (int i = 1; i <= 11; i++) {
            Harness.call("addjianguan", "taskid", taskid, "title", "进度", "content", "第" + i + "天进度");
        }
        SuperviseActivity sup = supervise();
        ListView lv = ((PullToRefreshListView) sup.findViewById(R.id.sup_lv)).getRefreshableView();
        Harness.waitFor("近期提交", () -> position(lv, "监管任务09") >= 0);
        Harness.tap(row(lv, "监管任务09").findViewById(R.id.item_sup_intosup_tv));
        DetailSuperviseActivity detail = (DetailSuperviseActivity) Harness.next(sup);
        PullToRefreshListView posts = detail.findViewById(R.id.det_sup_eva_lv);
        Harness.waitFor("the first page", () -> TaskSteps.shown(posts) == 10);
        TaskSteps.pullUpLate(posts);
        Harness.waitFor("the next page", () -> TaskSteps.shown(posts) == 11);

        Harness.tap(detail.findViewById(R.id.det_sup_speak_btn));
        Intent speakIntent = Shadows.shadowOf(detail).peekNextStartedActivity();
        SuperviseSpeakActivity speak = (SuperviseSpeakActivity) Harness.next(detail);
        Harness.type(speak, R.id.speak_content_ed, "第12天进度");
        Harness.tap(speak.findViewById(R.id.speak_submit_btn));
        Harness.waitFor("posting", speak::isFinishing);
        Shadows.shadowOf(detail).receiveResult(speakIntent, Activity.RESULT_OK, null);
        // The result reloads only the first page, which now includes the new post, so the count
        // drops from 11 back to 10.
        Harness.waitFor("the first page again", () -> TaskSteps.shown(posts) == 10
                && position(posts.getRefreshableView(), "第12天进度") >= 0);
        TaskSteps.pullUpLate(posts);
        // With 12 posts, the pull adds a second page of 2: 10 + 2 = 12.
        Harness.waitFor("the next page", () -> TaskSteps.shown(posts) == 12);

        // With the network down, opening the detail again must end in the network toast and leave
        // no dialog showing.
        Harness.networkDown();
        Harness.tap(row(lv, "监管任务09").findViewById(R.id.item_sup_intosup_tv));
        Harness.next(sup);
        Thread.sleep(1000);
        Harness.waitFor("the failure", () -> "网络连接中断".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Harness.backend();
    }

    @Test
    public void supervisionPostsWithoutPicturesShowNoneAsTheListScrolls() throws Exception {
        project("11", true);
        // The picture is uploaded once through addjianguan2, and its answer is passed as imgs to
        // the first post only.
        String photo = Harness.send("addjianguan2", "photo", "data:image/png;base64," + png());
        for (int i = 0; i < 6; i++) { // the first with a picture
            // taskId is the field project set to the hired task's id.
            Harness.call("addjianguan", "taskid", taskId, "title", "", "content", (i == 0 ? "有图" : "无图") + i, "imgs", i == 0 ? photo : "");
        }
        SuperviseActivity sup = supervise();
        ListView lv = ((PullToRefreshListView) sup.findViewById(R.id.sup_lv)).getRefreshableView();
        Harness.waitFor("近期提交", () -> position(lv, "监管任务11") >= 0);
        Harness.tap(row(lv, "监管任务11").findViewById(R.id.item_sup_intosup_tv));
        ListView posts = ((PullToRefreshListView) Harness.next(sup).findViewById(R.id.det_sup_eva_lv)).getRefreshableView();
        Harness.waitFor("the posts", () -> position(posts, "无图1") >= 0);
        // eachRow scrolls down and back up, so rows are bound again into reused views. Each post
        // must show one picture if its text starts with 有图 and none otherwise, so no picture
        // carries over from another row.
        eachRow(posts, post -> {
            AdapterView<?> gv = post.findViewById(R.id.item_sup_eva_gv);
            String content = ((TextView) post.findViewById(R.id.item_sup_eva_taskcontent_tv)).getText().toString();
            // A grid without an adapter counts as showing no pictures.
            assertEquals(content, content.startsWith("有图") ? 1 : 0, gv.getAdapter() == null ? 0 : gv.getAdapter().getCount());
        });
    }

    @Test
    public void supervisionMembersCheckedAndUnchecked() throws Exception {
        // With grouped false the friend is not in the group, so the first visit adds him and the
        // second removes him.
        project("05", false);
        SuperviseActivity sup = supervise();
        ListView lv = ((PullToRefreshListView) sup.findViewById(R.id.sup_lv)).getRefreshableView();
        Harness.waitFor("近期提交", () -> position(lv, "监管任务05") >= 0);
        Harness.tap(row(lv, "监管任务05").findViewById(R.id.item_sup_startsup_tv)); // 开始监管: no group yet
        SuperFriendsActivity friends = (SuperFriendsActivity) Harness.next(sup);
        ListView flv = friends.findViewById(R.id.fri_lv);
        Harness.waitFor("my friends", () -> position(flv, "139****0503") >= 0);
        View unchecked = row(flv, "139****0503");
        // The friend starts unticked.
        assertEquals(View.VISIBLE, unchecked.findViewById(R.id.item_fri_no_check_tv).getVisibility());
        Harness.tapRow(flv, position(flv, "139****0503"));
        Harness.tap(friends.findViewById(R.id.fri_btn));
        Harness.waitFor("adding", friends::isFinishing);
        assertEquals("监管成员添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", member().get("_status")); // the status SuperFriendsActivity sends from 近期提交 ("issue")
        // After adding, the friends screen goes on to the supervision detail.
        assertTrue(Harness.next(friends) instanceof DetailSuperviseActivity);

        SuperviseActivity again = supervise();
        ListView lv2 = ((PullToRefreshListView) again.findViewById(R.id.sup_lv)).getRefreshableView();
        // The wait lasts until the reloaded row offers 修改监管, now that a group exists.
        Harness.waitFor("近期提交 with a group", () -> position(lv2, "监管任务05") >= 0
                && row(lv2, "监管任务05").findViewById(R.id.item_sup_modyfysup_tv).getVisibility() == View.VISIBLE);
        Harness.tap(row(lv2, "监管任务05").findViewById(R.id.item_sup_modyfysup_tv)); // 修改监管
        SuperFriendsActivity edit = (SuperFriendsActivity) Harness.next(again);
        ListView elv = edit.findViewById(R.id.fri_lv);
        Harness.waitFor("my friends", () -> position(elv, "139****0503") >= 0);
        // The friend now starts ticked, so tapping his row unticks him and the submit removes him.
        assertEquals(View.VISIBLE, row(elv, "139****0503").findViewById(R.id.item_fri_yes_check_tv).getVisibility());
        Harness.tapRow(elv, position(elv, "139****0503"));
        Harness.tap(edit.findViewById(R.id.fri_btn));
        Harness.waitFor("removing", edit::isFinishing);
        assertEquals("监管成员移除成功", ShadowToast.getTextOfLatestToast());
        // No group row for the friend remains in the backend's table.
        assertEquals(null, member());
    }

    @Test
    public void supervisionMembersScreenLetsGoOfItsSpinnerAndSendsOnlyWhatIsTicked() throws Exception {
        project("10", false);
        // me is the publisher's id, which the friend passes to delgroups below.
        String me = SpUtil.getUserMsg(app(), "userid");
        SuperviseActivity sup = supervise();
        ListView lv = ((PullToRefreshListView) sup.findViewById(R.id.sup_lv)).getRefreshableView();
        Harness.waitFor("近期提交", () -> position(lv, "监管任务10") >= 0);
        // With the network down, opening the friends screen must end in the network toast and
        // leave no dialog showing.
        Harness.networkDown();
        Harness.tap(row(lv, "监管任务10").findViewById(R.id.item_sup_startsup_tv));
        Harness.next(sup);
        Harness.waitFor("the failure", () -> "网络连接中断".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Harness.backend();

        Harness.tap(row(lv, "监管任务10").findViewById(R.id.item_sup_startsup_tv));
        SuperFriendsActivity friends = (SuperFriendsActivity) Harness.next(sup);
        ListView flv = friends.findViewById(R.id.fri_lv);
        Harness.waitFor("my friends", () -> position(flv, "139****1003") >= 0);
        Harness.tapRow(flv, position(flv, "139****1003"));
        Harness.logIn("13900061003", PWD); // meanwhile the friend leaves
        // delgroups ends the friendship from the friend's side, so the friend still ticked on
        // screen is no longer a friend.
        Harness.call("delgroups", "targetids", me);
        // The publisher signs back in before submitting, so the request goes out in his name.
        Harness.logIn("13900061001", PWD);
        ShadowToast.reset();
        Harness.tap(friends.findViewById(R.id.fri_btn));
        // The backend refuses a member who is not a friend; the screen stays open and its dialog
        // is closed.
        Harness.waitFor("the refusal", () -> "只能添加您的好友为监管成员".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Harness.tapRow(flv, position(flv, "139****1003")); // unticked: nothing is left to send
        Harness.tap(friends.findViewById(R.id.fri_btn));
        // With nothing ticked, the submit leaves the screen.
        Harness.waitFor("leaving", friends::isFinishing);
    }

    // ================= 6. work orders =================

    @Test
    public void workOrderRaisedListedAndAnnotated() throws Exception {
        String worker = user("13900060602");
        user("13900060601");
        // The publisher is signed in, and the worker is hired on the task.
        hiredTask("工单任务06", worker);
        ProgramManageActivity programs = programs();
        ListView plv = programs.findViewById(R.id.manage_lv);
        Harness.waitFor("项目反馈列表", () -> position(plv, "工单任务06") >= 0);
        Harness.tapRow(plv, position(plv, "工单任务06"));
        ListWorkActivity list = (ListWorkActivity) Harness.next(programs);
        // The new task has no orders yet, so the empty panel shows.
        Harness.waitFor("no orders yet", () -> list.findViewById(R.id.nolist_rl).getVisibility() == View.VISIBLE);
        Harness.tap(list.findViewById(R.id.title_save_btn)); // 发起工单
        WorkOrderActivity order = (WorkOrderActivity) Harness.next(list);
        // The camera result carries a Bitmap in its data extra, the form ACTION_IMAGE_CAPTURE uses
        // when no output file is given.
        takePhoto(order, R.id.workorder_gv, new Intent().putExtra("data", Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888)));
        Harness.waitFor("the photo", () -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        Harness.type(order, R.id.work_context_ed, "卫生间地漏需要返工");
        Harness.tap(order.findViewById(R.id.work_btn));
        Harness.waitFor("raising", order::isFinishing);
        assertEquals("工单发起成功", ShadowToast.getTextOfLatestToast());
        assertFalse(Harness.sent.get("faqigongdan1").containsKey("photo")); // the photo went with its upload alone

        // The program list is still open, and tapping the task again opens a fresh order list that
        // shows the new order.
        Harness.tapRow(plv, position(plv, "工单任务06"));
        ListWorkActivity list2 = (ListWorkActivity) Harness.next(programs);
        ListView wlv = list2.findViewById(R.id.list_lv);
        Harness.waitFor("the order", () -> position(wlv, "卫生间地漏需要返工") >= 0);
        assertEquals(View.VISIBLE, row(wlv, "卫生间地漏需要返工").findViewById(R.id.item_list_from2_tv).getVisibility()); // 发布方
        Harness.tapRow(wlv, position(wlv, "卫生间地漏需要返工"));
        DetailWorkActivity detail = (DetailWorkActivity) Harness.next(list2);
        Harness.waitFor("no annotation yet", () -> detail.findViewById(R.id.noeva_rl).getVisibility() == View.VISIBLE);
        // One picture was attached, so the detail's grid holds one item.
        assertEquals(1, ((AdapterView<?>) detail.findViewById(R.id.detwork_gv)).getAdapter().getCount());
        Harness.tap(detail.findViewById(R.id.detwork_eva_rl)); // 批注
        WorkOrderEvaActivity eva = (WorkOrderEvaActivity) Harness.next(detail);
        takePhoto(eva, R.id.workeva_gv, new Intent().putExtra("data", Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888)));
        Harness.waitFor("the annotation's photo", () -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The second rating button is the one the row below shows as 需整改.
        Harness.tap(eva.findViewById(R.id.workeva_rb2));
        Harness.type(eva, R.id.workeva_content_ed, "已安排返工");
        Harness.tap(eva.findViewById(R.id.workeva_btn));
        Harness.waitFor("annotating", eva::isFinishing);
        assertEquals("批注成功", ShadowToast.getTextOfLatestToast());

        Harness.tapRow(wlv, position(wlv, "卫生间地漏需要返工"));
        DetailWorkActivity detail2 = (DetailWorkActivity) Harness.next(list2);
        ListView alv = detail2.findViewById(R.id.detwork_lv);
        Harness.waitFor("the annotation", () -> position(alv, "已安排返工") >= 0);
        Harness.later(100); // the list lays its rows out
        View annotation = alv.getChildAt(0); // only the chosen rating shows
        for (int id : new int[] {R.id.item_workeva_state1_tv, R.id.item_workeva_state2_tv, R.id.item_workeva_state3_tv}) {
            // Of the three state views, only state2 may be shown.
            assertEquals(id == R.id.item_workeva_state2_tv, annotation.findViewById(id).isShown());
        }
        assertEquals("需整改", ((TextView) annotation.findViewById(R.id.item_workeva_state2_tv)).getText().toString());
        assertEquals(1, ((AdapterView<?>) annotation.findViewById(R.id.item_workeva_gv)).getAdapter().getCount()); // its photo
    }

    @Test
    public void workOrderRowsShowTheirAuthorsAvatarAndTheirPicture() throws Exception {
        // The worker signs up first and his token is kept, so orders can later be sent in his
        // name.
        String worker = user("13900061202"), workerToken = SpUtil.getUserMsg(app(), "tokenId");
        user("13900061201");
        String token = SpUtil.getUserMsg(app(), "tokenId");
        String red = "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(AccountJobsTest.redPng());
        // The publisher sets a name and an avatar; the avatar is uploaded by setusinfo2 and its
        // answer is passed as img.
        Harness.send("setusinfo1", "name", "王工", "img", Harness.send("setusinfo2", "photo", red));
        String task = hiredTask("工单任务12", worker), photo = Harness.send("faqigongdan2", "photo", red);
        for (int i = 0; i < 6; i++) { // one by the publisher with one picture, named alone; the others by the worker, who has no avatar
            // token chooses the author of each call: index 3 uses the publisher's token and
            // carries the picture, and the rest use the worker's token.
            Harness.call("faqigongdan1", "taskid", task, "content", "工单" + i, "imgs", i == 3 ? photo : "", "status", "1",
                    "token", i == 3 ? token : workerToken);
        }
        ProgramManageActivity programs = programs();
        ListView plv = programs.findViewById(R.id.manage_lv);
        Harness.waitFor("项目反馈列表", () -> position(plv, "工单任务12") >= 0);
        Harness.tapRow(plv, position(plv, "工单任务12"));
        ListView wlv = Harness.next(programs).findViewById(R.id.list_lv);
        Harness.waitFor("the orders", () -> position(wlv, "工单0") >= 0);
        // Rows are bound again while scrolling. The publisher's row must end up with a red avatar
        // and a red picture, and no other row may show red.
        eachRow(wlv, order -> {
            ImageView avatar = order.findViewById(R.id.item_list_civ), pic = order.findViewById(R.id.item_list_pic_iv);
            if (((TextView) order.findViewById(R.id.item_list_name_tv)).getText().toString().equals("王工")) {
                // The images arrive after the row is bound, so this polls rather than asserting at
                // once.
                Harness.waitFor("the publisher's avatar and picture",
                        () -> AccountJobsTest.red(avatar.getDrawable()) && AccountJobsTest.red(pic.getDrawable()));
            } else {
                assertFalse(AccountJobsTest.red(avatar.getDrawable()));
            }
        });
    }

    @Test
    public void workOrderFromTheProgramListPicksItsTask() throws Exception {
        String worker = user("13900060702");
        user("13900060701");
        hiredTask("工单任务07", worker);
        ProgramManageActivity programs = programs();
        Harness.tap(programs.findViewById(R.id.title_save_btn)); // 发起工单, no task chosen yet
        WorkOrderActivity order = (WorkOrderActivity) Harness.next(programs);
        Spinner sp = order.findViewById(R.id.work_name_sp);
        // The spinner offers the one hired task, so that task is selected without a tap.
        Harness.waitFor("the task names", () -> sp.getAdapter() != null && sp.getAdapter().getCount() == 1);
        // a picture the album still lists, deleted since
        assertEquals("图片暂时没找到", TaskSteps.pickFromAlbum(order, order.findViewById(R.id.workorder_gv), TaskSteps.GONE));
        Harness.type(order, R.id.work_context_ed, "请补充材料清单");
        Harness.tap(order.findViewById(R.id.work_btn));
        Harness.waitFor("raising", order::isFinishing);
        assertEquals("工单发起成功", ShadowToast.getTextOfLatestToast());
        ListView plv = programs.findViewById(R.id.manage_lv);
        Harness.waitFor("项目反馈列表", () -> position(plv, "工单任务07") >= 0);
        Harness.tapRow(plv, position(plv, "工单任务07"));
        ListView wlv = Harness.next(programs).findViewById(R.id.list_lv);
        // The order raised with no task chosen must land on the spinner's only task.
        Harness.waitFor("the order on its task", () -> position(wlv, "请补充材料清单") >= 0);
    }

    // ================= the ways in, and making data as the screens do =================

    private String friendId, taskId;

    /**
     * Publisher 1390006pp01 with an open task 开放任务pp and a task 监管任务pp hired by 1390006pp02; friend 1390006pp03
     * (invited and accepted), put in the supervision group of the hired task when grouped. The publisher is signed in.
     * Gives the hired task's id.
     */
    private String project(String pp, boolean grouped) throws Exception {
        // For pp "03" this gives publisher 13900060301, worker 13900060302 and friend 13900060303.
        String a = "1390006" + pp + "01", f = "1390006" + pp + "03";
        // Users sign up in the order worker, friend, publisher, so the publisher is signed in last
        // and the calls that follow act as him.
        String worker = user("1390006" + pp + "02");
        friendId = user(f);
        user(a);
        publish("开放任务" + pp);
        // The id goes both to the taskId field, which tests read, and to the return value.
        String taskid = taskId = hiredTask("监管任务" + pp, worker);
        // The friend signs in and accepts the first message on his first page, taken here as the
        // invitation just sent.
        Harness.call("yaoqing", "phone", f);
        Harness.logIn(f, PWD);
        JSONArray msgs = Harness.call("getmsg", "pagesize", "10", "pageindex", "1");
        Harness.call("accpaddgroup", "msgid", msgs.getJSONObject(0).getString("id"));
        // Back to the publisher, who stays signed in for the test.
        Harness.logIn(a, PWD);
        if (grouped) {
            Harness.call("addustogroup", "taskid", taskid, "targetuids", friendId, "status", "1");
        }
        return taskid;
    }

    /** The friend's row in the stand-in's supervision groups (it keeps the status the app sent), or null. */
    private Map<?, ?> member() throws Exception {
        // member scans the backend's sgroup rows for one whose _user is friendId, so project must
        // have run first; the first match is returned.
        for (Object r : Harness.backend().tables.get("sgroup").values()) {
            if (friendId.equals(((Map<?, ?>) r).get("_user"))) {
                return (Map<?, ?>) r;
            }
        }
        return null;
    }

    /** Registers a user through the app's screens (he is signed in afterwards) and gives his id. */
    private static String user(String phone) throws Exception {
        Harness.backend();
        Harness.signUp(phone, PWD);
        // The id is read from the user data the sign-up saved.
        return SpUtil.getUserMsg(app(), "userid");
    }

    /** Registers a user certified as a star team (the calls PersonFragment sends), his id. */
    private static String star(String phone) throws Exception {
        String id = user(phone);
        // renzheng2 uploads the picture, and its msg is sent as CustomImgs with a trailing ";".
        String photo = msg(Harness.call("renzheng2", "photo", "data:image/png;base64," + png()));
        Harness.call("renzheng1", "UserType", "1", "CustomName", "王师傅", "CustomIdCard", "110101199001011234",
                "CustomAddress", "北京市_北京市_朝阳区_建国路1号", "CustomImgs", photo + ";", "class", "101", "IsStar", "1");
        return id;
    }

    /** A task the signed-in user publishes (the call IssueNeedActivity sends), its id. */
    private static String publish(String name) throws Exception {
        // split(":")[0] keeps what comes before the first colon in msg, or the whole msg when
        // there is none.
        return msg(Harness.call("tijiao1", "Status", "2", "TaskName", name, "TaskContent", name + "的施工", "TasKDesc", "",
                "TaskMoney", "3000", "TaskSKill", "", "TaskWorkDay", "10", "TaskDelivery", "现场验收", "Class", "101",
                "GuaranteeDate", "0", "address", "", "imgs", "")).split(":")[0];
    }

    /** A task the signed-in user publishes and hires the worker for (hiretask, as OwnMisstionActivity sends it). */
    private static String hiredTask(String name, String workerId) throws Exception {
        String taskid = publish(name);
        // hiretask links the worker to the task as the one hired.
        Harness.call("hiretask", "taskid", taskid, "targetuid", workerId);
        return taskid;
    }


    private static String msg(JSONArray ds) throws Exception {
        // Only the first object's msg is read.
        return ds.getJSONObject(0).getString("msg");
    }

    private static String png() {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        // A blank 20×20 ARGB bitmap, PNG-encoded at quality 100, becomes Base64 text ready for a
        // data URL.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bos);
        return java.util.Base64.getEncoder().encodeToString(bos.toByteArray());
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }


    /** The 我的 tab of the main screen. */
    private static MainActivity mineTab() throws Exception {
        // Each call starts the app anew and taps the 我的 tab.
        MainActivity main = Harness.startApp();
        Harness.tap(main.findViewById(R.id.bottom_mine_rbtn));
        return main;
    }

    /** 我的 → 我的团队: the friends screen, its list loaded. */
    private static MineTeamActivity friendsScreen() throws Exception {
        MainActivity main = mineTab();
        Harness.tap(main.findViewById(R.id.mine_team_tv));
        MineTeamActivity team = (MineTeamActivity) Harness.next(main);
        // The wait ends on either an adapter or the empty panel, whichever the loaded list
        // produces.
        Harness.waitFor("my friends", () -> ((ListView) team.findViewById(R.id.join_lv)).getAdapter() != null
                || team.findViewById(R.id.noteam_rl).getVisibility() == View.VISIBLE);
        return team;
    }

    /** The friends screen as 我的 opens it, to look at the list. */
    private static MineTeamActivity friendsOf() {
        // The screen is opened by intent with from=mine, without walking the tabs; the callers
        // wait on its list or panel themselves.
        return Harness.open(new Intent(app(), MineTeamActivity.class).putExtra("from", "mine"));
    }

    /** The names the friends screen shows (its laid out rows: getView would hand the rows' SlideViews over), joined by ",". */
    private static String names(MineTeamActivity team) throws Exception {
        ListView lv = team.findViewById(R.id.join_lv);
        Harness.waitFor("my friends", () -> lv.getAdapter() != null);
        // later(100) gives the list time to lay out its children before getChildAt reads them.
        Harness.later(100);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            sb.append(sb.length() == 0 ? "" : ",").append(((TextView) lv.getChildAt(i).findViewById(R.id.start_name_tv)).getText());
        }
        return sb.toString();
    }

    /** Home tab → 工具. */
    private static HomeToolActivity tools() throws Exception {
        Activity main = Harness.startApp();
        Harness.tap(main.findViewById(R.id.home_tool_btn));
        // Harness.next gives the activity that the tool tap started.
        return (HomeToolActivity) Harness.next(main);
    }

    /** 工具 → 管理监督. */
    private static SuperviseActivity supervise() throws Exception {
        HomeToolActivity tools = tools();
        Harness.tap(tools.findViewById(R.id.tool_manage_ll));
        return (SuperviseActivity) Harness.next(tools);
    }

    /** 工具 → 项目反馈. */
    private static ProgramManageActivity programs() throws Exception {
        HomeToolActivity tools = tools();
        Harness.tap(tools.findViewById(R.id.tool_workorder_ll));
        return (ProgramManageActivity) Harness.next(tools);
    }

    /** Adds a photo through the screen's picture grid and the camera, answering as the camera does. */
    private static void takePhoto(Activity a, int gridId, Intent data) {
        AdapterView<?> gv = a.findViewById(gridId);
        // Here the grid's row 0 is tapped to open the photo popup, unlike TaskSteps.takePhoto,
        // which taps the last cell.
        Harness.tapRow(gv, 0);
        Harness.tap(Shadows.shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_camera_tv));
        Intent camera = Shadows.shadowOf(a).getNextStartedActivity();
        // The reset comes before the result, so a later toast check can only see what the upload
        // raised.
        ShadowToast.reset();
        // The caller decides what the camera returns: null after writing the photo file itself, or
        // an intent holding a data bitmap.
        Shadows.shadowOf(a).receiveResult(camera, Activity.RESULT_OK, data);
    }

    /** The position of the first row of a list that shows the text (in any of its text views), else -1. */
    private static int position(ListView lv, String text) {
        // A list without an adapter counts as having no match.
        if (lv.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built by the adapter with no view to reuse, so rows that are not laid
            // out are searched too.
            if (shows(lv.getAdapter().getView(i, null, lv), text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks each row of a list as it is scrolled to, down to the last and up again, so rows are laid out anew; the
     * list's header and footer (the pull's empty frames, not always laid out) are passed over.
     */
    private static void eachRow(ListView lv, RowCheck check) throws Exception {
        // rows excludes the headers and footers, and first skips past the headers.
        int first = lv.getHeaderViewsCount(), rows = lv.getCount() - first - lv.getFooterViewsCount();
        // For rows = 3, i runs from 0 to 5 and visits offsets 0, 1, 2, 2, 1, 0: down to the last
        // row and back up, with the last row checked twice.
        for (int i = 0; i < 2 * rows; i++) {
            check.accept(Harness.shownRow(lv, first + (i < rows ? i : 2 * rows - 1 - i)));
        }
    }

    private interface RowCheck {
        void accept(View row) throws Exception;
    }

    private static View row(ListView lv, String text) {
        int pos = position(lv, text);
        // The row must exist; it is then returned as Harness.shownRow lays it out, so its views
        // reflect what is displayed.
        assertTrue("no row shows " + text, pos >= 0);
        return Harness.shownRow(lv, pos);
    }

    /**
     * A depth-first search with contains, so text matches as a substring: "任务0" matches a row
     * showing "监管任务05".
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

}
