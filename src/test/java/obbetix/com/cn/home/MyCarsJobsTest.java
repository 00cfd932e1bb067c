/*
 * Robolectric tests of the dealer's own screens opened from the home grid: cars on sale, off sale
 * and sold, wanted and wholesale notices, favourites and subscriptions. Each test resets the
 * backend seed and the shared region fields, launches the app, logs in with a seeded phone and
 * opens a tile. It then acts on list rows through the dock and item helpers, confirms the dialogs,
 * and waits for a toast or for the list to reload from the server. The row helpers read only
 * laid-out rows between headers and footers, and the waits poll with AppHost.waitUntil because
 * answers arrive asynchronously on the main looper.
 */
package obbetix.com.cn.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import obbetix.AppHost;
import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.activity.DepartCarActivity;
import obbetix.com.cn.center.CarBrowsingJobsTest;
import obbetix.com.cn.center.CarParamDataTool;
import obbetix.com.cn.obbetix.R;
import obbetix.server.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dealer's cars on sale, off sale and sold, notices, favourites, subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class MyCarsJobsTest {
    /**
     * Car titles as the lists show them, with brand, serial and model separated by spaces.
     */
    static final String LANGYI = "大众 朗逸 2015款 1.6L 自动舒适版", SUTENG = "大众 速腾 2016款 1.4T 自动舒适型",
            COROLLA = "丰田 卡罗拉 2014款 1.6L 自动GL", CAMRY = "丰田 凯美瑞 2015款 2.0G 豪华版";

    @Before
    public void seed() {
        AppHost.reset();
        // Fixes the version the fake backend reports for every test.
        BackendServer.appVersion = "1.0.0";
        // the shared region and page of a fresh process
        CarParamDataTool.area = "广东";
        CarParamDataTool.provinceId = 440000;
        CarParamDataTool.cityId = 0;
        CarParamDataTool.pageIndex = 1;
    }

    /** From the launcher (a first launch: the splash sets up the region and car databases), then logged in. */
    static Activity start(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the launcher intent and passes the screen that launch starts, then logs in with
        // the given phone and a fixed password.
        AppHost.next(AppHost.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        return AppHost.logIn(phone, "abc123");
    }

    /** Taps a tile of the home grid; returns the screen it opens. */
    static Activity tile(Activity main, int id) {
        main.findViewById(id).performClick();
        // Returns the activity that the tap started.
        return AppHost.next(main);
    }

    /** The list's item rows as laid out (no header, no footer). */
    static List<View> rows(ListView lv) {
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Converts a child index to an adapter position by adding the first visible position.
            // Positions in the header or footer range are dropped: with one header, one footer and
            // four items, the count is 6 and positions 1 to 4 are kept.
            int pos = lv.getFirstVisiblePosition() + i;
            if (pos >= lv.getHeaderViewsCount() && pos < lv.getCount() - lv.getFooterViewsCount()) out.add(lv.getChildAt(i));
        }
        return out;
    }

    static void waitRows(final ListView lv, final int n) {
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // n of 0 waits for the list to be empty after rows were removed.
                return rows(lv).size() == n;
            }
        });
    }

    /** The row showing this text. */
    static View row(ListView lv, String text) {
        // The first row whose texts contain the string. The error lists all of the list's texts.
        for (View r : rows(lv)) if (AppHost.texts(r).contains(text)) return r;
        throw new AssertionError("no row " + text + " in " + AppHost.texts(lv));
    }

    static List<String> column(ListView lv, int id) {
        List<String> out = new ArrayList<String>();
        // Takes the first text under the id in each row, in row order.
        for (View r : rows(lv)) out.add(AppHost.texts(r.findViewById(id)).get(0));
        return out;
    }

    static void waitColumn(final ListView lv, final int id, final String... texts) {
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Matches exact content and order, so an extra or repeated row keeps the wait
                // going.
                return column(lv, id).equals(Arrays.asList(texts));
            }
        });
    }

    /** Taps a row of a list that listens for item clicks. */
    static void tapItem(ListView lv, String text) {
        View r = row(lv, text);
        // Recovers the position from the view so the item click gets the real position and id.
        int pos = lv.getPositionForView(r);
        lv.performItemClick(r, pos, lv.getItemIdAtPosition(pos));
    }

    /** Opens a row's dock and taps one of its buttons. */
    static void dock(ListView lv, String text, int button) {
        row(lv, text).findViewById(R.id.expand_button).performClick();
        // Idling lets the opened dock lay out. The row is found again before the button tap
        // because the list may rebind its views.
        shadowOf(getMainLooper()).idle();
        row(lv, text).findViewById(button).performClick();
    }

    static AlertDialog dialog(final String text) {
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Waits for a showing latest dialog that contains the text; the dialog is then
                // returned as an AlertDialog.
                return d != null && d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text);
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** 确定 on the dialog showing this text. */
    static void confirm(String text) {
        dialog(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted.
        shadowOf(getMainLooper()).idle();
    }

    static void waitToast(final String text) {
        AppHost.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Compares the text of the latest toast exactly.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Lets the main looper run, its clock moving, for a while (answers that might still come). */
    static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Keeps waiting until the wall-clock deadline passes, so a late reply can still change the
        // list before the next assertion.
        AppHost.waitUntil(() -> System.currentTimeMillis() > end);
    }

    static void assertStarted(Intent i, Class<?> cls, String extras) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Compares the Bundle's toString, so every extra must match, shown in the order the Bundle
        // prints them.
        assertEquals(extras, i.getExtras().toString());
    }

    @Test
    public void onSaleRowActions() {
        Activity a = tile(start("13800000000"), R.id.item_home_caronline);
        ListView lv = (ListView) a.findViewById(R.id.caronsale_listview);
        // The two seeded cars on sale, in this order.
        waitColumn(lv, R.id.caronsale_item_cartitle, LANGYI, SUTENG);

        rows(lv).get(0).performClick();
        // A plain row tap opens the car's detail with type 22.
        assertStarted(shadowOf(a).getNextStartedActivity(), CarCenterActivity.class, "Bundle[{type=22, carId=1}]");

        dock(lv, LANGYI, R.id.dock1);
        confirm("设置刷新 " + LANGYI);
        waitToast("设置刷新成功");

        // The 急批 mark is hidden until a wholesale price is set.
        assertEquals(View.GONE, row(lv, LANGYI).findViewById(R.id.caronsale_item_hurry).getVisibility());
        dock(lv, LANGYI, R.id.dock2);
        AlertDialog price = dialog("设置急批 " + LANGYI);
        // The price dialog is prefilled with the current wholesale price, 4.9.
        assertEquals("4.9", ((EditText) price.findViewById(R.id.tag_btn1)).getText().toString());
        ((EditText) price.findViewById(R.id.tag_btn1)).setText("4");
        confirm("批发价:");
        waitToast("设置急批成功");
        // 4 is shown as ￥4.0万 with one decimal, and the other car keeps ￥7.9万.
        waitColumn(lv, R.id.caronsale_item_price2, "￥4.0万", "￥7.9万"); // reloaded from the server
        assertEquals(View.VISIBLE, row(lv, LANGYI).findViewById(R.id.caronsale_item_hurry).getVisibility());

        dock(lv, LANGYI, R.id.dock5);
        confirm("设置修改 " + LANGYI);
        // 修改 opens the form with type 29 and this car's id.
        assertStarted(shadowOf(a).getNextStartedActivity(), DepartCarActivity.class, "Bundle[{type=29, carId=1}]");

        dock(lv, SUTENG, R.id.dock3);
        confirm("设置下架 " + SUTENG);
        waitToast("设置下架成功");
        // Taking the second car off sale removes it; 已批 then empties the list.
        waitColumn(lv, R.id.caronsale_item_cartitle, LANGYI);
        dock(lv, LANGYI, R.id.dock4);
        confirm("设置已批 " + LANGYI);
        waitToast("设置已批成功");
        waitRows(lv, 0);
    }

    @Test
    public void onSaleBatch() {
        Activity a = tile(start("13800000000"), R.id.item_home_caronline);
        final ListView lv = (ListView) a.findViewById(R.id.caronsale_listview);
        waitRows(lv, 2);
        // right_button toggles batch mode.
        a.findViewById(R.id.right_button).performClick(); // 批量
        for (int button : new int[] {R.id.caronsale_bottom_refresh, R.id.caronsale_bottom_approval,
                R.id.caronsale_bottom_offline, R.id.caronsale_bottom_finish}) {
            // With nothing selected, each batch action shows the same prompt.
            a.findViewById(button).performClick();
            confirm("请先进行选择");
        }

        // In batch mode a row tap selects that row.
        row(lv, LANGYI).performClick();
        row(lv, SUTENG).performClick();
        a.findViewById(R.id.caronsale_bottom_refresh).performClick();
        confirm("确认刷新所有选中车型吗？");
        confirm("操作成功");
        waitColumn(lv, R.id.caronsale_item_cartitle, LANGYI, SUTENG);
        // The title returns to 批量, showing that batch mode ended after the operation.
        assertEquals("批量", ((android.widget.Button) a.findViewById(R.id.right_button)).getText().toString());
        pause(500);
        // Checked again after a pause, so a second reload can't leave a duplicate row unnoticed.
        assertEquals(Arrays.asList(LANGYI, SUTENG), column(lv, R.id.caronsale_item_cartitle)); // each once

        // 编辑急批: the selected car with the price editor; − then a typed price
        a.findViewById(R.id.right_button).performClick();
        row(lv, SUTENG).performClick();
        // The batch 急批 shows only the selected car, now with a price editor.
        a.findViewById(R.id.caronsale_bottom_approval).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(SUTENG), column(lv, R.id.caronsale_item_cartitle));
        row(lv, SUTENG).findViewById(R.id.caronsale_minus).performClick();
        shadowOf(getMainLooper()).idle();
        EditText field = (EditText) row(lv, SUTENG).findViewById(R.id.caronsale_edit_price);
        // The minus button lowers this car's price from its listed 7.9 to 7.80, shown with two
        // decimals.
        assertEquals("7.80", field.getText().toString());
        field.setText("6.5");
        a.findViewById(R.id.caronsale_bottom_confirm).performClick();
        confirm("操作成功");
        // both cars were refreshed within the same second: their order may go either way
        AppHost.waitUntil(() -> rows(lv).size() == 2
                && AppHost.texts(row(lv, SUTENG).findViewById(R.id.caronsale_item_price2)).contains("￥6.5万")
                && AppHost.texts(row(lv, LANGYI).findViewById(R.id.caronsale_item_price2)).contains("￥4.9万"));

        a.findViewById(R.id.right_button).performClick();
        row(lv, LANGYI).performClick();
        row(lv, SUTENG).performClick();
        // Selling both in one batch empties the list.
        a.findViewById(R.id.caronsale_bottom_finish).performClick();
        confirm("确认已批所有选中车型吗？");
        confirm("操作成功");
        waitRows(lv, 0);
    }

    @Test
    public void expressPriceRefused() {
        Activity a = tile(start("13800000000"), R.id.item_home_caronline);
        ListView lv = (ListView) a.findViewById(R.id.caronsale_listview);
        waitRows(lv, 2);
        dock(lv, LANGYI, R.id.dock2);
        ((EditText) dialog("设置急批 " + LANGYI).findViewById(R.id.tag_btn1)).setText("");
        // The first attempt is blank, so no request goes out.
        confirm("批发价:"); // nothing typed: nothing sent
        dock(lv, LANGYI, R.id.dock2);
        ((EditText) dialog("设置急批 " + LANGYI).findViewById(R.id.tag_btn1)).setText("0");
        confirm("批发价:");
        // 0 is sent and refused.
        waitToast("设置急批失败"); // the server takes no price of 0
        // Prices stay as they were.
        assertEquals(Arrays.asList("￥4.9万", "￥7.9万"), column(lv, R.id.caronsale_item_price2));
    }

    @Test
    public void offSaleAndSold() {
        Activity main = start("13800000000");
        Activity on = tile(main, R.id.item_home_caronline);
        ListView lv = (ListView) on.findViewById(R.id.caronsale_listview);
        waitRows(lv, 2);
        // Batch mode, select both cars and take them off sale.
        on.findViewById(R.id.right_button).performClick();
        row(lv, LANGYI).performClick();
        row(lv, SUTENG).performClick();
        on.findViewById(R.id.caronsale_bottom_offline).performClick();
        confirm("确认下架所有选中车型吗？");
        confirm("操作成功");
        waitRows(lv, 0); // both gone from the list on sale

        Activity off = tile(main, R.id.item_home_caroffline);
        ListView ol = (ListView) off.findViewById(R.id.caroffsale_listview);
        // Three cars are off sale: the two just moved plus one already there. They are told apart
        // by their info text because two of them share a title.
        waitColumn(ol, R.id.caroffsale_item_info, "2019年/ 4.2万公里", "2020年/ 3.1万公里", "2019年/ 6.8万公里");
        tapItem(ol, SUTENG);
        assertStarted(shadowOf(off).getNextStartedActivity(), CarCenterActivity.class, "Bundle[{type=22, carId=2}]");
        dock(ol, SUTENG, R.id.dock1);
        confirm("设置上架 " + SUTENG);
        waitToast("设置上架成功");
        waitRows(ol, 2);
        // The row is picked by its info text because two rows carry the same title.
        dock(ol, "2019年/ 4.2万公里", R.id.dock2);
        confirm("设置已批 " + LANGYI);
        waitToast("设置已批成功");
        waitRows(ol, 1);
        dock(ol, "2019年/ 6.8万公里", R.id.dock3);
        confirm("设置删除 " + LANGYI);
        waitToast("删除成功");
        waitRows(ol, 0);

        Activity sold = tile(main, R.id.item_home_carfinish);
        ListView sl = (ListView) sold.findViewById(R.id.carsold_listview);
        // The car just sold, listed first, then the one already sold.
        waitColumn(sl, R.id.carsold_item_cartitle, LANGYI, "大众 朗逸 2017款 1.6L 自动豪华版");
        tapItem(sl, "2019年/ 4.2万公里");
        assertStarted(shadowOf(sold).getNextStartedActivity(), CarCenterActivity.class, "Bundle[{type=22, carId=1}]");

        // The car put back on sale shows in the on-sale list again.
        waitColumn((ListView) tile(main, R.id.item_home_caronline).findViewById(R.id.caronsale_listview),
                R.id.caronsale_item_cartitle, SUTENG);
    }

    /** As 李强 (天河诚信二手车: certified, no deposit): his wanted and wholesale notices. */
    @Test
    public void myNotices() {
        Activity main = start("13800000001");
        Activity buy = tile(main, R.id.item_home_infobuy);
        ListView bl = (ListView) buy.findViewById(R.id.myapprovalbuy_listview);
        waitRows(bl, 1);
        View r = rows(bl).get(0);
        // The first five texts are the poster's name, the company in parentheses, the age, the
        // city and the notice.
        assertEquals(Arrays.asList("李强", "(天河诚信二手车)", "1天前", "广州", "急求 丰田 卡罗拉 ,求购2018年以后卡罗拉，6万公里以内，无事故，价格好商量。"),
                AppHost.texts(r).subList(0, 5));
        assertEquals(View.VISIBLE, r.findViewById(R.id.approval_buy_certification).getVisibility()); // 认证
        assertEquals(View.INVISIBLE, r.findViewById(R.id.approval_buy_ensure).getVisibility()); // 担保
        dock(bl, "李强", R.id.dock1);
        confirm("刷新 丰田 卡罗拉 的急求");
        waitToast("设置刷新成功");
        // Taps dock2 on the row directly, without expanding again.
        rows(bl).get(0).findViewById(R.id.dock2).performClick();
        confirm("是否修改 丰田 卡罗拉的急求");
        Intent edit = shadowOf(buy).getNextStartedActivity();
        assertEquals(30, edit.getIntExtra("type", 0));
        // The edit intent carries type 30 and the notice as a parcelable with its id.
        assertEquals(1, ((obbetix.model.CarExpressPurchase) edit.getParcelableExtra("expressInfo")).getExpressId());
        rows(bl).get(0).findViewById(R.id.dock3).performClick();
        confirm("是否完成 丰田 卡罗拉的急求");
        waitToast("设置完成成功");
        // sale_bg shown marks the notice as done.
        assertEquals(View.VISIBLE, rows(bl).get(0).findViewById(R.id.sale_bg).getVisibility());

        Activity sale = tile(main, R.id.item_home_infosale);
        ListView sl = (ListView) sale.findViewById(R.id.listview_my_approval_sale);
        waitRows(sl, 1);
        r = rows(sl).get(0);
        assertTrue(((android.widget.TextView) r.findViewById(R.id.approval_sale_item_desc2)).getText().toString().contains("【批发价格】5.0万"));
        assertEquals(View.VISIBLE, r.findViewById(R.id.approval_sale_certification).getVisibility());
        assertEquals(View.INVISIBLE, r.findViewById(R.id.approval_sale_ensure).getVisibility());
        // Tapping the second thumbnail opens the viewer with type 23 at position 1, with the
        // notice's photo list.
        r.findViewById(R.id.approval_sale_item_img2).performClick();
        Intent photos = shadowOf(sale).getNextStartedActivity();
        assertEquals(CarCenterActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(23, photos.getIntExtra("type", 0));
        assertEquals(1, photos.getIntExtra("position", -1));
        assertEquals(2, photos.getParcelableArrayListExtra("photos").size());
        assertTrue(AppHost.texts(AppHost.open(photos)).contains("2 / 2")); // the viewer at the second photo
        // The third thumbnail is hidden because the notice has two photos.
        assertEquals(View.GONE, r.findViewById(R.id.approval_sale_item_img3).getVisibility());
        dock(sl, "李强", R.id.dock2);
        confirm("是否修改 丰田 卡罗拉的急批");
        edit = shadowOf(sale).getNextStartedActivity();
        assertEquals(31, edit.getIntExtra("type", 0));
        // The wholesale edit carries type 31 and the notice's own id.
        assertEquals(5, ((obbetix.model.CarExpressWholeSale) edit.getParcelableExtra("expressInfo")).getExpressId());
        rows(sl).get(0).findViewById(R.id.dock3).performClick();
        confirm("是否完成 丰田 卡罗拉的急批");
        waitToast("设置已批成功");

        // the server keeps both done
        buy = tile(main, R.id.item_home_infobuy);
        // The tiles are reopened so the lists come fresh from the server.
        bl = (ListView) buy.findViewById(R.id.myapprovalbuy_listview);
        waitRows(bl, 1);
        assertEquals(View.VISIBLE, rows(bl).get(0).findViewById(R.id.sale_bg).getVisibility());
        sale = tile(main, R.id.item_home_infosale);
        sl = (ListView) sale.findViewById(R.id.listview_my_approval_sale);
        waitRows(sl, 1);
        assertEquals(View.VISIBLE, rows(sl).get(0).findViewById(R.id.approval_sale_selled).getVisibility());
    }

    @Test
    public void favourites() {
        Activity main = start("13800000000");
        Activity a = tile(main, R.id.item_home_favourite);
        ListView lv = (ListView) a.findViewById(R.id.collection_listview);
        waitRows(lv, 1);
        tapItem(lv, COROLLA);
        // The favourite's detail opens with its carId, and its collect button shows as selected.
        final Activity detail = AppHost.next(a);
        assertEquals(3, detail.getIntent().getIntExtra("carId", 0));
        AppHost.waitUntil(() -> detail.findViewById(R.id.right_btn_collect).isSelected()); // kept

        // another car's detail (as the car lists open it): 收藏
        final Activity other = AppHost.open(new Intent(a, CarCenterActivity.class).putExtra("type", 22).putExtra("carId", 4));
        // Waits until the collect button is shown before tapping it.
        AppHost.waitUntil(() -> other.findViewById(R.id.right_btn_collect).isShown());
        other.findViewById(R.id.right_btn_collect).performClick();
        waitToast("收藏成功");

        a = tile(main, R.id.item_home_favourite);
        // The new favourite is listed before the older one.
        waitColumn((ListView) a.findViewById(R.id.collection_listview), R.id.carcenter_item_cartitle, CAMRY, COROLLA);
    }

    /** 全国 丰田 (广东, up to 15万, 8 years) and 佛山 大众 白色. */
    @Test
    public void subscriptions() {
        Activity main = start("13800000000");
        Activity a = tile(main, R.id.item_home_mysubscribe);
        ListView lv = (ListView) a.findViewById(R.id.subscribe_listview);
        // The two seeded subscriptions.
        waitColumn(lv, R.id.subscribe_item_title, "全国 丰田", "佛山 大众");

        tapItem(lv, "佛山 大众");
        Activity d = AppHost.next(a);
        // The detail screen's title is the subscription's brand.
        assertEquals("大众", ((android.widget.TextView) d.findViewById(R.id.navigation_bar_title)).getText().toString());
        waitColumn((ListView) d.findViewById(R.id.listview), R.id.carcenter_item_cartitle, LANGYI); // the white one only

        tapItem(lv, "全国 丰田");
        d = AppHost.next(a);
        ListView dl = (ListView) d.findViewById(R.id.listview);
        waitColumn(dl, R.id.carcenter_item_cartitle, COROLLA, CAMRY); // 价格最低
        int[] tabs = {R.id.subscribe_detail_tab2, R.id.subscribe_detail_tab1, R.id.subscribe_detail_tab3,
                R.id.subscribe_detail_tab5, R.id.subscribe_detail_tab4}; // 价格最高, 价格最低, 车龄最短, 最新发布, 里程最少
        // The tabs alternate order: even k expects the higher-priced car first and odd k the lower
        // first. For example, k = 0 (价格最高) gives the 凯美瑞 then the 卡罗拉, and k = 1 (价格最低) the
        // reverse.
        for (int k = 0; k < tabs.length; k++) {
            d.findViewById(tabs[k]).performClick();
            if (k % 2 == 0) waitColumn(dl, R.id.carcenter_item_cartitle, CAMRY, COROLLA);
            else waitColumn(dl, R.id.carcenter_item_cartitle, COROLLA, CAMRY);
        }
        tapItem(dl, CAMRY);
        // A result row opens the car's detail with type 22.
        assertStarted(shadowOf(d).getNextStartedActivity(), CarCenterActivity.class, "Bundle[{type=22, carId=4}]");
    }

    /** 更多筛选's 订阅 keeps the filter on show (black cars in 广东) as a new subscription. */
    @Test
    public void subscribeFromTheMoreFilters() {
        Activity main = start("13800000000");
        // Switches to the car-list tab, which has the 更多筛选 button.
        CarBrowsingJobsTest.tap(main, R.id.tab_2);
        // tile only taps the id and returns the next activity, so it also works for this button.
        Activity filter = tile(main, R.id.right_button); // 更多筛选
        filter.findViewById(R.id.color_btn1).performClick(); // 黑色
        filter.findViewById(R.id.filter_subscribe).performClick();
        waitToast("订阅成功");

        CarBrowsingJobsTest.tap(main, R.id.tab_0);
        Activity a = tile(main, R.id.item_home_mysubscribe);
        ListView lv = (ListView) a.findViewById(R.id.subscribe_listview);
        // The new subscription, titled 全国, is listed after the two seeded ones.
        waitColumn(lv, R.id.subscribe_item_title, "全国 丰田", "佛山 大众", "全国");
        tapItem(lv, "全国");
        Activity d = AppHost.next(a);
        waitColumn((ListView) d.findViewById(R.id.listview), R.id.carcenter_item_cartitle, SUTENG); // not 北京's black 雅阁
    }
}
