/*
 * Builds a Binder callback that turns a page-result Bundle into a PageList and passes it to the
 * caller's CallBack. Success needs code 0 and non-empty data; any other result reports the code
 * through onFail.
 */
package com.zaltatro.kgmusicaidlcop.business;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.thirdmap.IKGMapApiCallback;
import com.zaltatro.kgmusicaidlcop.RetrofitUtils;
import com.zaltatro.kgmusicaidlcop.callback.CallBack;
import com.zaltatro.kgmusicaidlcop.entity.Data;
import com.zaltatro.kgmusicaidlcop.entity.PageList;
import com.zaltatro.kgmusicaidlcop.utils.KGLog;

import java.lang.reflect.Type;
import java.util.List;

public class QueueManager {
    private static final String TAG = "QueueManager";
    public static IKGMapApiCallback.Stub parseAsync(CallBack<PageList> callBack) {
        return new IKGMapApiCallback.Stub() {
            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                // A missing code defaults to -1, so a Bundle without it takes the failure branch
                // and reports -1.
                int errorCode = bundle.getInt("code", -1);
                String data = bundle.getString("data");
                int page = bundle.getInt("page");
                int pages = bundle.getInt("pages");
                int maxSongs = bundle.getInt("maxSongs");
                int pageCount = bundle.getInt("playListSize");

                if (errorCode == 0 && !TextUtils.isEmpty(data)) {

                    // The anonymous TypeToken subclass keeps the generic element type, which
                    // erasure would otherwise drop, so Gson builds Data.Song objects rather than
                    // generic maps.
                    Type type = new TypeToken<List<Data.Song>>() {
                    }.getType();

                    List<Data.Song> songList = RetrofitUtils.getGson().fromJson(data, type);

                    int playListIndex = bundle.getInt("playListIndex", -1);
                    Log.d(TAG, "pageCount:" + pageCount + " page:" + page + "getPlayPage: " + data);
                    PageList pageList = new PageList();
                    pageList.setPage(page);


                    // The count is the size of the parsed list, not the playListSize value read
                    // above, which is only logged; a data array of 20 songs gives a count of 20.
                    pageList.setCount(songList.size());
                    pageList.setSongList(songList);
                    pageList.setPages(pages);
                    pageList.setMaxSongs(maxSongs);
                    callBack.onSuccess(pageList);
                } else {
                    KGLog.d(TAG, "get page failed ,errorCode:" + errorCode);
                    callBack.onFail(errorCode);
                }
            }
        };
    }
}
