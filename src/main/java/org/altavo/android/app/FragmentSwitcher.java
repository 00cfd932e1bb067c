/*
 * Keeps a set of registered child fragments in one container view and shows one registered
 * position at a time. Each position can also hold a stack of fragments pushed over its root
 * fragment. addFragment assigns positions in registration order, and switchFragment takes the
 * current fragment off and brings the target in, creating and caching a root fragment on first
 * use. zorderStack holds each position's stack depth, and that depth is part of every tag, so a
 * tag lookup finds the top fragment of a position. The caller saves and restores the position and
 * depths across state loss, and sends back presses here so pushed fragments are popped first.
 */
package org.altavo.android.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.HashMap;

/**
 * 使用SupportFragment实现多个子Frament切换容器：对单个子Frament的叠加操作见pushFragment()/popFragment()/popToRootFragment()
 * <p>
 * <li>可在任意Activity(FragmentActivity)内使用；
 * <li>可在任意Fragment内使用：此时使用父Fragment的子FragmentManager；
 * <li>可设置子Fragment切换方式(AddRemove/AttachDetach/ShowHide)；
 * 使用本容器后只需手动：
 * <li>通过addFragment()注册所有内部Fragment类型和参数
 * <li>在onSaveInstanceState()里调用saveInstanceState()
 * <li>在恢复状态时调用restoreInstanceState()
 * <li>在返回键处理里调用onFragmentActivityBackPressed()
 */
@SuppressWarnings("unused")
public class FragmentSwitcher
{
    private static final String TAG = FragmentSwitcher.class.getSimpleName();

    /** 子Fragment切换栈记录：子Fragment当前位置与Zorder数量 */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> zorderStack = new HashMap<>();

    /** 子Fragment切换容器 */
    private final int containerId;

    /** 子Fragment父容器Activity */
    private final FragmentActivity activity;

    /** 子Fragment父容器Fragment */
    private final Fragment parentFragment;

    /** 注册的子Fragment类型 */
    private final SparseArray<Class<? extends Fragment>> fragmentClasses;

    /** 注册的子Fragment创建参数 */
    private final SparseArray<Bundle> fragmentArguments;

    /** 注册的子Fragment操作类型 */
    private final SparseIntArray transactionOperations;

    /** 创建过的子Fragment缓存 */
    private final SparseArray<Fragment> fragmentCache;

    /** 当前视图切换位置 */
    private int currentPosition;

    /** 前一个视图切换位置 */
    private int previousPosition;

    /**
     * 构造Fragment容器：注册容器父Activity、父Fragment，以及Fragment切换容器
     */
    public FragmentSwitcher(FragmentActivity activity, Fragment parentFragment, int containerId) {
        // The activity is required because it supplies the support FragmentManager and the context
        // for instantiating fragments; parentFragment may be null, and then the activity's manager
        // is used.
        if (activity == null) {
            throw new IllegalArgumentException(TAG + " FragmentActivity can NOT be null.");
        }
        // containerId is the target of every add call and the first part of every tag.
        if (containerId == 0) {
            throw new IllegalArgumentException(TAG + " containerId can NOT be 0.");
        }

        this.activity = activity;
        this.parentFragment = parentFragment;
        this.containerId = containerId;

        this.fragmentClasses = new SparseArray<>();
        this.fragmentArguments = new SparseArray<>();
        this.fragmentCache = new SparseArray<>();
        this.transactionOperations = new SparseIntArray();

        // -1 marks that nothing has been shown yet: getFragmentTag gives null and the fragment
        // lookups give null for it, so the first switch has nothing to take off.
        this.currentPosition = -1;
        this.previousPosition = -1;
    }

    /** 没有参数的子Fragment,默认类型为ATTACH_DETACH */
    public void addFragment(Class<? extends Fragment> fragmentClass) {
        addFragment(fragmentClass, null, TRANSACTION_OPERATION_ATTACH_DETACH);
    }

    /** 有参数的子Fragment,默认类型为ATTACH_DETACH */
    public void addFragment(Class<? extends Fragment> fragmentClass, Bundle fragmentArgs) {
        addFragment(fragmentClass, fragmentArgs, TRANSACTION_OPERATION_ATTACH_DETACH);
    }

