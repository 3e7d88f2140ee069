package com.tencent.mtt.miniqb.basemodule.wup;

import com.evlabex.wup.RequestDecoder;

/**
 * One request to a WUP server: the server and function names, the named values put into it, and
 * the flags that WUPTaskProxy hands on with it. getPostDataFromWUPRequest encodes it.
 */
public class WUPRequest {

    private static final String STRUCT_PACKAGE = "com.tencent.mtt.miniqb.basemodule.MTT";

    private final RequestDecoder packet = new RequestDecoder();
    private final String serverName;
    private final String funcName;
    private IWUPRequestCallBack requestCallBack = null;
    private Object bindObject = null;
    private byte type = 0;
    private String encodeName = "UTF-8";
    private boolean needEncrypt = false;
    private int packageSize = 0;

    public WUPRequest(String serverName, String funcName) {
        this.serverName = serverName;
        this.funcName = funcName;
        packet.setServantName(serverName);
        packet.setFuncName(funcName);
        packet.setClassNamePrefs(STRUCT_PACKAGE);
    }

    public void put(String key, Object value) {
        packet.put(key, value);
    }

    /**
     * The encoded request, tagged with the given id.
     */
    public byte[] getPostDataFromWUPRequest(int requestId) {
        packet.setEncoding(encodeName);
        packet.setRequestId(requestId);
        byte[] data = packet.encode();
        packageSize = data.length;
        return data;
    }

    public void setRequestCallBack(IWUPRequestCallBack requestCallBack) {
        this.requestCallBack = requestCallBack;
    }

    public IWUPRequestCallBack getRequestCallBack() {
        return requestCallBack;
    }

    public void setBindObject(Object bindObject) {
        this.bindObject = bindObject;
    }

    public Object getBindObject() {
        return bindObject;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public String getEncodeName() {
        return encodeName;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        this.needEncrypt = needEncrypt;
    }

    public boolean getNeedEncrypt() {
        return needEncrypt;
    }

    /**
     * Integer.MIN_VALUE: the request has no id of its own, WUPTaskProxy numbers it.
     */
    public int getRequstID() {
        return Integer.MIN_VALUE;
    }

    public String getServerName() {
        return serverName;
    }

    public String getFuncName() {
        return funcName;
    }

    public String getRequestName() {
        return serverName + "." + funcName;
    }

    public String getFailedReason() {
        return null;
    }

    public String getUrl() {
        return null;
    }

    public boolean getHasReplied() {
        return false;
    }

    public boolean getIsBackGroudTask() {
        return false;
    }

    public boolean getIsFromService() {
        return false;
    }

    public boolean getIsPacketRequest() {
        return false;
    }

    public boolean getNeedCloseConnection() {
        return false;
    }

    public boolean getNeedRetry() {
        return false;
    }

    public boolean getNeedStatFlow() {
        return false;
    }

    public int getNetworkStatus() {
        return 0;
    }

    /**
     * Size of the last encoded request, 0 before it is encoded.
     */
    public int getPackageSize() {
        return packageSize;
    }

    public String getClassNamePrefs() {
        return STRUCT_PACKAGE;
    }

    public ClassLoader getClassLoader() {
        return null;
    }
}
