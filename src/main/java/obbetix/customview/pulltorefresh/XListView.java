/*
 * Pull and load state lives in flags that onTouchEvent, the scroll callback and the stop methods
 * change together. A pull sets the header content's height directly, scaled down by PULL_RATIO. A
 * refresh or a load stays flagged until the caller calls stopRefresh or stopLoadMore. The list
 * registers itself as its own scroll listener and forwards to any listener set from outside.
 */
package obbetix.customview.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. Its header (always at position 0, so the caller's
 * items start at 1) grows while the list is pulled down at its top; released past the header's
 * full height it calls onRefresh. The footer ("查看更多") calls onLoadMore when tapped, or, with
 * auto-load, when the list comes to rest at its end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this: a 90px move grows the header by 50px.
     */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;

    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Both the refresh threshold and the height held while refreshing. At density 2 it is 120px,
     * so a pull from closed needs more than 216px of finger travel.
     */
    private int mHeaderHeight;

    private LinearLayout mFooterView;
    private TextView mFooterHint;

    /**
     * -1 means no previous Y. It is set on DOWN and cleared by any action other than DOWN or MOVE.
     */
    private float mLastY = -1;
    /**
     * Set once a move has resized the header during this gesture, so the release logic runs only
     * after a pull.
     */
    private boolean mPulling = false;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mEnableAutoLoad = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);

        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHint = newText(context, "下拉刷新");
        mHeaderTime = newText(context, "");
        mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderTime.setVisibility(GONE);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        LinearLayout header = new LinearLayout(context);
        // The content starts at height 0 inside a wrapper, so it takes no space until pulled; its
        // layout height is what getHeaderHeight and setHeaderHeight read and write.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so the header gets no item clicks.
        addHeaderView(header, null, false);

        mFooterView = new LinearLayout(context);
        mFooterHint = newText(context, "查看更多");
        // The footer view is always added, but its hint stays hidden until
        // setPullLoadEnable(true).
        mFooterHint.setVisibility(GONE);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * density)));
        addFooterView(mFooterView, null, false);

        // Goes to super because this class's setOnScrollListener override only stores outside
        // listeners.
        super.setOnScrollListener(this);
    }

    private static TextView newText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return tv;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // While a refresh is running the header stays open, and stopRefresh closes it later.
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterHint.setVisibility(enable ? VISIBLE : GONE);
        // Keeps "加载中..." on screen while a load is running.
        if (!mPullLoading) {
            mFooterHint.setText("查看更多");
        }
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Shown under the header's hint as the time of the last refresh.
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText("最后更新: " + time);
        mHeaderTime.setVisibility(VISIBLE);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    /**
     * Resets unconditionally, so calling it when no load is running is harmless.
     */
    public void stopLoadMore() {
        mPullLoading = false;
        mFooterHint.setText("查看更多");
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Clamps to 0, so pushing up past closed never gives a negative height.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    private void startLoadMore() {
        // Stops repeated taps or idle events from starting a second load before stopLoadMore.
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterHint.setText("加载中...");
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A pull is tracked only at the top and only when no refresh is running. The
                // header must already be open, so that upward moves shrink it, or the finger must
                // be moving down.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    mPulling = true;
                    // The scaled delta is truncated on each move, so a move of 1.5px adds nothing.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list at its top while the header grows.
                    setSelection(0);
                    // The move is consumed, so the list does not also scroll.
                    return true;
                }
                break;
            default:
                // Reached for UP, CANCEL and any other action, so the next MOVE without a DOWN
                // starts from its own Y.
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    // Only an UP past the threshold refreshes. A CANCEL or a short pull closes the
                    // header.
                    if (ev.getAction() == MotionEvent.ACTION_UP && getHeaderHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        mHeaderHint.setText("正在刷新...");
                        // The header snaps to its full height while the refresh runs.
                        setHeaderHeight(mHeaderHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    // a pull is no tap on the row under the finger
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored rather than passed to super, so this class stays the real listener and forwards
        // each event.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads when scrolling stops with the footer as the last visible position. The count check
        // leaves out an empty list: one header plus one footer gives a count of 2, which is not
        // above 2.
        if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
