/*
 * Builds a tree of UIElements from an XML pull parser, creating each one by reflection through a
 * constructor that takes a host and a UIAttributeSet wrapping the current tag's attributes.
 * inflate finds the root tag, puts the host in the shared argument array under its lock, and hands
 * the rest to inflateChildren, which recurses per nested tag, adds each child to its parent group
 * and then finishes the parent. createElement reads that host slot, so it is meant to run while
 * inflate holds the lock.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.ViewGroup;

import app.wd.launcher.widgetdiy.canvas.UIAttributeSet;
import app.wd.launcher.widgetdiy.canvas.UIElementGroup;

import java.io.IOException;
import java.lang.reflect.Constructor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UIAttributeInflater extends UIElementInflater {

    /**
     * Differs from the base signature by expecting a UIAttributeSet rather than a plain
     * AttributeSet as the second argument.
     */
    protected static final Class<?>[] uiConstructorSignature =
            new Class[] {
                    UIElementHost.class,
                    UIAttributeSet.class
            };

    public static UIElementInflater getInstance(Context context) {
        if (instance == null) {
            synchronized(UIAttributeInflater.class) {
                if (instance == null) {
                    // Storing the application context keeps the process-wide singleton from
                    // holding onto an Activity.
                    instance = new UIAttributeInflater(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    protected UIAttributeInflater(Context context) {
        super(context);
    }

    @Override
    public final UIElement createElement(String name, String prefix, AttributeSet attrs) {
        // The cache key is the name alone, not prefix plus name, so a name resolved once keeps
        // mapping to that class whatever prefix later calls pass.
        Constructor<? extends UIElement> constructor = constructorCache.get(name);
        UIElement result = null;
        try {
            if (constructor == null) {
                Class<? extends UIElement> clazz =
                        context.getClassLoader().loadClass(
                                prefix != null ? (prefix + name) : name)
                                .asSubclass(UIElement.class);
                constructor = clazz.getConstructor(uiConstructorSignature);
                constructorCache.put(name, constructor);
            }
            Object[] args = constructorArgs;
            // Slot 0 holds the host put there by inflate; the raw attributes are wrapped so the
            // element receives a UIAttributeSet.
            args[1] = new UIAttributeSet(attrs);
            result = constructor.newInstance(args);
        } catch (Exception o) {
        }
        // Any failure in loading, lookup or construction leaves result null, so callers get null
        // instead of an exception.
        return result;
    }

    /**
     * Recursive method used to descend down the xml hierarchy and instantiate
     * views, instantiate their children, and then call onFinishInflate().
     */
    @Override
    protected void inflateChildren(XmlPullParser parser, UIElement current,
                                   final AttributeSet attrs, boolean finishInflate)
            throws XmlPullParserException, IOException {

        // The loop ends at the end tag found at this starting depth; deeper end tags belong to
        // children the recursive call has already consumed. For example, with current at depth 1,
        // a child start tag at depth 2 is handled by recursion, and the next end tag seen here at
        // depth 1 closes current.
        final int depth = parser.getDepth();
        int type;

        while (((type = parser.next()) != XmlPullParser.END_TAG ||
                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            final String name = parser.getName();

            if (TAG_MERGE.equals(name)) {
                throw new InflateException("<merge /> must be the root element");
            }

            final UIElement view = createElementNamed(current, name, attrs);
            // An element that contains child tags must be a UIElementGroup, or this cast fails.
            final UIElementGroup viewGroup = (UIElementGroup) current;
            // Params are built before recursing because the attribute set reads the parser's
            // current tag, which the recursive call moves past.
            final ViewGroup.LayoutParams params = viewGroup.generateLayoutParams(new UIAttributeSet(attrs));
            inflateChildren(parser, view, attrs, true);
            // The child is added only after its own subtree is built and finished.
            viewGroup.addElement(view, params);
        }

        if (finishInflate && current != null) {
            current.onFinishInflate();
        }
    }

    @Override
    public UIElement inflate(XmlPullParser parser, UIElementHost host, UIElementGroup root, boolean attachToRoot) {
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        UIElement result = root;

        // Locking the shared argument array keeps concurrent inflations from overwriting each
        // other's host and attributes.
        synchronized(constructorArgs) {
            constructorArgs[0] = host;

            // Declared outside the try so the catch blocks can report the last event type and tag
            // name.
            int type = 0;
            String name = null;
            try {
                // Look for the root node.
                while ((type = parser.next()) != XmlPullParser.START_TAG &&
                        type != XmlPullParser.END_DOCUMENT) {
                    // Empty
                }

                if (type != XmlPullParser.START_TAG) {
                    throw new InflateException(parser.getPositionDescription()
                            + ": No start tag found!");
                }

                name = parser.getName();

                if (TAG_MERGE.equals(name)) {
                    if (root == null || !attachToRoot) {
                        throw new InflateException("<merge /> can be used only with a valid "
                                + "ViewGroup root and attachToRoot=true");
                    }

                    // With merge, the children go straight into root and root itself is not
                    // finished.
                    inflateChildren(parser, root, attrs, false);
                } else {
                    // Temp is the root view that was found in the xml
                    final UIElement temp = createElementNamed(root, name, attrs);

                    ViewGroup.LayoutParams params = null;

                    if (root != null) {
                        // Create layout params that match root, if supplied
                        final UIElementGroup viewGroup = root;
                        params = viewGroup.generateLayoutParams(new UIAttributeSet(attrs));
                        if (!attachToRoot) {
                            // Set the layout params for temp if we are not
                            // attaching. (If we are, we use addElement, below)
                            temp.setLayoutParams(params);
                        }
                    }

                    // Inflate all children under temp
                    inflateChildren(parser, temp, attrs, true);

                    // We are supposed to attach all the views we found (int temp)
                    // to root. Do that now.
                    if (root != null && attachToRoot) {
                        root.addElement(temp, params);
                    }

                    // Decide whether to return the root that was passed in or the
                    // top view found in xml.
                    if (root == null || !attachToRoot) {
                        // Result stays root when attaching, otherwise it becomes the newly created
                        // top element.
                        result = temp;
                    }
                }

            } catch (XmlPullParserException e) {
                // Types outside XmlPullParser.TYPES are shown as unknown rather than indexing past
                // the array.
                String typeStr = (type < 0 || type >= XmlPullParser.TYPES.length) ?
                        "unknown" : XmlPullParser.TYPES[type];
                InflateException ex = new InflateException(
                        new StringBuilder().append("type: ").append(typeStr)
                                .append(", tag name: ").append(name).toString(), e);
                throw ex;
            } catch (IOException e) {
                String typeStr = (type < 0 || type >= XmlPullParser.TYPES.length) ?
                        "unknown" : XmlPullParser.TYPES[type];
                InflateException ex = new InflateException(
                        new StringBuilder().append("type: ").append(typeStr)
                                .append(", tag name: ").append(name).toString(), e);
                throw ex;
            } finally {
                // Don't retain static reference on context.
                constructorArgs[0] = null;
                // Clearing both slots after each inflation keeps the singleton from holding the
                // host and attribute set.
                constructorArgs[1] = null;
            }
        }

        return result;
    }
}
