package obbetix.com.cn.depart;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.provider.MediaStore;
import android.view.ViewGroup;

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
import java.util.List;

import obbetix.AppHost;
import obbetix.com.cn.center.CarParamDataTool;
import obbetix.com.cn.approval.ApprovalFragment;
import obbetix.com.cn.activity.DepartCarActivity;
import obbetix.com.cn.obbetix.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DepartJobsTest {

    @Before
    public void seed() {
        AppHost.SERVER.reset();
        // as on a fresh start of the app: the lists' process-wide region, page and tab
        CarParamDataTool.pageIndex = 1;
        CarParamDataTool.provinceId = 440000;
        CarParamDataTool.cityId = 0;
        CarParamDataTool.area = "广东";
        ApprovalFragment.selectedTag = 1;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static Activity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppHost.next(AppHost.open(launch));
        return AppHost.logIn();
    }

    static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Scrolls the list to the item and returns its row. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls the list until a row shows the text; returns that row. */
    static View shown(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int k = 0; k < list.getChildCount(); k++)
                if (AppHost.texts(list.getChildAt(k)).toString().contains(text)) return list.getChildAt(k);
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the list row that shows the text. */
    static void tap(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View v = list.getChildAt(i - list.getFirstVisiblePosition());
            if (AppHost.texts(v).contains(text)) {
                list.performItemClick(v, i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static List<String> photos(Activity a, int n) throws Exception {
        List<String> out = new ArrayList<>();
        File dir = a.getExternalFilesDir("Pictures");
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff000000 + i * 0x203040);
            File f = new File(dir, "car" + i + ".jpg");
            FileOutputStream o = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
            o.close();
            out.add(f.getPath());
        }
        return out;
    }

    /** Turns the visible wheels under the panel to the texts, then taps its confirm button. */
    static void wheel(Activity a, int confirm, String... values) {
        View button = a.findViewById(confirm);
        List<NumberPicker> wheels = new ArrayList<>();
        wheels((ViewGroup) a.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            NumberPicker w = wheels.get(i);
            w.setValue(java.util.Arrays.asList(w.getDisplayedValues()).indexOf(values[i]));
        }
        button.performClick();
        settle();
    }

    private static void wheels(ViewGroup g, List<NumberPicker> out) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof NumberPicker && v.isShown()) out.add((NumberPicker) v);
            else if (v instanceof ViewGroup) wheels((ViewGroup) v, out);
        }
    }

    /** Taps the form's row (title index) and returns it. */
    static View select(ListView list, int index) {
        View r = row(list, list.getHeaderViewsCount() + index);
        r.findViewById(R.id.departcar_listitem_type_select).performClick();
        settle();
        return r;
    }

    /** Focuses the row's text box and types into it. */
    static void type(ListView list, int index, int id, String text) {
        EditText e = row(list, list.getHeaderViewsCount() + index).findViewById(id);
        e.requestFocus();
        e.setText(text);
        settle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Opens 发布 → the given button from the main screen. */
    static Activity publish(Activity main, int button) {
        main.findViewById(R.id.tab_add).performClick();
        settle();
        main.findViewById(button).performClick();
        return AppHost.next(main);
    }

    /** Adds photos through 从手机相册选取 and the picker's result; waits for their uploads. */
    static void album(Activity depart, int slot, List<String> paths, int total) {
        depart.findViewById(SLOTS[slot]).performClick();
        dialog().findViewById(R.id.actionsheet2).performClick();
        Intent pick = shadowOf(depart).getNextStartedActivityForResult().intent;
        shadowOf(depart).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(paths)));
        AppHost.waitUntil(() -> uploaded(depart, total) == total);
    }

    static String dialogText() {
        return AppHost.texts(dialog().getWindow().getDecorView()).toString();
    }

    static void confirm() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void publishCar() throws Exception {
        Activity main = start();
        Activity depart = publish(main, R.id.main_depart_car);
        ListView list = depart.findViewById(R.id.departcar_listview);
        assertTrue(AppHost.texts(depart).contains("最少上传5张,最多上传20张."));
        album(depart, 0, photos(depart, 6), 6);

        // a photo tapped: the viewer in edit mode; its delete icon takes it out
        depart.findViewById(SLOTS[1]).performClick();
        ShadowActivity.IntentForResult open = shadowOf(depart).getNextStartedActivityForResult();
        Activity viewer = AppHost.open(open.intent);
        assertTrue(AppHost.texts(viewer).contains("2 / 6"));
        viewer.findViewById(R.id.photoexplore_save).performClick();
        assertTrue(AppHost.texts(viewer).contains("2 / 5"));
        viewer.findViewById(R.id.right_button).performClick();
        assertTrue(viewer.isFinishing());
        shadowOf(depart).receiveResult(open.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        settle();
        assertEquals(View.VISIBLE, depart.findViewById(SLOTS[5]).getVisibility()); // now the add slot
        assertEquals(View.GONE, depart.findViewById(SLOTS[6]).getVisibility());

        select(list, 0);
        tap((ListView) depart.findViewById(R.id.brandport_brand_listview), "大众");
        tap((ListView) depart.findViewById(R.id.brandport_serial_listview), "朗逸");
        tap((ListView) depart.findViewById(R.id.brandport_model_listview), "2015款 1.6L 自动舒适版");
        select(list, 1);
        depart.findViewById(R.id.locationport_btnhot3).performClick(); // 广州
        settle();
        type(list, 2, R.id.departcar_listitem_edittext, "4.2");
        select(list, 3);
        wheel(depart, R.id.pickerview_confirmbtn, "白色");
        select(list, 4);
        wheel(depart, R.id.pickerview_confirmbtn, "深色");
        select(list, 6);
        wheel(depart, R.id.pickerview_confirmbtn, "2019年", "6月");
        select(list, 12);
        wheel(depart, R.id.pickerview_confirmbtn, "国五");
        type(list, 15, R.id.departcar_listitem_edittext, "6.8");
        type(list, 17, R.id.departcar_listitem_edittext, "5.5");
        type(list, 19, R.id.departcar_listitem_longtext, "一手车，4S店保养，无事故，车况精品。");
        System.out.println("form: " + AppHost.texts(depart));
        publishButton(list);
        System.out.println("after: " + AppHost.texts(depart));
        AppHost.waitUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals("[发布成功, 确定]", dialogText());
        confirm();
        assertTrue(depart.isFinishing());

        // the car list (车源 tab) and 在售车源
        main.findViewById(R.id.tab_2).performClick();
        AppHost.waitUntil(() -> AppHost.texts(main).contains("大众朗逸2015款 1.6L 自动舒适版"));
        System.out.println("list: " + AppHost.texts(main));
        main.findViewById(R.id.tab_0).performClick();
        settle();
        main.findViewById(R.id.item_home_caronline).performClick();
        Activity onSale = AppHost.next(main);
        AppHost.waitUntil(() -> AppHost.texts(onSale).contains("大众朗逸2015款 1.6L 自动舒适版"));
        System.out.println("onsale: " + AppHost.texts(onSale));
    }

    /** A shot through 拍照: the camera writes its picture to the file it was given and answers with no data. */
    static void camera(Activity depart, int slot, int total) throws Exception {
        depart.findViewById(SLOTS[slot]).performClick();
        dialog().findViewById(R.id.actionsheet1).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(depart).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        FileOutputStream o = new FileOutputStream(((android.net.Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        o.close();
        shadowOf(depart).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AppHost.waitUntil(() -> uploaded(depart, total) == total);
    }

    static Activity editCar(Activity main, int carId) {
        Activity depart = AppHost.open(new Intent(main, DepartCarActivity.class).putExtra("type", 29).putExtra("carId", carId));
        AppHost.waitUntil(() -> uploaded(depart, 3) == 3);
        return depart;
    }

    static String label(ListView list, int index) {
        View r = row(list, list.getHeaderViewsCount() + index);
        TextView t = r.findViewById(r.findViewById(R.id.departcar_listitem_type_select).getVisibility() == View.VISIBLE
                ? R.id.departcar_listitem_label : R.id.departcar_listitem_edittext);
        return t.getText().toString();
    }

    @Test
    public void editOwnCar() throws Exception {
        Activity main = start();
        // 在售车源's 修改 (and the car page's edit icon) open the form with the car's id
        Activity depart = editCar(main, 1);
        ListView list = depart.findViewById(R.id.departcar_listview);
        assertTrue(AppHost.texts(depart).contains("车辆发布(修改)"));
        System.out.println("edit: " + label(list, 0) + "|" + label(list, 1) + "|" + label(list, 2) + "|" + label(list, 3) + "|" + label(list, 6) + "|" + label(list, 7) + "|" + label(list, 8) + "|" + label(list, 9) + "|" + label(list, 15) + "|" + label(list, 17));
        // three photos loaded as uploaded; two more by camera
        camera(depart, 3, 4);
        camera(depart, 4, 5);
        type(list, 15, R.id.departcar_listitem_edittext, "6.2");
        type(list, 17, R.id.departcar_listitem_edittext, "4.8");
        row(list, 24).findViewById(R.id.departcart_footer_confirm).performClick();
        AppHost.waitUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals("[发布成功, 确定]", dialogText());
        confirm();
        assertTrue(depart.isFinishing());

        Activity again = editCar(main, 1);
        ListView list2 = again.findViewById(R.id.departcar_listview);
        AppHost.waitUntil(() -> uploaded(again, 5) == 5);
        System.out.println("again: " + label(list2, 15) + "|" + label(list2, 17));
    }

    /** Taps 发布 at the end of the form, scrolling to it only when it is off the screen. */
    static void publishButton(ListView list) {
        View b = list.findViewById(R.id.departcart_footer_confirm);
        if (b == null || !b.isShown()) b = row(list, list.getCount() - 1).findViewById(R.id.departcart_footer_confirm);
        b.performClick();
        settle();
    }

    @Test
    public void publishWanted() {
        Activity main = start();
        Activity depart = publish(main, R.id.main_depart_buy);
        ListView list = depart.findViewById(R.id.departcar_listview);
        assertTrue(AppHost.texts(depart).toString(), AppHost.texts(depart).contains("急求发布"));
        select(list, 0);
        tap((ListView) depart.findViewById(R.id.brandport_brand_listview), "大众");
        tap((ListView) depart.findViewById(R.id.brandport_serial_listview), "朗逸");
        type(list, 2, R.id.departcar_listitem_longtext, "求购朗逸一台，三年以内，五万公里以内。");
        publishButton(list);
        AppHost.waitUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals("[发布成功, 确定]", dialogText());
        confirm();
        assertTrue(depart.isFinishing());

        main.findViewById(R.id.tab_1).performClick();
        AppHost.waitUntil(() -> AppHost.texts(main).toString().contains("求购朗逸一台"));
        System.out.println("info: " + AppHost.texts(main));
        main.findViewById(R.id.tab_0).performClick();
        settle();
        main.findViewById(R.id.item_home_infobuy).performClick();
        Activity mine = AppHost.next(main);
        AppHost.waitUntil(() -> AppHost.texts(mine).toString().contains("求购朗逸一台"));
        System.out.println("mine: " + AppHost.texts(mine));

        // 修改: the form with the notice; the change replaces it
        Activity edit = editNotice(mine, (ListView) mine.findViewById(R.id.myapprovalbuy_listview), "求购朗逸一台");
        assertTrue(AppHost.texts(edit).contains("急求发布(修改)"));
        ListView form = edit.findViewById(R.id.departcar_listview);
        type(form, 2, R.id.departcar_listitem_longtext, "求购朗逸一台，两年以内，三万公里以内。");
        publishButton(form);
        AppHost.waitUntil(() -> dialog() != null && dialog().isShowing() && dialogText().contains("发布"));
        assertEquals("[发布成功, 确定]", dialogText());
        confirm();
        main.findViewById(R.id.item_home_infobuy).performClick();
        Activity mine2 = AppHost.next(main);
        AppHost.waitUntil(() -> AppHost.texts(mine2).toString().contains("两年以内"));
        assertTrue(!AppHost.texts(mine2).toString().contains("三年以内"));
    }

    /** The own notice's 修改 in 我的需求 / 我的卖车: the row opened, 修改 confirmed. */
    static Activity editNotice(Activity mine, ListView list, String text) {
        shown(list, text).findViewById(R.id.expand_button).performClick();
        settle();
        View row = shown(list, text);
        row.findViewById(R.id.dock2).performClick();
        System.out.println("confirm: " + dialogText());
        confirm();
        return AppHost.next(mine);
    }

    @Test
    public void publishWholesale() throws Exception {
        Activity main = start();
        Activity depart = publish(main, R.id.main_depart_sell);
        ListView list = depart.findViewById(R.id.departcar_listview);
        assertTrue(AppHost.texts(depart).contains("最少上传1张,最多上传9张."));
        depart.findViewById(R.id.navigation_left).performClick();
        assertEquals("[是否退出急批发布?, 取消, 确定]", dialogText());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(!depart.isFinishing());

        album(depart, 0, photos(depart, 2), 2);
        select(list, 0);
        tap((ListView) depart.findViewById(R.id.brandport_brand_listview), "丰田");
        tap((ListView) depart.findViewById(R.id.brandport_serial_listview), "卡罗拉");
        tap((ListView) depart.findViewById(R.id.brandport_model_listview), "2014款 1.6L 自动GL");
        type(list, 2, R.id.departcar_listitem_edittext, "5.6");
        select(list, 3);
        wheel(depart, R.id.pickerview_confirmbtn, "2019年", "8月");
        select(list, 4);
        wheel(depart, R.id.pickerview_confirmbtn, "国五");
        type(list, 5, R.id.departcar_listitem_edittext, "5.2");
        type(list, 7, R.id.departcar_listitem_longtext, "卡罗拉急批，车况好，手续齐全。");
        System.out.println("sale form: " + AppHost.texts(depart));
        publishButton(list);
        AppHost.waitUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals("[发布成功, 确定]", dialogText());
        confirm();
        assertTrue(depart.isFinishing());

        main.findViewById(R.id.tab_1).performClick();
        settle();
        main.findViewById(R.id.approval_title_sale).performClick();
        AppHost.waitUntil(() -> AppHost.texts(main).toString().contains("卡罗拉急批"));
        System.out.println("info: " + AppHost.texts(main));
        main.findViewById(R.id.tab_0).performClick();
        settle();
        main.findViewById(R.id.item_home_infosale).performClick();
        Activity mine = AppHost.next(main);
        AppHost.waitUntil(() -> AppHost.texts(mine).toString().contains("卡罗拉急批"));
        System.out.println("mine: " + AppHost.texts(mine));

        // 修改: the form with the notice and its photos; the change replaces it
        Activity edit = editNotice(mine, (ListView) mine.findViewById(R.id.listview_my_approval_sale), "卡罗拉急批");
        assertTrue(AppHost.texts(edit).contains("急批发布(修改)"));
        assertEquals(2, uploaded(edit, 2));
        ListView form = edit.findViewById(R.id.departcar_listview);
        AppHost.waitUntil(() -> row(form, form.getHeaderViewsCount() + 6).findViewById(R.id.departcar_listitem_type_eval).isShown());
        System.out.println("sale edit: " + label(form, 0) + "|" + label(form, 2) + "|" + label(form, 3) + "|" + label(form, 4) + "|" + label(form, 5));
        type(form, 5, R.id.departcar_listitem_edittext, "4.9");
        publishButton(form);
        AppHost.waitUntil(() -> dialog() != null && dialog().isShowing() && dialogText().contains("发布"));
        assertEquals("[发布成功, 确定]", dialogText());
        confirm();
        main.findViewById(R.id.item_home_infosale).performClick();
        Activity mine2 = AppHost.next(main);
        AppHost.waitUntil(() -> AppHost.texts(mine2).toString().contains("【批发价格】4.9万"));
        System.out.println("mine2: " + AppHost.texts(mine2));
    }

    /** How many of the first n photo slots show their upload done (the overlay gone). */
    static int uploaded(Activity a, int n) {
        int done = 0;
        for (int i = 0; i < n; i++) {
            View b = a.findViewById(SLOTS[i]);
            if (b.getVisibility() == View.VISIBLE && (float) ReflectionHelpers.getField(b, "progress") >= 1f) done++;
        }
        return done;
    }

    static final int[] SLOTS = {R.id.departcart_header_img1, R.id.departcart_header_img2, R.id.departcart_header_img3,
            R.id.departcart_header_img4, R.id.departcart_header_img5, R.id.departcart_header_img6, R.id.departcart_header_img7,
            R.id.departcart_header_img8, R.id.departcart_header_img9, R.id.departcart_header_img10};
}
