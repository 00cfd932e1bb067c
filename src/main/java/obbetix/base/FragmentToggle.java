/*
 * Switches which fragment is visible in one container by position, working either on an activity's
 * fragment manager or on a parent fragment's child manager. Fragments are first registered with
 * addFragment into a position-keyed cache; switchFragment then checks the bounds and doSwitching
 * builds one transaction that takes the current fragment out of view and brings the target in,
 * using the strategy chosen at construction. Each fragment is added to the manager under a tag
 * built from the container id and the position. The constructor and each switch read that tag back
 * from whatever fragment the container already holds, so the current position can be recovered.
 * mCurrentPosition and mPreviousPosition are shared by all these steps and change only when a
 * switch actually runs.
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
 * 在指定容器中按索引切换Fragment，支持显示/隐藏、Attach/Detach、添加/移除及替换四种事务方式。
 */

public class FragmentToggle
{
    /**
     * Used as the log tag and, through getNavigatorName, as the prefix of every log message
     * together with the container id.
     */
    private final static String TAG = FragmentToggle.class.getSimpleName();

    /**
     * The four operation codes are the contiguous range 0..3, which the constructor's range check
     * relies on.
     */
    public final static int TRANSACTION_OPERATION_SHOW_HIDE = 0;

    public final static int TRANSACTION_OPERATION_ATTACH_DETACH = 1;

    public final static int TRANSACTION_OPERATION_ADD_REMOVE = 2;

    public final static int TRANSACTION_OPERATION_REPLACE = 3;

    /** 当前Fragment的序号 */
    private int mCurrentPosition;

    /**
     * Holds the position that was current before the most recent switch that ran; it stays -1
     * until the first switch and becomes -1 again after that switch.
     */
    private int mPreviousPosition;

    /**
     * Marks "no fragment shown"; getFragment maps it to null instead of looking it up.
     */
    private static final int POSITION_NONE = -1;

    private final FragmentActivity mFragmentActivity;

    private final Fragment mParentFragment;

    /** 放置Fragment的ContainerId */
    private final int mContainerId;

    /** Fragment的缓存 */
    private final SparseArray<Fragment> mFragments;

    /** Number of fragments added through addFragment. */
    private int mAddedCount;

    /**
     * The constructor clamps this to 0..3, so doSwitching always enters one of the four named
     * cases.
     */
    private int mTransactionOperation;

    /**
     * 构造函数，使用Attach/Detach方式切换。
     * 
     * @param fragmentActivity 所属Activity
     * @param fragementParent 所属Fragment。当Fragment不为null时，表示属于某个Fragment的子Fragment；
     *            当其为null时，表示属于FragmentActivity的子Fragment。
     * @param containerId Navigator对应的Fragment的容器的 ContainerId
     */
    public FragmentToggle(FragmentActivity fragmentActivity, Fragment fragementParent, int containerId)
    {
        this(fragmentActivity, fragementParent, containerId, TRANSACTION_OPERATION_ATTACH_DETACH);
    }

