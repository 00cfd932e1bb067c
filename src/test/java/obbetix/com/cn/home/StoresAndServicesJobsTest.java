/*
 * Runs the store centre, a store's own page and the car-service screens on Robolectric, starting
 * each time from a home-screen tile. It then checks list contents, the region filter and the
 * intents that taps start. The seed data and the driving helpers (start, tile, waitColumn,
 * waitRows, tapItem, rows, waitToast, pause) come from MyCarsJobsTest. find and viewsOf walk a
 * view tree, and call confirms a phone action sheet and returns the intent that follows.
 */
package obbetix.com.cn.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import obbetix.AppHost;
import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.customview.RegionSelectButton;
import obbetix.model.DealerInfo;
import obbetix.model.ProvinceInfo;
import obbetix.util.RegionTool;

import static android.os.Looper.getMainLooper;
import static obbetix.com.cn.home.MyCarsJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The store centre, a store, the car services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp") // a store's header and both its cars on one screen
public class StoresAndServicesJobsTest {

    @Before
    public void seed() {
        // Lays down the same seed data MyCarsJobsTest uses before every test, so the dealers, cars
        // and users asserted below exist.
        new MyCarsJobsTest().seed();
    }

    /**
     * Depth-first, pre-order search: a matching view (subclasses included) is returned before its
     * children are looked at, and otherwise the first match found in child order wins; null when
     * nothing under v matches.
     */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    static String region(Activity a) {
        // Takes the first text under the region button, trimmed, so it needs that button on screen
        // and at least one text inside it.
        return AppHost.texts(find(a.getWindow().getDecorView(), RegionSelectButton.class)).get(0).trim();
    }

