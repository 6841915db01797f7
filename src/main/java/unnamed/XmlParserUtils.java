package unnamed;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Moves a pull parser to the root element of a document and checks its name.
 */
public class XmlParserUtils {

    /**
     * Skips everything before the first start tag, then throws unless that tag is named
     * firstElementName.
     */
    public static void beginDocument(XmlPullParser parser, String firstElementName)
            throws XmlPullParserException, IOException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
                    + ", expected " + firstElementName);
        }
    }

    public static void expectTag(XmlPullParser parser, String tag)
            throws XmlPullParserException, IOException {
        beginDocument(parser, tag);
    }

    public static void advanceToTag(XmlPullParser parser, String tag)
            throws XmlPullParserException, IOException {
        beginDocument(parser, tag);
    }
}
