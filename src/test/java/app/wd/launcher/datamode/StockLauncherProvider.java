/*
 * Stands in for a stock launcher's provider under the authority com.android.launcher.settings,
 * holding one favorites table in an in-memory database. install registers the stock launcher's
 * package, sets the provider up and inserts a desktop of four rows. Only query and insert touch
 * the table; delete and update change nothing and return 0, and getType returns null.
 */
package app.wd.launcher.datamode;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The host's part: the favorites table of a stock launcher installed on the phone, answering
 * queries as that launcher's provider does.
 */
public class StockLauncherProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) makes an in-memory database, so each provider set up starts with an empty
        // table.
        db = SQLiteDatabase.create(null);
        // appWidgetId defaults to -1 because row() never sets it.
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER,"
                + " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER,"
                + " appWidgetId INTEGER NOT NULL DEFAULT -1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The uri is not used: any uri reaches the same table, with selection, arguments and order
        // passed through.
        return db.query("favorites", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row's id is appended to the uri; SQLiteDatabase.insert gives -1 when the row is
        // not written.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("favorites", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /**
     * A stock launcher whose desktop holds Music and a folder "Fun" with Calculator and Clock.
     */
    public static void install(android.content.Context context) {
        android.content.pm.PackageInfo launcher = new android.content.pm.PackageInfo();
        launcher.packageName = "com.android.launcher";
        launcher.applicationInfo = new android.content.pm.ApplicationInfo();
        launcher.applicationInfo.packageName = "com.android.launcher";
        // The package is installed before the provider is set up, so the phone has both the stock
        // launcher's package and its provider.
        org.robolectric.Shadows.shadowOf(context.getPackageManager()).installPackage(launcher);
        StockLauncherProvider p = org.robolectric.Robolectric.setupContentProvider(StockLauncherProvider.class,
                "com.android.launcher.settings");
        Uri uri = Uri.parse("content://com.android.launcher.settings/favorites");
        p.insert(uri, row(1, "Music", "com.android.music/.MusicBrowserActivity", -100, 0));
        // Fun is a folder (itemType 2) with _id 2; Calculator and Clock have container 2, which
        // puts them inside it.
        p.insert(uri, row(2, "Fun", null, -100, 2));
        p.insert(uri, row(3, "Calculator", "com.android.calculator2/.Calculator", 2, 0));
        p.insert(uri, row(4, "Clock", "com.android.deskclock/.DeskClock", 2, 0));
    }

    private static ContentValues row(long id, String title, String component, long container, int itemType) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", title);
        // Folders have no component, so their intent column stays null.
        if (component != null) {
            // The intent is stored as its toUri(0) string, which Intent.parseUri reads back into
            // the same component.
            v.put("intent", new android.content.Intent(android.content.Intent.ACTION_MAIN)
                    .setComponent(android.content.ComponentName.unflattenFromString(component)).toUri(0));
        }
        v.put("container", container);
        // Every row takes screen 0, cell (1, 1) and a 1 x 1 span, so rows differ only by id,
        // title, intent, container and itemType.
        v.put("screen", 0);
        v.put("cellX", 1);
        v.put("cellY", 1);
        v.put("spanX", 1);
        v.put("spanY", 1);
        v.put("itemType", itemType);
        return v;
    }
}
