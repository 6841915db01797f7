/*
 * Process-wide loader that reads an icon pack's appfilter on a background thread and maps launcher
 * activities to the pack's drawable names. loadIconPack resets the mask, upon, scale and icon-back
 * state, queues the launcher activities through loadAppList, then opens the appfilter either from
 * a file path or from an installed package. parseAppFilter matches each item entry against that
 * queue and collects the iconback, iconupon, iconmask and scale tags. For installed packages with
 * no iconback entries, checkIconResources probes the pack's drawables directly, and the listener
 * is then told the load is done. Two static locks guard the shared collections while the loader
 * thread writes them.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import app.wd.launcher.LauncherApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPackageLoader {
    /**
     * Zero-length arrays serve only as monitors: sIconLock is held around iconBacks updates,
     * parsing and the listener call, sComponentLock around componentDrawables and
     * pendingComponents.
     */
    private static final byte[] sIconLock;
    private static final byte[] sComponentLock;
    private static IconPackageLoader sInstance;
    public ArrayList<String> iconBackList;
    private IconLoadListener listener;
    private String iconMask;
    private String iconUpon;
    private String iconScale;
    /**
     * Launcher component to drawable name taken from the pack's item entries; cleared and rebuilt
     * on each load that finds launcher activities.
     */
    private HashMap<ComponentName, String> componentDrawables;
    /**
     * Components still waiting for a match; a matched entry is removed, so a second item entry for
     * the same component finds nothing and the first mapping stands, unless the component was
     * queued twice.
     */
    private LinkedList<ComponentName> pendingComponents;
    /**
     * Null until the first load starts; then created, or cleared at the start of each later load.
     */
    private Set<String> iconBacks;
    private Context context;
    private boolean initialized;

    private IconPackageLoader(Context context) {
        this.iconBackList = new ArrayList<String>();
        this.componentDrawables = new HashMap<ComponentName, String>();
        this.pendingComponents = new LinkedList<ComponentName>();
        this.iconBacks = null;
        this.initialized = false;
        this.context = context;
    }

    public void setListener(IconLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the instance on the first call only; the context from that first call is kept and
     * contexts passed later are ignored.
     */
    public static synchronized IconPackageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IconPackageLoader(context);
        }
        return sInstance;
    }

    public Set<String> getIconBacks() {
        return this.iconBacks;
    }

    public String getIconMask() {
        return this.iconMask;
    }

    public String getIconUpon() {
        return this.iconUpon;
    }

    public String getIconScale() {
        return this.iconScale;
    }

    public HashMap<ComponentName, String> getComponentDrawables() {
        return this.componentDrawables;
    }

    /**
     * Rebuilds the pending queue from each launcher activity's package and class name, plus the
     * activity resolved for DIAL. When no activities are found it returns before clearing, so the
     * previous mapping and queue stay as they were.
     */
    private void loadAppList() {
        List<ResolveInfo> activities = PackageUtils.queryLauncherActivities(this.context);
        if (activities == null || activities.isEmpty()) {
            return;
        }
        synchronized (sComponentLock) {
            this.componentDrawables.clear();
            this.pendingComponents.clear();

            for (int i = 0; i < activities.size(); i++) {
                ResolveInfo resolvedActivity = activities.get(i);
                this.pendingComponents.add(new ComponentName(resolvedActivity.activityInfo.applicationInfo.packageName, resolvedActivity.activityInfo.name));
            }

            // also include the activity that handles DIAL
            Intent intent = new Intent();
            intent.setAction("android.intent.action.DIAL");
            // The resolved component is added as returned; mapComponentDrawable skips null entries
            // while matching.
            this.pendingComponents.add(IntentUtils.resolveBestActivity(intent));
        }
    }

    /**
     * Looks up an xml resource named appfilter in the pack's own resources. If the id is 0 it
     * falls back to the pack's assets/appfilter.xml, read fully into memory and parsed
     * namespace-aware as UTF-8; any failure there yields null.
     */
    private XmlPullParser openAppFilter(Context context, String packageName) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("appfilter", "xml", packageName);
        XmlPullParser parser = null;
        if (id <= 0) {
            try {
                InputStream stream = context.getAssets().open("appfilter.xml");
                byte[] data = readAndClose(stream);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();
                parser.setInput(new ByteArrayInputStream(data), "UTF-8");
            } catch (Exception exception) {
                Logger.logWarning("IconPackageLoader", " ======  e:" + exception.toString());
                parser = null;
            }
        } else {
            parser = resources.getXml(id);
        }

        return parser;
    }

    /**
     * Reads the appfilter file at a path chosen by isTheme; returns null when the file is missing,
     * cannot be opened, or the parser rejects its input.
     */
    private XmlPullParser openIconPackFile(String packName, boolean isTheme) {
        String iconPackPathName = isTheme ? ThemePaths.getThemeAppFilterPath(packName) : ThemePaths.getAppFilterPath(packName);

        File appFilterFile = new File(iconPackPathName);
        if (appFilterFile.exists()) {
            FileInputStream inStream = null;

            try {
                inStream = FileUtils.openFileInputStream(appFilterFile);
            } catch (FileNotFoundException e) {
                Logger.logVerbose("IconPackageLoader", e.getMessage());
                inStream = null;
            } catch (IOException e) {
                Logger.logVerbose("IconPackageLoader", e.getMessage());
                inStream = null;
            }

            if (inStream != null) {
                XmlPullParser parser = Xml.newPullParser();

                try {
                    // The whole file is buffered and its stream closed before parsing, so the
                    // returned parser holds no open file.
                    parser.setInput(new ByteArrayInputStream(readAndClose(inStream)), "UTF-8");
                    return parser;
                } catch (XmlPullParserException e) {
                    Logger.logVerbose("IconPackageLoader", e.getMessage());
                } catch (IOException e) {
                    Logger.logVerbose("IconPackageLoader", e.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * The stream is closed in every case, including when the copy throws.
     */
    private static byte[] readAndClose(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copy(in, out);
            return out.toByteArray();
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Returns at once; the result reaches the caller only through the listener, which runs on the
     * new thread.
     */
    public void loadIconPack(final String iconPack, final boolean isTheme) {
        Thread th = new Thread("IconLoader") {
            @Override
            public void run() {
                // Mask, upon and scale are cleared before parsing so values from the previous pack
                // don't carry over.
                IconPackageLoader.this.iconMask = "";
                IconPackageLoader.this.iconUpon = "";
                IconPackageLoader.this.iconScale = null;
                synchronized (IconPackageLoader.sIconLock) {
                    if (IconPackageLoader.this.iconBacks == null) {
                        IconPackageLoader.this.iconBacks = new HashSet<String>();
                    } else {
                        IconPackageLoader.this.iconBacks.clear();
                    }
                }

                IconPackageLoader.this.loadAppList();
                XmlPullParser parser;
                // Names accepted by isLoadableName are read from appfilter files on disk; any
                // other name is treated as an installed package.
                if (IconPackUtils.isLoadableName(iconPack)) {
                    parser = IconPackageLoader.this.openIconPackFile(iconPack, isTheme);
                    if (parser != null) {
                        synchronized (IconPackageLoader.sIconLock) {
                            IconPackageLoader.this.parseAppFilter(iconPack, parser);
                        }
                    }
                } else {
                    Context targetContext = null;
                    try {
                        targetContext = IconPackageLoader.this.context.createPackageContext(iconPack, 2);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // If the package is not found, the thread ends here without notifying the
                    // listener.
                    if (targetContext == null) {
                        return;
                    }

                    parser = IconPackageLoader.this.openAppFilter(targetContext, iconPack);
                    if (parser != null) {
                        synchronized (IconPackageLoader.sIconLock) {
                            IconPackageLoader.this.parseAppFilter(iconPack, parser);
                        }
                    }

                    // Only on the installed-package path: when the appfilter gave no iconback,
                    // look for drawables named iconback and iconmask instead.
                    if (IconPackageLoader.this.iconBacks.size() == 0) {
                        IconPackageLoader.this.checkIconResources(iconPack);
                    }
                }

                // The listener runs while sIconLock is held, so no parse or iconBacks update from
                // another load can run during the callback.
                if (IconPackageLoader.this.listener != null) {
                    synchronized (IconPackageLoader.sIconLock) {
                        IconPackageLoader.this.listener.onIconLoadDone();
                    }
                }
            }
        };
        th.start();
    }

    /**
     * Adds "iconback" and sets iconMask to "iconmask" only when a drawable with that exact name
     * exists in the pack, that is when its identifier is above 0.
     */
    private void checkIconResources(String iconPack) {
        Resources res = null;
        synchronized (sIconLock) {
            try {
                res = LauncherApp.getAppPackageManager().getResourcesForApplication(iconPack);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (res != null) {
                if (res.getIdentifier(iconPack + ":drawable/iconback", null, null) > 0) {
                    this.iconBacks.add("iconback");
                }

                if (res.getIdentifier(iconPack + ":drawable/iconmask", null, null) > 0) {
                    this.iconMask = "iconmask";
                }
            }

        }
    }

    /**
     * Walks the events below the starting depth using XmlPullParser's constants: 1 is
     * END_DOCUMENT, 2 is START_TAG and 3 is END_TAG.
     */
    private void parseAppFilter(String iconPack, XmlPullParser parser) {
        int eventType = 0;
        int depth = parser.getDepth();

        while (true) {
            try {
                // A fresh parser starts at depth 0, so the loop runs to END_DOCUMENT; a parse
                // error stops it and keeps whatever was collected so far.
                while (((eventType = parser.next()) != 3 || parser.getDepth() > depth) && eventType != 1) {
                    if (eventType == 2) {
                        String name = parser.getName();
                        if ("item".equals(name)) {
                            String component = parser.getAttributeValue(null, "component");
                            String drawable = parser.getAttributeValue(null, "drawable");
                            this.mapComponentDrawable(iconPack, component, drawable);
                        } else if ("iconback".equals(name)) {
                            int len = parser.getAttributeCount();
                            String iconBack;
                            // A single attribute is used whatever its name. With several, only
                            // attributes named img0 up to img(n-1) are read: for <iconback
                            // img1="a" img2="b"/>, n is 2, so img0 and img1 are tried and only "a"
                            // is added.
                            if (len == 1) {
                                iconBack = parser.getAttributeValue(0);
                                if (!TextUtils.isEmpty(iconBack)) {
                                    synchronized (sIconLock) {
                                        this.iconBacks.add(iconBack);
                                    }
                                }
                            } else {
                                for (int i = 0; i < len; ++i) {
                                    iconBack = parser.getAttributeValue(null, "img" + i);
                                    if (!TextUtils.isEmpty(iconBack)) {
                                        synchronized (sIconLock) {
                                            this.iconBacks.add(iconBack);
                                        }
                                    }
                                }
                            }
                        } else if ("iconupon".equals(name)) {
                            // iconupon, iconmask and scale each take their first attribute
                            // whatever its name, and a later tag of the same kind overwrites the
                            // earlier value.
                            this.iconUpon = parser.getAttributeValue(0);
                        } else if ("iconmask".equals(name)) {
                            this.iconMask = parser.getAttributeValue(0);
                        } else if ("scale".equals(name)) {
                            this.iconScale = parser.getAttributeValue(0);
                            Logger.logInfo("IconPackageLoader", "mIconScale:" + this.iconScale);
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The outer loop runs once; it returns after the inner loop ends or after a caught
            // exception.
            return;
        }
    }

    /**
     * Matches against ComponentName.toString(), so the item's component string must use that form,
     * such as "ComponentInfo{com.example/com.example.Main}". An empty or null component string is
     * logged and skipped.
     */
    private void mapComponentDrawable(String packageName, String componentName, String drawableName) {
        if (TextUtils.isEmpty(componentName)) {
            Logger.logVerbose("IconPackageLoader", " !!!!!!!!! comp null drawable is:" + drawableName);
            return;
        }

        synchronized (sComponentLock) {
            Iterator<ComponentName> pending = this.pendingComponents.iterator();
            ComponentName target = null;

            while (pending.hasNext()) {
                ComponentName component = pending.next();
                if (componentName != null && component != null && componentName.equals(component.toString())) {
                    target = component;
                    this.componentDrawables.put(component, drawableName);
                    break;
                }
            }

            // Removal happens after the loop so the iterator is not changed while in use.
            if (target != null) {
                this.pendingComponents.remove(target);
            }
        }
    }

    static {
        sIconLock = new byte[0];
        sComponentLock = new byte[0];
    }

    /**
     * Called on the loader thread once a load finishes, except when an installed pack's package is
     * not found.
     */
    public interface IconLoadListener {
        void onIconLoadDone();
    }
}
