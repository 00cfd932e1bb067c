/*
 * Lets the user add a friend by mobile number. Pressing Enter in the number field checks the text,
 * asks the server for that person's user id, then posts a friend request from the stored current
 * user to that id; on success the friend is saved locally and a private chat opens. The friend
 * request is sent from inside the lookup's success callback, so it runs only when the lookup
 * returns ret 1 with a data object. One progress HUD stays up across both requests. A separate row
 * opens the contact-based add-friend screen through BusinessActivity.
 */
package obbetix.com.cn.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.BusinessActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class AddFriendFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Number field whose key listener starts the whole add flow.
     */
    private EditText etTel;
    private LinearLayout group2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_friend,container,false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        setNavTitle(view,"添加好友",true);
        getRootLayout(view);
        etTel = (EditText) view.findViewById(R.id.addfriend_tel);
        // The listener is a field set when the fragment is constructed, so it already exists when
        // it is attached here.
        etTel.setOnKeyListener(onKeyListener);
        group2 = (LinearLayout) view.findViewById(R.id.addfriend_group2);
        group2.setOnClickListener(this);
    }

    /**
     * Only an Enter key-down is handled, and it returns true even when the number is rejected, so
     * the field does not act on that Enter itself. Key-ups and all other keys return false and
     * reach the EditText as usual.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before any toast or HUD shows, so neither is covered by
                // the input method.
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
                }
                EditText et = (EditText) v;
                System.out.println("enter"+et.getText());
                String tel = et.getText().toString();
                // An invalid number gets only a toast: no request is sent and no HUD is shown.
                if(!AppUtils.isMobileNum(tel)){
                    Toast.makeText(getActivity(),"输入的电话号码不正确",Toast.LENGTH_SHORT).show();
                }else{
                    showProgressHUD("正在通讯");
                    // The JSON body is built by hand from the field's text, which is the same
                    // value as tel.
                    String param = String.format("{\"MobilePhone\":\"%s\"}",et.getText().toString());
                    HttpUtil.post(getActivity(), API.PM_Value_GetPersonalUserId, param, new HttpUtil.HttpInterface() {
                        @Override
                        public void onResponsed(String responseString) {
                            try {
                                JSONObject object = new JSONObject(responseString);
                                // ret equal to 1 means success in both responses. Any other value
                                // gives the failure toast, and a missing key or unparsable body
                                // throws JSONException, which gives the same toast.
                                if(object.getInt("ret") == 1){
                                    JSONObject data = object.getJSONObject("data");
                                    Gson gson = new Gson();
                                    final EmployeeInfo targetEmployeeInfo = gson.fromJson(data.toString(),EmployeeInfo.class);
                                    EmployeeInfo myInfo = UserTool.getUserInfo(getActivity());
                                    // The request pairs the logged-in user's id from UserTool with
                                    // the id just looked up.
                                    String param = String.format("{\"UserId\":\"%s\",\"FriendId\":\"%s\"}",myInfo.getUserId(),targetEmployeeInfo.getUserId());
                                    HttpUtil.post(getActivity(), API.PM_Value_PostAddFriends, param, new HttpUtil.HttpInterface() {
                                        @Override
                                        public void onResponsed(String responseString) {
                                            try {
                                                JSONObject object = new JSONObject(responseString);
                                                if(object.getInt("ret") == 1){
                                                    // The local friend record is saved before the chat
                                                    // opens. If saving throws DbException, no chat
                                                    // opens and back() is not called; a toast says so,
                                                    // and onFinal still dismisses the HUD.
                                                    UserTool.insertFriend(getActivity(),targetEmployeeInfo);
                                                    // Hyphens are stripped only from the chat target id,
                                                    // so "a-b-c" becomes "abc". The friend record saved
                                                    // above keeps the original id.
                                                    String targetUserId = targetEmployeeInfo.getUserId().replace("-", "");
                                                    String tt = targetEmployeeInfo.getLinkMan();
                                                    RongIM.getInstance().startPrivateChat(getActivity(), targetUserId, tt);
                                                    // The screen is left only after the chat has been
                                                    // started.
                                                    back();
                                                }else{
                                                    Toast.makeText(getActivity(),"添加失败",Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(getActivity(),"添加失败",Toast.LENGTH_SHORT).show();
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                                Toast.makeText(getActivity(),"已添加，本地保存失败",Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onErrors(VolleyError volleyError) {
                                            Toast.makeText(getActivity(),"添加失败",Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onFinal() {
                                            dismissProgressHUD();
                                        }
                                    });
                                }else{
                                    // The lookup's onFinal does nothing, so each lookup failure
                                    // path dismisses the HUD itself. The success path leaves the
                                    // HUD up for the friend request, whose onFinal dismisses it.
                                    Toast.makeText(getActivity(),"添加失败",Toast.LENGTH_SHORT).show();
                                    dismissProgressHUD();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(),"添加失败",Toast.LENGTH_SHORT).show();
                                dismissProgressHUD();
                            }
                        }

                        @Override
                        public void onErrors(VolleyError volleyError) {
                            Toast.makeText(getActivity(),"添加失败",Toast.LENGTH_SHORT).show();
                            dismissProgressHUD();
                        }

                        // The HUD is not dismissed here, because on success it must stay visible
                        // while the friend request runs.
                        @Override
                        public void onFinal() {

                        }
                    });
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addfriend_group2:
                // The keyboard is closed before the new screen opens.
                AppUtils.dismissKeyboard(getActivity());
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), BusinessActivity.class);
                Bundle bundle1 = new Bundle();
                // The "type" extra tells BusinessActivity which fragment to show; this one is the
                // contact-based add-friend screen.
                bundle1.putInt("type",Constant.FRAGMENTTYPE_ADD_CONTACT_FRIEND);
                intent1.putExtras(bundle1);
                getActivity().startActivity(intent1);
                break;
        }
    }
}
