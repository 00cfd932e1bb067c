/*
 * Drives the app under Robolectric the way a user browses cars, from launch and log-in (or guest
 * browsing) through the car list, its filters, a car's detail and booking a viewing. It checks the
 * texts the screens show, the intents they start and the JSON filter that CarParamDataTool builds.
 * The step helpers build on one another: mainScreen calls launch, carList calls mainScreen, and
 * detail and booking call carList, so each helper expects the screen the one before it left. A
 * second group of helpers talks HTTP directly to AppHost.SERVER, acting as another dealer, so the
 * UI later loads cars or changes it did not make itself. The filter state lives in static fields
 * of CarParamDataTool and so outlives a test, which is why it is reset both before and after every
 * test.
 */
package obbetix.com.cn.center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import obbetix.AppHost;
import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.model.CarSimpleData;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Car browsing as a user does it, against the backend stand-in: the car list (tab 车源) with its
 * paging and filters, the 更多筛选 screen, a car's detail with its photos, and booking a viewing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarBrowsingJobsTest {
    /**
     * User id sent as UserId in direct API calls made for dealer 1, the dealer of the seeded 朗逸;
     * the chat test expects this same id with its dashes removed as the conversation target.
     */
    static final String ZHANG_WEI = "6b1f3c2a-8d4e-4f5a-9b6c-1a2b3c4d5e01"; // 13800000000, dealer 1 (assured: 3000 deposit)
    /**
     * Sent as Inputer by publish(), so every car published there belongs to dealer 2 and not to
     * the seeded dealer; it is also the buyer whose orders are read back after a booking.
     */
    static final String LI_QIANG = "6b1f3c2a-8d4e-4f5a-9b6c-1a2b3c4d5e02"; // 13800000001, dealer 2 (no deposit)

    /**
     * freshProcess runs here as well as after each test, so a test starts from the default filters
     * even if something earlier left them changed.
     */
    @Before
    public void seed() {
        // The host is reset before the filters, so the app state and the static filter fields
        // start clean together.
        AppHost.reset();
        freshProcess();
    }

    /** The car filters are static: a new process starts from their defaults (and leaves them so for the next test). */
    @org.junit.After
    public void freshProcess() {
        // resetCarParam is followed by explicit assignments because the tests expect page 1 and
        // the 广东 region (province 440000, city 0 meaning the whole province) as the starting
        // request, e.g. {"PageIndex":1,"ProvinceId":440000,...}.
        CarParamDataTool.resetCarParam();
        // carListStartsAtPageOneAfterAnotherListPagedOn depends on this field starting at 1,
        // because another list advances the same index.
        CarParamDataTool.pageIndex = 1;
        CarParamDataTool.provinceId = 440000;
        CarParamDataTool.cityId = 0;
        CarParamDataTool.area = "广东";
    }

    // ---- the steps a user takes ----

    /** The app from the launcher: the splash fills the region and car databases, then the welcome screen. */
    public static Activity launch() {
        // Takes the package's launcher intent from the package manager, so the activity the
        // manifest marks for the launcher (the splash) starts, as it would from the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // AppHost.next follows the activity that the splash starts once its databases are filled,
        // so the welcome screen is returned and not the splash.
        return AppHost.next(AppHost.open(launch));
    }

    /** Launched, then 随便逛逛 (phone null) or logged in; the main screen. */
    public static Activity mainScreen(String phone) {
        Activity welcome = launch();
        // A null phone selects the guest path; any other value logs in with the password shared by
        // the seeded users.
        if (phone != null) {
            return AppHost.logIn(phone, "abc123");
        }
        // The guest button on the welcome screen; the next started activity is the main screen.
        welcome.findViewById(R.id.welcome_guangguang).performClick();
        return AppHost.next(welcome);
    }

    /** The car list (tab 车源), its first page loaded. */
    static Activity carList(String phone) {
        final Activity main = mainScreen(phone);
        // tab_2 is the car list tab; tap already runs 25 frames, and waitLoaded then waits for the
        // first page to come back from the server.
        tap(main, R.id.tab_2);
        waitLoaded(main);
        return main;
    }

    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // 25 frames of 16 ms move the main looper clock about 400 ms, enough for click-driven
        // animations and posted work to run.
        frames(a, 25);
    }

    /** Lets the screen run as the display would: the clock moves, frames are drawn (animations, scrolling). */
    public static void frames(Activity a, int n) {
        // The decor view is drawn onto an offscreen bitmap each frame so that work driven by
        // onDraw (animations, scrolling) advances as it would on a display.
        View screen = a.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < n; i++) {
            // Each step idles the main looper for 16 ms, about one frame at 60 fps, and then
            // draws, so n frames move the clock by n × 16 ms.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.carcenter_listview);
    }

    /** The cars the list holds, in order. */
    static List<CarSimpleData> cars(Activity a) {
        ListView l = list(a);
        List<CarSimpleData> out = new ArrayList<>();
        // Skips header and footer rows so only car items are collected; e.g. with 1 header, 4 cars
        // and 1 footer the adapter count is 6 and i runs from 1 to 4.
        for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            out.add((CarSimpleData) l.getAdapter().getItem(i));
        }
        return out;
    }

    static List<String> titles(Activity a) {
        List<String> out = new ArrayList<>();
        for (CarSimpleData c : cars(a)) {
            out.add(c.getCarTitle());
        }
        return out;
    }

    /** Waits until the list shows cars or says there are none. */
    static void waitLoaded(final Activity a) {
        // Either outcome ends the wait, so a filter that matches no car still returns once the
        // empty-result text shows.
        AppHost.waitUntil(() -> !cars(a).isEmpty() || AppHost.texts(a).contains("暂无满足搜索条件的汽车信息"));
        // Ten more frames let the rows be laid out after the data arrives, which row helpers such
        // as tapRow need.
        frames(a, 10);
    }

    static void waitFor(final Activity a, final String text) {
        AppHost.waitUntil(() -> AppHost.texts(a).contains(text));
        frames(a, 10);
    }

    /**
     * Only views that are shown are searched, so pickers in hidden panels are skipped; depth-first
     * order puts the province wheel at index 0 and the city wheel at index 1.
     */
    static List<NumberPicker> wheels(View v, List<NumberPicker> out) {
        if (v.isShown() && v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Turns a picker wheel to an item, as a fling would (the wheel's listeners hear of it). */
    static void turn(NumberPicker wheel, String item) throws Exception {
        // NumberPicker.setValue does not notify its value-change listener, so the private
        // setValueInternal is called with notify true; the app's listeners then react as they
        // would to a fling.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        // The target index is the item's position in the displayed values, so the item must be one
        // of the texts the wheel shows.
        set.invoke(wheel, Arrays.asList(wheel.getDisplayedValues()).indexOf(item), true);
    }

    /** Taps the row of a (laid out) list that shows the text. */
    static void tapRow(Activity a, ListView l, String text) {
        // Only the rows currently laid out are searched, so the wanted row must already be on
        // screen.
        for (int i = 0; i < l.getChildCount(); i++) {
            if (AppHost.texts(l.getChildAt(i)).contains(text)) {
                // A child index is turned into an adapter position by adding the first visible
                // position; e.g. child 2 with first visible position 3 gives position 5, which
                // counts header rows too.
                int position = l.getFirstVisiblePosition() + i;
                l.performItemClick(l.getChildAt(i), position, l.getItemIdAtPosition(position));
                frames(a, 30);
                return;
            }
        }
        // Fails with every text the list shows, so a missing row is easy to diagnose.
        throw new AssertionError(text + " not in " + AppHost.texts(l));
    }

    /** Scrolls to the end of the list and taps its footer, 查看更多. */
    static void loadMore(Activity a) {
        ListView l = list(a);
        // Selecting the last position scrolls the footer into view; after the frames it is the
        // last laid-out child, and its first child is the 查看更多 text.
        l.setSelection(l.getCount() - 1);
        frames(a, 10);
        TextView more = (TextView) ((ViewGroup) l.getChildAt(l.getChildCount() - 1)).getChildAt(0);
        assertEquals("查看更多", more.getText().toString());
        // The click only triggers the request; callers wait for the new rows themselves.
        more.performClick();
    }

    static void drag(View v, float dx, float dy) {
        // Builds a gesture from a down event at (100,100), five evenly spaced moves 10 ms apart,
        // and an up event at 60 ms; e.g. dy 400 moves through y 180, 260, 340, 420 and 500.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100 + dx * i / 5, 100 + dy * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    public static Intent started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts, and a null means nothing was started since the last call.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        return i;
    }

    public static void confirmActionSheet(Activity a) {
        // Clicks the first entry (actionsheet1) of the most recently shown dialog, which the
        // confirmation sheets use as their confirm choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet1).performClick();
        frames(a, 5);
    }

    // ---- the stand-in as other dealers use it ----

    static String api(int method, String data) throws Exception {
        // The API method is picked by the query number, and the JSON payload travels form-encoded
        // in a single data field of a POST body.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SERVER.url() + "api.ashx?method=" + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
        // Scanner with the \A delimiter reads the whole response as one token and returns the raw
        // body text.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Another dealer (李强, 广州) publishes cars "title 1..n", each with two photos (one upload). */
    static void publish(String title, int n) throws Exception {
        // A plain blue 80×60 bitmap is compressed to JPEG so the upload carries a real image file.
        Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Method 12 takes a multipart upload; the boundary set in the header must match the one
        // written around the file part.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.SERVER.url() + "api.ashx?method=12").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        OutputStream o = c.getOutputStream();
        o.write("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"car.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n".getBytes("UTF-8"));
        o.write(jpeg.toByteArray());
        o.write("\r\n--b0undary--\r\n".getBytes("UTF-8"));
        // The response's data field holds a JSON string, not an object, so it is parsed a second
        // time to get the photo entry that is attached to the cars.
        JSONObject photo = new JSONObject(new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("data"));
        // The same uploaded photo object is put into each car twice, so every published car has
        // two photos from one upload.
        for (int k = 1; k <= n; k++) {
            // CarId 0 asks for a new car; city 440100 lies in the 广东 province, so these cars show
            // under the default region but not under the 佛山 city filter.
            JSONObject car = new JSONObject().put("CarId", 0).put("Inputer", LI_QIANG).put("DealerId", 2).put("ModelId", 211)
                    .put("CityId", 440100).put("CarTitle", title + " " + k).put("SalePrice", 6.5).put("WholesalePrice", 5.5)
                    .put("DrivingMileage", "3").put("RegisteDate", "2020-5").put("CarColor", "白色")
                    .put("CarPhotoList", new JSONArray().put(photo).put(photo));
            // Each publish must answer with "ret":1, or the test fails here instead of later in
            // the UI.
            assertTrue(api(11, car.toString()).contains("\"ret\":1"));
        }
    }

    // ---- the car list ----

    @Test
    public void carListShowsTheCarsAndOpensOne() {
        // Opened as a guest, so the rows hide the wholesale price.
        final Activity main = carList(null);
        // 广东 by default, newest first; prices, year, mileage, update time, photo; wholesale only for users
        assertEquals(Arrays.asList("大众 朗逸 2015款 1.6L 自动舒适版", "大众 速腾 2016款 1.4T 自动舒适型",
                "丰田 卡罗拉 2014款 1.6L 自动GL", "丰田 凯美瑞 2015款 2.0G 豪华版"), titles(main));
        // Child 0 is the list's header, so child 1 is the first car row.
        View row = list(main).getChildAt(1);
        List<String> shown = AppHost.texts(row);
        // For a guest the wholesale price is replaced by the 注册用户可见 text, while the sale price and
        // the year/mileage line still show.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("大众 朗逸 2015款 1.6L 自动舒适版", "￥5.8万", " 注册用户可见", "2019年/ 4.2万公里")));
        assertFalse(((TextView) row.findViewById(R.id.carcenter_item_time)).getText().toString().isEmpty());
        ImageView photo = (ImageView) row.findViewById(R.id.carcenter_item_poster);
        // The poster starts as the placeholder resource, and the wait passes only once the loaded
        // image has replaced it.
        AppHost.waitUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.bg_none_car_img);

        tapRow(main, list(main), "丰田 卡罗拉 2014款 1.6L 自动GL");
        Intent detail = started(main);
        // The detail screen is CarCenterActivity with type 22, given the tapped car's id.
        assertEquals(22, detail.getIntExtra("type", 0));
        assertEquals(3, detail.getIntExtra("carId", 0));
        assertTrue(AppHost.texts(AppHost.open(detail)).contains("车辆详情"));
    }

    @Test
    public void carListPagesByTwentyAndRefreshes() throws Exception {
        // 21 published cars plus the 4 seeded 广东 cars make 25, one more than a page of 20 plus a
        // second page of 5.
        publish("新车源", 21);
        Activity main = carList("13800000000");
        assertEquals(20, cars(main).size());
        // A logged-in user's row shows the wholesale price instead of the 注册用户可见 text.
        assertTrue(AppHost.texts(list(main).getChildAt(1)).contains("￥5.5万")); // a user sees the wholesale price

        loadMore(main);
        AppHost.waitUntil(() -> cars(main).size() > 20);
        // Counting distinct ids shows the second page added 5 new cars and repeated none of the
        // first 20.
        assertEquals(25, cars(main).stream().map(CarSimpleData::getCarId).distinct().count());
        // A third page request returns no more cars, and the list must keep its 25 rows.
        loadMore(main); // past the end: nothing more
        frames(main, 60);
        assertEquals(25, cars(main).size());

        // Waits more than a second so the next car is published at a later time than the earlier
        // ones, which the newest-first order needs to put it on top.
        Thread.sleep(1100);
        publish("又一辆", 1);
        list(main).setSelection(0); // back to the top, then pull down to refresh: page 1 again, the new car on top
        frames(main, 10);
        // Pulling down from the top of the list starts a refresh that reloads page 1.
        drag(list(main), 0, 400);
        assertTrue(cars(main).isEmpty()); // the old rows go at once: none is left on screen that the list no longer holds
        AppHost.waitUntil(() -> cars(main).size() == 20);
        assertEquals("又一辆 1", titles(main).get(0));
    }

    @Test
    public void carListStartsAtPageOneAfterAnotherListPagedOn() {
        // The main screen is opened without the car tab, so the other list can advance the shared
        // page index first.
        final Activity main = mainScreen("13800000000");
        tap(main, R.id.tab_1); // 信息: the wanted list pages on with the same page index
        final ListView wanted = (ListView) main.findViewById(R.id.listview_approval_buy);
        // More than 2 adapter items means rows besides the header and footer have arrived.
        AppHost.waitUntil(() -> wanted.getAdapter().getCount() > 2);
        wanted.setSelection(wanted.getCount() - 1);
        frames(main, 10);
        ((ViewGroup) wanted.getChildAt(wanted.getChildCount() - 1)).getChildAt(0).performClick(); // 查看更多
        frames(main, 30);

        tap(main, R.id.tab_2);
        waitLoaded(main);
        // Only the 4 seeded cars appear, showing the car list asked for page 1 and not the page
        // the other list reached.
        assertEquals(4, cars(main).size());
    }

    // ---- the list's filters ----

    @Test
    public void regionFilterPicksCountryProvinceCityAndLocatesMe() throws Exception {
        Activity main = carList("13800000000");
        // title_button opens the region panel, which starts a location lookup whose result lands
        // in the locating text.
        tap(main, R.id.title_button);
        final TextView located = (TextView) main.findViewById(R.id.locationport_locatingtv);
        AppHost.waitUntil(() -> located.getText().toString().equals("佛山")); // the device at 23.02N 113.12E, GetCityByLocation
        frames(main, 10);
        List<NumberPicker> wheels = wheels(main.findViewById(R.id.locationport_picker_view), new ArrayList<NumberPicker>());
        // The wheels start at the located city, 广东 on the province wheel and 佛山 on the city wheel.
        assertEquals("广东", wheels.get(0).getDisplayedValues()[wheels.get(0).getValue()]);
        assertEquals("佛山", wheels.get(1).getDisplayedValues()[wheels.get(1).getValue()]);

        // 不限 drops the region, so all 5 seeded cars show and the request carries only PageIndex.
        tap(main, R.id.locationport_btnhot1); // 不限
        waitLoaded(main);
        assertTrue(AppHost.texts(main).contains("全国  "));
        assertEquals(5, cars(main).size());
        assertEquals("{\"PageIndex\":1}", CarParamDataTool.getRequestParam());

        tap(main, R.id.title_button);
        // The province wheel is turned first, since its listener refills the city wheel that is
        // turned next.
        turn(wheels.get(0), "北京");
        turn(wheels.get(1), "不限");
        tap(main, R.id.locationport_confirm);
        waitLoaded(main);
        assertEquals(Arrays.asList("本田 雅阁 2016款 2.0L 舒适版"), titles(main));
        tap(main, R.id.tab_0);
        // Switching tabs away and back rebuilds the list's view, and the region label must come
        // back from the stored choice.
        tap(main, R.id.tab_2); // the list's view is built again from the stored choice
        assertTrue(AppHost.texts(main).contains("北京  "));
        assertEquals("{\"PageIndex\":1,\"ProvinceId\":110000}", CarParamDataTool.getRequestParam());

        tap(main, R.id.title_button);
        wheels = wheels(main.findViewById(R.id.locationport_picker_view), new ArrayList<NumberPicker>());
        assertEquals("北京", wheels.get(0).getDisplayedValues()[wheels.get(0).getValue()]);
        // Tapping the located city selects it as the region, so confirming filters by city 440600
        // and shows only the 2 seeded cars there.
        tap(main, R.id.locationport_locatingtv); // back to the located city
        tap(main, R.id.locationport_confirm);
        waitLoaded(main);
        assertTrue(AppHost.texts(main).contains("佛山  "));
        assertEquals(Arrays.asList("大众 朗逸 2015款 1.6L 自动舒适版", "大众 速腾 2016款 1.4T 自动舒适型"), titles(main));
        assertTrue(CarParamDataTool.getRequestParam().contains("\"CityId\":440600"));
    }

    @Test
    public void brandAgePriceAndSortFilterTheList() throws Exception {
        final Activity main = carList("13800000000");
        // the publish screen's brand list has no 不限 row; the list's own brand filter still picks the brand tapped
        tap(main, R.id.tab_add);
        tap(main, R.id.main_depart_car);
        // Opening the publish screen first checks that its brand list, which has no 不限 row, does
        // not change the list's own brand filter.
        AppHost.open(started(main));
        Button brand = (Button) main.findViewById(R.id.carcenter_filter_brand);
        tap(main, R.id.carcenter_filter_brand);
        tapRow(main, (ListView) main.findViewById(R.id.brandport_brand_listview), "丰田");
        tapRow(main, (ListView) main.findViewById(R.id.brandport_serial_listview), "卡罗拉");
        tapRow(main, (ListView) main.findViewById(R.id.brandport_model_listview), "2014款 1.6L 自动GL");
        waitLoaded(main);
        assertEquals("丰田卡罗拉2014款 1.6L 自动GL", brand.getText().toString());
        assertEquals(Arrays.asList("丰田 卡罗拉 2014款 1.6L 自动GL"), titles(main));
        // Choosing brand, series and model puts all three ids into the request in that order.
        assertTrue(CarParamDataTool.getRequestParam().contains("\"BrandId\":2,\"SerialId\":21,\"ModelId\":211"));
        tap(main, R.id.carcenter_filter_brand);
        // 不限 on the brand list clears the choice, and the button goes back to 全部品牌.
        tapRow(main, (ListView) main.findViewById(R.id.brandport_brand_listview), "不限");
        waitLoaded(main);
        assertEquals("全部品牌", brand.getText().toString());

        tap(main, R.id.carcenter_filter_age);
        // No seeded car is under 3 years old, so only the empty-result text can end the wait.
        tap(main, R.id.ageport_btnhot5); // 3年以内: the seed's cars are older
        waitFor(main, "暂无满足搜索条件的汽车信息");
        assertTrue(AppHost.texts(main).contains("0-3年"));
        tap(main, R.id.carcenter_filter_age);
        tap(main, R.id.ageport_btnhot7); // 8年以内
        // With the 8-year limit all 4 seeded 广东 cars return.
        AppHost.waitUntil(() -> cars(main).size() == 4);

        tap(main, R.id.carcenter_filter_price);
        tap(main, R.id.priceport_btnhot5); // 5-8万
        waitLoaded(main);
        assertTrue(AppHost.texts(main).contains("5-8万"));
        assertEquals(Arrays.asList("大众 朗逸 2015款 1.6L 自动舒适版", "丰田 卡罗拉 2014款 1.6L 自动GL"), titles(main));
        // The 5-8万 price band is sent as MaxPrice 8 and MinPrice 5 and leaves 2 of the 4 cars.
        assertTrue(CarParamDataTool.getRequestParam().contains("\"MaxPrice\":8,\"MinPrice\":5"));

        tap(main, R.id.carcenter_filter_sort);
        // Only one filter panel is open at a time: tapping brand while sort is open closes sort
        // and marks the brand button orange.
        tap(main, R.id.carcenter_filter_brand); // the sort panel closes, the brand panel opens: its button lights up
        assertEquals(main.getResources().getColor(R.color.orange), brand.getCurrentTextColor());
        // Confirming without a change closes the brand panel so the sort panel can be opened.
        tap(main, R.id.brandport_confirm);
        tap(main, R.id.carcenter_filter_sort);
        tap(main, R.id.sortport_btn3); // 价格最高
        waitLoaded(main);
        assertTrue(AppHost.texts(main).contains("价格最高"));
        // 价格最高 sorts by price from highest down, so the two cars swap places.
        assertEquals(Arrays.asList("丰田 卡罗拉 2014款 1.6L 自动GL", "大众 朗逸 2015款 1.6L 自动舒适版"), titles(main));
    }

    // ---- 更多筛选 ----

    static Activity moreFilters(Activity main) {
        // right_button (筛选) starts the more-filters screen, which is CarCenterActivity with type
        // 21.
        tap(main, R.id.right_button); // 筛选
        Activity filter = AppHost.next(main);
        assertEquals(21, filter.getIntent().getIntExtra("type", 0));
        return filter;
    }

    static void waitCount(Activity filter, String text) {
        // The submit button's text carries the current match count, so waiting on the exact text
        // waits for the count request to finish.
        final Button submit = (Button) filter.findViewById(R.id.filter_view_car);
        AppHost.waitUntil(() -> submit.getText().toString().equals(text));
    }

    /** Drags the upper thumb of a slider (its bar laid out) down to the mark at index. */
    static void slideMaxTo(Activity filter, int layout, int index) {
        // The layout's first child is the slider, and its third child is the upper thumb.
        ViewGroup picker = (ViewGroup) ((ViewGroup) filter.findViewById(layout)).getChildAt(0);
        final View max = picker.getChildAt(2);
        // At rest the upper thumb sits at the right end, so its x is known only once the bar has
        // been measured.
        AppHost.waitUntil(() -> max.getX() > 0); // placed once the bar's width is known
        // Because the thumb starts at the bar's end, its x gives the bar width.
        int barWidth = Math.round(max.getX());
        // Marks lie barWidth/11 apart (integer division), so the drag moves from the end to mark
        // index; e.g. width 1100 and index 3 give dx = 300 − 1100 = −800.
        drag(max, index * (barWidth / 11) - barWidth, 0);
    }

    @Test
    public void moreFiltersCountTheCarsAndApplyToTheList() {
        Activity main = carList("13800000000");
        Activity filter = moreFilters(main);
        // The first count covers the default 广东 region with no other filter.
        waitCount(filter, "查看4条车源"); // 广东
        slideMaxTo(filter, R.id.filter_price_layout, 3); // price up to 8万
        waitCount(filter, "查看2条车源");
        tap(filter, R.id.color_btn4); // 白色
        waitCount(filter, "查看1条车源");
        tap(filter, R.id.tag_btn2); // 1.1L-1.6L
        tap(filter, R.id.tag_btn11); // 国五
        waitCount(filter, "查看1条车源");
        slideMaxTo(filter, R.id.filter_miles_layout, 4); // up to 4万公里
        waitCount(filter, "查看0条车源");
        // The request keeps a fixed key order and sends the chosen chips by code, e.g.
        // Displacement 2 and EmissionStandard 5, next to MinPrice 0 and MinMileage 0 from the
        // sliders.
        assertEquals("{\"PageIndex\":1,\"ProvinceId\":440000,\"MaxPrice\":8,\"MinPrice\":0,\"Color\":\"白色\",\"Displacement\":2,"
                + "\"EmissionStandard\":5,\"MinMileage\":0,\"MaxMileage\":4}", CarParamDataTool.getRequestParam());

        tap(filter, R.id.filter_area);
        tap(filter, R.id.locationport_btnhot2); // 北京
        assertEquals("北京", ((Button) filter.findViewById(R.id.filter_area)).getText().toString());
        // 清空 clears every filter but the region, so the count rises to 1 for 北京.
        tap(filter, R.id.filter_reset); // 清空: all but the region
        waitCount(filter, "查看1条车源");
        assertFalse(filter.findViewById(R.id.color_btn4).isSelected());
        tap(filter, R.id.filter_brand);
        tapRow(filter, (ListView) filter.findViewById(R.id.brandport_brand_listview), "本田");
        // 不限 on the series list keeps only the brand, and the button shows just the brand name.
        tapRow(filter, (ListView) filter.findViewById(R.id.brandport_serial_listview), "不限");
        waitCount(filter, "查看1条车源");
        assertEquals("本田", ((Button) filter.findViewById(R.id.filter_brand)).getText().toString());
        tap(filter, R.id.color_btn1); // 黑色

        // 看车去 closes the screen and sends the list back to page 1 with the chosen filters.
        tap(filter, R.id.filter_view_car); // 看车去
        assertTrue(filter.isFinishing());
        waitLoaded(main);
        assertEquals(Arrays.asList("本田 雅阁 2016款 2.0L 舒适版"), titles(main));
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("北京  ", "本田")));
    }

    @Test
    public void moreFiltersReloadTheListFromPageOne() throws Exception {
        publish("新车源", 21);
        final Activity main = carList("13800000000");
        loadMore(main);
        AppHost.waitUntil(() -> cars(main).size() == 25);
        Activity filter = moreFilters(main);
        // The count covers all 25 matches, not just the rows already loaded.
        waitCount(filter, "查看25条车源");
        tap(filter, R.id.filter_view_car); // 看车去, nothing changed
        AppHost.waitUntil(() -> !cars(main).isEmpty());
        frames(main, 30);
        // Even with no change the list reloads from page 1, so only the first 20 of the 25 cars
        // remain.
        assertEquals(20, cars(main).size());
    }

    // ---- a car's detail ----

    /** Taps the car's row in the list; its detail, loaded. */
    static Activity detail(Activity main, String title) {
        // The started detail activity is taken from the tapped list.
        tapRow(main, list(main), title);
        Activity detail = AppHost.next(main);
        final TextView phone = (TextView) detail.findViewById(R.id.cardetail_linkphone), dealer = (TextView) detail.findViewById(R.id.cardetail_dealer_name);
        // The title, the contact phone and the dealer name fill in separately, so all three are
        // waited for before the detail counts as loaded.
        AppHost.waitUntil(() -> AppHost.texts(detail).contains(title) && phone.length() > 0 && dealer.length() > 0); // the car, its poster, its dealer
        frames(detail, 20);
        return detail;
    }

    /**
     * Returns the index of the dot drawn with the selected resource, or -1 if none is selected.
     */
    static int dot(Activity detail) {
        ViewGroup dots = (ViewGroup) detail.findViewById(R.id.cardetail_page_indexer);
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.dot_selected) {
                return i;
            }
        }
        return -1;
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.navigation_bar_title)).getText().toString();
    }

    @Test
    public void carDetailShowsTheCarAndItsPhotos() throws Exception {
        // One published car is needed, whose photos go through the upload path.
        publish("新车源", 1);
        Activity main = carList("13800000001");
        Activity detail = detail(main, "大众 朗逸 2015款 1.6L 自动舒适版");
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).containsAll(Arrays.asList("车辆详情", "发布时间: 2026年12月16日",
                "￥5.8 万", "￥4.9 万", "2019年06月01日", "4.2 万公里", "佛山", "1.6 L", "国五", "白色", "倒车雷达,定速巡航,多功能方向盘",
                "张伟", "13800000000", "顺德好车行", "本车支持看车宝，预约看车更放心")));
        // One dot per photo: the seeded 朗逸 has three.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.cardetail_page_indexer)).getChildCount());
        assertEquals(0, dot(detail));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.cardetail_view_pager);
        // setCurrentItem stands for a swipe; the frames let the page change reach the dot
        // indicator.
        pager.setCurrentItem(1); // a swipe
        frames(detail, 40);
        assertEquals(1, dot(detail));
        detail.finish();

        detail = detail(main, "新车源 1"); // published later: its photo was uploaded
        pager = (ViewPager) detail.findViewById(R.id.cardetail_view_pager);
        // Clicking the second page opens the photo viewer at that photo, so its title reads 2 / 2.
        pager.getChildAt(1).performClick();
        final Activity photos = AppHost.next(detail);
        assertEquals("2 / 2", title(photos));
        final ViewPager big = (ViewPager) photos.findViewById(R.id.photoexplore_view_pager);
        AppHost.waitUntil(() -> shadowOf(((ImageView) big.getChildAt(1)).getDrawable()).getCreatedFromResId() != R.drawable.bg_none_car_img);
        tap(photos, R.id.photoexplore_pre);
        assertEquals("1 / 2", title(photos));
        tap(photos, R.id.photoexplore_next);
        assertEquals("2 / 2", title(photos));
        // Saving needs mounted external storage, which Robolectric reports as unmounted unless
        // set.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(photos, R.id.photoexplore_save);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The picture is written to an obbetix folder under the public Pictures directory, and
        // exactly one file is expected there.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "obbetix").listFiles();
        assertEquals(1, saved.length);
        photos.finish();
        // Opening the same photo again must save as well when the image is served from Glide's
        // memory cache rather than decoded anew.
        pager.getChildAt(1).performClick(); // again: the picture now comes from Glide's memory cache
        final Activity again = AppHost.next(detail);
        final ViewPager big2 = (ViewPager) again.findViewById(R.id.photoexplore_view_pager);
        AppHost.waitUntil(() -> shadowOf(((ImageView) big2.getChildAt(1)).getDrawable()).getCreatedFromResId() != R.drawable.bg_none_car_img);
        tap(again, R.id.photoexplore_save);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void carDetailFavouriteShareCallChatProfileAndStore() {
        Activity main = carList("13800000001"); // 李强, who keeps 张伟's 朗逸 among his favourites
        Activity detail = detail(main, "大众 朗逸 2015款 1.6L 自动舒适版");
        View favourite = detail.findViewById(R.id.right_btn_collect);
        // The starting favourite state comes from the server, so the wait checks it is selected
        // before it is toggled.
        AppHost.waitUntil(() -> favourite.isSelected());
        tap(detail, R.id.right_btn_collect);
        AppHost.waitUntil(() -> !favourite.isSelected());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        tap(detail, R.id.right_btn_collect);
        AppHost.waitUntil(() -> favourite.isSelected());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        tap(detail, R.id.right_btn_share);
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("微信好友", "朋友圈", "QQ")));
        tap(detail, R.id.share_wechat);
        assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast()); // no WeChat on the device
        // A failed share closes the share panel, so its choices no longer show.
        assertFalse(AppHost.texts(detail).contains("朋友圈"));
        tap(detail, R.id.right_btn_share);
        tap(detail, R.id.share_qq);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast()); // nor QQ

        tap(detail, R.id.cardetail_makecall1);
        // The call action sheet shows the dealer's number before anything is dialled.
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("13800000000"));
        confirmActionSheet(detail);
        Intent dial = started(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());

        tap(detail, R.id.cardetail_sendmsg);
        Intent chat = started(detail);
        // The chat intent carries only a URI, so it is resolved to its activity class before
        // AppHost.open can start it.
        chat.setClassName(detail, detail.getPackageManager().resolveActivity(chat, 0).activityInfo.name); // rong://…/conversation/private
        assertEquals("6b1f3c2a8d4e4f5a9b6c1a2b3c4d5e01", chat.getData().getQueryParameter("targetId"));
        assertTrue(AppHost.texts(AppHost.open(chat)).contains("张伟(顺德好车行)"));

        tap(detail, R.id.cardetail_personalinfo);
        Intent profile = started(detail);
        // The profile screen uses type 41.
        assertEquals(41, profile.getIntExtra("type", 0));
        assertTrue(AppHost.texts(AppHost.open(profile)).contains("张伟"));

        tap(detail, R.id.cardetail_enter_store);
        Intent store = started(detail);
        // The store screen uses type 24 and receives dealer 1's id.
        assertEquals(24, store.getIntExtra("type", 0));
        assertEquals(1, store.getIntExtra("dealerId", 0));
        Activity shop = AppHost.open(store);
        waitFor(shop, "佛山市顺德区好车行汽车贸易有限公司");
    }

    /**
     * Searches only the direct children of the bottom bar and returns null until a BookCarBtn has
     * been added, which is why booking waits on it.
     */
    static BookCarBtn bookButton(Activity detail) {
        ViewGroup round = (ViewGroup) detail.findViewById(R.id.cardetail_bottombarround);
        for (int i = 0; i < round.getChildCount(); i++) {
            if (round.getChildAt(i) instanceof BookCarBtn) {
                return (BookCarBtn) round.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void carDetailForTheLoggedOutItsOwnerAndACarGone() throws Exception {
        Activity main = carList(null);
        Activity detail = detail(main, "大众 朗逸 2015款 1.6L 自动舒适版");
        // A guest sees 注册用户可见 in place of the wholesale price and gets no edit or booking bar.
        assertTrue(AppHost.texts(detail).contains("注册用户可见"));
        assertFalse(detail.findViewById(R.id.right_btn_edit).isShown());
        assertFalse(detail.findViewById(R.id.cardetail_bottombarround).isShown());
        // Each of the four actions sends a guest to the log-in screen (type 45) instead of
        // performing it.
        for (int id : new int[] {R.id.right_btn_collect, R.id.cardetail_sendmsg, R.id.cardetail_personalinfo, R.id.cardetail_enter_store}) {
            tap(detail, id);
            assertEquals(45, started(detail).getIntExtra("type", 0)); // the log-in screen
        }

        main = carList("13800000000"); // 张伟, whose dealer sells the 朗逸
        detail = detail(main, "大众 朗逸 2015款 1.6L 自动舒适版");
        assertFalse(detail.findViewById(R.id.cardetail_bottombarround).isShown()); // no booking of one's own car
        assertTrue(detail.findViewById(R.id.right_btn_edit).isShown());
        // The owner's edit button opens the publish screen in edit mode (type 29) for car 1.
        tap(detail, R.id.right_btn_edit);
        Intent edit = started(detail);
        assertEquals(29, edit.getIntExtra("type", 0));
        assertEquals(1, edit.getIntExtra("carId", 0));
        waitFor(AppHost.open(edit), "车辆发布(修改)");

        // ActionType 4 on car 2 is sent straight to the server after the list loaded, so the list
        // still shows a car the server no longer has.
        api(23, "{\"UserId\":\"" + ZHANG_WEI + "\",\"CarId\":\"2\",\"ActionType\":4}"); // deleted meanwhile
        tapRow(main, list(main), "大众 速腾 2016款 1.4T 自动舒适型");
        waitFor(AppHost.next(main), "暂无该车源信息");
    }

    @Test
    public void leavingADetailBeforeItLoaded() throws Exception {
        Activity main = carList("13800000001");
        tapRow(main, list(main), "大众 朗逸 2015款 1.6L 自动舒适版");
        // The server's private state field is fetched by reflection to get the object it locks on.
        java.lang.reflect.Field state = AppHost.SERVER.getClass().getDeclaredField("state");
        state.setAccessible(true);
        // While this lock is held, server work that needs it must wait, so the detail is created,
        // left and destroyed before its data can arrive.
        synchronized (state.get(AppHost.SERVER)) { // a slow network: the stand-in answers only after the user left
            // A second instance is built from the started intent and taken through create, start
            // and resume with setup().
            org.robolectric.android.controller.ActivityController<CarCenterActivity> c =
                    org.robolectric.Robolectric.buildActivity(CarCenterActivity.class, started(main)).setup();
            c.get().onBackPressed();
            c.pause().stop().destroy();
        }
        // After the lock is released the server answers the destroyed screen; the sleep and the
        // frames let those late callbacks run.
        Thread.sleep(1000);
        frames(main, 30);
        // The main list must still be on screen after the late answers reach the destroyed detail.
        assertTrue(main.findViewById(R.id.carcenter_listview).isShown());
    }

    // ---- booking a viewing ----

    /** 李强 opens 张伟's 朗逸 (an assured dealer's car) and taps 预约看车; the booking screen. */
    static Activity booking() {
        // Logged in as dealer 2's user, looking at dealer 1's car, so the booking bar is offered.
        Activity main = carList("13800000001");
        final Activity detail = detail(main, "大众 朗逸 2015款 1.6L 自动舒适版");
        AppHost.waitUntil(() -> bookButton(detail) != null);
        bookButton(detail).performClick();
        Intent book = started(detail);
        // The booking screen is type 32; it is ready once the default deposit of 1000 shows.
        assertEquals(32, book.getIntExtra("type", 0));
        Activity order = AppHost.open(book);
        waitFor(order, "保证金: 1000.00 元");
        return order;
    }

    /** The days between the two ends of the slot shown ("start 至 end"). */
    static long days(Activity order) throws Exception {
        // The slot text is split into its two ends on " 至 ".
        String[] ends = ((TextView) order.findViewById(R.id.neworder_time)).getText().toString().split(" 至 ");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Both ends are parsed in the same default time zone, and the millisecond difference is
        // divided by a day; e.g. 172800000 ms gives 2.
        return (f.parse(ends[1]).getTime() - f.parse(ends[0]).getTime()) / 86400000L;
    }

    @Test
    public void bookAViewingOfAnAssuredDealersCar() throws Exception {
        Activity order = booking();
        assertTrue(AppHost.texts(order).containsAll(Arrays.asList("预约下单", "大众 朗逸 2015款 1.6L 自动舒适版", "佛山市顺德区大良街道二手车交易市场A12号")));
        // The default slot spans 2 days.
        assertEquals(2, days(order));
        tap(order, R.id.neworder_time2);
        assertEquals(4, days(order));
        // Each longer slot adds 2 days and 1000 to the deposit: 2→1000, 4→2000, 6→3000.
        assertTrue(AppHost.texts(order).contains("保证金: 2000.00 元"));
        tap(order, R.id.neworder_time3);
        assertEquals(6, days(order));
        assertTrue(AppHost.texts(order).contains("保证金: 3000.00 元"));
        // Going back to the first slot makes the booked amount 1000, which is checked on the order
        // at the end.
        tap(order, R.id.neworder_time1);

        tap(order, R.id.neworder_submit);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认提交预约?"));
        confirmActionSheet(order);
        // The submit runs against the server, so the success dialog is waited for.
        AppHost.waitUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("预约成功，等待卖家确认。"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button posts its work, so the looper is idled before the finish is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(order.isFinishing());

        // Method 60 lists the buyer's orders and method 61 the seller's, so both sides of the
        // booking can be checked.
        JSONArray bought = new JSONObject(api(60, "{\"UserId\":\"" + LI_QIANG + "\"}")).getJSONArray("data");
        JSONArray sold = new JSONObject(api(61, "{\"UserId\":\"" + ZHANG_WEI + "\"}")).getJSONArray("data");
        JSONObject booked = null;
        for (int i = 0; i < bought.length(); i++) {
            // Orders are matched by car id 1, the booked 朗逸.
            if (bought.getJSONObject(i).getInt("CarId") == 1) booked = bought.getJSONObject(i);
        }
        assertEquals(1000, booked.getDouble("Amount"), 0);
        // The seller's first order must be the same order the buyer placed.
        assertEquals(booked.getString("OrderId"), sold.getJSONObject(0).getString("OrderId"));
    }

    @Test
    public void bookingACarTakenOffSaleMeanwhile() throws Exception {
        Activity order = booking();
        // ActionType 2 on car 1 takes the car off sale after the booking screen opened.
        api(23, "{\"UserId\":\"" + ZHANG_WEI + "\",\"CarId\":\"1\",\"ActionType\":2}"); // 张伟 takes it off sale
        tap(order, R.id.neworder_submit);
        confirmActionSheet(order);
        AppHost.waitUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该车源已下架"));
        // A refused booking leaves the screen open.
        assertFalse(order.isFinishing());
    }
}
