/*
 * Hosts the user's own account area. The int "type" extra picks one fragment covering orders,
 * wallet and payments, identity verification, settings, listed vehicles, favourites, appointments
 * or store services, and shows it via BaseActivity's setContentView. Only the verification and
 * certification fragments are kept in fields, because onActivityResult routes photo results to
 * them. Selections arrive in the result Intent, camera shots are read from SaveImage's temporary
 * file, and each is passed on with the request code that produced it.
 */
package obbetix.com.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import obbetix.base.BaseActivity;
import obbetix.com.cn.home.authentication.AuthenticationFragment;
import obbetix.com.cn.home.authentication.EditMobileFragment;
import obbetix.com.cn.home.authentication.EditNameFragment;
import obbetix.com.cn.home.authentication.EditPswFragment;
import obbetix.com.cn.home.authentication.UserCertifiedFragment;
import obbetix.com.cn.home.caroffsale.CarOffSaleFragment;
import obbetix.com.cn.home.caronsale.CarOnSaleFragment;
import obbetix.com.cn.home.carsold.CarSoldFragment;
import obbetix.com.cn.home.chefubao.ChefubaoFragment;
import obbetix.com.cn.home.collect.CollectionFragment;
import obbetix.com.cn.home.help.HelpFragment;
import obbetix.com.cn.home.myapprovalbuy.MyApprovalBuyFragment;
import obbetix.com.cn.home.myapprovalsale.MyApprovalSaleFragment;
import obbetix.com.cn.home.order.AllOrderFragment;
import obbetix.com.cn.home.order.MyBuyOrderFragment;
import obbetix.com.cn.home.order.MySaleOrderFragment;
import obbetix.com.cn.home.order.OrderDetailFragment;
import obbetix.com.cn.home.service.ServiceDetailFragment;
import obbetix.com.cn.home.service.ServicePropertyListFragment;
import obbetix.com.cn.home.service.ServiceShopListFragment;
import obbetix.com.cn.home.setting.AboutFragment;
import obbetix.com.cn.home.setting.MessageControlFragment;
import obbetix.com.cn.home.setting.NoDisturbSettingFragment;
import obbetix.com.cn.home.setting.SettingFragment;
import obbetix.com.cn.home.storecenter.StoreCenterFragment;
import obbetix.com.cn.home.storecenter.StoreIndexFragment;
import obbetix.com.cn.home.subscribe.MySubscribeFragment;
import obbetix.com.cn.home.subscribe.SubscribeDetailFragment;
import obbetix.com.cn.home.wallet.BillDetailFragment;
import obbetix.com.cn.home.wallet.BillListFragment;
import obbetix.com.cn.home.wallet.ChefubaoPayFragment;
import obbetix.com.cn.home.wallet.Unfrezzfragment;
import obbetix.com.cn.home.wallet.WalletFragment;
import obbetix.com.cn.home.wallet.WalletPayFragment;
import obbetix.com.cn.home.wallet.WithdrawFragment;
import obbetix.constant.Constant;
import obbetix.util.SaveImage;

//我的业务集合
public class HomeActivity extends BaseActivity{
	
