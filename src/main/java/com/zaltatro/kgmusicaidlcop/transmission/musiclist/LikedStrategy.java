/*
 * Loads the favourites list for ids like "collection_1", where the last "_" segment doubles as the
 * page number, using the collect.get_fav_song call. canHandle parses the id and stores sourceId,
 * prefix and id on this instance, and handleLoad reads sourceId back, so canHandle has to run
 * first on the same instance. handlePlay and handleLoad send the same paged request and apply the
 * same filtering, and both hand the carrier the track JSON built by transLastTypeString.
 * handleLoad also builds display data through transLastList. Failures reach the CallBack as 2
 * (transport error or unsuccessful reply), 15 (no usable songs) or 12 (token "-", load only).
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
import com.zaltatro.kgmusicaidlcop.entity.Data;
import com.zaltatro.kgmusicaidlcop.entity.INoProguard;
import com.zaltatro.kgmusicaidlcop.entity.MusicListBaseData;
import com.zaltatro.kgmusicaidlcop.entity.ThirdTrans;
import com.zaltatro.kgmusicaidlcop.utils.BusinessUtil;
import com.zaltatro.kgmusicaidlcop.utils.Target;
import com.zaltatro.kgmusicaidlcop.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LikedStrategy extends LoadStrategyManager.AbsStrategy<LikedStrategy.Like> {
    /**
     * The id must split on "_" into this prefix and an integer equal to IDS_TARGET: "collection_1"
     * qualifies, while "collection_2" and "playlist_1" do not.
     */
    private final static String IDS_PREFIX = "collection";
    private static  final  int IDS_TARGET = 1;

    private final static String TAG = "LikedStrategy";
    @Override
    public boolean canHandle(String sourceId) {
        // A sourceId without "_" yields a one-element array, so idsArray[1] throws
        // ArrayIndexOutOfBoundsException inside the try block and handled stays false.
        String[] idsArray = sourceId.split("_");
        // This is stored before any parsing, so even a rejected id overwrites the instance's
        // sourceId, and handleLoad later reads that value back through getSourceId.
        setSourceId(sourceId);
        boolean handled = false;
        try {
            setPrefix(idsArray[0]);
            setId(idsArray[1]);
            // For "collection_1_3" the split gives id "1", so the id is handled, and getPageIndex
            // later reads page 3 from the last segment.
            handled = IDS_PREFIX.equals(getPrefix())&& IDS_TARGET == Integer.parseInt(getId()) ;
        } catch (Exception e) {
            // a non-numeric id is not the liked list
        }
        return handled;
    }

    /**
     * Fetches one page of favourites. If at least one usable song remains, it stores the track
     * JSON on the carrier under sourceId and reports sourceId, so the callback itself carries no
     * song data.
     */
    @Override
    public void handlePlay(String sourceId, CallBack<String> back, KGEngine.Carrier carrier, Application application) {

        JSONObject jsonObject = new JSONObject();
        try {
            // "collection_1" sends page 1 and "collection_1_3" sends page 3, with 30 songs
            // requested per page.
            jsonObject.put("page", getPageIndex(sourceId));
            jsonObject.put("pagesize", 30);
            jsonObject.put("need_sort", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String token = carrier.getToken();
        Map<String, Object> fieldMap = RetrofitUtils.getFiledMap(application, token, new Target("collect.get_fav_song", 1), jsonObject.toString());
        RetrofitUtils.HttpService service = RetrofitUtils.get().create(RetrofitUtils.HttpService.class);
        // enqueue is asynchronous, so handlePlay returns before back is called, and each branch
        // below ends in a single onSuccess or onFail call.
        service.getWith256(fieldMap, 1).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Starts as an empty Like whose status is 0, so a body that cannot be read or
                // parsed leaves isSucceed false and is reported as code 2. A non-2xx reply has a
                // null body, and its NullPointerException is caught here too. Gson returns null
                // for an empty body, hence the null check.
                Like like = new Like();
                try {
                    like = RetrofitUtils.getGson().fromJson(response.body().string(), Like.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != like && like.isSucceed()) {
                    if (like.getData() == null || like.getData().getInfo() == null) {
                        back.onFail(15);
                        return;
                    }
                    List<Like.DataBean.InfoBean> list = like.getData().getInfo();
                    // Walks backwards so that remove(i) shifts only entries already visited. Null
                    // entries, entries without a hash and entries whose mixsongid is 0 are removed
                    // from the parsed list itself, so transLastTypeString and transLastList see
                    // only the survivors.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        Like.DataBean.InfoBean temp = list.get(i);
                        if (temp == null || temp.getHash() == null || temp.getMixsongid() == 0) {
                            list.remove(i);
                        }
                    }
                    // A page whose entries were all dropped gets the same code 15 as a missing
                    // info list.
                    if (list.isEmpty()) {
                        back.onFail(15);
                        return;
                    }

                    carrier.setLiked(sourceId, transLastTypeString(like));
                    back.onSuccess(sourceId);
                } else {
                    back.onFail(2);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                back.onFail(2);
            }
        });

    }

    /**
     * Sends the same request and filtering as handlePlay, then returns a MusicListBaseData for
     * display whose songs are built by transLastList.
     */
    @Override
    public void handleLoad(String sourceId, CallBack<MusicListBaseData> back, KGEngine.Carrier carrier, Application application) {
        String token = carrier.getToken();


        // A token of "-" fails at once with code 12, before any request is built.
        if ("-".equals(token)) {
            back.onFail(12);
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", getPageIndex(sourceId));
            jsonObject.put("pagesize", 30);
            jsonObject.put("need_sort", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> fieldMap = RetrofitUtils.getFiledMap(application, token, new Target("collect.get_fav_song", 1), jsonObject.toString());
        RetrofitUtils.HttpService service = RetrofitUtils.get().create(RetrofitUtils.HttpService.class);
        service.getWith256(fieldMap, 1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Like like = new Like();
                try {
                    like = RetrofitUtils.getGson().fromJson(response.body().string(), Like.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != like && like.isSucceed()) {
                    if (like.getData() == null || like.getData().getInfo() == null) {
                        back.onFail(15);
                        return;
                    }
                    List<Like.DataBean.InfoBean> list = like.getData().getInfo();
                    for (int i = list.size() - 1; i >= 0; i--) {
                        Like.DataBean.InfoBean temp = list.get(i);
                        if (temp == null || temp.getHash() == null || temp.getMixsongid() == 0) {
                            list.remove(i);
                        }
                    }
                    if (list.isEmpty()) {
                        back.onFail(15);
                        return;
                    }

                    // The carrier receives the track JSON here as well, so a load also prepares
                    // playback data for this sourceId.
                    carrier.setLiked(sourceId, transLastTypeString(like));
                    // The id comes from getSourceId(), the value last stored by canHandle on this
                    // shared instance, not from the sourceId parameter. The count is data.count
                    // from the reply, which can differ from the number of songs left after
                    // filtering.
                    MusicListBaseData baseData = MusicListBaseData.creates()
                            .setId(getSourceId())
                            .setImgUrl("")
                            .setTitle("我喜欢")
                            .setCount(like.getData().getCount())
                            .setImgUrl("http://img.example/commendpic/20210222/20210222143848257617.jpg")
                            .setSongList(transLastList(like));

                    back.onSuccess(baseData);

                } else {
                    back.onFail(2);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                back.onFail(2);
            }
        });
    }

    /**
     * Only entries that pass BusinessUtil.isValid on media_privilege are kept. A null albuminfo
     * leaves the album name unset and a null trans_param marks the song as not VIP.
     */
    private List<Data.Song> transLastList(Like like) {
        List<Data.Song> songs = new ArrayList<>();
        List<Like.DataBean.InfoBean> list = like.getData().getInfo();
        // One try wraps the whole loop, so an exception on any entry stops the loop and returns
        // the songs built before it.
        try {
            for (int i = 0; i < list.size(); i++) {
                Data.Song song = new Data.Song();
                Data.Singer singer = new Data.Singer();
                Data.Album album = new Data.Album();

                if (BusinessUtil.isValid(list.get(i).getMedia_privilege())) {
                    song.setMid(list.get(i).getHash());
                    // Index 1 of the split display name becomes the song name and index 0 becomes
                    // the singer name.
                    String[] names = Tools.disposeSongDisplayName(list.get(i).getName());
                    String StrBeginName = names[1];
                    String StrBeginAlbum = names[0];
                    song.setName(StrBeginName);
                    singer.setName(StrBeginAlbum);
                    album.setName(list.get(i).getAlbuminfo() == null ? null : list.get(i).getAlbuminfo().getName());

                    song.setSinger(singer);
                    song.setAlbum(album);
                    // VIP also needs musicpack_advance to equal exactly 1; a missing field reads
                    // as 0 and gives false.
                    song.setVip(list.get(i).getTransParamBean() != null && list.get(i).getTransParamBean().getMusicpack_advance() == 1);

                    songs.add(song);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return songs;
    }

    /**
     * Builds the JSON handed to the carrier, with one ThirdTrans entry per song that passes
     * BusinessUtil.isValid. Each entry holds the decimal text of mixsongid (12345 becomes
     * "12345"), the hash, and the same song/singer split as transLastList. An exception partway
     * through keeps the entries added before it, and an empty list is still serialised.
     */
    @Override
    public String transLastTypeString(Like like) {
        ThirdTrans thirdTrans = new ThirdTrans();
        List<ThirdTrans.DataBean> list = new ArrayList<>();
        List<Like.DataBean.InfoBean> beanList = like.getData().getInfo();
        try {
            for (int i = 0; i < beanList.size(); i++) {
                ThirdTrans.DataBean dataBean = new ThirdTrans.DataBean();
                if (BusinessUtil.isValid(beanList.get(i).getMedia_privilege())) {
                    dataBean.setMixId(beanList.get(i).getMixsongid() + "");
                    dataBean.setHash(beanList.get(i).getHash());

                    String StrBegin = beanList.get(i).getName();
                    String[] names = Tools.disposeSongDisplayName(StrBegin);
                    String StrBeginName = names[1];
                    String StrBeginAlbum = names[0];
                    dataBean.setSongName(StrBeginName);
                    dataBean.setSinger(StrBeginAlbum);
                    list.add(dataBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        thirdTrans.setDataBeans(list);
        return RetrofitUtils.getGson().toJson(thirdTrans);
    }

    /**
     * Gson model of the collect.get_fav_song reply, in which fields absent from the JSON keep
     * their defaults of 0 or null.
     */
    static class Like implements INoProguard {

        @SerializedName("status")
        private int status;
        @SerializedName("error_code")
        private int errorCode;
        @SerializedName("data")
        private DataBean data;

        /**
         * Success needs both status 1 and error_code 0, so a reply without a status field reads as
         * 0 and fails.
         */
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

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * count is the server's total and is shown as the list count, while info holds this page's
         * songs and is pruned in place by the handlers.
         */
        static class DataBean implements INoProguard {

            @SerializedName("count")
            private int count;
            @SerializedName("info")
            private List<InfoBean> info;

            public List<InfoBean> getInfo() {
                return info;
            }

            public void setInfo(List<InfoBean> info) {
                this.info = info;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public static class InfoBean implements INoProguard {
                @SerializedName("albuminfo")
                private AlbuminfoBean albuminfo;

                @SerializedName("media_privilege")
                private int media_privilege;

                @SerializedName("name")
                public String name;

                @SerializedName("hash")
                private String hash;

                @SerializedName("mixsongid")
                private int mixsongid;

                @SerializedName("trans_param")
                private TransParamBean transParamBean;

                public TransParamBean getTransParamBean() {
                    return transParamBean;
                }

                public void setTransParamBean(TransParamBean transParamBean) {
                    this.transParamBean = transParamBean;
                }

                public AlbuminfoBean getAlbuminfo() {
                    return albuminfo;
                }

                public void setAlbuminfo(AlbuminfoBean albuminfo) {
                    this.albuminfo = albuminfo;
                }

                public int getMedia_privilege() {
                    return media_privilege;
                }

                public void setMedia_privilege(int media_privilege) {
                    this.media_privilege = media_privilege;
                }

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

                public static class TransParamBean implements INoProguard {

                    @SerializedName("musicpack_advance")
                    private int musicpack_advance;

                    public int getMusicpack_advance() {
                        return musicpack_advance;
                    }

                    public void setMusicpack_advance(int musicpack_advance) {
                        this.musicpack_advance = musicpack_advance;
                    }
                }

                public static class AlbuminfoBean implements INoProguard {

                    @SerializedName("name")
                    private String name;

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }
                }
            }
        }
    }
}
