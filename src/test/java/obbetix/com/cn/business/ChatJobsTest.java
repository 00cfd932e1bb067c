/*
 * Robolectric tests for the 生意圈 conversation list, the chat screen and its plugins, the logout
 * when the chat service reports a sign-in elsewhere, and opened push notifications. Messages are
 * injected through BizHost.receive or sent on im() directly, and the tests then read the list's
 * rows (between the "我的群聊" and "首页" markers) or the chat's message views by their tags.
 * Asynchronous results such as avatars, profile data, the chat token and logout are polled with
 * AppHost.waitUntil. The closing tests pin down setup rules: a fresh chat token, locations
 * reaching the chat they were asked for, and how a non-friend is named.
 */
package obbetix.com.cn.business;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import obbetix.AppHost;
import me.iwf.photopicker.PhotoPickerActivity;
import obbetix.com.cn.activity.BusinessActivity;
import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.activity.ConversationActivity;
import obbetix.com.cn.obbetix.MainActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.customview.chat.CardMessage;
import obbetix.util.SharePreferenceUtils;
import obbetix.util.UserTool;

import static obbetix.com.cn.business.BizHost.CHEN;
import static obbetix.com.cn.business.BizHost.LI;
import static obbetix.com.cn.business.BizHost.WANG;
import static obbetix.com.cn.business.BizHost.between;
import static obbetix.com.cn.business.BizHost.im;
import static obbetix.com.cn.business.BizHost.receive;
import static obbetix.com.cn.business.BizHost.tap;
import static obbetix.com.cn.business.BizHost.waitForTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The 生意圈 tab's conversation list and the chat screen, push open, signed in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @Before
    public void seed() {
        // Runs before every test, so no received message, token or login from one test carries
        // into the next.
        AppHost.reset();
    }

    private static String title(Activity a) {
        // Reads the title bar shared by the chat and profile screens.
        return ((TextView) a.findViewById(R.id.navigation_bar_title)).getText().toString();
    }

    @Test
    public void conversationListShowsNewestFirstAndOpensChats() {
        Activity main = AppHost.logIn();
        // Three messages arrive in order 李强, 陈明, group; the list below shows them newest first, so
        // the group comes first.
        receive(LI, Conversation.ConversationType.PRIVATE, TextMessage.obtain("今天有车吗"));
        receive(CHEN, Conversation.ConversationType.PRIVATE, CardMessage.obtain("13800000003", "1"));
        receive("1", Conversation.ConversationType.GROUP, LocationMessage.obtain(23.0, 113.1, "顺德", null));
        tap(main.findViewById(R.id.tab_3));
        // titles: friend from the friend list, 陈明 by API 16, the group by API 48
        waitForTexts(main, "佛山车商交流群", "陈明", "李强");
        // Each row reads unread count, time, title, summary: a location shows as "[位置]", a card as
        // "[名片]".
        assertEquals(Arrays.asList("1", "刚刚", "佛山车商交流群", "[位置]", "1", "刚刚", "陈明", "[名片]",
                "1", "刚刚", "李强", "今天有车吗"), between(main, "我的群聊", "首页"));
        // the group's and 李强's avatars come in (Glide's drawables replace the placeholder bitmap)
        ListView list = main.findViewById(R.id.business_listview);
        // Counts only rows on screen whose avatar is no longer a BitmapDrawable, which is what the
        // placeholder is.
        AppHost.waitUntil(() -> {
            int loaded = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView avatar = list.getChildAt(i).findViewById(R.id.business_item_left);
                loaded += avatar != null && !(avatar.getDrawable() instanceof BitmapDrawable) ? 1 : 0;
            }
            return loaded == 2; // 陈明 has no picture: his keeps the placeholder
        });

        // a message arriving refreshes the list
        receive(LI, Conversation.ConversationType.PRIVATE, TextMessage.obtain("在吗"));
        // A second message from 李强 puts his row on top with an unread count of 2.
        assertEquals(Arrays.asList("2", "刚刚", "李强", "在吗"), between(main, "我的群聊", "首页").subList(0, 4));
        // a change with no message event shows on a pull
        im().sendMessage(Message.obtain(WANG, Conversation.ConversationType.PRIVATE, TextMessage.obtain("明天见")), null, null, null);
        assertFalse(AppHost.texts(main).contains("明天见"));
        BizHost.pull(main.findViewById(R.id.business_listview));
        assertEquals(Arrays.asList("刚刚", "王芳", "明天见"), between(main, "我的群聊", "首页").subList(0, 3));

        // a row opens its chat, which reads it; back on the list the badge is gone
        tap(main, "在吗");
        Activity chat = BizHost.next(main);
        assertTrue(chat instanceof ConversationActivity);
        assertEquals("李强", title(chat));
        BizHost.leaveAndReturn(main);
        // After reading, 李强's row follows the 明天见 row and starts with the time, so its badge is
        // gone.
        assertEquals(Arrays.asList("刚刚", "李强", "在吗"), between(main, "明天见", "首页").subList(0, 3));

        tap(main, "在线客服");
        chat = BizHost.next(main);
        assertEquals("customer_service", chat.getIntent().getData().getLastPathSegment());
        // The customer service chat uses its own path segment and title.
        assertEquals("云帆客服", title(chat));
        tap(main, "我的群聊");
        // The header entries open screens with type extras 42, 40 and 46; the test only checks
        // those values.
        assertEquals(42, BizHost.next(main).getIntent().getIntExtra("type", 0));
        tap(main.findViewById(R.id.left_button));
        assertEquals(40, BizHost.next(main).getIntent().getIntExtra("type", 0));
        tap(main.findViewById(R.id.right_button));
        Activity add = BizHost.next(main);
        assertTrue(add instanceof BusinessActivity);
        assertEquals(46, add.getIntent().getIntExtra("type", 0));
    }

    @Test
    public void chatFromACarSendsTextPluginsAndOpensTheProfile() throws Exception {
        Activity main = AppHost.logIn();
        // Opens the car detail screen directly with type extra 22 and car id 3.
        Intent car = new Intent(main, CarCenterActivity.class).putExtra("type", 22).putExtra("carId", 3); // 李强's car
        Activity detail = AppHost.open(car);
        // the poster (API 16) and the dealer (API 13) both come in before the chat is opened
        AppHost.waitUntil(() -> detail.findViewById(R.id.cardetail_sendmsg).isShown() && AppHost.texts(detail).contains("李强")
                && AppHost.texts(detail).toString().contains("天河诚信二手车"));
        tap(detail.findViewById(R.id.cardetail_sendmsg));
        Activity chat = BizHost.next(detail);
        // The chat title joins the poster's name and the dealer's company, which is why both must
        // have loaded before the tap.
        assertEquals("李强(天河诚信二手车)", title(chat));
        assertEquals(LI, chat.getIntent().getData().getQueryParameter("targetId"));

        ((TextView) chat.getWindow().getDecorView().findViewWithTag("rong_input")).setText("车还在吗");
        tap(chat.getWindow().getDecorView().findViewWithTag("rong_send"));
        // My own messages are shown under my name, 张伟.
        assertEquals(Arrays.asList("张伟: 车还在吗"), messages(chat));

        tap(chat.getWindow().getDecorView().findViewWithTag("rong_plus"));
        assertEquals(Arrays.asList("图片", "照相", "位置", "名片"),
                AppHost.texts(chat.getWindow().getDecorView().findViewWithTag("rong_plugins")));
        // 图片: the photo picker returns one photo
        tap(chat, "图片");
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A real 8×8 JPEG is written to app storage so the path handed back by the picker points
        // at a readable image.
        File photo = new File(chat.getExternalFilesDir(null), "car.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<String>(Arrays.asList(photo.getPath()))));
        // 照相: the camera returns its picture
        tap(chat.getWindow().getDecorView().findViewWithTag("rong_plus"));
        tap(chat, "照相");
        ShadowActivity.IntentForResult shot = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera result carries its bitmap in the "data" extra, not in a file.
        shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // 位置: the device's location; 名片: my card
        tap(chat.getWindow().getDecorView().findViewWithTag("rong_plus"));
        tap(chat, "位置");
        tap(chat.getWindow().getDecorView().findViewWithTag("rong_plus"));
        tap(chat, "名片");
        // Each plugin adds one message; the location is shown with its address.
        assertEquals(Arrays.asList("张伟: 车还在吗", "张伟: [图片]", "张伟: [图片]", "张伟: [位置] 广东省佛山市禅城区", "张伟: [名片]"),
                messages(chat));
        CardMessage card = (CardMessage) im().getConversation(Conversation.ConversationType.PRIVATE, LI).getLatestMessage();
        // The card carries my own phone number as its user name and my dealer id "1".
        assertEquals("13800000000", card.getUserName());
        assertEquals("1", card.getDealerId());

        // the people button: 李强's profile, from chat
        tap(chat.findViewById(R.id.navigation_right1));
        Activity profile = BizHost.next(chat);
        assertEquals(41, profile.getIntent().getIntExtra("type", 0));
        assertEquals(LI, profile.getIntent().getStringExtra("employeeid"));
        // The profile opened from a chat gets the partner's id and isFromChat true.
        assertTrue(profile.getIntent().getBooleanExtra("isFromChat", false));

        // the conversation list shows the chat's last message
        tap(main.findViewById(R.id.tab_3));
        waitForTexts(main, "李强");
        // The list row shows the chat's last message, the card, with no unread count.
        assertEquals(Arrays.asList("刚刚", "李强", "[名片]"), between(main, "我的群聊", "首页"));
    }

    /** The chat's messages as the screen shows them ("name: text"). */
    private static List<String> messages(Activity chat) {
        return AppHost.texts(chat.getWindow().getDecorView().findViewWithTag("rong_messages"));
    }

    @Test
    public void signedInElsewhereLogsOut() throws Exception {
        Activity main = AppHost.logIn();
        // the chat service reports it on its own thread
        Thread service = new Thread(() -> RongIMClientWrapper.notifyConnectionStatus(
                RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT));
        // A daemon thread cannot keep the test JVM alive if it hangs.
        service.setDaemon(true);
        service.start();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("您的账号在其它设备登陆，如有疑问请联系示例平台客服。"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits at most one second for the service thread before checking it below.
        service.join(1000);
        AppHost.waitUntil(() -> !UserTool.isRegisted(main));
        assertFalse(service.isAlive()); // the service's thread is not kept
        // Logging out clears the stored user info as well as the registered flag.
        assertNull(UserTool.getUserInfo(main));
        // the chat tab now asks to log in
        tap(main.findViewById(R.id.tab_3));
        // With no user, the chat tab starts a login screen, type extra 45.
        assertEquals(45, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void openedPushShowsTheWantedOrWholesaleList() {
        Activity main = AppHost.logIn();
        Application app = RuntimeEnvironment.getApplication();
        // the app in the background: the push opens the main screen on 信息 with the wanted list (急求)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        JPushInterface.openNotification(app, "1001", "{\"m_t\":4,\"g_id\":0}");
        // Runs the work the push posted to the main looper before the started activity is read.
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        Activity pushed = AppHost.open(opened);
        assertTrue(((RadioButton) pushed.findViewById(R.id.tab_1)).isChecked());
        // A push with m_t 4 selects the buy title; with m_t 3 below, the sale title.
        assertTrue(pushed.findViewById(R.id.approval_title_buy).isSelected());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(pushed);

        // the main screen in front: the push switches it to 信息 with the wholesale list (急批)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        JPushInterface.openNotification(app, "1002", "{\"m_t\":3,\"g_id\":0}");
        shadowOf(getMainLooper()).idle();
        // With the main screen in front, no new screen is started; the open one switches tabs.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(((RadioButton) main.findViewById(R.id.tab_1)).isChecked());
        assertTrue(main.findViewById(R.id.approval_title_sale).isSelected());

        // a notification without the push's JSON: the main screen in front stays as it is, and from
        // the background it opens the main screen on its first tab
        JPushInterface.openNotification(app, "1003", null);
        shadowOf(getMainLooper()).idle();
        // A push without JSON leaves the front screen on the tab it was on.
        assertTrue(((RadioButton) main.findViewById(R.id.tab_1)).isChecked());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        JPushInterface.openNotification(app, "1004", null);
        shadowOf(getMainLooper()).idle();
        Activity plain = AppHost.open(shadowOf(app).getNextStartedActivity());
        // From the background, a push without JSON opens the main screen on its first tab.
        assertTrue(((RadioButton) plain.findViewById(R.id.tab_0)).isChecked());
    }

    // ---- the rules the chat jobs rest on ----

    /** Opens the chat with this conversation's row of the 生意圈 list. */
    private static Activity chatFromList(Activity main, String row) {
        // The row is found by its text, so the caller passes a summary that appears in one row
        // only.
        tap(main, row);
        return BizHost.next(main);
    }

    @Test
    public void chatSetupAlsoWithAFreshTokenFromTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.logIn();
        // the app's next start, its chat token lost: MainActivity connects with one from API 36
        RongIM.init(app);
        // An empty token makes MainActivity fetch one from the server instead of reusing the
        // stored one.
        SharePreferenceUtils.saveStringByKey(app, "ry_token", "");
        Activity main = AppHost.open(new Intent(app, MainActivity.class));
        // The token is saved once the server has sent it; the steps below need the connection it
        // makes.
        AppHost.waitUntil(() -> SharePreferenceUtils.getStringByKey(app, "ry_token", "").length() > 0);
        tap(main.findViewById(R.id.tab_3));
        receive(LI, Conversation.ConversationType.PRIVATE, TextMessage.obtain("新车到了"));
        waitForTexts(main, "李强", "新车到了"); // the receive listener refreshed the list
        Activity chat = chatFromList(main, "新车到了");
        // The sender's name comes from the app's user info provider, since 李强 is shown by name.
        assertEquals(Arrays.asList("李强: 新车到了"), messages(chat)); // the user info provider
        tap(chat.getWindow().getDecorView().findViewWithTag("rong_plus"));
        assertEquals(Arrays.asList("图片", "照相", "位置", "名片"),
                AppHost.texts(chat.getWindow().getDecorView().findViewWithTag("rong_plugins")));
        // Sending a card works only once the card message type is registered.
        tap(chat, "名片"); // the card type is registered
        assertEquals(Arrays.asList("李强: 新车到了", "张伟: [名片]"), messages(chat));
    }

    @Test
    public void eachLocationGoesOnceToTheChatItWasAskedFor() {
        Activity main = AppHost.logIn();
        receive(LI, Conversation.ConversationType.PRIVATE, TextMessage.obtain("在哪"));
        receive(WANG, Conversation.ConversationType.PRIVATE, TextMessage.obtain("你在哪"));
        tap(main.findViewById(R.id.tab_3));
        waitForTexts(main, "李强", "王芳");
        // Each chat asks for a location in turn, so the two requests follow each other.
        for (String row : new String[]{"在哪", "你在哪"}) {
            Activity chat = chatFromList(main, row);
            tap(chat.getWindow().getDecorView().findViewWithTag("rong_plus"));
            tap(chat, "位置");
        }
        // Each conversation holds its received message and one location: two each, so no location
        // went to the other chat or was sent twice.
        assertEquals(2, im().getMessages(im().getConversation(Conversation.ConversationType.PRIVATE, LI)).size());
        assertEquals(2, im().getMessages(im().getConversation(Conversation.ConversationType.PRIVATE, WANG)).size());
    }

    @Test
    public void aChatPartnerWhoIsNoFriendIsNotShownWithMyName() {
        Activity main = AppHost.logIn();
        receive(CHEN, Conversation.ConversationType.PRIVATE, TextMessage.obtain("车卖了吗"));
        tap(main.findViewById(R.id.tab_3));
        waitForTexts(main, "陈明");
        Activity chat = chatFromList(main, "车卖了吗");
        ((TextView) chat.getWindow().getDecorView().findViewWithTag("rong_input")).setText("还在");
        tap(chat.getWindow().getDecorView().findViewWithTag("rong_send"));
        List<String> shown = messages(chat);
        // The first message is 陈明's; it is passed as the assertion message so a failure shows the
        // name it got.
        assertFalse(shown.get(0), shown.get(0).startsWith("张伟"));
        assertEquals("张伟: 还在", shown.get(1));
    }
}
