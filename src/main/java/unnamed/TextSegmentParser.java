/*
 * Turns a string into an ordered list of segments. Each character is asked for its pinyin.
 * Characters with none collect into a pending text segment, and a character with a reading first
 * flushes that pending text and then adds its own converted segment. One shared instance holds a
 * single output format, and parse is synchronized so concurrent callers take turns.
 */
package unnamed;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a text into segments: runs of other characters as they are, and each Chinese character
 * with its pinyin (the conversion is pinyin4j's).
 */
public class TextSegmentParser {
    /** Characters that are kept as they are. */
    public static final int TYPE_TEXT = 1;
    /** A Chinese character; {@link Segment#replacement} holds its pinyin. */
    public static final int TYPE_CONVERTED = 2;

    private static TextSegmentParser instance;

    /**
     * Set once in the constructor: lowercase, no tone marks, and ü written as v.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private TextSegmentParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized TextSegmentParser getInstance() {
        if (instance == null) {
            instance = new TextSegmentParser();
        }
        return instance;
    }

    /**
     * Null or empty input yields an empty list. For "ab中c" the result is TEXT "ab", then CONVERTED
     * "中" with replacement "zhong", then TEXT "c".
     */
    public synchronized ArrayList<Segment> parse(String text) {
        ArrayList<Segment> segments = new ArrayList<Segment>();
        if (text == null) {
            return segments;
        }
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String pinyin = toPinyin(c);
            if (pinyin == null) {
                plain.append(c);
                continue;
            }
            // Pending plain characters are emitted before the converted one so the segments keep
            // the text's order.
            if (plain.length() > 0) {
                segments.add(new Segment(TYPE_TEXT, plain.toString(), null));
                plain.setLength(0);
            }
            segments.add(new Segment(TYPE_CONVERTED, String.valueOf(c), pinyin));
        }
        // Trailing plain characters are flushed here. Without this step a text ending in
        // non-Chinese characters would lose them.
        if (plain.length() > 0) {
            segments.add(new Segment(TYPE_TEXT, plain.toString(), null));
        }
        return segments;
    }

    /**
     * The first reading of a Chinese character, or null for any other character.
     */
    private String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // Characters with several readings use only the first. A null or empty array, or a
            // format exception, marks a character that is kept as plain text.
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    public static class Segment {
        public final int type;
        public final String text;
        public final String replacement;

        public Segment(int type, String text, String replacement) {
            this.type = type;
            this.text = text;
            this.replacement = replacement;
        }
    }
}
