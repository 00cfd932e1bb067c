/*
 * Wraps a list so that every public method holds the object's monitor, and stamps every update
 * with a strictly increasing timestamp. Mutating methods change items, log to standard error when
 * verbose is set, and then call notifyListeners. That call advances the timestamp and may hand
 * each registered listener its own copy of the contents. Pollers use getAll, which builds a new
 * TimestampList snapshot only when the one they hold is older, so unchanged contents are not
 * copied again.
 */
package org.altavo.java.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表内容线程安全。<br/>
 * the contents of the list are thread safe.
 */
public class ConcurrentList<T>
{
    private final List<T> items;
    private final List<ConcurrentListListener<T>> listeners;
    /**
     * Starts at 0 and only grows; notifyListeners is the only place that changes it.
     */
    private long timestamp;
    /**
     * verbose gates update logging to System.err and is on by default; tracing gates read logging
     * to System.out and is off.
     */
    private boolean verbose = true;
    private boolean tracing = false;
    private Class<T> entityClass;
    private String logTag;

    public ConcurrentList(Class<T> entityClass)
    {
        this.items = new ArrayList<T>();
        this.listeners = new ArrayList<ConcurrentListListener<T>>();
        this.entityClass = entityClass;
        // Builds a tag such as "ConcurrentList(String)" from the element class for log lines.
        this.logTag = new StringBuilder(ConcurrentList.class.getSimpleName()).append("(").append(this.entityClass.getSimpleName()).append(")").toString();
    }

    /**
     * Throws NullPointerException for a null list.
     */
    public ConcurrentList(List<T> itemsList)
    {
        if (itemsList == null)
        {
            throw new NullPointerException();
        }
        items = itemsList;
        listeners = new ArrayList<ConcurrentListListener<T>>();
    }

    /**
     * The timestamp updated version of the list.
     */
    public synchronized long getTimestamp()
    {
        return this.timestamp;
    }

    /** 返回集合是否为空 */
    public synchronized boolean isEmpty()
    {
        return items.isEmpty();
    }

    /** 返回集合是否包含该元素 */
    public synchronized boolean contains(T o)
    {
        return items.contains(o);
    }

    /** @param notifyListeners 是否通知监听器；<em>true</em> 全部通知 <em>false</em> 不通知 */
    public synchronized void clear(boolean notifyListeners)
    {
        items.clear();
        if (verbose)
            System.err.println(logTag + " add() :: timestamp " + timestamp);
        notifyListeners(notifyListeners);
    }

    /** 增加元素，通知列表更新 */
    public synchronized boolean add(T a, boolean notifyListeners)
    {
        boolean result = items.add(a);
        if (verbose)
            System.err.println(logTag + " add() :: timestamp " + timestamp);
        notifyListeners(notifyListeners);
        return result;
    }

    /** 增加集合元素，通知列表更新 */
    public synchronized boolean addAll(List<T> ls, boolean notifyListeners)
    {
        boolean result = items.addAll(ls);
        if (verbose)
            System.err.println(logTag + " addAll() :: timestamp " + timestamp);
        notifyListeners(notifyListeners);
        return result;
    }

    /** 删除元素 */
    public synchronized boolean remove(T o, boolean notifyListeners)
    {
        // The timestamp advances and listeners fire even when nothing was removed and the result
        // is false.
        boolean result = items.remove(o);
        if (verbose)
            System.err.println(logTag + " remove() :: timestamp " + timestamp);
        notifyListeners(notifyListeners);
        return result;
    }

    /** 删除集合元素 */
    public synchronized boolean removeAll(List<T> ls, boolean notifyListeners)
    {
        boolean reuslt = items.removeAll(ls);
        if (verbose)
            System.err.println(logTag + " removeAll() :: timestamp " + timestamp);
        notifyListeners(notifyListeners);
        return reuslt;
    }

    /** 替换列表中元素为新的对象  */
    public synchronized T set(T o, boolean notifyListeners)
    {
        // Finds the first element equal to o by equals and throws if there is none. If that
        // element is a different instance, o replaces it. The element that was there before is
        // returned either way.
        int index = items.indexOf(o);
        if (index == -1)
            throw new RuntimeException("The object was not found in the list.");
        T oldObj = items.get(index);
        if (oldObj != o)
        {
            items.set(index, o);
            if (verbose)
                System.err.println(logTag + " set() :: not the same object, timestamp " + timestamp);
        }
        else
        {
            if (verbose)
                System.err.println(logTag + " set() :: same object, timestamp " + timestamp);
        }
        notifyListeners(notifyListeners);
        return oldObj;
    }

