/*
 * Hashes the UTF-8 bytes of the text with GXHashUtil.getMD5 and returns the digest as single-line
 * Base64, so the same password always gives the same string.
 */
package com.eltetec.app.utils.sys;

import android.util.Base64;

import com.eltetec.base.utils.GXHashUtil;

import java.io.UnsupportedEncodingException;

/**
 * 登录密码编码: MD5 摘要的 Base64 (NO_WRAP), 与 HttpClient.login 及 JsBridge.md5Encode 一致.
 */
public class Md5Encode {

    /**
     * Returns "" when the text cannot be encoded.
     */
    public static String encode(String input) {
        try {
            byte[] buffer = GXHashUtil.getMD5(input.getBytes("UTF-8"));
            return new String(Base64.encode(buffer, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
