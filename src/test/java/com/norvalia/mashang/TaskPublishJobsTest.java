/*
 * Robolectric tests of publishing a task, both from the 发布 tab of MainActivity and from the form
 * reached through 工具 → 我的任务 → 新建. Each test drives the screens through TaskSteps and Harness, and
 * each signs up with a phone number of its own. The tests fill the form, tap submit, then read
 * either the DetailTaskActivity the publish opens or the toast that holds the publish back. Photos
 * are added through the grid's photo popup, by camera or album.
 */
package com.norvalia.mashang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import home.IssueNeedActivity;
import mine.DetailTaskActivity;
import mine.MineMsgActivity;
import utils.SpUtil;

@RunWith(RobolectricTestRunner.class)
public class TaskPublishJobsTest {

    @Test
    public void publishTabPublishesATaskWithItsPhotoAndOpensItsDetail() throws Exception {
        Harness.backend();
        Harness.signUp("13900050001", "pass1234");
        MainActivity main = TaskSteps.main("全国");
        View form = TaskSteps.publishTab(main);
        TaskSteps.fill(form, "强电布线", "四川", "成都", "客厅电路改造", "800");
        // takePhoto taps the grid's last cell (the add cell) and returns only once the latest
        // toast reads the given text, so the upload has finished before submit is tapped.
        TaskSteps.takePhoto(main, (GridView) form.findViewById(R.id.issue_gv), "照片上传成功");
        Harness.tap(form.findViewById(R.id.issu_sybmit_tv));
        // detailOf waits for main to start DetailTaskActivity and then for its name field to show
        // this task, so the assertions below read loaded data.
        DetailTaskActivity detail = TaskSteps.detailOf(main, "客厅电路改造");
        assertFalse(Harness.sent.get("tijiao1").containsKey("photo")); // the photo went with its upload alone
        assertEquals("main-fabu", detail.getIntent().getStringExtra("from"));
        // Province and city are shown joined by "|", in the order they were picked in the address
        // dialog.
        assertEquals("任务地址：四川|成都", TaskSteps.text(detail, R.id.dettask_addr_tv));
        assertEquals("任务分类：强电布线", TaskSteps.text(detail, R.id.dettask_category_tv));
        assertEquals("任务状态：招标中", TaskSteps.text(detail, R.id.dettask_state_tv));
        // One photo was taken on the form, so the detail's picture grid holds exactly one item.
        assertEquals(1, ((GridView) detail.findViewById(R.id.dettask_gv)).getAdapter().getCount());
    }

    @Test
    public void publishTabSaysSoWhenTheAlbumsPictureIsGone() throws Exception {
        Harness.backend();
        Harness.signUp("13900050006", "pass1234");
        MainActivity main = TaskSteps.main("全国");
        GridView grid = TaskSteps.publishTab(main).findViewById(R.id.issue_gv);
        // The count is taken before the pick, so the check below proves that the failed pick added
        // no cell to the grid.
        int shown = grid.getAdapter().getCount();
        // a picture the album still lists, deleted since
        assertEquals("图片暂时没找到", TaskSteps.pickFromAlbum(main, grid, TaskSteps.GONE));
        assertEquals(shown, grid.getAdapter().getCount());
    }

    @Test
    public void issueNeedActivityFromTheToolsPublishesATask() throws Exception {
        Harness.backend();
        Harness.signUp("13900050002", "pass1234");
        IssueNeedActivity form = issueNeed();
        // The activity has no fragment view, so its decor view serves as the root in which fill
        // finds the form's fields.
        TaskSteps.fill(form.getWindow().getDecorView(), "墙面乳胶漆", "北京", "北京", "卧室刷漆", "1200");
        TaskSteps.takePhoto(form, (GridView) form.findViewById(R.id.issue_gv), "图片上传成功");
        Harness.tap(form.findViewById(R.id.issu_sybmit_tv));
        DetailTaskActivity detail = TaskSteps.detailOf(form, "卧室刷漆");
        assertEquals("任务分类：墙面乳胶漆", TaskSteps.text(detail, R.id.dettask_category_tv));
        assertEquals("任务地址：北京|北京", TaskSteps.text(detail, R.id.dettask_addr_tv));
    }

