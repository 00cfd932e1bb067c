/*
 * Lets the user change the real name stored for the account. On confirm, a name that is empty
 * after trimming is rejected with a hint. Otherwise the user id is read through UserTool and the
 * name is posted to the modify-user-info endpoint, with the progress HUD closed in onFinal.
 * getEmployeeInfo is a separate path that fetches the user record by id and writes it back through
 * UserTool.updateUser; onClick does not call it.
 */
package obbetix.com.cn.home.authentication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.WarningHint;
import obbetix.model.EmployeeInfo;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * 修改真实姓名
 */
public class EditNameFragment extends BaseFragment implements View.OnClickListener {
    private EditText realName;
    private Button confirm;
    /**
     * Overwritten both by onClick, from UserTool, and by getEmployeeInfo, from the server reply.
     */
    private EmployeeInfo employeeInfo;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editname, container, false);
        // Sets up rootLayout before any WarningHint can be shown into it.
        getRootLayout(view);
        setNavTitle(view, "名称修改", true);
        //初始化控件事件
        realName = (EditText) view.findViewById(R.id.editname_realname);
        confirm = (Button) view.findViewById(R.id.editname_confirm);
        confirm.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.editname_confirm: {

                final String name = realName.getText().toString();
                // Only whitespace counts as empty, so "  " is rejected here. A name with leading
                // or trailing spaces is sent exactly as typed, because the trim is used only for
                // this check.
                if (name.trim().length() == 0) {
                    WarningHint.showInLayout(rootLayout, getActivity(), "姓名输入不合法");
                    break;
                }
                showProgressHUD("正在提交...");

                //获取用户信息
                employeeInfo = UserTool.getUserInfo(getActivity());
                //构建提交数据
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("LinkMan", name);
                    // UserId is put as getUserId returns it, not turned into a string as the other
                    // two fragments do.
                    requestObject.put("UserId", employeeInfo.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String paramsStr = requestObject.toString();

                HttpUtil.post(getActivity(), API.PM_Value_PostModifyUserInfo, paramsStr, new HttpUtil.HttpInterface() {
                    @Override
                    public void onResponsed(String responseString) {
                        // The raw reply is written to the log under the tag "HttpUtil" before it
                        // is parsed.
                        Log.i("HttpUtil", responseString);
                        try {
                            JSONObject res = new JSONObject(responseString);
                            int ret = res.getInt("ret");//返回码
                            // ret equal to 1 shows the success dialog, whose button closes the
                            // activity; other values show the server's msg.
                            if (ret == 1) {//更新成功
                                DialogUtil.showDialog(getActivity(), "修改成功。", "我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                });
                            } else {
                                //更新失败
                                DialogUtil.showDialog(getActivity(), res.getString("msg"), "我知道了", null);
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed only prints the stack trace and shows
                            // no dialog; the HUD is still closed in onFinal.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onErrors(VolleyError volleyError) {

                        DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                    }

                    @Override
                    public void onFinal() {

                        dismissProgressHUD();

                    }
                });

                break;
            }
            default:
                break;
        }
    }


    /**
     * 获取用户信息
     *
     * @param userId employee userId
     */
    private void getEmployeeInfo(String userId) {
        // userId is placed directly inside the JSON text as a quoted string.
        String param = String.format("{\"UserId\":\"%s\"}", userId);
        HttpUtil.post(getActivity(), API.PM_Value_GetUserInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");
                    if (ret == 1) {
                        // The data object is turned into an EmployeeInfo by Gson and then saved
                        // through UserTool.updateUser. A DbException from that save is caught
                        // below.
                        JSONObject result = object.getJSONObject("data");
                        //将json格式转化为模型
                        Gson gson = new Gson();
                        employeeInfo = gson.fromJson(result.toString(), EmployeeInfo.class);
                        //update user info data
                        UserTool.updateUser(getActivity(), employeeInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            // Network errors and replies with ret other than 1 leave both employeeInfo and the
            // stored user unchanged.
            @Override
            public void onErrors(VolleyError volleyError) {

            }

            @Override
            public void onFinal() {

            }
        });
    }


}
