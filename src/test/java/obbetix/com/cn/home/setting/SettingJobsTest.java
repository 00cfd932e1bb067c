/*
 * Checks the settings and help screens under Robolectric: each test logs in via AppHost, taps from
 * the home screen and reads the started screen's intent, texts and views. The cache test writes a
 * 1.5 MB file into Glide's photo cache, loads a picture twice so it reaches memory, and checks
 * that the settings screen shows and clears both. The message test turns every switch off, reads
 * the stored values back by posting to the server's api.ashx method 30 itself, reopens the screen,
 * and checks that the quiet-mode screen ticks one row at a time. The help test drives the WebView
 * shadow's history and counters, and the about test compares the shown version with the package's.
 */
package obbetix.com.cn.home.setting;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import obbetix.AppHost;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.util.UserTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and help: the settings screen (HomeActivity 7) with its image cache, message
 * settings (48, 54) and about screen (28), and the help screen (6), from the main screen, logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * SWITCHES and KEYS pair by index: the i-th switch is checked against the i-th key in the
     * stored message settings.
     */
    private static final int[] SWITCHES = {R.id.switch_voice, R.id.switch_varbrie, R.id.switch_approval,
            R.id.switch_subcribe, R.id.switch_information};
    private static final String[] KEYS = {"IsRinging", "IsVibration", "IsPushExpress", "IsPushSubscribe", "IsPushNews"};

    @Before
    public void seed() {
        AppHost.reset();
    }

    /** Taps the view and opens the screen it starts. */
    private static Activity tap(Activity from, int id) {
        from.findViewById(id).performClick();
        return AppHost.next(from);
    }

    /** Loads the picture as the app's screens do; whether it came from Glide's memory cache. */
    private static boolean loadFromMemory(Activity a, String url) {
        // A one-element array lets the anonymous listener hand its answer to the waiting lambda;
        // null means Glide has not answered yet.
        final Boolean[] fromMemory = new Boolean[1];
        // A 64 by 64 target gives Glide a size to load at; onResourceReady does nothing, because
        // only the listener's memory flag is needed.
        SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>(64, 64) {
            public void onResourceReady(GlideDrawable r, GlideAnimation<? super GlideDrawable> animation) {
            }
        };
        Glide.with(a).load(url).listener(new RequestListener<String, GlideDrawable>() {
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean first) {
                // A failed load fails the test at once rather than leaving the wait below without
                // an answer.
                throw new AssertionError(e);
            }

            public boolean onResourceReady(GlideDrawable r, String model, Target<GlideDrawable> target, boolean memory, boolean first) {
                fromMemory[0] = memory;
                // Returning false lets Glide still deliver the picture to the target as usual.
                return false;
            }
        }).into(target);
        AppHost.waitUntil(() -> fromMemory[0] != null);
        Glide.clear(target); // done with it: the picture goes back to the memory cache
        return fromMemory[0];
    }

    /** The message settings the stand-in keeps for the logged-in user (as any client reads them). */
    private static JsonObject config(Activity a) throws Exception {
        // Posts a form field named data holding JSON with the user's id; the reply's "data" object
        // holds the settings under the names in KEYS.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SERVER.url() + "api.ashx?method=30").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("data=" + URLEncoder.encode("{\"EmployeeId\":\"" + UserTool.getUserInfo(a).getUserId() + "\"}", "UTF-8")).getBytes("UTF-8"));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() read the whole reply as a single token.
            return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    @Test
    public void settingsClearsTheImageCacheAndOpensItsRows() throws Exception {
        Activity main = AppHost.logIn();
        // pictures seen earlier: 1.5 MB on disk, the avatar in memory
        File cache = Glide.getPhotoCacheDir(main);
        try (RandomAccessFile f = new RandomAccessFile(new File(cache, "earlier.0"), "rw")) {
            // setLength makes the file 1536 × 1024 bytes, exactly 1.5 MB, which the settings
            // screen shows as "1.5MB".
            f.setLength(1536 * 1024);
        }
        String picture = AppHost.SERVER.url() + "UploadFiles/seed/head1.jpg";
        // The first load goes to the server and fills the caches, so the second must report a
        // memory hit.
        loadFromMemory(main, picture);
        assertTrue(loadFromMemory(main, picture));

        Activity settings = tap(main, R.id.item_home_setting);
        assertEquals(7, settings.getIntent().getIntExtra("type", 0));
        final TextView size = (TextView) settings.findViewById(R.id.setting_cache);
        assertEquals("1.5MB", size.getText().toString());
        settings.findViewById(R.id.setting_group2).performClick();
        // After the clear, the size reads 0.0MB and the picture no longer comes from memory, so
        // both the disk and the memory cache were emptied.
        AppHost.waitUntil(() -> size.getText().toString().equals("0.0MB"));
        assertFalse(loadFromMemory(settings, picture));

        assertEquals(48, tap(settings, R.id.setting_group1).getIntent().getIntExtra("type", 0));
        assertEquals(28, tap(settings, R.id.setting_group3).getIntent().getIntExtra("type", 0));
    }

    @Test
    public void messageSettingsArePostedAndKept() {
        Activity settings = tap(AppHost.logIn(), R.id.item_home_setting);
        final Activity messages = tap(settings, R.id.setting_group1);
        assertTrue(AppHost.texts(messages).contains("新消息通知"));
        for (int i = 0; i < SWITCHES.length; i++) {
            final View s = messages.findViewById(SWITCHES[i]);
            // a switch takes the tap once the stored settings have loaded
            AppHost.waitUntil(() -> {
                // The tap repeats on every poll until the switch is unselected, so a tap that
                // leaves it selected is followed by another.
                s.performClick();
                return !s.isSelected();
            });
            final String key = KEYS[i];
            // config runs on every poll, so the wait ends once the server stores 0 for the
            // switch's key.
            AppHost.waitUntil(() -> config(messages).get(key).getAsInt() == 0);
        }
        messages.finish();
        final Activity reopened = tap(settings, R.id.setting_group1);
        // The reopened screen must show all five switches off, read back from the stored settings.
        AppHost.waitUntil(() -> {
            for (int id : SWITCHES) if (reopened.findViewById(id).isSelected()) return false;
            return true;
        });

        // 功能消息免打扰: the tick on the stored mode (关闭), then on each mode the stand-in takes
        Activity quiet = tap(reopened, R.id.setting_msgcontrol_group1);
        final int[] rows = {R.id.setting_disturb_control_group1, R.id.setting_disturb_control_group2, R.id.setting_disturb_control_group3};
        final int[] ticks = {R.id.correct1, R.id.correct2, R.id.correct3};
        // The stored mode shows as the third row's tick.
        AppHost.waitUntil(() -> quiet.findViewById(R.id.correct3).isShown());
        for (final int row : new int[] {0, 1, 2}) {
            quiet.findViewById(rows[row]).performClick();
            AppHost.waitUntil(() -> quiet.findViewById(ticks[row]).isShown());
            // For each of the three rows, only that row's tick is shown after its tap.
            for (int other = 0; other < 3; other++) assertEquals(other == row, quiet.findViewById(ticks[other]).isShown());
        }
        // The second mode is chosen last, so reopening must show its tick, which shows the choice
        // was kept.
        quiet.findViewById(rows[1]).performClick();
        AppHost.waitUntil(() -> quiet.findViewById(R.id.correct2).isShown());
        quiet.finish();
        Activity again = tap(reopened, R.id.setting_msgcontrol_group1);
        AppHost.waitUntil(() -> again.findViewById(R.id.correct2).isShown());
    }

    @Test
    public void helpShowsThePageWithBackForwardAndReload() {
        Activity main = AppHost.logIn();
        Activity help = tap(main, R.id.item_home_helpcenter);
        assertTrue(AppHost.texts(help).contains("帮助中心"));
        WebView web = (WebView) help.findViewById(R.id.help_webView);
        ShadowWebView page = shadowOf(web);
        // The help page loads API.HELP_URL with JavaScript on.
        assertEquals(API.HELP_URL, page.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // a link on the page opens in the same view; back and forward follow the history (kept by the engine)
        page.performSuccessfulPageLoadClientCallbacks();
        // The shadow keeps no history of its own, so the test pushes both entries; calling the
        // page's client with the faq link acts as a tap on that link.
        page.pushEntryToHistory(API.HELP_URL);
        page.getWebViewClient().shouldOverrideUrlLoading(web, API.HELP_URL + "faq");
        page.pushEntryToHistory(API.HELP_URL + "faq");
        // Idling the main looper runs the work the link posted before the loaded URL is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(API.HELP_URL + "faq", page.getLastLoadedUrl());
        // At the newest of two entries, forward is off and back is on.
        assertFalse(help.findViewById(R.id.help_btn_next).isEnabled());
        assertTrue(help.findViewById(R.id.help_btn_pre).isEnabled());
        help.findViewById(R.id.help_btn_pre).performClick();
        // Each button calls its WebView method once, as the shadow's counters show.
        assertEquals(1, page.getGoBackInvocations());
        help.findViewById(R.id.help_btn_next).performClick();
        assertEquals(1, page.getGoForwardInvocations());
        help.findViewById(R.id.help_refresh).performClick();
        assertEquals(1, page.getReloadInvocations());

        Activity recommend = tap(main, R.id.item_home_recommend);
        assertEquals(6, recommend.getIntent().getIntExtra("type", 0));
        String url = recommend.getIntent().getStringExtra("url");
        // The recommend screen loads the url and shows the title its intent carries.
        assertEquals(url, shadowOf((WebView) recommend.findViewById(R.id.help_webView)).getLastLoadedUrl());
        assertTrue(AppHost.texts(recommend).contains(recommend.getIntent().getStringExtra("title")));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        Activity settings = tap(AppHost.logIn(), R.id.item_home_setting);
        Activity about = tap(settings, R.id.setting_group3);
        // The expected version comes from the package manager, so the check follows whatever
        // versionName the build sets.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(AppHost.texts(about).containsAll(java.util.Arrays.asList("关于我们", about.getString(R.string.app_name), "版本 " + version)));
    }
}