    /** 确定 on the ActionSheet titled with this phone; returns the screen's next intent. */
    static Intent call(Activity a, String phone) {
        // The sheet must be the most recent dialog and must show exactly the phone, 确定 and 取消, in
        // that order.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(phone, "确定", "取消"), AppHost.texts(sheet.getWindow().getDecorView()));
        sheet.findViewById(R.id.actionsheet1).performClick();
        // Idles the main looper so work posted by the click runs before the started intent is
        // read.
        shadowOf(getMainLooper()).idle();
        // Consumes the next started intent, so a second read returns the one after it, or null.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void storeCentre() {
        Activity main = start("13800000000");
        Activity a = tile(main, R.id.item_home_storecenter);
        ListView lv = (ListView) a.findViewById(R.id.store_listview);
        waitColumn(lv, R.id.store_listitem1, "顺德好车行", "天河诚信二手车");
        // Before any choice, the list is filtered by the default province.
        assertEquals("广东", region(a)); // the region the list is filtered by

        find(a.getWindow().getDecorView(), RegionSelectButton.class).performClick();
        a.findViewById(R.id.locationport_btnhot3).performClick(); // 广州
        waitColumn(lv, R.id.store_listitem1, "天河诚信二手车");
        assertEquals("广州", region(a));

        // the picker: 北京, 不限
        find(a.getWindow().getDecorView(), RegionSelectButton.class).performClick();
        // Idles so the picker is laid out and find can reach it.
        shadowOf(getMainLooper()).idle();
        // Reads the same province list the picker shows, so the loop's index matches the picker's
        // first column; if the name were missing, get would throw past the end.
        List<ProvinceInfo> provinces = RegionTool.getRegionInfo(a);
        int beijing = 0;
        while (!provinces.get(beijing).getProvinceName().equals("北京")) beijing++;
        // Second column index 0 is the first city choice, 不限 per the comment above, so the whole
        // province is kept.
        find(a.getWindow().getDecorView(), OptionsPicker.class).setSelectOptions(beijing, 0);
        a.findViewById(R.id.locationport_confirm).performClick();
        waitColumn(lv, R.id.store_listitem1, "朝阳名车汇");
        assertEquals("北京", region(a));
        // The first row's three texts, in layout order.
        assertEquals(Arrays.asList("朝阳名车汇", "联系人:王芳", "联系电话:13800000002"), AppHost.texts(rows(lv).get(0)));

        tapItem(lv, "朝阳名车汇");
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), store.getComponent().getClassName());
        // type 24 makes HomeActivity show a store; dealerId and the parcelled DealerInfo tell it
        // which one.
        assertEquals(24, store.getIntExtra("type", 0));
        assertEquals(3, store.getIntExtra("dealerId", 0));
        assertEquals("朝阳名车汇", ((DealerInfo) store.getParcelableExtra("dealerInfo")).getDealerShortName());

        // the choice is kept
        a = tile(main, R.id.item_home_storecenter);
        waitColumn((ListView) a.findViewById(R.id.store_listview), R.id.store_listitem1, "朝阳名车汇");
        assertEquals("北京", region(a));
    }

    @Test
    public void store() {
        Activity main = start("13800000000");
        Activity centre = tile(main, R.id.item_home_storecenter);
        ListView cl = (ListView) centre.findViewById(R.id.store_listview);
        // Both rows must be loaded before the tap, or tapItem could miss the row.
        waitRows(cl, 2);
        tapItem(cl, "天河诚信二手车");
        Activity a = AppHost.next(centre);
        ListView lv = (ListView) a.findViewById(R.id.storeindex_listview);
        waitColumn(lv, R.id.carcenter_item_cartitle, COROLLA, CAMRY);
        View header = a.findViewById(R.id.store_index_dealername);
        while (header.getParent() != lv) header = (View) header.getParent();
        assertEquals(Arrays.asList("广州市天河诚信二手车经营部", "联系人:李强", "联系电话:13800000001",
                "广州市天河区黄埔大道中188号", "打电话", "发消息", "86"), AppHost.texts(header));

        a.findViewById(R.id.dock1).performClick();
        // dock1 asks for confirmation before dialling; only 确定 starts ACTION_DIAL with a tel: URI.
        Intent dial = call(a, "13800000001");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        a.findViewById(R.id.dock2).performClick(); // the chat replacement's private conversation
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals("/conversation/private", chat.getData().getPath());
        // targetId is compared as a fixed string; it is not worked out here.
        assertEquals("6b1f3c2a8d4e4f5a9b6c1a2b3c4d5e02", chat.getData().getQueryParameter("targetId"));
        assertEquals("李强(天河诚信二手车)", chat.getData().getQueryParameter("title"));

        // no WeChat or QQ on this device: the SDKs turn the share down
        a.findViewById(R.id.right_button).performClick();
        a.findViewById(R.id.share_wechat).performClick();
        waitToast("分享失败，请确认已安装微信");
        a.findViewById(R.id.right_button).performClick();
        a.findViewById(R.id.share_qq).performClick();
        waitToast("分享失败");

        tapItem(lv, COROLLA);
        // Bundle.toString pins the exact extras, so an extra key added to this intent would fail
        // the test.
        assertEquals("Bundle[{type=22, carId=3}]", shadowOf(a).getNextStartedActivity().getExtras().toString());

        // my store: no message to myself
        a = tile(main, R.id.item_home_mystore);
        waitColumn((ListView) a.findViewById(R.id.storeindex_listview), R.id.carcenter_item_cartitle, LANGYI, SUTENG);
        assertEquals("佛山市顺德区好车行汽车贸易有限公司", ((TextView) a.findViewById(R.id.store_index_dealername)).getText().toString());
        a.findViewById(R.id.dock2).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void services() {
        Activity a = tile(start("13800000000"), R.id.item_home_service);
        ListView lv = (ListView) a.findViewById(R.id.service_listview);
        // Four service kinds in this order; the tapped one sets the next screen's title and shop
        // list.
        waitColumn(lv, R.id.service_property_list_item_text, "洗车美容", "保养维修", "汽车保险", "年检代办");
        tapItem(lv, "保养维修");
        Activity shops = AppHost.next(a);
        assertEquals("保养维修服务商列表", ((TextView) shops.findViewById(R.id.navigation_bar_title)).getText().toString());
        ListView sl = (ListView) shops.findViewById(R.id.service_listview);
        waitColumn(sl, R.id.service_property_shop_list_item_title, "佛山快修保养站", "广州天河汽车维修中心");
        tapItem(sl, "广州天河汽车维修中心");
        Activity shop = AppHost.next(shops);
        // The shop's name appears twice, as the title and in the body, then label/value pairs in
        // layout order.
        assertEquals(Arrays.asList("广州天河汽车维修中心", "广州天河汽车维修中心", "联系人", "周师傅", "地址", "广州市天河区中山大道西100号",
                "联系电话", "13800000013", "拨打电话", "服务介绍", "钣金喷漆、发动机维修。"), AppHost.texts(shop));
        shop.findViewById(R.id.service_detail_tel_btn).performClick();
        assertEquals("tel:13800000013", call(shop, "13800000013").getDataString());
    }

    /** The lists that page with the shared CarParamDataTool.pageIndex start at page 1 whatever another list left there. */
    @Test
    public void sharedPageIndex() {
        // A second account, so its sale list is used here.
        Activity main = start("13800000001");
        Activity sale = tile(main, R.id.item_home_infosale);
        ListView sl = (ListView) sale.findViewById(R.id.listview_my_approval_sale);
        waitRows(sl, 1);
        View more = null;
        // Walks every view in the list; if several read 查看更多, the last one found is clicked.
        for (View v : viewsOf(sl)) if (v instanceof TextView && "查看更多".equals(((TextView) v).getText().toString())) more = v;
        more.performClick(); // page 2: nothing more
        // Gives the page-2 request time to return before the screen is closed.
        pause(300);
        sale.finish();

        sale = tile(main, R.id.item_home_infosale);
        // The sale list must show page 1 again on re-open; then the store centre, which pages with
        // the same shared index, must show its first page.
        waitRows((ListView) sale.findViewById(R.id.listview_my_approval_sale), 1);
        Activity centre = tile(main, R.id.item_home_storecenter);
        waitColumn((ListView) centre.findViewById(R.id.store_listview), R.id.store_listitem1, "顺德好车行", "天河诚信二手车");
    }

    /**
     * Pre-order list of root and all its descendants, root first.
     */
    static List<View> viewsOf(View root) {
        List<View> out = new java.util.ArrayList<View>();
        out.add(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(viewsOf(((ViewGroup) root).getChildAt(i)));
        return out;
    }
}
