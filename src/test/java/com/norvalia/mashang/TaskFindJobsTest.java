/*
 * Robolectric tests for how a user finds tasks: the home tab's banner and paged list, the category
 * and hot lists, search, and the favourites and footprints under 我的. Each test calls
 * Harness.backend() first and signs up users. Tasks are published through TaskSteps or direct
 * backend calls. Screens are opened with TaskSteps.main for a chosen city, and lists are awaited
 * with Harness.waitFor and TaskSteps.filled. Paging is checked with eleven tasks: the first page
 * shows ten, newest first, and a pull-up adds the oldest as row 10.
 */
package com.norvalia.mashang;

import static com.norvalia.mashang.TaskSteps.count;
import static com.norvalia.mashang.TaskSteps.detailOf;
import static com.norvalia.mashang.TaskSteps.filled;
import static com.norvalia.mashang.TaskSteps.lv;
import static com.norvalia.mashang.TaskSteps.opened;
import static com.norvalia.mashang.TaskSteps.page;
import static com.norvalia.mashang.TaskSteps.row;
import static com.norvalia.mashang.TaskSteps.tap;
import static com.norvalia.mashang.TaskSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import home.HomeMoreTask;
import home.HomeToolActivity;
import mine.FootMarksAcitivity;
import mine.MineIssueActivity;
import standin.Backend;

/** Finding tasks: the home tab, categories, search, favourites and footprints. */
@RunWith(RobolectricTestRunner.class)
public class TaskFindJobsTest {

    @Test
    public void homeTabShowsTheBannersAndTheChosenCitysTasksMoreOnPullUp() throws Exception {
        Harness.backend();
        Harness.signUp("13900050011", "pass1234");
        MainActivity publisher = TaskSteps.main("全国");
        // Eleven tasks, one more than a page of ten, so the pull-up further down has a second page
        // to load.
        for (int i = 1; i <= 11; i++) {
            TaskSteps.publish(publisher, "强电布线", "西藏", "拉萨", "拉萨布线" + i, "100");
        }
        // A second MainActivity, opened with the city 西藏_拉萨 where all eleven tasks were published.
        MainActivity main = TaskSteps.main("西藏_拉萨");
        View tab = main.homeFragment.getView();
        View list = tab.findViewById(R.id.home_lv);
        ViewPager banner = tab.findViewById(R.id.home_vp);
        // Both the first page and the banner pager's adapter arrive after loading, so the wait
        // covers both before their counts are read.
        Harness.waitFor("the tasks", () -> count(list) == 10 && banner.getAdapter() != null);
        assertEquals(3, banner.getAdapter().getCount());
        // Newest first: the last one published, 拉萨布线11, heads the list.
        assertEquals("拉萨布线11 强电布线", row(list, 0, R.id.item_missionname_tv) + " " + row(list, 0, R.id.item_missiontype_tv));
        TaskSteps.pullUpLate(list);
        Harness.waitFor("the next page", () -> TaskSteps.shown(list) > 10);
        // Rows 0 to 9 held 拉萨布线11 down to 2, so the oldest, 拉萨布线1, is the first row the second
        // page adds.
        assertEquals("拉萨布线1", row(list, 10, R.id.item_missionname_tv));
        assertEquals(View.GONE, tab.findViewById(R.id.nohome_ll).getVisibility());
        tap(list, 10);
        detailOf(main, "拉萨布线1");
        Harness.tap(tab.findViewById(R.id.home_bid_btn));
        assertEquals("more", opened(main, HomeMoreTask.class).getIntent().getStringExtra("from"));
        Harness.tap(tab.findViewById(R.id.home_tool_btn));
        opened(main, HomeToolActivity.class);
    }

    @Test
    public void homeTabShowsTheEmptyPanelWhenNoTaskIsOpen() throws Exception {
        Harness.backend();
        Backend market = new Backend().start(); // a market where nothing is published yet
        try {
            View tab = TaskSteps.main("全国").homeFragment.getView();
            // The empty panel is awaited rather than checked at once, since it turns visible after
            // the empty result comes back.
            Harness.waitFor("the empty panel", () -> tab.findViewById(R.id.nohome_ll).getVisibility() == View.VISIBLE);
            assertEquals(0, count(tab.findViewById(R.id.home_lv)));
        } finally {
            // The finally block stops the extra backend even when an assertion fails, then calls
            // Harness.backend() again.
            market.stop();
            Harness.backend();
        }
    }

