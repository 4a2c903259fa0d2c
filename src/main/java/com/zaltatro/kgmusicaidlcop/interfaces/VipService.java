/*
 * Two requests whose results come back through CallBack as an untyped Object or an error code.
 */
package com.zaltatro.kgmusicaidlcop.interfaces;

import com.zaltatro.kgmusicaidlcop.callback.CallBack;

public interface VipService {
    void executeUrl(String url,CallBack<Object>callBack);

    void queryCommonInfo(String kGuid,String platform,CallBack<Object>callBack);
}