    /**
     * 构造函数
     * 
     * @param fragmentActivity 所属Activity
     * @param fragementParent 所属Fragment。当Fragment不为null时，表示属于某个Fragment的子Fragment；
     *            当其为null时，表示属于FragmentActivity的子Fragment。
     * @param containerId Navigator对应的Fragment的容器的 ContainerId
     * @param transctionType {@link FragmentToggle#TRANSACTION_OPERATION_ATTACH_DETACH},
     *            {@link FragmentToggle#TRANSACTION_OPERATION_SHOW_HIDE},
     *            {@link FragmentToggle#TRANSACTION_OPERATION_ADD_REMOVE}或{@link FragmentToggle#TRANSACTION_OPERATION_REPLACE}。
     *            其他值按Attach/Detach处理。
     */
    public FragmentToggle(FragmentActivity fragmentActivity, Fragment fragementParent, int containerId,
                          int transctionType)
    {
        this.mFragmentActivity = fragmentActivity;
        this.mParentFragment = fragementParent;
        this.mContainerId = containerId;
        this.mFragments = new SparseArray<Fragment>();
        this.mCurrentPosition = POSITION_NONE;
        this.mPreviousPosition = POSITION_NONE;

        // Any value outside the 0..3 range falls back to attach/detach; for example, passing 7 or
        // -1 gives TRANSACTION_OPERATION_ATTACH_DETACH.
        if (transctionType >= TRANSACTION_OPERATION_SHOW_HIDE
            && transctionType <= TRANSACTION_OPERATION_REPLACE)
        {
            mTransactionOperation = transctionType;
        } else
        {
            mTransactionOperation = TRANSACTION_OPERATION_ATTACH_DETACH;
        }

        // 从容器中已有的Fragment的TAG恢复当前序号
        if (mCurrentPosition == POSITION_NONE)
        {
            // When the manager already holds a fragment in this container, for example one it
            // restored, its tag tells which position is on screen, so the toggle does not add a
            // second copy on the first switch.
            Fragment lastFragment = getFragmentManager().findFragmentById(mContainerId);
            Log.w(TAG, getNavigatorName() + " restore last fragment " + lastFragment);

            if (lastFragment != null)
            {
                try
                {
                    // Reverses getFragmentTag: for a container id of 7, the tag "7_2" splits into
                    // ["7", "2"], which gives position 2. That fragment instance is then cached
                    // under 2.
                    mCurrentPosition = Integer.parseInt(lastFragment.getTag().split("_")[1]);
                    mFragments.put(mCurrentPosition, lastFragment);
                    Log.w(TAG, getNavigatorName() + " restore last position " + mCurrentPosition);
                } catch (Exception ignore)
                {
                    // A null tag (NullPointerException), a tag without "_" (index out of bounds)
                    // or a non-numeric suffix all end here, and the position stays -1.
                    Log.w(TAG, getNavigatorName() + " restore last position failed : " + ignore);
                }
            }
        }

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
            throw new IllegalArgumentException(getNavigatorName() + " addFragment failed : fragmentClass can NOT be null.");
        }

