package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A drawable of the widget canvas: drawn into its bounds, with a level from 0 to 10000. Drawable
 * XML files name one by tag: &lt;bitmap&gt; or &lt;sweep&gt;.
 */
public abstract class ElementBackground implements Cloneable {
    protected static final String TAG = "ElementBackground";

    protected Rect bounds = new Rect();
    protected int level;
    private UIElementHost callback;

    public void inflate(UIElementHost host, XmlPullParser parser, AttributeSet attrs) throws IOException, XmlPullParserException {
    }

    public abstract void draw(Canvas canvas);

    protected boolean onLevelChange(int level) {
        return false;
    }

    protected void onBoundsChange(Rect bounds) {
    }

    public int getIntrinsicWidth() {
        return -1;
    }

    public int getIntrinsicHeight() {
        return -1;
    }

    public final boolean setLevel(int level) {
        if (this.level != level) {
            this.level = level;
            return onLevelChange(level);
        }
        return false;
    }

    public final int getLevel() {
        return level;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        if (bounds.left != left || bounds.top != top || bounds.right != right || bounds.bottom != bottom) {
            bounds.set(left, top, right, bottom);
            onBoundsChange(bounds);
        }
    }

    public void setBounds(Rect rect) {
        setBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * The host is told through registerElement when this drawable changes.
     */
    public void setCallback(UIElementHost host) {
        callback = host;
    }

    public void invalidateSelf() {
        if (callback != null) {
            callback.registerElement(this);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ElementBackground clone = (ElementBackground) super.clone();
        clone.bounds = new Rect(bounds);
        return clone;
    }

    /**
     * Creates the drawable named by the parser's current tag and inflates it; null for an unknown
     * tag.
     */
    public static ElementBackground inflateChild(UIElementHost host, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
        ElementBackground drawable;
        String name = parser.getName();
        if ("bitmap".equals(name)) {
            drawable = new TiledBitmapElement();
        } else if ("sweep".equals(name)) {
            drawable = new SweepDrawable();
        } else {
            return null;
        }
        drawable.inflate(host, parser, attrs);
        return drawable;
    }

    /**
     * Reads a drawable XML: from the file system when sourceType is 4, else from the host's assets.
     */
    public static ElementBackground inflate(UIElementHost host, String path, int sourceType) throws XmlPullParserException, IOException {
        InputStream in = sourceType == 4 ? new FileInputStream(path) : host.getAssetManager().open(path);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, "UTF-8");
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // skip to the root tag
            }
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException(path + ": no start tag found");
            }
            return inflateChild(host, parser, Xml.asAttributeSet(parser));
        } finally {
            in.close();
        }
    }
}
