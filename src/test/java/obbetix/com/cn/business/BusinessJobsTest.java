/*
 * Robolectric tests for the friends, profiles and groups reached from the 生意圈 tab, each driving
 * real screens through taps and typed text. Every test starts from AppHost.reset and a fresh
 * login, then chains screens with BizHost.next and checks titles, intent extras, toasts, dialogs
 * and the locally stored friend list. Server replies arrive asynchronously, so results that depend
 * on them are polled with AppHost.waitUntil or waitForTexts, while purely local checks are
 * asserted at once. PhoneBook stands in for the device contacts provider in the contacts test.
 */
package obbetix.com.cn.business;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import obbetix.AppHost;
import obbetix.com.cn.activity.BusinessActivity;
import obbetix.com.cn.activity.ConversationActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.model.GroupInfoModel;
import obbetix.util.UserTool;

import static obbetix.com.cn.business.BizHost.CHEN;
import static obbetix.com.cn.business.BizHost.LI;
import static obbetix.com.cn.business.BizHost.im;
import static obbetix.com.cn.business.BizHost.tap;
import static obbetix.com.cn.business.BizHost.waitForTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends, profiles and groups of the 生意圈 tab. */
@RunWith(RobolectricTestRunner.class)
public class BusinessJobsTest {

    @Before
    public void seed() {
        // Runs before every test, so no friend, group or conversation change made by one test is
        // seen by the next.
        AppHost.reset();
    }

    /** The 生意圈 tab, then the nav button or header row that opens a business screen. */
    private static Activity open(Activity main, int navButton) {
        // The tab is tapped first and the button is then looked up on the main screen; the helper
        // returns whatever screen BizHost.next reports after that second tap.
        tap(main.findViewById(R.id.tab_3));
        tap(main.findViewById(navButton));
        return BizHost.next(main);
    }

    private static boolean isFriend(Activity a, String chatId) {
        // A chat id counts as a friend only when UserTool finds a stored entry for it, so this
        // reads local storage, not the server.
        return UserTool.getFriendById(a, chatId) != null;
    }

