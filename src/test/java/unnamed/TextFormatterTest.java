package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextFormatterTest {

    /** The drawer's search and its A-Z groups match Chinese titles by their pinyin. */
    @Test
    public void chineseCharactersBecomePinyinAndOtherTextStays() {
        assertEquals("weixin Chat 2", TextFormatter.getInstance().resolveText("微信 Chat 2"));
        assertEquals("abc", TextFormatter.getInstance().resolveText("abc"));
        assertEquals("", TextFormatter.getInstance().resolveText(""));
    }
}
