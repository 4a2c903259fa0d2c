/*
 * Asks a remote media-info service for artwork that matches one audio hash and hands the image
 * address to a callback. getCoverFromNet builds a JSON body holding the hash and the requested
 * field groups. It combines that body with the carrier's token into request parameters and
 * enqueues an asynchronous call. Gson parses the reply into the nested CoverBean classes, and the
 * cover is taken from album info first, then from author avatars. A result goes to
 * callBack.onSuccess after Tools.changeImg; a non-success status reports 101, and a transport or
 * parsing error reports 2.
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
import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.entity.INoProguard;
import com.zaltatro.kgmusicaidlcop.utils.Target;
import com.zaltatro.kgmusicaidlcop.utils.Tools;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CoverFixStrategy {
    /**
     * Returns at once and the result arrives later on callBack; source is sent as the hash of the
     * single queried entry, whose entity_id is 0.
     */
    public static void getCoverFromNet(String source, KGEngine.Carrier carrier, Application context, CallBack<String> callBack) {
        JSONObject md = new JSONObject();
        JSONObject hashObj = new JSONObject();
        JSONArray ja = new JSONArray();
        // A JSONException here is only printed, so the request still goes out with whatever fields
        // were put before it.
        try {
            hashObj.put("entity_id", 0);
            hashObj.put("hash", source);
            ja.put(hashObj);
            md.put("fields", "album_info,authors.base");
            md.put("data", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> filedMap = RetrofitUtils.getFiledMap(context, carrier.getToken(), new Target("mediainfo.kmr_audio", 1), md.toString());
        // enqueue runs the call asynchronously, and Retrofit invokes exactly one of onResponse or
        // onFailure for it.
        RetrofitUtils.get().create(RetrofitUtils.HttpService.class).getWith256(filedMap, 1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                CoverBean coverBean = new CoverBean();
                try {
                    // For a non-2xx response Retrofit's body() is null, so this line throws and
                    // the catch below reports 2, as it also does for malformed JSON.
                    coverBean = RetrofitUtils.getGson().fromJson(response.body().string(), CoverBean.class);
                    if (coverBean.isSucceed()) {
                        String cover = "";
                        // Album cover beats avatar: the first entry with album_info ends the loop
                        // with its cover. An avatar is only taken while cover is still empty, and
                        // a later entry's album cover can replace it. Example: data
                        // [{authors:[{base:{avatar:"a"}}]}, {album_info:{cover:"c"}}] gives "a"
                        // after the first entry and "c" after the second.
                        for (int i = 0; i < coverBean.getData().size(); i++) {
                            CoverBean.DataBean dataBean = coverBean.getData().get(i);
                            if (dataBean.getAlbumInfo() != null) {
                                cover = dataBean.getAlbumInfo().getCover();
                                break;
                            } else {
                                if (TextUtils.isEmpty(cover) && dataBean.getAuthors() != null) {
                                    // Takes the first author in list order whose avatar is
                                    // non-null, and skips the rest.
                                    for (CoverBean.DataBean.AuthorsBean datum : dataBean.getAuthors()) {
                                        if (datum.base.avatar != null) {
                                            cover = datum.base.avatar;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(cover)) {
                            callBack.onSuccess(Tools.changeImg(cover));
                        }
                    } else {
                        callBack.onFail(101);
                    }
                } catch (Exception e) {
                    callBack.onFail(2);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callBack.onFail(2);

            }
        });
    }

    /**
     * Gson target for the service reply; fields are bound by their SerializedName keys, and int
     * fields absent from the JSON stay 0.
     */
    public static class CoverBean implements INoProguard {


        @SerializedName("msg")
        private String msg;
        @SerializedName("status")
        private int status;
        @SerializedName("error_code")
        private int errorCode;
        @SerializedName("data")
        private List<DataBean> data;

        /**
         * Both checks must hold, so a reply that lacks status (left at 0) counts as failed even
         * when error_code is 0.
         */
        public boolean isSucceed() {
            return status == 1 && errorCode == 0;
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
             * Bound to the "__status" key of each data entry, which is separate from the top-level
             * status.
             */
            @SerializedName("__status")
            private int status;
            @SerializedName("album_info")
            private AlbumInfoBean albumInfo;

            @SerializedName("authors")
            private List<AuthorsBean> authors;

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

            public List<AuthorsBean> getAuthors() {
                return authors;
            }

            public void setAuthors(List<AuthorsBean> authors) {
                this.authors = authors;
            }

            public static class AuthorsBean implements INoProguard {


                /**
                 * getCoverFromNet reads this field directly through the enclosing class, because
                 * this bean and BaseBean have no getters.
                 */
                @SerializedName("base")
                private BaseBean base;

                public static class BaseBean implements INoProguard {

                    @SerializedName("avatar")
                    private String avatar;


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
