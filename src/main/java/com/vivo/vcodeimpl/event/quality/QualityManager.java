/*
 * Keeps per-module quality counters in memory, saves them to per-day cache files after a delay,
 * and later reads back the files `CacheUtil.getPreviousFile` lists and reports them as events.
 * Each public `on*` hook checks the module id, may fold it into the app module, and updates
 * counters under `lock`. The `QualityInfo` and `DiscardDetailInfo` objects come from in-memory
 * maps, or are loaded from the file for `currentDate` when missing. `scheduleSave` then posts a
 * delayed message to `QualityHandler`, which writes through `flushCache`/`saveInfo`.
 * `reportEvents` reads the listed files on a thread pool, sends one `SingleEvent` per file and
 * deletes the files. `init` sets the date and strategy that the day-change, kill and file-path
 * code depend on.
 */
package com.vivo.vcodeimpl.event.quality;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.cache.CacheImpl;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.cache.ICache;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.process.KillProcessManager;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.core.VCodeThreadPool;
import com.vivo.vcodeimpl.core.CoreState;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.DateChangeManager;
import com.vivo.vcodeimpl.db.param.ParamDbHelper;
import com.vivo.vcodeimpl.db.event.EventDbHelper;
import com.vivo.vcodeimpl.db.trace.store.TraceDbHelper;
import com.vivo.vcodeimpl.core.EventManager;
import com.vivo.vcodeimpl.event.alert.AlertHandler;
import com.vivo.vcodeimpl.event.alert.DefaultAlertHandler;
import com.vivo.vcodeimpl.event.exception.JavaExceptionHandler;
import com.vivo.vcodeimpl.event.quality.bean.DiscardDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.NetworkUsedInfo;
import com.vivo.vcodeimpl.event.quality.bean.ParamFailureDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the callback for process kill, network traffic and date change, and registers itself for
 * the first and last of these in `init`.
 */
public class QualityManager implements IKillProcess, INetworkTraffic, AnotherDayListener {
    private final static long DELAY_MS;

    static {
        // Sets how long a counter change waits before it is written to disk: 10 seconds in inner
        // test mode, 60 seconds otherwise.
        if (TestUtil.isInnerTestMode()) {
            DELAY_MS = 10 * 1000;
        } else {
            DELAY_MS = 60 * 1000;
        }
    }

    private static final String TAG = RuleUtil.genTag(QualityManager.class);

    private static QualityManager instance;

    /**
     * Date string that picks which day's cache file new counters load from and save to; it is set
     * by `init` and refreshed by `onAnotherDay`, and stays null before `init`.
     */
    private static String currentDate;

    /**
     * Delayed saves and reports run on the `EventManager` looper thread, so disk writes stay off
     * the callers' threads.
     */
    protected final QualityHandler handler = new QualityHandler(EventManager.getInstance().getLooper());
    /**
     * Guards the four maps and the counter objects inside them; every path that reads or changes
     * them holds this monitor.
     */
    protected final Object lock = new Object();
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Live counter objects, one per module, that the hooks change in place; `flushCache(null)`
     * walks its keys to save every module.
     */
    private Map<String, QualityInfo> qualityInfoMap = new ArrayMap<>(30);
    private Map<String, DiscardDetailInfo> discardInfoMap = new ArrayMap<>(30);

    /**
     * Cache handles for the files, limited to 30 entries; an evicted handle is rebuilt in
     * `saveInfo`, so eviction never loses counters, which live in the plain maps.
     */
    private LruCache<String, ICache<QualityInfo>> qualityCacheMap = new LruCache<>(30);
    private LruCache<String, ICache<DiscardDetailInfo>> discardCacheMap = new LruCache<>(30);

    private final AlertHandler alertHandler = new DefaultAlertHandler();

    private QualityStrategy strategy;

    /**
     * Created lazily on first call; the class-level lock stops two threads from both building an
     * instance.
     */
    public static QualityManager getInstance() {
        if (instance == null) {
            synchronized (QualityManager.class) {
                if (instance == null) {
                    instance = new QualityManager();
                }
            }
        }
        return instance;
    }

