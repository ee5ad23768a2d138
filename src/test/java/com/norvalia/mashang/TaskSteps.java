package com.norvalia.mashang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import mine.DetailTaskActivity;
import mine.MineIssueActivity;

import utils.TakePhotoUtil;

/** The taps the task tests share: the publish form, the photo popup, the category popup, the address dialog, list rows. */
class TaskSteps {
    /** The app started from its launcher, the city ADDR (全国 or 省_市) chosen. */
    static MainActivity main(String addr) throws Exception {
        return Harness.startApp(addr);
    }

    /** The 发布 tab of a fresh MainActivity, its categories and option lists loaded. */
    static View publishTab(MainActivity main) throws InterruptedException {
        Harness.tap(main.findViewById(R.id.bottom_team_rbtn));
        // The fragment's view appears only after the tab switch, so it is polled.
        Harness.waitFor("the publish tab", () -> main.issueFragment.getView() != null);
        return main.issueFragment.getView();
    }

    /** The 我的 tab of a MainActivity. */
    static View mineTab(MainActivity main) throws InterruptedException {
        Harness.tap(main.findViewById(R.id.bottom_mine_rbtn));
        Harness.waitFor("the mine tab", () -> main.mineFragment.getView() != null);
        return main.mineFragment.getView();
    }

    /** Searches from the title's search box: MineIssueActivity from=title, its pages 需求 and 店铺. */
    static MineIssueActivity search(MainActivity main, String text) throws Exception {
        Harness.type(main, R.id.title_seek_ed, text);
        Harness.tap(main.findViewById(R.id.title_seek_ibtn));
        return opened(main, MineIssueActivity.class);
    }

    /** Searches shops for a nick name and opens the first one's page (MineIssueActivity from=start). */
    static MineIssueActivity shop(MainActivity main, String nick) throws Exception {
        MineIssueActivity found = search(main, nick);
        // Page 1 is 店铺; row 0 is the first shop found.
        tap(filled(page(found, 1).findViewById(R.id.issue_lv)), 0);
        return opened(found, MineIssueActivity.class);
    }

    /** 首页 → 工具 → 我的任务: OwnMisstionActivity from=tool. */
    static Activity tools() throws Exception {
        MainActivity main = main("全国");
        Harness.tap(main.homeFragment.getView().findViewById(R.id.home_tool_btn));
        Activity tools = opened(main, home.HomeToolActivity.class);
        Harness.tap(tools.findViewById(R.id.tool_tool_ll));
        return opened(tools, mine.OwnMisstionActivity.class);
    }

    /** Fills the publish form (TeamFragment or IssueNeedActivity) with a task in category sub of the given city. */
    static void fill(View form, String sub, String province, String city, String name, String money) throws Exception {
        // A null sub skips the category popup, so the form submits whatever category it still
        // holds. The tests use this to check that a category is cleared.
        if (sub != null) {
            Harness.tap(form.findViewById(R.id.issue_show_pop));
            pickCategory(sub);
        }
        // A null province skips the address dialog; city is used only together with province.
        if (province != null) {
            Harness.tap(form.findViewById(R.id.issue_addr_tv));
            pickAddress(province, city);
        }
        // issue_drop2 and issue_drop3 are compound views; the text goes straight into their inner
        // dropedit_ed.
        drop(form, R.id.issue_drop2, "现场验收");
        drop(form, R.id.issue_drop3, "30");
        ((EditText) form.findViewById(R.id.issue_content_ed)).setText("更换全屋电线，" + name);
        ((EditText) form.findViewById(R.id.issue_money_ed)).setText(money);
        ((EditText) form.findViewById(R.id.issue_task_name)).setText(name);
    }

    /** Publishes a task from the 发布 tab and brings up the DetailTaskActivity it opens. */
    static Activity publish(MainActivity main, String sub, String province, String city, String name, String money)
            throws Exception {
        View form = publishTab(main);
        fill(form, sub, province, city, name, money);
        Harness.tap(form.findViewById(R.id.issu_sybmit_tv));
        // Does not wait for the detail to show the task; detailOf does.
        return opened(main, DetailTaskActivity.class);
    }

