/*
 * Public entry point of the SDK. One lazily created instance serves every API facet and forwards
 * each call, unchanged, to a KGEngine obtained in its constructor. Callers get it through
 * getInstance, and the get...Api accessors all return that same shared object typed as the
 * narrower interface. No method adds logic of its own except setLogEnable, which toggles the
 * static KGLog.DEBUG flag instead of reaching the engine. Results, callbacks and listener handling
 * therefore follow whatever KGEngine does.
 */
package com.zaltatro.kgmusicaidlcop;

import android.app.Application;
import android.content.Context;

import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.callback.Connection;
import com.zaltatro.kgmusicaidlcop.callback.IBasePlayInfoChangeListener;
import com.zaltatro.kgmusicaidlcop.callback.IBasePlayStateChangeListener;
import com.zaltatro.kgmusicaidlcop.entity.Data;
import com.zaltatro.kgmusicaidlcop.entity.LocalList;
import com.zaltatro.kgmusicaidlcop.entity.MusicListBaseData;
import com.zaltatro.kgmusicaidlcop.entity.PageList;
import com.zaltatro.kgmusicaidlcop.interfaces.IAccountApi;
import com.zaltatro.kgmusicaidlcop.interfaces.IInfoFlowApi;
import com.zaltatro.kgmusicaidlcop.interfaces.IPlayControlApi;
import com.zaltatro.kgmusicaidlcop.interfaces.IPlayInfoApi;
import com.zaltatro.kgmusicaidlcop.interfaces.ISearchApi;
import com.zaltatro.kgmusicaidlcop.interfaces.KgMapSdk;
import com.zaltatro.kgmusicaidlcop.interfaces.VipService;
import com.zaltatro.kgmusicaidlcop.utils.KGLog;
import com.zaltatro.kgmusicaidlcop.utils.PlayMode;

/**
 * <pre>
 *     desc   : KgSdk 核心类，做创建实例、对外API输出
 * </pre>
 */

public class KGCommonSdk implements ICommonApi, KgMapSdk {

    /**
     * Only the first caller's context matters; later calls return the existing instance and ignore
     * their context.
     */
    public static KgMapSdk getInstance(Context context) {
        // Double-checked lazy creation: the unlocked read skips the lock once the instance exists,
        // and the second check inside the lock keeps two racing threads from both constructing
        // one. The volatile field makes the finished object visible to other threads.
        if (sInstance == null) synchronized (KGCommonSdk.class) {
            if (sInstance == null) {
                // The application context is used rather than the given context, so the singleton
                // holds no Activity. The cast requires getApplicationContext to return an
                // Application.
                sInstance = new KGCommonSdk((Application) context.getApplicationContext());
            }
        }
        return sInstance;
    }

    /**
     * All six accessors return the static singleton rather than this, so they give the object
     * created by getInstance. Before getInstance has run, sInstance is null and they return null.
     */
    @Override
    public IAccountApi getAccountApi() {
        return sInstance;
    }

    @Override
    public IInfoFlowApi getInfoFlowApi() {
        return sInstance;
    }

    @Override
    public IPlayControlApi getPlayControlApi() {
        return sInstance;
    }

    @Override
    public IPlayInfoApi getPlayInfoApi() {
        return sInstance;
    }

    @Override
    public ISearchApi getSearchApi() {
        return sInstance;
    }

    @Override
    public VipService getVipService() {
        return sInstance;
    }

    private KGEngine kgEngine;
    private static volatile KGCommonSdk sInstance;

    /**
     * Constructing directly does not set sInstance. The engine comes from KGEngine.getInstance
     * with the given application.
     */
    public KGCommonSdk(Application application) {
        kgEngine = KGEngine.getInstance(application);
    }

    /**
     * Returns the engine's int status unchanged.
     */
    @Override
    public int init(Application application) {
        return kgEngine.init(application);
    }


    @Override
    public void addPkgName(String pkgName) {
        kgEngine.addPkgName(pkgName);
    }

    /**
     * The two askAuthority overloads pass their strings to the engine in different orders: this
     * one sends pkgName then hashIdentify, while the overload below sends hashIdentify then
     * packageName plus a forceRefresh flag.
     */
    @Override
    public void askAuthority(String pkgName, String hashIdentify, Connection connection) {
        kgEngine.askAuthority(pkgName, hashIdentify, connection);
    }

    /**
     * 申请权限
     */
    @Override
    public void askAuthority(String hashIdentify, String packageName, Connection connection, boolean forceRefresh) {
        kgEngine.askAuthority(hashIdentify, packageName, connection, forceRefresh);
    }

