/*
 * Passes WUP requests to QbConfigBridge and turns raw reply bytes into WUPResponse objects for the
 * request's callback. send picks a request ID, encodes the post data with it and copies the
 * request's settings into a Bundle before handing everything over. Replies return through
 * handleWUPCallback, which routes to notifyFail or notifySuccess. notifySuccess runs decode, which
 * reads the return code and, when a second decoder also reads zero, the CMD_FEATURE context.
 * Exceptions on the callback path are swallowed, so callers see no error.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import android.os.Bundle;

import com.evlabex.wup.RequestDecoder;
import com.evlabex.wup.ResponseDecoder;
import com.tencent.mtt.miniqb.base.QbConfigBridge;

public class WUPTaskProxy {

    public static boolean send(WUPRequest request) {
        if (request == null) {
            return false;
        }
        IWUPRequestCallBack callBack = request.getRequestCallBack();
        int requstID = 0;
        // An explicit ID other than Integer.MIN_VALUE is kept; otherwise the static counter
        // supplies one and advances, e.g. counter 5 gives ID 5 and leaves 6.
        if (request.getRequstID() != Integer.MIN_VALUE) {
            requstID = request.getRequstID();
        } else {
            requstID = requestCounter;
            requestCounter++;
        }
        byte[] dataPostWUPReq = request.getPostDataFromWUPRequest(requstID);
        Bundle bundle = new Bundle();
        bundle.putString("EncodeName", request.getEncodeName());
        bundle.putString("FailedReason", request.getFailedReason());
        bundle.putString("FuncName", request.getFuncName());
        bundle.putString("RequestName", request.getRequestName());
        bundle.putString("ServerName", request.getServerName());
        bundle.putString("Url", request.getUrl());
        bundle.putBoolean("HasReplied", request.getHasReplied());
        bundle.putBoolean("IsBackGroudTask", request.getIsBackGroudTask());
        bundle.putBoolean("IsFromService", request.getIsFromService());
        bundle.putBoolean("IsPacketRequest", request.getIsPacketRequest());
        bundle.putBoolean("NeedCloseConnection", request.getNeedCloseConnection());
        bundle.putBoolean("NeedEncrypt", request.getNeedEncrypt());
        bundle.putBoolean("NeedRetry", request.getNeedRetry());
        bundle.putBoolean("NeedStatFlow", request.getNeedStatFlow());
        bundle.putInt("NetworkStatus", request.getNetworkStatus());
        bundle.putInt("PackageSize", request.getPackageSize());
        // Reads the ID from the request again; the counter-assigned value above goes only to
        // getPostDataFromWUPRequest.
        bundle.putInt("RequstID", request.getRequstID());
        bundle.putByte("Type", request.getType());
        return QbConfigBridge.getInstance().sendWupRequest(request, callBack, dataPostWUPReq, bundle);
    }
    
    private static void notifyFail(Object request, Object callback) {
        if (null != callback) {
            try {
                IWUPRequestCallBack cb = null;
                WUPRequest req = null;
                // A callback of another type is ignored without notice, and a request that is not
                // a WUPRequest is passed to the callback as null.
                if (callback instanceof IWUPRequestCallBack) {
                    cb = (IWUPRequestCallBack) callback;
                }
                
                if (request instanceof WUPRequest) {
                    req = (WUPRequest) request;
                }
                
                if (null != cb) {
                    cb.onWUPTaskFail(req);
                }
            } catch (Exception e) {
            }
        }
    }
    
    private static void notifySuccess(Object request, Object callback, byte[] data) {
        if (null == callback) {
            return;
        }
        
        try {
            IWUPRequestCallBack cb = null;
            WUPRequest req = null;
            if (callback instanceof IWUPRequestCallBack) {
                cb = (IWUPRequestCallBack) callback;
            }
            
            if (request instanceof WUPRequest) {
                req = (WUPRequest) request;
            }
            
            // Decoded before the callback runs; a null response from short or unreadable data is
            // passed on as is.
            WUPResponse response = decode(data, req);
            
            if (null != cb) {
                cb.onWUPTaskSuccess(req, response);
            }
        } catch (Exception e) {
        }
    }
    
    public static WUPResponse decode(byte[] data, WUPRequest request) {
        WUPResponse response = null;
        // Four bytes or fewer count as no reply, e.g. a 4-byte array returns null without
        // decoding.
        if (data == null || data.length <= 4) {
            return response;
        }
        
        RequestDecoder requestDecoder = new RequestDecoder();
        try {
            requestDecoder.setEncoding("UTF-8");
            // request is dereferenced here and below, so decode needs a non-null request once data
            // is longer than four bytes. Decode failures, including OutOfMemoryError, are
            // swallowed, and the read below then decides whether a response is built.
            requestDecoder.setClassNamePrefs(request.getClassNamePrefs());
            requestDecoder.decode(data);
        } catch (Exception e) {
        } catch (OutOfMemoryError e1) {
        }

        Integer ret = 0;
        ClassLoader classLoader = request.getClassLoader();
        // Without a class loader, the value under the empty key is the return code, and a failed
        // read or cast returns null. With a class loader the value is read the same way.
        if (classLoader == null) {
            try {
                ret = (Integer) requestDecoder.get("");
            } catch (Exception e) {
                return response;
            }
        } else {
            try {
                ret = (Integer) requestDecoder.get("", false, classLoader);
            } catch (Exception e) {
                return response;
            }
        }

        if (classLoader != null) {
            response = new WUPResponse(requestDecoder, classLoader);
        } else {
            response = new WUPResponse(requestDecoder);
        }
        
        // A second pass over the same bytes with a ResponseDecoder supplies the context feature.
        // Any failure here is ignored and still returns a response with the return code set.
        ResponseDecoder responseDecoder = new ResponseDecoder();
        try {
            responseDecoder.setEncoding("utf8");
            responseDecoder.decode(data);
            Integer rCode = 0;
            if (classLoader == null) {
                rCode = (Integer) responseDecoder.get("");
            } else {
                rCode = (Integer) responseDecoder.get("", false, classLoader);
            }
            
            // The feature is copied only when this decoder's own code is zero; ret from the first
            // pass is what becomes the return code.
            if (rCode != null && 0 == rCode) {
                response.setContextFeature(responseDecoder.getFeature("CMD_FEATURE"));
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e1) {
        }
        response.setReturnCode(ret);
        
        return response;
    }
    
    public static void handleWUPCallback(Object request, Object callback, byte[] data, boolean isSucess) {
        if (callback == null) {
            return;
        }
        
        // A null request or null data counts as failure even when isSucess is true.
        if (request == null || data == null || !isSucess) {
            notifyFail(request, callback);
        } else {
            notifySuccess(request, callback, data);
        }
    }
    
    /**
     * Starts at zero and is shared by every send call in the process.
     */
    private static int requestCounter = 0;
}
