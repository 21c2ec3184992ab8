/*
 * Converts Chinese text to upper-case pinyin without tones using pinyin4j, in three forms:
 * initials, full readings, or a sort key for an index list. A character with several readings
 * contributes only its first, and characters without a reading are copied unchanged.
 */
package com.dralevo.squaredance.util;

import com.dralevo.squaredance.api.ErrorReporter;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    /**
     * Each char above 128 with a reading becomes the first letter of its first pinyin reading; other chars are
     * kept, then the result is upper-cased. Any other exception, a null argument included, ends
     * conversion and returns the letters built so far, so null gives "".
     */
    public static String toPinyinAbbr(String hanzi) {
        String pinyin = "";
        try {
            char[] array = hanzi.toCharArray();

            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

            for (int i = 0; i < array.length; i++) {
                // Only codes 129 and up are looked up, so "张三" becomes "ZS" and ASCII passes
                // straight through.
                if (array[i] > 128) {
                    try {
                        String[] readings = PinyinHelper.toHanyuPinyinStringArray(array[i], format);
                        pinyin += (readings != null && readings.length > 0) ? readings[0].charAt(0) : array[i];
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        // On a format error this character is dropped and conversion continues
                        // with the next one.
                        e.printStackTrace();
                        ErrorReporter.report(e);
                    }
                } else {
                    pinyin += array[i];
                }
            }
        } catch (Exception e) {

        }

        // The upper-casing also affects the copied ASCII: "abc张" becomes "ABCZ".
        return pinyin.toUpperCase();
    }

    /**
     * Full pinyin: each char above 128 becomes its first reading, upper-cased and without tone;
     * other chars are kept. A null argument returns "".
     */
    public static String toPinyin(String hanzi) {
        StringBuilder pinyin = new StringBuilder();
        if (hanzi == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as V, so lü comes out as LV.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        for (char c : hanzi.toCharArray()) {
            String[] readings = null;
            if (c > 128) {
                try {
                    readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    ErrorReporter.report(e);
                }
            }
            if (readings != null && readings.length > 0) {
                pinyin.append(readings[0]);
            } else {
                pinyin.append(c);
            }
        }
        return pinyin.toString().toUpperCase();
    }

    /**
     * Builds the full pinyin of the trimmed name, looking up only characters in U+4E00 to U+9FA5,
     * and prefixes "#" unless the key starts within codes 65 to 122. "张三" gives "ZHANGSAN", "3号"
     * gives "#3HAO", and an empty or all-space name gives "#". A null name throws from trim.
     */
    public static String toIndexLetter(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        char[] input = name.trim().toCharArray();
        String indexKey = "";
        try {
            for (int i = 0; i < input.length; i++) {
                if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temps = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                    indexKey += (temps != null && temps.length > 0) ? temps[0] : Character.toString(input[i]);
                } else {
                    indexKey += Character.toString(input[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // A format error ends the loop, leaving the key built so far.
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        if (indexKey.length() == 0) {
            indexKey = "#";
        } else {
            // 65 to 122 spans 'A' to 'z', so the six symbols between 'Z' and 'a' also count as
            // letters, while digits get "#".
            if (indexKey.charAt(0) < 65 || indexKey.charAt(0) > 122) {
                indexKey = "#" + indexKey;
            }
        }
        return indexKey.toUpperCase();
    }
}
