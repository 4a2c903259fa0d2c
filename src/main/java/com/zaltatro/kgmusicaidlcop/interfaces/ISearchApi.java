package com.zaltatro.kgmusicaidlcop.interfaces;

import com.zaltatro.kgmusicaidlcop.callback.CallBack;

/**
 * Search result arrives as an Integer through the callback.
 */
public interface ISearchApi {

    /**
     * 搜索歌曲
     *
     * @param title
     * @param callBack
     */
    void search(String title, CallBack<Integer> callBack);
}