    /**
     * 注册子Fragment：fragmentClass=类型,fragmentArgs=参数
     * operation=切换方式：由参数TRANSACTION_OPERATION_*决定
     */
    public void addFragment(Class<? extends Fragment> fragmentClass, Bundle fragmentArgs, int operation) {
        // 参数安全检查
        if ((operation < 0) || (operation > 2)) {
            // Only 0, 1 and 2 are accepted, which are the three TRANSACTION_OPERATION_* constants
            // declared at the end of the class.
            throw new IllegalArgumentException(TAG + " addFragment failed : Transaction operation out of bounds.");
        }
        if (fragmentClass == null) {
            throw new IllegalArgumentException(TAG + " addFragment failed : fragmentClass can NOT be null.");
        }

        // 注册视图
        int position = fragmentClasses.size();
        // The next position is the current count, so registering three classes gives positions 0,
        // 1 and 2 in call order; a null fragmentArgs is stored as is and later replaced by an
        // empty Bundle.
        fragmentClasses.put(position, fragmentClass);

        // 设定视图参数
        fragmentArguments.put(position, fragmentArgs);

        // 设定视图切换类型
        transactionOperations.put(position, operation);
    }

    // ===================CRUDs for sub Fragment=======================

    /**
     * 切换子Fragment：传入position与参数，比如
     * fragmentSwitcher.switchFragment(where, data)
     * 可利用该操作进行传参: 每次切换时将参数添加到目标Fragment的参数中
     */
    public final void switchFragment(int position) {
        // With null args, the target fragment's existing arguments are left unchanged.
        switchFragment(position, null);
    }

    public final void switchFragment(int position, Bundle args) {
        // Positions must be below the number of registered classes, so calling this before any
        // addFragment always throws.
        if ((position >= getCount()) || (position < 0)) {
            throw new ArrayIndexOutOfBoundsException(TAG + " switchFragment failed with out of bounds position : " + position);
        }

        if (position == currentPosition) {
            Log.w(TAG, TAG + " switchFragment same position " + position);
        } else {
            Log.i(TAG, TAG + " switchFragment from " + currentPosition + " to " + position);
        }

        // 初始化Fragment管理器
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // For currentPosition -1 both the tag and the fragment come back null.
        String currentTag = getFragmentTag(currentPosition);
        Fragment currentFragment = getFragment(currentPosition);
        // A switch to the already current position with a live fragment only merges args and
        // re-attaches if needed; it takes nothing off and leaves previousPosition unchanged.
        if ((position == currentPosition) && (currentFragment != null) && (currentPosition != -1)) {
            attachFragment(transaction, currentFragment, currentTag, position, args);
            commitTransaction(transaction, manager);
            return;        // 切换到相同位置时直接返回，不更新位置
        }

        // 当前位置处于栈底时按注册的操作类型移出当前视图，否则按ATTACH_DETACH
        if (currentFragment == null) {
            Log.d(TAG, TAG + " doSwitching off by NO_OP for POSITION_NONE.");
        } else {
            // With pushed fragments on the current position, the visible one was added by
            // pushFragment, so it is detached instead of using the root's registered operation;
            // e.g. a SHOW_HIDE position with one push has its pushed fragment detached.
            int type = isCurrentAtBase() ? transactionOperations.get(currentPosition) : TRANSACTION_OPERATION_ATTACH_DETACH;
            switch (type) {
                case TRANSACTION_OPERATION_ATTACH_DETACH:
                    // The isAdded checks skip fragments that the manager no longer holds, such as
                    // a cached instance that was removed earlier.
                    if (currentFragment.isAdded()) {
                        transaction.detach(currentFragment);
                        Log.d(TAG, TAG + " doSwitching off by ATTACH_DETACH.");
                    } else {
                        Log.d(TAG, TAG + " doSwitching off by NO_OP for ATTACH_DETACH.");
                    }
                    break;

                case TRANSACTION_OPERATION_SHOW_HIDE:
                    if (currentFragment.isAdded()) {
                        transaction.hide(currentFragment);
                        Log.d(TAG, TAG + " doSwitching off by SHOW_HIDE.");
                    } else {
                        Log.d(TAG, TAG + " doSwitching off by NO_OP for SHOW_HIDE.");
                    }
                    break;

                case TRANSACTION_OPERATION_ADD_REMOVE:
                    if (currentFragment.isAdded()) {
                        // A removed fragment stays in fragmentCache, so switching back later
                        // re-adds the same instance through the cache fallback in getFragment.
                        transaction.remove(currentFragment);
                        Log.d(TAG, TAG + " doSwitching off by ADD_REMOVE.");
                    } else {
                        Log.d(TAG, TAG + " doSwitching off by NO_OP for ADD_REMOVE.");
                    }
                    break;
            }
        }

        // Show/Attach/Add传入的新视图子Fragment
        String newTag = getFragmentTag(position);
        // The target is looked up by its tag at its current depth, then in the cache; null means
        // it has never been created, and attachFragment will create it.
        Fragment newFragment = getFragment(position);
        attachFragment(transaction, newFragment, newTag, position, args);

        // 更新切换位置为最新的Fragment: 当前位置=>前一位置=>当前位置
        previousPosition = currentPosition;
        currentPosition = position;
        Log.i(TAG, TAG + " updated position to " + position);
        // Both the take-off and bring-in steps go into one transaction, so they are committed and
        // executed together.
        commitTransaction(transaction, manager);
    }

