/*
 * Shared empty arrays and the int binary search that ArrayMap uses on its hash array.
 */
package com.vivo.animation.dynamic;

class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];
    static final long[] EMPTY_LONGS = new long[0];

    ContainerHelpers() {
    }

    /**
     * Returns the index of value among the first size sorted entries, which may be any one of
     * several duplicates, or ~lo, the insertion point, when it is absent. Example: [2,4,6] with
     * value 5 returns ~2 = -3.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;

        for(int hi = size - 1; lo <= hi; ) {
            int mid = lo + hi >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                lo = mid + 1;
            } else {
                if (midValue <= value) {
                    return mid;
                }

                hi = mid - 1;
            }
        }

        return ~lo;
    }
}
