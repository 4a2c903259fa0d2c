/*
 * Counts occurrences without a lock; record and getCount may be called from any thread at once.
 */
package com.vivo.vcodeimpl.limit;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * How many times something happened.
 */
public class HitCounter {
    private final AtomicInteger count = new AtomicInteger();

    public void record() {
        count.incrementAndGet();
    }

    public int getCount() {
        return count.get();
    }
}
