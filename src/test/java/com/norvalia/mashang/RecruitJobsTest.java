/*
 * Tests recruiting: publishing job offers and job wanted posts from 我的 → 招聘求职, listing and
 * swipe-deleting one's own posts, rejecting an incomplete form, and the public list under home →
 * 招聘 with its detail page and late-arriving second page. Each test makes a fresh backend and signs
 * up a user before starting the app. The static helpers post a form, open the lists, find the
 * shown form fragment and read row titles; other test classes can reach them, and this class
 * itself calls ShopJobsTest.tap.
 */
package com.norvalia.mashang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mine.DetaiRecruitActivity;
import mine.RecruitFragement;
import mine.WantedFragment;

/** Recruiting: my posts (我的 → 招聘求职) and the public list (home → 招聘). */
@RunWith(RobolectricTestRunner.class)
public class RecruitJobsTest {

    @Test
    public void myPostsArePublishedListedAndDeleted() throws Exception {
        Harness.backend();
        Harness.signUp("13900081300", "abc123");
        MainActivity main = Harness.startApp();
        post(main, true, "招焊工两名");
        post(main, false, "木工找活");
        Activity mine = myPosts(main);
        ListView lv = mine.findViewById(R.id.recruit_lv);
        // Both posts must arrive before the order is checked.
        Harness.waitFor("my posts", () -> titles(lv).size() == 2);
        // Newest comes first, and each title carries its kind in brackets: the job wanted post,
        // sent second, heads the list.
        assertEquals(List.of("[求职]木工找活", "[招聘]招焊工两名"), titles(lv));
        // Every one of my posts also appears in the public list.
        assertTrue(publicTitles(main).containsAll(titles(lv)));

        // swipe the second row open and delete it
        Harness.swipeLeft(lv, 1);
        // Swiping row 1 reveals its holder view, and tapping it asks for confirmation in a dialog.
        Harness.tap(Harness.shownRow(lv, 1).findViewById(R.id.holder));
        // Cleared so the wait below only sees the delete's toast.
        ShadowToast.reset();
        Harness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_positive_btn));
        Harness.waitFor("the delete", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The open list drops the row at once, without a reload.
        assertEquals(List.of("[求职]木工找活"), titles(lv));
        // Reopening the list fetches it again, which shows the delete reached the backend.
        ListView again = myPosts(main).findViewById(R.id.recruit_lv);
        Harness.waitFor("my posts", () -> titles(again).size() == 1);
        assertEquals(List.of("[求职]木工找活"), titles(again));
        assertFalse(publicTitles(main).contains("[招聘]招焊工两名"));
    }

    @Test
    public void aPostWithAnEmptyFieldIsNotSent() throws Exception {
        Harness.backend();
        Harness.signUp("13900081301", "abc123");
        MainActivity main = Harness.startApp();
        Activity mine = myPosts(main);
        Harness.tap(mine.findViewById(R.id.title_save_btn));
        Activity form = Harness.next(mine);
        // The form fragment attaches after the activity starts, so it is waited for before typing.
        Harness.waitFor("the offer form", () -> form(form, RecruitFragement.class) != null);
        Harness.type(form, R.id.recruit_title_ed, "招电工");
        Harness.type(form, R.id.recruit_tel_ed, "13900081301");
        Harness.type(form, R.id.recruit_workex_ed, "布线");
        ShadowToast.reset();
        // Salary is left empty, so the form shows a toast and stays open.
        Harness.tap(form.findViewById(R.id.recruit_submit_btn)); // no salary
        assertEquals("请将信息填写完整", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void thePublicListOpensAPostsDetail() throws Exception {
        Harness.backend();
        Harness.signUp("13900081302", "abc123");
        MainActivity main = Harness.startApp();
        post(main, true, "招油漆工");
        Harness.tap(main.findViewById(R.id.bottom_home_rbtn));
        Harness.tap(main.findViewById(R.id.home_issue_btn));
        Activity list = Harness.next(main);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.home_re_lv)).getRefreshableView();
        // ShopJobsTest.tap returns false until the row shows, so the wait retries the tap until
        // the post is listed.
        Harness.waitFor("the post", () -> ShopJobsTest.tap(lv, R.id.item_recruit_name_tv, "[招聘]招油漆工"));
        Activity detail = Harness.next(list);
        assertTrue(detail instanceof DetaiRecruitActivity);
        assertEquals("招聘详情", text(detail, R.id.title_name_tv));
        assertEquals("[招聘]招油漆工", text(detail, R.id.detre_title_tv));
        assertEquals("13900081302", text(detail, R.id.detre_tel_tv));
        // post() always types 面议 as the pay.
        assertEquals("面议", text(detail, R.id.detre_money_tv));
        // The poster's masked name comes from a separate request, hence the wait.
        Harness.waitFor("the poster's name", () -> "139****1302".equals(text(detail, R.id.detre_name_tv)));
    }

    @Test
    public void thePublicListShowsItsNextPageWhenItComesLate() throws Exception {
        Harness.backend();
        Harness.signUp("13900081303", "abc123");
        // Eleven offers are posted straight to the backend, skipping the form, so the public list
        // needs a second page of one row.
        for (int i = 1; i <= 11; i++) {
            Harness.call("addrecruit", "recruitType", "1", "Title", "招瓦工" + i, "Desc", "13900081303", "Class", "瓦工",
                    "Money", "面议", "WorkDesc", "砌墙");
        }
        MainActivity main = Harness.startApp();
        Harness.tap(main.findViewById(R.id.home_issue_btn));
        View list = Harness.next(main).findViewById(R.id.home_re_lv);
        // A page holds ten rows.
        Harness.waitFor("the first page", () -> TaskSteps.shown(list) == 10);
        // The answer for the next page arrives late, after the pull-up has started.
        TaskSteps.pullUpLate(list);
        Harness.waitFor("the next page", () -> TaskSteps.shown(list) > 10);
        // Row 10 is 招瓦工1, the oldest post, so newest-first order holds across pages.
        assertEquals("[招聘]招瓦工1", titles((ListView) TaskSteps.lv(list)).get(10));
    }

    /** Posts through 我的 → 招聘求职 → 招聘/求职: a job offer (the left form) or a job wanted. */
    static void post(MainActivity main, boolean offer, String title) throws Exception {
        // Opens the form from 我的 → 招聘求职 and its title bar button.
        Activity mine = myPosts(main);
        Harness.tap(mine.findViewById(R.id.title_save_btn));
        Activity form = Harness.next(mine);
        trades(form, RecruitFragement.class); // the 招聘 form comes first; its answer must not reach it once it is left
        if (!offer) {
            // The right radio button swaps in the job wanted form, which loads its trades again.
            Harness.tap(form.findViewById(R.id.apply_right_rb));
            trades(form, WantedFragment.class);
        }
        View f = form(form, offer ? RecruitFragement.class : WantedFragment.class);
        ((Spinner) f.findViewById(R.id.recruit_skill_sp)).setSelection(2);
        type(f, R.id.recruit_title_ed, title);
        type(f, R.id.recruit_tel_ed, "13900081302");
        type(f, R.id.recruit_money_ed, "面议");
        type(f, R.id.recruit_workex_ed, "五年以上经验");
        type(f, R.id.recruit_mineeva_ed, "包住");
        if (offer) { // the network fails first: the waiting dialog closes, and the user sends again
            // This first submission is sent while the network is down.
            Harness.offline(() -> Harness.tap(f.findViewById(R.id.recruit_submit_btn)));
        }
        // Cleared so the toast checked below comes from the submission that succeeds.
        ShadowToast.reset();
        Harness.tap(f.findViewById(R.id.recruit_submit_btn));
        // A successful post finishes the form activity.
        Harness.waitFor("the post", form::isFinishing);
        assertEquals(offer ? "招聘信息发布成功" : "求职信息发布成功", ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the form of the given kind to show its trades. */
    private static void trades(Activity form, Class<? extends Fragment> kind) throws InterruptedException {
        // The wait needs both the fragment of this kind and its spinner filled with trades.
        Harness.waitFor("the trades", () -> form(form, kind) != null
                && ((Spinner) form(form, kind).findViewById(R.id.recruit_skill_sp)).getAdapter() != null);
    }

    /**
     * Switches to the 我的 tab, taps 招聘求职 and returns the activity that opens.
     */
    static Activity myPosts(MainActivity main) throws Exception {
        Harness.tap(main.findViewById(R.id.bottom_mine_rbtn));
        Harness.tap(main.findViewById(R.id.mine_recruit_tv));
        return Harness.next(main);
    }

    /** The titles of the public list (home → 招聘). */
    static List<String> publicTitles(MainActivity main) throws Exception {
        Harness.tap(main.findViewById(R.id.bottom_home_rbtn));
        Harness.tap(main.findViewById(R.id.home_issue_btn));
        Activity list = Harness.next(main);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.home_re_lv)).getRefreshableView();
        // Returns only once at least one title shows, so it cannot be used to see an empty list.
        Harness.waitFor("the public list", () -> !titles(lv).isEmpty());
        return titles(lv);
    }

    /** The form shown, when it is of the given kind. */
    static View form(Activity a, Class<? extends Fragment> kind) {
        // apply_content_fl holds whichever form is shown; null comes back when it is of the other
        // kind or not attached yet.
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.apply_content_fl);
        return kind.isInstance(f) ? f.getView() : null;
    }

    static List<String> titles(ListView lv) {
        List<String> titles = new ArrayList<>();
        // Each row is built afresh with a null convertView; rows without a title view are skipped,
        // and a missing adapter gives an empty list.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            TextView t = lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_recruit_name_tv);
            if (t != null) {
                titles.add(t.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
