/*
 * Resolves a "songlist_<tag>" request in two steps that share state through playlistsBySource.
 * handleLoad asks for the tag's top song list and keeps the first list that has a collection id, a
 * creator id, a picture and a name. It remembers those values under the request key and returns a
 * MusicListBaseData with a fixed title and the list's picture. handlePlay later looks that entry
 * up, fetches up to 30 songs of the collection, keeps those with a nonzero mix song id and a hash,
 * and passes their ThirdTrans JSON to the carrier. handlePlay fails with code 2 unless handleLoad
 * has succeeded for the same key since the last release.
 */
package com.zaltatro.kgmusicaidlcop.transmission.musiclist;

import android.app.Application;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.kgmusicaidlcop.KGEngine;
import com.zaltatro.kgmusicaidlcop.RetrofitUtils;
import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.entity.INoProguard;
import com.zaltatro.kgmusicaidlcop.entity.MusicListBaseData;
import com.zaltatro.kgmusicaidlcop.entity.ThirdTrans;
import com.zaltatro.kgmusicaidlcop.utils.Target;
import com.zaltatro.kgmusicaidlcop.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SongListStrategy extends LoadStrategyManager.AbsStrategy<SongListStrategy.SongListDetail> {

    private static final String IDS_PREFIX = "songlist";

    /**
     * Filled by handleLoad and read by handlePlay, keyed by the request's sourceId. A second
     * successful load for the same key replaces the earlier entry.
     */
    HashMap<String, Bean> playlistsBySource = new HashMap<>();

    @Override
    public void release() {
        // After this, every handlePlay fails with code 2 until handleLoad runs again for its key.
        playlistsBySource.clear();
    }

    @Override
    public boolean canHandle(String req) {
        // Needs an underscore in req, as "songlist_5"; otherwise it is not handled. The fields are
        // set even when the prefix does not match.
        String[] pis = req.split("_");
        if (pis.length < 2) {
            return false;
        }
        this.setSourceId(req);
        this.setPrefix(pis[0]);
        this.setId(pis[1]);
        // handleLoad parses the id stored here, so canHandle must run on the same request before
        // it.
        return IDS_PREFIX.equals(getPrefix());
    }

    @Override
    public void handlePlay(String sourceId, final CallBack<String> callBack, KGEngine.Carrier carrier, Application context) {
        final String KEY = sourceId;

        JSONObject params = new JSONObject();
        // The collection comes from an earlier handleLoad rather than from getId, so this method
        // does not depend on the id stored by canHandle.
        Bean bean = playlistsBySource.get(KEY);
        if (null == bean) {
            callBack.onFail(2);
            return;
        }
        try {

            // The list creator's id is sent as userid next to the collection id. Page 1 with size
            // 30 limits the result to the first 30 songs.
            params.put("userid", bean.listCreateGid);
            params.put("type", 0);
            params.put("global_collection_id", bean.globalCollectionId);
            params.put("module", "kgmusicsdk");
            params.put("page", 1);
            params.put("pagesize", 30);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MusicListBaseData.creates().setId(KEY).setTitle("车载歌单").setImgUrl(Tools.changeImg(bean.pic));
        Map<String, Object> filedMap = RetrofitUtils.getFiledMap(context, carrier.getToken(),
                new Target("mediainfo.pubsongs_collection_songlist", 1), params.toString());

        RetrofitUtils.get().create(RetrofitUtils.HttpService.class)
                .getWith256(filedMap, 1)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // An empty SongListDetail stands in when reading or parsing throws, and it
                        // fails isSucceed because its status is 0. The null check covers Gson
                        // returning null for an empty body.
                        SongListDetail songListDetail = new SongListDetail();
                        try {
                            songListDetail = RetrofitUtils.getGson().fromJson(response.body().string(), SongListDetail.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != songListDetail && songListDetail.isSucceed()) {

                            // A success status with no data or info array leaves nothing to play,
                            // and this is reported as 15 rather than 2.
                            if (null == songListDetail.getData()
                                    || null == songListDetail.getData().getInfo()) {
                                callBack.onFail(15);
                                return;
                            }
                            List<SongListDetail.DataBean.InfoBean> list = songListDetail.getData().getInfo();
                            // Drop songs without an id or a hash
                            for (int i = list.size() - 1; i >= 0; i--) {
                                SongListDetail.DataBean.InfoBean s = list.get(i);
                                if (null == s
                                        || 0 == s.getMixsongid()
                                        || null == s.getHash()
                                        ) {
                                    list.remove(i);
                                }
                            }

                            // Code 15 separates a well-formed reply with no playable song from a
                            // failed request, which gives 2.
                            if (list.isEmpty()) {
                                callBack.onFail(15);
                                return;
                            }
                            String s = transLastTypeString(songListDetail);
                            // Unlike RankStrategy, which writes a timestamped pair into the values
                            // map, this class hands the songs to setSongList. The caller receives
                            // only the key.
                            carrier.setSongList(KEY,s);
                            callBack.onSuccess(KEY);
                        } else {
                            callBack.onFail(2);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFail(2);
                    }
                });
    }

    @Override
    public void handleLoad(String sourceId, final CallBack<MusicListBaseData> callBack, KGEngine.Carrier carrier, Application context) {
        // KEY is the id of the returned MusicListBaseData and also the key under which the chosen
        // list is remembered for handlePlay.
        final String KEY = sourceId;
        JSONObject json = new JSONObject();
        try {
            // The tag id stored by canHandle is parsed to an int, so "songlist_5" sends 5; the
            // other fields are fixed for every call.
            json.put("tag_id", Integer.parseInt(getId()));
            json.put("sort", 1);
            json.put("random", 1);
            json.put("number", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.onFail(1);
        }

        Map<String, Object> filedMap = RetrofitUtils.getFiledMap(context, carrier.getToken(),
                new Target("pubsongs.get_tag_songlist_top", 1), json.toString());

        RetrofitUtils.get().create(RetrofitUtils.HttpService.class)
                .getWith256(filedMap, 1)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        SongTag songTag = new SongTag();
                        try {
                            songTag = RetrofitUtils.getGson().fromJson(response.body().string(), SongTag.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A successful status with no data array is treated as a failure.
                        if (null != songTag && songTag.isSucceed() && null != songTag.getData()) {
                            List<SongTag.DataBean> list = songTag.getData();

                            // Drop song lists missing any of the fields needed later
                            for (int i = list.size() - 1; i >= 0; i--) {
                                SongTag.DataBean s = list.get(i);
                                if (null == s.globalCollectionId
                                        || null == s.listCreateGid
                                        || null == s.pic
                                        || null == s.name) {
                                    list.remove(i);
                                }
                            }
                            if (list.isEmpty()) {
                                callBack.onFail(15);
                                return;
                            }
                            // Only the first list that survived the filter is used; any later
                            // lists in the reply are ignored.
                            SongTag.DataBean dataBean = songTag.getData().get(0);

                            // The bean copies the creator id, the collection id and the picture of
                            // that list, which are the values handlePlay reads back.
                            Bean bean = new Bean();
                            bean.listCreateGid = dataBean.getListCreateGid();
                            bean.globalCollectionId = dataBean.getGlobalCollectionId();
                            bean.pic = dataBean.getPic();

                            MusicListBaseData baseData = MusicListBaseData.creates()
                                    .setId(KEY)
                                    .setTitle("车载歌单")
                                    .setImgUrl(Tools.changeImg(dataBean.getPic()));
                            // The bean is stored before onSuccess, so a handlePlay started from
                            // inside the success callback already finds it.
                            playlistsBySource.put(KEY,bean);

                            callBack.onSuccess(baseData);
                        } else {
                            callBack.onFail(2);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callBack.onFail(2);
                    }
                });
    }

    @Override
    public String transLastTypeString(SongListStrategy.SongListDetail base) {
        ThirdTrans thirdTrans = new ThirdTrans();

        List<ThirdTrans.DataBean> dataBeans = new ArrayList<>();
        // Precondition: data and info are non-null, as handlePlay checks before calling.
        List<SongListDetail.DataBean.InfoBean> songList = base.getData().getInfo();
        // The try encloses the whole loop, so an exception ends the conversion and keeps only the
        // songs already added. RankStrategy instead skips just the failing song.
        try {
            for (int i = 0; i < songList.size(); i++) {
                ThirdTrans.DataBean dataBean = new ThirdTrans.DataBean();
                dataBean.setMixId(songList.get(i).getMixsongid() + "");
                dataBean.setHash(songList.get(i).getHash());
                String[] n = Tools.disposeSongDisplayName(songList.get(i).getName());
                String songName = n[1];
                String singerName = n[0];

                dataBean.setSongName(songName);
                dataBean.setSinger(singerName);
                dataBeans.add(dataBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        thirdTrans.setDataBeans(dataBeans);
        return RetrofitUtils.getGson().toJson(thirdTrans);
    }

    /**
     * Gson model of the collection song list reply. Missing int fields stay 0, which isSucceed
     * treats as failure.
     */
    static class SongListDetail implements INoProguard {

        @SerializedName("data")
        private DataBean data;
        @SerializedName("error_code")
        private int errorCode;
        @SerializedName("status")
        private int status;

        public DataBean getData() {
            return data;
        }

        public boolean isSucceed() {
            return status == 1 && errorCode == 0;
        }

        public void setData(DataBean data) {
            this.data = data;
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

        static class DataBean implements INoProguard {

            @SerializedName("info")
            private List<InfoBean> info;

            public List<InfoBean> getInfo() {
                return info;
            }

            public void setInfo(List<InfoBean> info) {
                this.info = info;
            }

            /**
             * One song of the collection; name is the text handed to disposeSongDisplayName to get
             * the singer and the title.
             */
            public static class InfoBean implements INoProguard {

                @SerializedName("name")
                private String name;
                @SerializedName("hash")
                private String hash;
                @SerializedName("mixsongid")
                private int mixsongid;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getHash() {
                    return hash;
                }

                public void setHash(String hash) {
                    this.hash = hash;
                }

                public int getMixsongid() {
                    return mixsongid;
                }

                public void setMixsongid(int mixsongid) {
                    this.mixsongid = mixsongid;
                }
            }
        }
    }

    /**
     * Gson model of the tag's top song list reply: a status pair plus a plain array of song lists,
     * with no wrapping object.
     */
    static class SongTag implements INoProguard {

        @SerializedName("error_code")
        private int errorCode;
        @SerializedName("status")
        private int status;
        @SerializedName("data")
        private List<DataBean> data;

        public boolean isSucceed() {
            return status == 1 && errorCode == 0;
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

        /**
         * One song list of a tag; handleLoad keeps it only when all four fields are present.
         */
        static class DataBean implements INoProguard {

            @SerializedName("global_collection_id")
            private String globalCollectionId;
            @SerializedName("list_create_gid")
            private String listCreateGid;
            @SerializedName("name")
            private String name;
            @SerializedName("pic")
            private String pic;

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getGlobalCollectionId() {
                return globalCollectionId;
            }

            public void setGlobalCollectionId(String globalCollectionId) {
                this.globalCollectionId = globalCollectionId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getListCreateGid() {
                return listCreateGid;
            }

            public void setListCreateGid(String listCreateGid) {
                this.listCreateGid = listCreateGid;
            }
        }
    }

    /**
     * A non-static inner class, so each instance is tied to the strategy that created it. It holds
     * the three strings copied from the chosen list for handlePlay.
     */
    class Bean {
        String globalCollectionId;
        String listCreateGid;
        String pic;
    }
}
