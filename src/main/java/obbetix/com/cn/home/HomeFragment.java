/*
 * Builds the home screen as a grid of menu tiles and sends taps on them to HomeActivity, with an
 * integer "type" extra that picks the screen to open. All tiles reuse one item layout, so each
 * tile's label and icon are set through the same two child ids. Most tiles first check
 * UserTool.isRegisted and send unregistered users to login instead. When the view is created, the
 * fragment also posts an API-version request and stores the returned private key in shared
 * preferences. The optional recommondView panel is hidden by a tap on it, and while it is visible
 * a back press hides it.
 */
package obbetix.com.cn.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import obbetix.model.APIVersion;
import obbetix.util.AppUtils;
import obbetix.util.BackEventUtils;
import obbetix.util.HttpUtil;
import obbetix.util.SharePreferenceUtils;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * Handles its own tile clicks and takes part in back-press handling, so one onClick switch covers
 * every tile and the call button.
 */
public class HomeFragment extends BaseFragment  implements View.OnClickListener, BackEventUtils.OnBackPressedListener{

	/**
	 * Panel that onClick and onBackPressed hide by setting it to GONE; it is released in
	 * onDestroy.
	 */
	private RelativeLayout recommondView ;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// The tiles are wired before the version request starts, so the returned view is fully set
		// up whatever the network does.
		initSubViews(view);
		getAPIVersion();
		return view;
	}
	
	/**
	 * Each tile includes the same item layout under its own id, so the shared ids home_item_text
	 * and home_item_imageview are searched within that tile's view, not in the whole fragment
	 * view. The layout must contain every tile id used here, because findViewById returns null for
	 * a missing id and the later calls would then throw.
	 */
	private void initSubViews(View view){
		setNavTitle(view, "首页");
		View textView = view.findViewById(R.id.item_home_order);
		View tradeView = view.findViewById(R.id.item_home_wallet);
		View commentView = view.findViewById(R.id.item_home_verify);
		View storecenterView = view.findViewById(R.id.item_home_storecenter);
		View myCarView = view.findViewById(R.id.item_home_service);
		View valuationView = view.findViewById(R.id.item_home_recommend);
		View helpView = view.findViewById(R.id.item_home_helpcenter);
		View setView = view.findViewById(R.id.item_home_setting);
		View mystoreView = view.findViewById(R.id.item_home_mystore);
		View caronlineView = view.findViewById(R.id.item_home_caronline);
		View carofflineView = view.findViewById(R.id.item_home_caroffline);
		View carfinishView = view.findViewById(R.id.item_home_carfinish);
		View infobuyView = view.findViewById(R.id.item_home_infobuy);
		View infosaleView = view.findViewById(R.id.item_home_infosale);
		View favouriteView = view.findViewById(R.id.item_home_favourite);
		View mysVeiw = view.findViewById(R.id.item_home_mysubscribe);
		
		// Every tile shares this fragment as its listener, and onClick tells them apart by view
		// id.
		textView.setOnClickListener(this);
		tradeView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		storecenterView.setOnClickListener(this);
		myCarView.setOnClickListener(this);
		valuationView.setOnClickListener(this);
		helpView.setOnClickListener(this);
		setView.setOnClickListener(this);
		mystoreView.setOnClickListener(this);
		caronlineView.setOnClickListener(this);
		carofflineView.setOnClickListener(this);
		carfinishView.setOnClickListener(this);
		infobuyView.setOnClickListener(this);
		infosaleView.setOnClickListener(this);
		favouriteView.setOnClickListener(this);
		mysVeiw.setOnClickListener(this);
		
		// These two views only get a listener: their text and icons are not set here, so they keep
		// what the layout gives them.
		view.findViewById(R.id.home_make_call).setOnClickListener(this);
		view.findViewById(R.id.item_home_chefubao).setOnClickListener(this);
		
		((TextView)textView.findViewById(R.id.home_item_text)).setText(R.string.home_order);
		((TextView)tradeView.findViewById(R.id.home_item_text)).setText(R.string.home_wallet);
		((TextView)commentView.findViewById(R.id.home_item_text)).setText(R.string.home_verify);
		((TextView)storecenterView.findViewById(R.id.home_item_text)).setText(R.string.home_storecenter);
		((TextView)myCarView.findViewById(R.id.home_item_text)).setText(R.string.home_service);
		((TextView)valuationView.findViewById(R.id.home_item_text)).setText(R.string.home_recommend);
		((TextView)helpView.findViewById(R.id.home_item_text)).setText(R.string.home_helpercenter);
		((TextView)setView.findViewById(R.id.home_item_text)).setText(R.string.home_setting);
		((TextView)mystoreView.findViewById(R.id.home_item_text)).setText(R.string.home_mystore);
		((TextView)caronlineView.findViewById(R.id.home_item_text)).setText(R.string.home_caronline);
		((TextView)carofflineView.findViewById(R.id.home_item_text)).setText(R.string.home_caroffline);
		((TextView)carfinishView.findViewById(R.id.home_item_text)).setText(R.string.home_carfinish);
		((TextView)infobuyView.findViewById(R.id.home_item_text)).setText(R.string.home_infobuy);
		((TextView)infosaleView.findViewById(R.id.home_item_text)).setText(R.string.home_infosale);
		((TextView)favouriteView.findViewById(R.id.home_item_text)).setText(R.string.home_favourite);
		((TextView)mysVeiw.findViewById(R.id.home_item_text)).setText(R.string.home_mysubscribe);
		
		((ImageView)textView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_home_order);
		((ImageView)tradeView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_home_wallet);
		((ImageView)commentView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_home_vip);
		((ImageView)storecenterView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_home_shop);
		((ImageView)myCarView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_home_service);
		((ImageView)valuationView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_home_valuation);
		((ImageView)helpView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_home_help);
		((ImageView)setView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_home_set);
		((ImageView)mystoreView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_my_phone);
		((ImageView)caronlineView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_my_car);
		((ImageView)carofflineView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_my_under);
		((ImageView)carfinishView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_my_tag);
		((ImageView)infobuyView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_my_down);
		((ImageView)infosaleView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_my_up);
		((ImageView)favouriteView.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_my_collect);
		((ImageView)mysVeiw.findViewById(R.id.home_item_imageview)).setImageResource(R.drawable.icon_my_rss);
		
	}

	@Override
	public void onClick(View v) {
		// This is checked before the id switch. Because View.equals is identity-based, the branch
		// runs only for that exact panel instance, and a null recommondView never matches.
		if (v.equals(recommondView)) {
			recommondView.setVisibility(View.GONE);
		}
		else{
			// The intent and bundle are built for every click, including login redirects and the
			// call sheet, which never use them.
			Intent intent = new Intent(getActivity() , HomeActivity.class);
			Bundle bundle = new Bundle();
			
			switch (v.getId()) {
			// Pattern repeated by most cases: an unregistered user is sent to login and no screen
			// opens; otherwise the type is put in the bundle and HomeActivity is started.
			case R.id.item_home_order:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_ORDER);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.item_home_wallet:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_WALLET);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.item_home_verify:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_VERIFY);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.item_home_storecenter:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_STORECENTER);
					intent.putExtras(bundle);
					startActivity(intent);
				}	
				
				break;
			// Unlike most tiles, the service tile and the recommend tile open without a
			// registration check.
			case R.id.item_home_service:
				bundle.putInt("type", Constant.FRAGMENTTYPE_SERVICE);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			// Uses the same fragment type as the help center tile but adds url and title extras;
			// the help center tile sends the type alone.
			case R.id.item_home_recommend:
				bundle.putInt("type", Constant.FRAGMENTTYPE_HELPCENTER);
				bundle.putString("url", "https://www.che300.com/obbetix");
				bundle.putString("title", "示例网二手车估计系统");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.item_home_helpcenter:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_HELPCENTER);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.item_home_setting:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_SETTING);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
				
			case R.id.item_home_chefubao:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_CHEFUBAO);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
				
			case R.id.item_home_mystore:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_STOREINDEX);
					// The dealer id is read from the stored user info at click time, so the store
					// page opens for whichever user is registered at that moment.
					bundle.putInt("dealerId", UserTool.getUserInfo(getActivity()).getDealerId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
				break;
			case R.id.item_home_caronline:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_CARONLINE);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.item_home_caroffline:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_CAROFFLINE);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.item_home_carfinish:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_CARFINISH);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.item_home_infobuy:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_INFO_BUY);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.item_home_infosale:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_INFO_SALE);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.item_home_favourite:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_FAVOURIATE);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
				
			case R.id.item_home_mysubscribe:
				if (!UserTool.isRegisted(getActivity())) {
					AppUtils.turnLogin(getActivity());
				}else{
					bundle.putInt("type", Constant.FRAGMENTTYPE_MY_SUBSCRIBE);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
				
			case R.id.home_make_call:
				// Shows a confirm/cancel sheet with the number as its title; only confirm places
				// the call.
				final ActionSheet actionSheetView = new ActionSheet(
						getActivity());
				actionSheetView.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {

					@Override
					public void onConfirm() {
						AppUtils.makePhoneCall("400-0000-000", getActivity());
					}

					// Cancel closes nothing extra and takes no action.
					@Override
					public void onCancel() {

					}
				});
				actionSheetView.showMenuWithTitle("400-0000-000",
						"确定", "取消");

				break;

			// Views with ids not listed above are ignored.
			default:
				break;
			}
		}
	}
	


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the reference to the panel when the fragment is destroyed, so the fragment no
		// longer holds that view.
		recommondView = null;
	}

	
	// Fetches the API version info and caches its private key.
	private void getAPIVersion(){
		String param = "";
		// The response arrives through HttpInterface callbacks; onResponsed handles the body, and
		// onFinal dismisses the progress HUD.
		HttpUtil.post(getActivity(),API.PM_Value_GetApiVersions, param,  new HttpUtil.HttpInterface(){

			@Override
			public void onResponsed(String result) {
				try {
					JSONObject jres = new JSONObject(result);
					// Only a "ret" of 1 counts as success. Any other code is ignored, so a
					// previously saved private_key stays in place.
					int code = jres.getInt("ret");
					if (1 == code) {
						// If "data" or "ret" is missing or of the wrong type, the JSON calls throw
						// JSONException. The catch below prints it, and nothing is saved.
						JSONObject dataObj = jres.getJSONObject("data");
						Gson gson = new Gson();
						// Gson maps the data object's fields onto APIVersion, and only its private
						// key is kept.
						APIVersion apiVersion  = gson.fromJson(dataObj.toString(), APIVersion.class);
						SharePreferenceUtils.saveStringByKey(getActivity(),"private_key",apiVersion.getPrivate_key());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Request errors are not handled beyond what onFinal does.
			@Override
			public void onErrors(VolleyError volleyError) {

			}

			@Override
			public void onFinal() {
				dismissProgressHUD();
			}

		});
	
	}


	/**
	 * Returns true to consume the back press only when the panel is visible, after hiding it. For
	 * example, the first back press hides a visible panel, and the next one returns false so the
	 * host can continue its normal back handling.
	 */
	@Override
	public boolean onBackPressed() {
		if (recommondView != null && recommondView.getVisibility()==View.VISIBLE) {
			recommondView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
}
