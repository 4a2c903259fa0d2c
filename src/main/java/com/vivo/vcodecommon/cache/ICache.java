package com.vivo.vcodecommon.cache;

/**
 * One value kept in one file.
 */
public interface ICache<T> {
    /**
     * The kept value, or null when there is none or it cannot be read.
     */
    T read();

    /**
     * Replaces any value already kept.
     */
    void write(T value);

    void clear();
}
