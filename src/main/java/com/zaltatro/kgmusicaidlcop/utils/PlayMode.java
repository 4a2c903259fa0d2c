package com.zaltatro.kgmusicaidlcop.utils;

/**
 * Play modes of the music app: the whole list in a loop, one song repeated, or shuffled.
 */
public enum PlayMode {
    /**
     * Declaration order fixes ordinal(): CYCLE 0, SINGLE 1, RANDOM 2.
     */
    CYCLE,
    SINGLE,
    RANDOM
}
