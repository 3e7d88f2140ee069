package com.tencent.mtt.miniqb.basemodule.wup;

/**
 * Told of the outcome of a request sent through WUPTaskProxy.
 */
public interface IWUPRequestCallBack {

    void onWUPTaskSuccess(WUPRequest request, WUPResponse response);

    void onWUPTaskFail(WUPRequest request);
}
