/*
 * Reads the phone book into sorted rows and shows them at once, then posts every number to the
 * server as one comma-joined string and hands the matched records back to the same adapter. The
 * list is filled before the request, so rows appear even when the request fails or returns
 * nothing. The adapter field is created in onCreateView and is later used by the response
 * callback, so the request must only start after it is set.
 */
package obbetix.com.cn.business;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.sortlistview.SortContactAdapter;
import obbetix.customview.sortlistview.SortModel;
import obbetix.model.MobileMail;
import obbetix.util.HttpUtil;
import com.android.volley.VolleyError;

/**
 * 通讯录添加好友：读取手机通讯录，向服务器匹配已注册的号码（API 39），每行可添加、邀请或显示已添加。
 */
public class AddContactFriendFragment extends BaseFragment {

    /**
     * Set in onCreateView before getMobileMailList runs; the response callback passes the server's
     * matches to it.
     */
    private SortContactAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_contact_friend, container, false);
        setNavTitle(view, "通讯录好友", true);
        getRootLayout(view);
        ArrayList<SortModel> contacts = readContacts();
        adapter = new SortContactAdapter(getActivity(), contacts);
        ((ListView) view.findViewById(R.id.contact_listview)).setAdapter(adapter);
        adapter.updateListView(contacts);
        // An empty phone book sends no request, so no progress HUD is shown either.
        if (contacts.size() > 0) {
            getMobileMailList(contacts);
        }
        return view;
    }

    /**
     * 通讯录中有手机号的联系人，按首字母排序（非字母归入 "#"，排在最后）。
     */
    private ArrayList<SortModel> readContacts() {
        ArrayList<SortModel> list = new ArrayList<SortModel>();
        // The query is over phone rows, not contacts: a contact with two numbers gives two rows,
        // and a contact with no number gives none. The projection order, name then number, is what
        // getString(0) and getString(1) rely on.
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        // ContentResolver.query may return null, in which case the screen shows an empty list.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            String phone = cursor.getString(1);
            if (phone == null) {
                continue;
            }
            // Every non-digit is removed, then a 13-digit number that starts with 86 loses its
            // country code; for example "+86 123-4567-8901" becomes "8612345678901" and then
            // "12345678901".
            phone = phone.replaceAll("[^0-9]", "");
            if (phone.startsWith("86") && phone.length() == 13) {
                phone = phone.substring(2);
            }
            SortModel model = new SortModel();
            // A missing or blank display name falls back to the digits, so such a row sorts under
            // "#".
            model.setName(name == null || name.trim().length() == 0 ? phone : name.trim());
            model.setPhone(phone);
            // Only ASCII A to Z count as letters after upper-casing, so a name that begins with a
            // Chinese character or a digit gets "#".
            String letter = model.getName().substring(0, 1).toUpperCase();
            model.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
            list.add(model);
        }
        // The cursor is closed before sorting, because nothing after the loop reads from it.
        cursor.close();
        // Rows sharing a letter are ordered by String.compareTo on the name, which is
        // case-sensitive code order. "#" sorts after every letter, and letters sort
        // alphabetically, so "Bob", "Zoe", "张三" come out in that order.
        Collections.sort(list, new Comparator<SortModel>() {
            @Override
            public int compare(SortModel a, SortModel b) {
                if (a.getSortLetters().equals(b.getSortLetters())) {
                    return a.getName().compareTo(b.getName());
                }
                if (a.getSortLetters().equals("#")) {
                    return 1;
                }
                if (b.getSortLetters().equals("#")) {
                    return -1;
                }
                return a.getSortLetters().compareTo(b.getSortLetters());
            }
        });
        return list;
    }

    private void getMobileMailList(ArrayList<SortModel> contacts) {
        // Separators go only between numbers, so ["123", "456"] becomes "123,456". Duplicate
        // numbers are sent as they are.
        StringBuilder phones = new StringBuilder();
        for (SortModel model : contacts) {
            if (phones.length() > 0) {
                phones.append(",");
            }
            phones.append(model.getPhone());
        }
        // JSONObject.quote adds the quotes and escapes, giving {"MobilePhone":"123,456"}.
        String param = String.format("{\"MobilePhone\":%s}", JSONObject.quote(phones.toString()));
        showProgressHUD("加载中");
        HttpUtil.post(getActivity(), API.PM_Value_GetMobileMailList, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Only ret == 1 updates the adapter. Any other value leaves the rows without
                    // match data, and a missing "ret" or "data" key raises a JSONException that is
                    // caught below.
                    if (object.getInt("ret") == 1) {
                        // The data array is turned back into text so that Gson can parse it, and
                        // the TypeToken supplies the generic list type that a plain class literal
                        // cannot.
                        ArrayList<MobileMail> mobileMails = new Gson().fromJson(object.getJSONArray("data").toString(),
                                new TypeToken<ArrayList<MobileMail>>() {
                                }.getType());
                        adapter.setMobileMailList(mobileMails);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
            }

            @Override
            public void onFinal() {
                // The HUD opened before the post is closed here rather than in onResponsed, so the
                // parse branch needs no cleanup of its own.
                dismissProgressHUD();
            }
        });
    }
}
