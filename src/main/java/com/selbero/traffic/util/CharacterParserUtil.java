package com.selbero.traffic.util;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母，用于按字母排序。
 * The common (level 1) GB2312 characters are ordered by pinyin, so the code of the first
 * character of each initial marks where that letter starts.
 */
public class CharacterParserUtil {
    private static final Charset GB2312 = Charset.forName("GB2312");
    // 每个声母的第一个一级汉字，依次对应 LETTERS
    private static final String FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    // 一级汉字的最后一个
    private static final int LAST_CODE = 0xD7F9;

    private final int[] starts = new int[FIRST_CHARS.length()];

    public CharacterParserUtil() {
        for (int i = 0; i < starts.length; i++) {
            starts[i] = gbCode(FIRST_CHARS.charAt(i));
        }
    }

    /**
     * Returns the text with each common Chinese character replaced by the lower-case first
     * letter of its pinyin; other characters are kept as they are ("奥迪A" gives "adA").
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            int code = gbCode(c);
            char letter = c;
            if (code >= starts[0] && code <= LAST_CODE) {
                int j = starts.length - 1;
                while (code < starts[j]) {
                    j--;
                }
                letter = LETTERS.charAt(j);
            }
            sb.append(letter);
        }
        return sb.toString();
    }

    // GB2312 two-byte code of c, or -1 when c is not a GB2312 double-byte character
    private static int gbCode(char c) {
        byte[] b = String.valueOf(c).getBytes(GB2312);
        if (b.length != 2) {
            return -1;
        }
        return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
    }
}
