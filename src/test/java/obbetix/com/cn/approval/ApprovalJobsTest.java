/*
 * Drives the 信息 tab against the backend at AppHost.SERVER: notices are posted over HTTP, the tab's
 * wanted and wholesale lists are paged and then filtered through the caption's region panel, and a
 * row's controls are tapped while the intents they start or the toasts they show are checked. The
 * static helpers walk the view tree depth-first. tapUntilStarted retries a tap because a row's
 * poster details load after the row itself.
 */
package obbetix.com.cn.approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obbetix.AppHost;
import obbetix.com.cn.obbetix.R;
import obbetix.customview.RegionSelectButton;

import static obbetix.com.cn.depart.DepartJobsTest.freshStart;
import static obbetix.com.cn.depart.DepartJobsTest.settle;
import static obbetix.com.cn.depart.DepartJobsTest.shown;
import static obbetix.com.cn.depart.DepartJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 信息 tab: the wanted (急求) and wholesale (急批) notices of the region, and what a row offers. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {

    @Before
    public void seed() {
        freshStart();
    }

    /** Another dealer (李强, 广州) posts a wanted notice straight to the backend. */
    static void otherDealerWants(String text) throws Exception {
        // The notice for dealer 2 in city 440100 is built as JSON by hand; text is spliced in
        // unescaped, so it must hold no quote or backslash.
        String json = "{\"SerialId\":22,\"DealerId\":2,\"Inputer\":\"6b1f3c2a-8d4e-4f5a-9b6c-1a2b3c4d5e02\",\"CityId\":440100,"
                + "\"CarTitle\":\"丰田凯美瑞\",\"Description\":\"" + text + "\"}";
        // method=17 on api.ashx is the call that takes the notice; the body is one form field,
        // data, holding the URL-encoded JSON in UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SERVER.url() + "api.ashx?method=17").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("data=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        }
        // Reading the response code completes the request; anything but 200 fails the test before
        // any screen opens.
        assertEquals(200, c.getResponseCode());
        // Closing the input stream ends the exchange so the connection is released.
        c.getInputStream().close();
    }

    /** The rows the list shows (without its header and footer). */
    static int rows(ListView list) {
        // A ListView with a header or footer wraps its adapter, whose count includes them: a count
        // of 22 with one header and one footer gives 20 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void wantedList() throws Exception {
        // Twenty-one notices join the region's two seeded wanted notices, 23 in all, so the first
        // page fills to 20 and a second page is needed.
        for (int i = 1; i <= 21; i++) otherDealerWants("收凯美瑞第" + i + "台，车况好价格可谈。");
        Activity main = start();
        main.findViewById(R.id.tab_1).performClick();
        ListView list = main.findViewById(R.id.listview_approval_buy);
        AppHost.waitUntil(() -> rows(list) > 0);
        // the region the lists load (all of 广东: 佛山 and 广州 here), 20 a page
        assertEquals("广东", caption(main));
        assertEquals(20, rows(list));
        text(shown(list, "查看更多"), "查看更多").performClick();
        // The second page appends the remaining 3 rather than replacing the first 20.
        AppHost.waitUntil(() -> rows(list) == 23);

        // After a quick city is tapped the caption names it and the list reloads with that city's
        // single notice.
        region(main, R.id.locationport_btnhot2); // 北京
        assertEquals("北京", caption(main));
        AppHost.waitUntil(() -> rows(list) == 1);
        View row = shown(list, "收雅阁");
        // the poster's profile (once the poster's details have come), the store, the call, the chat
        Intent profile = tapUntilStarted(main, row.findViewById(R.id.approval_buy_header));
        assertEquals(41, profile.getIntExtra("type", 0));
        assertEquals("6b1f3c2a-8d4e-4f5a-9b6c-1a2b3c4d5e03", profile.getStringExtra("employeeid"));
        Intent store = tapUntilStarted(main, row.findViewById(R.id.approval_buy_name));
        assertEquals(24, store.getIntExtra("type", 0));
        assertEquals(3, store.getIntExtra("dealerId", 0));
        // Both started pages are opened, and the wait checks that they load the dealer's full name
        // and the poster's page from the backend.
        Activity storePage = AppHost.open(store), profilePage = AppHost.open(profile);
        AppHost.waitUntil(() -> AppHost.texts(storePage).contains("北京朝阳名车汇汽车销售有限公司")
                && AppHost.texts(profilePage).containsAll(Arrays.asList("个人主页", "王芳")));
        // The row's dealer label shows the short dealer name in parentheses once the details are
        // in.
        assertEquals("(朝阳名车汇)", ((TextView) row.findViewById(R.id.approval_buy_delaer)).getText().toString());
        row.findViewById(R.id.dock1).performClick();
        // The call button opens an action sheet listing the poster's phone; confirming it starts a
        // dial intent, not a direct call.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(sheet.getWindow().getDecorView()).contains("13800000002"));
        sheet.findViewById(R.id.actionsheet1).performClick(); // 确定
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        Intent chat = tapUntilStarted(main, row.findViewById(R.id.dock2));
        // The chat target is the employee id with its hyphens removed, and the title joins the
        // poster's name and the short dealer name.
        assertEquals("6b1f3c2a8d4e4f5a9b6c1a2b3c4d5e03", chat.getData().getQueryParameter("targetId"));
        assertEquals("王芳(朝阳名车汇)", chat.getData().getQueryParameter("title"));

        // one's own notice (佛山, marked as sold): no chat with oneself
        region(main, R.id.locationport_btnhot4);
        AppHost.waitUntil(() -> rows(list) == 1);
        View own = shown(list, "求购速腾一台");
        assertEquals(View.VISIBLE, own.findViewById(R.id.approval_buy_selled).getVisibility());
        // Tapping the header until something starts proves the details have loaded, so the chat
        // tap that follows starting nothing is not merely early.
        tapUntilStarted(main, own.findViewById(R.id.approval_buy_header));
        own.findViewById(R.id.dock2).performClick();
        settle();
        // Nothing started after settling: the chat button does nothing on one's own notice.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wholesaleList() {
        Activity main = start();
        main.findViewById(R.id.tab_1).performClick();
        ListView buys = main.findViewById(R.id.listview_approval_buy);
        // Without extra posts 广东 holds the 2 seeded wanted notices, and asking for more adds none.
        AppHost.waitUntil(() -> rows(buys) == 2);
        text(shown(buys, "查看更多"), "查看更多").performClick(); // no more wanted notices in 广东
        settle();
        // The title's sale tab switches to the wholesale list, which loads its own 2 notices for
        // the region.
        main.findViewById(R.id.approval_title_sale).performClick();
        ListView list = main.findViewById(R.id.listview_approval_sale);
        AppHost.waitUntil(() -> rows(list) == 2);

        // by region: 佛山 has one's own notice (no chat with oneself), 广州 李强's
        region(main, R.id.locationport_btnhot4);
        AppHost.waitUntil(() -> rows(list) == 1);
        View own = shown(list, "急批朗逸一台");
        tapUntilStarted(main, own.findViewById(R.id.approval_sale_header));
        own.findViewById(R.id.dock2).performClick();
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Quick city 3 is 广州; its one notice carries two photos.
        region(main, R.id.locationport_btnhot3);
        assertEquals("广州", caption(main));
        AppHost.waitUntil(() -> rows(list) == 1);
        View row = shown(list, "卡罗拉批发");
        // its photos open the viewer at the one tapped
        row.findViewById(R.id.approval_sale_item_img2).performClick();
        Activity viewer = AppHost.next(main);
        assertTrue(AppHost.texts(viewer).contains("2 / 2"));
        // share: the WeChat and QQ stand-ins can't be reached
        row.findViewById(R.id.dock3).performClick();
        main.findViewById(R.id.share_wechat).performClick();
        assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.dock3).performClick();
        main.findViewById(R.id.share_qq).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        Intent chat = tapUntilStarted(main, row.findViewById(R.id.dock2));
        assertEquals("李强(天河诚信二手车)", chat.getData().getQueryParameter("title"));
    }

    /** Taps the view until it opens something (a row's poster details come in after the row). */
    static Intent tapUntilStarted(Activity a, View v) {
        // A one-slot array lets the lambda hand the started intent back out.
        Intent[] started = new Intent[1];
        AppHost.waitUntil(() -> {
            // Each round clicks again; clicks made before the details arrive start nothing, and
            // waitUntil fails after 15 seconds.
            v.performClick();
            started[0] = shadowOf(a).getNextStartedActivity();
            return started[0] != null;
        });
        return started[0];
    }

    /** The caption's region panel, one of its quick cities tapped. */
    static void region(Activity main, int city) {
        // The first RegionSelectButton in the tree opens the region panel; then only a shown view
        // with the quick city's id is tapped.
        find(main.getWindow().getDecorView(), RegionSelectButton.class).performClick();
        settle();
        for (View v : all(main.getWindow().getDecorView()))
            if (v.getId() == city && v.isShown()) {
                v.performClick();
                settle();
                return;
            }
        // Reached when no shown view carries the id, for example when the panel did not open.
        throw new AssertionError("no region panel");
    }

    /** The view under root that shows the text. */
    static View text(View root, String text) {
        // Returns the first TextView in pre-order whose text matches exactly; hidden views count
        // too, unlike AppHost.texts.
        for (View v : all(root))
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        throw new AssertionError("no " + text);
    }

    static String caption(Activity main) {
        // The caption's region text, trimmed of surrounding spaces before it is compared.
        return find(main.getWindow().getDecorView(), RegionSelectButton.class).getRegionStr().trim();
    }

    static <T extends View> T find(View v, Class<T> c) {
        // Null when no view of the class is under v.
        for (View x : all(v)) if (c.isInstance(x)) return c.cast(x);
        return null;
    }

    /**
     * Pre-order list: the view itself, then each child's subtree in child order, hidden views
     * included.
     */
    static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
