/*
 * Maintains a single shared receiver that keeps the badge count for the themes activity up to
 * date. startListen registers for five custom broadcast actions and sets this object as the
 * model's theme install listener. It also schedules a first refresh one second later through
 * messageHandler, and scans installed APK themes on a background thread into installedPackages.
 * Install, uninstall and broadcast events update the new-theme set kept in AppPrefs and the
 * in-memory icon-pack list, then notifyChanged recomputes the count and hands it to InfoListHelper
 * with the handler. setHandler must run before counts are pushed, because notifyChanged does
 * nothing while handler is null and themesIntent is built there.
 */
package app.wd.launcher.observer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.mvplist.ThemesActivity;
import app.wd.launcher.theme.ThemeFactory;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.AppRegistry;
import unnamed.InfoListHelper;
import unnamed.AppPrefs;
import unnamed.LauncherPrefs;
import unnamed.Logger;

/**
 * Tracks installed APK themes, newly installed theme packages and icon packs,
 * and refreshes the theme notification count.
 */
public class ThemeNotificationObserver extends BroadcastReceiver implements LauncherModel.ThemeInstallListener {
	private static ThemeNotificationObserver instance;
	private static boolean debugLog = false;
 	/**
 	 * Zero-length array used only as the monitor that guards creation of the singleton.
 	 */
 	private static byte[] lock = new byte[0];
	private Context context;
	private Handler handler;
	private RequestQueue requestQueue;
	private Intent themesIntent = null;
	private boolean listening = false;
	/**
	 * Stays null until a scan finishes; onThemeInstalled waits for it and getInstalledApkThemes
	 * fills it on demand.
	 */
	private List<String> installedPackages = null;
	/**
	 * Icon packs reported by ADD_ICONPACK since the last CLEAR, kept only in memory, unlike the
	 * new-theme set persisted through AppPrefs.
	 */
	private List<String> iconPackPackages = new ArrayList<String>();
	private boolean loaded = true;
	private ThemeNotificationObserver(Context context) {
		// Holding the application context stops the long-lived singleton from keeping an activity
		// alive.
		this.context = context.getApplicationContext();
		requestQueue = LauncherApp.getRequestQueue();
	}
	
