/*
 * Robolectric tests that drive the account screens as a user would, against the Backend reached
 * through Harness. Each test opens a screen, types into fields and taps views through Harness,
 * then waits for the asynchronous answer and checks the resulting toast, the started or finishing
 * activity, and the values SpUtil saved. Album is a content provider serving one real picture
 * file, so the profile screen's album pick can run, and redPng with red lets a test recognize that
 * picture once it is shown.
 */
package com.norvalia.mashang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import mine.ForgetActivity;
import mine.MineInfoActivity;
import mine.ModifyPwdActivity;
import standin.Backend;
import utils.SpUtil;
import utils.TakePhotoUtil;

/** Register, log in, forgotten and changed passwords, and the profile: each from the screen a user starts it on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Runs before every test; tests that read the backend's recorded SMS codes call
     * Harness.backend() again to get the object.
     */
    @Before
    public void standIn() throws Exception {
        Harness.backend();
    }

    /**
     * Starts the activity directly with an application-context intent, skipping the screens a user
     * would pass through.
     */
    private static <T extends Activity> T open(Class<T> c) {
        return Harness.open(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /**
     * The last toast is cleared first, so the wait ends only on a toast caused by the tap, not one
     * left from an earlier step; its text is returned.
     */
    private static String toastAfter(Runnable tap) throws InterruptedException {
        ShadowToast.reset();
        tap.run();
        Harness.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Launches MainActivity and switches to its mine tab through the bottom button.
     */
    private MainActivity mineTab() throws Exception {
        MainActivity main = Harness.launch().get();
        Harness.tap(main.findViewById(R.id.bottom_mine_rbtn));
        return main;
    }

    @Test
    public void registerFromTheLoginScreenLogsInAndOpensMain() throws Exception {
        Backend backend = Harness.backend();
        String phone = "13900040001";
        LoginActivity login = open(LoginActivity.class);
        Harness.tap(login.findViewById(R.id.login_register_tv));
        RegisterActivity reg = (RegisterActivity) Harness.next(login);
        Harness.type(reg, R.id.register_phone_ed, phone);
        TextView getCode = reg.findViewById(R.id.register_getyzm_tv);
        Harness.tap(getCode);
        // The code lands in the backend's smsCodes map, which the test reads further down to type
        // it in.
        Harness.waitFor("the SMS code", () -> backend.smsCodes.containsKey(phone));
        // Right after sending, the button shows a countdown; after Harness.later lets 30 seconds
        // pass, it offers to resend.
        assertTrue(getCode.getText().toString().endsWith("秒后可重新发送"));
        Harness.later(30000);
        assertEquals("重新获取验证码", getCode.getText().toString());

        // The agreement screen is opened and checked on the way; the test then carries on with
        // reg.
        Harness.tap(reg.findViewById(R.id.register_xieyi_tv));
        TextView agreement = Harness.next(reg).findViewById(R.id.xieyi_tv);
        assertTrue(agreement.getText().toString().startsWith("《示例在线协议》"));
        assertTrue(agreement.getText().toString().contains("保护您的个人信息，仅为"));

        Harness.type(reg, R.id.register_yzm_ed, backend.smsCodes.get(phone));
        Harness.type(reg, R.id.register_pwd_ed, "secret1");
        Harness.type(reg, R.id.register_agin_pwd_ed, "secret1");
        // One tap ticks the agreement box, which the register button checks.
        Harness.tap(reg.findViewById(R.id.reg_cb));
        Harness.tap(reg.findViewById(R.id.register_btn));
        Harness.waitFor("registering and logging in", reg::isFinishing);
        // Success shows as reg finishing, MainActivity being the next started activity and a
        // saved, non-empty token.
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SpUtil.getUserMsg(reg, "tokenId").isEmpty());
    }

    @Test
    public void registerWhoseLoginIsRefusedSaysWhyAndStays() throws Exception {
        // A separate backend for this test only; its login handler always throws a Refusal whose
        // message the app should show as a toast.
        Backend busy = new Backend().start(); // registers, but its login answers that it is busy
        busy.on("login", c -> {
            throw new Backend.Refusal("error", "服务器繁忙，请稍后再试");
        });
        try {
            RegisterActivity reg = open(RegisterActivity.class);
            Harness.type(reg, R.id.register_phone_ed, "13900040009");
            Harness.tap(reg.findViewById(R.id.register_getyzm_tv));
            Harness.waitFor("the SMS code", () -> busy.smsCodes.containsKey("13900040009"));
            Harness.type(reg, R.id.register_yzm_ed, busy.smsCodes.get("13900040009"));
            Harness.type(reg, R.id.register_pwd_ed, "secret1");
            Harness.type(reg, R.id.register_agin_pwd_ed, "secret1");
            Harness.tap(reg.findViewById(R.id.reg_cb));
            Harness.tap(reg.findViewById(R.id.register_btn));
            Harness.waitFor("the refusal", () -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            // The progress dialog is also dismissed on the refusal path.
            assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 请稍后... is gone
            assertFalse(reg.isFinishing());
        } finally {
            busy.stop();
            Harness.backend();
        }
    }

    @Test
    public void registerRefusesDifferentPasswordsAndAnUncheckedAgreement() throws Exception {
        RegisterActivity reg = open(RegisterActivity.class);
        Harness.type(reg, R.id.register_phone_ed, "13900040002");
        Harness.type(reg, R.id.register_yzm_ed, "123456");
        Harness.type(reg, R.id.register_pwd_ed, "secret1");
        Harness.type(reg, R.id.register_agin_pwd_ed, "secret2");
        Harness.tap(reg.findViewById(R.id.reg_cb));
        // With different passwords the mismatch toast comes even though the box is ticked.
        assertEquals("密码不一致", toastAfter(() -> Harness.tap(reg.findViewById(R.id.register_btn))));
        Harness.type(reg, R.id.register_agin_pwd_ed, "secret1");
        // A second tap unticks the box, so the next press of the register button meets the
        // agreement check.
        Harness.tap(reg.findViewById(R.id.reg_cb));
        assertEquals("请阅读并勾选《示例在线协议》，否则无法继续操作", toastAfter(() -> Harness.tap(reg.findViewById(R.id.register_btn))));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void logInSavesTheUserAndTheMineTabShowsHim() throws Exception {
        Harness.signUp("13900040003", "secret1");
        LoginActivity login = Harness.logIn("13900040003", "secret1");
        assertTrue(login.isFinishing());
        // The saved nickname masks the middle four digits of the phone number; balance and state
        // are saved as text.
        assertEquals("139****0003", SpUtil.getUserMsg(login, "user_nick"));
        assertEquals("0.00", SpUtil.getUserMsg(login, "user_amount"));
        assertEquals("1", SpUtil.getUserMsg(login, "user_state"));
        assertFalse(SpUtil.getUserMsg(login, "userid").isEmpty());

        MainActivity main = mineTab();
        assertEquals("139****0003", ((TextView) main.findViewById(R.id.mine_nick_tv)).getText().toString());
        // The mine tab shows the saved nickname as is and the balance after a prefix.
        assertEquals("余额：0.00", ((TextView) main.findViewById(R.id.mine_amount_tv)).getText().toString());
    }

    @Test
    public void logInWithAWrongPasswordShowsTheStandInsMessage() throws Exception {
        Harness.signUp("13900040004", "secret1");
        // The token saved by signUp is kept to show that a failed login doesn't overwrite it.
        String token = SpUtil.getUserMsg(RuntimeEnvironment.getApplication(), "tokenId");
        LoginActivity login = Harness.logIn("13900040004", "wrong12");
        // The toast text is the message the Backend returns for a wrong password.
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(token, SpUtil.getUserMsg(login, "tokenId"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        Backend backend = Harness.backend();
        String phone = "13900040005";
        Harness.signUp(phone, "secret1");
        LoginActivity login = open(LoginActivity.class);
        Harness.tap(login.findViewById(R.id.login_forget_tv));
        ForgetActivity forget = (ForgetActivity) Harness.next(login);
        Harness.type(forget, R.id.for_tel_ed, phone);
        // Asking for a code answers with a toast and stores the code in the backend, where the
        // next line reads it.
        assertEquals("请注意查看验证码", toastAfter(() -> Harness.tap(forget.findViewById(R.id.for_getyzm_tv))));
        Harness.type(forget, R.id.for_yzm_ed, backend.smsCodes.get(phone));
        Harness.type(forget, R.id.for_new_ed, "secret2");
        Harness.type(forget, R.id.for_newagin_ed, "secret2");
        Harness.tap(forget.findViewById(R.id.for_submit_btn));
        Harness.waitFor("the reset", forget::isFinishing);
        // A fresh login with the new password shows the reset reached the backend.
        assertTrue(Harness.logIn(phone, "secret2").isFinishing());
    }

    @Test
    public void changedPasswordSendsToLoginAndLogsIn() throws Exception {
        Harness.signUp("13900040006", "secret1");
        MainActivity main = mineTab();
        // The user's path: mine tab, profile header, then the change-password row.
        Harness.tap(main.findViewById(R.id.mine_header_rl));
        Activity info = Harness.next(main);
        Harness.tap(info.findViewById(R.id.info_modifypwd_rl));
        Activity modify = Harness.next(info);
        Harness.type(modify, R.id.mopwd_pwd_ed, "secret1");
        Harness.type(modify, R.id.mopwd_new_ed, "secret2");
        Harness.type(modify, R.id.mopwd_newagin_ed, "secret2");
        Harness.tap(modify.findViewById(R.id.mopwd_submit_btn));
        Harness.waitFor("the change", modify::isFinishing);
        // After a successful change the screen finishes and LoginActivity is started.
        assertTrue(Harness.next(modify) instanceof LoginActivity);
        assertTrue(Harness.logIn("13900040006", "secret2").isFinishing());
    }

    @Test
    public void changePasswordRefusesAWrongOldPassword() throws Exception {
        Harness.signUp("13900040007", "secret1");
        ModifyPwdActivity modify = open(ModifyPwdActivity.class);
        Harness.type(modify, R.id.mopwd_pwd_ed, "wrong12");
        Harness.type(modify, R.id.mopwd_new_ed, "secret2");
        Harness.type(modify, R.id.mopwd_newagin_ed, "secret2");
        // The refusal of the old password shows as a toast and the screen stays open.
        assertEquals("原密码错误", toastAfter(() -> Harness.tap(modify.findViewById(R.id.mopwd_submit_btn))));
        assertFalse(modify.isFinishing());
    }

    /** The album: one picture, its path and size in the columns MineInfoActivity reads (1 and 2). */
    public static class Album extends ContentProvider {
        /**
         * Set by the test before the provider is registered; query reads its name, length and path
         * on every call.
         */
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Map.of keeps each value typed for the cursor: an int id, the file length as a long,
            // and name and path as strings.
            Map<String, Object> row = Map.of("_id", 1, "_display_name", photo.getName(), "_size", photo.length(), "_data", photo.getPath());
            // With a projection the row follows that column order; a column missing from the map
            // gets null.
            String[] columns = p != null ? p : new String[]{"_id", "_display_name", "_size", "_data"};
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(Arrays.stream(columns).map(row::get).toArray());
            return c;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Every URI reports PNG.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A 60×60 all-red picture as PNG, which {@link #red} knows again once shown. */
    static byte[] redPng() {
        // Every pixel is solid red, so the center pixel red samples stays red after scaling.
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * Accepts only a BitmapDrawable and samples its center pixel with margins (red above 200,
     * green and blue below 60), so smoothing or recompression of the red picture still passes.
     */
    static boolean red(Drawable d) {
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(px) > 200 && Color.green(px) < 60 && Color.blue(px) < 60;
    }

    @Test
    public void profileKeepsTheNewNicknameAndAvatar() throws Exception {
        Harness.signUp("13900040008", "secret1");
        // A real temporary file holds the PNG, so the provider can report a real path and size.
        Album.photo = File.createTempFile("album", ".png");
        Files.write(Album.photo.toPath(), redPng());
        Robolectric.buildContentProvider(Album.class).create("media");

        MainActivity main = mineTab();
        Harness.tap(main.findViewById(R.id.mine_header_rl));
        // Kept so the profile screen's result can be handed to main by the test later on.
        Intent toInfo = Shadows.shadowOf(main).peekNextStartedActivityForResult().intent;
        MineInfoActivity info = (MineInfoActivity) Harness.next(main);
        Harness.tap(info.findViewById(R.id.info_name_rl));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(ask).getView()).setText("老王装修");
        // Confirms the typed nickname in the dialog.
        Harness.tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));

        Harness.tap(info.findViewById(R.id.info_header_rl));
        // Chooses the album in the photo popup, which starts a pick intent.
        Harness.tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photo_ablums_tv));
        Intent pick = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Points at Album's only row, as a picker would answer.
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        assertEquals("请点击保存，以保存您的头像",
                toastAfter(() -> Shadows.shadowOf(info).receiveResult(pick, Activity.RESULT_OK, picked)));
        Harness.tap(info.findViewById(R.id.title_save_btn));
        Harness.waitFor("saving", info::isFinishing);

        // Delivering the result makes main refresh its header from the saved nickname and avatar.
        Shadows.shadowOf(main).receiveResult(toInfo, Activity.RESULT_OK, null);
        assertEquals("老王装修", ((TextView) main.findViewById(R.id.mine_nick_tv)).getText().toString());
        ImageView header = main.findViewById(R.id.mine_header_iv);
        Harness.waitFor("the avatar on 我的", () -> red(header.getDrawable()));

        Harness.tap(main.findViewById(R.id.mine_header_rl));
        MineInfoActivity again = (MineInfoActivity) Harness.next(main);
        assertEquals("老王装修", ((TextView) again.findViewById(R.id.info_name_tv)).getText().toString());
        ImageView avatar = again.findViewById(R.id.info_header_civ);
        Harness.waitFor("the avatar on the profile", () -> red(avatar.getDrawable()));
        // The saved avatar name is noted so the second save can be shown to leave it alone.
        String name = SpUtil.getUserMsg(again, "user_header");
        Harness.tap(again.findViewById(R.id.info_name_rl));
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(ask).getView()).setText("老王装修队");
        Harness.tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        Harness.later(0); // the button's click comes through the looper
        Harness.tap(again.findViewById(R.id.title_save_btn));
        Harness.waitFor("saving only the nick", again::isFinishing);
        // Saving with only the nickname changed keeps the saved avatar name.
        assertEquals(name, SpUtil.getUserMsg(again, "user_header"));
        Harness.logIn("13900040008", "secret1"); // getusinfo gives both back
        assertEquals("老王装修队", SpUtil.getUserMsg(again, "user_nick"));
        assertFalse(SpUtil.getUserMsg(again, "user_header").isEmpty());
    }

    @Test
    public void anAlbumPictureWhoseFileIsGoneIsNotSent() throws Exception {
        Harness.signUp("13900040011", "secret1");
        MineInfoActivity info = open(MineInfoActivity.class);
        Harness.tap(info.findViewById(R.id.info_header_rl));
        // pickFromAlbum with GONE picks a picture whose file is absent and returns the resulting
        // toast; no upload follows.
        assertEquals("图片没找到", TaskSteps.pickFromAlbum(info, TaskSteps.GONE));
    }

    @Test
    public void anAvatarPhotoRefusedAfterALoginElsewhereClosesTheWaitingDialog() throws Exception {
        Harness.signUp("13900040010", "secret1");
        MineInfoActivity info = open(MineInfoActivity.class);
        // A second login for the same account from the test ends the screen's session on the
        // backend, so the upload is refused.
        Harness.call("login", "loginname", "13900040010", "password", "secret1"); // on another device
        Harness.tap(info.findViewById(R.id.info_header_rl));
        Harness.tap(TaskSteps.popup().findViewById(R.id.photo_camera_tv));
        Intent camera = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        // The camera result is read from the path TakePhotoUtil gives, so the test writes the red
        // PNG there before returning RESULT_OK.
        Files.write(new File(new TakePhotoUtil().getPhotopath()).toPath(), redPng());
        Shadows.shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // The dialog shown during the upload must close when the refusal arrives.
        Dialog waiting = ShadowDialog.getLatestDialog();
        Harness.waitFor("the waiting dialog to close", () -> !waiting.isShowing());
        assertEquals("您的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
