/*
 * Maps one character to a pinyin initial by encoding it in GB2312 and finding its section-position
 * code among the intervals of SEC_POS_VALUES. ASCII input comes back as is, unencodable CJK
 * ideographs give an empty string, and other unencodable characters come back unchanged.
 */
package com.eltetec.base.utils;

import java.io.UnsupportedEncodingException;

/**
 * 取汉字拼音首字母。GB2312 一级汉字按拼音排序，按其区位码所在的区间即可得到首字母；
 * 二级汉字（按部首排序）和不在 GB2312 中的字返回空串。
 */
public class HeadLetterUtil {

    /**
     * 每个首字母在 GB2312 中的起始区位码（一级汉字从 1601 到 5589），与 LETTERS 一一对应
     */
    private static final int[] SEC_POS_VALUES = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
            3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    // 没有以 i、u、v 开头的拼音
    private static final String[] LETTERS = {"a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z"};

    /**
     * @param oneChar 一个字符
     * @return 汉字的拼音首字母（小写）；非汉字原样返回；取不到时返回空串
     */
    public static String getHeadLetter(String oneChar) {
        if (oneChar == null || oneChar.length() == 0) {
            return "";
        }
        char c = oneChar.charAt(0);
        // Only the first character is tested; "ab" returns "ab" whole because c is ASCII, while
        // non-ASCII input returns at most one character.
        if (c < 0x80) {
            return oneChar;
        }
        byte[] bytes;
        try {
            bytes = oneChar.substring(0, 1).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        // 不能编码的字符被替换为单字节的 '?'：不在 GB2312 中的汉字取不到首字母，其他字符原样返回
        if (bytes.length < 2) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
            return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ? "" : oneChar.substring(0, 1);
        }
        // GB2312 的区码和位码都从 0xA1 起；平台按 GBK 编码时，GBK 扩展的字不在此列
        if ((bytes[0] & 0xff) < 0xa1 || (bytes[1] & 0xff) < 0xa1) {
            return "";
        }
        // Each byte minus 0xA0 gives section and position: bytes 0xB0 0xA1 give 16 * 100 + 1 =
        // 1601, which lies in [1601, 1637) and returns "a".
        int secPosValue = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
        for (int i = 0; i < LETTERS.length; i++) {
            // SEC_POS_VALUES has one entry more than LETTERS, so i + 1 stays in range; codes at or
            // above 5590 match no interval and give an empty string.
            if (secPosValue >= SEC_POS_VALUES[i] && secPosValue < SEC_POS_VALUES[i + 1]) {
                return LETTERS[i];
            }
        }
        return "";
    }
}