	/**
	 * Double-checked creation: only the first caller's context is used, and contexts passed later
	 * are ignored.
	 */
	public static ThemeNotificationObserver getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ThemeNotificationObserver(context);
				}
			}
		}
		return instance;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
		if (themesIntent == null) {
			themesIntent = new Intent(context,ThemesActivity.class);
			// The explicit component names this package and ThemesActivity, and this intent
			// identifies the item whose count refreshNum updates.
			themesIntent.setComponent(new ComponentName("app.wd.launcher", ThemesActivity.class.getName()));
		}

	}
	public void startListen() {
		Logger.logInfo("ThemeNotificationObserver", "startListen mListened:" + listening);
		// The flag makes repeated calls do nothing until stopListen clears it.
		if (!listening) {
			listening = true;
			// The first badge refresh is deferred by one second through message code 1 of
			// messageHandler.
			messageHandler.sendEmptyMessageDelayed(1, 1000);
			AppRegistry.getInstance().getModel().setThemeInstallListener(this);
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("app.wd.launcher.theme.apk_action.OPENED");
			filter.addAction("app.wd.launcher.action.theme.CLEAR");
			filter.addAction("app.wd.launcher.theme.feature_action.NEW");
			filter.addAction("app.wd.launcher.action.theme.featured.NEW");
			filter.addAction("app.wd.launcher.action.theme.ADD_ICONPACK");
			context.registerReceiver(this, filter);
			
			// The scan runs off the calling thread, and the list is published in one field
			// assignment only after it is complete.
			new Thread() {
				public void run() {
					List<ResolveInfo> resolveInfos = ThemeFactory.searchInstalledApkThemes(context);
					List<String> pkgInfos = new ArrayList<String>();
					for (ResolveInfo resolveInfo : resolveInfos) {
						pkgInfos.add(resolveInfo.activityInfo.packageName);
					}
					installedPackages = pkgInfos;
				};
			}.start();
		}
	}
	public List<String> getInstalledApkThemes() {
		// While not listening, every call scans again on the caller's thread; while listening, the
		// cached list is reused once the background scan has set it.
		if (!listening || installedPackages == null) {
			List<ResolveInfo> resolveInfos = ThemeFactory.searchInstalledApkThemes(context);
			List<String> pkgInfos = new ArrayList<String>();
			for (ResolveInfo resolveInfo : resolveInfos) {
				pkgInfos.add(resolveInfo.activityInfo.packageName);
			}
			installedPackages = pkgInfos;
		} 
		return installedPackages;
	}
	public Set<String> getThemeSet() {
		return AppPrefs.getNewThemePkgs(context);
	}
	public boolean isLoaded() {
		return loaded;
	}

	public void stopListen() {
		if (listening) {
			try {
				// unregisterReceiver throws if the receiver is not registered; the failure is
				// ignored so the listener and flag below are still reset.
				context.unregisterReceiver(this);
			} catch (Exception e) {
			}
			AppRegistry.getInstance().getModel().setThemeInstallListener((LauncherModel.ThemeInstallListener)null);
			listening = false;
		}
	}
	
	public void notifyChanged() {
		if (debugLog) {
			Logger.logInfo("ThemeNotificationObserver", " *****   onChange ***  ");
		}
		if (handler != null) {
			// The badge counts the new theme packages and the icon packs added since the last clear.
			refreshNum(getThemeSet().size() + iconPackPackages.size());
		}
	}

	public void refreshNum(int num) {
	    // Counts are dropped while not listening, so after stopListen nothing reaches
	    // InfoListHelper.
	    if (listening) {
	    	Logger.logInfo("ThemeNotificationObserver", "refreshNum num=" + num);
			InfoListHelper.updateItemsForIntent(themesIntent, true, num, handler);
	    }
	}

	@Override
	public void onThemeInstalled(String pkgName) {
		if (debugLog) {
			Logger.logInfo("ThemeNotificationObserver", " onThemeInstalled : " + pkgName);
		}
		// Wait briefly for the background scan started in startListen()
		for (int i = 0; installedPackages == null && i < 20; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The wait above lasts at most 20 × 50 ms = 1 s; if the list is still null, only the
		// in-memory add is skipped, and the prefs update below still runs.
		if (installedPackages != null && !installedPackages.contains(pkgName)) {
			installedPackages.add(pkgName);
		}
		// The persisted new-theme set is what getThemeSet reads, so this install raises the badge
		// count.
		AppPrefs.addNewThemePkg(context, pkgName);
		LauncherPrefs.setLastInstallThemeTime(context);
		notifyChanged();
	}

	@Override
	public void onThemeUninstalled(String pkgName) {
		if (debugLog) {
			Logger.logInfo("ThemeNotificationObserver", " onThemeUnInstalled : " + pkgName );
		}
		if (installedPackages != null && installedPackages.contains(pkgName)) {
			installedPackages.remove(pkgName);
		}
		// Removing the package from the persisted set drops it from the badge even if it was never
		// opened.
		AppPrefs.removeNewThemePkg(context, pkgName);
		notifyChanged();
	}
	/**
	 * A Handler built with the default constructor binds to the Looper of the thread that creates
	 * the singleton, so that thread must have one.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				notifyChanged();
				break;

			default:
				break;
			}
		};
	};


	@Override
    public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if("app.wd.launcher.theme.apk_action.OPENED".equals(action)) {
	    	String pkgName = intent.getStringExtra("pkg");
	    	if (debugLog) {
				Logger.logInfo("ThemeNotificationObserver", "onReceive pkgName = " + pkgName);
			}
	    	// Opening a theme clears its new mark; for example, with 3 new themes and 1 icon pack
	    	// the count drops from 4 to 3.
	    	AppPrefs.removeNewThemePkg(this.context, pkgName);
	    	notifyChanged();
	    } else if ("app.wd.launcher.action.theme.CLEAR".equals(action)) {
	    	AppPrefs.clearNewThemePkgs(this.context);
	    	iconPackPackages.clear();
	    	// After a clear, the count comes from the sender's num extra, defaulting to 0, rather
	    	// than being recomputed.
	    	int num = intent.getIntExtra("num", 0);
	    	if (debugLog) {
	    		Logger.logInfo("ThemeNotificationObserver", "clearInstalledThemePkgs num:" + num);
	    	}
	    	refreshNum(num);
	    } else if ("app.wd.launcher.action.theme.ADD_ICONPACK".equals(action)) {
	    	String pkgName = intent.getStringExtra("pkg");
	    	// Duplicate broadcasts for the same icon pack are counted once.
	    	if (!iconPackPackages.contains(pkgName)) {
	    		iconPackPackages.add(pkgName);
	    	}
	    	notifyChanged();
	    } else if ("app.wd.launcher.theme.feature_action.NEW".equals(action)) {
	    	// Featured-theme broadcasts push a count of zero instead of recomputing.
	    	refreshNum(0);
	    } else if ("app.wd.launcher.action.theme.featured.NEW".equals(action)) {
	    	Logger.logInfo("ThemeNotificationObserver", "onReceive dots=");
	    	refreshNum(0);
	    }
    }
}
