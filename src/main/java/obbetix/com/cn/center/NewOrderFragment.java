/*
 * Screen for booking a car. It reads the car id, dealer id, title and an optional dealer record
 * from the fragment arguments, and fills in the dealer address, fetching it by dealer id when no
 * record was passed. The user picks a 2, 4 or 6 day booking. The chosen length and the server
 * clock from the API version response drive setTime, which fills the displayed range, the deposit
 * and the postStart/postEnd/postAmount fields that submitOrder later sends. Selecting the first
 * length at startup triggers the first server-time fetch; submitting goes through a confirm sheet
 * and closes the activity on success.
 */
package obbetix.com.cn.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.ActionSheet;
import obbetix.model.APIVersion;
import obbetix.model.DealerInfo;
import obbetix.model.EmployeeInfo;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/***
 * 新建订单
 *
 */
public class NewOrderFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Three booking-length buttons; onClick selects exactly one of them and sets day to match.
     */
    private Button btnTime1, btnTime2, btnTime3;
    private TextView tvHint;
    private LinearLayout layoutHint;
    private Button submitBtn;
    private TextView tvModel, tvAddress, tvTime, ensureMoney;
    private APIVersion apiVersion;

    /**
     * Filled from the arguments in onCreateView; getArguments() must be non-null there, and a
     * missing key yields 0 or null.
     */
    private int carId;
    private String carTitle;
    private int dealerId;
    /**
     * Booking length in days, also the deposit multiplier; the initial 2 matches the first button.
     */
    int day = 2;
    /**
     * Deposit for a two-day booking: deposit = basePrice * day / 2, so 2, 4 and 6 days give 1000,
     * 2000 and 3000.
     */
    float basePrice = 1000;
    /**
     * Formats the range shown to the user down to the second; dateFormat2 drops the seconds for
     * the values sent to the server. Both use the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_neworder, container, false);
        carId = getArguments().getInt("carid");
        dealerId = getArguments().getInt("dealerid");
        carTitle = getArguments().getString("cartitle");
        // A passed dealer record saves the extra dealer request in initSubViews.
        dealerInfo = getArguments().getParcelable("dealerinfo");
        initSubViews(view);
        return view;
    }

    private void initSubViews(View view){
        getRootLayout(view);
        setNavTitle(view, "预约下单", true);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        tvModel = (TextView) view.findViewById(R.id.neworder_carmodel);
        tvAddress = (TextView) view.findViewById(R.id.neworder_address);
        tvTime = (TextView) view.findViewById(R.id.neworder_time);
        ensureMoney = (TextView) view.findViewById(R.id.neworder_ensure_money);
        btnTime1 = (Button) view.findViewById(R.id.neworder_time1);
        btnTime2 = (Button) view.findViewById(R.id.neworder_time2);
        btnTime3 = (Button) view.findViewById(R.id.neworder_time3);
        btnTime1.setOnClickListener(this);
        btnTime2.setOnClickListener(this);
        btnTime3.setOnClickListener(this);
        tvHint = (TextView) view.findViewById(R.id.neworder_text1);
        layoutHint = (LinearLayout) view.findViewById(R.id.neworder_text2);
        tvHint.setOnClickListener(this);
        layoutHint.setOnClickListener(this);

        tvModel.setText(carTitle);
        submitBtn = (Button) view.findViewById(R.id.neworder_submit);
        submitBtn.setOnClickListener(this);
        // With no dealer record, the address stays blank until the asynchronous dealer request
        // returns.
        if (dealerInfo != null) {
            tvAddress.setText(dealerInfo.getAddress());
        }else{
            getDealerInfo(dealerId);
        }

        // Simulates a tap on the first length button so that day is 2 and setTime runs, which
        // starts the server-time fetch on first display.
        btnTime1.performClick();
    }

    /**
     * Set either from the arguments or from the dealer response; only its address is used on this
     * screen.
     */
    private DealerInfo dealerInfo;
    private void getDealerInfo(int dealerId){
        // The id is sent as a JSON string value, e.g. dealer 7 gives {"DealerId":"7"}.
        String param = String.format("{\"DealerId\":\"%s\"}", dealerId);
        HttpUtil.post(getActivity(), API.PM_Value_GetDealerInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Only ret == 1 counts as success; other responses, network errors and
                    // malformed JSON all leave the address blank.
                    if (object.getInt("ret") == 1){
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        dealerInfo = gson.fromJson(result.toString(), DealerInfo.class);
                        tvAddress.setText(dealerInfo.getAddress());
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

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // Each length button selects itself, deselects the other two and recomputes the range
            // and deposit.
            case R.id.neworder_time1:{
                btnTime1.setSelected(true);
                btnTime2.setSelected(false);
                btnTime3.setSelected(false);
                day = 2;
                setTime();
                break;
            }
            case R.id.neworder_time2:{
                btnTime1.setSelected(false);
                btnTime2.setSelected(true);
                btnTime3.setSelected(false);
                day = 4;
                setTime();
            }break;
            case R.id.neworder_time3:{
                btnTime1.setSelected(false);
                btnTime2.setSelected(false);
                btnTime3.setSelected(true);
                day = 6;
                setTime();
            }break;
            // Submission waits for confirmation in an action sheet; only the confirm branch calls
            // submitOrder.
            case R.id.neworder_submit:{
                ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                    @Override
                    public void onConfirm() {
                        submitOrder();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                actionSheet.showMenuWithTitle("确认提交预约?","确定","取消");
            }break;
            // Both hint views open the help page in HomeActivity, passing the screen type, page
            // address and title as extras.
            case R.id.neworder_text1:
            case R.id.neworder_text2:{
                Intent intent = new Intent();
                intent.setClass(getActivity(), HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_HELPCENTER);
                bundle.putString("url", "http://help.example/help/explain.html");
                bundle.putString("title", "车付宝");
                intent.putExtras(bundle);
                startActivity(intent);
            }break;
        }
    }

    /**
     * Builds the booking range from the server's clock rather than the device's. If the server
     * time has not been fetched yet, it shows a progress indicator and requests it; getAPIVersion
     * calls back into this method once the time arrives, so one tap can lead to two calls.
     */
    private void setTime(){
        if (apiVersion == null){
            showProgressHUD("加载中");
            getAPIVersion();
        }else {
            // The server time is parsed as whole seconds since the epoch; a non-numeric value
            // makes parseLong throw NumberFormatException.
            String serverTime = apiVersion.getServer_time();
            // Length in seconds is 86400 * day, e.g. 172800 for two days; with day at most 6 the
            // int product stays small.
            long interval = 60 * 60 * 24 * day;
            long endTime = Long.parseLong(serverTime) + interval;
            Date start = new Date();
            // Date expects milliseconds, hence the factor of 1000 on both ends.
            start.setTime(Long.parseLong(serverTime) * 1000);
            Date end = new Date();
            end.setTime(endTime * 1000);

            String startStr = dateFormat.format(start);
            String endStr = dateFormat.format(end);
            tvTime.setText(String.format("%s 至 %s", startStr, endStr));
            // These fields feed submitOrder and stay null until the first successful computation.
            postStart = dateFormat2.format(start);
            postEnd = dateFormat2.format(end);
            // For example, day 4 gives 1000 * 4 / 2 = 2000, displayed as 2000.00.
            postAmount = basePrice * day / 2;
            ensureMoney.setText(String.format("保证金: %.2f 元", basePrice * day / 2));
        }
    }

    /**
     * Written only by setTime; a null start or end means no range has been computed yet.
     */
    String postStart, postEnd;
    float postAmount;
    private void getAPIVersion(){
        // The request has an empty body; the response's data object is mapped onto APIVersion.
        String param = "";
        HttpUtil.post(getActivity(), API.PM_Value_GetApiVersions, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getInt("ret") == 1){
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        // apiVersion is stored before setTime is called, so that call takes the
                        // computing branch instead of fetching again.
                        apiVersion = gson.fromJson(result.toString(), APIVersion.class);
                        setTime();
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
                // Hides the indicator shown by setTime whether the request succeeded or failed;
                // after a failure apiVersion stays null, so the next length tap fetches again.
                dismissProgressHUD();
            }
        });
    }

    private void submitOrder(){
        // Without the server time there is no range to book yet, so it is fetched again first.
        if (postStart == null || postEnd == null) {
            setTime();
            return;
        }
        showProgressHUD("加载中");
        // The body is built by hand: CarId as a number, the other fields as strings and Amount
        // with two decimals, e.g.
        // {"CarId":12,"StartDate":"...","EndDate":"...","Amount":"2000.00","UserId":"..."}.
        String param = "";
        param += "{";
        param += String.format("\"CarId\":%d", carId);
        param += String.format(",\"StartDate\":\"%s\"", postStart);
        param += String.format(",\"EndDate\":\"%s\"", postEnd);
        param += String.format(",\"Amount\":\"%.2f\"", postAmount);
        // The user id comes from the locally stored user info.
        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        param += String.format(",\"UserId\":\"%s\"", info.getUserId());
        param += "}";

        HttpUtil.post(getActivity(), API.PM_Value_PostCreateOrder, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // On success, the dialog's button closes the host activity; otherwise the
                    // server's msg is shown and the screen stays open.
                    if (object.getInt("ret") == 1){
                        DialogUtil.showDialog(getActivity(), "预约成功，等待卖家确认。", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        });
                    }else {
                        DialogUtil.showDialog(getActivity(), object.getString("msg"), "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                // A network failure shows a generic failure message; onFinal hides the progress
                // indicator in every case.
                DialogUtil.showDialog(getActivity(), "预约失败", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

            @Override
            public void onFinal() {
                dismissProgressHUD();
            }
        });
    }
}
