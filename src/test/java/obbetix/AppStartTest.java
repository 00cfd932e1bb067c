package obbetix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import obbetix.com.cn.obbetix.R;
import obbetix.util.CarListTool;
import obbetix.server.BackendServer;
import obbetix.util.RegionTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher's intent opens the splash, which checks the version, sets up the region and
 * car databases on the first launch, and lands a logged-out user on the welcome screen. The README's
 * start command runs this class; it prints the screen's texts and where its screenshot is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    @org.junit.After
    public void seed() {
        AppHost.reset();
        BackendServer.appVersion = "1.0.0";
    }

    private static Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return AppHost.open(launch);
    }

    private static AlertDialog waitForDialog(final String title) {
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(title);
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launcherOpensSplashThenWelcomeScreen() throws Exception {
        Activity splash = launch();
        Activity welcome = AppHost.next(splash);
        // the server holds this version: no update dialog
        assertNull(ShadowDialog.getLatestDialog());

        assertEquals(17, welcome.getIntent().getExtras().getInt("type"));
        assertTrue(welcome.findViewById(R.id.welcome_login).isShown());
        assertTrue(welcome.findViewById(R.id.welcome_regist).isShown());
        assertTrue(welcome.findViewById(R.id.welcome_guangguang).isShown());
        assertTrue(splash.isFinishing());
        // first launch: the region and car databases are filled
        assertTrue(RegionTool.getRegionInfo(welcome).size() > 0);
        assertTrue(CarListTool.getBrandList(welcome).size() > 0);

        List<String> texts = AppHost.texts(welcome);
        File png = AppHost.screenshot(welcome, new File("target/start-screen.png").getAbsoluteFile());
        System.out.println("Start screen (" + welcome.getClass().getSimpleName() + ", type 17): " + texts);
        System.out.println("Screenshot: " + png);
    }

    @Test
    public void newerVersionOffersTheUpdate() {
        BackendServer.appVersion = "1.1.0";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        Activity splash = launch();
        AlertDialog offer = waitForDialog("发现新版本 1.1.0");
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 以后再说
        assertEquals(17, AppHost.next(splash).getIntent().getExtras().getInt("type"));

        splash = launch();
        offer = waitForDialog("发现新版本 1.1.0");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 马上更新
        shadowOf(getMainLooper()).idle();
        // 正在更新: the download's progress dialog
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.update_progress));
        // the stand-in's file is no package signed like this app: startup goes on to the welcome screen
        assertEquals(17, AppHost.next(splash).getIntent().getExtras().getInt("type"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "download/obbetix1.1.0.apk").exists());

        // no storage to download to: startup still goes on to the welcome screen
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        splash = launch();
        waitForDialog("发现新版本 1.1.0").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(17, AppHost.next(splash).getIntent().getExtras().getInt("type"));
    }

    @Test
    public void olderVersionOnTheServerIsNoUpdate() {
        BackendServer.appVersion = "0.9.5";
        Activity welcome = AppHost.next(launch());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(17, welcome.getIntent().getExtras().getInt("type"));
    }
}
