/*
 * Serves the launcher's layout database through a content provider whose URI path names a table
 * and, optionally, a row id, and builds and seeds that database the first time it is opened.
 * Query, insert, bulkInsert, update and delete all turn the URI into a table and WHERE clause with
 * TableUri, stamp a modified time on writes, and notify observers unless the URI's notify
 * parameter says otherwise. DatabaseHelper owns the schema and the in-memory id counters that
 * callers draw on through nextItemId, nextDrawerId and nextScreenId. On first creation it imports
 * items from an installed stock launcher, then default items from an XML resource, then fills the
 * drawer table on a background thread that signals completion through dbLock and a preference
 * flag. Further preference flags record a freshly created database and the first category load.
 */
package app.wd.launcher.datamode;

import android.app.SearchManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.ReplaceAppActivity;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.AppPrefs;
import unnamed.AppRegistry;
import unnamed.DeviceProfile;
import unnamed.LauncherContract;
import unnamed.LauncherMigrationHelper;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.XmlParserUtils;

public class LauncherProvider extends ContentProvider {
    /**
     * Monitor held by loadDrawers while it marks the drawers loaded and calls notifyAll, so code
     * that checks isDrawersLoaded and waits under this same lock cannot miss the signal.
     */
    public static final Object dbLock = new Object();
    /**
     * When true, loadDrawers reads the hidden-app set from AppPrefs, stores matching components
     * with isHide 1, and clears that set afterwards; being static, it must be set before the
     * background drawer load reaches that check.
     */
    public static boolean sFilterEnabled = false;
    /**
     * Notified by DatabaseHelper right after it deletes its widget host on database creation, so
     * observers of this URI learn that every widget id bound before is gone; no row data travels
     * with the signal.
     */
    public static final Uri APP_WIDGET_RESET_URI = Uri
            .parse("content://app.wd.launcher.settings/appWidgetReset");
    /**
     * Created once in onCreate; every provider operation and every id request goes through this
     * helper and its counters.
     */
    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Building the helper opens the database at once, so on a first install the tables,
        // imported items and default items are created here, before any query arrives.
        dbHelper = new DatabaseHelper(context);
        // Registers this instance so the background drawer thread can reach markDrawersLoaded
        // through AppRegistry.
        AppRegistry.setLauncherProvider(this);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Without a selection, a one-segment path leaves where null and yields a directory type,
        // while a two-segment path such as /favorites/42 becomes where "_id=42" and yields an item
        // type; any other path length throws IllegalArgumentException.
        TableUri args = new TableUri(uri, null, null);
        if (TextUtils.isEmpty(args.where)) {
            return "vnd.android.cursor.dir/" + args.table;
        } else {
            return "vnd.android.cursor.item/" + args.table;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        TableUri args = new TableUri(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(args.table);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The row URI form adds its own _id clause, so a selection passed together with a row URI
        // is rejected by TableUri before the query runs.
        Cursor result = qb.query(db, projection, args.where, args.args, null,
                null, sortOrder);
        // Ties the cursor to the requested URI, so notifyChange on that URI refreshes it.
        result.setNotificationUri(getContext().getContentResolver(), uri);

        return result;
    }

    /**
     * Each row must carry an _id taken from the helper's counters; without one this throws
     * RuntimeException instead of letting SQLite pick an id the counters do not know about.
     * Returns SQLite's row id, or -1 when the insert fails, for example on a duplicate _id in
     * favorites or drawers.
     */
    private static long dbInsertAndCheck(DatabaseHelper dbHelper, SQLiteDatabase db,
                          String table, String nullColumnHack, ContentValues values) {
        if (!values.containsKey("_id")) {
            throw new RuntimeException(
                    "Error: attempting to add item without specifying an id");
        }
        return db.insert(table, nullColumnHack, values);
    }

    /**
     * Lets LauncherContract build a URI for the table and id and TableUri turn it into the table
     * name and an _id clause, then deletes that row directly on the database, so no observer is
     * notified.
     */
    private static void deleteById(String table, SQLiteDatabase db, long id) {
        Uri uri = LauncherContract.FavoritesContract.buildUri(table, id, false);
        TableUri args = new TableUri(uri, null, null);
        db.delete(args.table, args.where, args.args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri result = null;
        // The one-argument TableUri accepts only a single-segment path, so inserting against a row
        // URI throws IllegalArgumentException.
        TableUri args = new TableUri(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Writes the timestamp into the caller's own ContentValues object, which therefore gains a
        // modified key.
        setModified(initialValues);
        long rowId = dbInsertAndCheck(dbHelper, db, args.table, null,
                initialValues);
        // For favorites and drawers _id is the INTEGER PRIMARY KEY, so the returned URI ends in
        // the caller's supplied _id; a failed insert returns null and notifies no one.
        if (rowId > 0) {
            result = ContentUris.withAppendedId(uri, rowId);
            notifyChange(result);
        }
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numValues = 0;
        TableUri args = new TableUri(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty array still commits, notifies and returns 0.
            numValues = values.length;
            for (int i = 0; i < numValues; i++) {
                setModified(values[i]);
                if (dbInsertAndCheck(dbHelper, db, args.table, null,
                        values[i]) < 0) {
                    // Returning before setTransactionSuccessful makes endTransaction roll back
                    // every row of the batch, and the notification below is skipped; the caller
                    // gets 0 even if earlier rows had gone in.
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // One notification covers the whole batch rather than one per row.
        notifyChange(uri);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        TableUri args = new TableUri(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        count = db.delete(args.table, args.where, args.args);
        // Observers are notified only when at least one row was actually removed.
        if (count > 0)
            notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        TableUri args = new TableUri(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Every updated row gets the current time in modified, whatever the caller put there.
        setModified(values);
        count = db.update(args.table, values, args.where, args.args);
        if (count > 0)
            notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        String notify = uri.getQueryParameter("notify");
        // Leaving the notify parameter off notifies; any value other than "true", such as "false",
        // suppresses the notification while the write itself still happens.
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    private void setModified(ContentValues values) {
        // Milliseconds since the epoch, replacing any modified value the caller supplied.
        values.put("modified", Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * These delegates use the same counters the helper used while seeding the database, so ids
     * handed out later continue after the largest ids found when the database was opened.
     */
    public long nextItemId() {
        return dbHelper.nextItemId();
    }

    public long nextDrawerId() {
        return dbHelper.nextDrawerId();
    }

    /**
     * The helper stores id + 1, so after setMaxItemId(10) the next nextItemId returns 12.
     */
    public void setMaxItemId(long id) {
        dbHelper.setMaxItemId(id);
    }

    public long nextScreenId() {
        return dbHelper.nextScreenId();
    }

    /**
     * Stored unchanged, so after setMaxScreenId(3) the next nextScreenId returns 4.
     */
    public void setMaxScreenId(long id) {
        dbHelper.setMaxScreenId(id);
    }

    /**
     * One-shot check: markDatabaseInitialized sets the flag when the tables are created, and the
     * first call afterwards returns true and removes it, so later calls return false until the
     * database is created again; being synchronized, two calls on this provider cannot both see
     * true.
     */
    public synchronized boolean isJustInitDb() {
        boolean isJust = false;
        String prefName = AppRegistry.getPrefsName();
        SharedPreferences sp = getContext().getSharedPreferences(
                prefName, 0);
        if (sp.getBoolean("KEY_INIT_DATABASE", false)) {
            SharedPreferences.Editor edit = sp.edit();
            edit.remove("KEY_INIT_DATABASE");
            edit.commit();
            isJust = true;
        }
        Logger.logInfo("LauncherProvider", "isJustInitDb : " + isJust);
        return isJust;

    }

    /**
     * Becomes true only after loadDrawers commits its transaction; when the launcher activity list
     * is null or empty the flag is never set, and once set it persists in preferences across
     * restarts.
     */
    public synchronized boolean isDrawersLoaded() {
        String prefName = AppRegistry.getPrefsName();
        SharedPreferences sp = getContext().getSharedPreferences(
                prefName, 0);
        return sp.getBoolean("KEY_LOAD_DRAWERS", false);
    }

    public synchronized void markDrawersLoaded() {
        String prefName = AppRegistry.getPrefsName();
        SharedPreferences sp = getContext().getSharedPreferences(
                prefName, 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("KEY_LOAD_DRAWERS", true);
        edit.commit();
    }

    /**
     * Read with a default of true, so the first call on a fresh preference file returns true and
     * stores false, and every later call returns false.
     */
    public synchronized boolean isJustLoadCategoryDb() {
        String prefName = AppRegistry.getPrefsName();
        SharedPreferences sp = getContext().getSharedPreferences(
                prefName, 0);
        boolean isJust = sp.getBoolean("KEY_LOAD_CATEGORY_DATABASE", true);
        if (isJust) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("KEY_LOAD_CATEGORY_DATABASE", false);
            edit.commit();
        }
        Logger.logInfo("LauncherProvider", "isJustLoadCategoryDb : " + isJust);
        return isJust;
    }

    /**
     * Turns a content URI plus an optional selection into the table, WHERE clause and arguments
     * handed to SQLite; the first path segment is always the table name.
     */
    static class TableUri {
        public final String table;
        public final String where;
        public final String[] args;

        /**
         * Accepts /table with the caller's selection, or /table/id with no selection; for example
         * /drawers/7 gives table drawers, where "_id=7" and args null. parseId reads the last
         * segment as a long, so a non-numeric id throws NumberFormatException.
         */
        TableUri(Uri uri, String selection, String[] selectionArgs) {
            if (uri.getPathSegments().size() == 1) {
                table = uri.getPathSegments().get(0);
                where = selection;
                args = selectionArgs;
            } else if (uri.getPathSegments().size() != 2) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            } else if (!TextUtils.isEmpty(selection)) {
                throw new UnsupportedOperationException(
                        "WHERE clause not supported: " + uri);
            } else {
                table = uri.getPathSegments().get(0);
                where = (new StringBuilder()).append("_id=")
                        .append(ContentUris.parseId(uri)).toString();
                args = null;
            }
        }

        /**
         * Used by insert and bulkInsert, which take no selection and must target a whole table.
         */
        TableUri(Uri uri) {
            if (uri.getPathSegments().size() == 1) {
                table = uri.getPathSegments().get(0);
                where = null;
                args = null;
            } else
                throw new IllegalArgumentException("Invalid URI: " + uri);
        }

        @Override
        public String toString() {
            return "table:" + table + " where:" + where + " args:" + args;
        }
    }

    /**
     * Opens launcher.db at schema version 1, creates and seeds it on first open, and keeps the
     * counters from which every inserted row takes its _id.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context context;
        private final AppWidgetHost appWidgetHost;
        /**
         * Each counter holds the largest id handed out so far, so the next call returns one more;
         * -1 means not yet initialized, and the next-id methods throw while a counter is negative.
         */
        private long maxItemId;
        private long maxDrawerId;
        private long maxScreenId;
        /**
         * Set by loadDefaultFavorites when an imported folder has the title it checks;
         * loadFavoritesFromXml then skips its own folder of that title, which is why onCreate runs
         * the import first.
         */
        private boolean hasGoogleFolder;
        /**
         * Built lazily and drained by findFallbackActivity; popped intents are never pushed back.
         */
        private Stack<Intent> fallbackIntents;

        DatabaseHelper(Context context) {
            super(context, "launcher.db", null, 1);
            maxItemId = -1L;
            maxDrawerId = -1L;
            maxScreenId = -1L;
            hasGoogleFolder = false;
            this.context = context;
            // Widget ids allocated by addAppWidget belong to this host id, and deleteHost in
            // onCreate releases all of them at once.
            appWidgetHost = new AppWidgetHost(context, 1024);
            // On a first install the argument getWritableDatabase() runs onCreate before the
            // assignment: onCreate sets maxItemId to 1 and raises it while seeding, then the query
            // result replaces it with the real maximum. maxDrawerId and maxScreenId are 0 by then,
            // not -1, so their queries are skipped and the drawer thread keeps counting from 0. On
            // later opens onCreate is skipped and all three counters come from MAX(_id).
            if (maxItemId == -1L) {
                maxItemId = queryMaxItemId(getWritableDatabase());
            }
            if (maxDrawerId == -1L) {
                maxDrawerId = queryMaxDrawerId(getWritableDatabase());
            }
            if (maxScreenId == -1L) {
                maxScreenId = queryMaxScreenId(getWritableDatabase());
            }
        }

        private void notifyAppWidgetReset() {
            // Only a change signal is sent; observers must requery themselves.
            context.getContentResolver().notifyChange(APP_WIDGET_RESET_URI,
                    null);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Resetting the counters makes seeding start at item id 2 and drawer id 1.
            maxItemId = 1L;
            maxDrawerId = 0L;
            maxScreenId = 0L;
            // favorites and drawers share one column set, differing only in table name.
            createTable(db, "favorites");
            createTable(db, "drawers");
            createWorkspaceScreensTable(db);
            // deleteHost drops every widget id this host owned, since a newly created database
            // holds no widget rows that could refer to them.
            if (appWidgetHost != null) {
                appWidgetHost.deleteHost();
                notifyAppWidgetReset();
            }
            // Recorded before seeding so isJustInitDb reports the new database even if a later
            // seeding step fails.
            markDatabaseInitialized();
            // Runs before the XML defaults so hasGoogleFolder is known when the XML folders are
            // read; the drawer load starts last on its own thread, so onCreate returns before the
            // drawer table is filled.
            loadDefaultFavorites(db);
            loadFavoritesFromXml(db, R.xml.default_workspace);
            loadDrawersAsync(db);
        }

        private void createTable(SQLiteDatabase db, String table) {
            // _id INTEGER PRIMARY KEY makes it the SQLite row id, so a duplicate id fails the
            // insert; appWidgetId and category default to -1 and isSystem and modified to 0 when
            // not given.
            db.execSQL("CREATE TABLE " + table
                    + "(_id INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "intent TEXT,"
                    + "container INTEGER,"
                    + "screen INTEGER,"
                    + "cellX INTEGER,"
                    + "cellY INTEGER,"
                    + "offsetX INTEGER DEFAULT 0,"
                    + "offsetY INTEGER DEFAULT 0,"
                    + "spanX INTEGER,"
                    + "spanY INTEGER,"
                    + "itemType INTEGER,"
                    + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                    + "isShortcut INTEGER," + "iconType INTEGER,"
                    + "iconPackage TEXT," + "iconResource TEXT,"
                    + "themePackage TEXT," + "themeIconResource TEXT,"
                    + "customTitle TEXT," + "customIcon BLOB,"
                    + "iconPath TEXT," + "icon BLOB," + "uri TEXT,"
                    + "displayMode INTEGER," + "appWidgetProvider TEXT,"
                    + "isSystem INTEGER NOT NULL DEFAULT 0,"
                    + "category INTEGER NOT NULL DEFAULT -1,"
                    + "isHide INTEGER," + "notifyNum INTEGER DEFAULT 0,"
                    + "isNew INTEGER DEFAULT 0,"
                    + "lastUpdateTime INTEGER DEFAULT 0,"
                    + "lastCalledTime INTEGER DEFAULT 0,"
                    + "calledNums INTEGER DEFAULT 0,"
                    + "modified INTEGER NOT NULL DEFAULT 0,"
                    + "feature1 INTEGER," + "feature2 LONG,"
                    + "feature3 TEXT" + ");");
        }

        private void createWorkspaceScreensTable(SQLiteDatabase db) {
            // No primary key here, so nothing stops two rows with the same _id or the same
            // screenRank.
            db.execSQL("CREATE TABLE workspaceScreens ("
                    + "_id INTEGER," + "screenRank INTEGER,"
                    + "modified INTEGER NOT NULL DEFAULT 0" + ");");
        }

        private void markDatabaseInitialized() {
            String prefName = AppRegistry.getPrefsName();
            SharedPreferences sp = context.getSharedPreferences(
                    prefName, 0);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("KEY_INIT_DATABASE", true);
            // commit writes synchronously, so the flag is on disk before seeding continues.
            edit.commit();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An old version of 1 keeps the data; any other old version drops all three tables and
            // reruns onCreate, which reseeds everything and releases all widget ids.
            if (oldVersion != 1) {
                Log.w("LauncherProvider", "Destroying all old data.");
                db.execSQL("DROP TABLE IF EXISTS favorites");
                db.execSQL("DROP TABLE IF EXISTS drawers");
                db.execSQL("DROP TABLE IF EXISTS workspaceScreens");
                onCreate(db);
            }
        }

        public long nextItemId() {
            // For example, with maxItemId 41 this returns 42 and leaves 42 stored.
            if (maxItemId < 0L) {
                throw new RuntimeException(
                        "Error: max item id was not initialized");
            }
            maxItemId++;
            return maxItemId;
        }

        public long nextDrawerId() {
            if (maxDrawerId < 0L) {
                throw new RuntimeException(
                        "Error: max item id was not initialized");
            }
            maxDrawerId++;
            return maxDrawerId;
        }

        public void setMaxItemId(long id) {
            // Stores one above the given id, unlike setMaxScreenId.
            maxItemId = id + 1L;
        }

        private long queryMaxItemId(SQLiteDatabase db) {
            long result = -1L;
            // MAX(_id) on an empty table is NULL, which getLong reads as 0, so an empty table
            // yields 0 and the first nextItemId returns 1; the value stays -1 only when the cursor
            // has no row, and then this throws.
            Cursor cursor = db.rawQuery("SELECT MAX(_id) FROM favorites", null);
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (result == -1L) {
                throw new RuntimeException(
                        "Error: could not query max item id");
            }
            return result;
        }

        private long queryMaxDrawerId(SQLiteDatabase db) {
            long result = -1L;
            // Same rule as queryMaxItemId: an empty drawers table yields 0, so the first drawer id
            // is 1.
            Cursor cursor = db.rawQuery("SELECT MAX(_id) FROM drawers", null);
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (result == -1L) {
                throw new RuntimeException(
                        "Error: could not query max item id");
            }
            return result;
        }

        public long nextScreenId() {
            if (maxScreenId < 0L) {
                throw new RuntimeException(
                        "Error: max screen id was not initialized");
            }
            // For example, with maxScreenId 2 this returns 3 and leaves 3 stored.
            maxScreenId++;
            return maxScreenId;
        }

        public void setMaxScreenId(long id) {
            maxScreenId = id;
        }

        private long queryMaxScreenId(SQLiteDatabase db) {
            long result = -1L;
            Cursor cursor = db.rawQuery(
                    "SELECT MAX(_id) FROM workspaceScreens", null);
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (result == -1L) {
                throw new RuntimeException(
                        "Error: could not query max screen id");
            }
            return result;
        }

        // Imports the home screen items of an installed stock launcher.
        private void loadDefaultFavorites(SQLiteDatabase db) {
            // Both lists stay empty when none of the three packages is installed, and the loops
            // below then add nothing.
            ArrayList<LauncherMigrationHelper.AppEntry> launcherApps = new ArrayList<LauncherMigrationHelper.AppEntry>();
            ArrayList<LauncherMigrationHelper.FolderEntry> folders = new ArrayList<LauncherMigrationHelper.FolderEntry>();
            PackageManager pm = context.getPackageManager();
            // The packages are tried in this order and only the first installed one is read, even
            // when several are installed.
            if (PackageUtils.isPackageInstalledOn(pm,
                    "com.sec.android.app.launcher")) {
                Uri contentUri = LauncherMigrationHelper
                        .getFavoritesUri(context, "com.sec.android.app.launcher");
                launcherApps = LauncherMigrationHelper.queryLauncherApps(
                        context, contentUri, -1,
                        "com.sec.android.app.launcher");
                folders = LauncherMigrationHelper.queryFolders(context,
                        contentUri, "com.sec.android.app.launcher");
            } else if (PackageUtils.isPackageInstalledOn(pm,
                    "com.google.android.googlequicksearchbox")) {
                Uri googleContentUri = LauncherMigrationHelper
                        .getFavoritesUri(context, "com.google.android.googlequicksearchbox");
                launcherApps = LauncherMigrationHelper.queryLauncherApps(
                        context, googleContentUri,
                        -1,
                        "com.google.android.googlequicksearchbox");
                folders = LauncherMigrationHelper.queryFolders(context,
                        googleContentUri,
                        "com.google.android.googlequicksearchbox");
            } else if (PackageUtils.isPackageInstalledOn(pm,
                    "com.android.launcher")) {
                Uri androidContentUri = LauncherMigrationHelper
                        .getFavoritesUri(context, "com.android.launcher");
                launcherApps = LauncherMigrationHelper.queryLauncherApps(
                        context, androidContentUri,
                        -1,
                        "com.android.launcher");
                folders = LauncherMigrationHelper.queryFolders(context,
                        androidContentUri, "com.android.launcher");
            }

            ContentValues values = new ContentValues();

            Iterator<LauncherMigrationHelper.AppEntry> iterator = launcherApps.iterator();

            while (iterator.hasNext()) {
                LauncherMigrationHelper.AppEntry chiefLauncherApps = iterator.next();
                // values is reused for every row, so it is cleared first to drop keys left by the
                // previous item.
                values.clear();
                // Every imported app gets container -100, screen 0, cell 0,0 and a 1x1 span, so
                // all imported apps share one stored position.
                values.put("container", -100L);
                values.put("screen", Integer.valueOf(0));
                values.put("cellX", Integer.valueOf(0));
                values.put("cellY", Integer.valueOf(0));
                values.put("spanX", Integer.valueOf(1));
                values.put("spanY", Integer.valueOf(1));
                values.put("title", chiefLauncherApps.title);
                values.put("intent", chiefLauncherApps.intent);
                values.put("itemType", Integer.valueOf(0));
                // Each row takes the next item id; a failed insert is only logged, and the id it
                // consumed stays unused.
                values.put("_id", Long.valueOf(nextItemId()));
                long appId = dbInsertAndCheck(this, db,
                        "favorites", null, values);
                if (appId < 0) {
                    Logger.logInfo("LauncherProvider", "insert error");
                }
            }
            Iterator<LauncherMigrationHelper.FolderEntry> folderIterator = folders.iterator();
            while (folderIterator.hasNext()) {
                LauncherMigrationHelper.FolderEntry folder = folderIterator.next();
                values.clear();
                values.put("container", -100L);
                values.put("title", folder.title);
                // The flag is set by title alone, before the size test, so a one-app folder with
                // this title still suppresses the XML folder of the same title although it is not
                // imported itself.
                if ("Google".equals(folder.title)) {
                    hasGoogleFolder = true;
                }
                // Folders holding zero or one app are skipped entirely, their apps included.
                if (folder != null && folder.apps.size() > 1) {
                    values.put("screen", Integer.valueOf(0));
                    values.put("cellX", Integer.valueOf(0));
                    values.put("cellY", Integer.valueOf(0));
                    // addFolder writes itemType, spans and _id into values, which is why values is
                    // cleared before each child.
                    long folderId = addFolder(db, values);
                    Iterator<LauncherMigrationHelper.AppEntry> titleEntries = folder.apps.iterator();
                    while (titleEntries.hasNext()) {
                        LauncherMigrationHelper.AppEntry title = titleEntries.next();
                        values.clear();
                        // Children take the folder's id as container and get no screen or cell; if
                        // addFolder failed, folderId is -1 and the children are stored with
                        // container -1.
                        values.put("container", Long.valueOf(folderId));
                        values.put("spanX", Integer.valueOf(1));
                        values.put("spanY", Integer.valueOf(1));
                        values.put("title", title.title);
                        values.put("intent", title.intent);
                        values.put("itemType", Integer.valueOf(0));
                        values.put("_id", Long.valueOf(nextItemId()));
                        long titleId = dbInsertAndCheck(this,
                                db, "favorites", null, values);
                        if (titleId < 0L) {
                            Logger.logInfo("LauncherProvider", "insert folder error");
                        }
                    }
                }
            }
            return;
        }

        /**
         * The same database handle is used from a new thread; nothing joins it, and completion is
         * reported only through markDrawersLoaded and dbLock.
         */
        private void loadDrawersAsync(final SQLiteDatabase db) {
            Thread thread = new Thread() {

                @Override
                public void run() {
                    loadDrawers(db);
                }

            };
            thread.start();
        }

        private void loadDrawers(SQLiteDatabase db) {
            long time = System.currentTimeMillis();
            Logger.logInfo("LauncherProvider", "==========loadDrawers==========");
            // A null or empty list makes this method do nothing at all, so the drawers-loaded flag
            // is not set.
            List<ResolveInfo> apps = PackageUtils.queryLauncherActivities(context);
            final PackageManager packageManager = context.getPackageManager();
            if (apps != null) {
                if (!apps.isEmpty()) {
                    // Sorts by label with the default locale's Collator, breaking ties by package
                    // and class name, so equally labelled apps still land in a fixed order.
                    Collections.sort(apps, new Comparator<ResolveInfo>() {
                        @Override
                        public int compare(ResolveInfo lhs,
                                           ResolveInfo rhs) {
                            return compareInfos(lhs, rhs);
                        }

                        public int compareInfos(ResolveInfo lhs,
                                                ResolveInfo rhs) {
                            String lhss = lhs.loadLabel(packageManager)
                                    .toString().trim();
                            String rhss = rhs.loadLabel(packageManager)
                                    .toString().trim();
                            Collator coll = Collator.getInstance();
                            int result = coll.compare(lhss, rhss);

                            if (result == 0) {
                                ComponentName lCmpName = new ComponentName(
                                        lhs.activityInfo.applicationInfo.packageName,
                                        lhs.activityInfo.name);
                                ComponentName rCmpName = new ComponentName(
                                        rhs.activityInfo.applicationInfo.packageName,
                                        rhs.activityInfo.name);
                                return lCmpName.compareTo(rCmpName);
                            }
                            return result;
                        }
                    });
                    ContentValues values = new ContentValues();
                    // Wait until the application registry and its device profile are ready.
                    while (AppRegistry.peekInstance() == null) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                    DeviceProfile dm;
                    // Same polling for the device profile, which supplies the drawer grid size.
                    for (dm = AppRegistry.getInstance().getDeviceProfile(); dm == null; dm = AppRegistry
                            .getInstance().getDeviceProfile()) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The grid size sets cells per screen; a zero column or row count would make
                    // the division below throw ArithmeticException.
                    int xCount = dm.allAppsColumns;
                    int yCount = dm.allAppsRows;
                    int screenNo = 0;
                    Set<String> hiddenComponents = null;
                    if (sFilterEnabled) {
                        hiddenComponents = AppPrefs
                                .getHiddenApps(context);
                    }
                    // All drawer rows go in one transaction, committed together after the loop.
                    db.beginTransaction();
                    try {
                        int index = 0;
                        for (int i = 0; i < apps.size(); i++) {
                            ResolveInfo info = apps.get(i);
                            // Entries without activity info or a package are skipped and take no
                            // cell.
                            if ((info == null
                                    || info.activityInfo == null
                                    || TextUtils
                                    .isEmpty(info.activityInfo.packageName))) {
                                continue;
                            }
                            String pn = info.activityInfo.packageName;
                            ComponentName cn = new ComponentName(pn,
                                    info.activityInfo.name);
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.LAUNCHER");
                            intent.setComponent(cn);
                            intent.setFlags(270532608);
                            boolean isHide = false;
                            if (sFilterEnabled
                                    && hiddenComponents != null) {
                                // The hidden-app set holds flattened package/class strings, so
                                // membership is tested per activity, not per package.
                                String packageName = cn
                                        .flattenToString();
                                if (!TextUtils.isEmpty(packageName)
                                        && hiddenComponents
                                        .contains(packageName)) {
                                    isHide = true;
                                }
                            }
                            // Worked example: with 4 columns and 5 rows there are 20 cells per
                            // screen; index 23 gives screen 1 and cell 3, so cellX 3 and cellY 0.
                            screenNo = index / (yCount * xCount);
                            int indexOfScreen = index % (yCount * xCount);

                            // Hidden apps do not take up a cell.
                            if (!isHide) {
                                // A hidden app still gets a row at the current index's position,
                                // and the next visible app then takes that same cell.
                                index++;
                            }
                            values.clear();
                            int countx = indexOfScreen % xCount;
                            int county = indexOfScreen / xCount;
                            values.put("container", Integer.valueOf(-102));
                            values.put("screen", Integer.valueOf(screenNo));
                            values.put("cellX", Integer.valueOf(countx));
                            values.put("cellY", Integer.valueOf(county));
                            values.put("itemType", Integer.valueOf(0));
                            values.put("spanX", Integer.valueOf(1));
                            values.put("spanY", Integer.valueOf(1));
                            // Drawer rows draw from the drawer counter, separate from favorites
                            // item ids.
                            values.put("_id", Long.valueOf(nextDrawerId()));
                            values.put("isHide", Integer.valueOf(isHide ? 1
                                    : 0));
                            values.put("intent", intent.toUri(0));
                            if (info != null) {
                                values.put("title", info.loadLabel(
                                        packageManager).toString());
                            }
                            long drawerId = dbInsertAndCheck(this,
                                    db, "drawers", null, values);
                            if (drawerId < 0L) {
                            }

                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    // Clearing the hidden-app set after use limits the filter to this one load.
                    if (sFilterEnabled) {
                        AppPrefs.clearHiddenApps(context);
                    }
                    // Marking and notifying inside the same lock means a waiter that checks
                    // isDrawersLoaded under dbLock before waiting cannot miss the wake-up.
                    synchronized (dbLock) {
                        AppRegistry.getLauncherProvider().markDrawersLoaded();
                        dbLock.notifyAll();
                    }
                    Logger.logInfo("LauncherProvider", "==========loadDrawers end========== time:"
                            + (System.currentTimeMillis() - time));
                }
            }
        }

        /**
         * Returns how many top-level elements produced rows; items nested in folders are not
         * counted. Parser errors, IO errors and runtime exceptions end the parse and are only
         * logged, keeping the rows inserted so far.
         */
        private int loadFavoritesFromXml(SQLiteDatabase db, int resId) {
            ContentValues values = new ContentValues();
            PackageManager packageManager = context.getPackageManager();
            int i = 0;
            XmlResourceParser parser = null;
            try {
                parser = context.getResources()
                        .getXml(resId);
                AttributeSet attrs = Xml.asAttributeSet(parser);
                XmlParserUtils.beginDocument(parser, "favorites");
                // The loop stops at the END_TAG (3) that closes the starting depth or at
                // END_DOCUMENT (1), and handles only START_TAG (2) elements.
                int depth = parser.getDepth();
                int type;
                while (true) {
                    type = parser.next();
                    if ((type == 3 && parser.getDepth() <= depth) || type == 1) {
                        break;
                    }
                    if (type != 2)
                        continue;
                    boolean added = false;
                    String name = parser.getName();
                    // Each element's attributes come through the Favorite styleable; the array is
                    // recycled at the end of the iteration.
                    TypedArray a = context.obtainStyledAttributes(attrs,
                            R.styleable.Favorite);
                    long container = -100L;
                    // Container defaults to -100 when index 6 is absent; a non-numeric value
                    // throws NumberFormatException, which ends the whole parse through the
                    // RuntimeException catch.
                    if (a.hasValue(6)) {
                        container = Long.valueOf(a.getString(6));
                    }
                    // Screen and cell values are stored as the strings read; SQLite's INTEGER
                    // column affinity converts numeric text when the row is written.
                    String screen = a.getString(7);
                    String cellX = a.getString(8);
                    String cellY = a.getString(9);
                    values.clear();
                    values.put("container", container);
                    values.put("screen", screen);
                    values.put("cellX", cellX);
                    values.put("cellY", cellY);
                    if ("favorite".equals(name)) {
                        long id = -1L;
                        // Container -101 goes to addFavoriteWithFallback, which can substitute
                        // another app or a replace-app shortcut; any other container goes to
                        // addAppFavorite.
                        if (container == -101L) {
                            id = addFavoriteWithFallback(db,
                                    values, a, packageManager);
                        } else {
                            id = addAppFavorite(db, values, a,
                                    packageManager);
                        }
                        if (id >= 0L)
                            added = true;
                    } else if ("search".equals(name)) {
                        added = addSearchWidget(db, values);
                    } else if ("clock".equals(name)) {
                        added = addClockWidget(db, values);
                    } else if ("appwidget".equals(name)) {
                        added = addAppWidgetFromXml(parser, attrs, type, db,
                                values, a, packageManager);
                    } else if ("shortcut".equals(name)) {
                        long id = addShortcutFromXml(
                                db, values, a);
                        if (id >= 0L)
                            added = true;
                    } else if ("folder".equals(name)) {
                        // The folder title comes from the resource at index 0, or the default
                        // folder name when that is missing.
                        int titleResId = a.getResourceId(0, -1);

                        String title;
                        if (titleResId != -1) {
                            title = context.getResources().getString(titleResId);
                        } else {
                            title = context.getResources().getString(R.string.folder_name);
                        }
                        // A Google folder was already imported from the stock launcher, so the
                        // folder and its children are skipped.
                        if ("Google".equals(title) && hasGoogleFolder) {
                            // Reads past every child until the END_TAG at the folder's own depth
                            // or the end of the document, then recycles the array and continues
                            // without counting the folder.
                            int folderDepth = parser.getDepth();
                            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                                    && (type != XmlPullParser.END_TAG || parser.getDepth() > folderDepth)) {
                            }
                            a.recycle();
                            continue;
                        }
                        values.put("title", title);
                        // added is true only when the folder row itself was inserted; the check
                        // below can undo it.
                        long folderId = addFolder(db, values);
                        added = folderId >= 0L;

                        ArrayList<Long> folderItems = new ArrayList<Long>();

                        // The depth of the folder's start tag marks where its children end.
                        int folderDepth = parser.getDepth();
                        while (true) {
                            type = parser.next();
                            if (type == 3 && parser.getDepth() <= folderDepth) {
                                // Folders with fewer than two items are removed again.
                                if (folderItems.size() < 2 && folderId >= 0L) {
                                    // Example: a folder with one favorite loses both the folder
                                    // row and that favorite's row and is not counted; a folder
                                    // with no items loses only the folder row.
                                    deleteById("favorites", db, folderId);
                                    if (folderItems.size() > 0) {
                                        deleteById("favorites", db, folderItems
                                                .get(0).longValue());
                                    }
                                    added = false;
                                }
                                break;
                            }
                            if (type == 2) {
                                String folder_item_name = parser.getName();
                                TypedArray ar = context.obtainStyledAttributes(
                                        attrs, R.styleable.Favorite);
                                values.clear();
                                // Children get the folder's id as container and no screen or cell.
                                values.put("container", Long.valueOf(folderId));
                                // A child is accepted only when the folder row exists; when
                                // addFolder failed, or for any tag other than favorite or
                                // shortcut, the RuntimeException below ends the whole XML parse
                                // through the outer catch.
                                if ("favorite".equals(folder_item_name)
                                        && folderId >= 0L) {
                                    long id = addAppFavorite(db, values,
                                            ar, packageManager);
                                    if (id >= 0L) {
                                        folderItems.add(Long.valueOf(id));
                                    }
                                } else if ("shortcut".equals(folder_item_name)
                                        && folderId >= 0L) {
                                    long id = addShortcutFromXml(
                                            db, values, ar);
                                    if (id >= 0L) {
                                        folderItems.add(Long.valueOf(id));
                                    }
                                } else {
                                    throw new RuntimeException(
                                            "Folders can contain only shortcuts");
                                }
                                ar.recycle();
                            }
                        }
                    }
                    if (added)
                        i++;
                    a.recycle();
                }
            } catch (XmlPullParserException e) {
                Log.w("LauncherProvider", "Got exception parsing favorites.", e);
            } catch (IOException e) {
                Log.w("LauncherProvider", "Got exception parsing favorites.", e);
            } catch (RuntimeException e) {
                Log.w("LauncherProvider", "Got exception parsing favorites.", e);
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }
            // Reseeds the counter from the table if it is still uninitialized at this point.
            if (maxItemId == -1L) {
                maxItemId = queryMaxItemId(db);
            }
            return i;
        }

        /**
         * Works in two ways. With both package and class it looks up that exact activity, retrying
         * once under the canonical name for a renamed package; a second NameNotFoundException
         * propagates. Without them it resolves the intent among installed activities. In both
         * cases it sets the chosen component on the intent and returns its ActivityInfo, or null.
         */
        private ActivityInfo getAvailableActivityInfo(PackageManager pm,
                                                      String packageName, String className, Intent intent)
                throws PackageManager.NameNotFoundException {
            Logger.logInfo("LauncherProvider", " getAvailableActivityInfo packageName: " + packageName
                    + ", className:" + className + " intent:"
                    + intent.toString());
            ActivityInfo activityInfo = null;
            ComponentName cn = null;

            if (!TextUtils.isEmpty(packageName)
                    && !TextUtils.isEmpty(className)) {
                try {

                    cn = new ComponentName(packageName, className);
                    activityInfo = pm
                            .getActivityInfo(cn, 0);

                    // The intent gets the component only after the lookup succeeded.
                    intent.setComponent(cn);
                } catch (PackageManager.NameNotFoundException exception) {
                    String[] packages = pm
                            .currentToCanonicalPackageNames(new String[]{
                                    packageName
                            });
                    // Uses the first name returned for the one package passed in.
                    cn = new ComponentName(packages[0], className);
                    activityInfo = pm.getActivityInfo(cn, 0);
                    intent.setComponent(cn);
                }
            } else {
                boolean hasActivity = false;
                // When several activities match, resolveActivity can return the system chooser,
                // which is not in the queried list, so the loop accepts the resolved entry only
                // when the list contains it.
                ResolveInfo info = pm.resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);

                List<ResolveInfo> list = pm.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);

                if (info != null) {
                    for (ResolveInfo resolveInfo : list) {
                        if (info.activityInfo.name
                                .equals(resolveInfo.activityInfo.name)
                                && info.activityInfo.applicationInfo.packageName
                                .equals(resolveInfo.activityInfo.applicationInfo.packageName)) {
                            hasActivity = true;
                            break;
                        }

                    }
                }
                if (!hasActivity) {
                    // Prefer the last system activity from one of these packages.
                    String[] preferredPackages = new String[]{
                            "com.cooliris.media", "com.android",
                            "com.miui"};
                    for (int i = 0; i < list.size(); i++) {
                        ResolveInfo temp = list.get(i);
                        if ((temp.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            String pkg = temp.activityInfo.applicationInfo.packageName;
                            for (int j = preferredPackages.length - 1; j >= 0; j--) {
                                if (pkg.contains(preferredPackages[j])) {
                                    hasActivity = true;
                                    info = temp;
                                    break;
                                }
                            }
                        }

                    }

                    // When no system entry matched, this repeats the earlier membership check on
                    // the resolved entry, with the same outcome.
                    if (!hasActivity && info != null) {
                        for (ResolveInfo resolveInfo : list) {
                            if (info.activityInfo.name
                                    .equals(resolveInfo.activityInfo.name)
                                    && info.activityInfo.applicationInfo.packageName
                                    .equals(resolveInfo.activityInfo.applicationInfo.packageName)) {
                                hasActivity = true;
                                break;
                            }

                        }
                    }
                }
                // Otherwise the first listed match is taken.
                if (!hasActivity && list.size() != 0) {
                    info = list.get(0);
                }
                if (info != null) {
                    ComponentName componentName = null;
                    componentName = new ComponentName(
                            info.activityInfo.applicationInfo.packageName,
                            info.activityInfo.name);
                    cn = componentName;
                }

                // When no candidate was found cn is null, so the intent has no explicit component
                // and the final query returns whatever matches it; the first result's ActivityInfo
                // is returned, or null when nothing matches.
                intent.setComponent(cn);
                List<ResolveInfo> resolveInfoList = pm
                        .queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfoList != null && resolveInfoList.size() > 0) {
                    activityInfo = resolveInfoList.get(0).activityInfo;
                }
            }
            return activityInfo;
        }

        private long addAppFavorite(SQLiteDatabase db, ContentValues values,
                                    TypedArray a, PackageManager packageManager) {

            // Action, category, type and data come from the element's attributes; without an
            // action the intent is MAIN with the LAUNCHER category.
            String action = a.getString(13);
            final Intent intent;
            if (!TextUtils.isEmpty(action)) {
                intent = new Intent(action);
            } else {
                intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
            }

            String category = a.getString(14);
            if (!TextUtils.isEmpty(category)) {
                intent.addCategory(category);

            }

            String type = a.getString(15);
            if (!TextUtils.isEmpty(type)) {
                intent.setType(type);

            }

            String uri = a.getString(12);
            if (!TextUtils.isEmpty(uri)) {
                intent.setData(Uri.parse(uri));
            }
            String packageName = a.getString(3);
            String className = a.getString(2);
            long id = -1L;
            try {
                ActivityInfo info = getAvailableActivityInfo(packageManager,
                        packageName, className, intent);
                // For the messaging directory type, a fixed component is tried when nothing
                // resolved.
                if (info == null && "vnd.android-dir/mms-sms".equals(type)) {
                    info = getAvailableActivityInfo(packageManager,
                            "com.google.android.talk",
                            "com.google.android.talk.SigningInActivity", intent);
                }
                // The row is inserted even when info is null, only without a title, provided no
                // NameNotFoundException was thrown; the id is consumed before the insert.
                id = nextItemId();
                intent.setFlags(270532608);
                values.put("intent", intent.toUri(0));
                if (info != null) {
                    values.put("title", info.loadLabel(packageManager).toString());
                }
                values.put("itemType", Integer.valueOf(0));
                values.put("spanX", Integer.valueOf(1));
                values.put("spanY", Integer.valueOf(1));
                values.put("_id", Long.valueOf(id));
                if (dbInsertAndCheck(this, db,
                        "favorites", null, values) < 0L) {
                    id = -1L;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A NameNotFoundException from either lookup ends here: nothing is inserted and -1
                // is returned.
                Log.w("LauncherProvider", (new StringBuilder())
                        .append("Unable to add favorite: ").append(packageName)
                        .append("/").append(className).toString(), e);
            }
            return id;
        }

        private void initFallbackIntents() {
            if (fallbackIntents == null) {
                // Pushed as email, settings, camera button, so pops try the camera button first
                // and email last.
                fallbackIntents = new Stack<Intent>();
                Intent intent = new Intent("android.intent.action.MAIN", null);

                intent.addCategory("android.intent.category.APP_EMAIL");

                fallbackIntents.push(intent);

                intent = new Intent("android.settings.SETTINGS", null);

                fallbackIntents.push(intent);

                intent = new Intent("android.intent.action.CAMERA_BUTTON",
                        null);

                fallbackIntents.push(intent);
            }
        }

        /**
         * Pops fallback intents until one resolves, sets that component on the caller's intent and
         * returns its ActivityInfo. Popped intents are discarded, so a later call resumes after
         * the last one tried, and once the stack is empty every call returns null.
         */
        private ActivityInfo findFallbackActivity(PackageManager pm,
                                                  Intent intent) {
            initFallbackIntents();

            Intent i;
            ActivityInfo info = null;
            while (fallbackIntents.size() > 0) {
                i = fallbackIntents.pop();
                try {
                    info = getAvailableActivityInfo(pm, null, null, i);
                    if (info != null) {
                        intent.setComponent(new ComponentName(
                                info.applicationInfo.packageName, info.name));

                        break;
                    }
                } catch (Exception e) {
                    // Any exception from a candidate just moves on to the next one.
                    info = null;
                }
            }
            return info;
        }

        // Hotseat favorite: tries filtered apps and fallbacks, else a replace-app shortcut.
        private long addFavoriteWithFallback(SQLiteDatabase db,
                                             ContentValues values, TypedArray a,
                                             PackageManager packageManager) {

            String action = a.getString(13);
            final Intent intent;
            if (!TextUtils.isEmpty(action)) {
                intent = new Intent(action);
            } else {
                intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
            }

            String category = a.getString(14);
            if (!TextUtils.isEmpty(category)) {
                intent.addCategory(category);
            }

            // The type is set on the intent only for the messaging type; phone and contacts only
            // select the filter resource below.
            final String type = a.getString(15);
            if (!TextUtils.isEmpty(type)
                    && "vnd.android-dir/mms-sms".equals(type)) {
                intent.setType(type);
            }

            String uri = a.getString(12);
            if (!TextUtils.isEmpty(uri)) {
                intent.setData(Uri.parse(uri));
            }
            String packageName = a.getString(3);
            String className = a.getString(2);
            long id = -1L;
            ActivityInfo info = null;
            // Lookup chain: the filter list for the type, then the fixed component for messaging,
            // then the element's package and class, then the fallback stack; when all give null a
            // replace-app shortcut is stored instead.
            if ("phone".equals(type)) {
                info = getFilteredActivityInfo(packageManager,
                        R.xml.phone_app_filter, intent);
            } else if ("contacts".equals(type)) {
                info = getFilteredActivityInfo(packageManager,
                        R.xml.contacts_app_filter, intent);
            } else if ("vnd.android-dir/mms-sms".equals(type)) {
                info = getFilteredActivityInfo(packageManager,
                        R.xml.message_app_filter, intent);
                if (info == null) {
                    try {
                        info = getAvailableActivityInfo(packageManager,
                                "com.google.android.talk",
                                "com.google.android.talk.SigningInActivity",
                                intent);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
            if (info == null) {
                try {
                    // With no package or class attributes, getAvailableActivityInfo resolves the
                    // intent itself, so any activity matching the intent fills info here.
                    info = getAvailableActivityInfo(packageManager,
                            packageName, className, intent);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("LauncherProvider",
                            (new StringBuilder())
                                    .append("Unable to add favorite: ")
                                    .append(packageName).toString());
                }
            }
            if (info == null) {
                info = findFallbackActivity(packageManager, intent);
            }
            if (info == null) {

                LauncherApp.workerHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        HashMap<String, String> map = new HashMap<String, String>(2);
                        map.put("type", type);
                        map.put("device", Build.MODEL);
                    }

                }, 2000L);
                // The replace-app row keeps the container, screen and cells already in values.
                id = addReplaceAppShortcut(db, values, type);
            } else {
                // Same row layout as addAppFavorite; the id is consumed before the insert and
                // reported as -1 if the insert fails.
                id = nextItemId();
                intent.setFlags(270532608);
                values.put("intent", intent.toUri(0));
                if (info != null) {
                    values.put("title", info.loadLabel(packageManager).toString());
                }
                values.put("itemType", Integer.valueOf(0));
                values.put("spanX", Integer.valueOf(1));
                values.put("spanY", Integer.valueOf(1));
                values.put("_id", Long.valueOf(id));
                if (dbInsertAndCheck(this, db,
                        "favorites", null, values) < 0L) {
                    id = -1L;
                }
            }
            return id;
        }

        /**
         * Stores a shortcut to ReplaceAppActivity with a type extra: phone 1, contacts 2,
         * messaging 3, browser 4; any other type sends no extra. For example "contacts" stores
         * type 2. No title is set here.
         */
        private long addReplaceAppShortcut(SQLiteDatabase db,
                                           ContentValues values, String type) {
            long id = nextItemId();
            Intent intent = new Intent();
            intent.setClass(context, ReplaceAppActivity.class);

            if ("phone".equals(type)) {
                intent.putExtra("type", 1);
            } else if ("contacts".equals(type)) {
                intent.putExtra("type", 2);
            } else if ("vnd.android-dir/mms-sms".equals(type)) {
                intent.putExtra("type", 3);
            } else if ("browser".equals(type)) {
                intent.putExtra("type", 4);
            }
            values.put("intent", intent.toUri(0));
            values.put("itemType", Integer.valueOf(0));
            values.put("spanX", Integer.valueOf(1));
            values.put("spanY", Integer.valueOf(1));
            values.put("_id", Long.valueOf(id));
            if (dbInsertAndCheck(this, db,
                    "favorites", null, values) < 0L) {
                id = -1L;
            }
            return id;
        }

        /**
         * The first component in the filter resource that is both a launcher activity and
         * resolvable wins, so document order is priority order. The intent's component is set
         * before each lookup, so a candidate whose lookup fails stays set on the intent until a
         * later candidate replaces it.
         */
        private ActivityInfo getFilteredActivityInfo(PackageManager pm,
                                                     int resId, Intent intent) {
            ActivityInfo activityInfo = null;
            ArrayList<ComponentName> list = readFilterComponents(resId);
            List<ComponentName> appList = new ArrayList<ComponentName>();
            List<ResolveInfo> resolveInfoList = PackageUtils
                    .queryLauncherActivities(context);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                ComponentName appComponentName = new ComponentName(
                        resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name);
                appList.add(appComponentName);
            }
            for (ComponentName componentName : list) {
                try {
                    if (appList.contains(componentName)) {
                        intent.setComponent(componentName);
                        activityInfo = pm.getActivityInfo(componentName, 0);
                        if (activityInfo != null) {
                            Logger.logInfo("LauncherProvider",
                                    "getFilteredActivityInfo ActivityInfo: "
                                            + activityInfo.toString());
                            break;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            return activityInfo;
        }

        /**
         * Collects the component attribute, in package/class form, of every item element in
         * document order; a parse error ends the scan and returns what was read so far.
         */
        private ArrayList<ComponentName> readFilterComponents(int resId) {
            ArrayList<ComponentName> components = new ArrayList<ComponentName>();
            XmlResourceParser parser = context.getResources().getXml(resId);
            try {
                int depth = parser.getDepth();
                int type;
                // Stops at the end tag that closes the starting depth or at the end of the
                // document.
                while (((type = parser.next()) != XmlPullParser.END_TAG || parser
                        .getDepth() > depth)
                        && type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG
                            && "item".equals(parser.getName())) {
                        String cmp = parser.getAttributeValue(null, "component");
                        if (!TextUtils.isEmpty(cmp)) {
                            components.add(ComponentName
                                    .unflattenFromString(cmp));
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                Logger.logInfo("LauncherProvider", "exception:" + e.toString());
            } catch (IOException e) {
                Logger.logError("LauncherProvider",
                        "Got exception parsing items.", e);
            } finally {
                parser.close();
            }
            return components;
        }

        /**
         * Folder rows have itemType 2 and a 1x1 span; an insert result of 0 or less counts as
         * failure and returns -1, with the id already consumed.
         */
        private long addFolder(SQLiteDatabase db, ContentValues values) {
            values.put("itemType", Integer.valueOf(2));
            values.put("spanX", Integer.valueOf(1));
            values.put("spanY", Integer.valueOf(1));
            long id = nextItemId();
            values.put("_id", Long.valueOf(id));
            if (dbInsertAndCheck(this, db,
                    "favorites", null, values) <= 0L) {
                id = -1L;
            }
            return id;
        }

        /**
         * Finds the system's global search activity and returns the first installed widget
         * provider from the same package, or null when either is missing.
         */
        private ComponentName findGlobalSearchComponent() {
            final SearchManager searchManager = (android.app.SearchManager) context
                    .getSystemService(Context.SEARCH_SERVICE);
            ComponentName activityName = searchManager
                    .getGlobalSearchActivity();
            return activityName == null ? null
                    : findWidgetProvider(activityName.getPackageName());
        }

        /**
         * Matches on package only, so the first provider of that package in the installed list is
         * returned.
         */
        private ComponentName findWidgetProvider(String packageName) {
            final ComponentName searchComponentName;
            final AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            final List<AppWidgetProviderInfo> providers = appWidgetManager
                    .getInstalledProviders();
            if (providers != null) {
                final int providerCount = providers.size();
                for (int i = 0; i < providerCount; i++) {
                    ComponentName componentName = providers.get(i).provider;
                    if (componentName != null
                            && componentName.getPackageName().equals(
                            packageName)) {
                        searchComponentName = componentName;
                        return searchComponentName;
                    }
                }
                return null;
            } else
                return null;
        }

        private boolean addSearchWidget(SQLiteDatabase db,
                                        ContentValues values) {
            ComponentName cn = findGlobalSearchComponent();
            // Search widgets span 4x1; a null component makes addAppWidget throw
            // NullPointerException inside its try, release the id and return false.
            return addAppWidget(db, values, cn, 4, 1);
        }

        private boolean addClockWidget(SQLiteDatabase db, ContentValues values) {
            // A fixed provider, 2x2; whether it is installed is left to addAppWidget and the
            // binding step.
            ComponentName cn = new ComponentName("com.android.alarmclock",
                    "com.android.alarmclock.AnalogAppWidgetProvider");
            return addAppWidget(db, values, cn, 2, 2);
        }

        private boolean addAppWidgetFromXml(XmlResourceParser parser,
                                            AttributeSet attrs, int type, SQLiteDatabase db,
                                            ContentValues values, TypedArray a, PackageManager packageManager) {

            // Both package and class are required; the provider is checked as a receiver, retried
            // once under the canonical package name, and its spans come from indices 10 and 11,
            // defaulting to 0.
            String packageName = a.getString(3);
            String className = a.getString(2);
            boolean added = false;
            if (packageName != null && className != null) {
                boolean providerFound = true;
                ComponentName cn = new ComponentName(packageName, className);
                try {
                    packageManager.getReceiverInfo(cn, 0);
                } catch (Exception e) {
                    String[] packages = packageManager
                            .currentToCanonicalPackageNames(new String[]{
                                    packageName
                            });
                    cn = new ComponentName(packages[0], className);
                    try {
                        packageManager.getReceiverInfo(cn, 0);
                    } catch (Exception e1) {
                        providerFound = false;
                    }
                }
                if (providerFound) {
                    added = addAppWidget(db, values, cn, a.getInt(10, 0),
                            a.getInt(11, 0));
                }
            }
            return added;
        }

        /**
         * Allocates a widget id, stores a row with itemType 3 and the flattened provider, then
         * asks the manager to bind. The flag is set once the insert call returns, so an exception
         * during binding keeps both row and id; only an exception before that releases the id. The
         * insert's and the bind's return values do not affect the result.
         */
        private boolean addAppWidget(SQLiteDatabase db, ContentValues values,
                                     ComponentName cn, int spanX, int spanY) {
            boolean allocatedAppWidgets = false;
            final AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            int appWidgetId = -1;
            try {
                appWidgetId = appWidgetHost.allocateAppWidgetId();
                values.put("itemType", Integer.valueOf(3));
                values.put("spanX", Integer.valueOf(spanX));
                values.put("spanY", Integer.valueOf(spanY));
                values.put("appWidgetId", Integer.valueOf(appWidgetId));
                values.put("appWidgetProvider", cn.flattenToString());
                values.put("_id", Long.valueOf(nextItemId()));
                dbInsertAndCheck(this, db,
                        "favorites", null, values);
                allocatedAppWidgets = true;
                appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, cn);
            } catch (RuntimeException ex) {
                Log.e("LauncherProvider", "Problem allocating appWidgetId", ex);
                if (appWidgetId != -1 && !allocatedAppWidgets) {
                    appWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            }
            return allocatedAppWidgets;
        }

        /**
         * Needs a parsable intent URI plus nonzero title and icon resource ids; otherwise it logs
         * and returns -1 before consuming an id. The icon is stored as this package plus the
         * resource name, and the row has itemType 1.
         */
        private long addShortcutFromXml(SQLiteDatabase db, ContentValues values,
                                        TypedArray a) {
            long id = -1L;
            Resources r = context.getResources();
            String uri = null;
            int iconResId = a.getResourceId(1, 0);
            int titleResId = a.getResourceId(0, 0);
            Intent intent;
            try {
                uri = a.getString(12);
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                Log.w("LauncherProvider", "Shortcut has malformed uri: " + uri);
                return id;
            }
            if (iconResId == 0 || titleResId == 0) {
                Log.w("LauncherProvider",
                        "Shortcut is missing title or icon resource ID");
                return id;
            }
            id = nextItemId();
            intent.setFlags(268435456);
            values.put("intent", intent.toUri(0));
            // The title text is resolved now and stored, not the resource id.
            values.put("title", r.getString(titleResId));
            values.put("itemType", Integer.valueOf(1));
            values.put("spanX", Integer.valueOf(1));
            values.put("spanY", Integer.valueOf(1));
            values.put("iconType", Integer.valueOf(0));
            values.put("iconPackage", context.getPackageName());
            values.put("iconResource", r.getResourceName(iconResId));
            values.put("_id", Long.valueOf(id));
            if (dbInsertAndCheck(this, db,
                    "favorites", null, values) < 0L) {
                id = -1L;
            }
            return id;
        }
    }
}
