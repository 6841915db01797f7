/*
 * Reads another launcher's home-screen layout through its favorites content provider so that its
 * apps and folders can be imported. getHomeActivities finds candidate launchers and keeps only
 * those whose favorites hold countable rows, and getFavoritesUri maps a launcher package to its
 * provider URI. queryFolders lists desktop folders and fills each one through queryLauncherApps,
 * which returns the loose desktop apps when given folder id -1. Results are plain AppEntry and
 * FolderEntry holders carrying the raw intent string and title.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.wd.launcher.LauncherApp;

import java.util.ArrayList;
import java.util.List;

public class LauncherMigrationHelper {

	public static class AppEntry {
		public String intent;
		public String title;
	}

	public static class FolderEntry {
		public String folderId;
		public String title;
		public ArrayList<AppEntry> apps;
	}

	public static Uri getFavoritesUri(Context context, String launcherName) {
		StringBuffer URI = new StringBuffer();
		URI.append("content://");
		if ("com.android.launcher".equals(launcherName)) {
			URI.append("com.android.launcher.settings");
		} else if ("com.android.launcher2".equals(launcherName)) {
			URI.append("com.android.launcher2.settings");
		} else if ("com.android.launcher3".equals(launcherName)) {
			URI.append("com.android.launcher3.settings");
		} else if ("com.sec.android.app.launcher".equals(launcherName)) {
			URI.append("com.sec.android.app.launcher.settings");
		} else if ("com.sec.android.app.easylauncher".equals(launcherName)) {
			URI.append("com.sec.android.app.easylauncher.settings");
		} else if ("com.htc.launcher".equals(launcherName)) {
			URI.append("com.htc.launcher.settings");
		} else if ("com.google.android.googlequicksearchbox"
				.equals(launcherName)) {
			URI.append("com.google.android.launcher.settings");
		}
		URI.append("/");
		URI.append("favorites");
		if ("com.android.launcher".equals(launcherName)
				&& (countApps(context, Uri.parse(URI.toString()), launcherName) == 0)) {
			return Uri.parse("content://com.android.launcher2.settings"
					+ "/favorites");
		}

		return Uri.parse(URI.toString());
	}

	/**
	 * Queries the activities that handle the home intent, then narrows them in three passes: keep
	 * the listed launcher packages, drop later repeats of a package, and drop launchers whose
	 * favorites count is zero.
	 */
	public static List<ResolveInfo> getHomeActivities() {

		Context context = LauncherApp.getInstance();

		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		homeIntent.addCategory(Intent.CATEGORY_MONKEY);

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(homeIntent, 0);

		for (int i = resolveInfos.size() - 1; i >= 0; i--) {
			ResolveInfo resolveInfo = resolveInfos.get(i);
			String packageName = resolveInfo.activityInfo.packageName;
			Logger.logInfo("HomeMigrate", "packageName:" + packageName);
			// A package passes if it contains com.android.launcher anywhere, so launcher2 and
			// launcher3 pass too, or if it equals one of the three exact names. A null package is
			// kept. Removal runs from the end so that earlier indexes stay valid.
			if (null != packageName && !packageName.contains("com.android.launcher")
					&& !packageName.equals("com.sec.android.app.launcher")
					&& !packageName.equals("com.sec.android.app.easylauncher")
					&& !packageName.equals("com.htc.launcher")) {
				resolveInfos.remove(i);
			}
		}

		for (int i = 0; i < resolveInfos.size(); i++) {
			// The inner walk goes from the end down to i + 1, so the first occurrence of each
			// package survives. Example: packages A, B, A leave A, B.
			for (int j = resolveInfos.size() - 1; j > i; j--) {
				if (resolveInfos.get(i).activityInfo.packageName.equals(resolveInfos
						.get(j).activityInfo.packageName)) {
					resolveInfos.remove(j);
				}
			}
		}

		for (int i = resolveInfos.size() - 1; i >= 0; i--) {
			if (countAppsForActivity(resolveInfos.get(i)) == 0) {
				resolveInfos.remove(i);
			}
		}

		return resolveInfos;
	}

	/**
	 * Goes through getFavoritesUri, which for com.android.launcher may count rows once more to
	 * choose the fallback authority.
	 */
	private static int countAppsForActivity(ResolveInfo resolveInfo) {
		Context context = LauncherApp.getInstance();
		return countApps(context, getFavoritesUri(context, resolveInfo.activityInfo.packageName),
				resolveInfo.activityInfo.packageName);
	}
	


	/**
	 * Folder rows are desktop entries with itemType 2 or 3 and no widget, and the HTC launcher is
	 * also limited to workspace_id 0. A failed query is logged and the folders read so far are
	 * kept. Each folder's _id is then parsed as an int and passed to queryLauncherApps to fill its
	 * apps.
	 */
	public static ArrayList<FolderEntry> queryFolders(Context context,
			Uri favoriteUri, String launcherName) {
		Cursor c = null;
		Logger.logInfo("HomeMigrate", "queryLauncherFolders");
		ArrayList<FolderEntry> folderList = new ArrayList<FolderEntry>();
		try {
			String selection = " appWidgetId = -1 and (itemType = 2 or itemType = 3) and container  = -100 ";
			if(launcherName.equals("com.htc.launcher")){
				selection = selection + " and workspace_id = 0";
			}
			c = context.getContentResolver().query(favoriteUri, null, selection, null,null);

			final int idIndex = c.getColumnIndexOrThrow("_id");
			final int titleIndex = c.getColumnIndexOrThrow("title");

			if (c.moveToFirst()) {
				do {
					FolderEntry folderEntry = new FolderEntry();
					folderEntry.folderId = c.getString(idIndex);
					folderEntry.title = c.getString(titleIndex);
					Logger.logInfo("HomeMigrate", "folder title:"+folderEntry.title);
					folderList.add(folderEntry);

				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Logger.logDebugError("HomeMigrate", "Qurey folders num error! e:" + e.toString(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		int size = folderList.size();
		for (int i = 0; i < size; i++) {
			folderList.get(i).apps = queryLauncherApps(context, favoriteUri,
					Integer.valueOf(folderList.get(i).folderId), launcherName);
		}

		return folderList;
	}

	/**
	 * Adds two counts: desktop rows of itemType 0 to 3 inside a 4 by 4 grid with spans 1 to 4,
	 * plus rows of itemType 0 or 1 in any container above zero. Example: 5 desktop rows and 7
	 * container rows give 12. An exception after the first query keeps that count; an exception
	 * before it gives 0.
	 */
	private static int countApps(Context context, Uri uri, String launcherName) {
		Logger.logInfo("HomeMigrate", "Qurey apps num uri:" + uri + ", packageName:" + launcherName);

		int appNum = 0;
		Cursor c = null;
		try {
			String selection = " appWidgetId = -1 and container = -100 and (itemType = 0 or itemType = 1 or itemType = 2 or itemType = 3) and (cellX >= 0 and cellX < 4) and (cellY >=0 and cellY < 4) and (spanX > 0 and spanX < 5) and (spanY > 0 and spanY < 5) ";
			String selectionNoFull = " appWidgetId = -1 and container > 0 and (itemType = 0 or itemType = 1) ";
			if("com.htc.launcher".equals(launcherName)){
				selection = selection + " and workspace_id = 0";
				selectionNoFull = selectionNoFull + " and workspace_id = 0";
			}
			c = context.getContentResolver().query(uri, null, selection, null,null);
			if (c != null) {
				appNum = c.getCount();
				// Closed here because c is reused for the second query, and the finally block only
				// closes the last cursor.
				c.close();
			}

			c = context.getContentResolver().query(uri, null, selectionNoFull, null,null);
			if (c != null) {
				appNum = appNum + c.getCount();
			}
		} catch (Exception e) {
			Logger.logDebugError("HomeMigrate", "Qurey apps num error!",e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		Logger.logInfo("HomeMigrate", "Qurey apps num :"+ appNum);

		return appNum;
	}

	/**
	 * folderId -1 selects desktop apps inside the 4 by 4 grid, and a positive id selects that
	 * container's apps; any other value returns an empty list without a query. A row is dropped if
	 * its package is a home app, starts with one of the listed prefixes, or is
	 * com.sec.android.gallery3d. An entry that repeats an earlier intent string and title is also
	 * dropped.
	 */
	public static ArrayList<AppEntry> queryLauncherApps(Context context,
			Uri uri, int folderId, String launcherName) {
		Logger.logInfo("HomeMigrate", "queryLauncherApps :" + uri + ", packageName:" + launcherName);
		ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
		Cursor c = null;

		try {
			String selection = " appWidgetId = -1 and (itemType = 0 or itemType =1) and (container = -100) and (cellX >= 0 and cellX < 4) and (cellY >=0 and cellY < 4) and (spanX > 0 and spanX < 5) and (spanY > 0 and spanY < 5) ";
			String selectionNotFull = " appWidgetId = -1 and (itemType = 0 or itemType =1) and (container = "+ folderId + ") ";
			if(launcherName.equals("com.htc.launcher")){
				selection = selection + " and workspace_id = 0";
				selectionNotFull = selectionNotFull + " and workspace_id = 0";
			}
			if (folderId == -1) {
				c = context.getContentResolver().query(uri, null, selection,null, null);
			} else if(folderId > 0) {
				c = context.getContentResolver().query(uri, null,  selectionNotFull,null, null);
			}
			else{
				return appList;
			}

			// Fetched once before the loop, so the per-row filter below only does list lookups.
			ArrayList<String> homePackages = PackageUtils.queryHomePackageNames(context.getPackageManager()); 
			
			final int intentIndex = c.getColumnIndexOrThrow("intent");
			final int titleIndex = c.getColumnIndexOrThrow("title");

			if (c.moveToFirst()) {
				do {
					AppEntry appEntry = new AppEntry();
					appEntry.intent = c.getString(intentIndex);
					// parseUri throws on a malformed intent string. Such a row is skipped and the
					// loop goes on with the next row.
					Intent intentObj;
					try {
						intentObj = Intent.parseUri(appEntry.intent, 0);
					} catch (Exception e) {
						Logger.logDebugError("HomeMigrate", "parse intent error! e:" + e.toString(), e);
						continue;
					}
					String packageName = intentObj.getPackage();
					if (TextUtils.isEmpty(packageName)) {
						// An intent with neither a package nor a component is skipped the same
						// way.
						if (intentObj.getComponent() == null) {
							continue;
						}
						packageName = intentObj.getComponent().getPackageName();
					}
					appEntry.title = c.getString(titleIndex);
					
					Logger.logInfo("HomeMigrate", "intent:" + appEntry.intent + ", title:" + appEntry.title + ", pkg:" + packageName);
					
					if(!homePackages.contains(packageName) && !packageName.startsWith("app.wd.launcher") 
							&& !packageName.startsWith("wunder.theme") && !packageName.startsWith("com.wunderlauncher")
							&& !packageName.equals("com.sec.android.gallery3d")){
						if(containsApp(appList, appEntry)){
							Logger.logInfo("HomeMigrate", "contained");
						}
						else{
							appList.add(appEntry);
						}											
					}
					else{
						Logger.logInfo("HomeMigrate", "is launcher");
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Logger.logDebugError("HomeMigrate", "Qurey apps num error! e:" + e.toString(),e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return appList;
	}
	
	/**
	 * Compares the raw intent strings with equals and the titles with TextUtils.equals, so two
	 * null titles count as equal.
	 */
	private static boolean containsApp(ArrayList<AppEntry> appList, AppEntry appEntry) {
		for (AppEntry entry : appList) {
			if(entry.intent.equals(appEntry.intent) && TextUtils.equals(entry.title, appEntry.title)){
				return true;
			}
		}
		
		return false;
	}
}
