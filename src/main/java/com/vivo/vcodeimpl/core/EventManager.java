/*
 * Buffers single and trace events in memory and writes them to their stores in batches.
 * addSingleEvent and addTrace drop events with an empty module id and update QualityManager
 * counters for immediate operations. They then strip "operation_type" from the params, convert the
 * event to a DB entity and append it to a static list under that list's lock. When a list reaches
 * maxBatchSize that kind is flushed at once; otherwise a FlushRunnable is reposted on the
 * "OperationManager" HandlerThread, so both lists flush flushIntervalSeconds after the latest add.
 * A flush copies and clears a list under its lock, then on VCodeThreadPool bulk-stores the copy
 * or, without enough storage, discards it.
 */
package com.vivo.vcodeimpl.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.desen.DesenManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.upload.SingleEventFactory;
import com.vivo.vcodeimpl.upload.SingleEventStore;
import com.vivo.vcodeimpl.upload.TraceEventStore;
import com.vivo.vcodeimpl.util.CollectionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EventManager {
    
    private static final String TAG = RuleUtil.genTag(EventManager.class);
    /**
     * Replaced by restartThread when the thread is found null or dead; used only to post delayed
     * flushes.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Static buffers shared by event callers and pool flush tasks; every add, copy and clear
     * synchronizes on the list itself.
     */
    private static final List<SingleDbEntity> singleEvents = new ArrayList<>();
    private static final List<TraceDbEntity> traceEntities = new ArrayList<>();

    /**
     * Defaults of 100 events and 60 seconds; both are static, so setBatchConfig changes them for
     * every caller.
     */
    private static int maxBatchSize = 100;
    private static int flushIntervalSeconds = 60;

    private static class InstanceHolder {
        private static final EventManager INSTANCE = new EventManager();
    }

    public static EventManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EventManager() {
        handlerThread = new HandlerThread("OperationManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * The looper of the batching thread; QualityManager saves its counters on it, so they are
     * serialized with the batches.
     */
    public Looper getLooper() {
        return handler.getLooper();
    }

    /**
     * Takes the interval first and the size second. For example, setBatchConfig(30, 50) flushes a
     * list at 50 events or 30 seconds after the last add. No checks are made, so size 0 makes
     * every add flush at once and time 0 posts the timer with no delay.
     */
    public void setBatchConfig(int time, int size) {
        EventManager.maxBatchSize = size;
        EventManager.flushIntervalSeconds = time;
    }

    /**
     * Passes type 3, which differs from both 1 and 2, so the timer flushes singles and traces
     * together.
     */
    private class FlushRunnable implements Runnable {
        @Override
        public void run() {
            LogUtil.d(TAG, "DelayRunnable batch running");
            flush(3);
        }
    }

    /**
     * Type selects the lists: 1 flushes only singles, 2 only traces, 3 both. The store work runs
     * on the pool, while the process-state updates below run on the calling thread.
     */
    private void flush(final int type) {
        //本地存储
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (type != 2) {
                    flushSingleEvents();
                }
                if (type != 1) {
                    flushTraceEntities();
                }
            }
        });

        //多进程状态设置
        if (!SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {//非aie主进程
            // Outside the process checked by isAIEMainProcess, each registered module id gets its
            // process state updated on every flush request.
            List<String> privilegedModules = ModuleRegistry.getModuleIds();
            if (!CollectionUtil.isEmpty(privilegedModules)) {
                for (String module : privilegedModules) {
                    CoreState.getInstance().updateProcessState(module);
                }
            }
        }
    }

    private void flushTraceEntities() {
        List<TraceDbEntity> entities;
        //使用一个后台线程，先对集合进行复制，然后清空原始集合，然后可以使用复制后的集合进行存储操作，避免在存储操作时持有锁。
        synchronized (EventManager.traceEntities) {
            if (EventManager.traceEntities.size() == 0) {
                return;
            }
            entities = new ArrayList<>(traceEntities);
            traceEntities.clear();
        }
        if (CollectionUtil.isEmpty(entities)) {
            LogUtil.i(TAG, "trace entities is empty ");
            return;
        }
        // With too little storage the whole copied batch is dropped. Each entity is reported with
        // code 3 and counted as one discard for its module, and nothing is put back in the buffer.
        if (!ConfigManager.getInstance().isStorageSufficient()) {
            LogUtil.e(TAG, "sdcard no enough space");
            if (!CollectionUtil.isEmpty(entities)) {
                for (TraceDbEntity traceDbEntity : entities) {
                    //sdcard 不足
                    PCConnUtil.eventReport(traceDbEntity.getRid(), 3, "no left space");
                    QualityManager.getInstance().onDiscardOnce(traceDbEntity.getModuleId(), 1);
                }
                return;
            }
        }
        LogUtil.i(TAG, "bulkStorageTrace count is " + entities.size());
        TraceEventStore.getInstance().bulkStorage(entities);
    }

    private void flushSingleEvents() {
        List<SingleDbEntity> single;
        //使用一个后台线程，先对集合进行复制，然后清空原始集合，然后可以使用复制后的集合进行存储操作，避免在存储操作时持有锁。
        synchronized (EventManager.singleEvents) {
            if (EventManager.singleEvents.size() == 0) {
                return;
            }
            single = new ArrayList<>(EventManager.singleEvents);
            EventManager.singleEvents.clear();
        }
        if (CollectionUtil.isEmpty(single)) {
            LogUtil.i(TAG, "singleEvents is empty ");
            return;
        }
        if (!ConfigManager.getInstance().isStorageSufficient()) {
            LogUtil.e(TAG, "sdcard no enough space");
            if (!CollectionUtil.isEmpty(single)) {
                for (SingleDbEntity singleDbEntity : single) {
                    //sdcard 不足
                    PCConnUtil.eventReport(singleDbEntity.getRid(), 3,
                            "no left space");
                    QualityManager.getInstance().onDiscardOnce(singleDbEntity.getModuleId(), 1);
                }
                return;
            }
        }
        LogUtil.i(TAG, "bulkStorageSingle  count is " + single.size());
        SingleEventStore.getInstance().bulkStorage(single);
    }

    // 处理线程不存在或已停止时返回 true
    public boolean checkAndRecoverThread() {
        if (handlerThread == null) {
            LogUtil.i(TAG, "The The HandlerThread is null");
            return true;
        }
        if (!handlerThread.isAlive()) {
            handlerThread.quitSafely();
            LogUtil.i(TAG, "The HandlerThread alive is" + handlerThread.isAlive() +
                    " thread name is " + handlerThread.getName());
            return true;
        }

        return false;
    }

    /**
     * True when operation_type parses to 1 or 2. A missing key or empty value gives false, and a
     * non-numeric value such as "abc" falls back to -1 and also gives false.
     */
    public boolean isSyncOperation(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return false;
        }
        String type = params.get("operation_type");
        if (TextUtils.isEmpty(type)) {
            return false;
        } else {
            if (StringUtil.parse2Int(type, -1) == 2 || StringUtil.parse2Int(type, -1) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Narrower than isSyncOperation: only operation_type 1 counts, so "2" returns false here.
     */
    public boolean isImmediateOperation(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return false;
        }
        String type = params.get("operation_type");
        if (TextUtils.isEmpty(type)) {
            return false;
        } else {
            if (StringUtil.parse2Int(type, -1) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pending callbacks on the old handler are cleared before the handler is replaced, so a timer
     * queued there is dropped. Buffered events stay in the lists, and the next scheduleFlush posts
     * a new timer.
     */
    private void restartThread() {
        Looper looper = handler.getLooper();
        Thread thread = looper.getThread();
        LogUtil.d(TAG, "The handler looper is " + looper + "thread name is " +
                thread + " isAlive is " + thread.isAlive());
        handlerThread = new HandlerThread("OperationManager");
        handlerThread.start();
        handler.removeCallbacksAndMessages(null);
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Removing earlier callbacks before posting restarts the timer on every add: with a 60 second
     * interval, adds at 0 s and 50 s give one flush at 110 s.
     */
    private void scheduleFlush() {
        if (checkAndRecoverThread()) {
            restartThread();
        }
        handler.removeCallbacksAndMessages(null);
        FlushRunnable runnable = new FlushRunnable();
        // The 1000L literal makes the delay a long multiplication.
        handler.postDelayed(runnable, flushIntervalSeconds * 1000L);
    }

    public void addTrace(TraceEvent traceEvent) {
        // ensure moduleId
        final String moduleId = traceEvent.getModuleId();
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }
        // Counters must be updated before removeOperationType deletes the key they are read from.
        if (isImmediateOperation(traceEvent.getParams())) {
            QualityManager.getInstance().onFsCum2(moduleId);
            if (isToday(traceEvent.getStartTime())) {
                QualityManager.getInstance().onFsTd2(moduleId);
            }
        }
        removeOperationType(traceEvent.getParams());
        TraceDbEntity traceDbEntity = TraceEventStore.getInstance().createEntity(traceEvent);
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(TAG, "addTrace :" + traceEvent + " --- " + traceEntities.size());
        }
        synchronized (traceEntities) {
            traceEntities.add(traceDbEntity);
        }
        // The size is read after the lock is released. Reaching the batch size flushes only
        // traces, via type 2, and leaves any already posted timer in place.
        if (traceEntities.size() >= maxBatchSize) {
            flush(2);
        } else {
            // 启动定时任务
            scheduleFlush();
        }
    }

    private void removeOperationType(Map<String, String> params) {
        if (null != params && !params.isEmpty()) {
            params.remove("operation_type");
        }
    }


    public void addSingleEvent(SingleEvent singleEvent) {
        // ensure moduleId
        final String moduleId = singleEvent.getModuleId();
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }
        // moduleId was already checked, so this rejects events with an empty event id, reporting
        // them with code 3 before anything is counted or buffered.
        if (TextUtils.isEmpty(singleEvent.getEventId()) ||
                TextUtils.isEmpty(singleEvent.getModuleId())) {
            LogUtil.e(TAG, "db entity invalid!!!");
            PCConnUtil.eventReport(singleEvent.getRid(), 3,
                    "db entity invalid!!!");
            return;
        }
        if (isImmediateOperation(singleEvent.getParams())) {
            QualityManager.getInstance().onFsCum2(moduleId);
            if (isToday(singleEvent.getStartTime())) {
                QualityManager.getInstance().onFsTd2(moduleId);
            }
        }
        removeOperationType(singleEvent.getParams());
        // Desensitization runs before the entity is built, so the buffered entity comes from the
        // altered event.
        DesenManager.getInstance().deSensitization(singleEvent);
        SingleDbEntity singleDbEntity = SingleEventFactory.create(singleEvent);
        synchronized (singleEvents) {
            singleEvents.add(singleDbEntity);
        }
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(TAG, "addSingle :" + singleEvent + " --- " + singleEvents.size());
        }
        if (singleEvents.size() >= maxBatchSize) {
            flush(1);
        } else {
            scheduleFlush();
        }
    }

    /**
     * Compares calendar days, not 24 hour spans: both times are formatted as yyyy-MM-dd in the
     * default time zone, so 23:59 and 00:01 of the next day give false. Non-positive start times
     * and formatting errors also give false.
     */
    private boolean isToday(long startTime) {
        SimpleDateFormat sdf;
        if (startTime <= 0) {
            return false;
        }
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date nowTime = new Date(System.currentTimeMillis());
            Date startDate = new Date(startTime);
            String today = sdf.format(nowTime);
            String startDay = sdf.format(startDate);
            return today.equals(startDay);
        } catch (Exception e) {
            LogUtil.e(TAG, "today is error ", e);
        }
        return false;
    }

    /**
     * Data events are only counted with onFsCum2 here; they are not buffered or stored by this
     * class.
     */
    public void addDataEvent(DataEvent dataEvent) {
        if (TextUtils.isEmpty(dataEvent.getModuleId())) {
            return;
        }
        QualityManager.getInstance().onFsCum2(dataEvent.getModuleId());
    }
}
