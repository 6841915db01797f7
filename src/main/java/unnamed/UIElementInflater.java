package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.ViewGroup;

import app.wd.launcher.widgetdiy.canvas.UIElementGroup;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a UIElement tree from XML by reflection. Each element class needs a public constructor
 * taking (UIElementHost, AttributeSet).
 */
public class UIElementInflater {

    protected final Context context;
    /**
     * Shared by all callers; it is assigned in UIAttributeInflater.getInstance.
     */
    protected static UIElementInflater instance;

    protected static final Class<?>[] constructorSignature =
        new Class[] {
            UIElementHost.class,
            AttributeSet.class };

    /**
     * Keyed by the tag name as written, before any prefix is added. The map is static, so every
     * instance and subclass reads and writes the same entries.
     */
    protected static final HashMap<String, Constructor<? extends UIElement>> constructorCache =
            new HashMap<String, Constructor<? extends UIElement>>();
    /**
     * Slot 0 is the host and slot 1 the attributes of the element being built. The array is reused
     * for every element, so it is only touched under synchronized(constructorArgs).
     */
    protected final Object[] constructorArgs = new Object[2];

    protected UIElementInflater(Context context) {
        this.context = context;
    }

    /**
     *
     * @param root 可以为null
     */
    public UIElement inflate(XmlPullParser parser,UIElementHost host, UIElementGroup root, boolean attachToRoot) {
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        UIElement result = root;

        // Serializes inflations on this instance, because constructorArgs is shared by every
        // element created during the call.
        synchronized(constructorArgs) {
            constructorArgs[0] = host;

            try {
                int type;

                // Look for the root node.
                while ((type = parser.next()) != XmlPullParser.START_TAG &&
                        type != XmlPullParser.END_DOCUMENT) {
                    // Empty
                }

                // Only END_DOCUMENT reaches here, meaning the input held no element at all.
                if (type != XmlPullParser.START_TAG) {
                    throw new InflateException(parser.getPositionDescription()
                            + ": No start tag found!");
                }

                final String name = parser.getName();

                // Children of <merge> are added straight to root with no wrapper, so a root that
                // is attached is required.
                if (TAG_MERGE.equals(name)) {
                    if (root == null || !attachToRoot) {
                        throw new InflateException("<merge /> can be used only with a valid "
                                + "ViewGroup root and attachToRoot=true");
                    }

                    // finishInflate is false, so root.onFinishInflate is not called here.
                    inflateChildren(parser, root, attrs, false);
                } else {
                    // Temp is the root view that was found in the xml
                    final UIElement temp = createElementNamed(root, name, attrs);

                    ViewGroup.LayoutParams params = null;

                    // Params come from root even when attaching, so temp gets root's LayoutParams
                    // type either way.
                    if (root != null) {
                        // Create layout params that match root, if supplied
                        params = root.generateLayoutParams(attrs);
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
                        result = temp;
                    }
                }

            } catch (XmlPullParserException e) {
                // Keeps the parser exception as the cause. This message has no position
                // description, unlike the IOException case.
                final InflateException ie = new InflateException(e.getMessage());
                ie.initCause(e);
                throw ie;
            } catch (IOException e) {
                InflateException ex = new InflateException(
                        parser.getPositionDescription()
                                + ": " + e.getMessage());
                ex.initCause(e);
                throw ex;
            } finally {
                // Don't retain static reference on context.
            	constructorArgs[0] = null;
            	constructorArgs[1] = null;
            }
        }

        return result;
    }

    public static final String TAG_MERGE = "merge";
    private static final String TAG_ELEMENT = "element";

    /**
     * Writes constructorArgs[1], so call it only under the constructorArgs lock with slot 0
     * already set. asSubclass throws if the loaded class is not a UIElement.
     */
    public UIElement createElement(String name, String prefix, AttributeSet attrs)
            throws ReflectiveOperationException {
        Constructor<? extends UIElement> constructor = constructorCache.get(name);
        if (constructor == null) {
            Class<? extends UIElement> clazz =
                    context.getClassLoader().loadClass(
                        prefix != null ? (prefix + name) : name)
                            .asSubclass(UIElement.class);
            Logger.logInfo(TAG, "clazz:" + clazz);
            constructor = clazz.getConstructor(constructorSignature);
            Logger.logInfo(TAG, "constructor:" + constructor);
            constructorCache.put(name, constructor);
        }
        // The shared array itself is handed to newInstance.
        Object[] args = constructorArgs;
        args[1] = attrs;
        return constructor.newInstance(args);
    }

    protected static final String TAG = "UIElementInflater";

    protected UIElement createElementByName(String name, AttributeSet attrs)
            throws ReflectiveOperationException {
        // The prefix ends with a dot, so "X" resolves to app.wd.launcher.widgetdiy.canvas.X.
        return createElement(name, "app.wd.launcher.widgetdiy.canvas.", attrs);
    }

    protected UIElement createElementWithParent(UIElement parent, String name, AttributeSet attrs)
            throws ReflectiveOperationException {
        // parent is not used when resolving the class.
        return createElementByName(name, attrs);
    }

    /**
     * Create an element from a tag name using the supplied attribute set.
     * For the tag "element" the class name is taken from its "class" attribute.
     *
     * @param parent the parent element
     * @param name the name of the element to create. This could be a
     *             simple class name or a fully qualified class name.
     * @param attrs the attribute set for the XML parser
     * @return the element created from the tag name
     */
    UIElement createElementNamed(UIElement parent, String name, AttributeSet attrs) {
        // If the "class" attribute is absent, name becomes null and fails in the try below as
        // "Error inflating class null".
        if (name.equals(TAG_ELEMENT)) {
            name = attrs.getAttributeValue(null, "class");
        }

        Logger.logInfo(TAG, "******** Creating view: " + name);

        try {
            UIElement view;

            // A name with no dot gets the package prefix. A dotted name is loaded as a fully
            // qualified class name.
            if (-1 == name.indexOf('.')) {
                view = createElementWithParent(parent, name, attrs);
            } else {
                view = createElement(name, null, attrs);
            }

            Logger.logInfo(TAG, "Created view is: " + view);
            return view;

        } catch (Exception e) {
            InflateException ie = new InflateException("Error inflating class " + name);
            ie.initCause(e);
            throw ie;
        }
    }

    /**
     * Recursive method used to descend down the xml hierarchy and instantiate
     * views, instantiate their children, and then call onFinishInflate().
     */
    protected void inflateChildren(XmlPullParser parser, UIElement current,
                                   final AttributeSet attrs, boolean finishInflate)
            throws XmlPullParserException, IOException {

        // The depth of the parent's start tag. The loop stops at its matching END_TAG or at the
        // end of the document.
        final int depth = parser.getDepth();
        int type;

        while (((type = parser.next()) != XmlPullParser.END_TAG ||
                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

            // Text, comments and the end tags of deeper elements are skipped.
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            final String name = parser.getName();

            if (TAG_MERGE.equals(name)) {
                throw new InflateException("<merge /> must be the root element");
            }

            final UIElement view = createElementNamed(current, name, attrs);
            // Any element that has children must be a UIElementGroup, or this cast throws
            // ClassCastException.
            final UIElementGroup viewGroup = (UIElementGroup) current;
            final ViewGroup.LayoutParams params = viewGroup.generateLayoutParams(attrs);
            // The child's whole subtree, including its onFinishInflate, is done before the child
            // is added to the parent.
            inflateChildren(parser, view, attrs, true);
            viewGroup.addElement(view, params);
        }

        if (finishInflate && current != null) {
            current.onFinishInflate();
        }
    }
}
