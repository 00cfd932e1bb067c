/*
 * Stores user data on the device through xUtils DbUtils and SharedPreferences. The current user
 * and the friend list are both stored as EmployeeInfo rows, but in two separate databases named
 * "user" and "friend", so clearing one leaves the other intact. Each call opens its database
 * through a fresh DaoConfig. Registration state is a single boolean under the preference key
 * "login".
 */
package obbetix.util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

import obbetix.model.EmployeeInfo;

public class UserTool {

	public static void updateUser(Context context, EmployeeInfo info)
			throws DbException {
		DbUtils dataBase = getUserDataBase(context);
		// replace() writes the row by its key, overwriting any existing user row with the same
		// key.
		dataBase.replace(info);
	}

	public static void clearUser(Context context) throws DbException {
		DbUtils dataBase = getUserDataBase(context);
		dataBase.deleteAll(EmployeeInfo.class);
	}

	/**
	 * Only the database name differs from getFriendDataBase(); both use version 1.
	 */
	private static DbUtils getUserDataBase(Context context) {
		DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(context);
		daoConfig.setDbName("user");
		daoConfig.setDbVersion(1);
		DbUtils dataBase = DbUtils.create(daoConfig);
		return dataBase;
	}

	public static EmployeeInfo getUserInfo(Context context) {
		DbUtils dataBase = getUserDataBase(context);
		EmployeeInfo emplayee = new EmployeeInfo();
		try {
			// On a DbException the default empty EmployeeInfo is returned; otherwise the result of
			// findFirst is returned in its place.
			emplayee = dataBase.findFirst(EmployeeInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return emplayee;
	}

	public static boolean isRegisted(Context context) {
		boolean isRegisted = false;
		if (context != null) {
			// A null context returns false without touching preferences.
			isRegisted = SharePreferenceUtils.getBooleanByKey(context, "login", false);
		}
		return isRegisted;
	}

	public static void setIsRegist(Context context, boolean isRegist) {
		SharePreferenceUtils.saveBooleanByKey(context, "login", isRegist);
	}

	public static void updateFriendList(Context context,
			ArrayList<EmployeeInfo> friendDataBase) throws DbException {
		DbUtils dataBase = getFriendDataBase(context);
		for (EmployeeInfo employeeInfo : friendDataBase) {
			// Each friend is saved or updated one at a time, so a DbException partway through
			// leaves the earlier friends already written.
			dataBase.saveOrUpdate(employeeInfo);
		}
	}

	public static void insertFriend(Context context, EmployeeInfo employeeInfo)
			throws DbException {
		DbUtils dataBase = getFriendDataBase(context);
		dataBase.saveOrUpdate(employeeInfo);

	}

	public static void deleteFriend(Context context, EmployeeInfo employeeInfo)
			throws DbException {
		DbUtils dataBase = getFriendDataBase(context);
		dataBase.delete(employeeInfo);
	}

	public static void clearFriend(Context context) throws DbException {
		DbUtils dataBase = getFriendDataBase(context);
		dataBase.deleteAll(EmployeeInfo.class);
	}

	private static DbUtils getFriendDataBase(Context context) {
		DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(context);
		daoConfig.setDbName("friend");
		daoConfig.setDbVersion(1);
		DbUtils dataBase = DbUtils.create(daoConfig);
		return dataBase;
	}

	public static ArrayList<EmployeeInfo> getFriendList(Context context) {
		DbUtils friendDataBase = getFriendDataBase(context);
		ArrayList<EmployeeInfo> all = new ArrayList<EmployeeInfo>();
		try {
			// On a DbException the empty list created above is returned.
			all = (ArrayList<EmployeeInfo>) friendDataBase
					.findAll(EmployeeInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return all;
	}

	public static EmployeeInfo getFriendById(Context context, String id) {
		ArrayList<EmployeeInfo> friendList = getFriendList(context);
		for (EmployeeInfo employeeInfo : friendList) {
			// Hyphens are removed only from the stored user id, so the id passed in must already
			// be hyphen-free; "ab12" matches a stored "ab-12". A null id throws
			// NullPointerException.
			if (id.equals(employeeInfo.getUserId().replace("-", ""))) {
				return employeeInfo;
			}
		}
		return null;
	}
	
}