    /** 获取当前位置 */
    public final int getCurrentPosition() {
        return currentPosition;
    }

    /** 获取前一位置 */
    public final int getPreviousPosition() {
        return previousPosition;
    }

    /** 获取Fragment父容器Activity */
    public final FragmentActivity getFragmentActivity() {
        return activity;
    }

    /** 获取Fragment父容器ID */
    public final int getContainerId() {
        return containerId;
    }

    /** 获取注册的子Fragment数量 */
    public final int getCount() {
        // The count is the number of registered classes, which is also the exclusive upper bound
        // for positions.
        return fragmentClasses.size();
    }

    /** 获取当前视图的Fragment实例 */
    public final Fragment getCurrentFragmentFromManager() {
        // The tag includes the current depth, so this returns the top of the current stack, which
        // may be a pushed fragment.
        return getFragmentFromManager(getCurrentPosition());
    }

    /**
     * The cache only holds root fragments made by attachFragment and never pushed ones, so this
     * can differ from the manager lookup while something is pushed.
     */
    public final Fragment getCurrentFragmentFromCache() {
        return getFragmentFromCache(getCurrentPosition());
    }

    /** 根据位置序数获取视图的Fragment实例 */
    public final Fragment getFragmentFromManager(int position) {
        Fragment fragment;

        // A negative position, such as -1 before the first switch, gives null without touching the
        // FragmentManager.
        if (position < 0) {
            fragment = null;
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            String tag = getFragmentTag(position);

            fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                Log.d(TAG, TAG + " getFragment from FragmentManager : null");
            } else {
                Log.d(TAG, TAG + " getFragment from FragmentManager : " + tag + "_" + describe(fragment));
            }
        }

