/*
 * Fetches lyric text for a song in two asynchronous steps against a remote media-info service. A
 * search by hash and a "singer-title" keyword yields candidates, and the accesskey and id of the
 * first non-null candidate drive a download. The download's content is decoded with the charset
 * named in the reply. Outcomes go to two listeners: the per-call onGetLyricCallback, and the
 * shared ListenerManager through notifyLyric, which receives the lyric text, or an empty string on
 * error. Two static sets record in-flight search and download keys, so a repeat request for the
 * same key is dropped until the earlier one ends.
 */
package com.zaltatro.kgmusicaidlcop.transmission;

import android.app.Application;
import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.zaltatro.kgmusicaidlcop.KGEngine;
import com.zaltatro.kgmusicaidlcop.ListenerManager;
import com.zaltatro.kgmusicaidlcop.RetrofitUtils;
import com.zaltatro.kgmusicaidlcop.entity.Data;
import com.zaltatro.kgmusicaidlcop.entity.INoProguard;
import com.zaltatro.kgmusicaidlcop.utils.KGLog;
import com.zaltatro.kgmusicaidlcop.utils.Target;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LyricQueryStrategy {
    private static final String TAG = "LyricQueryStrategy";
    public static final String IDS_PREFIX = "lyricquery";
    public static final String SOURCE_AUTO = "SOURCE_AUTO";
    public static final String SOURCE_MANUAL = "SOURCE_MANUAL";
    /**
     * Shared across all calls and wrapped so that each contains, add and remove is synchronized; a
     * key is added before its request is enqueued and removed in that request's onEnd.
     */
    private static final Set<String> requestingSearch = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> requestingDownload = Collections.synchronizedSet(new HashSet<String>());

    public static void getLyric(final String source, final Data.Song curSong, final KGEngine.Carrier carrier, final Application context,
                                final ListenerManager listenerManager, final onGetLyricCallback callback) {
        // The song's mid serves as the hash for the search body and for every error and lyric
        // report.
        final String hash = curSong.getMid();
        if (TextUtils.isEmpty(hash)) {
            KGLog.d(TAG, "getLyric: empty hash,return");
            callback.onError(-1, "getLyric: empty hash, return", hash);
            listenerManager.notifyLyric(source, -1, "getLyric: empty hash, return", hash, "");
            return;
        }

        // Keys on hash plus mix song id: hash "ab12" with mix id 55 gives "ab12__55", so the same
        // hash under another mix id is searched separately.
        final String searchKey = hash + "__" + curSong.getMixSongID();
        // A duplicate returns without calling callback or listenerManager; the caller hears only
        // from the request already running.
        if (requestingSearch.contains(searchKey)) {
            KGLog.d(TAG, "this hash is requesting, not start request");
            return;
        }
        requestingSearch.add(searchKey);
        JSONObject md = new JSONObject();
        try {
            md.put("ver", 1);
            md.put("hash", curSong.getMid());
            // The keyword is the singer name, a dash, then the song name, e.g. "Singer-Title". An
            // exception while building md is only printed, and the search goes ahead with the
            // fields put so far.
            md.put("keyword", curSong.getSinger().getName() + "-" + curSong.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> filedMap = RetrofitUtils.getFiledMap(context, carrier.getToken(), new Target("mediainfo.lyrics_search", 1), md.toString());
        KGLog.d(TAG, "getLyric: search " + curSong.getMid());
        RetrofitUtils.getV2().create(RetrofitUtils.HttpService.class).getWith256(filedMap, 1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                KGLog.d(TAG, "getLyric: search succeed " + curSong.getMid());
                try {
                    final LyricSearch LyricSearch = RetrofitUtils.getGson().fromJson(response.body().string(), LyricSearch.class);
                    // A reply with no candidates array ends the search here without notifying
                    // callback or listenerManager.
                    List<LyricSearch.CandidatesBean> candidates = LyricSearch.getCandidates();
                    if (candidates == null) {
                        onEnd();
                        return;
                    }
                    LyricSearch.CandidatesBean candidatesBean = null;
                    // Picks the first non-null candidate, so [null, c2, c3] yields c2; an empty
                    // list, or one holding only nulls, leaves it null and reports "getLyric:
                    // empty".
                    for (LyricSearch.CandidatesBean candidate : candidates) {
                        candidatesBean = candidate;
                        if (candidatesBean != null) {
                            break;
                        }
                    }
                    if (candidatesBean != null) {
                        KGLog.d(TAG, "getLyric: download " + curSong.getMid());
                        // The search key stays registered until onEnd below, so the download
                        // starts while the search is still marked in flight.
                        downloadLyric(source, candidatesBean.getAccesskey(), candidatesBean.getId(), carrier, context, hash, listenerManager, callback);
                    } else {
                        callback.onError(-1, "getLyric: empty", hash);
                        listenerManager.notifyLyric(source, -1, "getLyric: empty", hash, "");
                        KGLog.d(TAG, "getLyric: empty " + curSong.getMid());
                    }
                } catch (Exception e) {
                    callback.onError(-1, "getLyric: search failed" + e.getMessage(), hash);
                    listenerManager.notifyLyric(source, -1, "getLyric: search failed" + e.getMessage(), hash, "");
                    KGLog.d(TAG, "getLyric: empty " + e.getMessage());
                    e.printStackTrace();
                }
                onEnd();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                KGLog.d(TAG, "getLyric: search failed " + curSong.getMid());
                callback.onError(-1, "getLyric: search failed" + t.getMessage(), hash);
                listenerManager.notifyLyric(source, -1, "getLyric: search failed" + t.getMessage(), hash, "");
                t.printStackTrace();
                onEnd();
            }

            // Runs once on every exit path of both callbacks and releases the key, so the same
            // song can be searched again.
            public void onEnd() {
                requestingSearch.remove(searchKey);
            }
        });
    }


    /**
     * Called from the search step with a candidate's accesskey and id; the lyric is reported only
     * through callback and listenerManager, never returned.
     */
    public static void downloadLyric(final String source, String accesskey, final int id, final KGEngine.Carrier carrier, Application context,
                                     final String hash, final ListenerManager listenerManager, final onGetLyricCallback callback) {
        // A null accesskey returns here without notifying anyone.
        if (accesskey == null) {
            return;
        }
        // For example, accesskey "k9" and id 7 give "k9__7".
        final String downloadKey = accesskey + "__"+id;
        if (requestingDownload.contains(downloadKey)) {
            KGLog.d(TAG, "this lyric download is requesting, not start request");
            // Unlike a duplicate search, a duplicate download is reported to callback with code 8,
            // but not to listenerManager.
            callback.onError(8, "this lyric download is requesting, not start request", hash);
            return;
        }
        requestingDownload.add(downloadKey);
        JSONObject md = new JSONObject();
        try {
            md.put("ver", 1);
            md.put("id", id);
            md.put("accesskey", accesskey);
            md.put("fmt", "lrc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> filedMap = RetrofitUtils.getFiledMap(context, carrier.getToken(), new Target("mediainfo.lyrics_download", 1), md.toString());
        RetrofitUtils.getV2().create(RetrofitUtils.HttpService.class).getWith256(filedMap, 1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LyricBean lyricBean = RetrofitUtils.getGson().fromJson(response.body().string(), LyricBean.class);
                    // Charset.forName throws for a null or unsupported name. That exception, like
                    // any thrown during decoding or parsing, is caught below and only printed, and
                    // onEnd still runs.
                    String content = new String(Base64Util.decode(lyricBean.getContent()), Charset.forName(lyricBean.getCharset()));
                    // onSuccess carries no text; the decoded lyric reaches listeners only through
                    // notifyLyric with code 0.
                    callback.onSuccess();
                    if (!TextUtils.isEmpty(content)) {
                        listenerManager.notifyLyric(source, 0, "success", hash, content);
                    } else {
                        listenerManager.notifyLyric(source, 0, "success", hash, content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onEnd();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                KGLog.d(TAG, "downloadLyric: failed " + hash);
                callback.onError(-1, "downloadLyric: failed " + t.getMessage(), hash);
                listenerManager.notifyLyric(source, -1, "downloadLyric: failed "+t.getMessage(), hash, "");
                onEnd();
            }

            // Frees the download key after either outcome, so the same accesskey and id can be
            // fetched again.
            public void onEnd() {
                requestingDownload.remove(downloadKey);
            }
        });
    }


    /**
     * Per-request listener. onError receives a code (-1 for search or download errors, 8 for a
     * duplicate download), a message and the song hash.
     */
    public interface onGetLyricCallback {
        void onSuccess();

        void onError(int error_code, String msg, String hash);
    }

    /**
     * None of the fields carries SerializedName, so Gson binds them by their Java names, and
     * renaming a field breaks the mapping to the reply's keys.
     */
    public static class LyricSearch implements INoProguard {

        private String info;
        private int errcode;
        private int expire;
        private String keyword;
        private List<CandidatesBean> candidates;

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public int getErrcode() {
            return errcode;
        }

        public void setErrcode(int errcode) {
            this.errcode = errcode;
        }

        public List<CandidatesBean> getCandidates() {
            return candidates;
        }

        public void setCandidates(List<CandidatesBean> candidates) {
            this.candidates = candidates;
        }

        /**
         * Supplies the accesskey and id that downloadLyric needs to request this candidate's
         * lyric.
         */
        public static class CandidatesBean implements INoProguard {

            private String accesskey;
            private int krctype;
            private String singer;
            private int adjust;
            private int id;
            private String nickname;
            private int duration;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getAccesskey() {
                return accesskey;
            }

            public void setAccesskey(String accesskey) {
                this.accesskey = accesskey;
            }

        }
    }

    /**
     * Download reply: content is passed through Base64Util.decode, and charset names the encoding
     * used to turn the resulting bytes into a String.
     */
    public static class LyricBean implements INoProguard {

        private String content;
        private String info;
        private int status;
        private String charset;
        private String fmt;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCharset() {
            return charset;
        }

        public void setCharset(String charset) {
            this.charset = charset;
        }

        public String getFmt() {
            return fmt;
        }

        public void setFmt(String fmt) {
            this.fmt = fmt;
        }
    }
}
