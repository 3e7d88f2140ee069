/*
 * Computes MD5 digests, either as a hex string of a String's bytes or as raw digest bytes; both
 * return null instead of throwing when hashing fails.
 */
package com.evlabex.tencent.common.utils;

import java.security.MessageDigest;

public class Md5Utils {

    public static String md5String(String byteStr) {
        String resultString = null;
        if (byteStr != null) {
            try {
                // getBytes() uses the platform default charset, so non-ASCII input can hash
                // differently on devices with different defaults.
                byte[] bytes = byteStr.getBytes();
                MessageDigest hashFunc = MessageDigest.getInstance("MD5");
                hashFunc.update(bytes);
                byte[] md5Bytes = hashFunc.digest();
                resultString = DigestUtils.toHexString(md5Bytes);
            } catch (Exception ex) {
            }
        }
        return resultString;
    }

    public static byte[] md5Bytes(byte[] byteStr) {
        byte[] resultString = null;
        try {
            MessageDigest hashFunc = MessageDigest.getInstance("MD5");
            hashFunc.update(byteStr);
            resultString = hashFunc.digest();
        } catch (Exception ex) {
        }
        return resultString;
    }
}
