package obbetix.com.cn.business;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import obbetix.AppHost;
import obbetix.com.cn.activity.ConversationActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.util.UserTool;

import static obbetix.com.cn.business.BizHost.CHEN;
import static obbetix.com.cn.business.BizHost.im;
import static obbetix.com.cn.business.BizHost.tap;
import static obbetix.com.cn.business.BizHost.waitForTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends, profiles and groups of the 生意圈 tab (issue 13). */
@RunWith(RobolectricTestRunner.class)
public class BusinessJobsTest {

    @Before
    public void seed() {
        AppHost.SERVER.reset();
        im().setCurrentUserId(BizHost.ME);
    }

    /** The 生意圈 tab, then the nav button or header row that opens a business screen. */
    private static Activity open(Activity main, int navButton) {
        tap(main.findViewById(R.id.tab_3));
        tap(main.findViewById(navButton));
        return BizHost.next(main);
    }

    private static boolean isFriend(Activity a, String chatId) {
        return UserTool.getFriendById(a, chatId) != null;
    }

    @Test
    public void addFriendByPhoneOpensTheChat() {
        Activity main = AppHost.logIn();
        Activity add = open(main, R.id.right_button);
        TextView tel = add.findViewById(R.id.addfriend_tel);
        BizHost.typeAndEnter(tel, "1380000");
        assertEquals("输入的电话号码不正确", ShadowToast.getTextOfLatestToast());
        BizHost.typeAndEnter(tel, "13900000000"); // no user has it
        AppHost.waitUntil(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));

        BizHost.typeAndEnter(tel, "13800000003");
        assertTrue(AppHost.texts(add).contains("正在通讯"));
        Activity chat = BizHost.next(add);
        assertTrue(chat instanceof ConversationActivity);
        assertEquals("陈明", ((TextView) chat.findViewById(R.id.navigation_bar_title)).getText().toString());
        assertEquals(CHEN, chat.getIntent().getData().getQueryParameter("targetId"));
        assertTrue(add.isFinishing());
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
            MatrixCursor c = new MatrixCursor(projection);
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
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        Activity main = AppHost.logIn();
        Activity add = open(main, R.id.right_button);
        tap(add, "添加手机通讯录好友");
        Activity contacts = BizHost.next(add);
        waitForTexts(contacts, "添加");
        assertEquals(Arrays.asList("通讯录好友", "C", "Chen Ming", "添加", "L", "Li Qiang", "已添加", "Z", "Zhou 老周", "邀请"),
                AppHost.texts(contacts));

        tap(contacts, "邀请");
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Uri.parse("smsto:13912345678"), sms.getData());
        assertTrue(sms.getStringExtra("sms_body").startsWith("最近生意怎么样？"));

        tap(contacts, "添加");
        Activity chat = BizHost.next(contacts);
        assertEquals("陈明", ((TextView) chat.findViewById(R.id.navigation_bar_title)).getText().toString());
        assertEquals(CHEN, chat.getIntent().getData().getQueryParameter("targetId"));
        assertNotNull(UserTool.getFriendById(main, CHEN));
    }
}