        return fragment;
    }

    public final Fragment getFragmentFromCache(int position) {
        Fragment fragment;

        if (position < 0) {
            fragment = null;
        } else {
            fragment = fragmentCache.get(position);
            if (fragment == null) {
                Log.d(TAG, TAG + " getFragment from internal cache : null");
            } else {
                String tag = String.valueOf(fragment.getTag());
                Log.d(TAG, TAG + " getFragment from internal cache : " + tag + "_" + describe(fragment));
            }
        }

        return fragment;
    }

    /**
     * Gives a short class name for logs; anonymous classes have an empty simple name, so for a
     * name like "a.b.Outer$1" the text after the last dot, "Outer$1", is used.
     */
    private static String describe(Object object) {
        String title;

        if (object == null) {
            title = "null";
        } else {
            title = object.getClass().getSimpleName();
            if ((title == null) || (title.isEmpty())) {
                title = object.getClass().getName();
                int delimeter = title.lastIndexOf('.');
                if (delimeter > 0) {
                    title = title.substring(delimeter + 1);
                }
            }
        }

        return title;
    }

    /** 使用父容器ID、位置和该位置的切换栈层次确定唯一性 */
    private String getFragmentTag(int position) {
        if (position < 0) {
            return null;
        } else {
            // With containerId 100, position 2 at depth 0 gives "100_2_0", and after one push the
            // same position's top tag is "100_2_1", so the tag moves with the depth.
            return containerId + "_" + position + "_" + getZorderCount(position);
        }
    }

    /** 提交事务并立即执行 */
    private static void commitTransaction(FragmentTransaction transaction, FragmentManager manager) {
        // Executing pending transactions right after commit makes the added, detached or removed
        // fragments visible to the next findFragmentByTag call.
        transaction.commit();
        manager.executePendingTransactions();
    }

    /**
     * 没有父Fragment时使用Activity的FragmentManager，否则使用父Fragment的子FragmentManager
     */
    private FragmentManager getFragmentManager() {
        FragmentManager manager;

        // Inside a parent fragment the child manager is used; a parent that is not added only
        // causes an error log, and its child manager is still returned.
        if (parentFragment == null) {
            manager = activity.getSupportFragmentManager();
        } else {
            if (!parentFragment.isAdded()) {
                Log.e(TAG, TAG + " getChildFragmentManager with a never-added or removed parent fragment.");
            }
            manager = parentFragment.getChildFragmentManager();
        }

        return manager;
    }

    // ===================CRUDs for fragment view)=======================

    /** 通过Class类型、参数构造Fragment */
    private Fragment instantiateFragment(Class<? extends Fragment> fragmentClass, Bundle fragmentArgs) {
        // Fragment.instantiate creates the instance by reflection from the class name, so the
        // class needs a public no-argument constructor.
        Fragment fragment = Fragment.instantiate(activity, fragmentClass.getName());

        // 设置映射参数
        if (fragmentArgs != null) {
            fragment.setArguments(fragmentArgs);
        } else {
            // An empty Bundle makes getArguments() non-null, which the putAll calls in
            // attachFragment and popFragments depend on.
            fragment.setArguments(new Bundle());
        }

        Log.i(TAG, TAG + " instantiateFragment : " + fragmentClass.getName());

        return fragment;
    }

    /** 返回子Fragment：先从FragmentManager查找，再从缓存查找 */
    private Fragment getFragment(int position) {
        // 优先从FragmentManager里面查找匹配Tag的Fragment实例
        Fragment fragment = getFragmentFromManager(position);
        // The cache fallback covers fragments that the manager no longer finds under this tag,
        // such as an ADD_REMOVE fragment that was removed.
        if (fragment == null) {
            // 备选从内部缓存获取
            fragment = getFragmentFromCache(position);
        }
        return fragment;
    }

    /** 装载Fragment：增/显/加 */
    private void attachFragment(FragmentTransaction transaction, Fragment fragment, String tag, int position, Bundle args) {
        // A null fragment means first use, so one is built from the registered class and arguments
        // and kept in the cache under its position.
        if (fragment == null) {
            final Class<? extends Fragment> fragmentClass = fragmentClasses.get(position);

            final Bundle fragmentArgs = fragmentArguments.get(position);

            fragment = instantiateFragment(fragmentClass, fragmentArgs);

            // Add or Replace fragment to fragment array
            fragmentCache.put(position, fragment);
        }

        // 更新Fragment参数: 可利用本更新进行Fragment间的通信
        if ((args != null) && (!args.isEmpty())) {
            // Switch arguments are merged into the target's arguments, and equal keys overwrite
            // earlier values, which lets one switch pass data to the target.
            fragment.getArguments().putAll(args);
        }

        // The registered operation applies only at depth 0; a stacked position is always brought
        // back by attach/detach.
        int type = (getZorderCount(position) == 0) ? transactionOperations.get(position) : TRANSACTION_OPERATION_ATTACH_DETACH;

        switch (type) {
            case TRANSACTION_OPERATION_ATTACH_DETACH:
                // Detached fragments are re-attached, already added ones are left alone, and
                // fragments not yet in the manager are added under the tag.
                if (fragment.isDetached()) {
                    transaction.attach(fragment);
                    Log.d(TAG, TAG + " doSwitching on by ATTACH_DETACH.");
                } else if (fragment.isAdded()) {
                    Log.d(TAG, TAG + " doSwitching on by NO_OP for ATTACH_DETACH.");
                } else {
                    transaction.add(getContainerId(), fragment, tag);
                    Log.d(TAG, TAG + " doSwitching on by ADD for ATTACH_DETACH.");
                }
                break;

            case TRANSACTION_OPERATION_SHOW_HIDE:
                // SHOW_HIDE shows a fragment that is still added, and adds it under the tag the
                // first time.
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                    Log.d(TAG, TAG + " doSwitching on by SHOW_HIDE.");
                } else {
                    transaction.add(getContainerId(), fragment, tag);
                    Log.d(TAG, TAG + " doSwitching on by ADD for SHOW_HIDE.");
                }
                break;

            case TRANSACTION_OPERATION_ADD_REMOVE:
                // ADD_REMOVE adds the fragment only when it is not in the manager; an added one
                // needs no change.
                if (!fragment.isAdded()) {
                    transaction.add(getContainerId(), fragment, tag);
                    Log.d(TAG, TAG + " doSwitching on by ADD_REMOVE");
                } else {
                    Log.d(TAG, TAG + " doSwitching on by NO_OP for ADD_REMOVE.");
                }
                break;
        }
    }

    // ===================CRUDs for fragment stack=======================

    private int getZorderCount(int position) {
        // A position with no entry has never been pushed and counts as depth 0.
        Integer count = zorderStack.get(position);

        if (count == null) {
            count = 0;
        }

        return count;
    }

    private boolean isCurrentAtBase() {
        return (getZorderCount(getCurrentPosition()) == 0);
    }

    /**
     * Increments always store the new depth, but a decrement at 0 is ignored, so a depth never
     * goes negative.
     */
    private void updateZorderCount(int position, boolean plus) {
        int count = getZorderCount(position);

        if (plus) {
            zorderStack.put(position, ++count);
        } else if (count > 0) {
            zorderStack.put(position, --count);
        }
    }

    /** 叠加子Fragment */
    public void pushFragment(Class<? extends Fragment> fragmentClass, Bundle fragmentArgs) {
        // instantiateFragment gives the new fragment a non-null arguments Bundle before it is
        // pushed.
        Fragment fragment = instantiateFragment(fragmentClass, fragmentArgs);
        pushFragment(fragment);
    }

    /** 叠加没有参数的子Fragment */
    public void pushFragment(Class<? extends Fragment> fragmentClass) {
        Fragment fragment = instantiateFragment(fragmentClass, null);
        pushFragment(fragment);
    }

    /**
     * 叠加一个新的Fragment: 叠加之前detach当前的Focus，再在该位置叠加新的Fragment
     */
    public void pushFragment(Fragment fragment) {
        // A push detaches the current top, raises the depth and adds the new fragment under the
        // new tag; e.g. position 0 at depth 0 detaches "C_0_0" and adds "C_0_1", where C is the
        // container id.
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Detach当前总焦点
        Fragment currFragment = getCurrentFragmentFromManager();
        if (currFragment != null) {
            transaction.detach(currFragment);
        }

        // 全部叠加到当前位置
        int position = getCurrentPosition();

        // 更新当前栈计数
        updateZorderCount(position, true);

        // 设置构造所需的参数:使得后续可以传参
        if (fragment.getArguments() == null) {
            // A fragment given directly may have no arguments, and popFragments later calls putAll
            // on them.
            fragment.setArguments(new Bundle());
        }

        // 总是使用Add新的Fragment
        transaction.add(getContainerId(), fragment, getFragmentTag(position));

        Log.i(TAG, TAG + " push fragment " + fragment.getTag() + "_" + describe(fragment));

        commitTransaction(transaction, manager);
    }

    /**
     * 回滚一个Fragment，并返回重新显示的Fragment
     */
    public Fragment popFragment() {
        // Returns null and changes nothing when the current position has no pushed fragment.
        return popFragments(1, null);
    }

    public Fragment popFragment(Bundle resultArgs) {
        return popFragments(1, resultArgs);
    }

    /**
     * 直接回滚到当前位置的根Fragment，并返回该Fragment
     */
    public Fragment popToRootFragment() {
        // The current depth is the number of pushed fragments, so popping that many returns to the
        // root; at depth 0 the result is null.
        int position = getCurrentPosition();
        int zcount = getZorderCount(position);

        return popFragments(zcount, null);
    }

    public Fragment popToRootFragment(Bundle resultArgs) {
        int position = getCurrentPosition();
        int zcount = getZorderCount(position);

        return popFragments(zcount, resultArgs);
    }

    /** 移除相应数量的叠加Fragment */
    private Fragment popFragments(int stack, Bundle resultArgs) {
        // 检查当前栈层是否非空，且存在二级
        int position = getCurrentPosition();
        int zcount = getZorderCount(position);

        // Nothing is popped, and null is returned, when the position has no pushes or fewer than
        // requested; e.g. depth 1 with stack 2 returns null.
        if ((zcount <= 0) || (zcount < stack)) {    // 一级或者没到指定的栈
            return null;
        }

        // 移除当前栈顶的焦点
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Each pass removes the fragment tagged with the current depth and then lowers the depth,
        // so the next pass finds the fragment beneath; depth 2 with stack 2 removes "C_p_2" then
        // "C_p_1".
        for (int n = 0; n < stack; n++) {
            Fragment popFragment = getCurrentFragmentFromManager();
            transaction.remove(popFragment);
            Log.i(TAG, TAG + " pop fragment " + popFragment.getTag() + "_" + describe(popFragment));
            updateZorderCount(getCurrentPosition(), false);
        }

        // 附加到新的栈上（前一级或者一级）
        zcount = getZorderCount(getCurrentPosition());
        // The fragment at the new depth was detached by pushFragment, so it is looked up by its
        // tag, given the result args and attached again.
        Fragment zorderFragment = getCurrentFragmentFromManager();

        // 设置结果参数
        if ((resultArgs != null) && (!resultArgs.isEmpty())) {
            zorderFragment.getArguments().putAll(resultArgs);
        }

        // Removals and the re-attach share one transaction, so the popped fragments and the
        // regained one change together.
        transaction.attach(zorderFragment);
        Log.i(TAG, TAG + " regain fragment " + zorderFragment.getTag() + "_" + describe(zorderFragment));

        commitTransaction(transaction, manager);

        return zorderFragment;
    }

    // ===================Save instance state interfaces==================

    /** 保存位置和Z轴焦点的最新状态 */
    public void saveInstanceState(Bundle outState) {
        // Only the current position and the depth map are saved; registrations, the cache and
        // previousPosition are not, so addFragment calls have to be repeated before positions can
        // be switched again.
        if (outState != null) {
            outState.putInt("fragment_switcher_current_position", currentPosition);
            Log.i(TAG, TAG + " save current position : " + currentPosition);

            // HashMap is Serializable, so the depth map can go into the Bundle as one value.
            outState.putSerializable("fragment_switcher_zorder_stack", zorderStack);
            Log.i(TAG, TAG + " save zorder stack : " + this.zorderStack);
        }
    }

    /** 从InstanceState里面恢复容器的窗口序数与Z轴焦点 */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key gives -1, and then the current position keeps its value.
            int position = savedInstanceState.getInt("fragment_switcher_current_position", -1);
            if (position != -1) {
                currentPosition = position;
                Log.i(TAG, TAG + " success to restore current position : " + currentPosition);
            } else {
                Log.e(TAG, TAG + " falied to restore current position.");
            }

            @SuppressWarnings("unchecked") HashMap<Integer, Integer> zstack = (HashMap<Integer, Integer>) savedInstanceState.getSerializable("fragment_switcher_zorder_stack");
            if (zstack != null) {
                // The restored map replaces the current depths as a whole, and it decides the tags
                // of later lookups.
                this.zorderStack = zstack;
                Log.i(TAG, TAG + " success to restore zorder stack : " + this.zorderStack);
            } else {
                Log.e(TAG, TAG + " falied to restore zorder stack.");
            }
        }
    }

    // ===================Interfaces to notify FragmentSwitcher===========

    /**
     * 通告按下了返回键：当前位置有叠加的Fragment时回滚一个并返回true
     */
    public boolean onFragmentActivityBackPressed() {
        // True means one pushed fragment was popped and the caller should stop handling the back
        // press; false at depth 0 leaves the press to the caller.
        if (!isCurrentAtBase()) {
            // 移除当前Fragment
            popFragment();
            return true;
        } else {
            return false;
        }
    }

    /** 开关FragmentManager的调试日志 */
    public final void enableDebugLogging(boolean enable) {
        // This is a static FragmentManager call, so the setting affects all FragmentManagers, not
        // only this switcher's.
        FragmentManager.enableDebugLogging(enable);
    }

    // ===================Supported type of Transaction on Fragments======

    /** Add, Remove */
    public static final int TRANSACTION_OPERATION_ADD_REMOVE = 2;
    /** Attach, Detach */
    public static final int TRANSACTION_OPERATION_ATTACH_DETACH = 1;
    /** Show,Hide */
    public static final int TRANSACTION_OPERATION_SHOW_HIDE = 0;
}