    @Test
    public void aTaskWithoutANameIsNotPublished() throws Exception {
        Harness.backend();
        Harness.signUp("13900050003", "pass1234");
        MainActivity main = TaskSteps.main("全国");
        View form = TaskSteps.publishTab(main);
        // The nulls skip the address dialog; the empty name is what the submit must reject.
        TaskSteps.fill(form, "强电布线", null, null, "", "800");
        // The reset makes getTextOfLatestToast return only a toast raised by the tap that follows.
        ShadowToast.reset();
        Harness.tap(form.findViewById(R.id.issu_sybmit_tv));
        assertEquals("请填写任务名称", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAPublishBothFormsAskForACategoryAgain() throws Exception {
        Harness.backend();
        Harness.signUp("13900050004", "pass1234");
        MainActivity main = TaskSteps.main("全国");
        TaskSteps.publish(main, "强电布线", null, null, "插座加装", "300");
        View tab = TaskSteps.publishTab(main);
        // A null category leaves the popup untouched, so only a category kept from the earlier
        // publish could let this submit through.
        TaskSteps.fill(tab, null, null, null, "灯具安装", "200");
        ShadowToast.reset();
        Harness.tap(tab.findViewById(R.id.issu_sybmit_tv));
        assertEquals("请选择分类名称", ShadowToast.getTextOfLatestToast());

        IssueNeedActivity form = issueNeed();
        View view = form.getWindow().getDecorView();
        TaskSteps.fill(view, "强电布线", null, null, "开关更换", "100");
        Harness.tap(form.findViewById(R.id.issu_sybmit_tv));
        // Waiting for the detail proves this form published once before it is refilled in place.
        TaskSteps.opened(form, DetailTaskActivity.class);
        TaskSteps.fill(view, null, null, null, "网线布置", "100");
        ShadowToast.reset();
        Harness.tap(form.findViewById(R.id.issu_sybmit_tv));
        assertEquals("请选择分类名称", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editingARefusedTaskKeepsItsPhotoBesideANewOne() throws Exception {
        Harness.backend();
        Harness.signUp("13900050005", "pass1234");
        IssueNeedActivity form = issueNeed();
        TaskSteps.fill(form.getWindow().getDecorView(), "石膏板吊顶", null, null, "客厅吊顶", "1500");
        TaskSteps.takePhoto(form, (GridView) form.findViewById(R.id.issue_gv), "图片上传成功");
        Harness.tap(form.findViewById(R.id.issu_sybmit_tv));
        // The task's id is read from the extra of the detail that the publish opened.
        String taskid = TaskSteps.detailOf(form, "客厅吊顶").getIntent().getStringExtra("taskid");
        Harness.backend().message(SpUtil.getUserMsg(form, "userid"), "任务审核未通过", "请补充现场照片", "202", taskid); // the operators' review

        MainActivity main = TaskSteps.main("全国");
        Harness.tap(TaskSteps.mineTab(main).findViewById(R.id.mine_msg_tv));
        Activity msgs = TaskSteps.opened(main, MineMsgActivity.class);
        // lv unwraps the pull-to-refresh list and filled waits for rows, so the first data row
        // sits at getHeaderViewsCount().
        ListView lv = (ListView) TaskSteps.lv(TaskSteps.filled(msgs.findViewById(R.id.mine_msg_lv)));
        Harness.tap(Harness.shownRow(lv, lv.getHeaderViewsCount()).findViewById(R.id.item_mine_msg_statue_btn)); // 编辑该任务
        IssueNeedActivity edit = TaskSteps.opened(msgs, IssueNeedActivity.class);
        GridView grid = edit.findViewById(R.id.issue_gv);
        // Two cells are expected: the task's stored photo, followed by the add cell that pickPhoto
        // taps as the grid's last cell.
        Harness.waitFor("the task's photo", () -> grid.getAdapter().getCount() == 2);
        TaskSteps.pickPhoto(edit, grid, "图片上传成功");
        Harness.tap(edit.findViewById(R.id.issu_sybmit_tv));
        DetailTaskActivity detail = TaskSteps.detailOf(edit, "客厅吊顶");
        // The detail shows the kept photo beside the newly picked one.
        assertEquals(2, ((GridView) detail.findViewById(R.id.dettask_gv)).getAdapter().getCount());
    }

    /** 首页 → 工具 → 我的任务 (OwnMisstionActivity from=tool) → 新建: the publish form. */
    private static IssueNeedActivity issueNeed() throws Exception {
        // TaskSteps.tools starts a fresh MainActivity for 全国 and walks to 我的任务, so any test can
        // reach the form whatever it opened before.
        Activity mine = TaskSteps.tools();
        Harness.tap(mine.findViewById(R.id.own_new_btn));
        return TaskSteps.opened(mine, IssueNeedActivity.class);
    }
}
