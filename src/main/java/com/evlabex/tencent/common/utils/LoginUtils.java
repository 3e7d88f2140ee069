package com.evlabex.tencent.common.utils;

import android.content.Context;

/**
 * The login type handed to the document app with a file. This module keeps no account of its own
 * and signs in to nothing, so the type is always empty ("not signed in").
 */
public class LoginUtils {

    public static String getLoginType(Context context) {
        return "";
    }
}
