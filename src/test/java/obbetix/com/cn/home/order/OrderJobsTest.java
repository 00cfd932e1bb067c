/*
 * Drives the order screens under Robolectric through AppHost: it logs in, taps from the home
 * screen into the buyer's or the seller's order list, and reads a row as the list of texts it
 * draws. The first test books a car from its detail screen and confirms both dialogs. It then
 * pulls the buyer's list to refresh it, checks the new row, the order's detail and its link back
 * to the car, and finally logs out to check the seller's list. The second test switches status
 * tabs on the seller's list and checks that a quick switch leaves only the last tab's answer. Each
 * test starts from AppHost.reset(), and every row count asserted rests on that.
 */
package obbetix.com.cn.home.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import obbetix.AppHost;
import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.center.BookCarBtn;
import obbetix.com.cn.obbetix.R;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order jobs: an order booked in a car's detail, in the buyer's and the seller's lists and its detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    @Before
    public void seed() {
        // Runs before each test, so every test begins from whatever state AppHost.reset() sets up;
        // the counts of one row and then two rely on it.
        AppHost.reset();
    }

    @Test
    public void bookedOrderShowsForBuyerAndSeller() {
        Activity main = AppHost.logIn();
        // Two taps: the home screen's order item opens the order screen, and its first group opens
        // the buyer's list; tap returns the screen each click started.
        Activity buy = tap(tap(main, R.id.item_home_order), R.id.allorder_group1);
        ListView list = (ListView) buy.findViewById(R.id.listview);
        // waitRows also waits until the row's view is laid out, so row(list, 0) can read its
        // texts.
        waitRows(list, 1);
        assertTrue(row(list, 0).containsAll(asList("订单号: O101", "等待确认", "查看")));

        // the buyer books another dealer's car in its detail
        Activity detail = AppHost.open(new Intent(buy, CarCenterActivity.class).putExtra("type", 22).putExtra("carId", 5));
        // The button is found by its type through a depth-first walk of the view tree, and the
        // wait ends once the detail screen has created it.
        AppHost.waitUntil(() -> find(detail.getWindow().getDecorView(), BookCarBtn.class) != null);
        find(detail.getWindow().getDecorView(), BookCarBtn.class).performClick();
        Activity booking = AppHost.next(detail);
        AppHost.waitUntil(() -> AppHost.texts(booking).contains("保证金: 1000.00 元"));
        booking.findViewById(R.id.neworder_submit).performClick();
        // Confirms the submit sheet with its first action, then waits for the success dialog, so
        // the pull below runs only after the booking has finished.
        waitDialog("确认提交预约?").findViewById(R.id.actionsheet1).performClick();
        waitDialog("预约成功，等待卖家确认。");

        // back on the list, a pull shows it first under 待处理
        pull(list);
        // Two rows now: the new order is expected at index 0 and the earlier one below it.
        waitRows(list, 2);
        List<String> row = row(list, 0);
        // The row's texts go into the failure message, so a mismatch shows what was drawn.
        assertTrue(row.toString(), row.containsAll(asList("等待确认", "本田 雅阁 2016款 2.0L 舒适版", "2020年/4.8万公里",
                "￥11.00万", "￥9.50万", "￥1000.00元", "查看")));
        child(list, 0).findViewById(R.id.order_btn_check).performClick();
        Activity order = AppHost.next(buy);
        List<String> shown = AppHost.texts(order);
        // row.get(0), the first text the list row drew, must appear again in the order's detail.
        assertTrue(shown.toString(), shown.containsAll(asList("等待确认", "王芳", "朝阳名车汇", "13800000002",
                row.get(0), "本田 雅阁 2016款 2.0L 舒适版", "1000.00元")));
        // The booking period is matched by pattern, as two yyyy/MM/dd HH:mm stamps joined by 至,
        // because the actual times depend on the clock.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d 至 \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d")));
        // currentStep is read by reflection from the progress view; a waiting order sits at step
        // 1, and the finished order in the other test at step 4.
        assertEquals(1, (int) ReflectionHelpers.getField(order.findViewById(R.id.order_detail_progressview), "currentStep"));
        order.findViewById(R.id.order_detail_cartitle_view).performClick();
        // getNextStartedActivity takes the intent without opening the screen, so its extras can be
        // compared with the 22 and 5 the detail was opened with.
        Intent car = shadowOf(order).getNextStartedActivity();
        assertEquals(CarCenterActivity.class.getName(), car.getComponent().getClassName());
        assertEquals(22, car.getIntExtra("type", 0));
        assertEquals(5, car.getIntExtra("carId", 0));

        // the seller sees it among the sold orders, with the buyer
        logOut(main);
        // Logs in again as the seller of the booked car; the second group opens the sold list.
        Activity sold = tap(tap(AppHost.logIn("13800000002", "abc123"), R.id.item_home_order), R.id.allorder_group2);
        ListView soldList = (ListView) sold.findViewById(R.id.listview);
        waitRows(soldList, 1);
        // The seller's row must carry the same first text as the buyer's row, and it names the
        // buyer together with the buyer's dealer.
        assertTrue(row(soldList, 0).containsAll(asList(row.get(0), "等待确认", "本田 雅阁 2016款 2.0L 舒适版", "张伟(顺德好车行)")));
    }

    @Test
    public void tabsListOrdersByStatus() {
        // Logs in with AppHost's default account; the order screen's second group opens the sold
        // list, which starts on its first tab.
        Activity sold = tap(tap(AppHost.logIn(), R.id.item_home_order), R.id.allorder_group2);
        ListView list = (ListView) sold.findViewById(R.id.listview);
        // 待处理: none of the dealer's sold cars waits
        AppHost.waitUntil(() -> AppHost.texts(sold).contains("暂无满足搜索条件的汽车信息"));
        assertEquals(0, rows(list));

        sold.findViewById(R.id.buyorder_tab3).performClick();
        waitRows(list, 1);
        assertTrue(row(list, 0).toString(), row(list, 0).containsAll(asList("订单号: O102", "交易成功", "李强(天河诚信二手车)", "查看")));
        child(list, 0).findViewById(R.id.order_btn_check).performClick();
        Activity order = AppHost.next(sold);
        assertTrue(AppHost.texts(order).contains("交易成功"));
        // A successful order sits at the progress view's last step checked here, 4.
        assertEquals(4, (int) ReflectionHelpers.getField(order.findViewById(R.id.order_detail_progressview), "currentStep"));

        sold.findViewById(R.id.buyorder_tab2).performClick();
        // The second tab's list is expected to be empty.
        waitRows(list, 0);

        // a tab tapped before the one before it answered: only the last tab's orders show
        sold.findViewById(R.id.buyorder_tab3).performClick();
        sold.findViewById(R.id.buyorder_tab2).performClick();
        // Polls through AppHost.waitUntil until 1500 ms of wall time have passed, giving both tab
        // requests time to answer; the list must then still be empty, as the second tab leaves it.
        long end = System.currentTimeMillis() + 1500;
        AppHost.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, rows(list));
    }

    // ---- steps ----

    private static Activity tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // AppHost.next(a) returns the screen the click started from a.
        return AppHost.next(a);
    }

    private static void logOut(Activity main) {
        Activity settings = tap(main, R.id.item_home_setting);
        settings.findViewById(R.id.setting_group4).performClick();
        // The logout confirmation is found by the hint text from resources and accepted with the
        // sheet's first action.
        waitDialog(settings.getString(R.string.logout_hint)).findViewById(R.id.actionsheet1).performClick();
    }

    private static Dialog waitDialog(String text) {
        AppHost.waitUntil(() -> {
            // Only the latest dialog is checked; it must be showing and must contain the text
            // somewhere in its window.
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** A pull down on the list, as a finger does it. */
    private static void pull(ListView list) {
        // All three events share the down time t; the finger moves from y=100 to y=500, a
        // 400-pixel drag downward within 100 ms.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    private static int rows(ListView list) {
        // The adapter's count includes header and footer views; for example 1 header, 2 orders and
        // 1 footer give 4 - 1 - 1 = 2 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void waitRows(ListView list, int n) {
        // The second condition waits for the rows' views as well, because getChildAt returns only
        // views already laid out.
        AppHost.waitUntil(() -> rows(list) == n && list.getChildCount() >= list.getHeaderViewsCount() + n);
    }

    private static View child(ListView list, int i) {
        // getChildAt counts only on-screen children, starting at the first visible position; with
        // 1 header, i = 0 and the first visible position at 0, this gives child 1.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    private static List<String> row(ListView list, int i) {
        return AppHost.texts(child(list, i));
    }

    private static View find(View v, Class<?> type) {
        // Depth-first in tree order: it returns the first matching view, or null when none of the
        // subtree matches.
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
