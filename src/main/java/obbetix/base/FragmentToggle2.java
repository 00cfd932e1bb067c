/*
 * Switches the visible fragment in one container by position, using only attach/detach.
 * addFragment caches fragments under consecutive positions, and switchFragment checks the bounds,
 * asks doSwitching to detach the fragment the manager holds for the current position, and then
 * adds or attaches the target. The fragment manager is the activity's own or the parent fragment's
 * child manager. Fragments are tagged with the container id and the position, and the current
 * fragment is found by that tag in the manager, while a separate accessor reads the cache.
 */
package obbetix.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;

/**
 * 在指定容器中按索引切换Fragment，使用Attach/Detach方式。
 */

public class FragmentToggle2
{
    /**
     * Serves as the log tag and the message prefix for every log line in this class.
     */
    private final static String TAG = FragmentToggle.class.getSimpleName();

    /**
     * Public so callers can compare getCurrentPosition or getPreviousPosition against "nothing
     * shown yet".
     */
    public static final int POSITION_NONE = -1;

    /** 当前Fragment的序号 */
    private int mCurrentPosition;

    private int mPreviousPosition;

    private final FragmentActivity mFragmentActivity;

    private final Fragment mParentFragment;

    /** 放置Fragment的ContainerId */
    private final int mContainerId;

    /** Fragment的缓存 */
    private final SparseArray<Fragment> mFragments;

    /**
     * 构造函数。
     * 
     * @param fragmentActivity 所属Activity
     * @param fragementParent 所属Fragment。当Fragment不为null时，表示属于某个Fragment的子Fragment；
     *            当其为null时，表示属于FragmentActivity的子Fragment。
     * @param containerId Navigator对应的Fragment的容器的 ContainerId
     */
    public FragmentToggle2(FragmentActivity fragmentActivity, Fragment fragementParent, int containerId)
    {
        this.mFragmentActivity = fragmentActivity;
        this.mParentFragment = fragementParent;
        this.mContainerId = containerId;
        this.mFragments = new SparseArray<Fragment>();
        this.mCurrentPosition = POSITION_NONE;
        this.mPreviousPosition = POSITION_NONE;
    }

    /**
     * 添加一个Fragment对象。
     * 
     * @param fragmentClass Fragment的类
     * @param extras 当前未使用
     */
    public final void addFragment(Class<? extends Fragment> fragmentClass, Bundle extras)
    {
        if (fragmentClass == null)
        {
            throw new IllegalArgumentException(TAG + " addFragment failed : fragmentClass can NOT be null.");
        }

        Fragment fragment = Fragment.instantiate(mFragmentActivity, fragmentClass.getName());
        addFragment(fragment, extras);
    }

    /**
     * 添加一个Fragment对象。
     * 
     * @param fragment Fragment的引用
     * @param extras 当前未使用
     */
    public final void addFragment(Fragment fragment, Bundle extras)
    {
        if (fragment == null)
        {
            throw new IllegalArgumentException(TAG + " addFragment failed : fragment can NOT be null.");
        }

        if (fragment.getArguments() == null)
        {
            fragment.setArguments(new Bundle());
        }

        // The key is the current size, so fragments added in order get positions 0, 1, 2 and so
        // on, and no existing entry is overwritten.
        int key = mFragments.size();
        mFragments.put(key, fragment);
    }

    /**
     * 跳转到指定索引的Fragment。
     * 
     * @param position 需要显示的Fragment的索引，从0开始；越界时抛出ArrayIndexOutOfBoundsException。
     */
    public final void switchFragment(int position)
    {
        switchFragment(position, null);
    }

    /**
     * 跳转到指定索引的Fragment。
     * 
     * @param position 需要显示的Fragment的索引，从0开始；越界时抛出ArrayIndexOutOfBoundsException。
     * @param extras 当前未使用
     */
    public final void switchFragment(int position, Bundle extras)
    {
        // Any position from 0 to getCount()-1 passes; for example, with 2 fragments cached, 2 and
        // -1 throw.
        if (position >= getCount() || position < 0)
        {
            Log.e(TAG, TAG + " switchFragment failed with ArrayIndexOutOfBoundsException:"
                + position);
            throw new ArrayIndexOutOfBoundsException(TAG + " switchFragment failed with position:"
                + position);
        }

        // The same position still goes through doSwitching, which does nothing only when the
        // manager's fragment for it is found.
        if (position == mCurrentPosition)
        {
            Log.w(TAG, TAG + " switchFragment same position:" + position);
        } else
        {
            Log.i(TAG, TAG + " switchFragment position:" + position);
        }

        FragmentManager fm = getFragmentManager();
        // doSwitching reads mCurrentPosition to find the fragment to detach, so the positions must
        // be updated after it returns, not before.
        doSwitching(fm, position, getFragmentTag(position), extras);

        mPreviousPosition = mCurrentPosition;
        mCurrentPosition = position;
    }