    /**
     * 当前播放的歌曲信息。
     */
    @Override
    public Data.Song getCurMusic() {
        return kgEngine.getCurMusic();
    }

    @Override
    public int collectMusic() {
        return kgEngine.collectMusic();
    }

    @Override
    public boolean isCollection() {
        return kgEngine.isCollection();
    }

    @Override
    public long getSongTime() {
        return kgEngine.getSongTime();
    }

    @Override
    public void getSongListById(String id, CallBack<MusicListBaseData> callBack) {
        kgEngine.getSongListById(id, callBack);
    }

    @Override
    public void playSongById(String id, CallBack<Integer> callBack) {
        kgEngine.playSongById(id, callBack);
    }

    @Override
    public void playSongById(String id, CallBack<Integer> callBack, final int index) {
        kgEngine.playSongById(id, callBack, index);
    }

    @Override
    public void getLocalPage(CallBack<LocalList> callBack, final int pageSize) {
        kgEngine.getLocalPage(callBack, pageSize);
    }

    @Override
    public void playLocalAll(CallBack<Integer> callBack) {
        kgEngine.playLocalAll(callBack);
    }

    @Override
    public void playLocalAll(CallBack<Integer> callBack, final int index) {
        kgEngine.playLocalAll(callBack, index);
    }

    @Override
    public void playLocalPage(CallBack<Integer> callBack, int page, final int index) {
        kgEngine.playLocalPage(callBack, page, index);
    }

    @Override
    public boolean isSupportPlay() {
        return kgEngine.isSupportPlay();
    }

    @Override
    public boolean isPlaying() {
        return kgEngine.isPlaying();
    }

    @Override
    public int play() {
        return kgEngine.play();
    }

    @Override
    public int pause() {
        return kgEngine.pause();
    }

    @Override
    public int next() {
        return kgEngine.next();
    }

    @Override
    public int previous() {
        return kgEngine.previous();
    }

    @Override
    public PlayMode getPlayMode() {
        return kgEngine.getPlayMode();
    }

    @Override
    public int loopPlayMode() {
        return kgEngine.loopPlayMode();
    }

    @Override
    public void syncPlayInfo() {
        kgEngine.syncPlayInfo();
    }

    @Override
    public int[] getIndexInPage() {
        return kgEngine.getIndexInPage();
    }

    @Override
    public int playIndex(int page, int index) {
        return kgEngine.playIndex(page, index);
    }

    @Override
    public void getCurPage(CallBack<PageList> callBack) {
        kgEngine.getCurPage(callBack);
    }

    @Override
    public void getTargetPage(final CallBack<PageList> callBack, final int p) {
        kgEngine.getTargetPage(callBack, p);
    }

    @Override
    public int seek(int millis) {
        return kgEngine.seek(millis);
    }

    @Override
    public int seekIndex(long x) {
        return kgEngine.seekIndex(x);
    }

    @Override
    public void registerPlayInfoListener(IBasePlayInfoChangeListener infoChangeListener) {
        kgEngine.registerPlayInfoListener(infoChangeListener);
    }

    @Override
    public void unRegisterPlayInfoListener(IBasePlayInfoChangeListener infoChangeListener) {
        kgEngine.unRegisterPlayInfoListener(infoChangeListener);
    }

    @Override
    public void registerPlayStateListener(IBasePlayStateChangeListener stateChangeListener) {
        kgEngine.registerPlayStateListener(stateChangeListener);
    }

    @Override
    public void unRegisterPlayStateListener(IBasePlayStateChangeListener stateChangeListener) {
        kgEngine.unRegisterPlayStateListener(stateChangeListener);
    }

    @Override
    public void getLyric() {
        kgEngine.getLyric();
    }

    @Override
    public void release() {
        kgEngine.release();
    }

    /**
     * Only this method bypasses the engine: it writes the static KGLog.DEBUG flag, so the change
     * is process-wide rather than per instance.
     */
    @Override
    public void setLogEnable(boolean enable) {
        KGLog.DEBUG = enable;
    }

    /**
     * The query arrives as a JSON string and is passed through untouched; the Integer delivered to
     * the callback comes from the engine.
     */
    @Override
    public void search(String jsonStr, CallBack<Integer> callBack) {
        kgEngine.search(jsonStr, callBack);
    }



    @Override
    public void queryCommonInfo(String cmd, String boundId, CallBack<Object> callBack) {
        kgEngine.queryCommonInfo(cmd, boundId, callBack);
    }

    @Override
    public void executeUrl(String url, CallBack<Object> callBack) {
        kgEngine.executeUrl(url, callBack);
    }
}
