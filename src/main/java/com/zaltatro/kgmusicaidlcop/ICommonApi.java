/*
 * Combines the account, info-flow, play-control, play-info, search and VIP interfaces into one
 * type, so a single object such as KGCommonSdk can serve all of them at once.
 */
package com.zaltatro.kgmusicaidlcop;

import com.zaltatro.kgmusicaidlcop.interfaces.IAccountApi;
import com.zaltatro.kgmusicaidlcop.interfaces.IInfoFlowApi;
import com.zaltatro.kgmusicaidlcop.interfaces.IPlayControlApi;
import com.zaltatro.kgmusicaidlcop.interfaces.IPlayInfoApi;
import com.zaltatro.kgmusicaidlcop.interfaces.ISearchApi;
import com.zaltatro.kgmusicaidlcop.interfaces.VipService;

public interface ICommonApi extends IAccountApi, IInfoFlowApi, IPlayControlApi
        , IPlayInfoApi, ISearchApi, VipService {
}
