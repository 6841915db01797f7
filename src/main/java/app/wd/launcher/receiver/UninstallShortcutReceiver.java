/*
 * Removes launcher favorites in response to the UNINSTALL_SHORTCUT broadcast, matching rows by
 * shortcut title and intent. Requests either run at once or, after deferUninstalls, queue in a
 * static list until flushPendingShortcuts runs them in arrival order. The static flag and list are
 * shared by every receiver instance and by those two static methods.
 */
package app.wd.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.wd.launcher.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AppRegistry;
import unnamed.LauncherContract;

public class UninstallShortcutReceiver extends BroadcastReceiver
{
    static class ShortcutRequest
    {
        /**
         * The whole broadcast intent, which carries the shortcut name, target intent and duplicate
         * extras.
         */
        Intent shortcutIntent;

        public ShortcutRequest(Intent launchIntent)
        {
            shortcutIntent = launchIntent;
        }
    }

    private static ArrayList<ShortcutRequest> pendingShortcuts;
    private static boolean deferringShortcuts;

    public UninstallShortcutReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent data)
    {
        if ("com.android.launcher.action.UNINSTALL_SHORTCUT".equals(data.getAction()))
        {
            ShortcutRequest request = new ShortcutRequest(data);
            if (deferringShortcuts)
                pendingShortcuts.add(request);
            else
                uninstallShortcut(context, request);
        }
    }

    private static void uninstallShortcut(Context context, ShortcutRequest request)
    {
        Intent data = request.shortcutIntent;
        AppRegistry.setApplicationContext(context.getApplicationContext());
        // Deletions run while holding the AppRegistry instance's monitor, so other code locking
        // that object does not interleave with them.
        synchronized (AppRegistry.getInstance())
        {
            removeFavoriteShortcuts(context, "favorites", data);
        }
    }

    private static void removeFavoriteShortcuts(Context context, String table, Intent data)
    {
        Intent intent = (Intent)data.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        String name = data.getStringExtra("android.intent.extra.shortcut.NAME");
        // Defaults to true, meaning every matching row is deleted; false stops after the first.
        boolean duplicate = data.getBooleanExtra("duplicate", true);
        int count;
        if (intent != null && name != null)
        {
            ContentResolver cr = context.getContentResolver();
            // Candidates are narrowed to rows whose title equals the shortcut name; the stored
            // intent is compared in the loop.
            Cursor c = cr.query(LauncherContract.FavoritesContract.FAVORITES_NOTIFY_URI, new String[] {
                    "_id", "intent"
            }, "title=?", new String[] {
                                    name
                                }, null);
            int intentIndex = c.getColumnIndexOrThrow("intent");
            int idIndex = c.getColumnIndexOrThrow("_id");
            count = 0;
            try
            {
                String shortcutUri;
                do
                {
                    if (!c.moveToNext())
                        break;
                    try
                    {
                        shortcutUri = c.getString(intentIndex);
                        // filterEquals compares action, data, type, class, package and categories
                        // but not extras; rows whose stored intent cannot be parsed are skipped by
                        // the catch below.
                        if (!TextUtils.isEmpty(shortcutUri) && intent.filterEquals(Intent.parseUri(shortcutUri, 0)))
                        {
                            long id = c.getLong(idIndex);
                            Uri uri = LauncherContract.FavoritesContract.buildUri(table, id, false);
                            cr.delete(uri, null, null);
                            // Used only as a flag that at least one row was deleted.
                            count = 1;
                            if (!duplicate)
                                break;
                        }
                    }
                    catch (URISyntaxException e) { }
                } while (true);
            }
            finally
            {
                c.close();
            }
            if (count != 0)
            {
                // A single change notification and toast follow all deletions; the toast duration
                // 0 is Toast.LENGTH_SHORT.
                cr.notifyChange(LauncherContract.FavoritesContract.FAVORITES_NOTIFY_URI, null);
                Toast.makeText(context, context.getString(R.string.shortcut_uninstalled, new Object[] {
                    name
                }), 0).show();
            }
        }
    }

    public static void deferUninstalls()
    {
        deferringShortcuts = true;
    }

    public static void flushPendingShortcuts(Context context)
    {
        // Cleared first so broadcasts arriving from now on are handled directly instead of being
        // queued.
        deferringShortcuts = false;
        ShortcutRequest request;
        // The iterator removes each request after it has been processed, leaving the list empty at
        // the end.
        for (Iterator<ShortcutRequest> iterator = pendingShortcuts.iterator(); iterator.hasNext(); iterator.remove())
        {
            request = iterator.next();
            uninstallShortcut(context, request);
        }

    }

    static
    {
        deferringShortcuts = false;
        pendingShortcuts = new ArrayList<ShortcutRequest>();
    }
}
