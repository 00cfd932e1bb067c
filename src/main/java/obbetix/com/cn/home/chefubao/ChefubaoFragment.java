/*
 * Shows whether the current user meets the shop requirements listed in the text, and routes the
 * open/top-up, unfreeze and help buttons. Each onResume starts two independent loads. requestData
 * fetches the user's info and, only if that succeeds, the dealer's info, then sets three check
 * marks and the open/top-up label. checkWallet fetches the wallet and shows the deposit balance,
 * the unfreeze button and the under-3000 warning. targetEmployeeInfo and dealerInfo are filled
 * only by the requestData chain, and onClick checks them before acting, requesting again when they
 * are missing.
 */
package obbetix.com.cn.home.chefubao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.model.DealerInfo;
import obbetix.model.EmployeeInfo;
import obbetix.model.WalletInfo;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * 车付宝店铺
 */
public class ChefubaoFragment extends BaseFragment implements View.OnClickListener {

	private TextView text;
	private Button detail;
	private Button btnChongzhi, btnJiedong;
	private ImageView checkbox1,checkbox2,checkbox3;
	/**
	 * Latest user record from the server, null until the first user request succeeds; onClick
	 * relies on its AccountType and AuthStatus.
	 */
	private EmployeeInfo targetEmployeeInfo;
	/**
	 * Dealer record from the nested request, null until that request succeeds.
	 */
	private DealerInfo dealerInfo;
	private TextView assureLeft, notEnough;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chefubao, container, false);

		// 控件初始化
		initViews(view);

		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Both loads run on every resume, so returning from the verification, payment or unfreeze
		// screens shows fresh status.
		requestData();
        checkWallet();

	}

	private void initViews(View view) {
		getRootLayout(view);
		setNavTitle(view,"车付宝店铺",true);
		text = (TextView)view.findViewById(R.id.chefubao_text);
		detail = (Button) view.findViewById(R.id.chefubao_detail);
		btnChongzhi = (Button)view.findViewById(R.id.chefubao_chongzhi);
		btnJiedong = (Button)view.findViewById(R.id.chefubao_jiedong);
		detail.setOnClickListener(this);
		btnChongzhi.setOnClickListener(this);
		btnJiedong.setOnClickListener(this);

		// 打钩
		checkbox1 = (ImageView)view.findViewById(R.id.chefubao_checkbox1);
		checkbox2 = (ImageView)view.findViewById(R.id.chefubao_checkbox2);
		checkbox3 = (ImageView)view.findViewById(R.id.chefubao_checkbox3);

		// 保证金
		assureLeft = (TextView)view.findViewById(R.id.chefubao_assure_left);
		notEnough = (TextView)view.findViewById(R.id.chefubao_assure_not_enouth);


		text.setText("车付宝商户要求:\n" +
				"1、必须实名认证+商户认证\n" +
				"2、缴纳保证金不低于3000元\n" +
				"3、承诺车况描述属实，保证车源可批可预约\n" +
				"车付宝店铺优势:\n" +
				"1、直观展现商家实力，有效提升商铺的信誉度\n" +
				"2、车源优先推广\n" +
				"3、保证金由车付宝监管、100%安全。冻结金额不能提现。\n" +
				"4、若出现争议，车付宝介入协调并先行赔付，解决双发后顾之忧。");



	}

	// 请求一些列的数据
	private void requestData()
	{
		final EmployeeInfo myInfo = UserTool.getUserInfo(getActivity());
		// UserId is quoted, so it is sent as a JSON string.
		final String param = String.format("{\"UserId\":\"%s\"}",myInfo.getUserId());
		// 网络请求, 获取自己最新的数据(认证信息)
		HttpUtil.post(getActivity(), API.PM_Value_GetUserInfo, param, new HttpUtil.HttpInterface() {
			@Override
			public void onResponsed(String responseString) {

				try {
					JSONObject object = new JSONObject(responseString);
					if (object.getInt("ret") == 1)
					{
						JSONObject JO = object.getJSONObject("data");
						Gson gson = new Gson();
						// Only AuthStatus from the fresh record is copied onto the locally stored
						// user, which is then saved with UserTool.updateUser; its DbException is
						// caught by the outer handler.
						targetEmployeeInfo = gson.fromJson(JO.toString(),EmployeeInfo.class);

						// 个人个人的认证信息
						myInfo.setAuthStatus(targetEmployeeInfo.getAuthStatus());
						// 同步自己的数据
						UserTool.updateUser(getActivity(),myInfo);

						// 公司的认证信息
						String param = String.format("{\"DealerId\":\"%s\"}",myInfo.getDealerId());
						// 更新商户认证信息 和 保证金信息,以及下面的按钮配置(开通, 充值)

						HttpUtil.post(getActivity(), API.PM_Value_GetDealerInfo, param, new HttpUtil.HttpInterface() {
							// The dealer request is only sent after the user request returns ret
							// 1, so targetEmployeeInfo is already set by the time updateUI runs.
							@Override
							public void onResponsed(String responseString) {
								try {
									JSONObject object = new JSONObject(responseString);
									if (object.getInt("ret") == 1)
									{
										JSONObject JO = object.getJSONObject("data");
										Gson gson = new Gson();
										dealerInfo = gson.fromJson(JO.toString(),DealerInfo.class);

										// 初始化下面按钮的状态
										if(dealerInfo.getIsAssure() > 0)
										{
											// A positive IsAssure labels the button for top-up;
											// otherwise the button is labelled for opening.
											btnChongzhi.setText("充值");
										}else
										{
											btnChongzhi.setText("开通");
										}

										// 更新界面
										updateUI(targetEmployeeInfo,dealerInfo);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// Errors are ignored here and in the outer request, so a failure
							// leaves the fields and the UI as they were. A later tap on the
							// open/top-up button retries the chain while either field is still
							// null.
							@Override
							public void onErrors(VolleyError volleyError) {

							}

							@Override
							public void onFinal() {

							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DbException e) {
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
	 * Every check mark is set on each call, so a status that has dropped since the last resume
	 * gets cleared. Mark 1 follows personal AuthStatus 1, mark 2 dealer AuthStatus 1, and mark 3 a
	 * positive dealer IsAssure.
	 */
	private void updateUI(EmployeeInfo info,DealerInfo dealer)
	{

		// 个人的认证
		if (info.getAuthStatus() == 1)
		{
			// 实名认证
			checkbox1.setSelected(true);
		}
		else
		{
			checkbox1.setSelected(false);
		}

		// 商户认证
		if (dealer.getAuthStatus() == 1)
		{
			checkbox2.setSelected(true);
		}
		else
		{
			checkbox2.setSelected(false);
		}

		// 保证金是否已开通
		if (dealer.getIsAssure() > 0) {
			// 对号
			checkbox3.setSelected(true);
		}
		else
		{
			checkbox3.setSelected(false);
		}


	}


    /**
     * Runs alongside requestData with no ordering between the two; only this result drives the
     * balance text, the unfreeze button and the shortfall warning.
     */
    private void checkWallet()
    {
        final EmployeeInfo myInfo = UserTool.getUserInfo(getActivity());
        final String param = String.format("{\"UserId\":\"%s\"}",myInfo.getUserId());
        HttpUtil.post(getActivity(), API.PM_Value_GetElectronicWallet, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject JO = new JSONObject(responseString);
                    if (JO.getInt("ret") == 1) {
                        JSONObject data = JO.getJSONObject("data");
                        Gson gson = new Gson();
                        WalletInfo walletInfo = gson.fromJson(data.toString(), WalletInfo.class);
						// CashDeposit arrives as a string and is shown as received before it is
						// parsed to a float.
						assureLeft.setText(String.format("保证金余额: %s",walletInfo.getCashDeposit()));

                        // 大于0
						float cashDeposit = Float.parseFloat(walletInfo.getCashDeposit());
                        // Worked example: 1500 shows the unfreeze button and the warning, 3000 or
                        // more shows the button without the warning, and 0 hides the button. The
                        // 3000 line matches requirement 2 in the text.
                        if(cashDeposit > 0)
						{
							btnJiedong.setVisibility(View.VISIBLE);

							// 不足3000
							if (cashDeposit < 3000)
							{
								notEnough.setVisibility(View.VISIBLE);

							}
							else
							{
									notEnough.setVisibility(View.GONE);
							}

						}
						else
						{
							btnJiedong.setVisibility(View.GONE);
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
	public void onClick(View v) {
		switch (v.getId())
        {
            case R.id.chefubao_detail:
                Intent intent = new Intent(getActivity(),HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_HELPCENTER);
                // Opens the help page inside HomeActivity, passing the page address and title as
                // extras.
                bundle.putString("url", "http://docs.example/help/explain.html");
                bundle.putString("title","车付宝");

                intent.putExtras(bundle);
                startActivity(intent);

                break;

            // 开通, 充值
            case R.id.chefubao_chongzhi:
                // 条件判断
				if (targetEmployeeInfo != null && dealerInfo != null)
				{

                    // 权限判断
					if (targetEmployeeInfo.getAccountType() != 1)
					{
						// Only AccountType 1 may act. This check comes first, so a sub-account
						// sees this message even when unverified.
						DialogUtil.showDialog(getActivity(), "仅限主账户对车付宝店铺进行操作", "确定", null);
					}
                    // 个人账户实名认证与商户认证
					else if (targetEmployeeInfo.getAuthStatus() != 1)
                    {
                        // Personal verification is checked before dealer verification. Both
                        // failures show the same message, and confirming leads to the same
                        // verification screen.
                        DialogUtil.showDialog(getActivity(), "请完成实名认证与商户认证", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 跳转认证页面
                                showCertified();
                            }
                        },"取消");
                    }
                    else if (  dealerInfo.getAuthStatus() != 1)
                    {
                        DialogUtil.showDialog(getActivity(), "请完成实名认证与商户认证", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 跳转认证页面
                                showCertified();
                            }
                        },"取消");
                    }

					else
					{
						// Once every check passes, IsAssure 0 opens the shop with a fixed 3000
						// amount, and any other value goes to top-up.
						if (dealerInfo.getIsAssure() == 0)
						{
                            // 定制网页跳转($, 3000 , 开通)
							// 网页
                            passStore();
						}
						else
						{
                            // 定制网页 $  (缴纳店铺保证金)
                            payStore();
                        }
					}

				}
				else
				{
					// A missing record means the user-then-dealer chain has not completed, so it
					// is run again and this tap does nothing more.
					requestData();
				}

                break;

            case R.id.chefubao_jiedong:
                // 个人信息未加载时先重新请求
                if (targetEmployeeInfo == null)
                {
                    // The unfreeze path needs only the user record, not the dealer record, and
                    // checks nothing but AccountType.
                    requestData();
                }
                // 账户判断
                else if (targetEmployeeInfo.getAccountType() != 1)
                {
                    DialogUtil.showDialog(getActivity(), "仅限主账户对车付宝店铺进行操作", "确定", null);
                }
                else {
                    // 跳转解冻页面
                    Intent it = new Intent();
                    it.setClass(getActivity(), HomeActivity.class);
                    Bundle bd = new Bundle();
					bd.putInt("type", Constant.FRAGMENTTYPE_UNFREZZ);
                    it.putExtras(bd);
                    startActivity(it);
                }

                break;
        }
	}

	// 开通
	private void  passStore()
	{
		// Uses the same payment screen type as payStore; only the title and the amount extra
		// differ.
		Intent intent = new Intent(getActivity(),HomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", Constant.FRAGMENTTYPE_CHEFUBAO_PAY);
		bundle.putString("title", "车付宝开通");
		bundle.putInt("amount", 3000);//开通车付宝是3000元
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 充值
	private void  payStore()
	{
		Intent intent = new Intent(getActivity(),HomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", Constant.FRAGMENTTYPE_CHEFUBAO_PAY);
		bundle.putString("title", "车付宝充值");
		// No amount extra is passed here, unlike passStore.
		intent.putExtras(bundle);
		startActivity(intent);
	}

    // 实名认证 商家认证
    private void showCertified()
    {
        // Both failed-verification branches in onClick end here.
        Intent intent = new Intent(getActivity(),HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", Constant.FRAGMENTTYPE_VERIFY);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
