/*
 * Shows a wallet summary and routes to the wallet's sub-screens. On creation it fills four amount
 * fields with placeholders and wires click handlers. For account type 1 only, it also shows an
 * extra row and fetches dealer info to label that row as opened or not. Each onResume refetches
 * the wallet by user id, stores the parsed WalletInfo and rewrites all four amounts. The bill,
 * pay, withdraw, extra-row and verification screens all open HomeActivity with an int "type" extra
 * from Constant that picks the screen. Some of them first check registration or verification
 * status and send the user to login or verification instead.
 */
package obbetix.com.cn.home.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.ActionSheet;
import obbetix.model.DealerInfo;
import obbetix.model.EmployeeInfo;
import obbetix.model.WalletInfo;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class WalletFragment extends BaseFragment implements View.OnClickListener {

    /**
     * In order: total, deposit, balance and frozen balance, as written by updateUI.
     */
    private TextView tv1, tv2, tv3, tv4;
    /**
     * Replaced on each successful fetch, and read only by updateUI.
     */
    private WalletInfo walletInfo;
    LinearLayout chefubao;
    /**
     * Status label for the chefubao row, set only by getDealerInfo.
     */
    TextView isChefubaoOpen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        setNavTitle(view, "钱包", true);
        getRootLayout(view);
        tv1 = (TextView) view.findViewById(R.id.wallet_tv1);
        tv2 = (TextView) view.findViewById(R.id.wallet_tv2);
        tv3 = (TextView) view.findViewById(R.id.wallet_tv3);
        tv4 = (TextView) view.findViewById(R.id.wallet_tv4);
        // The placeholders remain if the fetch fails or ret is not 1, because no error path
        // touches these views.
        tv1.setText("--.--");
        tv2.setText("--.--");
        tv3.setText("--.--");
        tv4.setText("--.--");


        chefubao = (LinearLayout) view.findViewById(R.id.wallet_chefubao);
        isChefubaoOpen = (TextView) view.findViewById(R.id.wallet_chefubao_isopen);

        view.findViewById(R.id.wallet_billlist).setOnClickListener(this);
        view.findViewById(R.id.wallet_pay).setOnClickListener(this);
        view.findViewById(R.id.wallet_withdraw).setOnClickListener(this);
        chefubao.setOnClickListener(this);

        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        // For any other account type the row is hidden and no dealer request is sent.
        if (info.getAccountType() == 1) {//AccountType 为 1 时显示车付宝
            chefubao.setVisibility(View.VISIBLE);
            getDealerInfo(info.getDealerId());
        } else {
            chefubao.setVisibility(View.GONE);
        }

        return view;
    }

    private void getDealerInfo(int dealerId) {
        // The int id is formatted with %s into a quoted JSON string, so 42 becomes
        // {"DealerId":"42"}.
        String param = String.format("{\"DealerId\":\"%s\"}",dealerId);
        HttpUtil.post(getActivity(), API.PM_Value_GetDealerInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getInt("ret") == 1) {
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        DealerInfo dealerInfo = gson.fromJson(result.toString(), DealerInfo.class);
                        // Any positive IsAssure counts as opened, and 0 or below as not opened; a
                        // reply other than ret 1 leaves the label as the layout set it.
                        if (dealerInfo.getIsAssure() > 0) {
                            isChefubaoOpen.setText("已开通");
                        } else {
                            isChefubaoOpen.setText("未开通");
                        }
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
    public void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreateView reloads the amounts each time the fragment
        // comes back to the foreground.
        getWalletData();
    }

    private void getWalletData() {
        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        // The body is built by concatenation into {"UserId":"<id>"}, the same shape the unfreeze
        // screen builds with one format call.
        String param = "";
        param += "{";
        param += String.format("\"UserId\":\"%s\"", info.getUserId());
        param += "}";
        HttpUtil.post(getActivity(), API.PM_Value_GetElectronicWallet, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // A ret other than 1 keeps the previous walletInfo and the figures already
                    // shown.
                    if (object.getInt("ret") == 1) {
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        walletInfo = gson.fromJson(result.toString(), WalletInfo.class);
                        updateUI();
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

    /**
     * Runs only after walletInfo has been set by a successful fetch; each getter's string is
     * parsed as a double before formatting.
     */
    private void updateUI() {
        // The total is deposit plus balance plus frozen balance, e.g. 100 + 50.5 + 20 shows
        // "170.50". All three parts are parsed as doubles.
        tv1.setText(String.format("%.2f", Double.parseDouble(walletInfo.getCashDeposit()) + Double.parseDouble(walletInfo.getBalance()) + Double.parseDouble(walletInfo.getFreezeBalance())));
        // Each part is also shown alone with two decimals, so a balance of "50.5" appears as
        // "50.50".
        tv2.setText(String.format("%.2f", Double.parseDouble(walletInfo.getCashDeposit())));
        tv3.setText(String.format("%.2f", Double.parseDouble(walletInfo.getBalance())));
        tv4.setText(String.format("%.2f", Double.parseDouble(walletInfo.getFreezeBalance())));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every case here opens HomeActivity, which receives the screen to show through the "type"
        // extra.
        switch (id) {
            case R.id.wallet_billlist: {
                // 账单明细
                Intent intent = new Intent();
                intent.setClass(getActivity(), HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_WALLET_BILLLIST);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.wallet_pay: {
                pay();
                break;
            }
            case R.id.wallet_withdraw: {
                withDraw();
                break;
            }
            case R.id.wallet_chefubao: {
                //车付宝
                if (UserTool.isRegisted(getActivity())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", Constant.FRAGMENTTYPE_CHEFUBAO);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    AppUtils.turnLogin(getActivity());
                }
                break;
            }
        }
    }

    /**
     * Opens the payment screen directly, with none of the registration or verification checks that
     * withdraw makes.
     */
    private void pay() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", Constant.FRAGMENTTYPE_WALLETPAY);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void withDraw() {
        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        // AuthStatus 1 goes straight to withdrawal. Otherwise an unregistered user is sent to
        // login, and a registered but unverified user is asked to verify.
        if (info.getAuthStatus() == 1) {
            showWithDraw();
        } else {
            if (!UserTool.isRegisted(getActivity())) {
                AppUtils.turnLogin(getActivity());
                return;
            }
            //提示用户实名认证
            final ActionSheet menuView = new ActionSheet(getActivity());
            // The sheet is shown before its listener is attached; confirming opens the
            // verification screen, and cancelling does nothing.
            menuView.showMenuWithTitle("尚未实名认证，立即去认证？", "确定", "取消");
            menuView.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", Constant.FRAGMENTTYPE_VERIFY);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Reached only when AuthStatus is 1.
     */
    private void showWithDraw() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", Constant.FRAGMENTTYPE_WITHDRAW);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
