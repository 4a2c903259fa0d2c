package com.vivo.vcodeimpl.event.alert;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.DateChangeManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Modules cut off from the network for the rest of the day (their data use passed a daily
 * limit): their uploads are refused until the day changes. Events are still stored.
 */
public final class FuseManager implements AnotherDayListener {
    private static final String TAG = RuleUtil.genTag(FuseManager.class);
    private final Set<String> fused = ConcurrentHashMap.newKeySet();

    private static class Holder {
        private static final FuseManager INSTANCE = new FuseManager();
    }

    private FuseManager() {
        // Registration happens on the first getInstance call; day changes are heard from then on.
        DateChangeManager.getInstance().register(this);
    }

    public static FuseManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isFusing(String moduleId) {
        return moduleId != null && fused.contains(moduleId);
    }

    public void fuse(String moduleId) {
        // add returns false for a module already fused, so the warning is logged once per day.
        if (moduleId != null && fused.add(moduleId)) {
            LogUtil.w(TAG, moduleId + " fused until tomorrow");
        }
    }

    @Override
    public void onAnotherDay(String date) {
        // Every module is released at once at the day change; the date itself is not used.
        fused.clear();
    }
}