        // Created by reflection from the class name, so the class needs a public no-argument
        // constructor; the instance starts with no arguments until the overload below gives it an
        // empty Bundle.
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
            throw new IllegalArgumentException(getNavigatorName()
                + " addFragment failed : fragment can NOT be null.");
        }

        // Guarantees that arguments are non-null, so doSwitching can merge extras into
        // getArguments() without a null check.
        if (fragment.getArguments() == null)
        {
            fragment.setArguments(new Bundle());
        }

        // The key is the number of fragments added so far, so fragments added in order get
        // positions 0, 1, 2 and so on; an entry already stored at that key is replaced.
        int key = mAddedCount++;
        // A restored entry can be overwritten here. If the constructor cached a restored fragment
        // under key 2, the third call (mAddedCount 2) replaces it with the new instance, and
        // getCount stays at 3.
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
     * 跳转到指定索引的Fragment，且为目标Fragment的Argument设置参数。
     * 
     * @param position 需要显示的Fragment的索引，从0开始；越界时抛出ArrayIndexOutOfBoundsException。
     * @param extras 要设置到Fragment的Argument中的Bundle实例
     */
    public final void switchFragment(int position, Bundle extras)
    {
        // Any position from 0 to getCount()-1 passes this check; for example, with 3 fragments
        // cached, 3 and -1 both throw.
        if (position >= getCount() || position < 0)
        {
            Log.e(TAG, getNavigatorName() + " switchFragment failed with ArrayIndexOutOfBoundsException:"
                + position);
            throw new ArrayIndexOutOfBoundsException(getNavigatorName()
                + " switchFragment failed with position:" + position);
        }

        doSwitching(position, extras);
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

    public Fragment getParentFragment()
    {
        return mParentFragment;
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
     * 获取当前Fragment的引用。
     * 
     * @return 当前的Fragment对象引用
     */
    public final Fragment getCurrentFragment()
    {
        FragmentManager fm = getFragmentManager();

        // Looks in the manager first, so the result is the instance the manager actually holds
        // under this position's tag. When nothing has that tag, including position -1, it falls
        // back to the cache, which gives null for -1.
        Fragment f = fm.findFragmentByTag(getFragmentTag(mCurrentPosition));
        if (f == null)
        {
            Log.d(TAG, getNavigatorName() + " mFragments.get(position) "
                + String.valueOf(mFragments.get(mCurrentPosition)));
            f = mFragments.get(mCurrentPosition);
        } else
        {
            Log.d(TAG, getNavigatorName() + " findFragmentByTag " + f);
        }
        return f;
    }

    /**
     * 根据索引获取缓存的Fragment的引用。
     * 
     * @param position Fragment的索引
     * @return 指定索引的Fragment对象引用
     */
    public final Fragment getFragment(int position)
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

        // With a parent fragment, the tags live in that fragment's child manager, so lookups and
        // transactions never touch the activity's own manager.
        if (mParentFragment == null)
        {
            fragmentManager = mFragmentActivity.getSupportFragmentManager();
        } else
        {
            if (!mParentFragment.isAdded())
            {
                Log.w(TAG, getNavigatorName()
                    + " getChildFragmentManager with a never-added or removed parent fragment.");
            }
            fragmentManager = mParentFragment.getChildFragmentManager();
        }

        return fragmentManager;
    }

    /**
     * 获取Fragment的增加、显示/隐藏或Attach/Detach用的TAG。
     * 
     * @param position Fragment的索引
     * @return 对应Fragment的TAG
     */
    public final String getFragmentTag(int position)
    {
        // For container id 7 and position 2 this gives "7_2". The restore code parses the part
        // after "_", so changing the separator breaks position recovery.
        return mContainerId + "_" + position;
    }

    private String getFragmentDesc(Fragment fragment)
    {
        if (fragment == null)
        {
            return "null[null]";
        } else
        {
            return fragment.getClass().getSimpleName() + "[" + fragment.getTag() + "]";
        }
    }

    private void doSwitching(int position, Bundle bundle)
    {
        Log.d(TAG, getNavigatorName() + " switchFragment from " + mCurrentPosition + " to " + position);

        FragmentManager fm = getFragmentManager();
        // This must run before getCurrentFragment, so a fragment left in the container is treated
        // as the current one and is hidden, detached or removed instead of staying under the new
        // one.
        restoreLastFragmentIfNeed(fm);

        FragmentTransaction ft = fm.beginTransaction();

        Fragment fromFragment = getCurrentFragment();
        Log.d(TAG, getNavigatorName() + " fromFragment :  " + fromFragment);

        String toTag = getFragmentTag(position);
        Fragment toFragment = fm.findFragmentByTag(toTag);

        System.out.println("111111 " + fm.findFragmentByTag(toTag) + ", " + mFragmentActivity.getSupportFragmentManager().findFragmentByTag(toTag));

        // A switch is skipped only when the position is unchanged and the manager's fragment under
        // the target tag is the very instance returned as current. Otherwise, even the same
        // position is re-applied, for example when the manager no longer holds it.
        if (mCurrentPosition == position && fromFragment != null && toFragment == fromFragment)
        {
            Log.w(TAG, getNavigatorName() + " ignored to switch same fragment.");
        } else
        {
            switch (mTransactionOperation)
            {
                case TRANSACTION_OPERATION_SHOW_HIDE:
                {
                    // Only fragments already in the manager can be hidden. If the current one came
                    // from the cache fallback and was never added, this step is skipped.
                    if (fromFragment != null && fromFragment.isAdded())
                    {
                        ft.hide(fromFragment);
                        Log.i(TAG, getNavigatorName() + " SHOW_HIDE hide " + getFragmentDesc(fromFragment));
                    }

                    // The first visit adds the cached instance under its tag, so later switches
                    // find it with findFragmentByTag and just show it.
                    if (toFragment == null)
                    {
                        toFragment = mFragments.get(position);
                        ft.add(getContainerId(), toFragment, toTag);
                        Log.d(TAG, getNavigatorName() + " SHOW_HIDE add " + getFragmentDesc(toFragment));
                    } else
                    {
                        ft.show(toFragment);
                        Log.d(TAG, getNavigatorName() + " SHOW_HIDE show " + getFragmentDesc(toFragment));
                    }
                }
                    break;
                case TRANSACTION_OPERATION_ATTACH_DETACH:
                    // Detach keeps the fragment registered in the manager under its tag but
                    // destroys its view, so the later lookup finds it and attach rebuilds the
                    // view.
                    if (fromFragment != null && fromFragment.isAdded())
                    {
                        ft.detach(fromFragment);
                        Log.d(TAG, getNavigatorName() + " ATTACH_DETACH detach " + getFragmentDesc(fromFragment));
                    }

                    if (toFragment == null)
                    {
                        Log.d(TAG, getNavigatorName() + " toFragment :  " + fromFragment);
                        toFragment = mFragments.get(position);
                        ft.add(getContainerId(), toFragment, toTag);
                        Log.d(TAG, getNavigatorName() + " ATTACH_DETACH add " + getFragmentDesc(toFragment));
                    } else
                    {
                        Log.d(TAG, getNavigatorName() + " toFragment :  " + fromFragment);
                        ft.attach(toFragment);
                        Log.d(TAG, getNavigatorName() + " ATTACH_DETACH attach " + getFragmentDesc(toFragment));
                    }
                    break;
                case TRANSACTION_OPERATION_ADD_REMOVE:
                    // The old fragment leaves the manager. If the target is still found under its
                    // tag, it is already in the manager, so nothing is added for it.
                    if (fromFragment != null && fromFragment.isAdded())
                    {
                        ft.remove(fromFragment);
                        Log.d(TAG, getNavigatorName() + " ADD_REMOVE remove " + getFragmentDesc(fromFragment));
                    }

                    if (toFragment == null)
                    {
                        toFragment = mFragments.get(position);
                        ft.add(getContainerId(), toFragment, toTag);
                        Log.d(TAG, getNavigatorName() + " ADD_REMOVE add " + getFragmentDesc(toFragment));
                    }
                    break;
                case TRANSACTION_OPERATION_REPLACE:
                    // Always uses the cached instance, and replace removes every fragment
                    // currently in the container before adding it. For this reason, the manager
                    // lookup result above is discarded.
                    toFragment = mFragments.get(position);
                    ft.replace(mContainerId, toFragment, toTag);
                    Log.d(TAG, getNavigatorName() + " REPLACE replace " + getFragmentDesc(fromFragment) + " to " + getFragmentDesc(toFragment));
                    break;
                // Not reached, because the constructor limits the operation to 0..3.
                default:
                    break;
            }

            // The extras are merged into the target's existing arguments before commit. The target
            // is the manager's instance when one was found by tag, otherwise the cached one.
            if (bundle != null && !bundle.isEmpty())
            {
                toFragment.getArguments().putAll(bundle);
            }

            // The positions are updated before commit, so a failing commit still leaves them
            // pointing at the new position.
            mPreviousPosition = mCurrentPosition;
            mCurrentPosition = position;

            ft.commit();

            try
            {
                // Runs the committed transaction immediately, so the next lookup by tag sees the
                // new state; an IllegalStateException here is swallowed, and the transaction then
                // waits in the manager's queue.
                fm.executePendingTransactions();
            } catch (IllegalStateException stateException)
            {
            }
        }
    }

    private String getNavigatorName()
    {
        return TAG + "-" + mContainerId;
    }

    private void restoreLastFragmentIfNeed(FragmentManager fm)
    {
        // Skipped once a position is known, so the restore only happens until the first successful
        // recovery or switch.
        if (mCurrentPosition < 0)
        {
            Fragment lastFragment = fm.findFragmentById(mContainerId);
            if (lastFragment != null)
            {
                try
                {
                    mCurrentPosition = Integer.parseInt(lastFragment.getTag().split("_")[1]);
                    mFragments.put(mCurrentPosition, lastFragment);
                    Log.w(TAG, getNavigatorName() + " restore position " + mCurrentPosition);
                } catch (Exception ignore)
                {
                    Log.w(TAG, getNavigatorName() + " restore last position failed : " + ignore);
                }
            }
        }
    }
}
