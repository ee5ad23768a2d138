package com.norvalia.mashang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.Backend;
import utils.Code;
import utils.SpUtil;

/** What the tests share: the backend stand-in, reached through the proxy setting, and waiting for the app's callbacks. */
public class Harness {
    private static Backend backend;
    /**
     * MainActivity instances whose message-poll timers still run; started() leaves only the newest
     * one here.
     */
    private static final List<MainActivity> mains = new ArrayList<>();
    /** The params of each request type as the app last sent them to the stand-in. */
    public static final Map<String, Map<String, String>> sent = new ConcurrentHashMap<>();

    /** The stand-in of this sandbox; a test class run in a sandbox of its own has its own, so each call points the proxy at it. */
    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = new Backend() {
                @Override
                public synchronized String answer(Map<String, String> params) {
                    // The app's params are recorded by type, so a later request of the same type
                    // replaces the earlier record.
                    sent.put(params.get("type"), params);
                    return super.answer(params);
                }
            }.start();
        }
        return backend.use();
    }

    /** Idles the main looper until the condition holds: the app's HTTP callbacks come back on it. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, because the callbacks arrive from real HTTP threads and
        // not from the looper's fake clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs any callbacks already posted, so a condition they make true is
            // seen on this same pass.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The pause lets the HTTP threads post their replies to the main looper before the
            // next idle.
            Thread.sleep(20);
        }
    }

    /** Brings up the activity that the given one started last, as Android would. */
    public static Activity next(Activity from) throws InterruptedException {
        Intent intent;
        // Intents without a component are skipped, so the activity returned is the latest explicit
        // one.
        do { // what the app hands to others (the permission dialog, the installer) is not brought up here
            intent = Shadows.shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        // Returns null when the activity started nothing explicit.
        return intent == null ? null : open(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The cast is unchecked. If the caller's T differs from the intent's class, the error
            // appears at the caller's assignment.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return started(Robolectric.buildActivity(c, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user through RegisterActivity (SMS code from the stand-in), then logs him in through LoginActivity. */
    public static void signUp(String phone, String password) throws Exception {
        register(phone, password);
        logIn(phone, password);
    }

    /** Registers a user through RegisterActivity, which saves his token and starts MainActivity; the finished screen. */
    public static RegisterActivity register(String phone, String password) throws Exception {
        Backend db = backend();
        RegisterActivity reg = open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        type(reg, R.id.register_phone_ed, phone);
        tap(reg.findViewById(R.id.register_getyzm_tv));
        waitFor("the SMS code", () -> db.smsCodes.containsKey(phone));
        type(reg, R.id.register_yzm_ed, db.smsCodes.get(phone));
        type(reg, R.id.register_pwd_ed, password);
        type(reg, R.id.register_agin_pwd_ed, password);
        tap(reg.findViewById(R.id.reg_cb));
        tap(reg.findViewById(R.id.register_btn));
        // Registration counts as done once RegisterActivity finishes itself.
        waitFor("registering", reg::isFinishing);
        return reg;
    }

    /** Logs in through LoginActivity, its captcha read off utils.Code as the user reads it off the picture. */
    public static LoginActivity logIn(String phone, String password) throws Exception {
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_tel_ed, phone);
        type(login, R.id.login_pwd_ed, password);
        type(login, R.id.login_yzm_ed, Code.getInstance().getCode());
        // The toast is cleared so that only a toast from this tap can end the wait below. An older
        // toast would end it at once.
        ShadowToast.reset();
        tap(login.findViewById(R.id.login_btn));
        // The wait also ends on a failure toast, so the caller must check which outcome happened.
        waitFor("logging in", () -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    /**
     * Starts the app as the launcher does: FirstActivity (a first run saves MSGNUM and ADDR, and the stand-in's message
     * interval as `time`), then MainActivity.
     */
    public static ActivityController<MainActivity> launch() throws Exception {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        String interval = String.valueOf(backend().data.get("msgtimer"));
        // Compares string forms, because SpUtil gives back the saved interval as text.
        waitFor("the message interval", () -> interval.equals(SpUtil.getUserMsg(first, "time")));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        started(main.get());
        return main;
    }

    /**
     * An activity brought up: a MainActivity stops the message polls of those that earlier tests left alive (their
     * Timer threads outlive the test), and the sound it rings for new messages is described to Robolectric's player.
     */
    private static <T extends Activity> T started(T a) {
        if (a instanceof MainActivity) {
            for (MainActivity m : mains) {
                m.timer.cancel();
            }
            mains.clear();
            mains.add((MainActivity) a);
        }
        // Without media info for a source, Robolectric's player refuses it. Here every sound lasts
        // 500 ms and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(500, 0));
        return a;
    }

    /**
     * Taps a view as a user on the 320×470 screen would: it is first scrolled into sight, and the tap fails unless the
     * view is shown within its window, has a width and a height, and shows a text or a picture.
     */
    public static void tap(View v) {
        tappable(v).performClick();
    }

    /** Taps a list's row as a user would: the list is scrolled to it, and the row must show as {@link #tap} says. */
    public static void tapRow(AdapterView<?> list, int position) {
        // The row passed to the click is the laid-out child, so listeners that read views from the
        // row see the real views.
        list.performItemClick(tappable(shownRow(list, position)), position, list.getItemIdAtPosition(position));
    }

    /** The row the list lays out for the position, once scrolled to. */
    public static View shownRow(AdapterView<?> list, int position) {
        // Idling lets pending adapter changes lay out before the visible range is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Children are indexed from the first visible row. For example, with row 3 first visible,
        // position 5 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError(list + " lays out no row " + position);
        }
        return row;
    }

    private static View tappable(View v) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Passing true makes the scroll immediate, so no animation has to run before the position
        // is measured.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        Rect seen = new Rect();
        View window = v.getRootView();
        // A view clipped away entirely has no global visible rect. The intersect also rejects a
        // rect that lies outside the window.
        boolean inSight = v.getGlobalVisibleRect(seen) && seen.intersect(0, 0, window.getWidth(), window.getHeight());
        if (!v.isShown() || !inSight || !showsSomething(v)) {
            throw new AssertionError("a user can't tap " + v + ": shown " + v.isShown() + ", in sight " + inSight + " "
                    + seen.toShortString() + " of " + window.getHeight() + ", shows " + showsSomething(v));
        }
        return v;
    }

    /** Swipes a row of the list to the left, as a finger does. */
    public static void swipeLeft(ListView lv, int pos) {
        View child = shownRow(lv, pos);
        // Starts at mid-height of the row, 10 px in from the list's right edge.
        float y = child.getTop() + child.getHeight() / 2f, x = lv.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 40 px, 10 ms apart, take the finger 400 px to the left within 100 ms.
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        // Two seconds of posted frames let the row finish its slide before its scroll is checked.
        later(2000);
        // A row that slid open is scrolled horizontally. A scroll of 0 means the swipe was not
        // taken as one.
        if (child.getScrollX() == 0) {
            throw new AssertionError("the row did not slide open");
        }
    }

    /** Taps the tab of a MineIssueActivity's page, and lets the page slide in as the screen's frames move it. */
    public static void tapTab(Activity a, int page) {
        // The tab strip's first child holds the tabs in page order.
        tap(((ViewGroup) ((ViewGroup) a.findViewById(R.id.id_tab)).getChildAt(0)).getChildAt(page));
        View pager = a.findViewById(R.id.id_view_pager);
        // Allows at most 100 frames of 16 ms, about 1.6 s. The target is, for example, 640 for
        // page 2 of a 320-wide pager. Reaching the limit does not fail the step.
        for (int frame = 0; frame < 100 && pager.getScrollX() != page * pager.getWidth(); frame++) {
            later(16);
            // computeScroll moves the pager's scroller by one frame of the advanced clock.
            pager.computeScroll();
        }
    }

    private static boolean showsSomething(View v) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        // Text or a hint counts for a TextView, a button drawable for a CompoundButton, and a
        // drawable or background for an ImageView.
        if (v instanceof TextView && (((TextView) v).length() > 0 || !TextUtils.isEmpty(((TextView) v).getHint()))
                || v instanceof CompoundButton && ((CompoundButton) v).getButtonDrawable() != null
                || v instanceof ImageView && (((ImageView) v).getDrawable() != null || v.getBackground() != null)) {
            return true;
        }
        // A group counts when any visible descendant shows something.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (showsSomething(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The network goes down: the proxy settings point at a stand-in that is stopped, until {@link #backend()}. */
    public static void networkDown() throws Exception {
        new Backend().start().stop();
    }

    /** Takes a step with the network down, until the waiting dialog it shows is gone. */
    public static void offline(Runnable step) throws Exception {
        networkDown();
        try {
            step.run();
            // The dialog is taken right after the step. A step that shows no dialog would leave an
            // older dialog to wait on.
            Dialog waiting = ShadowDialog.getLatestDialog();
            waitFor("the waiting dialog to close", () -> !waiting.isShowing());
        } finally {
            // The network comes back even when the step throws.
            backend();
        }
    }

    /** Runs what the app posted with a delay, up to the given time. */
    public static void later(long millis) {
        // Advances the main looper's clock by that many milliseconds and runs the tasks that fall
        // due.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Sends one call through the app's FinalHttp as a screen sends it, with the signed-in user's token unless one is
     * given; fails unless it is completed; gives its ds.
     */
    public static JSONArray call(String type, String... keysAndValues) throws Exception {
        AjaxParams params = new AjaxParams();
        // The signed-in user's token goes in first, so a "token" pair given in keysAndValues
        // replaces it.
        params.put("token", SpUtil.getUserMsg(RuntimeEnvironment.getApplication(), "tokenId"));
        // Pairs of key and value. An odd count runs past the end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-slot array, so the callback can hand back its reply.
        String[] reply = new String[1];
        new FinalHttp().post("https://203.0.113.10/Inter/inter.ashx?type=" + type + "&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                reply[0] = s;
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failure becomes a reply whose type is not "completed", so the check below
                // fails with the failure's text.
                reply[0] = "{\"type\":\"" + t + "\"}";
            }
        });
        waitFor(type, () -> reply[0] != null);
        JSONObject o = new JSONObject(reply[0]);
        if (!"completed".equals(o.getString("type"))) {
            throw new AssertionError(type + ": " + reply[0]);
        }
        return o.getJSONArray("ds");
    }

    /** {@link #call}'s ds[0].msg. */
    public static String send(String type, String... keysAndValues) throws Exception {
        return call(type, keysAndValues).getJSONObject(0).getString("msg");
    }

    /**
     * Certifies the signed-in user as a person working in the given categories (ids as "501;"), sending what
     * PersonFragment sends: the ID card photo (renzheng2), then the form (renzheng1).
     */
    public static void certify(String classes) throws Exception {
        String token = SpUtil.getUserMsg(RuntimeEnvironment.getApplication(), "tokenId");
        // renzheng2 answers with the stored photo's name, which the form lists with a ";" after
        // it.
        String photo = send("renzheng2", "token", token, "photo", "data:image/png;base64,iVBORw0KGgo=");
        String msg = send("renzheng1", "token", token, "UserType", "1", "CustomName", "王师傅",
                "CustomIdCard", "110101199001011234", "CustomAddress", "北京市_北京市_东城区_东四大街1号",
                "CustomImgs", photo + ";", "class", classes, "IsStar", "0", "imgs", "", "CustomDesc", "十年焊工");
        // Any answer other than approval fails the step.
        if (!msg.contains("审核通过")) {
            throw new AssertionError(msg);
        }
    }

    /** Starts the app from its launcher (FirstActivity, then the guide or the welcome screen) and gives MainActivity. */
    public static MainActivity startApp() throws Exception {
        return startApp(null);
    }

    /** {@link #startApp()}, the city chosen on an earlier run (ADDR as LocationActivity saves it) when not null. */
    public static MainActivity startApp(String city) throws Exception {
        // FirstActivity starts either the guide or the welcome screen; next() brings up whichever
        // it started.
        Activity splash = next(Robolectric.buildActivity(FirstActivity.class).setup().get());
        if (city != null) {
            // Saved before the splash's delay runs out, so the screens after it read the city.
            SpUtil.saveUserMsg(splash, "ADDR", city);
        }
        // The splash starts MainActivity only after a delay, which these 3 s cover.
        later(3000);
        return (MainActivity) next(splash);
    }
}