    @Test
    public void categoryButtonListsTheCategorysTasksAndMoreListsTheHotOnes() throws Exception {
        Harness.backend();
        Harness.signUp("13900050012", "pass1234");
        MainActivity main = TaskSteps.main("全国");
        TaskSteps.publish(main, "防水施工", "四川", "成都", "卫生间防水", "600");
        // After publishing, the home tab's radio button is tapped so the title buttons used next
        // are the home tab's.
        Harness.tap(main.findViewById(R.id.bottom_home_rbtn));
        Harness.tap(main.findViewById(R.id.title_classfiy_btn));
        TaskSteps.pickCategory("防水施工");
        HomeMoreTask category = opened(main, HomeMoreTask.class);
        View list = filled(category.findViewById(R.id.home_more_lv));
        assertEquals("防水施工", text(category, R.id.home_more_name_tv));
        // Row 0 of the category list must be the task just published in that category.
        assertEquals("卫生间防水", row(list, 0, R.id.item_missionname_tv));
        tap(list, 0);
        detailOf(category, "卫生间防水");

        // The same HomeMoreTask, opened from the home tab's more row, lists hot tasks under the
        // title 热门任务 instead of a category name.
        Harness.tap(main.homeFragment.getView().findViewById(R.id.home_more_rl));
        HomeMoreTask hot = opened(main, HomeMoreTask.class);
        assertEquals("卫生间防水", row(filled(hot.findViewById(R.id.home_more_lv)), 0, R.id.item_missionname_tv));
        assertEquals("热门任务", text(hot, R.id.title_name_tv));
    }

    @Test
    public void hotAndCategoryListsAddTheirNextPageAfterTheFirstWhenItComesLate() throws Exception {
        Harness.backend();
        Harness.signUp("13900050016", "pass1234");
        for (int i = 1; i <= 11; i++) {
            // Eleven published tasks for 青海_西宁, created straight through the backend call with
            // Status 2 rather than through the publish form.
            Harness.call("tijiao1", "Status", "2", "TaskName", "西宁吊顶" + i, "TaskContent", "客厅吊顶", "TaskMoney", "900",
                    "Class", "301", "TaskWorkDay", "10", "TaskDelivery", "现场验收", "address", "青海_西宁", "imgs", "");
        }
        MainActivity main = TaskSteps.main("青海_西宁");
        // The hot list first, then the category list: both must page the same way through
        // nextPage.
        Harness.tap(main.homeFragment.getView().findViewById(R.id.home_more_rl));
        nextPage(opened(main, HomeMoreTask.class));
        Harness.tap(main.findViewById(R.id.title_classfiy_btn));
        TaskSteps.pickCategory("石膏板吊顶");
        nextPage(opened(main, HomeMoreTask.class));
    }

    /** Pulls up the list of a HomeMoreTask showing 西宁吊顶11 to 2; 西宁吊顶1 comes after them (then older tasks of anywhere). */
    private static void nextPage(HomeMoreTask more) throws Exception {
        View list = more.findViewById(R.id.home_more_lv);
        // Exactly ten rows, a full first page, must be shown before the pull-up, so the next page
        // can be checked to land after them at row 10.
        Harness.waitFor("the first page", () -> TaskSteps.shown(list) == 10);
        TaskSteps.pullUpLate(list);
        Harness.waitFor("the next page", () -> TaskSteps.shown(list) > 10);
        assertEquals("西宁吊顶1", row(list, 10, R.id.item_missionname_tv));
    }

    @Test
    public void searchListsTheTasksFoundAndARowOpensItsTask() throws Exception {
        Harness.backend();
        Harness.signUp("13900050013", "pass1234");
        MainActivity main = TaskSteps.main("全国");
        TaskSteps.publish(main, "门窗安装", "四川", "成都", "阳台断桥铝封窗", "3000");
        Harness.tap(main.findViewById(R.id.bottom_home_rbtn));
        MineIssueActivity found = TaskSteps.search(main, "断桥铝");
        View list = filled(page(found, 0).findViewById(R.id.issue_lv));
        // The search text 断桥铝 is only part of the task name, and exactly one task must match it.
        assertEquals(1, count(list));
        assertEquals("阳台断桥铝封窗", row(list, 0, R.id.coll_name_tv));
        tap(list, 0);
        detailOf(found, "阳台断桥铝封窗");
    }

