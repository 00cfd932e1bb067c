/*
 * Drives the profile's verification page and the name, password, phone and certification screens
 * it opens, using Robolectric ActivityControllers from log-in onwards. Each check covers both what
 * the screens show and what AppHost.SERVER then reports over its HTTP api. verification logs in
 * and opens the page; row taps a row and, when a screen starts, pauses and stops the page and
 * builds that screen; back brings the page forward again. Photos are one-colour JPEGs fed back as
 * picker or camera results, and colours are compared per channel with the tolerance in near.
 * AppHost.reset runs before each test.
 */
package obbetix.com.cn.home.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import javax.imageio.ImageIO;

import obbetix.AppHost;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.customview.WarningHint;
import obbetix.util.UserTool;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile: the verification page (HomeActivity 2) and the screens its rows open: name (36),
 * password (37), phone (38) and certification (35), run from the main screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
    /**
     * Both accounts log in by phone number; the tests treat DEALER as a main account with a
     * certified store and CLERK as an account without a store row.
     */
    private static final String DEALER = "13800000000", CLERK = "13800000003";

    @Before
    public void seed() {
        // Resets the app and server state so names, passwords and photos changed by one test do
        // not reach the next.
        AppHost.reset();
    }

    /** Logs in and taps the home screen's 认证 tile; the page once the dealer has loaded. */
    private static ActivityController<?> verification(String phone) {
        Activity main = AppHost.logIn(phone, "abc123");
        main.findViewById(R.id.item_home_verify).performClick();
        final ActivityController<?> c = start(main);
        // The page counts as loaded only once the dealer's name has arrived; until then rows and
        // texts may be incomplete.
        AppHost.waitUntil(() -> AppHost.texts(c.get()).contains("顺德好车行"));
        return c;
    }

    /** The screen the activity starts (a HomeActivity), opened as the system would. */
    private static ActivityController<?> start(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // The next intent must start a HomeActivity; setup runs create, start and resume.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /** Taps a row of the verification page; the screen it opens (null when it opens none). */
    private static ActivityController<?> row(ActivityController<?> page, int id) {
        page.get().findViewById(id).performClick();
        // peek leaves the intent queued; null means the row opened nothing and the page is left
        // running.
        if (shadowOf(page.get()).peekNextStartedActivity() == null) return null;
        // Pausing and stopping the page, as Android does when another screen covers it, lets back
        // later run restart and resume on it.
        page.pause().stop();
        return start(page.get());
    }

    /** Back from a finished screen to the page, which resumes. */
    private static void back(ActivityController<?> page) {
        // Runs onRestart, onStart and onResume; the tests expect the page to show the edited data
        // after this.
        page.restart().resume();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * setText goes through any text watchers, as typing would.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits for the dialog with this message, taps its button; the screen finishes when it should. */
    private static void confirm(final String message) {
        // Polls the most recent dialog only, until it is showing and contains the message text.
        AppHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(message);
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A JPEG of one colour in the app's files, as the gallery holds it. */
    private static String photo(Activity a, int color) throws Exception {
        // Names the file after the colour, e.g. 0xff3366aa gives photoff3366aa.jpg, so photos of
        // different colours do not overwrite each other.
        File f = new File(a.getExternalFilesDir(null), "photo" + Integer.toHexString(color) + ".jpg");
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream o = new FileOutputStream(f)) {
            // JPEG at quality 95 is lossy, which is why colours are compared later with near and
            // not with equality.
            b.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
        return f.getAbsolutePath();
    }

    /** Taps 从手机相册选取 on the open action sheet and returns the photo from the picker. */
    private static void pick(Activity a, String path) {
        // actionsheet2 is the sheet's second item.
        ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet2).performClick();
        // Consumes the for-result intent, which must target the photo picker's activity.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("me.iwf.photopicker.PhotoPickerActivity", picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(path);
        // Hands back one path under SELECTED_PHOTOS, the key this app reads from the picker.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
    }

    /** Taps 拍照 on the open action sheet; the camera writes the photo where it was told to. */
    private static void shoot(Activity a, int color) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet1).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The app names the output file through EXTRA_OUTPUT; the photo is moved there and the
        // result carries no data, so the app must read that file.
        String out = ((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath();
        new File(photo(a, color)).renameTo(new File(out));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The WarningHint banner's text on the screen, if one shows. */
    private static String hint(Activity a) {
        ViewGroup root = (ViewGroup) a.findViewById(R.id.root_layout);
        // Scans children from the last one back, so the most recently added banner wins; the
        // banner's first child is taken as its text view.
        for (int i = root.getChildCount() - 1; i >= 0; i--)
            if (root.getChildAt(i) instanceof WarningHint) return ((TextView) ((ViewGroup) root.getChildAt(i)).getChildAt(0)).getText().toString();
        return null;
    }

    /** Taps 提交 (or 确认修改) and returns the hint it shows. */
    private static String submit(Activity a, int button) {
        a.findViewById(button).performClick();
        // The hint is read right after the click, so only a check that shows its banner
        // synchronously is seen; null means no banner.
        return hint(a);
    }

    /** Taps 获取验证码; the code the SMS brings once the countdown runs. */
    private static String smsCode(Activity a, String phone) {
        final TextView b = (TextView) a.findViewById(R.id.editmobile_get_verifycode);
        b.performClick();
        // The countdown text beginning with 剩余 is taken as the sign that the code was requested,
        // so the server's code for this phone can be read.
        AppHost.waitUntil(() -> b.getText().toString().startsWith("剩余"));
        return AppHost.SERVER.smsCode(phone);
    }

    /** The colour in the middle of what an image view shows. */
    private static int shown(ImageView v) {
        Drawable d = v.getDrawable();
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Draws the drawable at 20x20 and samples pixel (10,10), so the centre colour counts
        // whatever the image's real size.
        d.setBounds(0, 0, 20, 20);
        d.draw(new Canvas(b));
        return b.getPixel(10, 10);
    }

    private static boolean near(int expected, int color) {
        // Shifts 0, 8 and 16 check blue, green and red, and alpha is ignored; e.g. expected
        // 0xff3366aa against 0xff3569a0 passes, since the largest gap is blue at 170 - 160 = 10,
        // within 12.
        for (int s = 0; s <= 16; s += 8)
            if (Math.abs((expected >> s & 255) - (color >> s & 255)) > 12) return false;
        return true;
    }

    /** What the stand-in answers to a method (as any client would read it). */
    private static JsonObject api(int method, String data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SERVER.url() + "api.ashx?method=" + method).openConnection();
        c.setDoOutput(true);
        // POSTs a form body holding one field, data, with the URL-encoded JSON.
        c.getOutputStream().write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response in one piece.
            return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    private static JsonObject user(String userId) throws Exception {
        // api method 16 with a UserId returns that user under data.
        return api(16, "{\"UserId\":\"" + userId + "\"}").getAsJsonObject("data");
    }

    /** The colour in the middle of a picture the stand-in serves. */
    private static int served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.awt.image.BufferedImage im = ImageIO.read(in);
            // Reads the served image with ImageIO on the JVM and takes its centre pixel.
            return im.getRGB(im.getWidth() / 2, im.getHeight() / 2);
        }
    }

    @Test
    public void verificationPageShowsTheUserAndChangesTheAvatar() throws Exception {
        ActivityController<?> page = verification(DEALER);
        Activity a = page.get();
        // The page must show the account's name, phone, dealer and certified state.
        assertTrue(AppHost.texts(a).containsAll(java.util.Arrays.asList("张伟", DEALER, "顺德好车行", "已认证")));
        // album: picker → upload → HeadPortrait → the user reloaded and stored → the new avatar
        a.findViewById(R.id.authentication_group1).performClick();
        pick(a, photo(a, 0xff3366aa));
        // The avatar counts as uploaded once the stored user's HeadPortrait holds /u/; only then
        // is the shown and served colour checked.
        AppHost.waitUntil(() -> UserTool.getUserInfo(a).getHeadPortrait().contains("/u/"));
        final ImageView avatar = (ImageView) a.findViewById(R.id.authentication_avatar);
        AppHost.waitUntil(() -> near(0xff3366aa, shown(avatar)));
        assertTrue(near(0xff3366aa, served(user(UserTool.getUserInfo(a).getUserId()).get("HeadPortrait").getAsString())));
        // camera
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The first avatar's URL is kept, so the wait below passes only once the camera upload has
        // replaced it.
        final String first = UserTool.getUserInfo(a).getHeadPortrait();
        a.findViewById(R.id.authentication_group1).performClick();
        shoot(a, 0xffcc2222);
        AppHost.waitUntil(() -> !UserTool.getUserInfo(a).getHeadPortrait().equals(first));
        AppHost.waitUntil(() -> near(0xffcc2222, shown(avatar)));
    }

    @Test
    public void editNameShowsTheNewNameBack() {
        ActivityController<?> page = verification(CLERK);
        Activity edit = row(page, R.id.authentication_group2).get();
        // type 36 is the name screen.
        assertEquals(36, edit.getIntent().getIntExtra("type", 0));
        type(edit, R.id.editname_realname, "陈小明");
        edit.findViewById(R.id.editname_confirm).performClick();
        confirm("修改成功。");
        assertTrue(edit.isFinishing());
        back(page);
        AppHost.waitUntil(() -> AppHost.texts(page.get()).contains("陈小明"));
        // The new name is also written to the stored user as LinkMan.
        assertEquals("陈小明", UserTool.getUserInfo(edit).getLinkMan());
    }

    @Test
    public void editPasswordThenLogInWithTheNewOne() {
        ActivityController<?> page = verification(DEALER);
        Activity edit = row(page, R.id.authentication_group7).get();
        // type 37 is the password screen.
        assertEquals(37, edit.getIntent().getIntExtra("type", 0));
        type(edit, R.id.editpsw_input_phonenum, "abc123");
        type(edit, R.id.editpsw_input_newpsw, "xyz789");
        type(edit, R.id.editpsw_input_newpsw_confirm, "xyz789");
        edit.findViewById(R.id.editpsw_submit).performClick();
        confirm("修改成功");
        assertTrue(edit.isFinishing());
        // Logging in again with the new password must succeed.
        assertTrue(UserTool.isRegisted(AppHost.logIn(DEALER, "xyz789")));
    }

    @Test
    public void editPhoneChangesTheStoredPhone() {
        ActivityController<?> page = verification(CLERK);
        Activity edit = row(page, R.id.authentication_group3).get();
        // type 38 is the phone screen.
        assertEquals(38, edit.getIntent().getIntExtra("type", 0));
        type(edit, R.id.editmobile_input_phonenum, "13900000005");
        // The code must be requested for the same number that is being submitted.
        type(edit, R.id.editmobile_input_verifycode, smsCode(edit, "13900000005"));
        type(edit, R.id.editmobile_input_newpsw, "new456");
        type(edit, R.id.editmobile_input_newpsw_confirm, "new456");
        edit.findViewById(R.id.editmobile_submit).performClick();
        confirm("修改成功");
        assertTrue(edit.isFinishing());
        back(page);
        AppHost.waitUntil(() -> AppHost.texts(page.get()).contains("13900000005"));
        // The new number and password together must log in.
        assertTrue(UserTool.isRegisted(AppHost.logIn("13900000005", "new456")));
    }

    @Test
    public void personalCertificationSendsTheNameAndPhoto() throws Exception {
        ActivityController<?> page = verification(CLERK);
        Activity cert = row(page, R.id.authentication_group5).get();
        // authtype 1 is personal certification.
        assertEquals(1, cert.getIntent().getIntExtra("authtype", 0));
        assertTrue(AppHost.texts(cert).contains("实名认证"));
        type(cert, R.id.certified_realname, "陈明");
        cert.findViewById(R.id.certified_camera1).performClick();
        pick(cert, photo(cert, 0xff22aa44));
        cert.findViewById(R.id.certified_confirm).performClick();
        confirm("提交申请成功。");
        assertTrue(cert.isFinishing());
        back(page);
        // After submitting, the page's state reads 正在审核.
        AppHost.waitUntil(() -> AppHost.texts(page.get()).contains("正在审核"));
        JsonObject u = user(UserTool.getUserInfo(cert).getUserId());
        assertEquals("陈明", u.get("AuthName").getAsString());
        // BusinessCard is a path under UploadFiles on the server.
        assertTrue(near(0xff22aa44, served(AppHost.SERVER.url() + "UploadFiles" + u.get("BusinessCard").getAsString())));
    }

    // ---- the rules and checks the jobs rest on ----

    @Test
    public void rowsOpenByTheirCertificationState() throws Exception {
        ActivityController<?> page = verification(DEALER);
        // certified person and store: name and both certification rows open nothing
        assertNull(row(page, R.id.authentication_group2));
        assertNull(row(page, R.id.authentication_group5));
        assertNull(row(page, R.id.authentication_group6));
        // the back office turns the store down: its row shows it and opens the store's certification
        AppHost.SERVER.reviewStore(DEALER, -1);
        page.get().finish();
        page = verification(DEALER);
        assertTrue(AppHost.texts(page.get()).contains("审核失败"));
        Activity cert = row(page, R.id.authentication_group6).get();
        // authtype 2 is store certification.
        assertEquals(2, cert.getIntent().getIntExtra("authtype", 0));
        assertTrue(AppHost.texts(cert).contains("商户认证"));
        // The company name is checked before the photo.
        assertEquals("公司名称输入不合法", submit(cert, R.id.certified_confirm));
        type(cert, R.id.certified_realname, "佛山市顺德区好车行汽车贸易有限公司");
        assertEquals("照片不能为空", submit(cert, R.id.certified_confirm));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cert.findViewById(R.id.certified_camera1).performClick();
        shoot(cert, 0xffaa8800);
        cert.findViewById(R.id.certified_confirm).performClick();
        confirm("提交申请成功。");
        // api method 13 returns dealer 1; after resubmitting, its AuthStatus is back to 0.
        JsonObject d = api(13, "{\"DealerId\":\"1\"}").getAsJsonObject("data");
        assertEquals(0, d.get("AuthStatus").getAsInt());
        assertTrue(near(0xffaa8800, served(AppHost.SERVER.url() + "UploadFiles" + d.get("BusinessLicense").getAsString())));
    }

    @Test
    public void nameFormsRejectABlankNameAndCertificationAMissingPhoto() throws Exception {
        ActivityController<?> page = verification(CLERK);
        // a clerk (not the main account) has no store row
        assertFalse(page.get().findViewById(R.id.authentication_group6).isShown());
        Activity edit = row(page, R.id.authentication_group2).get();
        // Whitespace alone counts as a blank name.
        type(edit, R.id.editname_realname, "  ");
        assertEquals("姓名输入不合法", submit(edit, R.id.editname_confirm));
        edit.finish();
        back(page);
        Activity cert = row(page, R.id.authentication_group5).get();
        // The certification form's own name field starts empty, so the name check fires first.
        assertEquals("姓名输入不合法", submit(cert, R.id.certified_confirm));
        type(cert, R.id.certified_realname, "陈明");
        assertEquals("照片不能为空", submit(cert, R.id.certified_confirm));
    }

    @Test
    public void passwordFormChecksInOrderThenTheServerRefusesAWrongOldPassword() {
        Activity edit = row(verification(DEALER), R.id.authentication_group7).get();
        int submit = R.id.editpsw_submit;
        // Checks run in this order: old password, new password, confirmation, match,
        // letters-and-digits mix, then length; each fix reveals the next message.
        assertEquals("请输入原始密码", submit(edit, submit));
        type(edit, R.id.editpsw_input_phonenum, "wrong1");
        assertEquals("请输入新的密码", submit(edit, submit));
        type(edit, R.id.editpsw_input_newpsw, "abc12");
        assertEquals("请再次输入新的密码", submit(edit, submit));
        type(edit, R.id.editpsw_input_newpsw_confirm, "abc13");
        assertEquals("两次输入的密码不一致", submit(edit, submit));
        type(edit, R.id.editpsw_input_newpsw, "abcdef");
        type(edit, R.id.editpsw_input_newpsw_confirm, "abcdef");
        // abcdef has matching entries but no digit, so the mix rule fires before the length rule.
        assertEquals("密码必须为英文字母混合数字", submit(edit, submit));
        type(edit, R.id.editpsw_input_newpsw, "abc12");
        type(edit, R.id.editpsw_input_newpsw_confirm, "abc12");
        // abc12 is five characters, one short of six.
        assertEquals("密码长度不能小于6位数", submit(edit, submit));
        type(edit, R.id.editpsw_input_newpsw, "abc124");
        type(edit, R.id.editpsw_input_newpsw_confirm, "abc124");
        edit.findViewById(submit).performClick();
        // abc124 passes every local check, so only the server's wrong-old-password answer stops it
        // and the screen stays open.
        confirm("原密码错误");
        assertFalse(edit.isFinishing());
    }

    @Test
    public void phoneFormChecksInOrderThenTheServerRefusesAWrongCode() {
        Activity edit = row(verification(CLERK), R.id.authentication_group3).get();
        type(edit, R.id.editmobile_input_phonenum, "1390000000");
        // A ten-digit number is refused before any code is requested.
        assertEquals("请输入正确的手机号码", submit(edit, R.id.editmobile_get_verifycode));
        int submit = R.id.editmobile_submit;
        type(edit, R.id.editmobile_input_phonenum, "");
        assertEquals("请输入你的手机号码", submit(edit, submit));
        type(edit, R.id.editmobile_input_phonenum, "1390000000");
        assertEquals("请输入验证码", submit(edit, submit));
        type(edit, R.id.editmobile_input_verifycode, "000000");
        // The format of the number is checked only after a code has been typed.
        assertEquals("请输入正确的手机号码", submit(edit, submit));
        type(edit, R.id.editmobile_input_phonenum, "13900000005");
        assertEquals("请输入新的密码", submit(edit, submit));
        type(edit, R.id.editmobile_input_newpsw, "new456");
        assertEquals("请再次输入新的密码", submit(edit, submit));
        type(edit, R.id.editmobile_input_newpsw_confirm, "new457");
        assertEquals("两次输入的密码不一致", submit(edit, submit));
        type(edit, R.id.editmobile_input_newpsw_confirm, "new456");
        String code = smsCode(edit, "13900000005");
        // Chooses a six-digit code that differs from the real one, so the server must refuse it.
        type(edit, R.id.editmobile_input_verifycode, code.equals("000000") ? "111111" : "000000");
        edit.findViewById(submit).performClick();
        confirm("验证码错误");
        assertFalse(edit.isFinishing());
    }
}
