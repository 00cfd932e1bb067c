/*
 * Robolectric tests that drive the app's three publish forms end to end: the car form, the wanted
 * notice and the wholesale notice. Each test resets the backend seed and the shared list state,
 * launches the app, logs in and opens a form from the main screen's add banner. It then fills the
 * form through the static helpers and checks either the success dialog and the lists that show the
 * result, or the warning banner that each incomplete submit raises. Almost every tap is followed
 * by settle() or AppHost.waitUntil, so that posted work, uploads and server answers finish on the
 * main looper before the next step. Photo helpers write real JPEGs under the activity's external
 * files dir and count finished uploads by reading each slot's progress field.
 */
package obbetix.com.cn.depart;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obbetix.AppHost;
import obbetix.com.cn.activity.DepartCarActivity;
import obbetix.com.cn.approval.ApprovalFragment;
import obbetix.com.cn.center.CarParamDataTool;
import obbetix.com.cn.obbetix.R;
import obbetix.customview.WarningHint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing, logged in as the seed's dealer: a car (DepartCarActivity 29, also editing one's own),
 * a wanted notice (30) and a wholesale notice (31), each then found where the app lists it; and the
 * forms' own checks in their order.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartJobsTest {

    /**
     * The seven photo slots of the form's header, in layout order. album and camera index into
     * this array by slot number, and uploaded walks all of it to count finished photos.
     */
    static final int[] SLOTS = {R.id.departcart_header_img1, R.id.departcart_header_img2, R.id.departcart_header_img3,
            R.id.departcart_header_img4, R.id.departcart_header_img5, R.id.departcart_header_img6, R.id.departcart_header_img7};
    /**
     * Running count of JPEGs written. It gives each file a unique name and each bitmap its own
     * colour, and nothing here resets it between tests.
     */
    static int shots;

    @Before
    public void seed() {
        // Runs before each test so that one test's publishes and list positions don't carry into
        // the next.
        freshStart();
        // Marks external storage as mounted, so the getExternalFilesDir paths that the photo
        // helpers write to are available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The backend's seed data, and the lists' process-wide region, page and tab as on a new start of the app. */
    public static void freshStart() {
        AppHost.reset();
        // These fields are static and outlive any activity. Without this reset, a previous test's
        // page, region or tab would shape the lists this test reads.
        CarParamDataTool.pageIndex = 1;
        CarParamDataTool.provinceId = 440000;
        CarParamDataTool.cityId = 0;
        CarParamDataTool.area = "广东";
        ApprovalFragment.selectedTag = 1;
    }

    /** The app launched (splash → welcome), then logged in; the main screen. */
    public static Activity start() {
        // Resolves the launcher intent from the package manager, as a real launch would.
        // AppHost.next then returns the screen that the launch activity started, before logIn.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppHost.next(AppHost.open(launch));
        return AppHost.logIn();
    }

    public static void settle() {
        // Advances the main looper's clock by 600 ms and runs the posted and delayed work that
        // falls due within that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Scrolls the list until a row shows the text; returns that row. */
    public static View shown(ListView list, String text) {
        // Selects each position in turn and idles briefly so the list lays out rows around it.
        // Only laid-out children can be searched, so this scrolling is what makes off-screen rows
        // reachable. The first child whose texts contain the string is returned, so a short text
        // can match an earlier row.
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int k = 0; k < list.getChildCount(); k++)
                if (AppHost.texts(list.getChildAt(k)).toString().contains(text)) return list.getChildAt(k);
        }
        // Reached only when no row matched at any position.
        throw new AssertionError("no row " + text);
    }

    /** Taps the list's row that shows the text (the brand, serial and model panels). */
    static void tap(Activity a, int listId, String text) {
        ListView list = a.findViewById(listId);
        View v = shown(list, text);
        // Recovers the adapter position from the view, so that performItemClick gets the same
        // position and id a real tap would.
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        settle();
    }

    static void car(Activity a, String brand, String serial, String model) {
        tap(a, R.id.brandport_brand_listview, brand);
        tap(a, R.id.brandport_serial_listview, serial);
        // A null model skips the third panel; the wanted form is filled with brand and serial
        // only.
        if (model != null) tap(a, R.id.brandport_model_listview, model);
    }

    /** The form's row of the index (below the photo header), scrolled to. */
    static View row(ListView list, int index) {
        // Form rows come after the header views, so index 0 is the first form row. getChildAt
        // counts only laid-out rows, so the first visible position is subtracted. Example: with
        // one header, index 6 is position 7; if the list then shows from position 5, child 2 is
        // returned.
        int position = list.getHeaderViewsCount() + index;
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void select(ListView list, int index) {
        // Taps the row's select area, which opens the picker or panel for that row; settle lets it
        // appear.
        row(list, index).findViewById(R.id.departcar_listitem_type_select).performClick();
        settle();
    }

    /** Into the row's text box (which takes the focus from the one before). */
    static void type(ListView list, int index, String text) {
        View r = row(list, index);
        // Picks the single-line box when the row's edit area is shown, and otherwise the long text
        // box, as used for the description.
        EditText e = r.findViewById(r.findViewById(R.id.departcar_listitem_type_edit).isShown()
                ? R.id.departcar_listitem_edittext : R.id.departcar_listitem_longtext);
        e.requestFocus();
        e.setText(text);
        settle();
    }

    static String label(ListView list, int index) {
        View r = row(list, index);
        // Select rows hold their value in the label and typed rows in the edit text, so the same
        // call reads either kind of row.
        TextView t = r.findViewById(r.findViewById(R.id.departcar_listitem_type_select).isShown()
                ? R.id.departcar_listitem_label : R.id.departcar_listitem_edittext);
        return t.getText().toString();
    }

    /** Turns the shown picker's wheels to the texts, then taps its 确定. */
    static void wheel(Activity a, String... values) {
        // Collects the shown wheels in layout order, so values[i] goes to the i-th visible wheel.
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(a.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++)
            wheels.get(i).setValue(Arrays.asList(wheels.get(i).getDisplayedValues()).indexOf(values[i]));
        a.findViewById(R.id.pickerview_confirmbtn).performClick();
        settle();
    }

    private static void wheels(View v, List<NumberPicker> out) {
        // Depth-first search; once a shown picker is matched, its own children are not searched.
        if (v instanceof NumberPicker && v.isShown()) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
    }

    /** 发布 at the end of the form, scrolled to only when it is off the screen. */
    static void publishButton(ListView list) {
        View b = list.findViewById(R.id.departcart_footer_confirm);
        // The footer exists as a child only while it is laid out, so the lookup gives null when it
        // is scrolled away. Selecting the last position brings it in before the second lookup.
        if (b == null || !b.isShown()) {
            list.setSelection(list.getCount() - 1);
            settle();
            b = list.findViewById(R.id.departcart_footer_confirm);
        }
        b.performClick();
        settle();
    }

    /** 发布 tapped: the warning banner it shows over the form. */
    static String refused(Activity a, ListView list) {
        // Because this goes through publishButton, the list is left scrolled to the footer. That
        // is why callers scroll back to the top before tapping photo slots again.
        publishButton(list);
        ViewGroup root = a.findViewById(R.id.root_layout);
        // Scans children from the last one, so the most recently added WarningHint wins if earlier
        // ones are still attached; its first text is the message.
        for (int i = root.getChildCount() - 1; i >= 0; i--)
            if (root.getChildAt(i) instanceof WarningHint) return AppHost.texts(root.getChildAt(i)).get(0);
        // Null means no banner appeared, for example when the form was accepted.
        return null;
    }

    /** 发布 tapped on a complete form: the answer's dialog, confirmed. */
    static void published(ListView list) {
        publishButton(list);
        // The answer comes from the backend asynchronously, so this waits for a showing dialog
        // that mentions 发布. The exact assertion that follows then pins it to the success text.
        AppHost.waitUntil(() -> dialog() != null && dialog().isShowing() && dialogText().contains("发布"));
        assertEquals("[发布成功, 确定]", dialogText());
        confirm();
    }

    static Dialog dialog() {
        // Robolectric's latest dialog stays set after dismissal, which is why waits also check
        // isShowing.
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        // All texts of the dialog flattened to a list string, such as "[发布成功, 确定]", which is the
        // form the assertions compare.
        return AppHost.texts(dialog().getWindow().getDecorView()).toString();
    }

    static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted before the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    /** 发布 in the main screen's banner, then one of its three buttons. */
    static Activity publish(Activity main, int button) {
        // tab_add opens the publish banner. The button id then picks the car, wanted or wholesale
        // form, and AppHost.next returns the activity that the tap started.
        main.findViewById(R.id.tab_add).performClick();
        settle();
        main.findViewById(button).performClick();
        return AppHost.next(main);
    }

    /** A home tile's screen, once it shows the text. */
    static Activity tile(Activity main, int tile, String text) {
        // Switches to the home tab first so the tile is on screen, then waits for the text because
        // the tile's list loads asynchronously.
        main.findViewById(R.id.tab_0).performClick();
        settle();
        main.findViewById(tile).performClick();
        Activity a = AppHost.next(main);
        AppHost.waitUntil(() -> AppHost.texts(a).toString().contains(text));
        return a;
    }

    /** Small JPEGs in the device's pictures, as the album holds them. */
    static ArrayList<String> photos(Activity a, int n) throws Exception {
        ArrayList<String> out = new ArrayList<>();
        // Each file takes the next shots number, so names don't repeat within a run. The paths are
        // returned in creation order, as the picker result lists them.
        for (int i = 0; i < n; i++) out.add(jpeg(new File(a.getExternalFilesDir("Pictures"), "car" + (++shots) + ".jpg")).getPath());
        return out;
    }

    static File jpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Fills the bitmap with one opaque colour that steps by 0x203040 per shot, so photos
        // differ; for example, shots 2 gives 0xff000000 + 0x406080 = 0xff406080.
        b.eraseColor(0xff000000 + shots * 0x203040);
        // try-with-resources closes the stream, so the file is complete before the app reads it.
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /** A photo slot tapped, 从手机相册选取, the picker's answer; then their uploads. */
    static void album(Activity depart, int slot, ArrayList<String> paths, boolean wait) {
        depart.findViewById(SLOTS[slot]).performClick();
        // actionsheet2 is the album entry in the action sheet shown by the slot tap.
        dialog().findViewById(R.id.actionsheet2).performClick();
        Intent pick = shadowOf(depart).getNextStartedActivityForResult().intent;
        // Answers the started pick request by hand, with the paths under SELECTED_PHOTOS, as the
        // form's activity result.
        shadowOf(depart).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        // Waits for slot plus the new count to finish; for example, slot 0 with 6 paths waits
        // until 6 photos are done. Passing false lets a test submit while uploads are still
        // running.
        if (wait) AppHost.waitUntil(() -> uploaded(depart) == slot + paths.size());
    }

    /** 拍照: the camera writes its picture to the file it was given and answers with no data. */
    static void camera(Activity depart, int slot) throws Exception {
        depart.findViewById(SLOTS[slot]).performClick();
        dialog().findViewById(R.id.actionsheet1).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(depart).getNextStartedActivityForResult();
        // Checks that a capture request was sent, then writes a JPEG at the path from its
        // EXTRA_OUTPUT URI. Returning null data means the form must read the picture from that
        // file.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        jpeg(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(depart).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // One new photo in the slot means slot + 1 finished photos in all.
        AppHost.waitUntil(() -> uploaded(depart) == slot + 1);
    }

    /** The photos that show their upload done (no progress overlay); the add slot after them, which has none either, left out. */
    static int uploaded(Activity a) {
        // Starts at -1 because the visible add slot also has no progress overlay and so is counted
        // once. Example: five photos done plus the add slot counts 6 and returns 5. The progress
        // field is read by reflection as a float, with 1 meaning done.
        int done = -1;
        for (int slot : SLOTS) {
            View b = a.findViewById(slot);
            // Hidden slots are skipped, so only the photos and the add slot are counted.
            if (b.getVisibility() == View.VISIBLE && (float) ReflectionHelpers.getField(b, "progress") >= 1f) done++;
        }
        return done;
    }

    @Test
    public void publishCar() throws Exception {
        Activity main = start();
        Activity depart = publish(main, R.id.main_depart_car);
        ListView list = depart.findViewById(R.id.departcar_listview);
        assertTrue(AppHost.texts(depart).contains("最少上传5张,最多上传20张."));
        // Six photos from the album fill slots 0 to 5.
        album(depart, 0, photos(depart, 6), true);

        // a photo tapped: the viewer in edit mode; its delete icon takes it out
        depart.findViewById(SLOTS[1]).performClick();
        // The photo tap starts the viewer for a result. Opening it from that intent lets the test
        // feed the viewer's result back by hand.
        ShadowActivity.IntentForResult open = shadowOf(depart).getNextStartedActivityForResult();
        Activity viewer = AppHost.open(open.intent);
        assertTrue(AppHost.texts(viewer).contains("2 / 6"));
        // In the viewer's edit mode, this tap removes the shown photo and drops the count from 2 /
        // 6 to 2 / 5.
        viewer.findViewById(R.id.photoexplore_save).performClick();
        assertTrue(AppHost.texts(viewer).contains("2 / 5"));
        viewer.findViewById(R.id.right_button).performClick(); // 完成
        // The viewer's result code and intent go back to the form as its activity result, which is
        // how the form learns of the removal.
        shadowOf(depart).receiveResult(open.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        settle();
        assertEquals(5, uploaded(depart));
        // Five photos plus the add slot take slots 0 to 5, so the last slot stays hidden.
        assertEquals(View.GONE, depart.findViewById(SLOTS[6]).getVisibility());

        // Row indices here: 0 car, 1 city, 2 mileage, 3 and 4 the colour wheels, 6 the
        // registration month, 12 emission, 15 sale price, 17 wholesale price, 19 description.
        select(list, 0);
        car(depart, "大众", "朗逸", "2015款 1.6L 自动舒适版");
        select(list, 1);
        // The city row opens a location panel, and locationport_btnhot3 picks one of its hot
        // cities.
        depart.findViewById(R.id.locationport_btnhot3).performClick(); // 广州
        settle();
        type(list, 2, "4.2");
        select(list, 3);
        wheel(depart, "白色");
        select(list, 4);
        wheel(depart, "深色");
        select(list, 6);
        wheel(depart, "2019年", "6月");
        select(list, 12);
        wheel(depart, "国五");
        type(list, 15, "6.8");
        type(list, 17, "5.5");
        // Once the car, registration month and prices are set, row 18 shows the valuation view.
        assertTrue(row(list, 18).findViewById(R.id.depart_list_itme_evalprice).isShown()); // the valuation
        // The car label joins brand, serial and model, and the two month wheels read back as
        // 2019-6.
        assertEquals("[大众朗逸2015款 1.6L 自动舒适版, 广州, 4.2, 白色, 深色, 2019-6, 国五]",
                Arrays.asList(label(list, 0), label(list, 1), label(list, 2), label(list, 3), label(list, 4), label(list, 6), label(list, 12)).toString());
        // the description typed last, 发布 tapped with the cursor still in it
        type(list, 19, "一手车，4S店保养，无事故，车况精品。");
        published(list);
        assertTrue(depart.isFinishing());

        // The row prefix expected in both lists: the car, both prices as ￥…万, and the year with
        // the 4.2 mileage as 万公里.
        String shown = "[大众朗逸2015款 1.6L 自动舒适版, 销售价:, ￥6.8万, 批发价:, ￥5.5万, 2019年/ 4.2万公里";
        main.findViewById(R.id.tab_2).performClick(); // the car list
        // startsWith is used because each row carries more texts after this prefix.
        AppHost.waitUntil(() -> AppHost.texts(shown(main.findViewById(R.id.carcenter_listview), "大众朗逸2015款")).toString().startsWith(shown));
        Activity onSale = tile(main, R.id.item_home_caronline, "大众朗逸2015款");
        assertTrue(AppHost.texts(shown(onSale.findViewById(R.id.caronsale_listview), "大众朗逸2015款")).toString().startsWith(shown));
    }

    @Test
    public void editOwnCar() throws Exception {
        Activity main = start();
        // what 在售车源's 修改 and the car page's edit icon open
        Intent edit = new Intent(main, DepartCarActivity.class).putExtra("type", 29).putExtra("carId", 1);
        Activity depart = AppHost.open(edit);
        ListView list = depart.findViewById(R.id.departcar_listview);
        // The stored car already has three uploaded photos, so the form is ready once three are
        // counted.
        AppHost.waitUntil(() -> uploaded(depart) == 3);
        assertTrue(AppHost.texts(depart).contains("车辆发布(修改)"));
        // The edit form shows the loaded car with spaces between brand, serial and model, and its
        // dates as year/month.
        assertEquals("[大众 朗逸 2015款 1.6L 自动舒适版, 佛山, 4.2, 白色, 2019/06, 2027/06, 2027/06, 2027, 5.8, 4.9]",
                Arrays.asList(label(list, 0), label(list, 1), label(list, 2), label(list, 3), label(list, 6), label(list, 7),
                        label(list, 8), label(list, 9), label(list, 15), label(list, 17)).toString());
        // two more photos by camera, a new price
        list.setSelection(0);
        // Scrolls back to the top so the header slots are laid out before camera taps them.
        settle();
        // Three stored photos fill slots 0 to 2, so the first new photo goes to slot 3 and the
        // next to slot 4.
        camera(depart, 3);
        camera(depart, 4);
        type(list, 15, "6.2");
        type(list, 17, "4.8");
        published(list);
        assertTrue(depart.isFinishing());

        // Reopening with the same intent loads the car from the backend again, so the new prices
        // show they were stored.
        Activity again = AppHost.open(edit);
        AppHost.waitUntil(() -> uploaded(again) == 5);
        ListView list2 = again.findViewById(R.id.departcar_listview);
        assertEquals("6.2 4.8", label(list2, 15) + " " + label(list2, 17));
        // 在售车源: still the dealer's two cars on sale, this one at its new price
        ListView onSale = tile(main, R.id.item_home_caronline, "大众 朗逸").findViewById(R.id.caronsale_listview);
        // Counts adapter items minus header and footer views, leaving only the cars.
        assertEquals(2, onSale.getAdapter().getCount() - onSale.getHeaderViewsCount() - onSale.getFooterViewsCount());
        assertTrue(AppHost.texts(shown(onSale, "大众 朗逸 2015款")).contains("￥6.2万"));
    }

    /** The own notice's 修改 in 我的需求 / 我的卖车: the row opened, 修改 confirmed. */
    static Activity editNotice(Activity mine, int listId, String text) {
        ListView list = mine.findViewById(listId);
        // expand_button opens the row's dock. The row is looked up again after settle because the
        // list may rebind its views, and dock2 is the edit button.
        shown(list, text).findViewById(R.id.expand_button).performClick();
        settle();
        shown(list, text).findViewById(R.id.dock2).performClick();
        assertTrue(dialogText().startsWith("[是否修改 "));
        confirm();
        // Returns the form that the confirmed edit started.
        return AppHost.next(mine);
    }

    @Test
    public void publishWanted() {
        Activity main = start();
        Activity depart = publish(main, R.id.main_depart_buy);
        ListView list = depart.findViewById(R.id.departcar_listview);
        assertTrue(AppHost.texts(depart).contains("急求发布"));
        select(list, 0);
        car(depart, "大众", "朗逸", null);
        // In this form, row 2 is the description.
        type(list, 2, "求购朗逸一台，三年以内，五万公里以内。");
        published(list);
        assertTrue(depart.isFinishing());

        main.findViewById(R.id.tab_1).performClick(); // 信息
        // The 信息 tab lists the notice as 急求, then brand and serial, then a comma and the
        // description.
        AppHost.waitUntil(() -> AppHost.texts(main).contains("急求 大众朗逸 ,求购朗逸一台，三年以内，五万公里以内。"));
        Activity mine = tile(main, R.id.item_home_infobuy, "急求 大众朗逸 ,求购朗逸一台，三年以内，五万公里以内。");

        // 修改: the form with the notice; the change takes its place
        Activity edit = editNotice(mine, R.id.myapprovalbuy_listview, "求购朗逸一台");
        assertTrue(AppHost.texts(edit).contains("急求发布(修改)"));
        ListView form = edit.findViewById(R.id.departcar_listview);
        type(form, 2, "求购朗逸一台，两年以内，三万公里以内。");
        published(form);
        Activity mine2 = tile(main, R.id.item_home_infobuy, "两年以内");
        // The old text is gone, so the edit replaced the notice rather than adding a second one.
        assertFalse(AppHost.texts(mine2).toString().contains("三年以内"));
    }

    @Test
    public void publishWholesale() throws Exception {
        Activity main = start();
        Activity depart = publish(main, R.id.main_depart_sell);
        ListView list = depart.findViewById(R.id.departcar_listview);
        assertTrue(AppHost.texts(depart).contains("最少上传1张,最多上传9张."));
        // The back arrow asks before leaving; the negative button keeps the form open.
        depart.findViewById(R.id.navigation_left).performClick();
        assertEquals("[是否退出急批发布?, 取消, 确定]", dialogText());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(depart.isFinishing());

        // Row indices here: 0 car, 2 mileage, 3 registration month, 4 emission, 5 wholesale price,
        // 6 valuation, 7 description.
        album(depart, 0, photos(depart, 2), true);
        select(list, 0);
        car(depart, "丰田", "卡罗拉", "2014款 1.6L 自动GL");
        type(list, 2, "5.6");
        select(list, 3);
        wheel(depart, "2019年", "8月");
        select(list, 4);
        wheel(depart, "国五");
        type(list, 5, "5.2");
        assertTrue(row(list, 6).findViewById(R.id.depart_list_itme_evalprice).isShown()); // the valuation
        type(list, 7, "卡罗拉急批，车况好，手续齐全。");
        published(list);
        assertTrue(depart.isFinishing());

        // The listed notice shows the month as its first day at midnight, the mileage in 万公里 and
        // the price as 【批发价格】 with 万.
        String shown = "急批 丰田卡罗拉2014款 1.6L 自动GL, 2019/08/01 00:00:00上牌, 5.6万公里, 国五, 【批发价格】5.2万, 卡罗拉急批，车况好，手续齐全。";
        main.findViewById(R.id.tab_1).performClick(); // 信息, its 急批 list
        settle();
        // Switches the 信息 tab to its 急批 list.
        main.findViewById(R.id.approval_title_sale).performClick();
        AppHost.waitUntil(() -> AppHost.texts(main).toString().contains(shown));
        Activity mine = tile(main, R.id.item_home_infosale, shown);

        // 修改: the form with the notice and its photos; the change takes its place
        Activity edit = editNotice(mine, R.id.listview_my_approval_sale, "卡罗拉急批");
        assertTrue(AppHost.texts(edit).contains("急批发布(修改)"));
        // The edit form loads the notice's two photos as already uploaded.
        assertEquals(2, uploaded(edit));
        ListView form = edit.findViewById(R.id.departcar_listview);
        // Waits for the valuation, which the edit form shows only after the notice has loaded.
        AppHost.waitUntil(() -> row(form, 6).findViewById(R.id.depart_list_itme_evalprice).isShown());
        assertEquals("丰田卡罗拉2014款 1.6L 自动GL 5.2", label(form, 0) + " " + label(form, 5));
        type(form, 5, "4.9");
        published(form);
        Activity mine2 = tile(main, R.id.item_home_infosale, "【批发价格】4.9万");
        assertFalse(AppHost.texts(mine2).toString().contains("【批发价格】5.2万"));
    }

    @Test
    public void carFormChecks() throws Exception {
        Activity depart = publish(start(), R.id.main_depart_car);
        ListView list = depart.findViewById(R.id.departcar_listview);
        // Only the first failing check is shown. Each assertion therefore reveals the next check
        // once the earlier ones pass, starting with the photo count.
        assertEquals("最少上传5张照片", refused(depart, list));
        // refused left the list at the footer, so it is scrolled back up to reach the photo
        // header.
        list.setSelection(0);
        settle();
        album(depart, 0, photos(depart, 5), true);
        assertEquals("请选择车辆信息", refused(depart, list));
        select(list, 0);
        car(depart, "大众", "朗逸", "2015款 1.6L 自动舒适版");
        assertEquals("请输入正确的里程", refused(depart, list));
        type(list, 2, "4..2"); // a slip on the keypad
        // Text that is not a valid number is refused just like an empty mileage.
        assertEquals("请输入正确的里程", refused(depart, list));
        type(list, 2, "4.2");
        assertEquals("请选择上牌时间", refused(depart, list)); // the colours only remind
        // With no valuation yet, 9 passes for now; once the valuation arrives it fails the
        // wholesale check.
        type(list, 17, "9"); // no valuation yet: taken as typed
        select(list, 6);
        wheel(depart, "2019年", "6月"); // fills 年检, 保险 and 车船税; the valuation comes
        assertEquals("销售价不能为0", refused(depart, list));
        // 1200 is above the 1000 万 cap on the sale price.
        type(list, 15, "1200");
        assertEquals("销售价不能大于 1000 万", refused(depart, list));
        type(list, 15, ""); // cleared: no price any more
        // A cleared price counts as 0.
        assertEquals("销售价不能为0", refused(depart, list));
        type(list, 15, "6.8");
        // With the sale price set, the wholesale 9 typed earlier is now compared with the
        // valuation and refused.
        assertEquals("批发价不能高于个人交易价最高价", refused(depart, list));
        // typed again, now above the valuation's dealer price: the dialog, then the field emptied
        type(list, 17, "9");
        assertEquals("批发价不能高于个人交易价最高价", refused(depart, list));
        assertEquals("[抱歉,您的批发价超出市场估值范围,请调整再填写., 确定]", dialogText());
        confirm();
        // After the out-of-range dialog is confirmed, the wholesale field is empty, so the next
        // check is the zero price.
        assertEquals("", label(list, 17));
        assertEquals("批发价不能为0", refused(depart, list));
        type(list, 17, "5.5");
        // Rows 21 and 22 are the contact name and phone; the name is emptied here so that its
        // check is reached.
        type(list, 21, "");
        assertEquals("联系人不能为空", refused(depart, list));
        type(list, 21, "张伟");
        // A seven-digit number is refused, while the 11-digit one below passes.
        type(list, 22, "1380000");
        assertEquals("联系电话格式有误", refused(depart, list));
        type(list, 22, "13800000000");
        assertEquals("最少输入10字符车辆概述", refused(depart, list));
        // 401 characters, built by replacing the nulls of a fresh char array, is refused as too
        // long.
        type(list, 19, new String(new char[401]).replace('\0', '好'));
        assertEquals("输入的车辆概述字数超出", refused(depart, list));
        type(list, 19, "一手车，4S店保养，无事故。");
        // one more photo; 发布 before its upload is done
        list.setSelection(0);
        settle();
        // One more photo at slot 5, without waiting for its upload.
        album(depart, 5, photos(depart, 1), false);
        // With every field valid, the pending upload is what blocks publishing.
        assertEquals("请等待图片上传完毕", refused(depart, list));
        // Five earlier photos plus this one.
        AppHost.waitUntil(() -> uploaded(depart) == 6);
        published(list);
    }

    @Test
    public void wantedFormChecks() {
        Activity depart = publish(start(), R.id.main_depart_buy);
        ListView list = depart.findViewById(R.id.departcar_listview);
        assertEquals("请选择车辆信息", refused(depart, list));
        select(list, 0);
        car(depart, "本田", "雅阁", null);
        // An empty description fails the minimum-length check.
        assertEquals("最少输入10字符车辆概述", refused(depart, list)); // nothing typed in it yet
        type(list, 2, new String(new char[401]).replace('\0', '好'));
        assertEquals("输入的车辆概述字数超出", refused(depart, list));
        type(list, 2, "求购雅阁，车况好即可。");
        // In this form, row 3 is the phone.
        type(list, 3, "138000");
        assertEquals("联系电话格式有误", refused(depart, list));
        depart.findViewById(R.id.navigation_left).performClick();
        assertEquals("[是否退出急求发布?, 取消, 确定]", dialogText());
        // Confirming the quit dialog finishes the form.
        confirm();
        assertTrue(depart.isFinishing());
    }

    @Test
    public void wholesaleFormChecks() throws Exception {
        Activity depart = publish(start(), R.id.main_depart_sell);
        ListView list = depart.findViewById(R.id.departcar_listview);
        assertEquals("最少上传1张照片", refused(depart, list));
        list.setSelection(0);
        settle();
        album(depart, 0, photos(depart, 1), true);
        assertEquals("请选择车辆信息", refused(depart, list));
        select(list, 0);
        car(depart, "大众", "速腾", "2016款 1.4T 自动舒适型");
        assertEquals("请输入正确的里程", refused(depart, list));
        type(list, 2, "3.1");
        // 12 is accepted for now because no valuation has arrived yet.
        type(list, 5, "12"); // no valuation yet: taken as typed
        assertEquals("请选择上牌时间", refused(depart, list));
        select(list, 3);
        wheel(depart, "2020年", "9月"); // the valuation comes
        assertEquals("请选择排放标准", refused(depart, list));
        select(list, 4);
        wheel(depart, "国五");
        // Once the valuation has come, the earlier 12 is above it.
        assertEquals("批发价不能高于个人交易价最高价", refused(depart, list));
        type(list, 5, "12");
        // Typing the price again above the valuation also shows the dialog; after it is confirmed
        // the field is emptied, so the zero check follows.
        assertEquals("批发价不能高于个人交易价最高价", refused(depart, list));
        assertEquals("[抱歉,您的批发价超出市场估值范围,请调整再填写., 确定]", dialogText());
        confirm();
        assertEquals("批发价不能为0", refused(depart, list));
        type(list, 5, "7.5");
        // Ten digits are refused; the 11-digit number below passes.
        type(list, 8, "1380000000");
        assertEquals("联系电话格式有误", refused(depart, list));
        type(list, 8, "13800000000");
        assertEquals("最少输入10字符车辆概述", refused(depart, list));
        // In this form, row 7 is the description.
        type(list, 7, new String(new char[401]).replace('\0', '好'));
        assertEquals("输入的车辆概述字数超出", refused(depart, list));
    }
}
