// Stand-in for the outside request codec's packet of the suggestion transport
// (com.evlabex.protocol.RequestDecoder): SuggestionPresenter fills it, the packet Channel encodes
// it and decodes the reply into a new one.
package com.evlabex.protocol;

import com.evlabex.wup.WupPacket;

public class RequestDecoder extends WupPacket {

    public void setEncodeName(String encodeName) {
        setEncoding(encodeName);
    }

    /**
     * The package of the structs that this packet carries.
     */
    public void setPackageName(String packageName) {
        setClassNamePrefs(packageName);
    }

    @Override
    public Object get(String name) {
        try {
            return super.get(name);
        } catch (RuntimeException e) {
            throw new DecodeException("cannot decode " + name, e);
        }
    }
}