    /** 替换列表中元素为新的对象集合 */
    public synchronized boolean setAll(List<T> tList, boolean notifyListeners)
    {
        items.clear();
        // Because the list is cleared first, an empty tList leaves it empty and the result is
        // false.
        boolean result = items.addAll(tList);
        if (verbose)
            System.err.println(logTag + " setAll() :: timestamp " + timestamp);
        notifyListeners(notifyListeners);
        return result;
    }

    /** 获取列表中与之相等的元素 */
    public synchronized T get(T o)
    {
        // Returns the stored element, which may be a different instance that is merely equal to o.
        int index = items.indexOf(o);
        if (index == -1)
            throw new RuntimeException("The object was not found in the list.");
        if (tracing)
            System.out.println(logTag + " get() :: timestamp " + timestamp);
        return items.get(index);
    }

    /**
     * get the copy of the list if the given one is older than this list
     */
    public synchronized TimestampList<T> getAll(TimestampList<T> oldList)
    {
        // Null or an older snapshot gives a new copy carrying the current timestamp; otherwise the
        // same object is handed back. A caller holding 1000 while the list is at 1003 gets a copy,
        // while one holding 1003 gets its own instance.
        long oldTimestamp = oldList != null ? oldList.timestamp : 0;
        if (oldList == null || oldTimestamp < timestamp)
        {
            TimestampList<T> timestampList = new TimestampList<T>(new ArrayList<T>(items), timestamp);
            oldList = timestampList;
        }
        if (tracing)
            System.out.println(logTag + " getAll(TimestampList<T>) :: timestamp " + timestamp);
        return oldList;
    }

    /** 增加列表监听器 */
    public synchronized void addConcurrentListListener(ConcurrentListListener<T> listener)
    {
        if (listener != null)
            listeners.add(listener);
    }

    /** 删除列表监听器 */
    public synchronized void removeConcurrentListListener(ConcurrentListListener<T> listener)
    {
        if (listener != null)
            listeners.remove(listener);
    }

    /** 人工触发回调，会导致更新内部时间 */
    public synchronized void triggerListener()
    {
        // Advances the timestamp and notifies listeners without changing items.
        if (verbose)
            System.err.println(logTag + " triggerListener() :: timestamp " + timestamp);
        notifyListeners(true);
    }

    /** 获取监听器列表大小 */
    public synchronized int getListenerListSize()
    {
        return listeners.size();
    }

    private void notifyListeners(boolean notifyListeners)
    {
        long oldTimestamp = timestamp;
        // max keeps the value strictly increasing when two updates land in the same millisecond or
        // the clock steps back: old value 1000 and clock 1000 give 1001.
        this.timestamp = Math.max(System.currentTimeMillis(), oldTimestamp + 1);
        if (verbose)
            System.err.println(logTag + " update list timestamp " + oldTimestamp + " --> " + this.timestamp);
        
        // The timestamp has already moved, so getAll callers still see an update made without
        // notification.
        if (!notifyListeners)
        {
            if (verbose)
                System.err.println(logTag + " not to dispatch this update event.");
            return;
        }
        
        // Iterating a copy lets a callback add or remove listeners without a
        // ConcurrentModificationException. Each listener gets its own copy of items, so it cannot
        // change the internal list or another listener's view.
        for (ConcurrentListListener<T> listener : new ArrayList<ConcurrentListListener<T>>(listeners))
        {
            if (listener != null)
            {
                if (verbose)
                    System.err.println(logTag + " dispatches update event to " + listener);
                listener.onListUpdated(new ArrayList<T>(items));
            }
        }
    }

    /**
     * Called from notifyListeners on the thread that changed the list, while that thread still
     * holds the list's monitor.
     */
    public interface ConcurrentListListener<T>
    {
        /**
         * 监听器收到的是一个新的、包含的是列表复制实例<br/>
         * the listener receives list argument is a new copy of the original one. 
         * 
         * @param newVersion 原始列表的新复制
         */
        public void onListUpdated(List<T> newVersion);
    }

    /**
     * Pairs a copy of the items with the timestamp at which it was taken; the private constructor
     * leaves getAll as the place where instances are created.
     */
    public static class TimestampList<T>
    {
        private final List<T> items;
        private final long timestamp;

        private TimestampList(List<T> items, long timestamp)
        {
            this.items = items;
            this.timestamp = timestamp;
        }

        public List<T> getList()
        {
            return items;
        }
        
        public long getTimestamp()
        {
            return timestamp;
        }
    }
}
