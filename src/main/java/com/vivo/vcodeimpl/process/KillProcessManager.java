package com.vivo.vcodeimpl.process;

import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners that the process is about to die (the SDK's crash handler calls it), so
 * they save what they hold in memory.
 */
public final class KillProcessManager implements IKillProcess {
    private static final String TAG = RuleUtil.genTag(KillProcessManager.class);
    /**
     * Copy-on-write, so a listener may register while onKillProcess is iterating; the loop sees
     * the list as it was when it began.
     */
    private final CopyOnWriteArrayList<IKillProcess> listeners = new CopyOnWriteArrayList<>();

    private static class Holder {
        private static final KillProcessManager INSTANCE = new KillProcessManager();
    }

    private KillProcessManager() {
    }

    public static KillProcessManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Null and an already registered listener are ignored. Each listener is called at most once
     * per kill.
     */
    public void register(IKillProcess listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onKillProcess() {
        for (IKillProcess listener : listeners) {
            try {
                listener.onKillProcess();
            } catch (Throwable t) {
                LogUtil.e(TAG, "onKillProcess error", t);
            }
        }
    }
}
