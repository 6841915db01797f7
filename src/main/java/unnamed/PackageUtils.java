/*
 * Answers package-level questions through the Android PackageManager and ActivityManager: recent
 * task intents and package names, home-screen packages, whether a package is installed, its label
 * and version code, and which activities fill launcher, dialer, contacts, messaging and browser
 * roles. The installed, label and version lookups catch every exception and return false, null or
 * -1. The contact and messaging queries first ask for a dedicated category and, when that yields
 * nothing, scan every launcher activity for package names containing role keywords. Some methods
 * use the application-wide instance from LauncherApp, others the Context passed in.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.wd.launcher.Launcher;
import app.wd.launcher.LauncherApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
	/**
	 * Asks ActivityManager for up to numOfTasks recent tasks and keeps each non-null base intent
	 * in the order returned; includeHomePackage true keeps every intent, false drops an intent
	 * whose package is already in the result, per containsPackage, and no home-package lookup
	 * happens here.
	 */
	public static ArrayList<Intent> getRecentTaskIntents(boolean includeHomePackage, int numOfTasks) {
		ArrayList<Intent> recentTaskIntents = new ArrayList<Intent>();
		ActivityManager activityManager = (ActivityManager) LauncherApp
				.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recentTasks = activityManager
				.getRecentTasks(numOfTasks, 0);
		
		for (ActivityManager.RecentTaskInfo task : recentTasks) {
			if (task.baseIntent != null) {
				 if (includeHomePackage) {
					 recentTaskIntents.add(task.baseIntent);
				 } else if (!containsPackage(task.baseIntent, recentTaskIntents)) {
					 recentTaskIntents.add(task.baseIntent);
				 }
			}
		}

		return recentTaskIntents;
	}

	public static ArrayList<Intent> getRecentAppIntents(boolean includeHomePackage) {
		return getRecentTaskIntents(includeHomePackage, 30);
	}
	
	// An intent without a component counts as contained once any listed intent has one
	private static boolean containsPackage(Intent intentToFind, ArrayList<Intent> intents) {
		// Listed intents without a component are skipped, so they can never produce a match.
		for (Intent intent : intents) {
			if(intent.getComponent() == null) {
				continue;
			}
			String packageName = intent.getComponent().getPackageName();
			ComponentName component = intentToFind.getComponent();
			if (component == null || component.getPackageName().equals(packageName)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Collects distinct package names from up to 30 recent tasks, keeping first-seen order;
	 * intents without a component contribute nothing.
	 */
	public static ArrayList<String> getRecentPackageNames() {
		ArrayList<String> packageNames = new ArrayList<String>();
		for(Intent i : getRecentAppIntents(true)) {
			if(i.getComponent() == null) {
				continue;
			}
			String pn = i.getComponent().getPackageName();
			if(!packageNames.contains(pn)) {
				packageNames.add(pn);
			}
		}
		return packageNames;
	}

	public static ArrayList<String> getHomePackageNames() {
		return queryHomePackageNames(LauncherApp.getAppPackageManager());
	}

	/**
	 * Lists the package of each activity answering a home intent with MATCH_DEFAULT_ONLY, so a
	 * package with several home activities appears once per activity. Any exception is swallowed
	 * and whatever was gathered so far, possibly nothing, is returned.
	 */
	public static ArrayList<String> queryHomePackageNames(final PackageManager packageManager) {
		final ArrayList<String> homePackageNames = new ArrayList();
		try {
			final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> homeActivityList = packageManager.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
			for(ResolveInfo info : homeActivityList) {
				homePackageNames.add(info.activityInfo.packageName);
			}
		} catch (Exception e) {}
		return homePackageNames;
	}

	/**
	 * Any exception from getPackageInfo, including the not-found case, is logged and reported as
	 * not installed.
	 */
	public static boolean isPackageInstalled(String packagename) {
		boolean result = true;
		try {
			LauncherApp.getAppPackageManager().getPackageInfo(packagename,
					PackageManager.GET_GIDS);

		} catch (Exception e) {
			Logger.logInfo("PackageUtils", "Exception :" + e);
			result = false;
		}
		return result;
	}

	/**
	 * Same check as isPackageInstalled, but against the PackageManager passed in rather than the
	 * app's own.
	 */
	public static boolean isPackageInstalledOn(final PackageManager pm, String packagename) {
		boolean result = true;
		try {
			pm.getPackageInfo(packagename,
					PackageManager.GET_GIDS);

		} catch (Exception e) {
			Logger.logInfo("PackageUtils", "Exception :" + e);
			result = false;
		}
		return result;
	}
	/**
	 * Returns null when the application lookup or the label loading throws.
	 */
	public static CharSequence getAppLabel(String packageName) {
		CharSequence label = null;
		try {
			ApplicationInfo ai = LauncherApp.getAppPackageManager()
					.getApplicationInfo(packageName, 0);

			label = ai.loadLabel(LauncherApp.getAppPackageManager());
		} catch (Exception e) {
			Logger.logInfo("PackageUtils", "Exception :" + e);

		}
		return label;
	}

	/**
	 * Get app versionCode
	 * 
	 * @return -1 is not installed otherwise is versionCode
	 */
	public static int getVersionCode(String packageName) {
		// Stays -1 when getPackageInfo throws, whether the package is missing or the call fails
		// for another reason.
		int versionCode = -1;
		PackageInfo packageInfo = null;
		try {
			packageInfo = LauncherApp.getAppPackageManager().getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * Returns true once the package-archive viewer has been started; an empty path, or a file that
	 * is missing, empty or not a regular file, returns false without starting anything. Exceptions
	 * from startActivity are not caught here.
	 */
	public static boolean installApk(Context context, String filePath) {
		boolean result = false;
		if (!TextUtils.isEmpty(filePath)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(filePath);
			if (null != file && file.length() > 0 && file.exists()
					&& file.isFile()) {
				intent.setDataAndType(
						Uri.parse("file://" + filePath),
						"application/vnd.android.package-archive");
				// NEW_TASK lets the activity be started from a context that is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Removes, in place, activities from the listed theme package prefixes and this app's own
	 * Launcher activity; a null list is left alone.
	 */
	private static void removeThemeActivities(List<ResolveInfo> activities){
		if(activities != null){
			String pkgName;
			// Walking from the end means a removal never shifts an entry that has not been visited
			// yet.
			for(int i=activities.size() - 1; i>=0; i--){
				ResolveInfo activityInfo = activities.get(i);
				pkgName = activityInfo.activityInfo.packageName;
				if(    pkgName.startsWith("app.wd.launcher.theme") || pkgName.startsWith("com.wunderlauncher") 
						|| pkgName.startsWith("wunder.theme") || pkgName.startsWith("wunder.theme")
						|| (pkgName.equals("app.wd.launcher") && activityInfo.activityInfo.name.equals(Launcher.class.getName()))){
					activities.remove(activityInfo);
				}
			}
		}
	}
	
	/**
	 * Returns the package manager's launcher-category list after removeThemeActivities has
	 * filtered it in place.
	 */
	public static List<ResolveInfo> queryLauncherActivities(Context ctx){
        final PackageManager packageManager = ctx.getPackageManager();
        // Get the list of launcher items
        final Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> res = packageManager.queryIntentActivities(launchIntent, 0);
        removeThemeActivities(res);
        return res;
		
	}
	/**
	 * Find and return dialer apps, falling back to contact-like launcher apps
	 */
	public static List<ResolveInfo> queryDialerActivities(Context ctx) {
		// Results of the five dial and call actions are concatenated without deduplication, so an
		// activity that handles several actions appears once per action; only a completely empty
		// result falls back to queryContactFallback.
		PackageManager pm = ctx.getPackageManager();
		List<ResolveInfo> activities = new ArrayList<ResolveInfo>();
		Intent intent = new Intent(Intent.ACTION_DIAL, null);
		activities.addAll(pm.queryIntentActivities(intent, 0));
		intent.setAction(Intent.ACTION_CALL);
		activities.addAll(pm.queryIntentActivities(intent, 0));
		intent.setAction(Intent.ACTION_CALL_BUTTON);
		activities.addAll(pm.queryIntentActivities(intent, 0));
		intent.setAction("android.intent.action.CALL_EMERGENCY");
		activities.addAll(pm.queryIntentActivities(intent, 0));
		intent.setAction("android.intent.action.CALL_PRIVILEGED");
		activities.addAll(pm.queryIntentActivities(intent, 0));
		if(activities == null || activities.size() == 0){
			activities = queryContactFallback(ctx);
		}
		return activities;
	}
	
	/**
	 * Prefers activities in the APP_CONTACTS category; a null or empty answer switches to
	 * queryContactFallback, which also admits dialer and phone packages.
	 */
	public static List<ResolveInfo> queryContactActivities(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory("android.intent.category.APP_CONTACTS");
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        if(list == null || list.size() == 0){
        	list = queryContactFallback(ctx);
        }
        return list;
	}
	
	/**
	 * Scans every launcher activity and keeps those whose package name contains contact, dialer or
	 * phone; contains is case-sensitive, so "Phone" would not match.
	 */
	private static List<ResolveInfo> queryContactFallback(Context ctx){
		PackageManager pm = ctx.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm
                .queryIntentActivities(intent, 0);
        List<ResolveInfo> result = new ArrayList<ResolveInfo>();

        int len = list.size();
        ResolveInfo item = null;
        String pkgName;
        for (int i = 0; i < len; i++) {
            item = list.get(i);
            
            pkgName = item.activityInfo.packageName;

            if (pkgName.contains("contacts")
            		|| pkgName.contains("contact")
                    || pkgName.contains("dialer")
                    || pkgName.contains("phone")) {
                result.add(item);
            }
        }
        return result;
	}

	/**
	 * Same steps as queryContactActivities, using the APP_MESSAGING category and
	 * queryMessagingFallback.
	 */
	public static List<ResolveInfo> queryMessagingActivities(Context ctx){
        PackageManager pm = ctx.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory("android.intent.category.APP_MESSAGING");
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        if(list == null || list.size() == 0){
        	list = queryMessagingFallback(ctx);
        }
        return list;
	}
	
	/**
	 * Find and return messaging apps among the launcher apps
	 */
	private static List<ResolveInfo> queryMessagingFallback(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		List<ResolveInfo> result = new ArrayList<ResolveInfo>();
		int len = list.size();
		ResolveInfo item = null;
		String pkgName;
		for (int i = 0; i < len; i++) {
			item = list.get(i);			
			pkgName = item.activityInfo.packageName;
			// Case-sensitive substring test: "SMS" matches only upper-case text, while "message"
			// and "mms" need lower case.
			if (pkgName.contains("message") || pkgName.contains("SMS") || pkgName.contains("mms")) {
				result.add(item);
			}
		}
		return result;
	}
	/**
	 * No fallback here: an empty list comes back when nothing declares APP_BROWSER.
	 */
	public static List<ResolveInfo> queryBrowserActivities(Context ctx){
        PackageManager pm = ctx.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory("android.intent.category.APP_BROWSER");
        return pm.queryIntentActivities(mainIntent, 0);
	}
}
