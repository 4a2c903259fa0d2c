/*
 * Picks the strategy that loads or plays a music source, based on its string id. One shared
 * instance builds the rank, radio and song-list strategies, plus the liked strategy when
 * BuildConfig.withLiked is set, and getStrategy asks them in that order. Strategies keep the
 * parsed id as instance state, so the returned object carries the values from its own canHandle
 * call.
 */
package com.zaltatro.kgmusicaidlcop.transmission.musiclist;

import android.app.Application;
import android.text.TextUtils;

import com.zaltatro.kgmusicaidlcop.BuildConfig;
import com.zaltatro.kgmusicaidlcop.KGEngine;
import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.entity.MusicListBaseData;

import java.util.ArrayList;
import java.util.List;

public class LoadStrategyManager {

    static public LoadStrategyManager sInstance = new LoadStrategyManager();

    List<LoadStrategyManager.AbsStrategy> strategies = new ArrayList<>();

    public LoadStrategyManager() {
        RankStrategy rankStrategy= new RankStrategy();
        RadioStrategy radioStrategy= new RadioStrategy();
        SongListStrategy songListStrategy = new SongListStrategy();
        strategies.add(rankStrategy);
        strategies.add(radioStrategy);
        strategies.add(songListStrategy);
        if (BuildConfig.withLiked) {
            LikedStrategy likedStrategy = new LikedStrategy();
            strategies.add(likedStrategy);
        }

    }


    /**
     * Returns the first strategy whose canHandle accepts the id, or null for a null, empty or
     * unmatched id. Each canHandle called along the way may overwrite that strategy's stored
     * fields.
     */
    public AbsStrategy getStrategy(String sourceId) {
        if (TextUtils.isEmpty(sourceId))
            return null;
        for (AbsStrategy s : strategies) {
            if (s.canHandle(sourceId))
                return s;
        }
        return null;
    }

    public void release() {
        for (int i = 0; i < strategies.size(); i ++) {
            strategies.get(i).release();
        }
    }




    /**
     * Base for strategies typed by the reply model T that they turn into carrier JSON. In the
     * shown subclasses sourceId, prefix and id are filled by canHandle and read back by the
     * handlers.
     */
    public static abstract class AbsStrategy <T> {
        String sourceId;
        String prefix;
        String id;

        /**
         * Reads the page from the text after the last "_". "collection_1_3" gives 3. "abc" has no
         * "_", so the whole text is parsed, fails and gives 1. "x_0" and "x_-2" are raised to 1.
         */
        public int getPageIndex(String sourceId) {
            if (TextUtils.isEmpty(sourceId)) {
                return 1;
            }
            int page = 1;
            try {
                page = Integer.parseInt(sourceId.substring(sourceId.lastIndexOf("_") + 1));
            } catch (Exception e) {
                // no numeric suffix: first page
            }
            return Math.max(page, 1);
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public abstract boolean canHandle(String sourceId);

        public abstract void handlePlay(String sourceId, CallBack<String> back, KGEngine.Carrier carrier, Application application);

        public abstract void handleLoad(String sourceId, CallBack<MusicListBaseData> back, KGEngine.Carrier carrier, Application application);

        public abstract String transLastTypeString(T type);

        public void release() {}
    }



}
