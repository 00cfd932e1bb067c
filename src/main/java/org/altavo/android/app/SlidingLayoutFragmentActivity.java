/*
 * Wraps whatever content an activity sets in a SlidingLayout that pairs it with a side menu
 * described by the subclass's MenuInfo. Every setContentView variant funnels into the
 * three-argument one. That method lets the superclass install the content, detaches the decor
 * view's first child, places it with the inflated menu in the SlidingLayout, and attaches that
 * layout to the decor view. The remaining methods delegate to that SlidingLayout, so they need
 * setContentView to have run first; until then slidingLayout is null.
 */
package org.altavo.android.app;

import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.altavo.android.ui.SlidingLayout;

/**
 * 可以设置滑动菜单的 BaseFragmentActivity。
 */
public abstract class SlidingLayoutFragmentActivity extends BaseFragmentActivity {

	private SlidingLayout slidingLayout;

	/**
	 * Captured during setContentView; setViewPagerScrollable later reads its isLeftMenu.
	 */
	private MenuInfo menuInfo;

	/**
	 * 用于应用的滑动菜单信息，<br/>
	 * 1. 菜单的布局资源ID;<br/>
	 * 2. 菜单位于左边还是右边;<br/>
	 * 3. 菜单的宽度;<br/>
	 * 4. 菜单的宽度是直接使用，还是用屏幕宽度减去该宽度;<br/>
	 */
	public static class MenuInfo {
		public final int menuLayoutResID;
		public final boolean isLeftMenu;
		/**
		 * Width in dp, turned into pixels with the display density; it must be positive and
		 * narrower than the screen.
		 */
		public final int menuWidthDp;
		/**
		 * When true, menuWidthDp is the gap left beside the menu, and the menu gets the screen
		 * width minus that many pixels.
		 */
		public final boolean isOffsetWidth;

		public MenuInfo(int menuLayoutResID, boolean isLeftMenu, int menuWidthDp,
				boolean isOffsetWidth) {
			super();
			this.menuLayoutResID = menuLayoutResID;
			this.isLeftMenu = isLeftMenu;
			this.menuWidthDp = menuWidthDp;
			this.isOffsetWidth = isOffsetWidth;
		}
	}

	protected abstract MenuInfo getMenuInfo();

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent, so the MATCH_PARENT params from the next overload apply instead
		// of the XML root's own.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);

		// Re-read on every setContentView call, after the superclass has installed the view.
		menuInfo = getMenuInfo();
		if (menuInfo.menuLayoutResID <= 0) {
			throw new RuntimeException("menuLayoutResID can not <= 0.");
		}
		int screenW = getResources().getDisplayMetrics().widthPixels;
		// E.g. at density 2.0 on a 720px-wide screen, 240dp is 480px and passes, while 360dp is
		// exactly 720px and throws.
		if (menuInfo.menuWidthDp * getResources().getDisplayMetrics().density >= screenW
				|| menuInfo.menuWidthDp <= 0) {
			throw new RuntimeException("menuWidthDp can not >= screen width or <= 0.");
		}
		slidingLayout = new SlidingLayout(this);
		slidingLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Copies the theme's windowBackground resource onto the detached content. If the attribute
		// is not a resource reference, the id is 0 and setBackgroundResource(0) clears the
		// background.
		TypedArray ta = this.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		int background = ta.getResourceId(0, 0);
		ta.recycle();

		/* 从原窗口中移除根节点 */
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		// The decor view's first child holds the hierarchy super.setContentView just filled; it is
		// moved into the SlidingLayout, not copied.
		ViewGroup contentLayout = (ViewGroup) decorView.getChildAt(0);
		contentLayout.setBackgroundResource(background);
		decorView.removeView(contentLayout);
		View menuView = getLayoutInflater().inflate(menuInfo.menuLayoutResID, null);
		// Truncated to whole pixels. With isOffsetWidth, 100dp at density 2.0 on a 720px screen
		// gives a 720 - 200 = 520px menu.
		int contentWidth = (int) (menuInfo.menuWidthDp * getResources().getDisplayMetrics().density);
		if (menuInfo.isOffsetWidth) {
			contentWidth = screenW - contentWidth;
		}