    /**
     * 废弃事件缓存
     */
    private DiscardDetailInfo getDiscardDetailInfo(String moduleId) {
        // The whole lookup sits in a try, so any failure is logged and yields a new object that is
        // not stored, and the counts added to it are never saved. A null module id also gets an
        // unstored object. Otherwise the order is memory map, then this day's file, then a new
        // empty object.
        try {
            if (moduleId == null) {
                return new DiscardDetailInfo();
            }
            if (discardInfoMap == null) {
                discardInfoMap = new ArrayMap<>();
            }
            DiscardDetailInfo ret = discardInfoMap.get(moduleId);
            if (ret != null) {
                return ret;
            }
            // The file is keyed by "moduleId_discard" and `currentDate`, so after a day change a
            // module starts from that day's file.
            ICache<DiscardDetailInfo> cache = new CacheImpl<>(DiscardDetailInfo.class,
                    CacheUtil.getCurrentFile(
                            TrackerConfigImpl.getInstance().getContext(),
                            getDiscardCacheName(moduleId),
                            currentDate));
            ret = cache.read();
            if (ret == null) {
                ret = new DiscardDetailInfo();
            }
            if (discardCacheMap == null) {
                discardCacheMap = new LruCache<>(30);
            }
            // The handle is stored next to the info, so `saveInfo` can usually write without
            // rebuilding it.
            discardCacheMap.put(moduleId, cache);
            discardInfoMap.put(moduleId, ret);
            return ret;
        } catch (Exception e) {
            LogUtil.e(TAG, "discard error ", e);
            return new DiscardDetailInfo();
        }
    }

    /**
     * 质量缓存
     */
    private QualityInfo getQualityInfo(String moduleId) {
        // Same lookup order as the discard version, but with no try: a failure to read the file
        // reaches the calling hook while it holds the lock.
        if (moduleId == null) {
            return new QualityInfo();
        }
        if (qualityInfoMap == null) {
            qualityInfoMap = new ArrayMap<>();
        }
        QualityInfo ret = qualityInfoMap.get(moduleId);
        if (ret != null) {
            return ret;
        }
        ICache<QualityInfo> cache = new CacheImpl<>(QualityInfo.class,
                CacheUtil.getCurrentFile(
                        TrackerConfigImpl.getInstance().getContext(),
                        getQualityCacheName(moduleId),
                        currentDate));
        ret = cache.read();
        if (ret == null) {
            ret = new QualityInfo();
        }
        if (qualityCacheMap == null) {
            qualityCacheMap = new LruCache<>(30);
        }
        qualityCacheMap.put(moduleId, cache);
        qualityInfoMap.put(moduleId, ret);
        return ret;
    }

    /**
     * For module "abc" this gives "abc_quality"; `getModuleIdFromFile` depends on the underscores
     * in these names to recover the id.
     */
    private String getQualityCacheName(String moduleId) {
        return StringUtil.concat(moduleId, "_", "quality");
    }

    private String getDiscardCacheName(String moduleId) {
        return StringUtil.concat(moduleId, "_", "discard");
    }

    /**
     * Must run before any hook or callback, since the cache paths need `currentDate` and the
     * day-change and kill callbacks call the strategy.
     */
    public void init() {
        currentDate = CacheUtil.getFormatDate();

        // The power-save strategy is chosen only on Lollipop or later with power saving enabled in
        // config; otherwise the normal strategy, which is given the handler, is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && TrackerConfigImpl.getInstance().isPowerSavingEnabled()) {
            strategy = new PowerSaveQualityStrategy();
        } else {
            strategy = new NormalQualityStrategy(handler);
        }

        strategy.start();

        // Registration comes after `strategy.start()`, so the kill and day-change callbacks never
        // see a null strategy once `init` has run.
        KillProcessManager.getInstance().register(this);
        DateChangeManager.getInstance().register(this);
        initialized.set(true);

