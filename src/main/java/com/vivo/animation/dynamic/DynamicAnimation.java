/*
 * Keeps a SelfTypedMap animator and a start value for each Property, and clear resets all of this
 * state.
 */
package com.vivo.animation.dynamic;

import android.util.Property;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicAnimation<T> {
    private static final String TAG = "d";
    private ConcurrentHashMap<Property, SelfTypedMap> animators = new ConcurrentHashMap<>();
    private HashMap<Property, Float> startValues = new HashMap<>();
    private float lastValue;

    public DynamicAnimation() {

    }

    /**
     * Cancels each animator before the maps are emptied, because once cleared they can no longer
     * be reached from here.
     */
    public void clear() {
        for (Map.Entry<Property, SelfTypedMap> entry : this.animators.entrySet()) {
            entry.getValue().cancel();
        }

        this.animators.clear();
        this.startValues.clear();
        this.lastValue = 0.0F;
    }

}
