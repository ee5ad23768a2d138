/*
 * Robolectric tests that drive MainActivity through Harness and check the bottom tabs, the city
 * chosen in LocationActivity or offered from the located one, the version upgrade download,
 * unread-message polling, logging out in settings, and the entries of the 我的 tab. Before each
 * test, a Backend comes from Harness; tests that change its data map or system properties put the
 * old values back in finally blocks. The helpers read a view's text, the resource id of a tab's
 * top icon, and the showing CustomDialog with a given title or content.
 */
package com.norvalia.mashang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mine.AboutActivity;
import mine.FootMarksAcitivity;
import mine.HelpActivity;
import mine.MineInfoActivity;
import mine.MineIssueActivity;
import mine.MineMsgActivity;
import mine.MineRecruitActivity;
import mine.MineStatisticsActivity;
import mine.MineTeamActivity;
import mine.MineWalletActivity;
import mine.SettingActivity;
import standin.Backend;
import utils.SpUtil;

/** The tabs, the city, the version check, unread messages, settings and the 我的 tab, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MineTabJobsTest {
    /**
     * The Backend whose data map the tests change, such as the version code and the message poll
     * interval; each change is undone in a finally block.
     */
    private Backend backend;

    @Before
    public void standIn() throws Exception {
        // Runs before every test, so each test gets its backend from Harness afresh.
        backend = Harness.backend();
    }

    private MainActivity launch() throws Exception {
        return Harness.launch().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 1 is
        // the icon above the tab's label.
        Drawable top = ((RadioButton) a.findViewById(id)).getCompoundDrawables()[1];
        // Gives 0 when there is no top icon, so an assertEquals against a mipmap id fails instead
        // of throwing; Robolectric records the resource id each drawable was inflated from.
        return top == null ? 0 : Shadows.shadowOf(top).getCreatedFromResId();
    }

    /** The CustomDialog that shows the given content or title. */
    private static Dialog dialog(String text) {
        // Scans every dialog shown so far and skips dismissed ones; the null result lets tests
        // both wait for a dialog and assert that none appeared.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && (text.equals(text(d, R.id.customdialog_title_tv)) || text.equals(text(d, R.id.customdialog_content_tv)))) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog d, int id) {
        TextView tv = d.findViewById(id);
        // A dialog without the view yields "" rather than a NullPointerException, so any shown
        // dialog can be checked.
        return tv == null ? "" : tv.getText().toString();
    }

    private static ListView homeList(MainActivity main) throws InterruptedException {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.home_lv)).getRefreshableView();
        // The adapter is only set once the list data arrives; callers keep this adapter and treat
        // a different one as proof of a reload.
        Harness.waitFor("the home list", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void tabsSwitchPagesIconsAndTitle() throws Exception {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.home_view_pager);
        View title = main.findViewById(R.id.title_name_tv);
        // The four labels are joined in pager order: home, 商家, 发布, 我的.
        assertEquals("首页商家发布我的", text(main, R.id.bottom_home_rbtn) + text(main, R.id.bottom_dis_rbtn)
                + text(main, R.id.bottom_team_rbtn) + text(main, R.id.bottom_mine_rbtn));

        // 我的 is page 3 and hides the title bar text.
        Harness.tap(main.findViewById(R.id.bottom_mine_rbtn));
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(R.mipmap.ic_mine_check, icon(main, R.id.bottom_mine_rbtn));

        Harness.tap(main.findViewById(R.id.bottom_team_rbtn));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("发布", text(main, R.id.title_name_tv));
        assertEquals(R.mipmap.ic_out_check, icon(main, R.id.bottom_team_rbtn));
        assertEquals(R.mipmap.ic_mine, icon(main, R.id.bottom_mine_rbtn));
        // Switching to the 发布 tab also starts LoginActivity in this test, where no user has signed
        // up.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Harness.tap(main.findViewById(R.id.bottom_dis_rbtn));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("商家", text(main, R.id.title_name_tv));
        assertEquals(R.mipmap.ic_dis_check, icon(main, R.id.bottom_dis_rbtn));
        // The search bar shows only on the home page, as the next tap confirms.
        assertEquals(View.GONE, main.findViewById(R.id.title_search_rl).getVisibility());

        Harness.tap(main.findViewById(R.id.bottom_home_rbtn));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_search_rl).getVisibility());
        assertEquals(R.mipmap.ic_home_check, icon(main, R.id.bottom_home_rbtn));
    }

    @Test
    public void cityChosenInLocationActivityReloadsTheHomeList() throws Exception {
        MainActivity main = launch();
        ListView list = homeList(main);
        // Kept so the final wait can tell that a new adapter replaced it.
        Object before = list.getAdapter();
        Button city = main.findViewById(R.id.title_save_btn);
        Harness.tap(city);
        // The request is peeked, not taken, so receiveResult below can deliver the answer to this
        // startActivityForResult call.
        Intent toLocation = Shadows.shadowOf(main).peekNextStartedActivityForResult().intent;
        LocationActivity location = (LocationActivity) Harness.next(main);
        TextView addr = location.findViewById(R.id.location_addr_tv);
        // On a first run the stored address is 全国.
        assertEquals("全国", addr.getText().toString());

        Harness.tap(location.findViewById(R.id.location_position_tv)); // the stand-in says 北京市
        // Tapping 定位 first asks for the fine location permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                Shadows.shadowOf(location).getLastRequestedPermission().requestedPermissions[0]);
        // The located place shows as province_city, here 北京_北京.
        Harness.waitFor("the located city", () -> addr.getText().toString().equals("北京_北京"));

        Harness.tap(addr);
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView provinces = choose.findViewById(R.id.address_province_lv);
        // indexOf compares adapter items with plain strings, so both lists hold place names as
        // strings.
        Harness.tapRow(provinces, indexOf(provinces, "河北"));
        ListView cities = choose.findViewById(R.id.address_city_lv);
        Harness.tapRow(cities, indexOf(cities, "石家庄"));
        Harness.tap(choose.findViewById(R.id.address_ok_tv));
        assertEquals("河北_石家庄", addr.getText().toString());

        // Saving finishes LocationActivity with a result intent carrying the chosen address.
        Harness.tap(location.findViewById(R.id.title_save_btn));
        assertTrue(location.isFinishing());
        // Robolectric does not pass results between activities by itself, so the result is handed
        // to MainActivity here.
        Shadows.shadowOf(main).receiveResult(toLocation, Activity.RESULT_OK, Shadows.shadowOf(location).getResultIntent());
        // The title button shows only the city, while the ADDR preference keeps the whole
        // province_city value.
        assertEquals("石家庄", city.getText().toString());
        assertEquals("河北_石家庄", SpUtil.getUserMsg(main, "ADDR"));
        Harness.waitFor("the home list for 石家庄", () -> list.getAdapter() != before);
    }

    /**
     * Returns the row whose adapter item equals the text and fails with that text as the message
     * when no row matches.
     */
    private static int indexOf(ListView lv, String item) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (item.equals(lv.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(item);
    }

    @Test
    public void mainOffersTheLocatedCityWhenItDiffersFromTheChosenOne() throws Exception {
        // These properties set the location the test reports; they are cleared in finally so later
        // launches use the default.
        System.setProperty("location.province", "河北省");
        System.setProperty("location.city", "石家庄市");
        try {
            // The stored 全国 differs from the reported 河北/石家庄, so the re-locate offer appears.
            MainActivity main = launch(); // ADDR 全国 on a first run
            ListView list = homeList(main);
            Object before = list.getAdapter();
            Dialog offer = dialog("当前所在城市与您选择的城市不一致，是否重新定位？");
            Harness.tap(offer.findViewById(R.id.customdialog_positive_btn));
            assertEquals("石家庄", text(main, R.id.title_save_btn));
            assertEquals("河北_石家庄", SpUtil.getUserMsg(main, "ADDR"));
            Harness.waitFor("the home list for 石家庄", () -> list.getAdapter() != before);

            // Clears the shown-dialog list so dialog() only sees dialogs of the second launch.
            ShadowDialog.reset();
            MainActivity same = launch(); // now in the chosen city: no offer
            // Gives the second launch time to raise an offer before asserting that none came.
            Harness.later(100);
            assertEquals(null, dialog("当前所在城市与您选择的城市不一致，是否重新定位？"));
            assertEquals("石家庄", text(same, R.id.title_save_btn));
        } finally {
            System.clearProperty("location.province");
            System.clearProperty("location.city");
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // The version entry the app checks; its code is raised to "2" so the update offer appears,
        // and the old code is restored in finally.
        Map<String, Object> version = (Map<String, Object>) backend.data.get("version");
        Object code = version.get("code");
        version.put("code", "2");
        try {
            MainActivity main = launch();
            Harness.waitFor("版本升级", () -> dialog("版本升级") != null);
            Harness.tap(dialog("版本升级").findViewById(R.id.customdialog_positive_btn));
            // A one-slot array, because the lambda below can only capture effectively final locals
            // yet must hand the intent out.
            Intent[] install = new Intent[1];
            Harness.waitFor("the installer", () -> {
                // Each poll takes the next started activity, so intents that are not the installer
                // are skipped and dropped.
                Intent i = Shadows.shadowOf(main).getNextStartedActivity();
                if (i != null && "application/vnd.android.package-archive".equals(i.getType())) {
                    install[0] = i;
                }
                return install[0] != null;
            });
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            File apk = new File(install[0].getData().getPath());
            // The saved file has as many bytes as the backend serves for apk/mashang.apk, so the
            // whole download was written.
            assertEquals(backend.images.get("apk/mashang.apk").length, apk.length());
            assertEquals(main.getExternalFilesDir(null), apk.getParentFile()); // the app's own folder, not public storage

            // A fresh launch must offer the update again, and its negative button must just close
            // the dialog.
            ShadowDialog.reset();
            launch();
            Harness.waitFor("版本升级", () -> dialog("版本升级") != null);
            Dialog offer = dialog("版本升级");
            Harness.tap(offer.findViewById(R.id.customdialog_negative_btn));
            assertFalse(offer.isShowing());
        } finally {
            version.put("code", code);
        }
    }

    @Test
    public void unreadMessagesTurnTheMineIconRedWithASound() throws Exception {
        // The poll interval for messages, in milliseconds; 300 makes polls come quickly and the
        // old value is restored in finally.
        Object interval = backend.data.get("msgtimer");
        backend.data.put("msgtimer", "300");
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Records every MediaPlayer the app creates, so the notification sound can be seen.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        try {
            Harness.signUp("13900040101", "secret1");
            Harness.signUp("13900040102", "secret1");
            MainActivity main = launch(); // polls every 300 ms
            // One second at 300 ms lets about three polls run, and later(0) runs their posted
            // work; with no messages the icon stays plain and no sound plays.
            Thread.sleep(1000);
            Harness.later(0);
            assertEquals(R.mipmap.ic_mine, icon(main, R.id.bottom_mine_rbtn)); // no unread messages
            assertTrue(sounds.isEmpty());

            // While the first user is logged in, inviting the second user in MineTeamActivity
            // leaves a message for him.
            Harness.logIn("13900040101", "secret1"); // invites the other as a friend: a message to him
            MineTeamActivity team = Harness.open(new Intent(main, MineTeamActivity.class).putExtra("from", "mine"));
            Harness.type(team, R.id.join_tel_ed, "13900040102");
            Harness.tap(team.findViewById(R.id.join_submit_btn));
            Harness.waitFor("the invitation", team::isFinishing);

            // Logging in as the invited user gives the running MainActivity's poll an unread
            // message to find.
            Harness.logIn("13900040102", "secret1");
            Harness.waitFor("the sound", () -> !sounds.isEmpty());
            // The first player created is the one that played the alert.
            assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
            Harness.waitFor("the red 我的 icon", () -> icon(main, R.id.bottom_mine_rbtn) == R.mipmap.ic_mine_red);
        } finally {
            backend.data.put("msgtimer", interval);
        }
    }

    @Test
    public void settingsLogOutAndShowAbout() throws Exception {
        Harness.signUp("13900040103", "secret1");
        MainActivity main = launch();
        Harness.tap(main.findViewById(R.id.bottom_mine_rbtn));
        Harness.tap(main.findViewById(R.id.mine_setting_tv));
        Intent toSetting = Shadows.shadowOf(main).peekNextStartedActivityForResult().intent;
        SettingActivity setting = (SettingActivity) Harness.next(main);

        Harness.tap(setting.findViewById(R.id.setting_about_rl));
        AboutActivity about = (AboutActivity) Harness.next(setting);
        assertEquals("版本号：1.0", text(about, R.id.about_version_tv));

        Harness.tap(setting.findViewById(R.id.setting_exit_tv));
        Harness.tap(dialog("您确定要退出这个账户吗？").findViewById(R.id.customdialog_positive_btn));
        assertTrue(setting.isFinishing());
        // 121 is the result code SettingActivity returns on logout, and MainActivity reacts to it
        // below.
        assertEquals(121, Shadows.shadowOf(setting).getResultCode());
        // Logging out clears the token and resets the address to 全国.
        assertEquals("", SpUtil.getUserMsg(main, "tokenId"));
        assertEquals("全国", SpUtil.getUserMsg(main, "ADDR"));
        // Delivering 121 to MainActivity resets the 我的 header to its logged-out text.
        Shadows.shadowOf(main).receiveResult(toSetting, 121, null);
        assertEquals("点击登录", text(main, R.id.mine_nick_tv));
    }

    @Test
    public void mineTabShowsTheUserAndOpensEachEntry() throws Exception {
        MainActivity main = launch();
        Harness.tap(main.findViewById(R.id.bottom_mine_rbtn));
        assertEquals("点击登录", text(main, R.id.mine_nick_tv));
        Harness.tap(main.findViewById(R.id.mine_wallet_tv));
        // Without a login, the wallet entry leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Only the token is saved, so the header must fetch the user's data, hence the wait below.
        main = (MainActivity) Harness.next(Harness.register("13900040104", "secret1")); // it saves only the token
        Harness.tap(main.findViewById(R.id.bottom_mine_rbtn));
        TextView nick = main.findViewById(R.id.mine_nick_tv);
        // The nickname is the phone number with the middle four digits masked: 13900040104 becomes
        // 139****0104.
        Harness.waitFor("the header", () -> nick.getText().toString().equals("139****0104"));
        assertEquals("余额：0.00", text(main, R.id.mine_amount_tv));

        // A LinkedHashMap keeps the tap order; the issue, order and collection entries all open
        // MineIssueActivity.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.mine_header_rl, MineInfoActivity.class);
        entries.put(R.id.mine_issue_tv, MineIssueActivity.class);
        entries.put(R.id.mine_order_tv, MineIssueActivity.class);
        entries.put(R.id.mine_coll_tv, MineIssueActivity.class);
        entries.put(R.id.mine_wallet_tv, MineWalletActivity.class);
        entries.put(R.id.mine_msg_tv, MineMsgActivity.class);
        entries.put(R.id.mine_team_tv, MineTeamActivity.class);
        entries.put(R.id.mine_recruit_tv, MineRecruitActivity.class);
        entries.put(R.id.mine_foot_tv, FootMarksAcitivity.class);
        entries.put(R.id.mine_statistics_tv, MineStatisticsActivity.class);
        entries.put(R.id.mine_setting_tv, SettingActivity.class);
        entries.put(R.id.mine_help_tv, HelpActivity.class);
        for (Map.Entry<Integer, Class<?>> e : entries.entrySet()) {
            Harness.tap(main.findViewById(e.getKey()));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own tap started.
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(e.getValue().getName(), started.getComponent().getClassName());
        }
        // Help is opened once more as a real activity to check that its text loaded.
        Harness.tap(main.findViewById(R.id.mine_help_tv));
        Activity help = Harness.next(main);
        assertTrue(help instanceof HelpActivity);
        assertTrue(((TextView) help.findViewById(R.id.help_tv)).getText().toString().contains("我要竞标"));
    }
}
