/*
 * Maps a name to the upper-case head letter of its first character, using "#" as the catch-all
 * group.
 */
package com.eltetec.app.utils;

import android.text.TextUtils;

import com.eltetec.base.utils.HeadLetterUtil;

public class CharactersUtil {

    /**
     * 获取汉字的首字母，无论是汉字字符，还是英文字符。
     *
     * @param str 名称
     * @return 大写首字母，无法获取或为数字时返回 "#"
     */
    public static String getFirstPinYin(String str) {
        String result = "#";
        if (!TextUtils.isEmpty(str) && str.length() >= 1) {
            String f = str.substring(0, 1);
            String pinyin = HeadLetterUtil.getHeadLetter(f);
            if (!TextUtils.isEmpty(pinyin)) {
                pinyin = pinyin.toUpperCase();
            }

            if (TextUtils.isEmpty(pinyin)) {
                result = "#";
            } else if (Character.isDigit(pinyin.charAt(0))) {
                result = "#";
            } else {
                result = pinyin;
            }
        }
        return result;

    }

}
