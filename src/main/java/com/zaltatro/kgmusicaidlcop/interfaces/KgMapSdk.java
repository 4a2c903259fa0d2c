package com.zaltatro.kgmusicaidlcop.interfaces;

/**
 * SDK entry point exposing one accessor per feature area.
 */
public interface KgMapSdk {

    /**
     * 设置日志开关
     *
     * @param enable
     */
    void setLogEnable(boolean enable);

    /**
     * Frees SDK resources; later use should go through a new init.
     */
    void release();

    /**
     * 账户管理操作
     *
     * @return 账户服务
     */
    IAccountApi getAccountApi();

    /**
     * 主站信息流
     *
     * @return 信息流api
     */
    IInfoFlowApi getInfoFlowApi();

    /**
     * 播放控制相关API
     */
    IPlayControlApi getPlayControlApi();

    /**
     * 播放信息获取以及监听相关api
     */
    IPlayInfoApi getPlayInfoApi();

    /**
     * 语音搜索
     */
    ISearchApi getSearchApi();


    VipService getVipService();
}
