/*
 * Serves the radio list for ids of the form "radio_<number>". canHandle keeps the id's second
 * segment on the instance and handlePlay reads it back as radio_id, so canHandle must run first on
 * the same instance. handleLoad answers at once with a fixed title and image and makes no request.
 * handlePlay fetches up to 20 songs from mediainfo.broadcast_get_songlist, drops incomplete
 * entries, stores the converted track JSON on the carrier and reports the id. Errors reach the
 * callback as 2 for transport errors or unsuccessful replies and as 15 when no usable song is
 * left.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioStrategy extends LoadStrategyManager.AbsStrategy<RadioStrategy.Radio>{
    private   final static String IDS_PREFIX = "radio";


    @Override
    public boolean canHandle(String sourceId) {
        // An id with no "_" is not handled.
        String[] idsArray = sourceId.split("_");
        if (idsArray.length < 2) {
            return false;
        }
        // State is set only after the length check, so a rejected short id leaves the previous
        // values in place. "radio_7" stores prefix "radio" and id "7".
        setSourceId(sourceId);
        setPrefix(idsArray[0]);
        setId(idsArray[1]);
        return IDS_PREFIX.equals(getPrefix()) ;
    }
    /**
     * No network call is made here: the callback gets display data straight away, and songs are
     * fetched only by handlePlay.
     */
    @Override
    public void handleLoad(String sourceId, CallBack<MusicListBaseData> back, KGEngine.Carrier carrier, Application application) {
        MusicListBaseData baseData = MusicListBaseData.creates()
                .setTitle("车载电台")
                .setId(sourceId)
                .setImgUrl("http://img.example/commendpic/20210222/20210222135342168455.png");

        back.onSuccess(baseData);
    }
    @Override
    public void handlePlay(String sourceId, CallBack<String> back, KGEngine.Carrier carrier, Application application) {


        JSONObject jsonObject = new JSONObject();
        try {
            // The stored id must be numeric. "radio_7" sends radio_id 7, while a non-numeric id
            // makes Integer.parseInt throw NumberFormatException, which the JSONException handler
            // does not catch.
            jsonObject.put("radio_id", Integer.parseInt(getId()));
            jsonObject.put("pagesize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
            back.onFail(1);
        }

        String token = carrier.getToken();
        Map<String, Object> fieldMap = RetrofitUtils.getFiledMap(application, token, new Target("mediainfo.broadcast_get_songlist", 1), jsonObject.toString());


        RetrofitUtils.HttpService service = RetrofitUtils.get().create(RetrofitUtils.HttpService.class);
        // enqueue is asynchronous, so handlePlay returns before the callback runs.
        service.getWith256(fieldMap, 1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Starts as an empty Radio whose status is 0, so an unreadable body or a null body
                // from a non-2xx reply ends in code 2 rather than an exception.
                Radio radio = new Radio();
                try {
                    radio = RetrofitUtils.getGson().fromJson(response.body().string(), Radio.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != radio && radio.isSucceed()) {
                    if (radio.getData() == null || radio.getData().getSonglist() == null) {
                        back.onFail(15);
                        return;
                    }
                    List<Radio.DataBean.SonglistBean> list = radio.getData().getSonglist();
                    // Walks backwards and drops entries that are missing album_audio_id,
                    // audio_info or its hash_128, so transLastTypeString can read these fields
                    // without null checks.
                    for (int i = list.size() -1; i >= 0 ; i--) {
                        Radio.DataBean.SonglistBean temp = list.get(i);
                        if (temp == null || temp.getAlbumAudioId() == null || temp.getAudioInfo() == null || temp.getAudioInfo().getHash128() == null) {
                            list.remove(temp);
                        }
                    }

                    // A page whose entries were all dropped gets the same code 15 as a missing
                    // songlist.
                    if (list.isEmpty()) {
                        back.onFail(15);
                        return;
                    }
                    // The carrier gets the converted JSON keyed by sourceId, and the callback
                    // receives only the id.
                    carrier.setRadio(sourceId, transLastTypeString(radio));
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
     * Unlike the liked list there is no privilege filter, so every remaining entry becomes one
     * ThirdTrans item. album_audio_id becomes mixId, hash_128 becomes hash, audio_name becomes the
     * song name and author_name becomes the singer. An exception partway through keeps the items
     * added before it.
     */
    @Override
    public String transLastTypeString(Radio radio) {
        ThirdTrans thirdTrans = new ThirdTrans();
        List<ThirdTrans.DataBean> list = new ArrayList<>();
        List<Radio.DataBean.SonglistBean> beanList = radio.getData().getSonglist();
        try {
            for (int i = 0; i < beanList.size(); i++) {
                ThirdTrans.DataBean dataBean = new ThirdTrans.DataBean();
                dataBean.setMixId(beanList.get(i).getAlbumAudioId() + "");
                dataBean.setHash(beanList.get(i).getAudioInfo().getHash128()+"");
                dataBean.setSongName(beanList.get(i).getAudioName());
                dataBean.setSinger(beanList.get(i).getAuthorName());
                list.add(dataBean);

            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        thirdTrans.setDataBeans(list);
        return RetrofitUtils.getGson().toJson(thirdTrans);
    }

    /**
     * Gson model of the broadcast_get_songlist reply. isSucceed needs status 1 and error_code 0,
     * and fields missing from the JSON read as 0 or null, so a reply without status fails.
     */
    static class Radio implements INoProguard{

        @SerializedName("status")
        private int status;
        @SerializedName("error_code")
        private int errorCode;
        @SerializedName("data")
        private DataBean data;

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

        public static class DataBean implements INoProguard{

            @SerializedName("offset")
            private int offset;
            @SerializedName("songlist")
            private List<SonglistBean> songlist;

            public int getOffset() {
                return offset;
            }

            public void setOffset(int offset) {
                this.offset = offset;
            }

            public List<SonglistBean> getSonglist() {
                return songlist;
            }

            public void setSonglist(List<SonglistBean> songlist) {
                this.songlist = songlist;
            }

            public static class SonglistBean implements INoProguard {

                /**
                 * Read as text and passed through to mixId unchanged.
                 */
                @SerializedName("album_audio_id")
                private String albumAudioId;
                @SerializedName("author_name")
                private String authorName;
                @SerializedName("audio_info")
                private AudioInfoBean audioInfo;
                @SerializedName("audio_name")
                private String audioName;

                public AudioInfoBean getAudioInfo() {
                    return audioInfo;
                }

                public void setAudioInfo(AudioInfoBean audioInfo) {
                    this.audioInfo = audioInfo;
                }

                public String getAlbumAudioId() {
                    return albumAudioId;
                }

                public void setAlbumAudioId(String albumAudioId) {
                    this.albumAudioId = albumAudioId;
                }

                public String getAuthorName() {
                    return authorName;
                }

                public void setAuthorName(String authorName) {
                    this.authorName = authorName;
                }

                public String getAudioName() {
                    return audioName;
                }

                public void setAudioName(String audioName) {
                    this.audioName = audioName;
                }

                public static class AudioInfoBean  implements INoProguard{

                    /**
                     * The filter in handlePlay requires this field, and transLastTypeString copies
                     * it as the track hash.
                     */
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
}
