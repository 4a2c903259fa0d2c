/*
 * Acts as the application singleton that tracks which whitelisted music app is playing and tells
 * the rest of the app through EventBus. Playback reports from an AudioFeatures callback, the
 * process-death observer and the active playback list seeded at start all update playingPackages
 * and uidPackageMap, then go through appHandler as messages 6, 1 and 7 before events are posted on
 * the main thread. The class also owns the lazily built slide and land card helpers and keeps two
 * persisted lists of app type ids in step with installs and removals. Settings observers and a
 * broadcast receiver keep the gesture feature, the statement flag and tracker enablement current.
 * onCreate must run first, since most paths rely on instance and appHandler.
 */
package com.vivo.musicwidgetmix;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IProcessObserver;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.hardware.devicestate.DeviceStateManager;
import android.hardware.display.DisplayManager;
import android.media.AudioFeatures;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.widget.Toast;

import com.vivo.musicwidgetmix.backup.BackupHandlerImpl;
import com.vivo.musicwidgetmix.callback.BooleanCallback;
import com.vivo.musicwidgetmix.event.PackageChangeEvent;
import com.vivo.musicwidgetmix.event.ProcessDiedEvent;
import com.vivo.musicwidgetmix.event.SourceChangeEvent;
import com.vivo.musicwidgetmix.gesture.MusicPanelSlideGestureHelper;
import com.vivo.musicwidgetmix.helper.StatusBarStateHelper;
import com.vivo.musicwidgetmix.helper.WidgetManager;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.ApkInstallCompatUtils;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DensityUtils;
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DialogUtils;
import com.vivo.musicwidgetmix.utils.FontUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.utils.StatementUtils;
import com.vivo.musicwidgetmix.utils.StringUtils;
import com.vivo.musicwidgetmix.utils.SystemVolumeUtils;
import com.vivo.musicwidgetmix.utils.ToastUtils;
import com.vivo.musicwidgetmix.utils.UserUtils;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.view.ToastHelper;
import com.vivo.musicwidgetmix.view.steep.cardview.blur.LockScreenBlurManager;
import com.vivo.musicwidgetmix.view.steep.cardview.blur.MusicCardLandHelper;
import com.vivo.musicwidgetmix.view.steep.cardview.blur.MusicCardSlideHelper;
import com.vivo.vcode.TrackerConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;

public class MainApplication extends Application {
    /**
     * Main-looper handler that receives the delayed source-change (6), playback recheck (1) and
     * process-died (7) messages; created in onCreate before any code that posts to it.
     */
    private ApplicationHandler appHandler = null;
    /**
     * Slide card helper; null means no card exists, and showMusicCardView, preCreateCardView and
     * resetMusicCardAndToast create it on demand while finishHideCard releases it and sets it back
     * to null.
     */
    private MusicCardSlideHelper musicCardView = null;
    /**
     * Landscape card helper, created by showMusicCardLand and released only in finishHideLandCard.
     */
    private MusicCardLandHelper musicLandCardView = null;
    private ContentObserver settingsObserver = null;
    /**
     * Assigned at the start of onCreate, so getInstance returns null until the application has
     * been created.
     */
    private static MainApplication instance;
    // 系统语言
    private Locale locale = null;
    /**
     * Reset to false in onCreate and read by handleAppMessage, sendSourceChange and the removal
     * paths to choose between sending bind or wake-up broadcasts and ending the process.
     */
    public static boolean isServiceBound = false;
    /**
     * Context built from the application configuration; onConfigurationChanged replaces it with a
     * copy carrying the new locale, so callers should fetch it again rather than keep it.
     */
    private Context configContext;
    private SteepMusicStyleData.StyleData darkModeStyle = null;
    private AudioFeatures.AudioFeatureCallback audioFeatureCallback;
    private AudioFeatures audioFeatures;
    private String deviceType = "";
    /**
     * -1 when the device type is not "foldable" or neither isAsPad nor isAsPhone holds; otherwise
     * 1 while isAsPad holds and 0 while isAsPhone holds, and onConfigurationChanged only tracks
     * transitions once it is not -1.
     */
    private int foldType = -1;
    /**
     * 折叠屏是否是tablet状态
     */
    private boolean wasTablet;
    /**
     * Captured once when the class loads; TrackStateCallback drops reports whenever the current
     * user id differs from this value.
     */
    public static int currentUserId = UserUtils.getOwnerUserId();
    /**
     * Cached user-experience setting; the settings observer compares against it to decide whether
     * tracker enablement must change.
     */
    public static boolean trackerEnabled = false;
    /**
     * Map rebuilt from AppUtils after every install, uninstall and remote removal so it matches
     * the installed apps.
     */
    public static HashMap<String, Boolean> packageSupportMap = new HashMap<>();
    public static List<String> whiteList = new ArrayList<>();
    /**
     * Starts as true and keeps that value if isLowMemoryDevice throws in onCreate.
     */
    private boolean isLess4G = true;
    private boolean darkMode = false;
    /**
     * System font size level and its derived scale; onConfigurationChanged rebuilds the card when
     * the level changes.
     */
    private int fontSizeLevel;
    private float fontScale;
    public static MainApplication getInstance() {
        return instance;
    }

    private static final String TAG = "MainApplication";
    /**
     * Forwards every message on the main looper to handleAppMessage, so all delayed source and
     * process events run on the main thread.
     */
    public class ApplicationHandler extends WeakHandler<MainApplication> {

        public ApplicationHandler(MainApplication application, Looper mainLooper) {
            super(application, mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            handleAppMessage(msg);
        }
    }
    private boolean isPendingReset = false;
    private ContentObserver statementObserver = null;
    /**
     * Static, so the flag is shared by every reference; setShouldShowStatement is the single
     * writer and also mirrors the value into StatementUtils.
     */
    private static boolean shouldShowStatement = false;
    /**
     * Written by deviceStateCallback, true only when the reported fold status is 0; read by
     * getDisplayContext and showToast.
     */
    private boolean isFolded = false;
    /**
     * Reconciles the two persisted lists of type-id strings, the primary list and the "other"
     * list, with the ids AppUtils reports as installed and supported. The primary list is rebuilt
     * from scratch when empty; otherwise ids no longer installed are pruned from both lists and
     * newly installed ids are appended to the primary list.
     */
    private void initMusicList() {
        List<String> musicList = AppListUtils.loadList(getApplicationContext(), "musicwidget_list_type_key");
        List<String> otherList = AppListUtils.loadList(getApplicationContext(),"musicwidget_list_other_type_key");
        List<String> installAndsupportList = AppUtils.getInstalledSupportedIds(getApplicationContext());
        List<String> supportList = AppListUtils.getAvailableAppIds(getApplicationContext());
        // First run or empty list: seed the primary list with every installed and supported id, in
        // the order AppUtils returns them.
        if (musicList == null || musicList.size() == 0) {
            LogUtils.d(TAG, "MUSICLIST IS NULL");
            List<String> sortList = new ArrayList<>();
            sortList.addAll(installAndsupportList);
            // When the available ids include "0", the id "3" is appended even though AppUtils does
            // not report it as installed.
            if (supportList.contains("0")) {
                LogUtils.d(TAG, "UNINSTALL MUSIC_TYPE_I_MUSIC");
                sortList.add("3");
            }
            AppListUtils.saveList(getApplicationContext(), "musicwidget_list_type_key", sortList);
        } else {
            //有列表，那么把列表中未安装的应用从列表中移除
            List<String> tempMusicList = new ArrayList<>();
            List<String> tempOtherList = new ArrayList<>();
            tempMusicList.addAll(musicList);
            tempOtherList.addAll(otherList);
            //移除更新的或者用户自行卸载的
            tempMusicList.removeAll(installAndsupportList);
            // The id "3" is never treated as stale in the primary list, so it survives pruning
            // even when it is not in the installed list.
            tempMusicList.remove("3");
            // Unlike the primary list, "3" in the other list is pruned when not installed and may
            // be re-added below.
            tempOtherList.removeAll(installAndsupportList);
            if (!CollectionUtils.isCollectionEmpty(tempMusicList)) {
                musicList.removeAll(tempMusicList);
            }
            if (!CollectionUtils.isCollectionEmpty(tempOtherList)) {
                otherList.removeAll(tempOtherList);
            }
            //排除掉外面列表和otherList后剩下的都是默认第一个列表的，再把最新安装应用加进第一个
            List<String> tempInstallList = new ArrayList<>();
            // Continuing the example: ids already placed are [1,2], so only 4 is new and the
            // primary list becomes [1,4].
            tempInstallList.addAll(musicList);
            tempInstallList.addAll(otherList);
            installAndsupportList.removeAll(tempInstallList);
            musicList.addAll(installAndsupportList);
            // Keeps "3" in exactly one list when "0" is available: moved to the primary list if
            // that list ended up empty, otherwise appended to the other list unless the primary
            // list already holds it.
            if (supportList.contains("0")) {
                if (musicList.isEmpty()) {
                    musicList.add("3");
                    otherList.remove("3");
                } else if (!musicList.contains("3")) {
                    otherList.add("3");
                }
            }
            // Both lists are written back even if nothing changed, since the lists were modified
            // in place.
            AppListUtils.saveList(getApplicationContext(), "musicwidget_list_type_key", musicList);
            AppListUtils.saveList(getApplicationContext(), "musicwidget_list_other_type_key", otherList);
            LogUtils.d(TAG, "initMusicList save musicList : " + musicList + " save musicList : " + otherList);
        }
    }

