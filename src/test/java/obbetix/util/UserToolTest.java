/*
 * Exercises UserTool's storage of the logged-in user and of the friend list, each test starting
 * from Robolectric's fresh application context.
 */
package obbetix.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import obbetix.model.EmployeeInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UserToolTest {

    /**
     * Builds a user with the given id, name and phone and a fixed dealer id of 7, which the first
     * test reads back.
     */
    private static EmployeeInfo user(String id, String name, String phone) {
        EmployeeInfo info = new EmployeeInfo();
        info.setUserId(id);
        info.setLinkMan(name);
        info.setMobilePhone(phone);
        info.setDealerId(7);
        return info;
    }

    @Test
    public void loggedInUserIsStoredReplacedAndCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A second update with the same id is expected to replace the stored user rather than add
        // another, so the later name is the one read back.
        UserTool.updateUser(context, user("a-1", "张三", "13800000000"));
        UserTool.updateUser(context, user("a-1", "张三丰", "13800000000"));
        EmployeeInfo stored = UserTool.getUserInfo(context);
        assertEquals("a-1", stored.getUserId());
        assertEquals("张三丰", stored.getLinkMan());
        assertEquals(7, stored.getDealerId());

        UserTool.clearUser(context);
        assertNull(UserTool.getUserInfo(context));
    }

    @Test
    public void friendListKeepsOneRowPerFriend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<EmployeeInfo> friends = new ArrayList<EmployeeInfo>();
        friends.add(user("f-1", "李四", "13800000001"));
        friends.add(user("f-2", "王五", "13800000002"));
        UserTool.updateFriendList(context, friends);
        // Inserting a friend whose id is already listed leaves two rows, not three.
        UserTool.insertFriend(context, user("f-2", "王五", "13800000002"));
        assertEquals(2, UserTool.getFriendList(context).size());

        // Deletion is given a freshly built object with the same fields, so it cannot rely on
        // object identity.
        UserTool.deleteFriend(context, user("f-1", "李四", "13800000001"));
        assertEquals("f-2", UserTool.getFriendList(context).get(0).getUserId());
        assertEquals(1, UserTool.getFriendList(context).size());
        // the logged-in user lives in another database
        assertNull(UserTool.getUserInfo(context));
    }
}