    /** Waits for host to start an activity of the given class and brings it up (what it started before is passed over). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T opened(Activity host, Class<T> c) throws InterruptedException {
        // A one-element array, so the polled lambda can hand the intent back.
        Intent[] found = new Intent[1];
        Harness.waitFor(c.getSimpleName(), () -> {
            Intent i;
            // Drains the host's queue of started activities until one of class c turns up. Intents
            // of other classes started before it are used up and dropped. Once it is found, the
            // check on found[0] stops the draining, so later intents stay queued for the next
            // call.
            while (found[0] == null && (i = Shadows.shadowOf(host).getNextStartedActivity()) != null) {
                // Implicit intents, such as the camera's, have no component and are passed over.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return (T) Harness.open(found[0]);
    }

    /** The task detail host opened, once it shows the task of the given name. */
    static DetailTaskActivity detailOf(Activity host, String name) throws InterruptedException {
        DetailTaskActivity d = opened(host, DetailTaskActivity.class);
        // The detail loads its task after it opens, so the name is polled.
        Harness.waitFor(name, () -> text(d, R.id.dettask_name_tv).equals(name));
        return d;
    }

    static void drop(View form, int id, String text) {
        ((EditText) form.findViewById(id).findViewById(R.id.dropedit_ed)).setText(text);
    }

    /** Taps a sub-category in the category popup (PopFenleiLvAdapter, its rows each a list of sub-categories). */
    static void pickCategory(String sub) throws InterruptedException {
        // Must be called right after the tap that opens the category popup, since it reads the
        // latest popup window.
        ListView tops = popup().findViewById(R.id.pop_lv);
        Harness.waitFor("the categories", () -> tops.getAdapter() != null && tops.getAdapter().getCount() > 0);
        for (int i = 0; i < tops.getAdapter().getCount(); i++) {
            // Each top row holds its own list of sub-categories, so the row is laid out before its
            // inner list is read. The first matching name is tapped.
            ListView subs = Harness.shownRow(tops, i).findViewById(R.id.item_class_lv);
            for (int j = 0; j < subs.getAdapter().getCount(); j++) {
                TextView t = Harness.shownRow(subs, j).findViewById(R.id.item_pop_name_tv);
                if (t.getText().toString().equals(sub)) {
                    Harness.tap(t);
                    return;
                }
            }
        }
        throw new AssertionError("no category " + sub);
    }

    static View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Chooses province and city in the ChangeAddressDialog and confirms. */
    static void pickAddress(String province, String city) {
        Dialog d = ShadowDialog.getLatestDialog();
        String[] places = {province, city};
        int[] lists = {R.id.address_province_lv, R.id.address_city_lv};
        // Province before city: the city list is searched only after the province tap.
        for (int k = 0; k < 2; k++) {
            ListView lv = d.findViewById(lists[k]);
            int i = 0;
            while (!places[k].equals(lv.getAdapter().getItem(i))) {
                i++;
            }
            // tap adds the header count to i.
            tap(lv, i);
        }
        Harness.tap(d.findViewById(R.id.address_ok_tv));
    }

    /** The view of page i of an activity's ViewPager of ContentFragments (pages are added in order). */
    static View page(Activity a, int i) throws InterruptedException {
        ViewPager pager = a.findViewById(R.id.id_view_pager);
        // tapTab needs the tab strip's first tab in place.
        Harness.waitFor("the tabs", () -> ((ViewGroup) a.findViewById(R.id.id_tab)).getChildAt(0) != null);
        Harness.tapTab(a, i);
        // Pages are added in order, so page i exists once the pager has i + 1 children. Page 1
        // needs 2.
        Harness.waitFor("page " + i, () -> pager.getChildCount() > i);
        return pager.getChildAt(i);
    }

    /** The list of a (PullToRefresh) list view. */
    static AdapterView<?> lv(View list) {
        return list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (AdapterView<?>) list;
    }