		/* 自定义父结点添加刚刚移除的结点，并添加到新的窗口 */
		ViewGroup.LayoutParams menuLayoutParams = new ViewGroup.LayoutParams(contentWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		menuView.setLayoutParams(menuLayoutParams);
		if (menuInfo.isLeftMenu) {
			/* 左菜单，先添加菜单项，再添加内容 */
			slidingLayout.addView(menuView);
			slidingLayout.addView(contentLayout);
		} else {
			/* 右菜单，先添加内容，再添加菜单项 */
			slidingLayout.addView(contentLayout);
			slidingLayout.addView(menuView);
		}
		decorView.addView(slidingLayout);
	}

	/**
	 * 菜单显示时，按 Back 键关闭菜单并显示内容。
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only a Back release while the menu is open is consumed; otherwise normal Back handling,
		// such as finishing the activity, proceeds.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingLayout.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 获取滑动布局。
	 */
	protected SlidingLayout getSlidingLayout() {
		return slidingLayout;
	}

	/**
	 * 设置整个SlidingLayout滑动事件是否可用。 如果要禁止从主界面划出菜单，传 false 即可。
	 * 如果要禁止从菜单滑动关闭菜单，调用 setMenuFlingEnabled
	 * 
	 * @param enabled
	 */
	public void setFlingEnabled(boolean enabled) {
		slidingLayout.setFlingEnabled(enabled);
	}

	/**
	 * 返回SlidingLayout是否允许滑动事件。
	 */
	public boolean isFlingEnabled() {
		return slidingLayout.isFlingEnabled();
	}

	/**
	 * 可设置菜单区域的滑动是否可用，如果禁止了此功能，就不能再通过从菜单位置向主内容区域滑动关闭菜单了。
	 * 
	 * @param enabled
	 */
	public void setMenuFlingEnabled(boolean enabled) {
		slidingLayout.setMenuFlingEnabled(enabled);
	}

	/**
	 * 判断菜单滑动功能是否可用。
	 */
	public boolean isMenuFlingEnabled() {
		return slidingLayout.isMenuFlingEnabled();
	}

	/**
	 * 设置ViewPager滑动的时候，只有在靠近菜单一侧的页面上才允许拖拽弹出滑动菜单。
	 * 
	 * @param viewPager
	 */
	public void setViewPagerScrollable(final ViewPager viewPager) {
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int current = viewPager.getCurrentItem();
					// The page nearest the menu: index 0 for a left menu, or the adapter's last
					// index for a right menu (4 in a 5-page pager).
					int last = menuInfo.isLeftMenu ? 0 : viewPager.getAdapter().getCount() - 1;
					// On touch-down, SlidingLayout may intercept the drag only on that edge page,
					// so swipes on inner pages move the pager instead of opening the menu.
					setInterceptTouchEventEnabled(current == last);
					break;
				// Lifting or cancelling the touch restores interception, so later touches outside
				// the pager behave normally.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setInterceptTouchEventEnabled(true);
				default:
					break;
				}
				// Returning false leaves every event to the ViewPager's own handling.
				return false;
			}
		});
	}

	/**
	 * 此方法临时关闭{@link SlidingLayout#onInterceptTouchEvent}方法中的点击事件检查。
	 * 
	 * @param enabled
	 */
	public void setInterceptTouchEventEnabled(boolean enabled) {
		slidingLayout.setInterceptTouchEventEnabled(enabled);
	}

	public boolean isMenuShowing() {
		return slidingLayout.isMenuShowing();
	}

	public boolean isContentShowing() {
		return slidingLayout.isContentShowing();
	}

	/**
	 * 切换菜单界面.
	 */
	public void toggle() {
		slidingLayout.toggle();
	}

	/**
	 * 显示菜单.
	 */
	public void showMenu() {
		slidingLayout.showMenu();
	}

	/**
	 * 显示内容主界面.
	 */
	public void showContent() {
		slidingLayout.showContent();
	}
}
