// Stand-in for the outside request codec's reply reader (com.evlabex.wup.ResponseDecoder), which
// WUPTaskProxy uses for the return code and the reply's features (getFeature).
package com.evlabex.wup;

public class ResponseDecoder extends WupPacket {
}
