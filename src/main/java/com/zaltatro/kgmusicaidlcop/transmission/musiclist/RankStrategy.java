/*
 * Resolves a "rank_<id>" request into a chart. handleLoad fetches the chart's name and cover and
 * returns them as a MusicListBaseData. handlePlay fetches up to 30 of the chart's songs, keeps
 * those with an album audio id, a 128-bit hash and a filename, and stores them as ThirdTrans JSON
 * in the carrier. canHandle must run first on the same request, because both handlers read the id
 * it stores in the strategy's fields rather than parsing sourceId. Failures reach the CallBack as
 * 2 for a failed request or status, and as 15 when no usable song remains. Rank and RankBase are
 * Gson models of the two endpoints' replies.
 */
package com.zaltatro.kgmusicaidlcop.transmission.musiclist;

import android.app.Application;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.kgmusicaidlcop.KGEngine;
import com.zaltatro.kgmusicaidlcop.Pair;
import com.zaltatro.kgmusicaidlcop.RetrofitUtils;
import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.entity.INoProguard;
import com.zaltatro.kgmusicaidlcop.entity.MusicListBaseData;
import com.zaltatro.kgmusicaidlcop.entity.ThirdTrans;
import com.zaltatro.kgmusicaidlcop.utils.Target;
import com.zaltatro.kgmusicaidlcop.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed on Rank so that transLastTypeString receives the parsed song-list reply of the rank_audio
 * endpoint.
 */
public class RankStrategy extends LoadStrategyManager.AbsStrategy<RankStrategy.Rank> {

    private static final String TAG = "RankStrategy";
    /**
     * canHandle claims a request only when the part before its first underscore equals this value.
     */
    private static final String IDS_PREFIX = "rank";

    @Override
    public boolean canHandle(String req) {
        // The request must hold at least one underscore, as in "rank_8888"; with none, pis has one
        // element and the request is not handled.
        String[] pis = req.split("_");
        if (pis.length < 2) {
            return false;
        }
        // The whole request and its first two parts are recorded before the prefix is tested. A
        // request such as "songlist_5" therefore still overwrites the stored id even though false
        // is returned, and parts after the second, as in "rank_8888_x", are ignored.
        this.setSourceId(req);
        this.setPrefix(pis[0]);
        this.setId(pis[1]);
        return IDS_PREFIX.equals(getPrefix());
    }