    @Test
    public void addFriendByPhoneOpensTheChat() {
        Activity main = AppHost.logIn();
        Activity add = open(main, R.id.right_button);
        TextView tel = add.findViewById(R.id.addfriend_tel);
        BizHost.typeAndEnter(tel, "1380000");
        // Asserted with no wait: a seven-digit number is refused on the device with a toast before
        // any request is made.
        assertEquals("输入的电话号码不正确", ShadowToast.getTextOfLatestToast());
        BizHost.typeAndEnter(tel, "13900000000"); // no user has it: API 77 refuses
        // Unlike the short number, this refusal comes back from the server, so the toast is polled
        // for.
        AppHost.waitUntil(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast so the next check cannot pass on the previous "添加失败".
        ShadowToast.reset();

        BizHost.typeAndEnter(tel, "13800000000"); // my own number: API 40 refuses
        // Waiting for the progress text "正在通讯" to go away marks the end of the request; only then
        // is the toast read.
        AppHost.waitUntil(() -> !AppHost.texts(add).contains("正在通讯"));
        assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        BizHost.typeAndEnter(tel, "13800000003");
        // A valid number shows the progress text at once, before the chat opens.
        assertTrue(AppHost.texts(add).contains("正在通讯"));
        Activity chat = BizHost.next(add);
        assertTrue(chat instanceof ConversationActivity);
        assertEquals("陈明", ((TextView) chat.findViewById(R.id.navigation_bar_title)).getText().toString());
        assertEquals(CHEN, chat.getIntent().getData().getQueryParameter("targetId"));
        // Opening the chat finishes the add screen, so back leads past it.
        assertTrue(add.isFinishing());
        // Adding also stores 陈明 locally as a friend.
        assertTrue(isFriend(main, CHEN));
    }

    /** The phone's address book: 李强 (a friend), 陈明 (a user) and 老周 (no user). */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes its columns from the caller's projection, and each row has two
            // values, so the query must ask for exactly two columns or MatrixCursor.addRow throws
            // IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(projection);
            // Rows are deliberately out of order (Z, L, C): the screen's C, L, Z order in the test
            // below shows it sorts by initial itself.
            c.addRow(new Object[]{"Zhou 老周", "139 1234 5678"});
            c.addRow(new Object[]{"Li Qiang", "138-0000-0001"});
            c.addRow(new Object[]{"Chen Ming", "+86 138 0000 0003"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addFriendsFromContacts() {
        // Registers the provider under the contacts authority before the app starts, so the
        // contacts screen's query reaches these three rows.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        Activity main = AppHost.logIn();
        Activity add = open(main, R.id.right_button);
        tap(add, "添加手机通讯录好友");
        Activity contacts = BizHost.next(add);
        // "添加" only appears once each contact has been matched against users, so this waits for
        // that matching to finish.
        waitForTexts(contacts, "添加");
        // Each initial heads its group; the action shows the match: 陈明 can be added, 李强 is already
        // a friend, 老周 gets an invitation.
        assertEquals(Arrays.asList("通讯录好友", "C", "Chen Ming", "添加", "L", "Li Qiang", "已添加", "Z", "Zhou 老周", "邀请"),
                AppHost.texts(contacts));

        tap(contacts, "邀请");
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        // The invitation strips the formatting of "139 1234 5678" down to the digits 13912345678.
        assertEquals(Uri.parse("smsto:13912345678"), sms.getData());
        assertTrue(sms.getStringExtra("sms_body").startsWith("最近生意怎么样？"));

        tap(contacts, "添加");
        Activity chat = BizHost.next(contacts);
        assertEquals("陈明", ((TextView) chat.findViewById(R.id.navigation_bar_title)).getText().toString());
        // "+86 138 0000 0003" still matched the user whose number is 13800000003, and his chat
        // opens.
        assertEquals(CHEN, chat.getIntent().getData().getQueryParameter("targetId"));
        assertNotNull(UserTool.getFriendById(main, CHEN));
    }

    /** Taps an item of the open dialog (action sheet). */
    private static void tapInDialog(String text) {
        // Searches only the latest dialog's views, so it relies on the action sheet being the
        // newest dialog shown.
        View item = BizHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // The text is passed as the assertion message so a failure names the item that was
        // missing.
        assertNotNull(text, item);
        tap(item);
    }

    @Test
    public void friendsListOpensAFriendsProfile() {
        Activity main = AppHost.logIn();
        Activity friends = open(main, R.id.left_button);
        // Rows read "name, two spaces, phone", and taps below must use that exact text.
        assertEquals(Arrays.asList("我的好友", "李强  13800000001", "王芳  13800000002"), AppHost.texts(friends));
        tap(friends, "王芳  13800000002");
        Activity profile = BizHost.next(friends);
        // The profile is opened with type extra 41.
        assertEquals(41, profile.getIntent().getIntExtra("type", 0));
        waitForTexts(profile, "王芳", "手机号码 13800000002");
    }

    @Test
    public void friendsProfileCallsChatsOpensTheStoreAndDeletesTheFriend() {
        Activity main = BizHost.launchAndLogIn();
        Activity friends = open(main, R.id.left_button);
        tap(friends, "李强  13800000001");
        Activity profile = BizHost.next(friends);
        // API 16 → 13 (city, company) and 9 (the newest three cars)
        waitForTexts(profile, "李强", "手机号码 13800000001", "广州", "天河诚信二手车");
        LinearLayout cars = profile.findViewById(R.id.personalinfo_newest_content);
        // The car list fills in after the profile text, so it is polled before being counted.
        AppHost.waitUntil(() -> cars.getChildCount() > 0);
        assertEquals(2, cars.getChildCount()); // his dealer's two cars
        assertTrue(profile.findViewById(R.id.btn_sendmsg).isShown());
        assertTrue(profile.findViewById(R.id.btn_makecall).isShown());
        // The add button is hidden because 李强 is already in the friend list.
        assertFalse(profile.findViewById(R.id.btn_addfriend).isShown()); // a friend already

        tap(profile.findViewById(R.id.btn_makecall));
        // The call dialog shows the number before dialing.
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("13800000001"));
        tapInDialog("确定");
        // Confirming starts a dial intent with that number.
        assertEquals(Uri.parse("tel:13800000001"), shadowOf(profile).getNextStartedActivity().getData());

        tap(profile.findViewById(R.id.personalinfo_newest_group));
        Intent store = shadowOf(profile).getNextStartedActivity();
        assertEquals(24, store.getIntExtra("type", 0));
        // The store is opened for the friend's dealer, id 2, with type extra 24.
        assertEquals(2, store.getIntExtra("dealerId", 0));
        assertEquals("最新车源", store.getStringExtra("title"));

        tap(profile.findViewById(R.id.btn_sendmsg));
        Activity chat = BizHost.next(profile);
        assertEquals(LI, chat.getIntent().getData().getQueryParameter("targetId"));
        assertEquals("李强", ((TextView) chat.findViewById(R.id.navigation_bar_title)).getText().toString());

        tap(profile.findViewById(R.id.right_button));
        Activity settings = BizHost.next(profile);
        assertEquals("资料设置", ((TextView) settings.findViewById(R.id.navigation_bar_title)).getText().toString());
        tap(settings.findViewById(R.id.btn_delete));
        tapInDialog("删除好友");
        AppHost.waitUntil(settings::isFinishing);
        // Deleting removes 李强 from local storage as well.
        assertFalse(isFriend(main, LI));
        BizHost.leaveAndReturn(friends); // back on 我的好友
        // After returning, the friends list has reloaded with only 王芳 left.
        assertEquals(Arrays.asList("我的好友", "王芳  13800000002"), AppHost.texts(friends));
    }

    @Test
    public void groupListOpensJoinedChatsAndJoinsUpToThreeGroups() {
        Activity main = AppHost.logIn();
        tap(main.findViewById(R.id.tab_3));
        tap(main, "我的群聊");
        Activity groups = BizHost.next(main);
        // The last group listed is awaited so the order below is checked only when both lists have
        // loaded.
        waitForTexts(groups, "珠三角车源群");
        // mine first (API 42 with my id), then the others (API 42 for all)
        assertEquals(Arrays.asList("我的群聊", "佛山车商交流群", "广州二手车批发群", "北京车商联盟", "珠三角车源群"), AppHost.texts(groups));
        tap(groups, "广州二手车批发群");
        Activity chat = BizHost.next(groups);
        assertEquals("group", chat.getIntent().getData().getLastPathSegment());
        // 广州二手车批发群 is already joined, so tapping it opens the group chat directly with target id
        // 2, not an info screen.
        assertEquals("2", chat.getIntent().getData().getQueryParameter("targetId"));

        tap(groups, "北京车商联盟");
        Activity info = BizHost.next(groups);
        waitForTexts(info, "北京车商联盟", "1人");
        // The member count shown ("1人") matches the one member view built.
        assertEquals(1, ((LinearLayout) info.findViewById(R.id.groupinfo_members_view)).getChildCount());
        tap(info, "加入该群");
        AppHost.waitUntil(info::isFinishing);
        BizHost.leaveAndReturn(groups);
        ListView list = groups.findViewById(R.id.grouplist_listview);
        // Count 4 shows the reload did not duplicate rows; position 2 is 北京车商联盟 whether it stays
        // put or moves up with the joined groups.
        AppHost.waitUntil(() -> list.getCount() == 4 && ((GroupInfoModel) list.getItemAtPosition(2)).isJoin());
        tap(groups, "北京车商联盟"); // now joined: its chat opens
        assertEquals("3", BizHost.next(groups).getIntent().getData().getQueryParameter("targetId"));

        tap(groups, "珠三角车源群");
        info = BizHost.next(groups);
        tap(info, "加入该群");
        // Two groups were joined at the start and 北京车商联盟 made three, so joining a fourth is
        // refused with the limit dialog.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您的群组数量最多为3个,如有任何疑问，请联系客服。"));
        // On refusal the info screen stays open.
        assertFalse(info.isFinishing());
    }

    @Test
    public void groupSettingsPinMuteClearAndQuit() {
        Activity main = AppHost.logIn();
        tap(main.findViewById(R.id.tab_3));
        tap(main, "我的群聊");
        Activity groups = BizHost.next(main);
        waitForTexts(groups, "佛山车商交流群");
        tap(groups, "佛山车商交流群");
        Activity chat = BizHost.next(groups);
        ((TextView) chat.getWindow().getDecorView().findViewWithTag("rong_input")).setText("大家好");
        tap(chat.getWindow().getDecorView().findViewWithTag("rong_send"));
        tap(chat.findViewById(R.id.navigation_right1));
        Activity settings = BizHost.next(chat);
        // The group settings screen is opened with type extra 44.
        assertEquals(44, settings.getIntent().getIntExtra("type", 0));
        waitForTexts(settings, "群聊设置", "佛山车商交流群", "2人");
        BizHost.leaveAndReturn(settings); // back from another screen: the members' avatars are loaded again
        // The member reload after returning changes nothing visible, so a fixed 1.5 s of real time
        // is waited before counting.
        long end = System.currentTimeMillis() + 1500;
        AppHost.waitUntil(() -> System.currentTimeMillis() > end);
        // Still 2 members after the reload, not 4, so loading again does not add the avatars
        // twice.
        assertEquals(2, ((LinearLayout) settings.findViewById(R.id.groupsetting_members_view)).getChildCount());

        Conversation group = im().getConversation(Conversation.ConversationType.GROUP, "1");
        tap(settings, "置顶聊天");
        assertTrue(group.isTop());
        tap(settings, "消息免打扰");
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, group.getNotificationStatus());
        tap(settings, "清空聊天记录");
        tapInDialog("清空当前聊天记录");
        // Clearing empties the already open chat's message list.
        assertEquals(Arrays.asList(), AppHost.texts(chat.getWindow().getDecorView().findViewWithTag("rong_messages")));

        tap(settings, "退出当前群组");
        tapInDialog("退出当前群组");
        AppHost.waitUntil(settings::isFinishing);
        BizHost.leaveAndReturn(chat); // back on the group chat: no longer a member
        // Returning to the chat after quitting closes it too.
        AppHost.waitUntil(chat::isFinishing);
    }

    // ---- the rules the profile rests on ----

    @Test
    public void profileButtonsForMeAndForSomeoneFromChat() {
        Activity main = AppHost.logIn();
        // my own entry (as the 信息 lists open it): no buttons
        Activity mine = AppHost.open(new Intent(main, BusinessActivity.class).putExtra("type", 41)
                .putExtra("employeeid", "6b1f3c2a-8d4e-4f5a-9b6c-1a2b3c4d5e01"));
        waitForTexts(mine, "张伟");
        assertFalse(mine.findViewById(R.id.btn_sendmsg).isShown());
        assertFalse(mine.findViewById(R.id.btn_makecall).isShown());
        assertFalse(mine.findViewById(R.id.btn_addfriend).isShown());

        // 陈明, no friend, from his chat: call and add, no message button
        BizHost.receive(CHEN, Conversation.ConversationType.PRIVATE, TextMessage.obtain("你好"));
        tap(main.findViewById(R.id.tab_3));
        // 陈明 is not a friend; his name shows once it has been fetched.
        waitForTexts(main, "陈明");
        tap(main, "你好");
        Activity chat = BizHost.next(main);
        tap(chat.findViewById(R.id.navigation_right1));
        Activity profile = BizHost.next(chat);
        waitForTexts(profile, "陈明", "手机号码 13800000003");
        LinearLayout cars = profile.findViewById(R.id.personalinfo_newest_content);
        AppHost.waitUntil(() -> cars.getChildCount() == 2); // his dealer's two cars on sale
        assertFalse(profile.findViewById(R.id.btn_sendmsg).isShown());
        assertTrue(profile.findViewById(R.id.btn_makecall).isShown());
        profile.findViewById(R.id.btn_addfriend).performClick();
        assertTrue(AppHost.texts(profile).contains("正在通讯"));
        Activity again = BizHost.next(profile);
        assertEquals(CHEN, again.getIntent().getData().getQueryParameter("targetId"));
        // Adding from the profile opens the chat and finishes the profile, as adding by phone
        // does.
        assertTrue(profile.isFinishing());
        assertTrue(isFriend(main, CHEN));
    }
}