	/**
	 * Set only when the type is FRAGMENTTYPE_VERIFY. Results with request codes 65537 and 65536
	 * are delivered to it.
	 */
	private AuthenticationFragment authFragment;
	/**
	 * Set only when the type is FRAGMENTTYPE_CERTIFIED. Results with request codes 65539 and 65538
	 * are delivered to it.
	 */
	private UserCertifiedFragment certifiedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set Fragment to show
		Bundle bundle = this.getIntent().getExtras();
		// Most fragments receive this same extras bundle, "type" included, so they can read their
		// own launch arguments. getInt returns 0 when "type" is missing.
		int type = bundle.getInt("type");
		switch (type) {
			case Constant.FRAGMENTTYPE_ORDER:
				//我的订单
				AllOrderFragment myQuoteFrag = new AllOrderFragment();
				this.setContentView(this, myQuoteFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_WALLET:
				WalletFragment walletFrag = new WalletFragment();
				this.setContentView(this,walletFrag,bundle);
				break;
			case Constant.FRAGMENTTYPE_VERIFY:
				authFragment = new AuthenticationFragment();
				// The verification fragment gets null instead of the extras, so it receives no
				// launch arguments.
				this.setContentView(this,authFragment,null);
				break;
			case Constant.FRAGMENTTYPE_STORECENTER:
				StoreCenterFragment storeFragment = new StoreCenterFragment();
				this.setContentView(this, storeFragment, bundle);
				break;
			case Constant.FRAGMENTTYPE_SERVICE:
				//选择服务
				ServicePropertyListFragment serviceChoice = new ServicePropertyListFragment();
				this.setContentView(this, serviceChoice, bundle);
				break;
			case Constant.FRAGMENTTYPE_HELPCENTER:
				//帮助与反馈
				HelpFragment helpFrag = new HelpFragment();
				this.setContentView(this, helpFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_SETTING:
				//设置
				SettingFragment settingFrag = new SettingFragment();
				// Settings also receives null rather than the extras bundle.
				this.setContentView(this, settingFrag, null);
				break;
			case Constant.FRAGMENTTYPE_CHEFUBAO:
				//车福宝
				ChefubaoFragment chefubaoFrag = new ChefubaoFragment();
				this.setContentView(this, chefubaoFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_CARONLINE:
				//在售车源
				CarOnSaleFragment carOnSaleFrag = new CarOnSaleFragment();
				this.setContentView(this, carOnSaleFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_CAROFFLINE:
				//可编辑车源（未审核通过的车源）
				CarOffSaleFragment carOffSaleFrag = new CarOffSaleFragment();
				this.setContentView(this, carOffSaleFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_CARFINISH:
				//已售车源
				CarSoldFragment carSoldFrag = new CarSoldFragment();
				this.setContentView(this, carSoldFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_INFO_BUY:
				//我的需求
				MyApprovalBuyFragment myApprovalBuy = new MyApprovalBuyFragment();
				this.setContentView(this, myApprovalBuy, bundle);
				break;
			case Constant.FRAGMENTTYPE_INFO_SALE:
				//我的卖车
				MyApprovalSaleFragment myApprovalSale = new MyApprovalSaleFragment();
				this.setContentView(this, myApprovalSale, bundle);
				break;
			case Constant.FRAGMENTTYPE_FAVOURIATE:
				//收藏夹
				CollectionFragment collectionFrag = new CollectionFragment();
				this.setContentView(this, collectionFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_MY_SUBSCRIBE:
				//我的预约
				MySubscribeFragment subscribeFrag = new MySubscribeFragment();
				this.setContentView(this, subscribeFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_STOREINDEX:
				//添加服务
				StoreIndexFragment storeIndexFrag = new StoreIndexFragment();
				this.setContentView(this, storeIndexFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_SERVICE_SHOP:
				//专业模块列表
				ServiceShopListFragment serviceShopFrag = new ServiceShopListFragment();
				this.setContentView(this, serviceShopFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_SERVICE_DETAIL:
				//商户详情
				ServiceDetailFragment serviceDetailFrag = new ServiceDetailFragment();
				this.setContentView(this, serviceDetailFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_ABOUT:
				//关于我们
				AboutFragment aboutFrag = new AboutFragment();
				this.setContentView(this, aboutFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_WALLET_BILLLIST:
				//帐务列表
				BillListFragment billlistfrag=new BillListFragment();
				this.setContentView(this, billlistfrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_WALLET_BILL_DETAIL:
				//帐务详情
				BillDetailFragment billdetailfrag=new BillDetailFragment();
				this.setContentView(this, billdetailfrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_CERTIFIED:
				//本人资质认证
				certifiedFragment = new UserCertifiedFragment();
				this.setContentView(this, certifiedFragment, bundle);
			break;
			case Constant.FRAGMENTTYPE_EDIT_NAME:
				//编辑姓名
				EditNameFragment editName = new EditNameFragment();
				this.setContentView(this,editName,bundle);
				break;
			case Constant.FRAGMENTTYPE_EDIT_PSW:
				//编辑密码
				EditPswFragment editPsw = new EditPswFragment();
				this.setContentView(this,editPsw,bundle);
				break;
			case Constant.FRAGMENTTYPE_EDIT_MOBILE:
				//编辑手机
				EditMobileFragment editMobile = new EditMobileFragment();
				this.setContentView(this,editMobile,bundle);
				break;
			case Constant.FRAGMENTTYPE_WALLETPAY:
				//钱包支付
				WalletPayFragment walletPayFragment = new WalletPayFragment();
				this.setContentView(this,walletPayFragment,bundle);
				break;
				
			// From here fragments are created inline, since nothing else in this class refers back
			// to them.
			case Constant.FRAGMENTTYPE_MESSAGE_SETTING:
				//消息设置
				this.setContentView(this,new MessageControlFragment(),bundle);
				break;
				
			case Constant.FRAGMENTTYPE_MY_BUY_ORDER:
				//我的订单(我的采购)
				this.setContentView(this,new MyBuyOrderFragment(),bundle);
				break;
				
			case Constant.FRAGMENTTYPE_MY_SALE_ORDER:
				//我的订单(我的销售)
				this.setContentView(this,new MySaleOrderFragment(),bundle);
				break;
				
			case Constant.FRAGMENTTYPE_ORDER_DETAIL:
				//订单详情
				this.setContentView(this,new OrderDetailFragment(),bundle);
				break;
				
			case Constant.FRAGMENTTYPE_SUBSCRIBE_DETAIL:
				//我的预约详情
				this.setContentView(this, new SubscribeDetailFragment(), bundle);
				break;
				
			case Constant.FRAGMENTTYPE_NODISTURB_SETTING:
				//免打扰设置
				this.setContentView(this, new NoDisturbSettingFragment(), bundle);
				break;
				
			case Constant.FRAGMENTTYPE_CHEFUBAO_PAY:
				//车福宝支付
				this.setContentView(this, new ChefubaoPayFragment(), bundle);
				break;
				
			case Constant.FRAGMENTTYPE_WITHDRAW:
				//提现
				this.setContentView(this, new WithdrawFragment(), bundle);
				break;
			
			case Constant.FRAGMENTTYPE_UNFREZZ:
				//解冻
				this.setContentView(this, new Unfrezzfragment(), bundle);
				break;
				
			// An unrecognised type creates no fragment, and the activity stays without content.
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int code, int resultCode, Intent data) {
		// Request codes are compared after BaseActivity's fragmentRequestCode maps the raw code.
		// super still gets the raw value at the end.
		int requestCode = fragmentRequestCode(code);
		// A non-null Intent is read as a photo selection carrying its paths under
		// "SELECTED_PHOTOS". A null Intent is read as a camera result, whose file comes from
		// SaveImage's temporary path.
		if(data!=null)
		{
			Log.i("requestCode",requestCode+" and resultCode: "+resultCode );
			if (requestCode==65537) {
				if (resultCode==Activity.RESULT_OK) {
					ArrayList<String> pathList=data.getStringArrayListExtra("SELECTED_PHOTOS");
					if (pathList.size()>0) {
						// Only the first selected path is forwarded, so a pick of three photos
						// sends just the first. The request code is passed along unchanged.
						authFragment.receivePhoto(pathList.get(0), requestCode);
					}
				}
			}else if (requestCode==65539) {
				if (resultCode==Activity.RESULT_OK) {
					ArrayList<String> pathList=data.getStringArrayListExtra("SELECTED_PHOTOS");
					if (pathList.size()>0) {
						// The certification fragment receives the first selected path in the same
						// way under code 65539.
						certifiedFragment.receivePhoto(pathList.get(0), requestCode);
					}
				}
			}
		}
		else
		{
			//拍照返回，拍照不会返回data数据
			if (requestCode==65536) {
				// A result other than RESULT_OK forwards nothing and skips the media scan.
				if (resultCode==Activity.RESULT_OK) {
					// getTemPicPath(false) supplies the path used for the fragment and for the
					// media scanner URI below, so both refer to the same file.
					String fileAddress = SaveImage.getTemPicPath(false);
					SaveImage.getFileName();
					
					authFragment.receivePhoto(fileAddress, requestCode);
					
					//如果需要看原图需要将图片插入到相册中
					 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
			         Uri uri = Uri.parse("file://"+fileAddress);  
			         intent.setData(uri);
			         sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了
				}
			}else if (requestCode==65538) {
				if (resultCode==Activity.RESULT_OK) {
					String fileAddress = SaveImage.getTemPicPath(false);
					SaveImage.getFileName();
					// Camera results for code 65538 go to the certification fragment, with the
					// same temporary-path handling and media-scan broadcast as code 65536.
					certifiedFragment.receivePhoto(fileAddress, requestCode);
					
					//如果需要看原图需要将图片插入到相册中
					 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
			         Uri uri = Uri.parse("file://"+fileAddress);  
			         intent.setData(uri);
			         sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了
				}
			}
		}
	    // super receives the unmapped code after the activity's own handling has run.
	    super.onActivityResult(code, resultCode, data);
	}
}
