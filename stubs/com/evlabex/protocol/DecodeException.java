// Stand-in for the outside request codec's decode failure (com.evlabex.protocol). Unchecked, as
// SuggestionPresenter reads the return code outside its try and catches this only around "rsp".
package com.evlabex.protocol;

public class DecodeException extends RuntimeException {

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
