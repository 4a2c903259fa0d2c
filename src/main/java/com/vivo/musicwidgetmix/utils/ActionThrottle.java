/*
 * Throttles repeated actions with one timestamp shared by all callers: isWithinInterval returns
 * true while calls arrive within the interval, and only a call outside it moves that timestamp
 * forward.
 */
package com.vivo.musicwidgetmix.utils;

public class ActionThrottle {
    private static long lastTime = 0L;
    public static long currentTime = 0L;

    /**
     * 判断是否在间隔时间内
     *
     * @param interval 间隔时间（毫秒）
     * @return 距上次记录的时间小于 interval 时为 true
     */
    public static boolean isWithinInterval(int interval) {
        currentTime = System.currentTimeMillis();
        long betweenTime = Math.abs(currentTime - lastTime);
        if (betweenTime < interval) {
            return true;
        } else {
            lastTime = currentTime;
        }
        return false;
    }
}
