/*
 * Shared base for fragments that fill a navigation bar and lay status views over a root
 * FrameLayout. Subclasses call getRootLayout on their inflated view first, because the no-result
 * view and the progress HUD attach to that stored layout. The nav-bar setters instead look up
 * fixed view ids in whatever parent view they are given. The overlays are created lazily, kept in
 * fields, and cleared in onDestroyView so that a new view hierarchy gets fresh ones. Resume and
 * pause are forwarded to MobclickAgent.
 */
package obbetix.base;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import obbetix.com.cn.obbetix.R;
import obbetix.customview.CarrouseView;
import obbetix.customview.ProgressHUD;
import obbetix.customview.WarningHint;
import obbetix.util.AppUtils;

public class BaseFragment extends LifecircleLogFragment {
	/**
	 * Loading animation view, created and added on the first showAnimationLoading call with run
	 * true, then reused until onDestroyView clears it.
	 */
	private CarrouseView carrouse;
	private boolean isRunning = false;
	/**
	 * 需要显示一些提示信息
	 */
	private View noResultView = null;

	/**
	 * Set by getRootLayout and read by showNoResultView and the HUD methods; it is null before
	 * that and again after onDestroyView.
	 */
	public FrameLayout rootLayout;

	/**
	 * Finds R.id.root_layout in v and stores it; this must run on the fragment's view before the
	 * overlay methods, or they have no layout to attach to.
	 */
	public FrameLayout getRootLayout(View v) {
		rootLayout = (FrameLayout) v.findViewById(R.id.root_layout);
		return rootLayout;
	}