    /**
     * Brings the card and WidgetManager in line with the side-music gesture setting; called from
     * onCreate, the settings observer and on user switch.
     */
    private void updateSettings() {
        if (widgetManager == null) {
            widgetManager = new WidgetManager(this);
        }
        boolean setting = DeviceSettingsUtils.isNavigationGestureSideMusic(this);
        // A card is built only when the setting is on, none exists yet and the keyguard is
        // unlocked, so a locked screen defers creation to a later call.
        if (setting && this.musicCardView == null) {
            if (!isKeyguardLocked2()) {
                resetMusicCardAndToast("checkUpSlideSettings");
            }
        }
        // With the setting off, finishHideCard(false) passes its own check and releases the card,
        // but only when it is not currently on screen.
        if (!setting && !isMusicCardShowing() && this.musicCardView != null) {
            finishHideCard(false);
        }
        widgetManager.updateFeatureState(setting);
    }

    public Context getConfigContext() {
        return configContext;
    }

    /**
     * Returns the application itself on non-flip devices; on flip devices it returns a context for
     * display id 1 while folded, falling back to configContext when that display is absent or the
     * device is unfolded.
     */
    public Context getDisplayContext() {
        if (!DeviceInfoUtils.isFlipDevice()) {
            return instance;
        }
        if (null != configContext) {
            LogUtils.d(TAG, "densityDpi=" + configContext.getResources().getConfiguration().densityDpi + "=========screenHeightDp=" + configContext.getResources().getConfiguration().screenHeightDp);
        }
        if (DeviceInfoUtils.isFlipDevice() && isFolded) {
            DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
            Display display = displayManager.getDisplay(1);
            if (null != display) {
                LogUtils.d(TAG, "null != innerDisplay");
                return createDisplayContext(display);
            } else {
                return configContext;
            }
        } else {
            LogUtils.d(TAG, "not FlipOutsideSmall");
            return configContext;
        }
    }

