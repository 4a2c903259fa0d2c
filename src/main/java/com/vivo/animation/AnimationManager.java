/*
 * Keeps one animation object per target in process-wide concurrent maps, so repeated requests for
 * the same target reuse its SimpleAnimation. clearAll tears everything down by cancelling or
 * clearing each entry before removing it.
 */
package com.vivo.animation;

import com.vivo.animation.core.BaseAnimation;
import com.vivo.animation.core.SimpleAnimation;
import com.vivo.animation.dynamic.DynamicAnimation;
import com.vivo.animation.util.AnimationLog;
import com.vivo.animation.util.AnimatorUtils;

import java.util.concurrent.ConcurrentHashMap;

public class AnimationManager {
    private static final ConcurrentHashMap<Object, BaseAnimation> sAnimationMap = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Object, DynamicAnimation> sDynamicAnimMap = new ConcurrentHashMap<>();

    /**
     * Targets are matched as map keys by equals and hashCode, and a null target throws
     * NullPointerException because ConcurrentHashMap rejects null keys.
     * AnimatorUtils.setContextFrom receives the target on every call, whether the animation was
     * reused or new.
     */
    public static SimpleAnimation getOrCreateAnimation(Object target) {
        SimpleAnimation animation = (SimpleAnimation) sAnimationMap.get(target);
        if (animation == null) {
            animation = new SimpleAnimation<>(target);
            sAnimationMap.put(target, animation);
        }
        AnimatorUtils.setContextFrom(target);
        return animation;
    }

    public static void clearAll() {
        // ConcurrentHashMap iterators tolerate removal during the loop, so entries are removed
        // while iterating without ConcurrentModificationException.
        for (ConcurrentHashMap.Entry<Object, BaseAnimation> animEntry : sAnimationMap.entrySet()) {
            BaseAnimation animation = animEntry.getValue();
            if (animation != null) {
                animation.cancelChain();
            }
            Object animKey = animEntry.getKey();
            sAnimationMap.remove(animKey);
        }
        for (ConcurrentHashMap.Entry<Object, DynamicAnimation> animEntry : sDynamicAnimMap.entrySet()) {
            DynamicAnimation animation = animEntry.getValue();
            if (animation != null) {
                animation.clear();
            }
            Object animKey = animEntry.getKey();
            sDynamicAnimMap.remove(animKey);
        }
        AnimationLog.debug("CLEAN", "sVAnimationMap:" + sAnimationMap.size());
        AnimationLog.debug("CLEAN", "sDynamicAnimMap:" + sDynamicAnimMap.size());
    }
}
