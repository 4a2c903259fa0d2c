/*
 * Counts calls per id in a process-wide singleton map and reports when an id's count reaches a
 * given threshold.
 */
package com.vivo.vcodeimpl.limit;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录次数
 * 
 */
public class FrequencyLimiter {

    /**
     * Entries are added here but never removed, so each id's counter lives as long as the
     * singleton.
     */
    private Map<String, HitCounter> counters;

    private FrequencyLimiter() {
        counters = new ConcurrentHashMap<String, HitCounter>();
    }

    private static class InstanceHolder {
        private static final FrequencyLimiter INSTANCE = new FrequencyLimiter();
    }

    public static FrequencyLimiter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 记录action的方法执行频度，达到阈值返回-2<br/>
     * 对于非法的action直接返回-1
     *
     * @param id        应用标识或方法名
     * @param threshold 阈值
     * @return -1：非法action，不拦截 <br/>
     * -2：达到阈值拦截 <br/>
     * 1：未达到阈值，不拦截
     */
    public int checkLimit(String id, int threshold) {
        // 非法方法不拦截
        if (TextUtils.isEmpty(id))
            return -1;

        // An unseen id gets a fresh `HitCounter`, and the current call is recorded before the
        // comparison, so it counts toward the threshold.
        HitCounter counter = counters.get(id);

        if (counter == null) {
            counter = new HitCounter();
        }

        // 记录一次执行
        counter.record();
        counters.put(id, counter);

        // 拦截
        if (counter.getCount() >= threshold)
            return -2;

        return 1;
    }

}