    @Test
    public void searchWithNoTextIsRefused() throws Exception {
        Harness.backend();
        MainActivity main = TaskSteps.main("全国");
        // Started activities and toasts are cleared first, so the checks below see only what the
        // empty search tap causes.
        Shadows.shadowOf(main).clearNextStartedActivities();
        ShadowToast.reset();
        Harness.type(main, R.id.title_seek_ed, "");
        Harness.tap(main.findViewById(R.id.title_seek_ibtn));
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void favouritesAndFootprintsListWhatWasCollectedAndViewedAndTheirRowsOpenIt() throws Exception {
        Harness.backend();
        // The publisher's shop name is his phone with the middle four digits masked, so
        // 13900057814 shows as 139****7814 further down.
        Harness.signUp("13900057814", "pass1234");
        TaskSteps.publish(TaskSteps.main("全国"), "木地板铺装", "四川", "成都", "书房木地板", "2000");
        // A second user signs up and does the collecting; the task and the shop collected belong
        // to the first user.
        Harness.signUp("13900050015", "pass1234");
        MainActivity main = TaskSteps.main("全国");
        MineIssueActivity found = TaskSteps.search(main, "书房木地板");
        tap(filled(page(found, 0).findViewById(R.id.issue_lv)), 0);
        Activity detail = detailOf(found, "书房木地板");
        assertEquals("收藏", text(detail, R.id.dettask_coll_tv));
        Harness.tap(detail.findViewById(R.id.dettask_coll_tv));
        Harness.waitFor("collecting", () -> text(detail, R.id.dettask_coll_tv).equals("已收藏"));
        MineIssueActivity shop = TaskSteps.shop(main, "139****7814");
        Harness.waitFor("the shop", () -> text(shop, R.id.shop_name_tv).length() > 0);
        // Toasts are reset so the wait below sees the result of collecting the shop and not an
        // earlier toast.
        ShadowToast.reset();
        Harness.tap(shop.findViewById(R.id.bottom_coll_tv));
        Harness.waitFor("collecting the shop", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        Harness.tap(TaskSteps.mineTab(main).findViewById(R.id.mine_coll_tv));
        MineIssueActivity collected = opened(main, MineIssueActivity.class);
        // Page 0 of the favourites lists collected tasks, and page 1 lists collected shops.
        View tasks = filled(page(collected, 0).findViewById(R.id.issue_lv));
        View shops = filled(page(collected, 1).findViewById(R.id.issue_lv));
        assertEquals("书房木地板 139****7814", row(tasks, 0, R.id.coll_name_tv) + " " + row(shops, 0, R.id.coll_name_tv));
        tap(shops, 0);
        assertEquals("start", opened(collected, MineIssueActivity.class).getIntent().getStringExtra("from"));
        Harness.tapTab(collected, 0);
        tap(tasks, 0);
        Activity again = detailOf(collected, "书房木地板");
        // The detail reopened from favourites must load its collected state, 已收藏, before it is
        // tapped to uncollect.
        Harness.waitFor("the favourite", () -> text(again, R.id.dettask_coll_tv).equals("已收藏"));
        Harness.tap(again.findViewById(R.id.dettask_coll_tv));
        Harness.waitFor("no longer collected", () -> text(again, R.id.dettask_coll_tv).equals("收藏"));

        Harness.tap(TaskSteps.mineTab(main).findViewById(R.id.mine_foot_tv));
        Activity footprints = opened(main, FootMarksAcitivity.class);
        View marks = filled(footprints.findViewById(R.id.footmark_lv));
        // Each footprint row is a group holding its own inner list item_foot_lv, so the adapter's
        // view for row 0 is built directly to read that inner list.
        View month = TaskSteps.rows(marks).getView(0, null, (ListView) marks);
        assertEquals("书房木地板", row(month.findViewById(R.id.item_foot_lv), 0, R.id.coll_name_tv));
        // Tapping the outer row 0 must also open the viewed task's detail.
        tap(marks, 0);
        detailOf(footprints, "书房木地板");
    }

    @Test
    public void favouriteTasksShowTheBiddingMarkOnlyOnThoseOpenForBids() throws Exception {
        Harness.backend();
        Harness.signUp("13900050017", "pass1234");
        for (int i = 0; i < 11; i++) { // the first saved as a draft, the others published
            String name = (i == 0 ? "草稿" : "招标") + i;
            // Harness.send returns the backend's reply, and the part before the first colon is
            // taken as the new task's id.
            String id = Harness.send("tijiao1", "Status", i == 0 ? "1" : "2", "TaskName", name, "TaskContent", name, "TasKDesc", "",
                    "TaskMoney", "300", "TaskSKill", "", "TaskWorkDay", "3", "TaskDelivery", "现场验收", "Class", "101",
                    "GuaranteeDate", "0", "address", "", "imgs", "").split(":")[0];
            // All eleven, the draft included, are added to the favourites, so page 0 holds eleven
            // rows after one pull-up.
            Harness.call("addcollect", "attach_id", id, "attach_type", "200");
        }
        MainActivity main = TaskSteps.main("全国");
        Harness.tap(TaskSteps.mineTab(main).findViewById(R.id.mine_coll_tv));
        View tasks = filled(page(opened(main, MineIssueActivity.class), 0).findViewById(R.id.issue_lv));
        ListView lv = (ListView) TaskSteps.lv(tasks);
        TaskSteps.pullUpLate(tasks);
        Harness.waitFor("the next page", () -> TaskSteps.shown(tasks) == 11);
        for (int i = 0; i < count(tasks); i++) { // scrolled down, rows are laid out anew
            // shownRow takes a position in the ListView, which counts header views, so the header
            // count is added to the adapter index.
            View row = Harness.shownRow(lv, i + lv.getHeaderViewsCount());
            String name = shown(row, R.id.coll_name_tv);
            // The mark must be shown reading 招标中 exactly on the rows named 招标, the published ones,
            // and on no draft row; the row name is the failure message.
            assertEquals(name, name.startsWith("招标"), row.findViewById(R.id.coll_status_tv).isShown() && shown(row, R.id.coll_status_tv).equals("招标中"));
        }
    }

    /**
     * Reads the current text of the TextView with this id inside the given laid-out row.
     */
    private static String shown(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
