/*
 * Tests the 商家 tab and a shop's page: listing certified shops of a category page by page, the
 * empty panel for a category without shops, the page's owner data and tabs, and collecting a shop
 * and reopening it from 我的 → 收藏. The static helpers find a category button, read the names a list
 * shows, tap a row by its text, get a tab's list, and read a private listener of the
 * pull-to-refresh library by reflection. RecruitJobsTest reuses tap, and the tab helper reads
 * MineIssueActivity-style pagers on both the shop page and the collection page.
 */
package com.norvalia.mashang;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The 商家 tab and a shop's page. The tab's test counts the shops of 钢构焊接 (501) and finds 拆除清运 empty: no other
 * test certifies a user there.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Test
    public void shopsTabListsACategorysShopsPageByPage() throws Exception {
        Harness.backend();
        List<String> shops = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            // The phones run 13900081110 to 13900081120, each signed up and then certified with
            // 501;.
            String phone = "139000811" + (10 + i);
            Harness.signUp(phone, "abc123");
            Harness.certify("501;");
            // The expected name masks the middle four digits: 13900081110 becomes 139****1110.
            shops.add(phone.substring(0, 3) + "****" + phone.substring(7));
        }
        // Signed up last, so the viewer is not one of the certified shops.
        Harness.signUp("13900081100", "abc123"); // the viewer
        MainActivity main = Harness.startApp();
        Harness.tap(main.findViewById(R.id.bottom_dis_rbtn));
        RadioGroup categories = main.findViewById(R.id.start_rg);
        // The category buttons are added once their data arrives; there are seven.
        Harness.waitFor("the categories", () -> categories.getChildCount() == 7);
        PullToRefreshListView list = main.findViewById(R.id.start_lv);
        Harness.tap(category(categories, "钢构焊接"));
        Harness.waitFor("a page of shops", () -> names(list).size() == 10);
        // Ten shops fill the first page, and the eleventh comes from a late answer to the pull-up.
        TaskSteps.pullUpLate(list);
        Harness.waitFor("the next page", () -> TaskSteps.shown(list) == 11);
        // The shops show in the order they signed up.
        assertEquals(shops, names(list));
        View none = main.findViewById(R.id.no_rl);
        assertEquals(View.GONE, none.getVisibility());
        Harness.tap(category(categories, "拆除清运"));
        // A category with no shops shows the no_rl panel instead of rows.
        Harness.waitFor("the empty panel", () -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void shopPageShowsTheOwnerAndIsCollected() throws Exception {
        Harness.backend();
        Harness.signUp("13900081200", "abc123");
        // The shop is certified with 401; and the test then finds it under 油漆涂装.
        Harness.certify("401;");
        Harness.signUp("13900081201", "abc123"); // the viewer
        MainActivity main = Harness.startApp();
        Harness.tap(main.findViewById(R.id.bottom_dis_rbtn));
        RadioGroup categories = main.findViewById(R.id.start_rg);
        Harness.waitFor("the categories", () -> categories.getChildCount() == 7);
        Harness.tap(category(categories, "油漆涂装"));
        ListView shops = ((PullToRefreshListView) main.findViewById(R.id.start_lv)).getRefreshableView();
        Harness.waitFor("the shop", () -> tap(shops, R.id.start_name_tv, "139****1200"));
        // The shop's userid is read before Harness.next takes the intent, to compare with the one
        // opened from the collection later.
        String shop = Shadows.shadowOf(main).peekNextStartedActivity().getStringExtra("userid");
        Activity page = Harness.next(main);
        TextView name = page.findViewById(R.id.shop_name_tv);
        Harness.waitFor("the shop's header", () -> "139****1200".contentEquals(name.getText()));
        ListView desc = tab(page, 0).getRefreshableView();
        Harness.waitFor("the owner's data", () -> desc.getAdapter() != null);
        // The first row after the list's headers holds the owner's data, which comes from the
        // backend.
        View owner = desc.getAdapter().getView(desc.getHeaderViewsCount(), null, desc);
        assertEquals("王师傅", ((TextView) owner.findViewById(R.id.desc_name_tv)).getText().toString());
        assertEquals("十年焊工", ((TextView) owner.findViewById(R.id.desc_content_tv)).getText().toString());
        for (int i = 1; i <= 2; i++) { // 评价详情 (getpingjia), 交易记录 (getorderhistory): a new shop has none yet
            Harness.tapTab(page, i);
            PullToRefreshListView none = tab(page, i);
            // The listener is set only by an empty answer, so its presence shows the tab's request
            // came back with no rows.
            Harness.waitFor("the empty answer of tab " + i, () -> lastItemListener(none) != null);
        }

        // Cleared so the wait sees the collect toast and no earlier one.
        ShadowToast.reset();
        Harness.tap(page.findViewById(R.id.bottom_coll_tv));
        Harness.waitFor("收藏成功", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        Harness.tap(main.findViewById(R.id.bottom_mine_rbtn));
        Harness.tap(main.findViewById(R.id.mine_coll_tv));
        Activity collected = Harness.next(main);
        // Tab 1 of the collection page lists shops.
        Harness.tapTab(collected, 1);
        ListView collShops = tab(collected, 1).getRefreshableView();
        Harness.waitFor("the collected shop", () -> tap(collShops, R.id.coll_name_tv, "139****1200"));
        Intent again = Shadows.shadowOf(collected).getNextStartedActivity();
        // Reopening from the collection passes from=start and the same userid as opening from the
        // 商家 tab.
        assertEquals("start", again.getStringExtra("from"));
        assertEquals(shop, again.getStringExtra("userid"));
    }

    /** What an empty answer sets on ContentFragment's list (its 没有更多 listener). */
    static Object lastItemListener(PullToRefreshListView list) {
        try {
            // The field is declared on PullToRefreshAdapterViewBase, so it is looked up there and
            // not on the list's own class.
            Field f = PullToRefreshAdapterViewBase.class.getDeclaredField("mOnLastItemVisibleListener");
            f.setAccessible(true);
            return f.get(list);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test instead of returning null, which
            // callers would take as no answer yet.
            throw new AssertionError(e);
        }
    }

    /** The list of tab i of a MineIssueActivity (a ContentFragment). */
    static PullToRefreshListView tab(Activity a, int i) {
        ViewPager pager = a.findViewById(R.id.id_view_pager);
        // The adapter's getItem must return the fragment already on screen, because its view is
        // read here.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        return f.getView().findViewById(R.id.issue_lv);
    }

    /** Taps the row of a list whose view textId shows text; false when there is none (yet). */
    static boolean tap(ListView lv, int textId, String text) {
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            TextView t = lv.getAdapter().getView(i, null, lv).findViewById(textId);
            // contentEquals compares with the TextView's CharSequence directly; false lets
            // Harness.waitFor retry until the row appears.
            if (t != null && text.contentEquals(t.getText())) {
                Harness.tapRow(lv, i);
                return true;
            }
        }
        return false;
    }

    static RadioButton category(RadioGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            // Labels are trimmed so spacing around a category name does not stop the match.
            if (b.getText().toString().trim().equals(name)) {
                return b;
            }
        }
        // A missing category fails at once with its name.
        throw new AssertionError("no category " + name);
    }

    /** The names a list's rows show (start_name_tv). */
    static List<String> names(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        List<String> names = new ArrayList<>();
        if (lv.getAdapter() != null) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                View row = lv.getAdapter().getView(i, null, lv);
                // Rows without a start_name_tv view are skipped, so only shop rows are counted.
                if (row.findViewById(R.id.start_name_tv) != null) {
                    names.add(((TextView) row.findViewById(R.id.start_name_tv)).getText().toString());
                }
            }
        }
        return names;
    }
}
