// Stand-in for the outside request codec's packet reader (com.evlabex.wup.RequestDecoder), which
// WUPTaskProxy uses to read a reply: the values under their names, "" holding the return code.
package com.evlabex.wup;

public class RequestDecoder extends WupPacket {
}
