/*
 * Turns Chinese text into pinyin, either as full syllables joined by a separator or as initials.
 * Both public converters walk the string one char at a time through toPinyin, which asks pinyin4j
 * using the shared FORMAT. toPinyin returns null for a char with no reading, and that char is then
 * copied unchanged. FORMAT is filled once in the static block and only read afterwards. isLetter
 * and isNumeric are plain ASCII range tests.
 */
package com.xz.base.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin helpers built on pinyin4j. Chinese characters give their first listed reading in lower
 * case without tones (ü written as v); every other character is kept as it is.
 */
public class PingYinUtil {

    private static final String TAG = "PingYinUtil";

    /**
     * One format object is shared by every call; the static block configures it before any method
     * can run.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The pinyin of one character, or null when it is not a Chinese character.
     */
    private static String toPinyin(char c) {
        try {
            // pinyin4j gives null for a char outside its table and several entries for a char with
            // more than one reading. Only the first entry is used, so such a char gets the same
            // reading whatever surrounds it.
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // These checks guarantee a non-empty result, which converterToFirstSpell relies on
            // when it takes charAt(0).
            if (readings != null && readings.length > 0 && readings[0] != null && readings[0].length() > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            LogUtil.error(TAG, "拼音转换出错：" + c, e);
        }
        return null;
    }

    /**
     * Full pinyin of the text. The separator goes between each Chinese syllable and the part next
     * to it; a run of other characters stays together. For example "刘德华abc" with " " gives
     * "liu de hua abc", and with "" gives "liudehuaabc". Null gives null.
     */
    public static String getPingYin(String src, String separator) {
        if (src == null) {
            return null;
        }
        if (separator == null) {
            separator = "";
        }
        StringBuilder sb = new StringBuilder();
        // True while the last thing appended was a non-Chinese char, so such chars run on with no
        // separator between them.
        boolean inOtherRun = false;
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            String py = toPinyin(c);
            if (py != null) {
                // The length check keeps a separator off the front. Trace "ab刘c" with "-": "a" and
                // "b" form a run giving "ab", 刘 adds "-liu", and "c" starts a new run adding "-c",
                // giving "ab-liu-c".
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(py);
                inOtherRun = false;
            } else {
                if (!inOtherRun && sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(c);
                inOtherRun = true;
            }
        }
        return sb.toString();
    }

    /**
     * The first letter of each Chinese character's pinyin, other characters kept. For example
     * "刘德华abc" gives "ldhabc". Null gives null.
     */
    public static String converterToFirstSpell(String src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            String py = toPinyin(c);
            if (py != null) {
                // Cannot fail, because toPinyin never returns an empty string.
                sb.append(py.charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A–Z or a–z.
     */
    public static boolean isLetter(char c) {
        // ASCII only: full-width letters and letters of other scripts give false.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * 0–9.
     */
    public static boolean isNumeric(char c) {
        return c >= '0' && c <= '9';
    }
}