        LogUtil.d(TAG, "QualityManager inited");
    }


    @Override
    public void onAnotherDay(String date) { // 定时变更日期
        // The new date comes from the clock rather than from the argument; the argument is only
        // passed on to the strategy.
        currentDate = CacheUtil.getFormatDate();

        strategy.onAnotherDay2(date);

        // Dropping the maps makes the next hook for a module load or create the new day's file.
        // Delayed saves already queued for these modules then find no entry in `qualityInfoMap`
        // and write nothing.
        synchronized (lock) {
            if (qualityCacheMap != null && qualityCacheMap.size() > 0) {
                qualityCacheMap.evictAll(); // 定时当天兜底回调缓存
            }
            if (qualityInfoMap != null && qualityInfoMap.size() > 0) {
                qualityInfoMap.clear(); // 定时当天兜底缓存
            }
            if (discardInfoMap != null && discardInfoMap.size() > 0) {
                discardInfoMap.clear(); // 定时当天兜底缓存
            }
            if (discardCacheMap != null && discardCacheMap.size() > 0) {
                discardCacheMap.evictAll(); // 定时当天兜底缓存
            }
        }

        // The sizes are read outside the lock, so they are only a snapshot for logging.
        if (TestUtil.isInnerTestMode()) {
            LogUtil.i(TAG, " update day , mCacheMap size : " + qualityCacheMap.size()
                    + " mQualityInfoMap size : " + qualityInfoMap.size()
                    + " mDisCardInfoMap size : " + discardInfoMap.size()
                    + " mDiscardCacheMap size : " + discardCacheMap.size());
        }
    }

    /**
     * Synchronized on the instance, not on `lock`. It only submits the two tasks, so the trace
     * covers the submission and not the file work. The quality and discard reports run
     * independently and may finish in either order.
     */
    public synchronized void reportEvents(final String eventName) {
        final String TAG_QUALITY_TRACE = "QualityEvent " + eventName;
        TraceUtil.begin(TAG, TAG_QUALITY_TRACE);

        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                reportQualityFiles(eventName);
            }
        });

        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                reportDiscardFiles(eventName);
            }
        });

        TraceUtil.end(TAG, TAG_QUALITY_TRACE);
    }

    /**
     * Reads each listed "quality" file, turns it into a map of fields, and sends it as the
     * module's quality event with `reason` set to the given name.
     */
    private void reportQualityFiles(String eventName) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        File[] files = CacheUtil.getPreviousFile(context,
                "quality",
                SystemUtil.getPatternName(context));
        if (files == null) {
            LogUtil.e(TAG, "QualityEvent end caused by no previous files" + eventName);
            return;
        }

        int eventNum = 0;
        for (File file : files) {
            // 省电检查
            if (CoreState.getInstance().isPowerSaving()) {
                LogUtil.i(TAG, "read quality file break by power saving");
                break;
            }

            if (file == null) {
                continue;
            }
            // Counts non-null files, so from the 10001st file on, each file is deleted without
            // being read or reported.
            boolean reachThreshold = (++eventNum > 10000);
            LogUtil.i(TAG, StringUtil.concat("Process:", file.getAbsolutePath(), " reachThreshold:", reachThreshold));
            ICache<QualityInfo> cache = new CacheImpl<>(QualityInfo.class, file);
            if (!reachThreshold) {
                QualityInfo qInfo = cache.read();
                // An unreadable file is skipped but not cleared, so it is tried again on the next
                // report.
                if (qInfo == null) {
                    LogUtil.w(TAG, "Read qInfo is null" + eventName);
                    continue;
                }
                Map<String, String> params = JsonUtil.toMap(qInfo);
                if (params == null || params.size() == 0) {
                    LogUtil.w(TAG, "params size is zero, skip" + eventName);
                    cache.clear();
                    continue;
                }
                params.put("reason", eventName);
                String moduleId = getModuleIdFromFile(file);
                // Files whose module is not registered in this process are kept rather than
                // cleared, so the owning process can report them later.
                if (TextUtils.isEmpty(moduleId) || ModuleRegistry.getModule(moduleId) == null) {
                    LogUtil.d(TAG, moduleId + " is not process , continue");
                    continue;
                }
                String qualityEventId = CommonEventUtil.getQualityEventId(moduleId);
                long time = System.currentTimeMillis();
                // The event is stamped with the report time, not the day the counters were
                // gathered.
                SingleEvent event = new SingleEvent(moduleId, qualityEventId, time, 0L, params);
                TrackerImpl.getInstance().onSingleEvent(event);
            }
            // Reached after a send or past the threshold, so each reported file is deleted once.
            cache.clear();
        }
    }

    private void reportDiscardFiles(String eventName) {
        // The discard report proceeds only when `NetworkUtils.getNetWorkType` returns 1; for any
        // other value nothing is read and no file is touched.
        if (NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext()) != 1) {
            return;
        }
        Context context = TrackerConfigImpl.getInstance().getContext();
        File[] files = CacheUtil.getPreviousFile(context,
                "discard",
                SystemUtil.getPatternName(context));
        if (files == null) {
            LogUtil.e(TAG, "QualityEvent DiscardEvent end caused by no previous files" + eventName);
            return;
        }
        int eventNum = 0;
        for (File file : files) {
            // 省电检查
            if (CoreState.getInstance().isPowerSaving()) {
                LogUtil.i(TAG, "read quality file break by power saving");
                break;
            }
            if (file == null) {
                continue;
            }
            boolean reachThreshold = (++eventNum > 10000);
            LogUtil.i(TAG, StringUtil.concat("Process:", file.getAbsolutePath(), " dis reachThreshold:",
                    reachThreshold));
            ICache<DiscardDetailInfo> cache = new CacheImpl<>(DiscardDetailInfo.class, file);
            if (!reachThreshold) {
                DiscardDetailInfo disInfo = cache.read();
                if (disInfo == null) {
                    LogUtil.w(TAG, "Read disInfo is null" + eventName);
                    continue;
                }
                // Packs the discard file into four fields: "ts" and "uss" for the two sums, "lsp"
                // for the parsed param failures, and "d" for the rest of the object.
                Map<String, String> params = new HashMap<>();
                params.put("ts", FastJsonUtils.toJsonString(disInfo.getEventTriggerSum()));
                params.put("uss", FastJsonUtils.toJsonString(disInfo.getUploadSuccessSum()));
                Map<String, Long> disParams = disInfo.getParams();
                if (disParams != null && disParams.size() > 0) {
                    List<ParamFailureDetailInfo> discardParamInfos = new ArrayList<>();
                    for (Map.Entry<String, Long> entry : disParams.entrySet()) {
                        String key = entry.getKey();
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        // Keys are split on "&" into at most four parts. "a&b&c" gives three
                        // fields plus the count. "a&b&c&d&e" gives "a", "b", "c" and "d&e" and
                        // uses the five-argument form. Keys with fewer than three parts are
                        // dropped.
                        String[] eles = key.split("&", 4);
                        if (eles.length == 3) {
                            ParamFailureDetailInfo info = new ParamFailureDetailInfo(eles[0], eles[1],
                                    eles[2], entry.getValue());
                            discardParamInfos.add(info);
                        }
                        if (eles.length == 4) {
                            ParamFailureDetailInfo info = new ParamFailureDetailInfo(eles[0], eles[1],
                                    eles[2], eles[3], entry.getValue());
                            discardParamInfos.add(info);
                        }
                    }
                    params.put("lsp", FastJsonUtils.toJsonString(discardParamInfos));
                }
                // These fields are nulled so that "d" does not repeat what "ts", "uss" and "lsp"
                // already carry; the object is not written back, and the file is cleared below.
                disInfo.setEventTriggerSum(null);
                disInfo.setUploadSuccessSum(null);
                disInfo.setParams(null);
                params.put("d", FastJsonUtils.toJsonString(disInfo));
                if (params.size() == 0) {
                    LogUtil.w(TAG, "params size is zero, skip" + eventName);
                    cache.clear();
                    continue;
                }
                // Same as the quality report: a file for an unregistered module is left on disk.
                String moduleId = getModuleIdFromFile(file);
                if (TextUtils.isEmpty(moduleId) || ModuleRegistry.getModule(moduleId) == null) {
                    LogUtil.d(TAG, moduleId + " is not process , continue");
                    continue;
                }
                String qualityEventId = CommonEventUtil.getDiscardEventId(moduleId);
                long time = System.currentTimeMillis();
                SingleEvent event = new SingleEvent(moduleId, qualityEventId, time, 0L, params);
                TrackerImpl.getInstance().onSingleEvent(event);
            }
            cache.clear();
        }
    }

    /**
     * Takes the module id from a cache file name split on "_". With three parts it is the first
     * part, so "abc_x_y" gives "abc". With four parts it is the second, so "p_abc_x_y" gives
     * "abc". Any other count returns null, and the report code then skips that file.
     */
    private String getModuleIdFromFile(File file) {
        String name = file.getName();
        String[] elements = name.split("_");
        int index = name.indexOf("_");
        if (elements.length == 3) {
            return name.substring(0, index);
        } else if (elements.length == 4) {
            int second = name.indexOf("_", index + 1);
            return name.substring(index + 1, second);
        }
        return null;
    }

    /**
     * Chooses Wi-Fi or mobile-data counters and thresholds by `isWifi`, adds the bytes, and raises
     * an alert if a limit is reached. Caller holds `lock`.
     */
    private void checkNetworkUsageAlert(String moduleId, QualityInfo qualityInfo,
                                        long usedBytes, int type, boolean isWifi) {
        NetworkUsedInfo networkUsedInfo;
        long threshold;
        long fileThreshold;
        if (isWifi) {
            networkUsedInfo = qualityInfo.getWifiUsed();
            threshold = ConfigChecker.getWifiThreshold(moduleId);
            fileThreshold = ConfigChecker.getFileWifiThreshold(moduleId);
        } else {
            networkUsedInfo = qualityInfo.getDataUsed();
            threshold = ConfigChecker.getDataThreshold(moduleId);
            fileThreshold = ConfigChecker.getFileDataThreshold(moduleId);
        }
        // When the counter rejects the increase, nothing is checked and no save is scheduled.
        if (!networkUsedInfo.onIncrease(type, usedBytes)) {
            return;
        }
        // The total limit is checked before the file limit, so only one alert fires per call.
        // Reasons: 1 for Wi-Fi total, 0 for data total, 3 for Wi-Fi file, 2 for data file. It
        // fires again on every later increase while the counter stays over the limit.
        if (networkUsedInfo.getTotal() >= threshold) {
            qualityInfo.setAlertReason(isWifi ? 1 : 0);
            alertHandler.onAlert(qualityInfo, moduleId);
        } else if (networkUsedInfo.getFile() >= fileThreshold) {
            qualityInfo.setAlertReason(isWifi ? 3 : 2);
            alertHandler.onAlert(qualityInfo, moduleId);
        }
        scheduleSave(moduleId);
    }

    /**
     * Unlike the other hooks, this one does not check the module id before merging and counting.
     */
    public void onConfigFailed(String moduleId, int type) {
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            if (!qualityInfo.getConfigFailureInfo().onIncrease(type, 1)) {
                return;
            }
        }
        // Called outside the lock; it only posts a message, and the save itself takes the lock on
        // the handler thread.
        scheduleSave(moduleId);
    }

    public void onModuleFailed(String moduleId, int type) {
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            if (!qualityInfo.getModuleFailureInfo().onIncrease(type, 1)) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Runs in this order: stop the strategy, drop every pending delayed save (all what 0 messages,
     * for any module), then write every module at once on the calling thread, so no counters wait
     * on a timer that will never fire.
     */
    @Override
    public void onKillProcess() {
        // 清空缓存队列中的消息
        if (handler == null) {
            return;
        }

        strategy.stop();

        handler.removeMessages(0);
        flushCache(null);
    }

    /**
     * Writes one module's quality info, then its discard info, to the files for the current date.
     * Callers hold `lock`. A module with no quality entry writes neither file, even when it has a
     * discard entry.
     */
    private void saveInfo(String moduleId) {
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }
        QualityInfo qualityInfo = qualityInfoMap.get(moduleId);
        if (qualityInfo == null) { // 找不到质量缓存
            return;
        }
        ICache<QualityInfo> cache = qualityCacheMap.get(moduleId);
        if (cache == null) { // 找不到质量缓存回调
            cache = new CacheImpl<>(QualityInfo.class,
                    CacheUtil.getCurrentFile(
                            TrackerConfigImpl.getInstance().getContext(),
                            getQualityCacheName(moduleId),
                            currentDate));
            if (qualityCacheMap == null) {
                qualityCacheMap = new LruCache<>(30);
            }
            qualityCacheMap.put(moduleId, cache);
        }
        // Before writing, the stored info is stamped with the module ids, the current row count in
        // storage, and a snapshot of the module's config values, so each saved file records the
        // settings in force.
        qualityInfo.setModuleId(moduleId); //应用ID
        String appModuleId = ModuleRegistry.getAppModuleId();
        // The app module id is recorded only for sub-modules, not when the module is the app
        // module itself.
        if (appModuleId != null && !TextUtils.equals(moduleId, appModuleId)) {
            qualityInfo.setAppModuleId(appModuleId);
        }
        qualityInfo.setCurrentStorageSum(getStorageSum(moduleId));
        qualityInfo.setDelayUploadTime(ConfigChecker.getDelayUploadTime(moduleId));
        qualityInfo.setTriggerUploadSize(ConfigChecker.getTriggerUploadSize(moduleId));
        qualityInfo.setSaveNumThreshold(ConfigChecker.getSaveNumThreshold(moduleId));
        qualityInfo.setFrequent(ConfigChecker.getFrequent(moduleId));
        qualityInfo.setDataThreshold(ConfigChecker.getDataThreshold(moduleId));
        qualityInfo.setWifiThreshold(ConfigChecker.getWifiThreshold(moduleId));
        qualityInfo.setFileDataThreshold(ConfigChecker.getFileDataThreshold(moduleId));
        qualityInfo.setFileWifiThreshold(ConfigChecker.getFileWifiThreshold(moduleId));
        cache.write(qualityInfo);

        DiscardDetailInfo discardDetailInfo = discardInfoMap.get(moduleId);
        if (discardDetailInfo == null) { // 找不到废弃缓存
            return;
        }
        ICache<DiscardDetailInfo> disCache = discardCacheMap.get(moduleId);
        if (disCache == null) { // 找不到废弃缓存回调
            disCache = new CacheImpl<>(DiscardDetailInfo.class,
                    CacheUtil.getCurrentFile(
                            TrackerConfigImpl.getInstance().getContext(),
                            getDiscardCacheName(moduleId),
                            currentDate));
            if (discardCacheMap == null) {
                discardCacheMap = new LruCache<>(30);
            }
            discardCacheMap.put(moduleId, disCache);
        }
        disCache.write(discardDetailInfo);
    }

    /**
     * A null module saves every module in `qualityInfoMap`. Each path that creates discard info
     * first creates the quality info for the same module, so no discard entry is skipped.
     */
    private void flushCache(String moduleId) {
        synchronized (lock) {
            if (moduleId != null) {
                saveInfo(moduleId);
            } else {
                for (String key : qualityInfoMap.keySet()) {
                    saveInfo(key);
                }
            }
        }
    }

    /**
     * Posts at most one pending save per module. For example, the first change at t=0 schedules a
     * write at t=60s, and later changes before then are included in that write. `hasMessages`
     * matches `obj` by reference, so a different but equal String can post a second save.
     */
    private void scheduleSave(String moduleId) {
        if (handler == null) {
            return;
        }
        if (!handler.hasMessages(0, moduleId)) {
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = moduleId;
            handler.sendMessageDelayed(message, DELAY_MS);
        }
    }

    @Override
    public void onTrafficUsed(long bytes, int type, boolean isWifi) {
        LogUtil.d(TAG, StringUtil.concat("onTrafficUsed usedBytes:", bytes,
                ", type:", type, ", isWifi:", isWifi));
        String moduleId = ModuleRegistry.getCurrentModuleId();
        if (moduleId == null) {
            return;
        }
        onTrafficUsedForModule(moduleId, bytes, type, isWifi);
    }

    /**
     * Counts the bytes against the module and, when it is not the app module, against the app
     * module too, each with its own thresholds. After a merge the two ids are equal, so the bytes
     * are counted once.
     */
    public void onTrafficUsedForModule(String moduleId, long bytes, int type, boolean isWifi) {
        LogUtil.d(TAG, StringUtil.concat("onTrafficUsed moduleId ", moduleId, " usedBytes:", bytes,
                ", type:", type, ", isWifi:", isWifi));
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onTrafficUsed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            checkNetworkUsageAlert(moduleId, qualityInfo, bytes, type, isWifi);
            String appModuleId = ModuleRegistry.getAppModuleId();
            if (appModuleId != null && !TextUtils.equals(moduleId, appModuleId)) {
                qualityInfo = getQualityInfo(appModuleId);
                checkNetworkUsageAlert(appModuleId, qualityInfo, bytes, type, isWifi);
            }
        }
    }

    /**
     * Same pattern as the other hooks: validate, merge into the app module if needed, count one
     * failure of this type under the lock, and save later only if the count was accepted.
     */
    public void onCryptFailed(String moduleId, int type) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onCryptFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            if (!qualityInfo.getCryptFailureInfo().onIncrease(type, 1)) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * The failure counter grows by the number of params. The names are recorded as detail type 19
     * only while the detail info is under its size limit, so the count can keep growing after
     * details stop.
     */
    public void onParamFailed(String moduleId, int type, List<String> params) {
        LogUtil.d(TAG, "onParamFailed = " + params.size());
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onParamFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            if (!qualityInfo.getParamFailureInfo().onIncrease(type, params.size())) {
                return;
            }
            DiscardDetailInfo discardDetailInfo = getDiscardDetailInfo(moduleId);
            if (!discardDetailInfo.sizeOver()) {
                discardDetailInfo.onIncrease(19, params.toArray(new String[0]));
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Array form of `onParamFailed`; the names are recorded as detail type 20 under the same size
     * limit.
     */
    public void onParamFailedArray(String moduleId, int type, String[] params) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onParamFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            if (!qualityInfo.getParamFailureInfo().onIncrease(type, params.length)) {
                return;
            }
            DiscardDetailInfo discardDetailInfo = getDiscardDetailInfo(moduleId);
            if (!discardDetailInfo.sizeOver()) {
                discardDetailInfo.onIncrease(20, params);
            }
        }
        scheduleSave(moduleId);
    }


    /**
     * Counts one discard without details.
     */
    public void onDiscardOnce(String moduleId, int type) {
        onDiscardFull(moduleId, type, 1, null);
    }

    public void onDiscardWithDetail(String moduleId, int type, String detail) {
        onDiscardFull(moduleId, type, 1, new String[]{detail});
    }

    /**
     * The amount is the number of details, so a null array throws before any work.
     */
    public void onDiscardDetails(String moduleId, int type, String[] details) {
        onDiscardFull(moduleId, type, details.length, details);
    }

    public void onDiscardAmount(String moduleId, int type, long amount) {
        onDiscardFull(moduleId, type, amount, null);
    }

    /**
     * Details are recorded only when the counter accepts the amount, the array is non-empty and
     * the detail info is under its size limit. Unlike the other hooks, a save is scheduled even
     * when the counter rejects the amount.
     */
    public void onDiscardFull(String moduleId, int type, long amount, String[] details) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onDiscard moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            if (qualityInfo.getDiscardInfo().onIncrease(type, amount) && details != null && details.length > 0) {
                DiscardDetailInfo discardDetailInfo = getDiscardDetailInfo(moduleId);
                if (!discardDetailInfo.sizeOver()) {
                    discardDetailInfo.onIncrease(type, details);
                }
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Counts one upload failure of the given type, and saves only if the count was accepted.
     */
    public void onUploadFailed(String moduleId, int type) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onUploadFailed moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            if (!qualityInfo.getUploadFailureInfo().onIncrease(type, 1)) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Counts every trigger and records the event id as detail type 101, with no size-limit check,
     * so each call both changes data and schedules a save.
     */
    public void onEventTrigger(String moduleId, String eventId) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            qualityInfo.onEventTriggerIncrease();
            DiscardDetailInfo discardDetailInfo = getDiscardDetailInfo(moduleId);
            discardDetailInfo.onIncrease(101, new String[]{eventId});
        }
        scheduleSave(moduleId);
    }

    /**
     * Delegates the counter change to `QualityInfo.onFsCum` and always schedules a save.
     */
    public void onFsCum2(String moduleId) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onFsCum moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            qualityInfo.onFsCum();
        }
        scheduleSave(moduleId);
    }

    /**
     * Delegates the counter change to `QualityInfo.onFsTd` and always schedules a save.
     */
    public void onFsTd2(String moduleId) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onFsTd moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            qualityInfo.onFsTd();
        }
        scheduleSave(moduleId);
    }

    /**
     * Counts one thread event for the module; there is no condition, so a save is always
     * scheduled.
     */
    public void onThreadCount(String moduleId) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            qualityInfo.onThreadCountIncrease();
        }
        scheduleSave(moduleId);
    }

    /**
     * Adds `count` to the success sum and records the uploaded event ids as detail type 102, with
     * no size-limit check.
     */
    public void onUploadSuccess(String moduleId, int count, String[] eventIds) {
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onUploadSuccess moduleId invalid! " + moduleId);
            return;
        }
        if (ModuleRegistry.shouldMergeToAppModule(moduleId)) {
            moduleId = ModuleRegistry.getAppModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = getQualityInfo(moduleId);
            qualityInfo.setUploadSuccessSum(qualityInfo.getUploadSuccessSum() + count);
            DiscardDetailInfo discardDetailInfo = getDiscardDetailInfo(moduleId);
            discardDetailInfo.onIncrease(102, eventIds);
        }
        scheduleSave(moduleId);
    }

    /**
     * Sums the module's rows in the trace, event and param databases; it runs inside `saveInfo`
     * while `lock` is held.
     */
    private long getStorageSum(String moduleId) {
        long traceCount = TraceDbHelper.getInstance().getCount(moduleId);
        long eventCount = EventDbHelper.getInstance().getCount(moduleId);
        long paramCount = ParamDbHelper.getInstance().getCount(moduleId);
        return traceCount + eventCount + paramCount;
    }

    /**
     * Started in `init`, told of each new day in `onAnotherDay`, and stopped in `onKillProcess`.
     */
    public interface QualityStrategy {

        void start();

        void onAnotherDay2(String date);

        void stop();
    }

    protected class QualityHandler extends Handler {
        private QualityHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        String moduleId = (String) msg.obj;
                        flushCache(moduleId);
                        break;
                    case 1:
                        moduleId = (String) msg.obj;
                        synchronized (lock) {
                            if (moduleId == null) {
                                moduleId = "unknown";
                            }
                            reportEvents(moduleId);
                        }
                        break;
                    default:
                        LogUtil.e(TAG, "forever reach");
                }
            } catch (Throwable tr) {
                JavaExceptionHandler.getInstance().handle(Thread.currentThread(), tr, false);
            }
        }
    }

}