    private WidgetManager widgetManager = null;
    private boolean gestureRightSide;
    /**
     * The order matters: instance and appHandler are set before any observer or callback can fire,
     * and everything inside the try block is skipped from the first exception, while the locale,
     * font, backup and service steps after the catch still run.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LogUtils.d(TAG,"onCreate(), BUILD_TIME:2023-07-12 14:39:51, BUILD_GIT_COMMIT:b7d7613, VERSION_NAME:3.2.1.1, BUILD_TYPE:release, platform:"  + ApkInstallCompatUtils.isInstallCompatible(instance));
        // Built from the current configuration so locale updates in onConfigurationChanged can
        // derive new contexts from it.
        configContext = createConfigurationContext(getApplicationContext().getResources().getConfiguration());
        isServiceBound = false;
        trackerEnabled = DeviceSettingsUtils.isUserExperienceImproveOn(instance);
        whiteList = AppListUtils.getWhiteMusicList();
        // Cleared on every process start and again when the keyguard requests init.
        DeviceSettingsUtils.setSettingsInt( this, "lock_widget_is_load", 0);
        try {
            isLess4G = DeviceSettingsUtils.isLowMemoryDevice(instance);
            LogUtils.d(TAG,"isLess4G="+isLess4G);
            appHandler = new ApplicationHandler(this,Looper.getMainLooper());
            // The persisted lists must be reconciled before the support map and playing list are
            // built from installed apps.
            initMusicList();
            packageSupportMap = AppUtils.getPackageSupportMap(instance);
            //初始化当前正在播放的列表
            initPlayingList();
            //注册进程前后台变化回调
            registerProcessObserver();
            // The key "TrackState:" must match the prefix TrackStateCallback checks, or every
            // report is dropped.
            audioFeatureCallback = new TrackStateCallback(getApplicationContext(),"TrackState:", new Object());
            audioFeatures = new AudioFeatures(getApplicationContext(),"TrackState:", null);
            audioFeatures.registerAudioFeatureCallback(audioFeatureCallback,"TrackState:", null);

            setShouldShowStatement(StatementUtils.needShowStatement(this));
            // Only disables tracking here; re-enabling happens in the two observers and after the
            // statement dialog is accepted.
            if (shouldShowStatement || !trackerEnabled) {
                TrackerConfig.setTrackerEnable(false);
            }
            TrackerConfig.setIdentifier("YOUR_TRACKER_ID", 251);
            TrackerConfig.init(this, false);
            registerReceivers();
            // The card is built ahead of time only for the owner user with the side gesture
            // enabled; other users get it lazily.
            if (DeviceSettingsUtils.isNavigationGestureSideMusic(this)
                    && UserUtils.getCurrentUserId() == UserUtils.getOwnerUserId()) {
                musicCardView = new MusicCardSlideHelper(MainApplication.this, false);
            }
            initToastHelper("MainApplication-onCreate");
            widgetManager = new WidgetManager(this);
            gestureRightSide = DeviceSettingsUtils.isFlipFeatureDisabled(instance);
            // Runs on appHandler for any registered settings key: re-syncs the card and gesture
            // region, and changes tracker enablement only when the user-experience value differs
            // from trackerEnabled.
            settingsObserver = new ContentObserver(appHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    LogUtils.d(TAG, "settingObserver onChange");
                    updateSettings();
                    MusicPanelSlideGestureHelper.getInstance(instance).updateRightRegion();
                    boolean trackerOpen = DeviceSettingsUtils.isUserExperienceImproveOn(instance);
                    // This local shadows the static field and is not written back, so only the
                    // statement observer updates shouldShowStatement.
                    boolean shouldShowStatement = StatementUtils.needShowStatement(instance);
                    if (trackerOpen != trackerEnabled) {
                        trackerEnabled = trackerOpen;
                        if (trackerEnabled && !shouldShowStatement) {
                            TrackerConfig.setTrackerEnable(true);
                        } else {
                            TrackerConfig.setTrackerEnable(false);
                        }
                    }
                    boolean newGestureSide = DeviceSettingsUtils.isFlipFeatureDisabled(instance);
                    if (newGestureSide != gestureRightSide) {
                        gestureRightSide = newGestureSide;
                    }
                }
            };
            getContentResolver().registerContentObserver(Settings.Secure.getUriFor("navigation_gesture_right_side"), true, settingsObserver);
            getContentResolver().registerContentObserver(Settings.System.getUriFor("user_experience_improve_plan"), true, settingsObserver);
            getContentResolver().registerContentObserver(Settings.Secure.getUriFor("navigation_slide_music_range"), true, settingsObserver);
            // The blur or effects key is observed only under the legacy feature flag, and which of
            // the two depends on the tablet check.
            if (DeviceSettingsUtils.isFeatureDisabledLegacy()) {
                if (DeviceSettingsUtils.isTabletFeatureDisabled(instance)) {
                    getContentResolver().registerContentObserver(Settings.System.getUriFor("realtime_blur_state"), true, settingsObserver);
                } else {
                    getContentResolver().registerContentObserver(Settings.System.getUriFor("enhanced_dynamic_effects"), true, settingsObserver);
                }
            }
            // Unlike settingsObserver, this one always rewrites the statement flag and sets
            // tracker enablement from both values, without comparing to cached state.
            statementObserver = new ContentObserver(appHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    boolean trackerOpen = DeviceSettingsUtils.isUserExperienceImproveOn(instance);
                    boolean shouldShow = StatementUtils.needShowStatement(instance);
                    setShouldShowStatement(shouldShow);
                    if(trackerOpen && !shouldShow) {
                        TrackerConfig.setTrackerEnable(true);
                    } else {
                        TrackerConfig.setTrackerEnable(false);
                    }
                    LogUtils.d(TAG, "statementObserver onChange isOpen:" + trackerOpen + ", shouldShowStatement:" + shouldShowStatement);
                }
            };
            getContentResolver().registerContentObserver(Settings.System.getUriFor("musicwidgetmix_service_and_statement_key"), true, statementObserver);

            // Resets the panel-visible setting at startup so a stale 1 from a previous process
            // does not persist.
            DeviceSettingsUtils.setSettingsInt(instance, "music_widget_mix_panel_show", 0);
            // Applies the current gesture setting once, since the observers fire only on later
            // changes.
            updateSettings();
            if (DeviceInfoUtils.isFlipDevice()) {
                registerDeviceStateCallback(this);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "ERROR = " + e.toString());
        }
        // 获取语言
        locale = DeviceSettingsUtils.getSystemLocale();
        deviceType = DeviceInfoUtils.getDeviceType();
        LogUtils.d(TAG, "DeviceType == " + deviceType);
        // Only foldable devices get a foldType; others keep -1 and are ignored by the fold logic
        // in onConfigurationChanged.
        if (deviceType.equals("foldable")) {
            if (DeviceInfoUtils.isAsPad(instance)) {
                foldType = 1;
            } else if (DeviceInfoUtils.isAsPhone(instance)) {
                foldType = 0;
            }
        }
        // Baseline for the wide-screen comparison in onConfigurationChanged.
        wasTablet = DensityUtils.isWideScreen(this);
        darkMode = DeviceSettingsUtils.isNightModeUsed(this);
        fontSizeLevel = FontUtils.getSystemFontSizeLevel(this);
        fontScale = FontUtils.getFontScale(fontSizeLevel);
        DeviceSettingsUtils.setSettingsInt(instance, "font_size_level", fontSizeLevel);
        BackupHandlerImpl backupHandler = new BackupHandlerImpl(this);
        com.evmerel.cloud.backupsdk.BackupManager.getInstance().setBackupData(backupHandler);
        // Started last, after settings, lists and callbacks are in place.
        MusicWidgetManager.getInstance().startMusicService(this);
    }

    /**
     * Adds each package whose player is in the started state and passes the music whitelist; any
     * exception stops the loop and keeps the packages added so far.
     */
    private void initPlayingList() {
        //初始化当前正在播放的列表
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        List<AudioPlaybackConfiguration> list =  audioManager.getActivePlaybackConfigurations();
        try {
            for (int i = 0; i < list.size(); i++) {
                AudioPlaybackConfiguration audioPlaybackConfiguration = list.get(i);
                int clientUid = SystemVolumeUtils.getClientUid(audioPlaybackConfiguration);
                String pkgName = AppUtils.getPackageNameForUid(getApplicationContext(), clientUid);
                int playerState = SystemVolumeUtils.getPlayerState(audioPlaybackConfiguration);
                LogUtils.d(TAG, "pkgName = " + pkgName + ", playState = " + playerState + ", uid = " + clientUid);
                // Packages that resolve to null are skipped, and a package with several started
                // players is added once per player.
                if (pkgName != null && playerState == AudioPlaybackConfiguration.PLAYER_STATE_STARTED) {
                    //过滤不在白名单的应用
                    if (AppUtils.isMusicWhiteListed(getApplicationContext(), pkgName)) {
                        playingPackages.add(pkgName);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "initPlayingList:e= " , e);
        }
    }

    public boolean isMusicCardShowing() {
        if (this.musicCardView == null) {
            return false;
        }
        return this.musicCardView.isCardShown();
    }

    /**
     * Starts the music service on every call; the helper is created with true here, unlike the
     * false used by preCreateCardView and resetMusicCardAndToast.
     */
    public void showMusicCardView(final Bundle extras) {
        LogUtils.d(TAG, "showMusicCardView");
        MusicWidgetManager.getInstance().startMusicService(this);
        if (this.musicCardView == null) {
            this.musicCardView = new MusicCardSlideHelper(this, true);
            initToastHelper("MainApplication-showMusicCardView");
        }
        this.musicCardView.showCard(extras);
    }

    public void showMusicCardLand(final Bundle extras) {
        LogUtils.d(TAG, "showMusicCardLand");
        MusicWidgetManager.getInstance().startMusicService(this);
        if (this.musicLandCardView == null) {
            this.musicLandCardView = new MusicCardLandHelper(this, true);
            initToastHelper("MainApplication-showMusicCardLand");
        }
        this.musicLandCardView.showCard(extras);
    }

    /**
     * Releases the land card and blur manager only when forced, when the side gesture is off, or
     * when the keyguard is locked; the memory trim below runs in every case.
     */
    public void finishHideLandCard(boolean finishAnyway) {
        LogUtils.d(TAG, "finishHideLandCard:finishAnyway=" + finishAnyway);
        if (finishAnyway || !DeviceSettingsUtils.isNavigationGestureSideMusic(this) || isKeyguardLocked2()) {
            LogUtils.d(TAG, "do clear card");
            // 要释放
            MusicCardLandHelper landCardHelper = this.musicLandCardView;
            if (landCardHelper != null) {
                landCardHelper.release();
                this.musicLandCardView = null;
            }
            LockScreenBlurManager.getInstance(this).release();
        }

        try {
            LogUtils.d(TAG, "start release memory");
            // WindowManagerGlobal is reached by reflection because the class is not part of the
            // public SDK; any failure is logged and the card state above is unaffected.
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstanceMethod = globalClass.getDeclaredMethod("getInstance");
            Object windowManagerGlobal = getInstanceMethod.invoke(null);
            Method wmgTrimMemory = globalClass.getDeclaredMethod("trimMemory", new Class[]{Integer.TYPE});
            wmgTrimMemory.invoke(windowManagerGlobal, new Object[]{Integer.valueOf(80)});
        } catch (Exception e) {
            LogUtils.d(TAG, "release memory error", e);
        }
    }

    public void preCreateCardView() {
        MusicWidgetManager.getInstance().startMusicService(this);
        if (this.musicCardView == null) {
            this.musicCardView = new MusicCardSlideHelper(this, false);
            initToastHelper("MainApplication-preCreateCardView");
        }
    }

    /**
     * Returns "" when no card exists, otherwise the helper's exposure source.
     */
    public String getCardState() {
        if (this.musicCardView == null) {
            return "";
        } else {
            return this.musicCardView.getExposureFrom();
        }
    }

    public String getLandCardState() {
        if (this.musicLandCardView == null) {
            return "";
        } else {
            return this.musicLandCardView.getPanelSource();
        }
    }

    public void hideMusicCard() {
        if (this.musicCardView != null) {
            this.musicCardView.hideCard();
        }
    }

    public void hideLandCard() {
        if (this.musicLandCardView != null) {
            this.musicLandCardView.hideCard();
        }
    }
    /**
     * Calls dismissCard rather than hideCard; does nothing when no card exists.
     */
    public void refreshMusicCard() {
        if (this.musicCardView != null) {
            this.musicCardView.dismissCard();
        }
    }

    /**
     * WidgetManager is created on demand here and in setUpSlideEnabled and updateSettings, so
     * these calls work even if onCreate failed before creating it.
     */
    public void refreshWidgetSettings() {
        if (widgetManager == null) {
            widgetManager = new WidgetManager(this);
        }
        widgetManager.refreshSettings();
    }

    public boolean isFolded() {
        return isFolded;
    }

    public void setUpSlideEnabled(boolean enable) {
        if (widgetManager == null) {
            widgetManager = new WidgetManager(MainApplication.this);
        }
        widgetManager.updateSlideEnabled(enable);
    }

    /**
     * The system-side agreement flag is always stored as the inverse of shouldShow.
     */
    public void setShouldShowStatement(boolean shouldShow) {
        LogUtils.d(TAG, "setShouldShowStatement:" + shouldShow);
        this.shouldShowStatement = shouldShow;
        StatementUtils.setSystemStatementAgreed(instance, !shouldShow);
    }

    public boolean shouldShowStatement() {
        return this.shouldShowStatement;
    }
    /**
     * Shows the dialog only while the statement is pending and no statement dialog is open. The
     * caller's callback runs first, then acceptance clears the flag, records agreement and enables
     * tracking if trackerEnabled, while refusal hides the slide card.
     */
    public void showStatementDialog(BooleanCallback callback) {
        if (this.shouldShowStatement && !DialogUtils.isStatementDialogShowing()) {
            LogUtils.d(TAG, "showStatementDialog");
            DialogUtils.showStatementDialog(getDisplayContext(), new BooleanCallback() {
                @Override
                public void onResult(boolean agreed) {
                    LogUtils.d(TAG, "showStatementDialog onResponse = " + agreed);
                    if (callback != null) {
                        callback.onResult(agreed);
                    }
                    if (agreed) {
                        MainApplication.getInstance().setShouldShowStatement(false);
                        StatementUtils.setStatementAgreed(MainApplication.getInstance(), true);
                        if (MainApplication.trackerEnabled) {
                            TrackerConfig.setTrackerEnable(true);
                        }
                    } else {
                        if (musicCardView != null) {
                            musicCardView.hideCard();
                        }
                    }
                }
            });
        }
    }

    /**
     * The source tag is only logged; ToastHelper is re-initialised each time a card is created or
     * rebuilt.
     */
    private void initToastHelper(String from) {
        LogUtils.d(TAG, "initToastHelper:from=" + from);
        ToastHelper.getInstance().init(this);
    }

    /**
     * Uses two filters because package broadcasts carry a package: data URI, and an IntentFilter
     * without the "package" scheme would not match them.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("bbk.intent.action.OPEN_SELECT_VIEW");
        filter.addAction("bbk.intent.action.ENTER_ACTIVITY");
        filter.addAction("vivo.intent.action.ACTION_ATTACH_DESK");
        filter.addAction("vivo.intent.action.ACTION_LOCK_AUTH_SHOW");
        filter.addAction("vivo.intent.action.ACTION_LOCK_AUTH_CLICK");
        filter.addAction("vivo.intent.action.ACTION_LOCK_CLASSIC_DELETE");
        filter.addAction("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_NanoMusicPlayer");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_SWITCHED);
        filter.addAction("vivo.intent.action.STATUS_BAR_STATE_CHANGED");
        filter.addAction("vivo.intent.keyguard.request.init");
        registerReceiver(actionReceiver, filter);

        // 注册应用安装卸载操作
        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appFilter.addDataScheme("package");
        registerReceiver(actionReceiver, appFilter);
    }

    /**
     * Handles the app's custom actions, screen off, user switch and package changes; any exception
     * inside the switch is logged and the broadcast is dropped.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                LogUtils.d(TAG, "receive action:" + intent.getAction());
                switch (intent.getAction()) {
                    // Processes each updated config identifier; the whitelist key reloads the list
                    // and then ends the process, so identifiers after it in the array are not
                    // handled.
                    case "com.vivo.daemonService.unifiedconfig.update_finish_broadcast_NanoMusicPlayer":
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            String[] keys = extras.getStringArray("identifiers");
                            if (keys != null) {
                                for (String key : keys) {
                                    //收到更新广播，判断是哪个key
                                    LogUtils.i(TAG,"receive broadcast, update config identifier = " + key);
                                    if ("remove_app_lists".equals(key)) {
                                        removeRemovedApps();
                                    } else if ("white_app_lists".equals(key)) {
                                        whiteList = AppListUtils.getWhiteMusicList();
                                        LogUtils.d(TAG, "KEY_WHITE_APP_INDENTIFIER supportWhiteList:" + whiteList);
                                        System.exit(0);
                                    }
                                }
                            }
                        }
                        break;
                    case Intent.ACTION_PACKAGE_ADDED:
                        // The data string has the form "package:<name>", so stripping the prefix
                        // leaves the bare package name.
                        String installPackageName = intent.getDataString();
                        if (installPackageName == null) return;
                        installPackageName = installPackageName.replace("package:", "");
                        if (StringUtils.isEmpty(installPackageName)) return;
                        // Only apps in the cooperation list change the persisted lists or trigger
                        // events.
                        if (!AppUtils.isInCooperationList(getApplicationContext(), installPackageName)) {
                            LogUtils.d(TAG, "onReceive is not cooperation music");
                            return;
                        }
                        DataCollectUtils.reportInstallSuccessEvent(installPackageName);
                        LogUtils.d(TAG, "installPackageName:" + installPackageName);
                        onPackageInstalled(installPackageName);
                        break;
                    case Intent.ACTION_PACKAGE_REMOVED:
                        //替换或者是升级操作时走这个广播
                        boolean extraReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                        if (extraReplacing) {
                            LogUtils.d(TAG, "onReceive is updating");
                            return;
                        }
                        String removedPackageName = intent.getDataString();
                        if (removedPackageName == null) return;
                        removedPackageName = removedPackageName.replace("package:", "");
                        if (StringUtils.isEmpty(removedPackageName)) return;
                        if (!AppUtils.isInCooperationList(getApplicationContext(), removedPackageName)) {
                            LogUtils.d(TAG, "onReceive is not cooperation music");
                            return;
                        }
                        LogUtils.d(TAG, "removePackageName:" + removedPackageName);
                        onPackageUninstalled(removedPackageName);
                        break;
                    case "bbk.intent.action.OPEN_SELECT_VIEW":
                        int openViewType = intent.getIntExtra("controlType", -1);
                        String openAppVersion = intent.getStringExtra("compType");
                        int openAppState = intent.getIntExtra("playState", -1);
                        DataCollectUtils.reportClickViewEvent(openViewType, "unfold", openAppState, openAppVersion);
                        break;
                    case "bbk.intent.action.ENTER_ACTIVITY":
                        String packageVersion = intent.getStringExtra("compType");
                        String buttonView = intent.getStringExtra("buttonView");
                        int controlType = intent.getIntExtra("controlType", -1);
                        String controlPkgName = intent.getStringExtra("controlPkg");
                        int appState = intent.getIntExtra("playState", -1);
                        DataCollectUtils.reportClickViewEvent(controlType, buttonView, appState, packageVersion);
                        // Opening the music app is only attempted for agent packages; the click is
                        // reported either way.
                        if (AppUtils.isAgentPackage(controlPkgName)) {
                            AppUtils.openMusicByType(ctx, controlType, controlPkgName);
                        }
                        break;
                    case "vivo.intent.action.ACTION_ATTACH_DESK":
                        //显示
                        DataCollectUtils.reportPanelWidgetCircleAnimExposure(intent.getStringExtra("compType"));
                        break;
                    case "vivo.intent.action.ACTION_LOCK_AUTH_SHOW":
                        int showControlType = intent.getIntExtra("controlType", -1);
                        DataCollectUtils.reportLockAuthExposureEvent(showControlType);
                        break;
                    case "vivo.intent.action.ACTION_LOCK_AUTH_CLICK":
                        int clickControlType = intent.getIntExtra("controlType", -1);
                        DataCollectUtils.reportLockAuthClickEvent(clickControlType);
                        break;
                    case "vivo.intent.action.ACTION_LOCK_CLASSIC_DELETE":
                        int deleteControlType = intent.getIntExtra("controlType", -1);
                        DataCollectUtils.reportLockClassicDeleteEvent(deleteControlType);
                        break;
                    // Closes both dialogs so none remains open when the screen turns back on.
                    case Intent.ACTION_SCREEN_OFF:
                        DialogUtils.dismissStatementDialog();
                        DialogUtils.dismissDeviceConnDialog();
                        break;
                    case Intent.ACTION_USER_SWITCHED:
                        updateSettings();
                        break;
                    // The "control_center" tag goes to the control-center handler and any other
                    // tag to the status bar handler; in both, only the state "expand" counts as
                    // expanded.
                    case "vivo.intent.action.STATUS_BAR_STATE_CHANGED":
                        String tag = intent.getStringExtra("tag");
                        if (TextUtils.equals("control_center", tag)) {
                            String state = intent.getStringExtra("state");
                            StatusBarStateHelper.onControlCenterState("expand".equals(state));
                        } else {
                            String state = intent.getStringExtra("state");
                            StatusBarStateHelper.onStatusBarState("expand".equals(state));
                        }
                        break;
                    case "vivo.intent.keyguard.request.init":
                        // Clears the load flag, then sends the notify broadcast, which only
                        // receivers holding the named permission get, unless the check below
                        // breaks out first.
                        DeviceSettingsUtils.setSettingsInt(ctx, "lock_widget_is_load", 0);
                        String lastControlPkg = AppUtils.getLastPlayControlPkg(ctx);
                        // 播放来源未变且不在播放时无需通知
                        if (lastControlPkg.equals(AppUtils.getLastPlayControlPkg(ctx.getApplicationContext()))
                                && AppUtils.getPlaybackStateOf(ctx.getApplicationContext(), lastControlPkg) != 3) {
                            break;
                        }
                        ctx.sendBroadcast(new Intent("vivo.intent.musicwidgetmix.notify.init"),
                                "vivo.intent.musicwidgetmix.notify.init.PERMISSION");
                        break;
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "onReceive error:", e);                }
        }
    };

    /**
     * Reads the remote removal list and does nothing when it is null.
     */
    private void removeRemovedApps() {
        LogUtils.d(TAG, "receive KEY_REMOVE_APP_INDENTIFIER");
        final List<String> removedPackages = AppListUtils.getRemoveMusicList();
        if (removedPackages != null) {
            LogUtils.d(TAG, "remove package list:" + removedPackages);
            removeAppPackages(removedPackages);
        }
    }

    // 折叠屏是否是平板状态
    public boolean isFoldPhone() {
        return foldType == 1;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.d(TAG,"MusicWidgetApplication|onConfigurationChanged");
        // A new font level is stored and published, and the card is rebuilt so its layout uses the
        // new scale.
        if(fontSizeLevel != FontUtils.getSystemFontSizeLevel(this)){
            fontSizeLevel = FontUtils.getSystemFontSizeLevel(this);
            DeviceSettingsUtils.setSettingsInt(instance, "font_size_level", fontSizeLevel);
            fontScale = FontUtils.getFontScale(fontSizeLevel);
            resetMusicCardAndToast("onConfigurationChanged, sysFontSize changed");
        }
        boolean isTablet = DensityUtils.isWideScreen(this);
        Locale sysLocale = DeviceSettingsUtils.getSystemLocale();
        // configContext is rebuilt with the new locale before the card is recreated, so the card's
        // text comes from the new locale, and the lyrics path is requested again.
        if (locale == null || !locale.equals(sysLocale)) {
            locale = sysLocale;
            LogUtils.d(TAG, "onConfigurationChanged, locale changed");
            Configuration configuration = configContext.getResources().getConfiguration();
            configuration.setLocale(locale);
            configContext = createConfigurationContext(configuration);
            resetMusicCardAndToast("onConfigurationChanged, locale changed");
            MusicWidgetManager.getInstance().requestLrcPath();
        }
        // 监测夜间模式变化
        boolean isDarkMode = DeviceSettingsUtils.isNightModeUsed(this);
        if (darkMode != isDarkMode) {
            ToastHelper.getInstance().onDarkModeChanged();
            //当夜间模式切换
            darkModeStyle = DeviceSettingsUtils.getSettingsStyleData(this);
            darkModeStyle.setDarkMode(isDarkMode);
            DeviceSettingsUtils.saveStyleData(this, darkModeStyle);
            // 夜间模式变化，切换暗夜或者白天模式
            if (DeviceInfoUtils.isFlipDevice()) {
                AppUtils.sendCompactServiceBindBroadcast(configContext);
            }
            LogUtils.d(TAG, "isDarkMode = " + darkModeStyle.isDarkMode());
        }
        darkMode = isDarkMode;
        // Example: foldType 0 and isAsPad now true rebuilds an existing card when unlocked, writes
        // 1 to "fold_phone_changed" and sets foldType to 1; a repeat call with no change does
        // nothing.
        if (foldType != -1) {
            if (DeviceInfoUtils.isAsPad(instance)) {
                if (foldType == 0) {
                    if (!isKeyguardLocked2()) {
                        if (musicCardView != null) {
                            resetMusicCardAndToast("onConfigurationChanged, AsPad_foldTypeFlag == " + foldType);
                        }
                    }
                    DeviceSettingsUtils.setSettingsInt(instance, "fold_phone_changed", 1);
                    foldType = 1;
                }
            } else {
                if (foldType == 1) {
                    if (!isKeyguardLocked2()) {
                        if (musicCardView != null) {
                            resetMusicCardAndToast("onConfigurationChanged, AsPhone_foldTypeFlag == " + foldType);
                        }
                    }
                    DeviceSettingsUtils.setSettingsInt(instance, "fold_phone_changed", 0);
                    foldType = 0;
                }
            }
        }
        // The gesture helper is started only on a transition into wide screen with the side
        // gesture on for the owner user, and disposed on any other transition.
        if (isTablet != this.wasTablet) {
            if (DensityUtils.isWideScreen(this) && DeviceSettingsUtils.isNavigationGestureSideMusic(instance)
                    && UserUtils.getCurrentUserId() == UserUtils.getOwnerUserId()) {
                MusicPanelSlideGestureHelper.getInstance(this).start();
            } else {
                MusicPanelSlideGestureHelper.getInstance(this).dispose();
            }
        }
        MusicPanelSlideGestureHelper.getInstance(this).updateRightRegion();
        // Recomputed rather than copied from isTablet, so it reflects the state after the gesture
        // helper changes.
        this.wasTablet = DensityUtils.isWideScreen(this);
    }

    private boolean isKeyguardLocked2() {
        return ((KeyguardManager)getSystemService("keyguard")).isKeyguardLocked();
    }

    /**
     * Always ends with a fresh card helper, even when none existed before, and re-initialises the
     * toast helper.
     */
    public void resetMusicCardAndToast(String from) {
        LogUtils.d(TAG, "resetMusicCardAndToast:from=" + from);
        if (this.musicCardView != null) {
            this.musicCardView.release();
            this.musicCardView = null;
        }
        this.musicCardView = new MusicCardSlideHelper(this, false);
        initToastHelper("MainApplication-resetMusicCardAndToast");
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LogUtils.d(TAG,"attachBaseContext");
    }

    /**
     * Unregisters in order widget manager, card, audio callback, receiver and device state; an
     * exception in one step skips the steps after it.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtils.d(TAG, "application onTerminate.");
        try {
            if (this.widgetManager != null) {
                this.widgetManager.release();
            }
            if (this.musicCardView != null) {
                this.musicCardView.release();
            }
            // 取消注册
            audioFeatures.unregisterAudioFeatureCallback(audioFeatureCallback,"TrackState:",null);
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
            if (DeviceInfoUtils.isFlipDevice()) {
                unregisterDeviceStateCallback(this);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "error = " + e.toString());
        }

    }

    /**
     * Message 6 publishes a source change and schedules message 1, a recheck one second later;
     * message 7 reports a dead process.
     */
    private void handleAppMessage(Message message) {
        LogUtils.d(TAG, "handleMessage what = " + message.what);
        switch (message.what) {
            case 1:
                // Recheck: if the package still reads as playing (3) it moves to the end of
                // playingPackages; otherwise it is removed and the event names the package or the
                // most recently playing one, with state 0.
                String lastPkg = (String)message.obj;
                int currentPlayState = AppUtils.getPlaybackStateOf(getApplicationContext(), lastPkg);
                LogUtils.d(TAG, "currentPlayState: " + currentPlayState);
                SourceChangeEvent sourceChangeEvent = new SourceChangeEvent();
                if (currentPlayState == 3) {
                    if (playingPackages != null) {
                        //移除列表已存在的，再保存到列表最后面
                        playingPackages.remove(lastPkg);
                        playingPackages.add(lastPkg);
                    }
                    LogUtils.d(TAG, "lastPkg:" + lastPkg + ", playState:" + currentPlayState);
                    sourceChangeEvent.setPackageName(lastPkg);
                    sourceChangeEvent.setPlayState(currentPlayState);
                } else {
                    // Example: playingPackages [A,B], recheck for B now stopped: B is removed, the
                    // event names A with state 0 and last false.
                    if (playingPackages != null) {
                        playingPackages.remove(lastPkg);
                    }
                    if (playingPackages.size() == 0) {
                        LogUtils.d(TAG, "lastPkg:" + lastPkg + ", playState:" + currentPlayState);
                        sourceChangeEvent.setPackageName(lastPkg);
                        sourceChangeEvent.setPlayState(0);
                    } else {
                        LogUtils.d(TAG, "lastPkg:" + lastPkg + ", playState:" + currentPlayState);
                        sourceChangeEvent.setPackageName(playingPackages.get(playingPackages.size() - 1));
                        sourceChangeEvent.setPlayState(0);
                    }
                }
                // last is true only when no tracked package is still playing.
                sourceChangeEvent.setLast(playingPackages.size() == 0);
                MainThreadUtils.runOnMainThread(()->postLastSourceChange((sourceChangeEvent)));
                break;
            // Delayed source change from sendSourceChange; the list size in the bundle is not read
            // here.
            case 6:
                int playState = message.getData().getInt("music_play_state");
                lastPkg = message.getData().getString("music_pkg_key");
                // When the service is not bound and playback started, a bind request broadcast
                // carries the package and state to it.
                if (!isServiceBound && playState == 3) {
                    Intent intent = new Intent("vivo.intent.action.MUSIC_WIDGET_SERVICE_BIND");
                    intent.putExtra("music_pkg_key", lastPkg);
                    intent.putExtra("music_play_state", playState);
                    sendBroadcast(intent);
                }
                LogUtils.d(TAG, "lastPkg:" + lastPkg + ", playState:" + playState);
                SourceChangeEvent sourceChange = new SourceChangeEvent();
                sourceChange.setPackageName(lastPkg);
                sourceChange.setPlayState(playState);
                sourceChange.setLast(playingPackages.size() == 0);
                MainThreadUtils.runOnMainThread(()->postSourceChange(sourceChange));
                // For these four packages no recheck is scheduled, so their reported state stands.
                if ("com.tencent.weread".equals(lastPkg) || "com.tencent.radio".equals(lastPkg) || "com.yibasan.lizhifm".equals(lastPkg) || "com.hiby.music".equals(lastPkg)) {
                    LogUtils.d(TAG, "double check playstate return lastPkg:" + lastPkg);
                    return;
                }
                // Any pending recheck is replaced, so only the newest source gets checked a second
                // later.
                this.appHandler.removeMessages(1);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = lastPkg;
                this.appHandler.sendMessageDelayed(msg, 1000);
                break;
            case 7:
                String pkgName = (String) message.obj;
                final ProcessDiedEvent event = new ProcessDiedEvent(pkgName);
                MainThreadUtils.runOnMainThread(()->postProcessDied(event));
                break;
        }
    }
    /**
     * Refreshes the support map, then moves the installed app's type id to the end of the primary
     * list, unless it is already in the other list, where the method returns before saving or
     * posting an event.
     */
    private void onPackageInstalled(String packageName) {
        packageSupportMap = AppUtils.getPackageSupportMap(instance);
        List<String> otherList = AppListUtils.loadList(getApplicationContext(), "musicwidget_list_other_type_key");
        List<String> local = AppUtils.getCooperationFiltered(getApplicationContext());
        int typeCode = AppUtils.getPkgTypeIdStatic(packageName);
        // Packages outside the filtered cooperation list leave both lists unchanged but still lead
        // to a save and an event.
        if (local.contains(packageName) && otherList.contains(typeCode + "")) {
            LogUtils.d(TAG, "installApp return contains in other list ");
            return;
        }
        List<String> musicList = AppListUtils.loadList(getApplicationContext(), "musicwidget_list_type_key");
        if (local.contains(packageName)) {
            //安装的应用放到列表最后位置
            musicList.remove(typeCode + "");
            musicList.add(typeCode + "");
        }
        AppListUtils.saveList(getApplicationContext(), "musicwidget_list_type_key", musicList);
        AppListUtils.saveList(getApplicationContext(), "musicwidget_list_other_type_key", otherList);
        LogUtils.d(TAG, "installApp save musicList : " + musicList + " save musicList : " + otherList);
        MainThreadUtils.runOnMainThread(MainApplication::notifyPackageAdded);

    }
    private static void notifyPackageAdded() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new PackageChangeEvent());
    }