    /**
     * 获取当前Fragment的索引。
     * 
     * @return 当前Fragment的索引
     */
    public final int getCurrentPosition()
    {
        return mCurrentPosition;
    }

    public final int getPreviousPosition()
    {
        return mPreviousPosition;
    }

    /**
     * 获取所属Activity
     * 
     * @return 所属Activity
     */
    public final FragmentActivity getFragmentActivity()
    {
        return mFragmentActivity;
    }

    public final Fragment getCurrentFragmentFromManager()
    {
        return getFragmentFromManager(mCurrentPosition);
    }

    /**
     * Reads the cached instance, which can differ from the one the manager holds and returns
     * through getCurrentFragmentFromManager.
     */
    public final Fragment getCurrentFragmentFromCache()
    {
        return getFragmentFromCache(mCurrentPosition);
    }

    /**
     * 根据索引从FragmentManager获取Fragment的引用。
     * 
     * @param position Fragment的索引
     * @return 指定索引的Fragment对象引用
     */
    public final Fragment getFragmentFromManager(int position)
    {
        Fragment fragment = null;
        // For -1 this returns null without asking the manager.
        if (position != POSITION_NONE)
        {
            FragmentManager fm = getFragmentManager();
            fragment = fm.findFragmentByTag(getFragmentTag(position));
        }

        return fragment;
    }

    /**
     * 根据索引获取缓存的Fragment的引用。
     * 
     * @param position Fragment的索引
     * @return 指定索引的Fragment对象引用
     */
    public final Fragment getFragmentFromCache(int position)
    {
        return position == POSITION_NONE ? null : mFragments.get(position);
    }

    /**
     * 返回所属Fragment对应的FragmentManager
     * 
     * @return 所属Fragment对应的FragmentManager
     */
    public final FragmentManager getFragmentManager()
    {
        FragmentManager fragmentManager;

        if (mParentFragment == null)
        {
            fragmentManager = mFragmentActivity.getSupportFragmentManager();
        } else
        {
            if (!mParentFragment.isAdded())
            {
                Log.w(TAG, TAG
                    + " getChildFragmentManager with a never-added or removed parent fragment.");
            }
            fragmentManager = mParentFragment.getChildFragmentManager();
        }

        return fragmentManager;
    }

    /**
     * 获取容器的ID
     * 
     * @return 容器的ID
     */
    public final int getContainerId()
    {
        return mContainerId;
    }

    /**
     * 获取Fragment的数量。
     * 
     * @return Fragment的数量。
     */
    public final int getCount()
    {
        return mFragments.size();
    }

    /**
     * 获取Fragment的增加或Attach/Detach用的TAG。
     * 
     * @param position Fragment的索引
     * @return 对应Fragment的TAG
     */
    private final String getFragmentTag(int position)
    {
        // For container id 7 and position 2 this gives "7-2"; only this class builds and looks up
        // these tags.
        return mContainerId + "-" + position;
    }

    private void doSwitching(FragmentManager fm, int position, String tagComing, Bundle bundle)
    {
        FragmentTransaction ft = fm.beginTransaction();

        // This looks only in the manager, so a current fragment that was never added there is
        // treated as null and nothing is detached.
        Fragment current = getCurrentFragmentFromManager();

        Log.d(TAG, "ATTACH_DETACH doSwitching " + mCurrentPosition + ", " + position + ", " + tagComing);

        Fragment coming = fm.findFragmentByTag(tagComing);

        // Nothing is committed when the target tag resolves to the instance already current.
        if (coming == current && current != null)
        {
            Log.w(TAG, TAG + " ATTACH_DETACH coming == current");
        } else
        {
            // Detach keeps the fragment in the manager under its tag, so a later switch back finds
            // it and attaches it.
            if (current != null && current.isAdded())
            {
                Log.d(TAG, TAG + " ATTACH_DETACH detach " + current.getClass().getSimpleName() + "-"
                    + current.getTag());
                ft.detach(current);
            }

            // There are three cases: the manager does not have the target yet, so the cached
            // instance is added; it is detached, so it is attached; or it is already attached, so
            // it is left alone.
            if (coming == null)
            {
                coming = mFragments.get(position);
                Log.d(TAG, TAG + " ATTACH_DETACH add " + coming.getClass().getSimpleName() + "-"
                    + tagComing);
                ft.add(getContainerId(), coming, tagComing);
            } else if (coming.isDetached())
            {
                Log.d(TAG, TAG + " ATTACH_DETACH attach " + coming.getClass().getSimpleName() + "-"
                    + tagComing);
                ft.attach(coming);
            } else
            {
                Log.d(TAG, TAG + " ATTACH_DETACH no_op " + coming.getClass().getSimpleName() + "-"
                    + tagComing);
            }

            ft.commit();
            // Applies the transaction at once so the next lookup by tag sees it; unlike
            // FragmentToggle, any exception from this call reaches the caller.
            fm.executePendingTransactions();
        }
    }
}
