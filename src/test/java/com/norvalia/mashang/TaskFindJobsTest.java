package com.norvalia.mashang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import home.HomeMoreTask;
import mine.DetailTaskActivity;
import mine.FootMarksAcitivity;
import mine.MineIssueActivity;
import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class TaskFindJobsTest {

    @Test
    public void homeTabShowsTheBannersAndTheChosenCitysTasksMoreOnPullUp() throws Exception {
        Harness.backend();
        Harness.signUp("13900050011", "pass1234");
        MainActivity publisher = TaskSteps.main("全国");
        for (int i = 1; i <= 11; i++) {
            TaskSteps.publish(publisher, "强电布线", "西藏", "拉萨", "拉萨布线" + i, "100");
        }
        MainActivity main = TaskSteps.main("西藏_拉萨");
        View tab = main.homeFragment.getView();
        View list = tab.findViewById(R.id.home_lv);
        ViewPager banner = tab.findViewById(R.id.home_vp);
        Harness.waitFor("the tasks", () -> TaskSteps.count(list) == 10 && banner.getAdapter() != null);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals("拉萨布线11", TaskSteps.row(list, 0, R.id.item_missionname_tv));
        assertEquals("强电布线", TaskSteps.row(list, 0, R.id.item_missiontype_tv));
        TaskSteps.pullUp(list);
        Harness.waitFor("the next page", () -> TaskSteps.count(list) > 10);
        assertEquals("拉萨布线1", TaskSteps.row(list, 10, R.id.item_missionname_tv));
        assertEquals(View.GONE, tab.findViewById(R.id.nohome_ll).getVisibility());
        TaskSteps.tap(list, 10);
        Activity detail = TaskSteps.opened(main, DetailTaskActivity.class);
        Harness.waitFor("the task", () -> TaskSteps.text(detail, R.id.dettask_name_tv).equals("拉萨布线1"));
        tab.findViewById(R.id.home_bid_btn).performClick();
        assertEquals("more", TaskSteps.opened(main, HomeMoreTask.class).getIntent().getStringExtra("from"));
        tab.findViewById(R.id.home_tool_btn).performClick();
        TaskSteps.opened(main, home.HomeToolActivity.class);
    }

    @Test
    public void homeTabShowsTheEmptyPanelWhenNoTaskIsOpen() throws Exception {
        Harness.backend();
        String shared = System.getProperty("http.proxyPort");
        Backend market = new Backend().start(); // a market where nothing is published yet
        try {
            View tab = TaskSteps.main("全国").homeFragment.getView();
            Harness.waitFor("the empty panel", () -> tab.findViewById(R.id.nohome_ll).getVisibility() == View.VISIBLE);
            assertEquals(0, TaskSteps.count(tab.findViewById(R.id.home_lv)));
        } finally {
            market.stop();
            System.setProperty("http.proxyPort", shared);
        }
    }

    @Test
    public void categoryButtonListsTheCategorysTasksAndMoreListsTheHotOnes() throws Exception {
        Harness.backend();
        Harness.signUp("13900050012", "pass1234");
        MainActivity main = TaskSteps.main("全国");
        TaskSteps.publish(main, "防水施工", "四川", "成都", "卫生间防水", "600");
        main.findViewById(R.id.bottom_home_rbtn).performClick();
        main.findViewById(R.id.title_classfiy_btn).performClick();
        TaskSteps.pickCategory("防水施工");
        HomeMoreTask category = TaskSteps.opened(main, HomeMoreTask.class);
        View list = category.findViewById(R.id.home_more_lv);
        Harness.waitFor("the category's tasks", () -> TaskSteps.count(list) > 0);
        assertEquals("防水施工", TaskSteps.text(category, R.id.home_more_name_tv));
        assertEquals("卫生间防水", TaskSteps.row(list, 0, R.id.item_missionname_tv));
        TaskSteps.tap(list, 0);
        Activity detail = TaskSteps.opened(category, DetailTaskActivity.class);
        Harness.waitFor("the task", () -> TaskSteps.text(detail, R.id.dettask_name_tv).equals("卫生间防水"));

        main.homeFragment.getView().findViewById(R.id.home_more_rl).performClick();
        HomeMoreTask hot = TaskSteps.opened(main, HomeMoreTask.class);
        View hotList = hot.findViewById(R.id.home_more_lv);
        Harness.waitFor("the hot tasks", () -> TaskSteps.count(hotList) > 0);
        assertEquals("热门任务", TaskSteps.text(hot, R.id.title_name_tv));
        assertEquals("卫生间防水", TaskSteps.row(hotList, 0, R.id.item_missionname_tv));
    }

    @Test
    public void searchListsTheTasksFoundAndARowOpensItsTask() throws Exception {
        Harness.backend();
        Harness.signUp("13900050013", "pass1234");
        MainActivity main = TaskSteps.main("全国");
        TaskSteps.publish(main, "门窗安装", "四川", "成都", "阳台断桥铝封窗", "3000");
        main.findViewById(R.id.bottom_home_rbtn).performClick();
        Harness.type(main, R.id.title_seek_ed, "断桥铝");
        main.findViewById(R.id.title_seek_ibtn).performClick();
        MineIssueActivity found = TaskSteps.opened(main, MineIssueActivity.class);
        View list = TaskSteps.page(found, 0).findViewById(R.id.issue_lv);
        Harness.waitFor("the tasks found", () -> TaskSteps.count(list) > 0);
        assertEquals(1, TaskSteps.count(list));
        assertEquals("阳台断桥铝封窗", TaskSteps.row(list, 0, R.id.coll_name_tv));
        TaskSteps.tap(list, 0);
        Activity detail = TaskSteps.opened(found, DetailTaskActivity.class);
        Harness.waitFor("the task", () -> TaskSteps.text(detail, R.id.dettask_name_tv).equals("阳台断桥铝封窗"));
    }

    @Test
    public void favouritesAndFootprintsListWhatWasCollectedAndViewedAndTheirRowsOpenIt() throws Exception {
        Harness.backend();
        Harness.signUp("13900050014", "pass1234");
        TaskSteps.publish(TaskSteps.main("全国"), "木地板铺装", "四川", "成都", "书房木地板", "2000");
        Harness.signUp("13900050015", "pass1234");
        MainActivity main = TaskSteps.main("全国");
        Harness.type(main, R.id.title_seek_ed, "书房木地板");
        main.findViewById(R.id.title_seek_ibtn).performClick();
        MineIssueActivity found = TaskSteps.opened(main, MineIssueActivity.class);
        View list = TaskSteps.page(found, 0).findViewById(R.id.issue_lv);
        Harness.waitFor("the task found", () -> TaskSteps.count(list) > 0);
        TaskSteps.tap(list, 0);
        Activity detail = TaskSteps.opened(found, DetailTaskActivity.class);
        Harness.waitFor("the task", () -> TaskSteps.text(detail, R.id.dettask_coll_tv).equals("收藏"));
        detail.findViewById(R.id.dettask_coll_tv).performClick();
        Harness.waitFor("collecting", () -> TaskSteps.text(detail, R.id.dettask_coll_tv).equals("已收藏"));
        MineIssueActivity shop = TaskSteps.shop(main, "139****0014");
        Harness.waitFor("the shop", () -> TaskSteps.text(shop, R.id.shop_name_tv).length() > 0);
        ShadowToast.reset();
        shop.findViewById(R.id.bottom_coll_tv).performClick();
        Harness.waitFor("collecting the shop", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        TaskSteps.mineTab(main).findViewById(R.id.mine_coll_tv).performClick();
        MineIssueActivity collected = TaskSteps.opened(main, MineIssueActivity.class);
        View tasks = TaskSteps.page(collected, 0).findViewById(R.id.issue_lv);
        View shops = TaskSteps.page(collected, 1).findViewById(R.id.issue_lv);
        Harness.waitFor("the favourites", () -> TaskSteps.count(tasks) == 1 && TaskSteps.count(shops) == 1);
        assertEquals("139****0014", TaskSteps.row(shops, 0, R.id.coll_name_tv));
        TaskSteps.tap(shops, 0);
        assertEquals("start", TaskSteps.opened(collected, MineIssueActivity.class).getIntent().getStringExtra("from"));
        TaskSteps.tap(tasks, 0);
        Activity again = TaskSteps.opened(collected, DetailTaskActivity.class);
        Harness.waitFor("the task", () -> TaskSteps.text(again, R.id.dettask_coll_tv).equals("已收藏"));
        again.findViewById(R.id.dettask_coll_tv).performClick();
        Harness.waitFor("no longer collected", () -> TaskSteps.text(again, R.id.dettask_coll_tv).equals("收藏"));

        TaskSteps.mineTab(main).findViewById(R.id.mine_foot_tv).performClick();
        Activity footprints = TaskSteps.opened(main, FootMarksAcitivity.class);
        View marks = footprints.findViewById(R.id.footmark_lv);
        Harness.waitFor("the footprints", () -> TaskSteps.count(marks) > 0);
        View month = TaskSteps.rows(marks).getView(0, null, (ListView) marks);
        assertEquals("书房木地板", TaskSteps.row(month.findViewById(R.id.item_foot_lv), 0, R.id.coll_name_tv));
        TaskSteps.tap(marks, 0);
        Activity viewed = TaskSteps.opened(footprints, DetailTaskActivity.class);
        Harness.waitFor("the task", () -> TaskSteps.text(viewed, R.id.dettask_name_tv).equals("书房木地板"));
    }

    @Test
    public void searchWithNoTextIsRefused() throws Exception {
        Harness.backend();
        MainActivity main = TaskSteps.main("全国");
        Shadows.shadowOf(main).clearNextStartedActivities();
        ShadowToast.reset();
        ((EditText) main.findViewById(R.id.title_seek_ed)).setText("");
        main.findViewById(R.id.title_seek_ibtn).performClick();
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }
}