    /** The rows' adapter of a list (inside the header and footer PullToRefreshListView adds). */
    static Adapter rows(View list) {
        Adapter a = lv(list).getAdapter();
        // Unwraps HeaderViewListAdapter, so counts and indexes here cover data rows only.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The list once it has rows. */
    static View filled(View list) throws InterruptedException {
        Harness.waitFor("the rows", () -> count(list) > 0);
        return list;
    }

    static int count(View list) {
        // A list whose adapter is not set yet counts 0, so filled can poll before the first load.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    /** The text a view of a row shows. */
    static String row(View list, int index, int id) {
        // A null convertView makes the adapter build a fresh row.
        return ((TextView) rows(list).getView(index, null, lv(list)).findViewById(id)).getText().toString();
    }

    /** Taps a row of a list. */
    static void tap(View list, int index) {
        AdapterView<?> v = lv(list);
        // Index counts data rows; a ListView position also counts headers. With one header, index
        // 0 is position 1.
        int pos = index + (v instanceof ListView ? ((ListView) v).getHeaderViewsCount() : 0);
        Harness.tapRow(v, pos);
    }

    /** Pulls a PullToRefreshListView up: the gesture ends in its refresh listener. */
    @SuppressWarnings("unchecked")
    static void pullUp(View list) throws Exception {
        // Reads PullToRefreshBase's private listener field by name and calls it directly, skipping
        // the touch gesture. This breaks if the library renames the field.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) f.get(list)).onRefresh((PullToRefreshListView) list);
    }

    /**
     * Pulls a list up as a user can (its mode lets him) while the stand-in holds its answer past the 2 s after which
     * the screens' GetDataTask redraws the list; the answer then comes.
     */
    static void pullUpLate(View list) throws Exception {
        // Only a list whose mode allows pulling may be pulled here.
        assertTrue(((PullToRefreshBase<?>) list).isPullToRefreshEnabled());
        // Holding the backend's monitor keeps its answer back for 2500 ms, past the 2000 ms after
        // which GetDataTask redraws the list, so the page arrives late.
        synchronized (Harness.backend()) {
            pullUp(list);
            Thread.sleep(2500);
            Harness.later(0);
        }
    }

    /** The rows a list shows: its count as last told by its adapter, without the header and footer. */
    static int shown(View list) {
        ListView v = (ListView) lv(list);
        // getCount includes header and footer views: 10 rows plus one header and one footer give
        // 12 - 1 - 1 = 10.
        return v.getCount() - v.getHeaderViewsCount() - v.getFooterViewsCount();
    }

    /** Takes a photo for the grid of an upload form: the photo popup, the camera writing its file, the result. */
    static void takePhoto(Activity host, AdapterView<?> grid, String uploaded) throws Exception {
        // The add cell is the grid's last cell, so its index is count - 1.
        tap(grid, grid.getAdapter().getCount() - 1);
        Harness.tap(popup().findViewById(R.id.photo_camera_tv));
        Intent camera = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // With ACTION_IMAGE_CAPTURE the result below carries no data, so the camera's picture is
        // written as a 40x30 JPEG at the path TakePhotoUtil gives.
        try (FileOutputStream out = new FileOutputStream(new TakePhotoUtil().getPhotopath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Cleared so the wait below can only see a toast raised by this upload.
        ShadowToast.reset();
        Shadows.shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        Harness.waitFor("the photo upload", () -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An album picture whose file was deleted since the album listed it. */
    static final File GONE = new File("target/gone.jpg");

    /** Picks a picture of the album (AccountJobsTest.Album) from the photo popup's 从相册选择; the toast it gives at once. */
    static String pickFromAlbum(Activity host, File photo) throws Exception {
        AccountJobsTest.Album.photo = photo;
        Robolectric.buildContentProvider(AccountJobsTest.Album.class).create("media");
        Harness.tap(popup().findViewById(R.id.photo_ablums_tv));
        // The album is started for a result, unlike the camera above.
        Intent pick = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        ShadowToast.reset();
        Shadows.shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The toast read is the one raised right after the pick, not an upload's.
        Harness.later(0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** {@link #pickFromAlbum} for the grid of an upload form, through its add cell. */
    static String pickFromAlbum(Activity host, AdapterView<?> grid, File photo) throws Exception {
        tap(grid, grid.getAdapter().getCount() - 1);
        return pickFromAlbum(host, photo);
    }

    /** Picks a new photo of the album for the grid of an upload form, and waits for its upload. */
    static void pickPhoto(Activity host, AdapterView<?> grid, String uploaded) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pickFromAlbum(host, grid, photo);
        // pickFromAlbum has reset the toasts, so a match comes from this upload.
        Harness.waitFor("the photo upload", () -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
