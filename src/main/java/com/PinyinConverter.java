package com;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese names in pinyin (lower case, no tones) so contacts can be sorted under A to Z.
 */
public class PinyinConverter {
    /**
     * One shared instance. Its format is set once in the constructor and only read after that.
     */
    private static final PinyinConverter instance = new PinyinConverter();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinConverter() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // The ü sound is written as v, e.g. 绿 gives "lv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinConverter getInstance() {
        return instance;
    }

    /** Each Chinese character becomes its first reading, e.g. "张三" gives "zhangsan"; other characters stay. */
    public String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        // Chars are UTF-16 units, so characters outside the basic plane pass through as their two
        // halves, unchanged.
        for (char c : text.toCharArray()) {
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // Bad combinations need tone marks, which this format doesn't use. The char is
                // then kept as it is.
                readings = null;
            }
            // Null comes back for non-Chinese chars.
            sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return sb.toString();
    }
}
