package com.zaltatro.kgmusicaidlcop;

/**
 * An immutable pair of two values, read through the public first and second fields.
 */
public class Pair<F, S> {
    /**
     * The fields cannot be reassigned, but the objects they refer to are stored as given, not
     * copied.
     */
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
