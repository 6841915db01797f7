/*
 * Answers launcher queries over the app model held by AppRegistry's singleton: the full app list
 * (allApps.allApps) and the static workspace lists in LauncherModel. Most list builders share one
 * shape: walk a list, skip null or hidden entries, and keep those whose ComponentName matches a
 * source such as recent-task intents or a PackageUtils activity query. Most methods are static
 * synchronized, so they run one at a time on the class lock. getTopItems chains three builders to
 * fill a quota, and updateItemsForIntent moves its matching onto LauncherModel's worker handler
 * and reports each match back through the caller's Handler.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.mvplist.ThemesActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class InfoListHelper {
	private static boolean initialized = false;

	/**
	 * Returns the desktop item whose component class is ThemesActivity, or null if there is none.
	 * The component comes from componentName, or from the intent's component when that field is
	 * null. With two or more matches, the list is sorted with LauncherModel.itemComparator and the
	 * first one wins, so duplicates resolve the same way on every call.
	 */
	public synchronized static AppInfo findThemesShortcut() {
		AppRegistry app = AppRegistry.getInstance();
		app.getModel();
		ArrayList<ItemInfo> modelItems = LauncherModel.workspaceItems;
		ArrayList<ItemInfo> foundThemeItems = new ArrayList<ItemInfo>();
		for (int i = modelItems.size() - 1; i >= 0; i--) {
			// Skips an index past the current end, which can occur if the shared list shrank after
			// the walk began; the other backward loops use the same guard.
			if (i >= modelItems.size()) continue;
			ItemInfo info = modelItems.get(i);
			// -100 is the desktop container
			if (info != null && info.container == -100 && info instanceof AppInfo) {
				AppInfo appInfo = (AppInfo) info;
				ComponentName componentName = appInfo.componentName;
				if (componentName == null && appInfo.intent != null) {
					componentName = appInfo.intent.getComponent();
				}
				if (componentName != null && componentName.getClassName().equals(
						ThemesActivity.class.getName())) {
					foundThemeItems.add(info);
				}
			}
		}

		AppInfo themesInfo = null;
		if (foundThemeItems.size() == 1) {
			themesInfo = (AppInfo) foundThemeItems.get(0);
		} else if (foundThemeItems.size() > 1) {
			Collections.sort(foundThemeItems, LauncherModel.itemComparator);
			themesInfo = (AppInfo) foundThemeItems.get(0);
		}

		return themesInfo;
	}

	/**
	 * The walk runs from the end, so when several entries share the component the one with the
	 * highest index is returned. A null component on either side never matches, which gives null.
	 */
	public synchronized static AppInfo findMatchingItem(AppInfo thatItemInfo) {
		ArrayList<AppInfo> apps = AppRegistry.getInstance().getModel().allApps.allApps;
		int size = apps.size();
		for (int i = size - 1; i >= 0; i--) {
			if (i >= apps.size())
				continue;
			AppInfo app = apps.get(i);
			if (app != null) {
				ComponentName componentName1 = app.componentName;
				ComponentName componentName2 = thatItemInfo.componentName;
				if (componentName1 != null && componentName2 != null
						&& componentName1.equals(componentName2)) {
					return app;
				}
			}
		}

		return null;
	}

	/**
	 * Keeps non-hidden apps whose ComponentName equals the component of one of at most max
	 * recent-task intents. Results come out in reverse allApps order.
	 */
	public synchronized static ArrayList<AppInfo> getIntentMatchedItems(int max) {
		AppRegistry app = AppRegistry.getInstance();
		ArrayList<AppInfo> allItems = app.getModel().allApps.allApps;
		ArrayList<Intent> activeIntents = PackageUtils
				.getRecentTaskIntents(false, max);
		ArrayList<AppInfo> matchedItems = new ArrayList<AppInfo>();
		for (int j = allItems.size() - 1; j >= 0; j--) {
			if (j >= allItems.size())
				continue;
			AppInfo candidate = allItems.get(j);

			if (candidate == null)
				continue;
			if (candidate.hidden)
				continue;

			if (matchesIntent(activeIntents, candidate.componentName)) {
				matchedItems.add(candidate);
			}
		}

		return matchedItems;
	}

	/**
	 * Returns up to max non-hidden apps with launchCount above zero, highest count first. The sort
	 * is stable, so ties keep the reverse allApps order the walk produced. Example: counts 5, 0,
	 * 9, 2 with max 2 give the apps with 9 and 5.
	 */
	public synchronized static ArrayList<AppInfo> getMostUsedItems(int max) {
		AppRegistry app = AppRegistry.getInstance();
		ArrayList<AppInfo> allItems = app.getModel().allApps.allApps;
		ArrayList<AppInfo> mostUsedItems = new ArrayList<AppInfo>();
		for (int j = allItems.size() - 1; j >= 0; j--) {
			if (j >= allItems.size())
				continue;
			AppInfo candidate = allItems.get(j);
			if (candidate == null)
				continue;
			if (candidate.hidden)
				continue;
			if (candidate.launchCount <= 0) {
				continue;
			}
			mostUsedItems.add(candidate);
		}

		Collections.sort(mostUsedItems, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo object1, AppInfo object2) {
				if (object1.launchCount > object2.launchCount) {
					return -1;
				} else if (object1.launchCount < object2.launchCount) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		if (mostUsedItems.size() <= max) {
			return mostUsedItems;
		}

		// Copies the sublist so the caller gets its own list rather than a view backed by the
		// sorted list.
		return new ArrayList<AppInfo>(mostUsedItems.subList(0, max));
	}

	/**
	 * Fills up to max slots in three passes: most-used apps, then recent-task apps for the
	 * remaining slots, then other apps in allApps order. Example with max 4: two most-used apps
	 * leave two slots, one new recent-task app fills a third, and the last pass adds the first
	 * non-hidden app whose component is not yet present, then stops. The method is not
	 * synchronized itself; each helper it calls takes the lock separately.
	 */
	public static ArrayList<AppInfo> getTopItems(int max) {
		ArrayList<AppInfo> resultList = getMostUsedItems(max);
		int currentSize = resultList.size();
		if (currentSize < max) {
			ArrayList<AppInfo> intentList = getIntentMatchedItems(max
					- currentSize);
			Iterator<AppInfo> iterator = intentList.iterator();
			while (iterator.hasNext()) {
				AppInfo info = iterator.next();
				if (!resultList.contains(info) && !info.hidden) {
					resultList.add(info);
				}
			}
		}

		//Add from all items if still not enough
		currentSize = resultList.size();
		if (currentSize < max) {
			Iterator<? extends ItemInfo> allIterator = getAllItems().iterator();
			while (allIterator.hasNext()) {
				ItemInfo info = allIterator.next();
				if (info instanceof AppInfo) {
					AppInfo infoI = (AppInfo) info;
					if (!infoI.hidden
							&& !containsComponent(resultList, infoI)) {
						resultList.add((AppInfo) info);
						currentSize++;
						if (currentSize == max) {
							break;
						}
					}
				}
			}
		}

		return resultList;
	}

	/**
	 * A null componentName on newInfo never matches, because equals(null) is false.
	 */
	private static boolean containsComponent(ArrayList<AppInfo> infoList,
			AppInfo newInfo) {
		for (AppInfo currentInfo : infoList) {
			if (currentInfo.componentName != null
					&& currentInfo.componentName.equals(newInfo.componentName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Keeps allApps entries, in allApps order, whose component matches an activity from
	 * queryLauncherActivities. The three methods below repeat this with queryContactActivities,
	 * queryMessagingActivities and queryBrowserActivities.
	 */
	public synchronized static ArrayList<AppInfo> getInstalledItems() {
		AppRegistry app = AppRegistry.getInstance();
		ArrayList<AppInfo> allItems = app.getModel().allApps.allApps;
		List<ResolveInfo> resolveInfoList = PackageUtils
				.queryLauncherActivities(LauncherApp.getInstance());
		ArrayList<AppInfo> matchingItems = new ArrayList<AppInfo>();
		Iterator<AppInfo> allIterator = allItems.iterator();
		while (allIterator.hasNext()) {
			AppInfo info = allIterator.next();
			if (matchesResolveInfo(resolveInfoList, info.componentName)) {
				matchingItems.add(info);
			}
		}

		return matchingItems;
	}

	public synchronized static ArrayList<AppInfo> getSecondaryItems() {
		AppRegistry app = AppRegistry.getInstance();
		ArrayList<AppInfo> allItems = app.getModel().allApps.allApps;
		List<ResolveInfo> resolveInfoList = PackageUtils
				.queryContactActivities(LauncherApp.getInstance());
		ArrayList<AppInfo> matchingItems = new ArrayList<AppInfo>();
		Iterator<AppInfo> allIterator = allItems.iterator();
		while (allIterator.hasNext()) {
			AppInfo info = allIterator.next();
			if (matchesResolveInfo(resolveInfoList, info.componentName)) {
				matchingItems.add(info);
			}
		}

		return matchingItems;
	}

	public synchronized static ArrayList<AppInfo> getTertiaryItems() {
		AppRegistry app = AppRegistry.getInstance();
		ArrayList<AppInfo> allItems = app.getModel().allApps.allApps;
		List<ResolveInfo> resolveInfoList = PackageUtils
				.queryMessagingActivities(LauncherApp.getInstance());
		ArrayList<AppInfo> matchingItems = new ArrayList<AppInfo>();
		Iterator<AppInfo> allIterator = allItems.iterator();
		while (allIterator.hasNext()) {
			AppInfo info = allIterator.next();
			if (matchesResolveInfo(resolveInfoList, info.componentName)) {
				matchingItems.add(info);
			}
		}

		return matchingItems;
	}

	public synchronized static ArrayList<AppInfo> getQuaternaryItems() {
		AppRegistry app = AppRegistry.getInstance();
		ArrayList<AppInfo> allItems = app.getModel().allApps.allApps;
		List<ResolveInfo> resolveInfoList = PackageUtils
				.queryBrowserActivities(LauncherApp.getInstance());
		ArrayList<AppInfo> matchingItems = new ArrayList<AppInfo>();
		Iterator<AppInfo> allIterator = allItems.iterator();
		while (allIterator.hasNext()) {
			AppInfo info = allIterator.next();
			if (matchesResolveInfo(resolveInfoList, info.componentName)) {
				matchingItems.add(info);
			}
		}

		return matchingItems;
	}

	/**
	 * A match needs both the package, read from the activity's applicationInfo, and the class,
	 * read from activityInfo.name. An empty list gives false.
	 */
	private static boolean matchesResolveInfo(List<ResolveInfo> resolveInfo,
			ComponentName componentName) {
		Iterator<ResolveInfo> resolveInfoIterator;
		resolveInfoIterator = resolveInfo.iterator();
		while (resolveInfoIterator.hasNext()) {
			ResolveInfo matchingInfo = resolveInfoIterator.next();
			String matchingPackage = matchingInfo.activityInfo.applicationInfo.packageName;
			String matchingClass = matchingInfo.activityInfo.name;
			if ((componentName.getPackageName().equals(matchingPackage)) && 
					(componentName.getClassName().equals(matchingClass))) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * An intent without an explicit component returns null from getComponent, so it cannot match.
	 */
	private static boolean matchesIntent(List<Intent> activeIntents,
			ComponentName componentName) {
		Iterator<Intent> activeIntentsIterator;
		activeIntentsIterator = activeIntents.iterator();
		while (activeIntentsIterator.hasNext()) {
			Intent matchingIntent = activeIntentsIterator.next();
			if ((componentName.equals(matchingIntent.getComponent()))) {
				return true;
			}
		}
		return false;
	}

	public synchronized static ArrayList<AppInfo> getVisibleItems() {
		AppRegistry app = AppRegistry.getInstance();
		ArrayList<AppInfo> rawData = app.getModel().allApps.allApps;
		return filterVisible(rawData);
	}

	public synchronized static ArrayList<AppInfo> getHiddenItems() {
		AppRegistry app = AppRegistry.getInstance();
		ArrayList<AppInfo> rawData = app.getModel().allApps.allApps;
		return filterHidden(rawData);
	}

	/**
	 * Returns null for null input rather than an empty list. filterHidden below is its complement.
	 */
	public synchronized static ArrayList<AppInfo> filterVisible(
			ArrayList<AppInfo> rawData) {
		if (rawData == null) {
			return null;
		}
		ArrayList<AppInfo> visibleItems = new ArrayList<AppInfo>();
		Iterator<AppInfo> iterator = rawData.iterator();
		while (iterator.hasNext()) {
			AppInfo info = iterator.next();
			if (!info.hidden) {
				visibleItems.add(info);
			}
		}
		return visibleItems;
	}

	public synchronized static ArrayList<AppInfo> filterHidden(ArrayList<AppInfo> rawData) {
		if (rawData == null) {
			return null;
		}
		ArrayList<AppInfo> hiddenItems = new ArrayList<AppInfo>();
		Iterator<AppInfo> iterator = rawData.iterator();
		while (iterator.hasNext()) {
			AppInfo info = iterator.next();
			if (info.hidden) {
				hiddenItems.add(info);
			}
		}
		return hiddenItems;
	}

	/**
	 * Returns the model's list object itself, so callers share it with the model.
	 */
	public synchronized static ArrayList<? extends ItemInfo> getAllItems() {
		return AppRegistry.getInstance().getModel().allApps.allApps;
	}

	public synchronized static ArrayList<? extends ItemInfo> getModelItems() {
		AppRegistry app = AppRegistry.getInstance();
		app.getModel();
		return LauncherModel.workspaceItems;
	}

	/**
	 * Returns at once; the scan runs later on the worker handler's thread. Every matching item in
	 * workspaceItems and then extraItems is reported, not only the first one.
	 */
	public static void updateItemsForIntent(final Intent intent, final boolean exact,
			final int position, final Handler uiHandler) {
		LauncherModel.workerHandler.post(new Runnable() {
				public void run() {				
				AppRegistry app = AppRegistry.getInstance();
				app.getModel();				
				for (int i = 0; i < LauncherModel.workspaceItems.size(); i++) {
					updateItemIfMatches(LauncherModel.workspaceItems.get(i), intent, exact, position, uiHandler);
				}

				for (int i = 0; i < LauncherModel.extraItems.size(); i++) {
					updateItemIfMatches(LauncherModel.extraItems.get(i), intent, exact, position, uiHandler);
				}
			}
		});
	}

	/**
	 * Folders never match. In exact mode, the item's component must equal the intent's component;
	 * otherwise IntentUtils.compareIntents must return 1. On a match, the item's position is set
	 * and a message with what 100, arg1 position and the payload as obj goes to uiHandler.
	 */
	private static boolean updateItemIfMatches(ItemInfo info, Intent intent,
			boolean exact, int position, Handler uiHandler) {
		boolean matchFound = false;
		// item type 2 is a folder
		if (info.itemType != 2) {
			//find the match and update
			ComponentName componentToLaunch = intent.getComponent();
			if (exact) {
				ComponentName componentName = null;
				if (info.componentName != null) {
					componentName = info.componentName;
				} else if (info.getIntent() != null) {
					componentName = info.getIntent().getComponent();
				}
				if (componentName != null
						&& componentName.equals(componentToLaunch)) {
					info.position = position;
					Message newMsg = uiHandler.obtainMessage(100,
							position, 0, info.getPayload());
					newMsg.sendToTarget();
					Logger.logInfo("InfoListHelper", " ********** found itemInfo specific" + info.getIntent());
					matchFound = true;

				}
			} else if (IntentUtils.compareIntents(intent, info.getIntent()) == 1) {
				info.position = position;
				Message newMsg = uiHandler.obtainMessage(100,
						position, 0, info.getPayload());
				newMsg.sendToTarget();
				Logger.logInfo("InfoListHelper", " ********** found itemInfo   " + info.getIntent());
				matchFound = true;
			}
		}

		return matchFound;
	}
}