    /**
     * Removes the app's type id from both lists, keeps the primary list non-empty with "3", and
     * resets playback control when the removed app was the last controller.
     */
    private void onPackageUninstalled(String packageName) {
        List<String> musicList  = AppListUtils.loadList(getApplicationContext(), "musicwidget_list_type_key");
        List<String> otherList = AppListUtils.loadList(getApplicationContext(), "musicwidget_list_other_type_key");
        List<String> cooperationList = AppUtils.getCooperationList(getApplicationContext());
        int typeCode = AppUtils.getPkgTypeIdStatic(packageName);
        //如果是合作应用之一才能删除
        if (cooperationList.contains(packageName)) {
            musicList.remove(typeCode + "");
            otherList.remove(typeCode + "");
        }
        // Example: primary ["7"] with "7" removed becomes empty, so it becomes ["3"] and "3" is
        // dropped from the other list.
        if (CollectionUtils.isCollectionEmpty(musicList)) {
            musicList.add("3");
            otherList.remove("3");
        }
        AppListUtils.saveList(getApplicationContext(), "musicwidget_list_type_key", musicList);
        AppListUtils.saveList(getApplicationContext(), "musicwidget_list_other_type_key", otherList);
        LogUtils.d(TAG, "uninstallApp save musicList : " + musicList + " save musicList : " + otherList);
        String lastPkg = AppUtils.getLastPlayControlPkg(instance);
        LogUtils.d(TAG, "lastPlayControlPkg = " + lastPkg + ", packageName = " + packageName);
        // Playback control falls back to the local player package with control type 3; when the
        // service is bound the process ends at once, so the support map refresh and event below do
        // not run.
        if (!StringUtils.isEmpty(lastPkg) && lastPkg.equals(packageName)) {
            //恢复原生本地播放器播放
            AppUtils.setPlayLocal(instance, true);
            AppUtils.savePlayControlType(instance, 3);
            AppUtils.saveLastPlayControlPkg(instance, "com.android.bbkmusic");
            LogUtils.d(TAG,"isServiceBind = " + isServiceBound);
            if (isServiceBound) {
                System.exit(0);
            } else {
                AppUtils.sendPackageRemovedBroadcast(instance, packageName);
            }
        }
        packageSupportMap = AppUtils.getPackageSupportMap(instance);
        MainThreadUtils.runOnMainThread(MainApplication::notifyPackageRemoved);
    }

