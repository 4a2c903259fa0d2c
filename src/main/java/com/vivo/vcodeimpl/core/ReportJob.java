/*
 * Job callback that, on each run, loads the current module's config on VCodeThreadPool and decides
 * whether to upload stored events. Nothing happens when the config is missing or reporting is
 * suspended. Inside the screen-on busy window, and otherwise inside the charging busy window, the
 * upload runs only with that window's report rate as its probability; outside both windows it
 * always runs. applyPowerSaving uploads each registered module with reporting enabled, then asks
 * EventDispatcher to report stopped modules that still resolve.
 */
package com.vivo.vcodeimpl.core;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.file.FileReportManager;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.JobTimeUtil;
import com.vivo.vcodeimpl.job.callback.JobCallback;
import com.vivo.vcodeimpl.upload.SingleEventStore;
import com.vivo.vcodeimpl.upload.TraceEventStore;

import java.util.List;
import java.util.Random;

/**
 * 上报任务
 */
class ReportJob implements JobCallback {
    private static final Random random = new Random();
    /**
     * Written at the start of each run and read by the busy-window and rate helpers, which need it
     * non-null.
     */
    private ModuleConfig moduleConfig;

    public ReportJob() {
    }

    @Override
    public void onJobScheduled(Context context, final Job job) {

        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                String moduleId = ModuleRegistry.getCurrentModuleId();
                moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
                if (moduleConfig == null) {
                    LogUtil.w("JobVCodeReport", "VCode Report Job Skip Reason ModuleConfig is Null");
                    return;
                }
                if (!CoreState.getInstance().isReportSuspended()) {
                    // The screen-on window is checked first and either busy branch returns, so an
                    // hour inside both windows uses only the screen-on rate.
                    if (isScreenOnBusyTime()) {
                        if (shouldReport(1)) {
                            applyPowerSaving();
                        }
                        return;
                    }
                    if (isChargingBusyTime()) {
                        if (shouldReport(2)) {
                            applyPowerSaving();
                        }
                        return;
                    }
                    applyPowerSaving();
                }
            }
        });
    }

    @Override
    public boolean shouldSkip(Job job) {
        return false;
    }

    /**
     * 判断界面处于繁忙时间
     *
     * @param time  时间戳
     * @param start 小时
     * @param end   小时
     * @return 是否是繁忙时间
     */
    public static boolean isInBusyWindow(long time, int start, int end) {
        int hour = JobTimeUtil.getHourOfDay(time);
        if (start < end) {
            return hour >= start && hour < end;
        } else {
            // 例如繁忙时间是22点到次日7点,此时条件满足
            return (hour >= start && hour < 24) || (hour >= 0 && hour < end);
        }
    }

    /**
     * 实现上报任务逻辑
     */
    private void applyPowerSaving() {
        List<String> moduleList = ModuleRegistry.getModuleIds();
        if (moduleList.isEmpty()) {
            return;
        }
        List<String> stopList = ModuleRegistry.getStoppedModuleIds();
        //开启上报开关的模块，进行轮询上报
        for (String moduleId : moduleList) {
            ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
            if (!TextUtils.isEmpty(moduleId) && moduleConfig != null && !moduleConfig.isReportDisabled()) {
                LogUtil.d("JobVCodeReport", "power saving schedule " + moduleId + " task!");
                // Uploads the same three stores as EventDispatcher.reportModule, but synchronously
                // on this pool thread and without a network check.
                SingleEventStore.getInstance().uploadModule(moduleId, true);
                FileReportManager.getInstance().uploadModule(moduleId, true);
                TraceEventStore.getInstance().uploadModule(moduleId, true);
                //开启上报开关的，移除被禁用数据
                if (null != stopList && stopList.size() > 0) {
                    stopList.remove(moduleId);
                }
            }
        }
        //如果模块被禁用了，但本地还存在数据
        if (null != stopList && stopList.size() > 0) {
            for (String moduleId : stopList) {
                // moduleIsStop is true when getModule returns null; only ids that still resolve,
                // and whose config has reporting enabled, are passed to reportModule.
                boolean moduleIsStop = ModuleRegistry.getModule(moduleId) == null;
                if (!moduleIsStop) {
                    ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
                    if (!TextUtils.isEmpty(moduleId) && moduleConfig != null && !moduleConfig.isReportDisabled()) {
                        LogUtil.d("JobVCodeReport", "power saving schedule uninstall " + moduleId + " task！");
                        EventDispatcher.getInstance().reportModule(moduleId);
                    }
                }
            }
        }
    }

    /**
     * 是否亮屏繁忙时间
     */
    private boolean isScreenOnBusyTime() {
        long curTime = System.currentTimeMillis();
        int startTime = moduleConfig.getReportConfig().getScreenOnBusyStartHour();//亮屏繁忙开始小时
        int endTime = moduleConfig.getReportConfig().getScreenOnBusyEndHour();//亮屏繁忙结束小时
        LogUtil.d("JobVCodeReport", String
                .format("screen on busy time form %d to %d", startTime, endTime));
        return isInBusyWindow(curTime, startTime, endTime);
    }

    /**
     * 是否充电繁忙时间
     */
    private boolean isChargingBusyTime() {
        long curTime = System.currentTimeMillis();
        int startTime = moduleConfig.getReportConfig().getChargingBusyStartHour();
        int endTime = moduleConfig.getReportConfig().getChargingBusyEndHour();
        LogUtil.d("JobVCodeReport", String
                .format("charging busy time form %d to %d", startTime, endTime));
        return isInBusyWindow(curTime, startTime, endTime);
    }

    /**
     * Type 1 uses the screen-on rate, 2 the charging rate and anything else 100. The rate is a
     * percent turned into a discard threshold out of 10000: rate 30 gives 7000, and nextInt(10000)
     * must exceed it, which happens for 2999 of 10000 values. Rate 100 returns true without
     * drawing; rate 0 gives 10000 and never reports.
     */
    private boolean shouldReport(int type) {
        int rate;
        switch (type) {
            case 2:
                rate = moduleConfig.getReportConfig().getChargingReportRate();
                break;
            case 1:
                rate = moduleConfig.getReportConfig().getScreenOnReportRate();
                break;
            default:
                rate = 100;
                break;
        }
        if (100 == rate) {
            return true;
        }
        // 计算丢弃概率
        int discardProb = (int) ((100 - rate) / 100.0 * 10000);
        // 生成随机数并判断上报
        int randomNumber = random.nextInt(10000);
        LogUtil.d("JobVCodeReport",
                String.format("Report Rate %d Random %d ", discardProb, randomNumber));

        return randomNumber > discardProb;
    }
}
