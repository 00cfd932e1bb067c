/*
 * Static helpers that treat an int as a set of flag bits, with STATE_0 to STATE_7 as the eight
 * lowest single-bit masks; the private constructor throws, so no instance is ever made.
 */
package org.altavo.java.util;

public class BitState
{
    public static final int STATE_0 = 1 << 0;
    public static final int STATE_1 = 1 << 1;
    public static final int STATE_2 = 1 << 2;
    public static final int STATE_3 = 1 << 3;
    public static final int STATE_4 = 1 << 4;
    public static final int STATE_5 = 1 << 5;
    public static final int STATE_6 = 1 << 6;
    public static final int STATE_7 = 1 << 7;

    private BitState()
    {
        throw new UnsupportedOperationException("Can not be initialized.");
    }

    /**
    * 查询是否包含某个状态位
    */
    public static boolean isState(int state, int which)
    {
        // True if any bit of which is set in state; state 5 (STATE_0 | STATE_2) with which =
        // STATE_2 gives 4 > 0.
        return (state & which) > 0;
    }

    /**
     * 增加一个状态
     */
    public static int addState(int state, int add)
    {
        return state | add;
    }

    /**
     * 删除一个状态
     */
    public static int removeState(int state, int remove)
    {
        return state & ~remove;
    }
}
