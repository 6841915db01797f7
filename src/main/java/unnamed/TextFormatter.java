/*
 * Joins the segments that TextSegmentParser produces for a text into one string, taking the
 * replacement of type-2 segments and the text of all others. A lazily created, synchronized
 * singleton supplies the instance.
 */
package unnamed;

import java.util.ArrayList;

public class TextFormatter {

    private static TextFormatter instance;


    private TextFormatter() {
    }

    public static synchronized TextFormatter getInstance() {
        if (instance == null) {
            instance = new TextFormatter();
        }
        return instance;
    }

    /**
     * 解析文本片段并拼接结果
     *
     * @param text 待解析的文字
     */
    public String resolveText(String text) {


        ArrayList<TextSegmentParser.Segment> formatResult = TextSegmentParser.getInstance().parse(text);
        // A null or empty segment list returns the input unchanged.
        if (formatResult == null || formatResult.size() == 0) {
            return text;
        }
        StringBuilder build = new StringBuilder();
        for (TextSegmentParser.Segment result : formatResult) {
            // 类型为 2 的片段使用替换文本
            if (2 == result.type) {
                build.append(result.replacement);
            } else {
                build.append(result.text);
            }
        }
        return build.toString();

    }
}
