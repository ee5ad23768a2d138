/*
 * Two Robolectric tests check the app's start-up routing from FirstActivity. The first launch goes
 * to GuideActivity and then to MainActivity on its home page. A later launch goes through
 * WelcomeActivity instead. Each test calls Harness.backend() first, then follows each screen the
 * previous one starts with Harness.next, letting posted work run with Harness.later before moving
 * on.
 */
package com.norvalia.mashang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import utils.SpUtil;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesThroughTheGuideToTheHomeTab() throws Exception {
        Harness.backend();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Activity guide = Harness.next(first);
        assertTrue(guide instanceof GuideActivity);
        Harness.later(3000);
        Activity main = Harness.next(guide);
        assertTrue(main instanceof MainActivity);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.home_view_pager)).getCurrentItem());
        // The interval the backend holds under msgtimer must end up saved in the app's user
        // preferences under time, and waitFor polls until it does.
        String interval = (String) Harness.backend().data.get("msgtimer");
        Harness.waitFor("the message interval", () -> interval.equals(SpUtil.getUserMsg(main, "time")));
        // the stand-in's version equals the app's: no 版本升级 dialog stays up
        Harness.later(1000);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.customdialog_title_tv);
            assertFalse(d.isShowing() && title != null && "版本升级".contentEquals(title.getText()));
        }
    }

    @Test
    public void laterRunsGoThroughWelcome() throws Exception {
        Harness.backend();
        FirstActivity counted = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertTrue(Harness.next(counted) instanceof GuideActivity);
        // A second FirstActivity, built after the first one already went to the guide, must route
        // to WelcomeActivity instead.
        Activity welcome = Harness.next(Robolectric.buildActivity(FirstActivity.class).setup().get());
        assertTrue(welcome instanceof WelcomeActivity);
        Harness.later(2000);
        assertTrue(Harness.next(welcome) instanceof MainActivity);
    }
}
