/*
 * Binds SortModel contacts, grouped by sort letter, into contact_item rows. The first row of each
 * letter group shows a letter header, and each row has an action button whose label depends on the
 * contact's phone. The label comes from the mobileMails list set through setMobileMailList, which
 * marks a number as registered or not, and from the friend list read through UserTool. Tapping 添加
 * runs addFriend, which looks up the phone's user id, posts a friend request, saves the friend
 * locally, redraws the rows and opens a RongIM private chat. Tapping 邀请 opens the SMS app with a
 * prefilled invitation.
 */
package obbetix.customview.sortlistview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.model.EmployeeInfo;
import obbetix.model.MobileMail;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class SortContactAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Replaced as a whole by updateListView. getView, getCount and both section lookups read it.
	 */
	private List<SortModel> list = null;
	private Context mContext;
    private ArrayList<EmployeeInfo> friends;
    /**
     * Null until setMobileMailList is called, and while it is null every row that is not a friend
     * shows 邀请.
     */
    private ArrayList<MobileMail> mobileMails;

	public SortContactAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
        // Read here and reloaded after a friend is added.
        friends = UserTool.getFriendList(mContext);
    }

    public void updateListView(List<SortModel> list){
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final SortModel mContent = list.get(position);

		// Each row is inflated once. Its three views are kept in a ViewHolder stored as the view's
		// tag, so recycled rows skip the findViewById calls.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.btnInvite = (Button) view.findViewById(R.id.btn_invite);
            view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The header shows only when this row is the first row of its section. With sort letters
		// A, A, B, headers appear on rows 0 and 2.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvTitle.setText(this.list.get(position).getName());
        // Numbers already registered (isExist 1) get "添加", others get "邀请". The friend loop below
        // runs afterwards and sets "已添加", so friend status takes precedence.
        // A recycled row starts from "邀请", the label of a number with no record.
        viewHolder.btnInvite.setText("邀请");
        viewHolder.btnInvite.setTextColor(mContext.getResources().getColor(R.color.blue));
        viewHolder.btnInvite.setBackgroundResource(R.drawable.border_frame_bg);
        if(mobileMails != null){
            for (MobileMail mm: mobileMails){
                // Phones are matched by exact string equality, and the first matching record
                // decides the label.
                if(mm.getMobilePhone().equals(this.list.get(position).getPhone())){
                    if(mm.getIsExist()==1){
                        viewHolder.btnInvite.setText("添加");
                        viewHolder.btnInvite.setTextColor(mContext.getResources().getColor(R.color.orange));
                    }else{
                        viewHolder.btnInvite.setText("邀请");
                        viewHolder.btnInvite.setTextColor(mContext.getResources().getColor(R.color.blue));
                    }
                    viewHolder.btnInvite.setBackgroundResource(R.drawable.border_frame_bg);
                    break;
                }
            }
        }
        // friends is loaded in the constructor and reloaded only after addFriend succeeds.
        for (EmployeeInfo ei :friends){
            if(ei.getMobilePhone().equals(this.list.get(position).getPhone())){
                viewHolder.btnInvite.setText("已添加");
                viewHolder.btnInvite.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                viewHolder.btnInvite.setBackground(null);
                break;
            }
        }

        // The label is read when the button is tapped, so a row that now reads 已添加 does nothing on
        // a tap.
        viewHolder.btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button button = (Button)view;
                if(button.getText().toString().equals("添加")){
                    addFriend(list.get(position).getPhone());
                }else if(button.getText().toString().equals("邀请")){
                    String sms = "最近生意怎么样？我用示例网APP收车、卖车、批车都不错，挺方便的！你也装个试试吧，点这里下载：http://d.app.example";
                    // ACTION_VIEW on an smsto: URI opens the messaging app addressed to the
                    // contact, and the sms_body extra fills in the message text.
                    Uri uri = Uri.parse("smsto:" + list.get(position).getPhone());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.putExtra("sms_body", sms);
                    mContext.startActivity(intent);
                }
            }
        });

		return view;

	}

    final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		Button btnInvite;
	}

    /**
     * Calls notifyDataSetChanged so that the visible rows pick up the registered or unregistered
     * labels once the list arrives.
     */
    public void setMobileMailList(ArrayList<MobileMail> mobileMailList){
        this.mobileMails = mobileMailList;
        notifyDataSetChanged();
    }

	/**
	 * The section is the character code of the first sort letter, used as an int, so "A" gives 65.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Linear scan that upper-cases each stored letter before comparing it. It returns the first
	 * row whose letter matches, or -1 if none does.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}


    private String getUrlFromString(String str){
        String url = str.split("\\|")[0];
        return url;
    }

    /**
     * Step one looks up the user who owns the phone number. JSONObject.quote escapes the number
     * into a JSON string, so 123 becomes {"MobilePhone":"123"}.
     */
    private void addFriend(final String mobile){
        String param = String.format(
                "{\"MobilePhone\":%s}", JSONObject.quote(mobile));
        HttpUtil.post(mContext, API.PM_Value_GetPersonalUserId, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String result) {
                try {
                    JSONObject info = new JSONObject(result);
                    int ret = info.getInt("ret");
                    // A ret of 1 means success. Any other ret, a JSON parse error or a network
                    // error shows 添加失败, and no friend request is sent.
                    if (ret == 1) {
                        Gson gson = new Gson();
                        final EmployeeInfo targetEmployeeInfo = gson.fromJson(info.getJSONObject("data").toString(), EmployeeInfo.class);
                        EmployeeInfo myInfo = UserTool.getUserInfo(mContext);
                        // Step two pairs the signed-in user's id with the id that was looked up,
                        // both quoted as JSON strings.
                        String param = String.format(
                                "{\"UserId\":%s,\"FriendId\":%s}", JSONObject.quote(myInfo.getUserId()), JSONObject.quote(targetEmployeeInfo.getUserId()));
                        HttpUtil.post(mContext, API.PM_Value_PostAddFriends, param, new HttpUtil.HttpInterface() {
                            @Override
                            public void onResponsed(String result) {
                                try {
                                    JSONObject info = new JSONObject(result);
                                    int ret = info.getInt("ret");
                                    if (ret == 1) {
                                        // The friend is stored locally before the chat opens. A
                                        // DbException here skips the chat, and a toast says so.
                                        UserTool.insertFriend(mContext, targetEmployeeInfo);
                                        // The list is reloaded before the redraw so that the row
                                        // now renders as 已添加.
                                        friends = UserTool.getFriendList(mContext);
                                        SortContactAdapter.this.notifyDataSetChanged();
                                        // Hyphens are removed from the user id before it is passed
                                        // to RongIM as the chat target, so "ab-cd" becomes "abcd".
                                        final String targetUserId = targetEmployeeInfo.getUserId().replace("-", "");
                                        final String tt = targetEmployeeInfo.getLinkMan();
                                        RongIM.getInstance().startPrivateChat(mContext, targetUserId, tt);
                                    } else{
                                        Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, "已添加，本地保存失败", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onErrors(VolleyError error) {
                                Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFinal() {
                            }
                        });
                    }else {
                        Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrors(VolleyError error) {
                Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinal() {
            }
        });
    }

}
