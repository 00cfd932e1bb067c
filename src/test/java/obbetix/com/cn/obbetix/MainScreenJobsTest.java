/*
 * Drives the main screen under Robolectric with native graphics, clicking views through helpers
 * shared with the car-browsing tests and reading back the intents each click starts. The shown,
 * checked and bannerShown helpers read the visible fragment, a tab's checked state and the publish
 * banner's visibility. The tests cover tab switching, the publish banner and its three buttons,
 * the log-in prompt that locked tabs and tiles give a logged-out user, and each home tile's target
 * screen. Every test builds its own main screen after the shared state is reset in seed.
 */
package obbetix.com.cn.obbetix;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import obbetix.AppHost;
import obbetix.com.cn.activity.DepartCarActivity;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.activity.WelcomeActivity;
import obbetix.com.cn.approval.ApprovalFragment;
import obbetix.com.cn.business.BusinessFragment;
import obbetix.com.cn.center.CarBrowsingJobsTest;
import obbetix.com.cn.center.CarCenterFragment;
import obbetix.com.cn.home.HomeFragment;

import static obbetix.com.cn.center.CarBrowsingJobsTest.confirmActionSheet;
import static obbetix.com.cn.center.CarBrowsingJobsTest.mainScreen;
import static obbetix.com.cn.center.CarBrowsingJobsTest.started;
import static obbetix.com.cn.center.CarBrowsingJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen as a user meets it: its four tabs (two of them for logged-in users), the publish
 * banner, and the home tiles that open the app's other screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenJobsTest {

    /** The home tiles and the HomeActivity type each opens, with the title of the screen it opens. */
    static final Object[][] TILES = {
            {R.id.item_home_order, 0, "全部订单"}, {R.id.item_home_wallet, 1, "钱包"}, {R.id.item_home_verify, 2, "个人信息"},
            {R.id.item_home_storecenter, 3, "商家中心"}, {R.id.item_home_service, 4, "服务类型"},
            {R.id.item_home_recommend, 6, "示例网二手车估计系统"}, {R.id.item_home_helpcenter, 6, "帮助中心"},
            {R.id.item_home_setting, 7, "系统设置"}, {R.id.item_home_chefubao, 8, "车付宝店铺"}, {R.id.item_home_mystore, 24, "商家主页"},
            {R.id.item_home_caronline, 10, "在批车源"}, {R.id.item_home_caroffline, 11, "下架车源"},
            {R.id.item_home_carfinish, 12, "已批车源"}, {R.id.item_home_infobuy, 13, "急求信息"},
            {R.id.item_home_infosale, 14, "急批信息"}, {R.id.item_home_favourite, 15, "我的收藏"},
            {R.id.item_home_mysubscribe, 16, "订阅的车"}};

    /**
     * Resets AppHost and repeats the fresh-process setup the car-browsing tests use, so no user,
     * screen or server state carries over between tests.
     */
    @Before
    public void seed() {
        AppHost.reset();
        new CarBrowsingJobsTest().freshProcess();
    }

    /** The tab's fragment on show. */
    static Class<?> shown(Activity main) {
        // Walks the support fragment manager's list in order and returns the class of the first
        // visible fragment, or null when none is visible.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }

    static boolean checked(Activity main, int tab) {
        return ((RadioButton) main.findViewById(tab)).isChecked();
    }

    static boolean bannerShown(Activity main) {
        return main.findViewById(R.id.main_depart_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tabsAndThePublishBanner() {
        // A phone number logs the user in, so no tab here is locked.
        Activity main = mainScreen("13800000000");
        assertEquals(HomeFragment.class, shown(main));
        int[] tabs = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_0};
        Class<?>[] fragments = {ApprovalFragment.class, CarCenterFragment.class, BusinessFragment.class, HomeFragment.class};
        // Visits the three other tabs and then returns to tab_0, checking each time that the
        // fragment swapped and the radio button followed.
        for (int i = 0; i < tabs.length; i++) {
            tap(main, tabs[i]);
            assertEquals(fragments[i], shown(main));
            assertTrue(checked(main, tabs[i]));
        }

        int[] buttons = {R.id.main_depart_car, R.id.main_depart_buy, R.id.main_depart_sell};
        for (int i = 0; i < buttons.length; i++) {
            // The banner closes after each button, so it is reopened at the start of every pass.
            tap(main, R.id.tab_add);
            assertTrue(bannerShown(main));
            assertTrue(AppHost.texts(main).containsAll(java.util.Arrays.asList("车辆发布", "急求发布", "急批发布")));
            tap(main, buttons[i]);
            Intent depart = started(main);
            assertEquals(DepartCarActivity.class.getName(), depart.getComponent().getClassName());
            // Each button passes its position plus 29 as the type, so car, buy and sell give 29,
            // 30 and 31.
            assertEquals(29 + i, depart.getIntExtra("type", 0));
            assertFalse(bannerShown(main));
        }
        tap(main, R.id.tab_add);
        // Tapping the dimmed background is the second way to close the banner.
        tap(main, R.id.main_depart_bg);
        assertFalse(bannerShown(main));
        tap(main, R.id.tab_add);
        main.onBackPressed(); // Back closes the banner first
        // Steps the screen through 25 frames with the shared helper before the banner is checked.
        CarBrowsingJobsTest.frames(main, 25);
        assertFalse(bannerShown(main));
        // The screen must not finish, since the back press was used up by the banner.
        assertFalse(main.isFinishing());
    }

    @Test
    public void lockedTabsAskALoggedOutUserToLogIn() {
        // A null phone builds the main screen with no logged-in user.
        Activity main = mainScreen(null);
        // tab_1 and tab_3 are locked. Each tap starts the log-in screen with type 45 and leaves
        // tab_0 checked and the home fragment shown.
        for (int tab : new int[] {R.id.tab_1, R.id.tab_3}) {
            tap(main, tab);
            Intent login = started(main);
            assertEquals(WelcomeActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(45, login.getIntExtra("type", 0));
            assertFalse(checked(main, tab));
            assertTrue(checked(main, R.id.tab_0)); // the selected tab stays where it was
            assertEquals(HomeFragment.class, shown(main));
        }
        tap(main, R.id.tab_2); // free
        assertEquals(CarCenterFragment.class, shown(main));
        // Once tab_2 is current, a locked tab keeps tab_2 checked instead of falling back to
        // tab_0.
        tap(main, R.id.tab_3);
        assertEquals(45, started(main).getIntExtra("type", 0));
        assertTrue(checked(main, R.id.tab_2));
        // The publish button is locked too: it asks for log-in and the banner stays hidden.
        tap(main, R.id.tab_add);
        assertEquals(45, started(main).getIntExtra("type", 0));
        assertFalse(bannerShown(main));
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        Activity main = mainScreen("13800000000");
        for (Object[] tile : TILES) {
            // Each tile must start HomeActivity with the tile's type. The screen that intent opens
            // must show the expected title, and the title also serves as the failure message.
            tap(main, (Integer) tile[0]);
            Intent screen = started(main);
            assertEquals(HomeActivity.class.getName(), screen.getComponent().getClassName());
            assertEquals(tile[1], screen.getIntExtra("type", -1));
            assertTrue(tile[2] + "", AppHost.texts(AppHost.open(screen)).contains(tile[2]));
        }
        // These two tiles carry one extra each: recommend passes a url string and mystore passes
        // dealerId 1.
        tap(main, R.id.item_home_recommend);
        assertEquals("https://www.che300.com/obbetix", started(main).getStringExtra("url"));
        tap(main, R.id.item_home_mystore);
        assertEquals(1, started(main).getIntExtra("dealerId", 0));
    }

    @Test
    public void homeTilesForALoggedOutUserAndThePhoneTile() {
        Activity main = mainScreen(null);
        for (Object[] tile : TILES) {
            tap(main, (Integer) tile[0]);
            Intent screen = started(main);
            // Only the service and recommend tiles stay open to a logged-out user and keep their
            // own type. Every other tile starts the log-in screen with type 45.
            boolean free = tile[0].equals(R.id.item_home_service) || tile[0].equals(R.id.item_home_recommend);
            assertEquals(free ? tile[1] : 45, screen.getIntExtra("type", -1));
        }

        // The phone tile opens a dialog showing the number. Confirming the action sheet starts
        // ACTION_DIAL with that number as a tel: URI.
        tap(main, R.id.home_make_call);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("400-0000-000"));
        confirmActionSheet(main);
        Intent dial = started(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-0000-000", dial.getDataString());
    }
}