    @Override
    public void handleLoad(String sourceId, final CallBack<MusicListBaseData> callBack, KGEngine.Carrier carrier, Application context) {
        // KEY becomes the id of the returned data, so the caller gets back the same key it passed
        // in.
        final String KEY = sourceId;
        JSONObject json = new JSONObject();
        try {
            json.put("area_code", 1);
            json.put("plat", -1);
            // rankid is sent as the string stored by canHandle, not parsed to a number as in
            // handlePlay; the other three fields are fixed for every call.
            json.put("rankid", getId());
            json.put("version", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request fields are built from the context, the carrier's token, the target service
        // with its version and the JSON text. This call goes through getV2, while handlePlay uses
        // get.
        Map<String, Object> filedMap = RetrofitUtils.getFiledMap(context, carrier.getToken(), new Target("mediainfo.mobileservice_rank_info", 3), json.toString());
        RetrofitUtils.getV2().create(RetrofitUtils.HttpService.class).getWith256(filedMap, 1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // transBaseFromResponse never returns null, so a body that fails to parse reaches
                // the else branch through isSucceed instead of throwing here.
                RankBase rankBase = RankStrategy.this.transBaseFromResponse(response);
                // RankBase.isSucceed has already checked data, imgurl and rankname for null, so
                // the chained getters below cannot meet a null.
                if (rankBase.isSucceed()) {
                    MusicListBaseData baseData = MusicListBaseData.creates()
                            .setId(KEY)
                            .setImgUrl(Tools.changeImg(rankBase.getData().getImgurl()))
                            .setTitle(rankBase.getData().getRankname());
                    callBack.onSuccess(baseData);
                } else {
                    callBack.onFail(2);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure reports the same code 2 as a reply with a failing status.
                callBack.onFail(2);
            }
        });
    }

    @Override
    public void handlePlay(String sourceId, final CallBack<String> callBack, KGEngine.Carrier carrier, Application context) {
        final String KEY = sourceId;

        JSONObject params = new JSONObject();
        try {
            // Unlike handleLoad, the id is sent as a number here, so it must be decimal digits
            // within int range, as "8888" in "rank_8888".
            params.put("rank_id",Integer.parseInt(getId()));
            // At most 30 songs are asked for in a single page; no further page is requested.
            params.put("pagesize", 30);
        } catch (JSONException e) {
            callBack.onFail(1);
        }

        Map<String, Object> filedMap = RetrofitUtils.getFiledMap(context, carrier.getToken(),
                new Target("mediainfo.rank_audio", 2), params.toString());

        RetrofitUtils.get().create(RetrofitUtils.HttpService.class)
                .getWith256(filedMap, 1)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Starting from an empty Rank keeps thirdTrans non-null if reading or
                        // parsing throws, and its status of 0 then fails isSucceed. The null check
                        // below covers Gson returning null for an empty body.
                        Rank thirdTrans = new Rank();
                        try {
                            thirdTrans = RetrofitUtils.getGson().fromJson(response.body().string(), Rank.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != thirdTrans && thirdTrans.isSucceed()) {
                            if (null == thirdTrans.getData()
                                    || null == thirdTrans.getData().getSonglist()) {
                                callBack.onFail(15);
                                return;
                            }
                            List<Rank.DataBean.SonglistBean> list = thirdTrans.getData().getSonglist();

                            // Drop songs without an id, a hash or a filename
                            for (int i = list.size() - 1; i >= 0 ; i--) {
                                Rank.DataBean.SonglistBean s = list.get(i);
                                if( null == s
                                        || null == s.getAlbumAudioId()
                                        || null == s.getAudioInfo()
                                        || null == s.getAudioInfo().getHash128()
                                        || null == s.getBusiness()
                                        || null == s.getBusiness().getFilename()
                                        ){
                                    list.remove(i);
                                }
                            }

                            // For example, if a page of 3 songs all lack a hash, all 3 are
                            // removed, and the chart is reported with code 15, the same as a
                            // missing songlist.
                            if (list.isEmpty()){
                                callBack.onFail(15);
                                return;
                            }

                            // Every remaining song has an id, a hash and a filename, so
                            // transLastTypeString keeps them all; a filename with no "-" gives a
                            // null title and singer.
                            String s = transLastTypeString(thirdTrans);

                            // The JSON is stored under the request key together with the time it
                            // was built. The caller receives only the key and must read the songs
                            // from the carrier.
                            carrier.getValuesMap().put(KEY, new Pair<String, Long>(s, System.currentTimeMillis()));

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

    /**
     * Each song is mapped to a ThirdTrans entry: the album audio id becomes the mix id, and
     * hash_128 becomes the hash. The filename is split by disposeSongDisplayName into the singer
     * (index 0) and the song name (index 1). The try sits inside the loop, so an exception while
     * building one entry drops only that song.
     */
    @Override
    public String transLastTypeString(RankStrategy.Rank base) {
        ThirdTrans thirdTrans = new ThirdTrans();

        List<ThirdTrans.DataBean> dataBeans = new ArrayList<>();
        // Precondition: data and songlist are non-null, as handlePlay checks before calling.
        List<Rank.DataBean.SonglistBean> songList = base.getData().getSonglist();
        for (int i = 0; i < songList.size(); i++) {
            try {
                ThirdTrans.DataBean dataBean = new ThirdTrans.DataBean();
                dataBean.setMixId(songList.get(i).getAlbumAudioId());
                dataBean.setHash(songList.get(i).getAudioInfo().getHash128());
                String[] n = Tools.disposeSongDisplayName(songList.get(i).getBusiness().getFilename());
                String songName = n[1];
                String singerName = n[0];

                dataBean.setSongName(songName);
                dataBean.setSinger(singerName);
                dataBeans.add(dataBean);
            } catch (Exception e) {
            }
        }

        thirdTrans.setDataBeans(dataBeans);

        // The result is the Gson JSON of the whole ThirdTrans, with an empty dataBeans list if no
        // song converts.
        return RetrofitUtils.getGson().toJson(thirdTrans);
    }

    /**
     * Reads the body once and parses it as RankBase. An exception from a null body, a read error
     * or bad JSON is printed and swallowed, and a null from Gson is replaced as well. Callers
     * therefore always get an object and rely on isSucceed to detect failure.
     */
    public RankBase transBaseFromResponse(Response<ResponseBody> response) {
        RankBase base = new RankBase();
        try {
            base = RetrofitUtils.getGson().fromJson(response.body().string(), RankBase.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null == base ? new RankBase() : base;
    }

    /**
     * Gson model of the rank_audio reply. Absent int fields stay 0, so a reply with no status
     * counts as failed.
     */
    static class Rank implements INoProguard {

        @SerializedName("data")
        private DataBean data;
        @SerializedName("error_code")
        private int errorCode;
        @SerializedName("status")
        private int status;
        @SerializedName("total")
        private int total;

        /**
         * Success needs status 1 and error code 0 and says nothing about data, which handlePlay
         * checks separately.
         */
        public boolean isSucceed() {
            return status == 1 && errorCode == 0;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        static class DataBean implements INoProguard  {

            @SerializedName("songlist")
            private List<SonglistBean> songlist;

            public List<SonglistBean> getSonglist() {
                return songlist;
            }

            public void setSonglist(List<SonglistBean> songlist) {
                this.songlist = songlist;
            }

            /**
             * One chart song. To be kept, it needs all three of its fields, plus hash_128 and
             * filename inside them.
             */
            static class SonglistBean implements INoProguard {

                @SerializedName("album_audio_id")
                private String albumAudioId;
                @SerializedName("audio_info")
                private AudioInfoBean audioInfo;
                @SerializedName("business")
                private BusinessBean business;

                public String getAlbumAudioId() {
                    return albumAudioId;
                }

                public void setAlbumAudioId(String albumAudioId) {
                    this.albumAudioId = albumAudioId;
                }

                public AudioInfoBean getAudioInfo() {
                    return audioInfo;
                }

                public void setAudioInfo(AudioInfoBean audioInfo) {
                    this.audioInfo = audioInfo;
                }

                public BusinessBean getBusiness() {
                    return business;
                }

                public void setBusiness(BusinessBean business) {
                    this.business = business;
                }

                public static class BusinessBean implements INoProguard {

                    @SerializedName("filename")
                    private String filename;

                    public String getFilename() {
                        return filename;
                    }

                    public void setFilename(String filename) {
                        this.filename = filename;
                    }
                }

                public static class AudioInfoBean implements INoProguard {

                    @SerializedName("hash_128")
                    private String hash128;

                    public String getHash128() {
                        return hash128;
                    }

                    public void setHash128(String hash128) {
                        this.hash128 = hash128;
                    }
                }
            }
        }
    }

    /**
     * Gson model of the rank info reply, whose error code is read from "errcode" rather than
     * "error_code" as in Rank.
     */
    static class RankBase implements INoProguard {

        @SerializedName("data")
        private DataBean data;
        @SerializedName("errcode")
        private int errcode;
        @SerializedName("error")
        private String error;
        @SerializedName("status")
        private int status;

        /**
         * Stricter than Rank.isSucceed: a success status with no data, image URL or rank name also
         * counts as a failure. This lets handleLoad use those fields without further checks.
         */
        public boolean isSucceed() {
            if (status == 1 && errcode == 0) {
                if (data != null && data.imgurl != null && data.rankname != null) {
                    return true;
                }
            }
            return false;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getErrcode() {
            return errcode;
        }

        public void setErrcode(int errcode) {
            this.errcode = errcode;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        static class DataBean implements INoProguard {

            @SerializedName("imgurl")
            private String imgurl;
            @SerializedName("rankname")
            private String rankname;

            public String getRankname() {
                return rankname;
            }

            public void setRankname(String rankname) {
                this.rankname = rankname;
            }

            public String getImgurl() {
                return imgurl;
            }

            public void setImgurl(String imgurl) {
                this.imgurl = imgurl;
            }
        }
    }
}
