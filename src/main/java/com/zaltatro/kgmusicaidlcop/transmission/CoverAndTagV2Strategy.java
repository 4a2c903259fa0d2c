/*
 * Fetches a song's album cover and filtered tags asynchronously from a remote media-info endpoint
 * and reports them through LoadResult. getKmrData builds a JSON body with the song's hash and
 * sends it through RetrofitUtils. It parses the reply into KmrBean with Gson and hands the data
 * entries to filterUsefulTags, which keeps only tags whose id is in moodSet. The static requesting
 * set, shared by all callers and threads, holds a key per song while its request is in flight. A
 * repeated call is therefore dropped until the response or failure callback removes that key.
 */
package com.zaltatro.kgmusicaidlcop.transmission;

import android.app.Application;
import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.kgmusicaidlcop.KGEngine;
import com.zaltatro.kgmusicaidlcop.RetrofitUtils;
import com.zaltatro.kgmusicaidlcop.entity.Data;
import com.zaltatro.kgmusicaidlcop.entity.INoProguard;
import com.zaltatro.kgmusicaidlcop.entity.TagBean;
import com.zaltatro.kgmusicaidlcop.utils.KGLog;
import com.zaltatro.kgmusicaidlcop.utils.Target;
import com.zaltatro.kgmusicaidlcop.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverAndTagV2Strategy {

    private static final String TAG = "CoverAndTagV2Strategy";

    /**
     * Receives the outcome of one getKmrData call: onFail gets 101 when the server reports failure
     * and 2 for transport or parsing errors. On success, onCoverGet and onTagsGet are each called
     * only when there is something to report, so a call may end with no callback at all.
     */
    public interface LoadResult {
        void onFail(int errCode);

        void onCoverGet(String coverUrl);

        void onTagsGet(List<TagBean> list);
    }

    /**
     * Holds keys of the form mid + "__" + mixSongID for requests in flight. It is synchronized
     * because the contains and add in getKmrData and the remove in the Retrofit callback can run
     * on different threads.
     */
    private static final Set<String> requesting = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Tag ids accepted by filterUsefulTags; tags with any other id are dropped.
     */
    private static final Set<Integer> moodSet;

    static {
        moodSet = new HashSet<>();
        moodSet.add(1697);
        moodSet.add(1698);
        moodSet.add(1699);
        moodSet.add(1701);
        moodSet.add(1702);
        moodSet.add(1703);
        moodSet.add(1704);
        moodSet.add(1705);
        moodSet.add(1706);
        moodSet.add(1707);
        moodSet.add(1708);
        moodSet.add(1709);
        moodSet.add(1710);
        moodSet.add(1711);
        moodSet.add(1713);
        moodSet.add(1714);
        moodSet.add(1729);
        moodSet.add(1769);
        moodSet.add(1868);
        moodSet.add(1869);
        moodSet.add(1870);
        moodSet.add(1871);
    }

    public static void getKmrData(final Data.Song song, KGEngine.Carrier carrier,
                                  Application application, final LoadResult callBack) {
        final String mixId = song.getMid();
        // A song without a mid returns silently, with no LoadResult call.
        if (TextUtils.isEmpty(mixId)) {
            return;
        }
        final String set_key = song.getMid() + "__" + song.getMixSongID();
        // A duplicate request for the same mid and mix song id also returns without any callback;
        // only the first caller hears the result.
        if (requesting.contains(set_key)) {
            KGLog.d(TAG, "this hash is requesting, not start request");
            return;
        }
        requesting.add(set_key);
        JSONObject json = new JSONObject();
        JSONObject jsondata = new JSONObject();
        JSONArray jsondataarry = new JSONArray();
        // Request body: {"fields": "album_info,authors.base,tags", "data": [{"entity_id": 0,
        // "hash": mid}]}, so the song's mid is sent as the hash.
        try {
            jsondata.put("entity_id", 0);
            jsondata.put("hash", mixId);
            jsondataarry.put(jsondata);
            json.put("fields", "album_info,authors.base,tags");
            json.put("data", jsondataarry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> map = RetrofitUtils.getFiledMap(application, carrier.getToken(), new Target("mediainfo.v2kmr_audio", 2), json.toString());
        KGLog.d(TAG, "getKmrData: "+ mixId);
        // enqueue runs the request asynchronously, so getKmrData returns before either callback
        // fires.
        RetrofitUtils.get().create(RetrofitUtils.HttpService.class).getWith256(map, 1)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> bCall, Response<ResponseBody> resBody) {
                        KGLog.d(TAG, "getKmrData: succeed: "+ mixId);
                        KmrBean kmrBean = new KmrBean();
                        try {
                            // A null body or null data list throws here or in the loop and is
                            // reported as onFail(2), like any exception from parsing or from the
                            // LoadResult calls inside this try.
                            kmrBean = RetrofitUtils.getGson().fromJson(resBody.body().string(), KmrBean.class);
                            if (kmrBean.isSucceed()) {
                                KGLog.d(TAG, "getKmrData: parse: "+ mixId);
                                String coverUrl = "";
                                List<TagBean> tagList = null;
                                // Scans entries in order; an entry with album info or tags
                                // replaces the earlier cover or tag list. The loop stops at the
                                // first entry after which the cover is non-empty and a tag list
                                // exists, even if that list filtered down to empty.
                                for (int j = 0; j < kmrBean.getData().size(); j++) {
                                    KmrBean.DataBean dataBean = kmrBean.getData().get(j);
                                    if (dataBean.getAlbumInfo() != null) {
                                        coverUrl = dataBean.getAlbumInfo().getCover();
                                    }
                                    if (dataBean.getTags() != null) {
                                        List<KmrBean.DataBean.TagsBean> tags = dataBean.getTags();
                                        tagList = filterUsefulTags(mixId, tags);
                                    }
                                    if (!TextUtils.isEmpty(coverUrl) && tagList != null) {
                                        break;
                                    }
                                }
                                if (!TextUtils.isEmpty(coverUrl)) {
                                    callBack.onCoverGet(Tools.changeImg(coverUrl));
                                }
                                // An empty filtered list is not reported, so onTagsGet always
                                // receives at least one tag.
                                if (tagList != null && tagList.size() > 0) {
                                    callBack.onTagsGet(tagList);
                                }
                            } else {
                                callBack.onFail(101);
                            }
                        } catch (Exception e) {
                            callBack.onFail(2);
                            e.printStackTrace();
                        }
                        // Runs after both success and caught failures, so the key is released and
                        // the song can be requested again.
                        onEnd();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> bCall, Throwable t) {
                        KGLog.d(TAG, "getKmrData: failed");
                        callBack.onFail(2);
                        onEnd();
                    }

                    public void onEnd() {
                        requesting.remove(set_key);
                    }
                });

    }

    /**
     * Builds a TagBean from each tag whose id is in moodSet, is non-zero and has a non-empty name,
     * keeping server order. Example: [{id:1697, name:"a"}, {id:5, name:"b"}] yields one TagBean
     * with id 1697 and text "a". A null list gives an empty result.
     */
    private static List<TagBean> filterUsefulTags(String mixId, List<KmrBean.DataBean.TagsBean> tags) {
        List<TagBean> selected = new ArrayList<>();
        if (tags != null) {
            KGLog.d(TAG, "hash: "+ mixId + "\n" + tags.toString());
            for (KmrBean.DataBean.TagsBean bean : tags) {
                if (moodSet.contains(bean.getId()) && bean.getId() != 0 && !TextUtils.isEmpty(bean.getName())) {
                    TagBean tagBean = new TagBean();
                    tagBean.setTagId(bean.getId());
                    tagBean.setTxt(bean.getName());
                    selected.add(tagBean);
                }
            }
        }
        KGLog.d(TAG, "hash: "+ mixId + " filter \n" + selected.toString());
        return selected;
    }

    /**
     * Gson model of the response; the SerializedName annotations fix the JSON keys, so renaming a
     * Java field does not change parsing.
     */
    public static class KmrBean implements INoProguard {
        @SerializedName("data")
        private List<DataBean> data;
        @SerializedName("error_code")
        private int errorCode;
        @SerializedName("msg")
        private String msg;
        @SerializedName("status")
        private int status;

        /**
         * Success needs both status 1 and error_code 0. A missing key leaves the int at 0, so a
         * reply without status counts as failure.
         */
        public boolean isSucceed() {
            return status == 1 && errorCode ==0;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean implements INoProguard {
            /**
             * Maps the JSON key "__status", which is separate from the top-level "status".
             */
            @SerializedName("__status")
            private int status;
            @SerializedName("album_info")
            private AlbumInfoBean albumInfo;
            @SerializedName("tags")
            private List<TagsBean> tags;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public AlbumInfoBean getAlbumInfo() {
                return albumInfo;
            }

            public void setAlbumInfo(AlbumInfoBean albumInfo) {
                this.albumInfo = albumInfo;
            }

            public List<TagsBean> getTags() {
                return tags;
            }

            public void setTags(List<TagsBean> tags) {
                this.tags = tags;
            }

            public static class TagsBean implements INoProguard {
                @SerializedName("id")
                private int id;
                @SerializedName("name")
                private String name;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                @Override
                public String toString() {
                    return "TagsBean{" +
                            "id=" + id +
                            ", name='" + name + '\'' +
                            '}';
                }
            }

            public static class AlbumInfoBean implements INoProguard {
                @SerializedName("cover")
                private String cover;

                public String getCover() {
                    return cover;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }
            }
        }
    }
}