	/**
	 * Sets the title at a 15 dp size, passed as pixels from AppUtils.dip2px, and paints the whole
	 * bar light gray; a missing title view is skipped but the color is still applied.
	 */
	public void setNavTitle(View parentView, String title) {
		if (parentView != null) {
			TextView titleView = (TextView) parentView.findViewById(R.id.navigation_bar_title);
			if (titleView != null) {
				titleView.setText(title);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dip2px(15));
			}
			parentView.setBackgroundColor(getResources().getColor(R.color.light_gray));
		}
	}

	/**
	 * Same as the two-argument version but at 16 dp; with back true it also shows the left button
	 * with the back icon, wired to back() so it closes the host activity.
	 */
	public void setNavTitle(View parentView, String title, boolean back) {
		if (parentView != null) {
			TextView titleView = (TextView) parentView.findViewById(R.id.navigation_bar_title);
			if (titleView != null) {
				titleView.setText(title);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dip2px(16));
			}
			parentView.setBackgroundColor(getResources().getColor(R.color.light_gray));
			if (back) {
				setNavLeftBtn(parentView, R.drawable.btn_back, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
			}
		}
	}

	/**
	 * A positive res shows the button with that image and listener; zero or a negative res hides
	 * it with GONE so it takes no space. Every nav setter repaints the bar light gray.
	 */
	public void setNavLeftBtn(View parentView, int res, View.OnClickListener listener) {
		if (parentView != null) {
			ImageButton btnLeft = (ImageButton) parentView.findViewById(R.id.navigation_left);
			if (btnLeft != null && res > 0) {
				btnLeft.setImageResource(res);
				btnLeft.setOnClickListener(listener);
				btnLeft.setVisibility(View.VISIBLE);
			}else if (btnLeft != null) {
					btnLeft.setVisibility(View.GONE);
				}
			parentView.setBackgroundColor(getResources().getColor(R.color.light_gray));
		}
	}

	/**
	 * Same rule as setNavLeftBtn for the navigation_right1 slot; the Right2 and Right3 variants
	 * repeat it for their own ids.
	 */
	public void setNavRightBtn(View parentView, int res, View.OnClickListener listener) {
		if (parentView != null) {
			ImageButton btnRight = (ImageButton) parentView.findViewById(R.id.navigation_right1);
			if (btnRight != null && res > 0) {
				btnRight.setImageResource(res);
				btnRight.setOnClickListener(listener);
				btnRight.setVisibility(View.VISIBLE);
			}else if (btnRight != null) {
				btnRight.setVisibility(View.GONE);
			}
			parentView.setBackgroundColor(getResources().getColor(R.color.light_gray));
		}
	}

	public void setNavRight2Btn(View parentView, int res, View.OnClickListener listener) {
		if (parentView != null) {
			ImageButton btnRight = (ImageButton) parentView.findViewById(R.id.navigation_right2);
			if (btnRight != null && res > 0) {
				btnRight.setImageResource(res);
				btnRight.setOnClickListener(listener);
				btnRight.setVisibility(View.VISIBLE);
			}else if (btnRight != null) {
				btnRight.setVisibility(View.GONE);
			}
			parentView.setBackgroundColor(getResources().getColor(R.color.light_gray));
		}
	}

	/**
	 * 标题栏右侧按钮3
	 *
	 * @param parentView
	 * @param res
	 * @param listener
	 */
	public void setNavRight3Btn(View parentView, int res, View.OnClickListener listener) {
		if (parentView != null) {
			ImageButton btnRight = (ImageButton) parentView.findViewById(R.id.navigation_right3);
			if (btnRight != null && res > 0) {
				btnRight.setImageResource(res);
				btnRight.setOnClickListener(listener);
				btnRight.setVisibility(View.VISIBLE);
			}else if (btnRight != null) {
				btnRight.setVisibility(View.GONE);
			}
			parentView.setBackgroundColor(getResources().getColor(R.color.light_gray));
		}
	}

	@SuppressWarnings("deprecation")
	public void addCustomTitleView(View parentView, View viewToAdd) {
		// Centers viewToAdd in the custom nav area; each call adds another child, so repeated
		// calls stack views.
		RelativeLayout layout = (RelativeLayout) parentView.findViewById(R.id.navigation_custom_layout);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);

		layout.addView(viewToAdd, param);
	}

	@SuppressWarnings("deprecation")
	public void addCustomLeftButton(View parentView, View viewToAdd) {
		RelativeLayout layout = (RelativeLayout) parentView.findViewById(R.id.navigation_custom_layout);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);

		layout.addView(viewToAdd, param);
	}

	@SuppressWarnings("deprecation")
	public void addCustomRightButton(View parentView, View viewToAdd) {
		RelativeLayout layout = (RelativeLayout) parentView.findViewById(R.id.navigation_custom_layout);

		// Full height of the custom area and pinned right, so the button spans the bar's height.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);

		layout.addView(viewToAdd, param);
	}

	/**
	 * Works on the layout passed in, not on rootLayout. The first call with run true adds a
	 * CarrouseView that fills the layout; later calls restart that same view, and run false only
	 * stops it without removing it. A null layout makes the call do nothing.
	 */
	public void showAnimationLoading(FrameLayout rootLayout, boolean run) {
		if (rootLayout != null) {
			if (run) {
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				if (carrouse == null) {
					carrouse = new CarrouseView(getActivity());
					rootLayout.addView(carrouse, param);
				} else {
					carrouse.startRunning();
				}
			} else {
				if (carrouse != null)
					carrouse.stopRunning();
			}
		}

	}

	public void showNoResultView(boolean needToShow, int type) {
		Log.i("base", "showNoResultView");
		// Built once: type only matters on the first call that finds rootLayout set, and later
		// calls just toggle visibility.
		if (noResultView == null && rootLayout != null) {
			noResultView = generateNoResultView(type);
			Log.i("base", "noResultView is null");
			if (rootLayout != null) {
				// Index 0 places it beneath the layout's other children, since a FrameLayout draws
				// later children on top.
				rootLayout.addView(noResultView, 0);
				Log.i("base", "noResultView is add");
			}
		}

		if (noResultView != null) {
			noResultView.setVisibility(needToShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 显示进度Dialog
	 *
	 */
	public void showProgressHUD(String message) {
		// Draws into rootLayout, so getRootLayout must have run first.
		ProgressHUD.showHUDInLayout(rootLayout, getActivity(), message);
	}

	/**
	 * 取消进度dialog
	 *
	 */
	public void dismissProgressHUD() {
		ProgressHUD.dismissHUD(rootLayout);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The HUD is dismissed while rootLayout still refers to the layout it was shown in.
		ProgressHUD.dismissHUD(rootLayout);
		// Clearing these references makes the next view hierarchy build its own animation and
		// no-result views, instead of reusing ones attached to the destroyed layout.
		carrouse = null;
		isRunning = false;
		rootLayout = null;
		noResultView = null;
		WarningHint.reset();
	}

	/**
	 * Hides the soft keyboard, then finishes the host activity; getActivity() returns null once
	 * the fragment is detached, so this only works while attached.
	 */
	public void back() {
		AppUtils.dismissKeyboard(getActivity());
		getActivity().finish();
	}

	/**********************special view**********************/
	public TextView getCustomTextView(String text, int id) {
		// A white, vertically centered label; the id lets RelativeLayout rules in the custom nav
		// area refer to it.
		TextView tv = new TextView(getActivity());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setId(id);
		return tv;
	}

	/**
	 * CENTER_INSIDE scales large icons down to fit but never scales small ones up.
	 */
	public ImageView getCustomImageView(int res, int id) {
		ImageView iv = new ImageView(getActivity());
		iv.setId(id);
		iv.setImageResource(res);
		iv.setScaleType(ScaleType.CENTER_INSIDE);
		return iv;
	}

	/**
	 * Type codes that choose the showNoResultView message; any other value leaves the message
	 * empty.
	 */
	public final static int TYPE_CARINFO = 100000;
	public final static int TYPE_CARDETAIL = 100001;
	public final static int TYPE_NO_INFO = 999999;
	/**
	 * Builds a light-gray panel with the icon centered and a message 8 dp below it. The icon gets
	 * R.id.noresult_logo so the text's BELOW rule can anchor to it. For example, TYPE_CARDETAIL
	 * (100001) picks the second message.
	 */
	private View generateNoResultView(int type) {
		RelativeLayout relativeLayout = new RelativeLayout(getActivity());

		relativeLayout.setBackgroundColor(getResources().getColor(R.color.light_gray));

		ImageView imageView = new ImageView(getActivity());
		imageView.setImageResource(R.drawable.icon_none_car);
		imageView.setId(R.id.noresult_logo);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		relativeLayout.addView(imageView, lp);

		TextView tv = new TextView(getActivity());
		switch (type){
			case TYPE_CARINFO:
				tv.setText("暂无满足搜索条件的汽车信息");
				break;
			case TYPE_CARDETAIL:
				tv.setText("暂无该车源信息");
				break;
			case TYPE_NO_INFO:
				tv.setText("暂无相关信息");
				break;
			default:
				break;
		}
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW, R.id.noresult_logo);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp2.setMargins(0, AppUtils.dip2px(8), 0, 0);

		relativeLayout.addView(tv, lp2);

		return relativeLayout;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Resume here and pause below are reported in pairs to MobclickAgent with the host
		// activity.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}