    private static void notifyPackageRemoved() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new PackageChangeEvent());
    }

    /**
     * Handles a batch removal: first drops the type ids of listed cooperation apps from both
     * lists, then appends to the primary list any installed and supported cooperation id that is
     * in neither list.
     */
    private void removeAppPackages(final List<String> removedPackages){
        List<String> musicList  = AppListUtils.loadList(getApplicationContext(), "musicwidget_list_type_key");
        List<String> otherList = AppListUtils.loadList(getApplicationContext(), "musicwidget_list_other_type_key");
        List<String> cooperationList = AppUtils.getCooperationList(getApplicationContext());
        //可能移除多个，都要判断
        for (int i = 0; i < removedPackages.size(); i++) {
            int typeCode = AppUtils.getPkgTypeIdStatic(removedPackages.get(i));
            //如果是合作应用之一才能删除
            if (cooperationList.contains(removedPackages.get(i))) {
                musicList.remove(typeCode + "");
                otherList.remove(typeCode + "");
            }
        }
        List<String> installAndsupportList = AppUtils.getInstalledSupportedIds(getApplicationContext());
        LogUtils.d(TAG, "remove or add musicList:" + musicList);
        LogUtils.d(TAG, "remove or add otherList:" + otherList);
        LogUtils.d(TAG, "remove or add installAndSupportList:" + installAndsupportList);
        // An id dropped by the first loop comes back at the end of the primary list if
        // getInstalledSupportedIds still reports it.
        for (int i = 0; i < cooperationList.size(); i++) {
            int typeCode = AppUtils.getPkgTypeIdStatic(cooperationList.get(i));
            if (installAndsupportList.contains(typeCode + "")) {
                if (!musicList.contains(typeCode + "") && !otherList.contains(typeCode + "")) {
                    //只有第一个列表会加入新安装且没有被移除的应用
                    musicList.remove(typeCode + "");
                    musicList.add(typeCode + "");
                }
            }
        }
        AppListUtils.saveList(getApplicationContext(), "musicwidget_list_type_key", musicList);
        AppListUtils.saveList(getApplicationContext(), "musicwidget_list_other_type_key", otherList);
        LogUtils.d(TAG, "removeOrAddAppList save musicList : " + musicList + " save musicList : " + otherList);
        String lastPkg = AppUtils.getLastPlayControlPkg(instance);
        LogUtils.d(TAG, "lastPlayControlPkg:" + lastPkg);
        // When the last controlling app is in the removed batch, control falls back to the local
        // player; a bound service ends the process, otherwise a wake-up broadcast is sent.
        if (!StringUtils.isEmpty(lastPkg) && removedPackages.contains(lastPkg)) {
            //恢复原生本地播放器播放
            AppUtils.setPlayLocal(instance, true);
            AppUtils.savePlayControlType(instance, 3);
            AppUtils.saveLastPlayControlPkg(instance, "com.android.bbkmusic");
            if (isServiceBound) {
                LogUtils.d(TAG, "System.exit");
                System.exit(0);
            } else {
                LogUtils.d(TAG, "sendWakeUpBroadcast");
                AppUtils.sendWakeUpBroadcast(instance);
            }
        }
        packageSupportMap = AppUtils.getPackageSupportMap(instance);
        MainThreadUtils.runOnMainThread(MainApplication::notifyPackageUpdated);
    }

    private static void notifyPackageUpdated() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new PackageChangeEvent());
    }

    /**
     * Posted sticky so a subscriber registering later still receives the latest source change.
     */
    private static void postLastSourceChange(SourceChangeEvent sourceChange) {
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(sourceChange);
    }

    private static void postSourceChange(SourceChangeEvent sourceChange) {
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(sourceChange);
    }

    /**
     * Not sticky, so only subscribers registered at posting time see a process death.
     */
    private static void postProcessDied(ProcessDiedEvent e) {
        org.greenrobot.eventbus.EventBus.getDefault().post(e);
    }

    /**
     * Debounces source changes: pending 6 and 1 messages are cancelled, a new 6 is posted after
     * customDelayTime, and while the service is unbound a second copy follows 3000 ms later.
     * Example: delay 100 while unbound posts 6 at 100 ms and again at 3100 ms, and each run
     * schedules a recheck one second later; a newer call cancels both copies.
     */
    private void sendSourceChange(String pkgName, int playState, int customDelayTime, int listSize) {
        LogUtils.d(TAG, "sourceChange  pkg = " + pkgName + ", state = " + playState);
        //先移除以前还未执行的处理
        this.appHandler.removeMessages(6);
        this.appHandler.removeMessages(1);
        Message msg = new Message();
        msg.what = 6;
        Bundle bundle = new Bundle();
        bundle.putString("music_pkg_key", pkgName);
        bundle.putInt("music_play_state", playState);
        bundle.putInt("playing_list_size_key", listSize);
        msg.setData(bundle);
        this.appHandler.sendMessageDelayed(msg, customDelayTime);
        if (!isServiceBound) {
            Message targetMsg = new Message();
            targetMsg.what = 6;
            Bundle targetBundle = new Bundle();
            targetBundle.putString("music_pkg_key", pkgName);
            targetBundle.putInt("music_play_state", playState);
            targetBundle.putInt("playing_list_size_key", listSize);
            targetMsg.setData(targetBundle);
            this.appHandler.sendMessageDelayed(targetMsg, customDelayTime + 3000);
        }
    }

    public boolean isEnglish() {
        return locale != null && locale.getLanguage().equals("en");
    }

    /**
     * Compares only the country code, so any language in those regions counts.
     */
    public boolean isHkOrTw() {
        return locale != null && (locale.getCountry().equals("HK") || locale.getCountry().equals("TW"));
    }

    /**
     * Packages currently playing, in order of when they last started, with the most recent at the
     * end; the event code reads the last entry as the current source.
     */
    private List<String> playingPackages = new ArrayList<>();
    /**
     * Uid strings of players found not to be whitelisted; audio reports from them are dropped
     * early and their process deaths handled separately.
     */
    private List<String> ignoredUids = new ArrayList<>();

    /**
     * Uid to package cache that only ever holds whitelisted packages, so a cache hit implies
     * whitelisted.
     */
    private HashMap<Integer, String> uidPackageMap = new HashMap<>();

    /**
     * 该 registerProcessObserver 接口属于 hide 接口，平台不开放，需要反射获取
     */
    @SuppressLint("ObsoleteSdkInt")
    private void registerProcessObserver() {
        try {
            LogUtils.d(TAG, "registerProcessObserver start");
            Class<?> cls = null;
            Object activityManagerService = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                cls = activityManager.getClass();
                if (cls != null) {
                    Method getServiceMethod = ReflectUtils.findMethod(cls, "getService", new Class[0]);
                    if (getServiceMethod != null) {
                        activityManagerService = ReflectUtils.invokeMethod(null, getServiceMethod, (Object[]) null);
                    }
                }
            } else {
                cls = ReflectUtils.findClass("android.app.ActivityManagerNative");
                if (cls != null) {
                    Method getDefaultMethod = ReflectUtils.findMethod(cls, "getDefault", new Class[0]);
                    if (getDefaultMethod != null) {
                        activityManagerService = ReflectUtils.invokeMethod(null, getDefaultMethod, (Object[]) null);
                    }
                }
            }

            if (activityManagerService != null) {
                Method registerProcessObserverMethod = ReflectUtils.findMethod(activityManagerService.getClass(), "registerProcessObserver", new Class[]{IProcessObserver.class});
                if (registerProcessObserverMethod != null) {
                    ReflectUtils.invokeMethod(activityManagerService, registerProcessObserverMethod, new MixProcessObserver());
                    LogUtils.d(TAG, "registerProcessObserver success!");
                    return;
                }
            }

            LogUtils.d(TAG, "registerProcessObserver failed!");
        } catch (Exception e) {
            LogUtils.e(TAG, "mProcessObserver register error! ");
            LogUtils.e(TAG, "Exception: " + e.getMessage());
        }
    }

    public boolean isLess4GMode() {
        return this.isLess4G;
    }
    /**
     * Same release rule and memory trim as finishHideLandCard, applied to the slide card.
     */
    public void finishHideCard(boolean finishAnyway) {
        LogUtils.d(TAG, "finishHideCard:finishAnyway=" + finishAnyway);
        if (finishAnyway || !DeviceSettingsUtils.isNavigationGestureSideMusic(this) || isKeyguardLocked2()) {
            LogUtils.d(TAG,  "do clear card");
            if (this.musicCardView != null) {
                this.musicCardView.release();
                this.musicCardView = null;
            }
            LockScreenBlurManager.getInstance(this).release();
        }
        try {
            LogUtils.d(TAG, "start release memory");
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstanceMethod = globalClass.getDeclaredMethod("getInstance");
            Object windowManagerGlobal = getInstanceMethod.invoke(null);
            Method wmgTrimMemory = globalClass.getDeclaredMethod("trimMemory", new Class[]{Integer.TYPE});
            wmgTrimMemory.invoke(windowManagerGlobal, new Object[]{Integer.valueOf(80)});
        } catch (Exception e) {
            LogUtils.d(TAG, "release memory error", e);
        }
    }

    /**
     * Without a card, returns fixed defaults plus the current side-gesture setting as 1 or 0.
     */
    public HashMap<String, String> getCardParams() {
        if(musicCardView != null){
            return musicCardView.buildReportParams();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("slip", String.valueOf(1));
            params.put("slip_out", String.valueOf(0));
            params.put("slip_gap", String.valueOf(0));
            params.put("inter_set", String.valueOf(DeviceSettingsUtils.isNavigationGestureSideMusic(this) ? 1 : 0));
            return  params;
        }
    }
    public int getFontSizeLevel() {
        return fontSizeLevel;
    }
    public float getFontScale() {
        return fontScale;
    }

    /**
     * Only onProcessDied does any work; the other callbacks are required by the interface and left
     * empty.
     */
    public class MixProcessObserver extends IProcessObserver.Stub {
        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {}

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        }

        public void onImportanceChanged(int pid, int uid, int importance) {}

        public void onProcessStateChanged(int pid, int uid, int procState) {
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {}

        /**
         * Ignored uids are handled apart: if the uid's package name contains either system UI
         * name, the bind broadcast is sent so the music takeover state is restored, and the method
         * returns for every ignored uid.
         */
        @Override
        public void onProcessDied(final int pid, final int uid) {
            if (ignoredUids.contains(uid + "")) {
                //systemui进程被杀，如果正好正在接管音乐，拔出效果就没有了，手动同步下状态
                if (Objects.requireNonNull(AppUtils.getPackageNameForUid(getApplicationContext(), uid)).contains("com.vivo.systemuiplugin")
                        || Objects.requireNonNull(AppUtils.getPackageNameForUid(getApplicationContext(), uid)).contains("com.android.systemui")) {
                    LogUtils.d(TAG, "XFlip systemui is died");
                    //主动拉活
                    AppUtils.sendCompactServiceBindBroadcast(configContext);
                }
                return;
            }
            // Prefers the cached package, falling back to a fresh lookup for uids never seen
            // playing.
            String processPackageName;
            if (uidPackageMap.get(uid) != null) {
                processPackageName = uidPackageMap.get(uid);
            } else {
                processPackageName = AppUtils.getPackageNameForUid(getApplicationContext(), uid);
            }
            LogUtils.d(TAG, "onProcessDied pid = " + pid + ", uid = " + uid + ", pkg = " + processPackageName);
            // A package is dropped from the playing list only when none of its processes is alive,
            // so one dying process of several is ignored.
            if (!TextUtils.isEmpty(processPackageName)) {
                //处理多进程，如果有其他进程存在，那么不要处理
                if (!AppUtils.isProcessAlive(instance, processPackageName)) {
                    if (playingPackages != null) {
                        playingPackages.remove(processPackageName);
                    }
                    boolean isInWhiteList = AppUtils.isMusicWhiteListed(instance, processPackageName);
                    LogUtils.d(TAG, "isInWhiteList:" + isInWhiteList + ", handler:" + appHandler);
                    //只通知白名单应用
                    if (isInWhiteList) {
                        //这里延迟处理下，避免进程被杀，列表还未处理
                        if (appHandler != null) {
                            //先移除以前还未执行的处理
                            appHandler.removeMessages(7);
                            Message msg = new Message();
                            msg.what = 7;
                            msg.obj = processPackageName;
                            appHandler.sendMessageDelayed(msg,1000);
                        }
                    }
                }
            }
        }
    }
    /**
     * Parses playback reports of the form "TrackState:pid=..;type=..;state=..[;uid=..]", filters
     * them and keeps playingPackages ordered. Example:
     * "TrackState:pid=123;type=1;state=1;uid=10100" yields uid 10100 and state 3, then
     * sendSourceChange with a 100 ms delay.
     */
    private class TrackStateCallback extends AudioFeatures.AudioFeatureCallback {
        TrackStateCallback(Context context, String key, Object cookie) {
            super(context, key, cookie);
        }
        /**
         * Synchronized so reports arriving together update playingPackages and uidPackageMap one
         * at a time; only NumberFormatException is caught, and the method always returns null.
         */
        public synchronized String onCallback(String report, Object cookie) {
            LogUtils.d(TAG, "onCallback arg0=" + report);
            try {
                if (TextUtils.isEmpty(report)) {
                    return null;
                }
                if (!report.startsWith("TrackState:")) {
                    return null;
                }
                // 11 is the length of "TrackState:", so the remainder starts at the first field.
                String state = report.substring(11);
                String[] strValues = state.split(";");
                if (strValues.length >= 3) {
                    String stringPid = strValues[0].split("=")[1];
                    String stringType = strValues[1].split("=")[1];
                    String stringState = strValues[2].split("=")[1];
                    String stringUid;
                    // Without a fourth field the uid is resolved from the pid.
                    if (strValues.length > 3) {
                        stringUid = strValues[3].split("=")[1];
                    } else {
                        stringUid = AppUtils.getUidByPid(getApplicationContext(), Integer.parseInt(stringPid));
                    }
                    int uid = Integer.parseInt(stringUid);
                    if (uid == 1000 || uid == -1) {
                        //system uid, play is system sound，play_sound, video_recording_tones
                        return null;
                    }
                    //过滤双开、分身应用
                    if (UserUtils.getUserType(uid) == 999/*query_clone*/) {
                        LogUtils.d(TAG, "onCallback is clone app");
                        return null;
                    }
                    //过滤已经知道不需要的
                    if (ignoredUids.contains(stringUid)) {
                        return null;
                    }
                    //只拦截当前用户应用
                    if (UserUtils.getCurrentUserId() != currentUserId) {
                        LogUtils.d(TAG, "onCallback is not current user");
                        return null;
                    }
                    int playUid = Integer.parseInt(stringUid);
                    LogUtils.d(TAG, "pid: " + stringPid + ", type: " + stringType + ", state: " + stringState);
                    int trackState = Integer.parseInt(stringState);
                    // Track state 1 is mapped to 3, the value the rest of this class treats as
                    // playing; other values pass through unchanged.
                    if (trackState == 0) {//停止
                        trackState = 0;
                    } else if (trackState == 1) {//播放
                        trackState = 3;
                    }

                    String pkg;
                    boolean isInWhiteList = true;
                    // A cached uid skips the whitelist lookup, since the cache only ever stores
                    // whitelisted packages.
                    if (uidPackageMap.get(playUid) != null) {
                        pkg = uidPackageMap.get(playUid);
                    } else {
                        pkg = AppUtils.getPackageNameForUid(getApplicationContext(), playUid);
                        isInWhiteList = AppUtils.isMusicWhiteListed(getApplicationContext(), pkg);
                    }
                    LogUtils.d(TAG, "processName: " + pkg + ", isWhiteList:" + isInWhiteList);
                    if (isInWhiteList) {
                        if(uidPackageMap.get(playUid) == null) {
                            //只记录白名单应用
                            uidPackageMap.put(playUid, pkg);
                        }
                        if (trackState == 3) {
                            if (playingPackages != null) {
                                //如果列表已存在，那么打乱顺序，把最新播放的应用挪到列表末尾
                                playingPackages.remove(pkg);
                                playingPackages.add(pkg);
                            }
                            // The newest player goes to the end of the list and becomes the source
                            // after a 100 ms debounce.
                            sendSourceChange(pkg, 3, 100, playingPackages.size());
                        } else {
                            if (playingPackages != null) {
                                playingPackages.remove(pkg);
                            }
                            // When nothing is left playing, the stopped package is reported with
                            // state 0 after 200 ms; otherwise the most recent remaining player is
                            // reported as playing after 100 ms.
                            if (playingPackages.size() == 0) {
                                sendSourceChange(pkg, 0, 200, playingPackages.size());
                            } else {
                                //播放
                                sendSourceChange(playingPackages.get(playingPackages.size() - 1), 3, 100, playingPackages.size());
                            }
                        }
                    } else {
                        // Remove then add keeps each uid in the ignore list only once.
                        ignoredUids.remove(stringUid);
                        ignoredUids.add(stringUid);
                    }
                }
            } catch (NumberFormatException e) {
                LogUtils.d(TAG, "AudioFeatureCallback error", e);
            }
            return null;
        }
    }

    /**
     * DeviceStateManager is looked up and called by reflection with the main executor, so
     * deviceStateCallback runs on the main thread; errors are only logged.
     */
    private void registerDeviceStateCallback(Context context) {
        try {
            Class deviceStateManagerClazz = Class.forName("android.hardware.devicestate.DeviceStateManager");
            Class callbackCLazz = Class.forName("android.hardware.devicestate.DeviceStateManager$DeviceStateCallback");
            Object deviceStateManager = context.getSystemService(deviceStateManagerClazz);
            Executor executor = context.getMainExecutor();
            Method configMethod = deviceStateManager.getClass().getMethod("registerCallback", Executor.class, callbackCLazz);
            configMethod.invoke(deviceStateManager, executor, deviceStateCallback);
        } catch (Exception e) {
            LogUtils.i(TAG,"error " + e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Must receive the same deviceStateCallback object that was registered for the unregister call
     * to match.
     */
    private void unregisterDeviceStateCallback(Context context) {
        try {
            Class deviceStateManagerClazz = Class.forName("android.hardware.devicestate.DeviceStateManager");
            Class callbackCLazz = Class.forName("android.hardware.devicestate.DeviceStateManager$DeviceStateCallback");
            Object deviceStateManager = context.getSystemService(deviceStateManagerClazz);
            Method configMethod = deviceStateManager.getClass().getMethod("unregisterCallback", callbackCLazz);
            configMethod.invoke(deviceStateManager, deviceStateCallback);
        } catch (Exception e) {
            LogUtils.i(TAG,"error " + e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Time of the last toast shown while folded and locked, used for the one-second throttle.
     */
    private long lastToastTime = 0;

    /**
     * Non-flip and unfolded flip devices use ToastHelper; folded devices use the system toast on
     * the display context, throttled to one per second while locked. Example: two calls 400 ms
     * apart while folded and locked show only the first.
     */
    public void showToast(String text) {
        if (DeviceInfoUtils.isFlipDevice()) {
            if (!isFolded) {
                ToastHelper.getInstance().showToast(text);
            } else {
                if (AppUtils2.isKeyguardLocked3(this)) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastToastTime < 1000) {
                        return;
                    }
                    // 锁屏状态下用系统的toast
                    ToastUtils.showToast(getDisplayContext(), text);
                    lastToastTime = currentTime;
                } else {
                    // 平铺态显示原生toast
                    Toast.makeText(getDisplayContext(), text, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            ToastHelper.getInstance().showToast(text);
        }
    }
    /**
     * Receives device state changes and feeds the state identifier to onFoldStatusChanged, which
     * sets isFolded and passes the raw status to DeviceInfoUtils.
     */
    DeviceStateManager.DeviceStateCallback deviceStateCallback = new DeviceStateManager.DeviceStateCallback() {
        public void onFoldStatusChanged(int foldStatus) {
            LogUtils.i(TAG, "DeviceStateManagerCallback  onStateChanged  = " + foldStatus);
            isFolded = foldStatus == 0;
            DeviceInfoUtils.setFlipOutsideSmall(instance, foldStatus);
        }

        @Override
        public void onDeviceStateChanged(android.hardware.devicestate.DeviceState state) {
            onFoldStatusChanged(state.getIdentifier());
        }
    };

}
