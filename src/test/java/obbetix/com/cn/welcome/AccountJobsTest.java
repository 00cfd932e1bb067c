/*
 * Walks each account screen through Robolectric by setting field text and clicking views, with
 * AppHost opening the started activities, following them and waiting on conditions. After a job,
 * the tests read the results back from UserTool and shared preferences, and from the server over
 * HTTP through api and picture. The helpers after and hint turn each form check into the
 * WarningHint text it shows. smsCode reads the code the server recorded, album and jpeg supply
 * real JPEG files as photo results, and tap, find and dialogSaying work the dialogs. The
 * validation tests fill one field per step, so the order of the asserted warnings is the order in
 * which the screens check their fields.
 */
package obbetix.com.cn.welcome;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import java.util.concurrent.Callable;

import obbetix.AppHost;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.activity.WelcomeActivity;
import obbetix.com.cn.obbetix.MainActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.customview.WarningHint;
import obbetix.util.SharePreferenceUtils;
import obbetix.util.UserTool;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: welcome, log in (both screens), register, forgotten password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The phone every log-in uses and the user id the server must return for it, as the
     * logInStoresUserFriendsAndPushConfig test asserts.
     */
    private static final String DEALER = "13800000000", DEALER_ID = "6b1f3c2a-8d4e-4f5a-9b6c-1a2b3c4d5e01";

    @Before
    public void seed() {
        AppHost.reset();
    }

    // ---- the jobs ----

    @Test
    public void welcomeLeadsToLogInRegisterAndLookAround() {
        Activity w = start();
        w.findViewById(R.id.welcome_login).performClick();
        // The two welcome buttons only start the log-in and register screens, which carry types 18
        // and 19. Neither screen is opened here.
        assertEquals(18, shadowOf(w).getNextStartedActivity().getIntExtra("type", 0));
        w.findViewById(R.id.welcome_regist).performClick();
        assertEquals(19, shadowOf(w).getNextStartedActivity().getIntExtra("type", 0));
        // Looking around opens MainActivity and finishes the welcome screen without storing a
        // user.
        w.findViewById(R.id.welcome_guangguang).performClick();
        Activity main = AppHost.next(w);
        assertTrue(main instanceof MainActivity);
        assertTrue(w.isFinishing());
        assertFalse(UserTool.isRegisted(main));
    }

    @Test
    public void logInStoresUserFriendsAndPushConfig() throws Exception {
        Activity login = welcome(18);
        type(login, R.id.login_input_tel, DEALER);
        type(login, R.id.login_input_psw, "abc123");
        login.findViewById(R.id.login_submit).performClick();
        final Activity main = AppHost.next(login);
        assertTrue(main instanceof MainActivity);
        assertTrue(UserTool.isRegisted(main));
        assertEquals(DEALER_ID, UserTool.getUserInfo(main).getUserId());
        // The ry_token stored after log-in must equal the token the server hands out for this user
        // under method 36.
        assertEquals(api(36, "{\"UserId\":\"" + DEALER_ID + "\"}").getJSONObject("data").getString("token"),
                SharePreferenceUtils.getStringByKey(main, "ry_token", null));
        assertEquals(2, UserTool.getFriendList(main).size());
        // the device's push id reaches the server's config
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return cn.jpush.android.api.JPushInterface.getRegistrationID(main).equals(
                        api(30, "{\"EmployeeId\":\"" + DEALER_ID + "\"}").getJSONObject("data").getString("registration_id"));
            }
        });
        // Logged in, tab_3 becomes checked and no log-in screen is started.
        main.findViewById(R.id.tab_3).performClick(); // a locked tab opens now
        assertTrue(((RadioButton) main.findViewById(R.id.tab_3)).isChecked());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logInFromInsideTheApp() {
        // The controller is kept so this first main screen can be destroyed by hand later.
        ActivityController<MainActivity> oldMain = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = oldMain.get();
        // Logged out, the locked tab leaves tab_0 checked and starts the log-in screen, which
        // carries type 45.
        main.findViewById(R.id.tab_3).performClick();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_0)).isChecked());
        Activity login = AppHost.next(main);
        assertEquals(45, login.getIntent().getIntExtra("type", 0));
        login.findViewById(R.id.login_regist).performClick();
        assertEquals(19, shadowOf(login).getNextStartedActivity().getIntExtra("type", 0));
        login.findViewById(R.id.login_guangguang).performClick();
        assertTrue(login.isFinishing()); // back on the main screen

        main.findViewById(R.id.tab_1).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        // This log-in screen is built through a controller rather than AppHost so its lifecycle
        // can be run to destroy below.
        ActivityController<? extends Activity> login2 = Robolectric.buildActivity(WelcomeActivity.class, toLogin).setup();
        type(login2.get(), R.id.login_input_tel, DEALER);
        type(login2.get(), R.id.login_input_psw, "abc123");
        login2.get().findViewById(R.id.login_submit).performClick();
        Activity newMain = AppHost.next(login2.get());
        // CLEAR_TOP: the system then closes the log-in screen and the old main screen
        login2.pause().stop().destroy();
        oldMain.pause().stop().destroy();
        // Runs the work the destroys posted before the new main screen is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(newMain.isFinishing());
        assertTrue(UserTool.isRegisted(newMain));
        newMain.findViewById(R.id.tab_1).performClick();
        assertTrue(((RadioButton) newMain.findViewById(R.id.tab_1)).isChecked());
    }

    @Test
    public void registerSendsTheApplicationWithBothPhotos() throws Exception {
        // Marks external storage as mounted before the photo steps write files to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity w = start();
        w.findViewById(R.id.welcome_regist).performClick();
        Activity reg = AppHost.next(w);
        type(reg, R.id.regist_input_name, "赵六");
        type(reg, R.id.regist_input_tes, "13900000009");
        type(reg, R.id.regist_input_verify, smsCode(reg, R.id.regist_get_verifycode, "13900000009"));
        type(reg, R.id.regist_input_company, "佛山赵六车行");
        reg.findViewById(R.id.regist_select_region).performClick();
        final TextView located = (TextView) reg.findViewById(R.id.locationport_locatingtv);
        // The region picker fills its located city later, so the test waits for the text to read
        // the city before confirming.
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return located.getText().toString().equals("佛山"); // the device's location
            }
        });
        reg.findViewById(R.id.locationport_confirm).performClick(); // the picker is on the located city
        // The region row shows a label, three spaces and the city name.
        assertEquals("所在城市   佛山", ((TextView) reg.findViewById(R.id.regist_select_region_tv)).getText().toString());

        // name card from the camera
        reg.findViewById(R.id.regist_camera1).performClick();
        tap("立即拍照");
        // The camera intent names an output Uri. The test writes a JPEG to that path itself and
        // then returns RESULT_OK with no data, because the app reads the photo from the file it
        // chose.
        Intent camera = shadowOf(reg).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(out.getPath()), 0xff3366cc);
        shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
        album(reg, R.id.regist_camera2, 0xffcc6633); // the licence from the album
        assertNotNull(((ImageView) reg.findViewById(R.id.regist_idcard)).getDrawable());
        assertNotNull(((ImageView) reg.findViewById(R.id.regist_licence)).getDrawable());

        reg.findViewById(R.id.regist_submit).performClick();
        // Submitting shows a success dialog. Its positive button, once the looper idles, finishes
        // the register screen.
        AlertDialog done = dialogSaying("恭喜你提交成功！我们将在两个工作日内完成审核，请耐心等待。");
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(reg.isFinishing());

        JSONObject dealer = null;
        // Lists the dealers of city id 440600 from the server and keeps the last one named like
        // the new company. If none matches, dealer stays null and the next line fails the test.
        JSONArray dealers = api(19, "{\"CityId\":440600}").getJSONArray("data");
        for (int i = 0; i < dealers.length(); i++) {
            if ("佛山赵六车行".equals(dealers.getJSONObject(i).getString("DealerName"))) dealer = dealers.getJSONObject(i);
        }
        assertEquals(0, dealer.getInt("AuthStatus"));
        // The new user's record, looked up by the dealer's UserId, holds the typed name and phone.
        // Both uploaded pictures must be stored with a non-zero size.
        JSONObject user = api(16, "{\"UserId\":\"" + dealer.getString("UserId") + "\"}").getJSONObject("data");
        assertEquals("赵六", user.getString("LinkMan"));
        assertEquals("13900000009", user.getString("MobilePhone"));
        assertTrue(picture(user.getString("BusinessCard")) > 0);
        assertTrue(picture(dealer.getString("BusinessLicense")) > 0);
    }

    @Test
    public void forgottenPasswordIsReplacedWithAnSmsCode() {
        Activity login = welcome(18);
        login.findViewById(R.id.login_forget_psw).performClick();
        Activity forget = AppHost.next(login);
        type(forget, R.id.forget_input_phonenum, DEALER);
        type(forget, R.id.forget_input_verifycode, smsCode(forget, R.id.forget_get_verifycode, DEALER));
        type(forget, R.id.forget_input_newpsw, "xyz789");
        type(forget, R.id.forget_input_newpsw_confirm, "xyz789");
        forget.findViewById(R.id.forget_submit).performClick();
        dialogSaying("修改成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(forget.isFinishing());

        // Back on the log-in screen, the old password is now refused with a dialog, while the new
        // one logs in through AppHost.
        type(login, R.id.login_input_tel, DEALER);
        type(login, R.id.login_input_psw, "abc123");
        login.findViewById(R.id.login_submit).performClick();
        dialogSaying("密码错误");
        assertFalse(UserTool.isRegisted(login));
        assertTrue(UserTool.isRegisted(AppHost.logIn(DEALER, "xyz789")));
    }

    @Test
    public void logOutClearsTheUserAndLocksTheTabs() {
        Activity main = AppHost.logIn();
        main.findViewById(R.id.item_home_setting).performClick();
        Activity setting = AppHost.next(main);
        assertTrue(setting instanceof HomeActivity);
        // This settings row opens a confirm dialog. Tapping its log-out item clears the stored
        // user, finishes the settings screen and locks the tabs again.
        setting.findViewById(R.id.setting_group4).performClick();
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要注销当前账号吗？"));
        tap("注销");
        assertNull(UserTool.getUserInfo(main));
        assertFalse(UserTool.isRegisted(main));
        assertTrue(setting.isFinishing());
        main.findViewById(R.id.tab_1).performClick();
        assertEquals(45, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
        assertTrue(((RadioButton) main.findViewById(R.id.tab_0)).isChecked());
    }

    // ---- the checks the jobs rest on ----

    @Test
    public void logInChecksInOrderThenTheServersRefusal() {
        Activity login = welcome(18);
        int ok = R.id.login_submit;
        // Each step fills one more field and taps submit, so the warnings appear in check order.
        // Tel "1380000000" has 10 digits, but the warning at that step is the empty password, and
        // the phone format is only checked once a password is typed.
        assertEquals("账号不能为空", after(login, 0, null, ok));
        assertEquals("密码不能为空", after(login, R.id.login_input_tel, "1380000000", ok));
        assertEquals("请输入正确的手机号码", after(login, R.id.login_input_psw, "abc124", ok));
        // With a valid phone, the checks pass and the server refuses the wrong password, so no
        // user is stored and no screen is started.
        after(login, R.id.login_input_tel, DEALER, ok);
        dialogSaying("密码错误");
        assertFalse(UserTool.isRegisted(login));
        assertNull(UserTool.getUserInfo(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerChecksInOrderThenAWrongCodeIsRefused() throws Exception {
        Activity w = start();
        w.findViewById(R.id.welcome_regist).performClick();
        Activity reg = AppHost.next(w);
        int ok = R.id.regist_submit;
        // Asking for a code with a bad phone warns, and the server records no code for that phone.
        assertEquals("请输入正确的手机号码", after(reg, R.id.regist_input_tes, "139000", R.id.regist_get_verifycode));
        assertNull(AppHost.SERVER.smsCode("139000"));
        // Clearing the phone makes the name the first failing check. The following steps then show
        // the check order: name, phone, phone format, code, company, region, card photo, licence
        // photo.
        assertEquals("请输入真实姓名", after(reg, R.id.regist_input_tes, "", ok));
        assertEquals("请输入手机号码", after(reg, R.id.regist_input_name, "赵六", ok));
        assertEquals("请输入正确的手机号码", after(reg, R.id.regist_input_tes, "139000", ok));
        assertEquals("请输入验证码", after(reg, R.id.regist_input_tes, "13900000009", ok));
        assertEquals("请输入公司名称", after(reg, R.id.regist_input_verify, "123456", ok));
        assertEquals("请选择公司所在地址", after(reg, R.id.regist_input_company, "佛山赵六车行", ok));
        reg.findViewById(R.id.regist_select_region).performClick();
        reg.findViewById(R.id.locationport_btnhot3).performClick(); // 广州
        assertEquals("请选择名片或身份证", after(reg, 0, null, ok));
        album(reg, R.id.regist_camera1, 0xff3366cc);
        assertEquals("请选择营业执照或店面招牌", after(reg, 0, null, ok));
        album(reg, R.id.regist_camera2, 0xffcc6633);
        after(reg, 0, null, ok);
        dialogSaying("验证码错误"); // no code was sent to this phone
        assertFalse(reg.isFinishing());
        // Logging in with the refused phone reports it as unregistered, so the refused application
        // created no account.
        assertEquals("该手机号码未注册", api(2, "{\"MobilePhone\":\"13900000009\",\"Password\":\"a123456\"}").getString("msg"));
    }

    @Test
    public void forgottenPasswordChecksInOrderThenAWrongCodeIsRefused() throws Exception {
        Activity forget = welcome(20);
        int ok = R.id.forget_submit;
        // A six-digit phone still passes as non-empty, so the code check fails next. The format
        // warning appears only once a code is typed.
        assertEquals("请输入你的手机号码", after(forget, 0, null, ok));
        assertEquals("请输入验证码", after(forget, R.id.forget_input_phonenum, "138000", ok));
        assertEquals("请输入正确的手机号码", after(forget, R.id.forget_input_verifycode, "111111", ok));
        assertEquals("请输入新的密码", after(forget, R.id.forget_input_phonenum, DEALER, ok));
        assertEquals("请再次输入新的密码", after(forget, R.id.forget_input_newpsw, "abc12", ok));
        // The order continues as new password, confirmation and match. The content checks come
        // after that: "abcdef" has no digit, and "abc12" mixes letters and digits but has only 5
        // characters.
        assertEquals("两次输入的密码不一致", after(forget, R.id.forget_input_newpsw_confirm, "abc13", ok));
        type(forget, R.id.forget_input_newpsw, "abcdef");
        assertEquals("密码必须为英文字母混合数字", after(forget, R.id.forget_input_newpsw_confirm, "abcdef", ok));
        type(forget, R.id.forget_input_newpsw, "abc12");
        assertEquals("密码长度不能小于6位数", after(forget, R.id.forget_input_newpsw_confirm, "abc12", ok));
        type(forget, R.id.forget_input_newpsw, "xyz789");
        after(forget, R.id.forget_input_newpsw_confirm, "xyz789", ok);
        dialogSaying("验证码错误");
        assertFalse(forget.isFinishing());
        // After the refused change, the server's ret for the original password is still 1.
        assertEquals(1, api(2, "{\"MobilePhone\":\"" + DEALER + "\",\"Password\":\"abc123\"}").getInt("ret"));
    }

    // ---- helpers ----

    /** The launcher's start: splash, then the welcome screen. */
    private static Activity start() {
        // Starts from the package's launcher intent. AppHost opens the first screen, and next
        // follows it to the welcome screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return AppHost.next(AppHost.open(launch));
    }

    private static Activity welcome(int type) {
        // Opens WelcomeActivity directly with the given type, without the launcher's first screen.
        return AppHost.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("type", type));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Types the text into the field (none for 0), taps the button; returns the warning then shown. */
    private static String after(Activity a, int field, String text, int button) {
        // A field of 0 means only the button is tapped. The result is null when no WarningHint is
        // present.
        if (field != 0) type(a, field, text);
        a.findViewById(button).performClick();
        return hint(a);
    }

    /** The text of the newest WarningHint in the screen's root layout. */
    private static String hint(Activity a) {
        ViewGroup root = (ViewGroup) a.findViewById(R.id.root_layout);
        // Scans the root layout from its last child backwards, so the most recently added hint
        // wins. The hint's text is its first child.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (root.getChildAt(i) instanceof WarningHint) {
                return ((TextView) ((ViewGroup) root.getChildAt(i)).getChildAt(0)).getText().toString();
            }
        }
        return null;
    }

    /** Taps the get-code button; returns the code the SMS brings once the countdown runs. */
    private static String smsCode(Activity a, int button, final String phone) {
        final TextView b = (TextView) a.findViewById(button);
        b.performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The button text starting with the countdown prefix shows the request was sent.
                // The code is then read from the server's record, which is null if no code was
                // sent.
                return b.getText().toString().startsWith("剩余");
            }
        });
        return AppHost.SERVER.smsCode(phone);
    }

    /** Picks a photo for the slot through the album (the photo picker). */
    private static void album(Activity reg, int slot, int color) throws Exception {
        reg.findViewById(slot).performClick();
        // The slot opens an action sheet. Its album item starts the picker for result, which is
        // answered with one JPEG path under SELECTED_PHOTOS.
        tap("本地相册");
        Intent picker = shadowOf(reg).getNextStartedActivityForResult().intent;
        ArrayList<String> photos = new ArrayList<String>();
        // The file is named after the colour's int value, so each slot gets its own file in the
        // app's external files directory.
        photos.add(jpeg(new File(reg.getExternalFilesDir(null), color + ".jpg"), color).getPath());
        shadowOf(reg).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
    }

    /** Taps the item of the open action sheet. */
    private static void tap(String label) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        find(sheet.getWindow().getDecorView(), label).performClick();
        // Idles the main looper so work posted by the click runs before the caller checks.
        shadowOf(getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // Depth-first search in child order that returns the first TextView whose whole text
        // equals the label, or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static AlertDialog dialogSaying(final String message) {
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Waits until the newest dialog is an AlertDialog that is showing and contains the
                // message. Earlier dialogs are not considered.
                return d instanceof AlertDialog && d.isShowing()
                        && AppHost.texts(d.getWindow().getDecorView()).contains(message);
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static File jpeg(File f, int color) throws Exception {
        // Creates missing parent folders, then writes a solid 64 by 48 image as JPEG at quality 90
        // and returns the same file.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        OutputStream o = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        o.close();
        return f;
    }

    /** Asks the backend stand-in directly, as another client would. */
    private static JSONObject api(int method, String data) throws Exception {
        // setDoOutput makes the request a POST whose form body is data set to the URL-encoded
        // JSON. The method number goes in the query string.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SERVER.url() + "api.ashx?method=" + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
        InputStream in = c.getInputStream();
        // The \A delimiter makes Scanner read the whole response body as one token.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /** The size of the stored picture at a path under UploadFiles. */
    private static int picture(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SERVER.url() + "UploadFiles" + path).openConnection();
        // Returns the Content-Length of a 200 response, or -1 for any other status.
        return c.getResponseCode() == 200 ? c.getContentLength() : -1;
    }
}
