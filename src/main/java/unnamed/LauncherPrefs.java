/*
 * Static helpers over one private SharedPreferences file ("main_prefs") that hold launcher
 * settings, one-shot flags and timestamps. Getters fill in a default for missing keys, and most
 * setters write through apply. Several "should…" and "consume…" methods have side effects: they
 * read a flag or time, update it in storage and return the earlier state, so a second call often
 * returns false. Time checks measure from a first-run timestamp that is created lazily the first
 * time it is read. updateLauncherFlags compares the stored and installed versions and sets static
 * flags on Launcher, which shouldApplyNewDefaultTheme and shouldShowNewDefaultThemeTip read, so it
 * must run before them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;

import app.wd.launcher.Launcher;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LauncherPrefs {

	public static final String KEY_CURRENT_THEME_ID = "pref_current_theme_id";
	public static final String KEY_CURRENT_ICON_RES = "curr_icon_res";
	public static final String KEY_NEED_LOAD_THEME = "need_load_theme";
	public static final String KEY_ICON_PACK_TIP_SHOWN = "iconpack_tips_showed";
	public static final String KEY_ICON_SCALE = "icon_scale";
	public static final String KEY_ICON_MASK = "icon_mask";
	public static final String KEY_ICON_UPON = "icon_upon";
	public static final String KEY_ICON_BACK = "icon_back";

	public static final String KEY_SHOW_SEARCH_GUIDE = "show_search_guide";
	public static final String KEY_SHOW_SEARCH_COUNT = "show_search_count";
	public static final String KEY_FIRST_RUN_TIME = "first_run_time";
	public static final String KEY_LAST_LAUNCH_VERSION = "versioncode";
	public static final String KEY_PRE_DEFAULT_SCREEN = "pre_default_screen";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_SHOW_DEFAULT_LAUNCHER_TIP = "show_default_tip_time";
	public static final String KEY_SHOW_DEFAULT_TIP_AT_FIRST_LAUNCH_NEW = "show_default_tip_at_first_launch_new";
	public static final String KEY_SHOW_DEFAULT_TIP_AT_FIRST_LAUNCH_TIME = "show_default_tip_at_first_launch_time";
	public static final String KEY_ADD_RAM_BOOST_ICON = "add_ram_boost_icon";
	public static final String KEY_ADD_THEME_DO_ICON = "add_theme_do_icon";

	public static final String KEY_SHOW_DOCK_APP = "show_dock_app";
	public static final String KEY_WORKSPACE_EFFECTS_TYPE = "workspace_effects_type";
	public static final String KEY_SHOW_GP_ACCOUNT_NEW = "show_gp_account_new";
	public static final String KEY_LAST_ENTER_THEME_TIME = "key_last_enter_theme_time";
	public static final String KEY_LAST_INSTALL_THEME_TIME = "key_last_install_theme_time";
	public static final String KEY_THEME_NOT_INSTALLED_TIP = "key_theme_not_installed_tip";
	public static final String KEY_APPLY_NEW_DEFAULT_THEME = "apply_new_default_theme";
	public static final String KEY_DRAWER_LAYOUT_TYPE = "drawer_layout_type";
	public static final String KEY_TRY_SET_DEFAULT_TIME = "try_set_default_time";
	public static final String KEY_SHOW_THEME_DO_NEW = "show_theme_do_new";
	public static final String KEY_SHOW_RAM_BOOST_NEW = "show_ram_boost_new";
	public static final String KEY_SHOW_NEW_DEFAULT_THEME_TIP = "show_new_default_theme_tip";
	public static final String KEY_LAST_SHARE_THEME_TIME = "last_share_theme_time";
	public static final String KEY_FORCE_RELOAD_THEME = "force_reload_theme";

	/**
	 * Caches the stored version code. A value of 0 means "not loaded", so a stored 0 (or a missing
	 * key) is read again on every call.
	 */
	private static int iCachedVersionCode = 0;

	/**
	 * Looks up the preferences through the context on each call, so no instance is held in this
	 * class.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("main_prefs",
				Context.MODE_PRIVATE);
	}

	public static synchronized String getCurrentThemeId(Context ctx) {
		// An empty string means no theme id is stored.
		return getPrefs(ctx).getString(KEY_CURRENT_THEME_ID, "");
	}

	public static synchronized void setCurrentThemeId(Context ctx,
			String themeId) {
		Editor editor = getPrefs(ctx).edit();
		editor.putString(KEY_CURRENT_THEME_ID, themeId);
		// Uses commit, which writes synchronously, unlike the apply used by the other setters, so
		// the theme id is on disk when this returns.
		editor.commit();
	}

	public static synchronized String getCurrentIconRes(Context ctx) {
		// Falls back to the launcher's own package name when no icon pack is stored.
		return getPrefs(ctx).getString(KEY_CURRENT_ICON_RES, "app.wd.launcher");
	}

	/**
	 * A null id is ignored and the previous value is kept; "" means no icon pack.
	 */
	public static synchronized void setCurrentIconRes(Context ctx, String iconRes) {
		if(iconRes != null) {
			Editor editor = getPrefs(ctx).edit();
			editor.putString(KEY_CURRENT_ICON_RES, iconRes);
			editor.apply();
		}
	}

	public static synchronized boolean isNeedLoadTheme(Context ctx) {
		// Stored as the int 1 or 0, not a boolean. A missing key counts as 1, so a fresh store
		// reports that the theme needs loading.
		return (getPrefs(ctx).getInt(KEY_NEED_LOAD_THEME, 1) == 1 ? true :false);
	}

	public static synchronized void setNeedLoadTheme(Context ctx,
			boolean needLoad) {
		Editor editor = getPrefs(ctx).edit();
		if (needLoad) {
			editor.putInt(KEY_NEED_LOAD_THEME, 1);
		} else {
			editor.putInt(KEY_NEED_LOAD_THEME, 0);
		}
		editor.apply();
	}

	public static synchronized void setShowDockApp(Context ctx, int showType) {
		Editor editor = getPrefs(ctx).edit();
		editor.putInt(KEY_SHOW_DOCK_APP, showType);
		editor.apply();
	}

	public static int getShowDockApp(Context ctx) {
		// Returns -1 when no dock setting was ever stored.
		return getPrefs(ctx).getInt(KEY_SHOW_DOCK_APP, -1);
	}

	public static void setIconPackTipsShowed(Context ctx, boolean icon_show) {
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(KEY_ICON_PACK_TIP_SHOWN, icon_show);
		editor.apply();
	}

	public static synchronized void setIconScale(Context ctx, float scale) {
		Editor editor = getPrefs(ctx).edit();
		editor.putFloat(KEY_ICON_SCALE, scale);
		editor.apply();
	}

	public static float getIconScale(Context ctx) {
		// Returns 1.0 (unscaled) when unset.
		return getPrefs(ctx).getFloat(KEY_ICON_SCALE, 1.0f);
	}

	public static synchronized void setIconMask(Context ctx, String mask) {
		Editor editor = getPrefs(ctx).edit();
		editor.putString(KEY_ICON_MASK, mask);
		editor.apply();
	}

	public static String getIconMask(Context ctx) {
		return getPrefs(ctx).getString(KEY_ICON_MASK, "");
	}

	public static void setIconUpon(Context ctx, String upon) {
		Editor editor = getPrefs(ctx).edit();
		editor.putString(KEY_ICON_UPON, upon);
		editor.apply();
	}

	public static String getIconUpon(Context ctx) {
		return getPrefs(ctx).getString(KEY_ICON_UPON, "");
	}

	public static synchronized void setIconBack(Context ctx, Set<String> back) {
		// A null or empty set is ignored, so this cannot clear the stored set and the earlier
		// value remains.
		if (back == null || back.size() == 0) {
			return;
		}
		Editor editor = getPrefs(ctx).edit();
		editor.putStringSet(KEY_ICON_BACK, back);
		editor.apply();
	}

	public static Set<String> getIconBack(Context ctx) {
		// Returns a new empty set when nothing is stored.
		return getPrefs(ctx).getStringSet(KEY_ICON_BACK, new HashSet<String>());
	}

	public static synchronized int getVersionCode(Context ctx) {
		// Loads the cache lazily on the first call, and again whenever the cached value is still
		// 0.
		if (iCachedVersionCode == 0) {
			iCachedVersionCode = getPrefs(ctx).getInt(KEY_LAST_LAUNCH_VERSION, 0);
		}
		return iCachedVersionCode;
	}

	public static synchronized void setVersionCode(Context ctx, int versionCode) {
		// Updates the cache before storing, so getVersionCode sees the new value at once even
		// while apply is pending.
		iCachedVersionCode = versionCode;
		Editor editor = getPrefs(ctx).edit();
		editor.putInt(KEY_LAST_LAUNCH_VERSION, versionCode);
		editor.apply();
	}

	/*
	 * Stores the installed launcher version code and sets the launcher's
	 * first-install and upgraded (sAppReady) flags.
	 */
	public static boolean updateLauncherFlags(Context ctx) {
		/* Read current version. */
		int lastVersion = getVersionCode(ctx);

		// A stored 0 means no version was ever recorded: this is a first install, and the
		// installed version is recorded.
		if (lastVersion == 0) {
			/* If not exists record, set first install. */
			setVersionCode(ctx, AppUtils.getVersionCode(ctx,
					"app.wd.launcher"));
			Launcher.sFirstInstall = true;
			Launcher.sAppReady = false;
		} else {
			/* If installed, check the lastest version code of Launcher. */
			int launcherVersion = AppUtils.getVersionCode(ctx,
					"app.wd.launcher");
			// Example: stored 40 and installed 41 store 41, set sAppReady and return false. Stored
			// 41 and installed 41 clear both flags. A lower installed version also clears both
			// flags and leaves the stored value unchanged.
			if (launcherVersion > lastVersion) {
				/* If lastest version installed, set app ready. */
				setVersionCode(ctx, launcherVersion);
				/* DO NOT turn first-run. */
				Launcher.sFirstInstall = false;
				Launcher.sAppReady = true;
			} else {
				Launcher.sAppReady = false;
				Launcher.sFirstInstall = false;
			}
		}
		// Returns the first-install flag that was just set.
		return Launcher.sFirstInstall;
	}

	public static synchronized void touchFirstRunTime(Context ctx) {
		// The read stores the first-run time when it is absent, so calling this early fixes the
		// first-run moment.
		getFirstRunTime(ctx);
	}

	private static synchronized void setFirstRunTime(Context ctx, long millis) {
		Editor editor = getPrefs(ctx).edit();
		editor.putLong(KEY_FIRST_RUN_TIME, millis);
		editor.apply();
	}

	private static synchronized long getFirstRunTime(Context ctx) {
		// -1 marks a missing timestamp. The first read stores "now", so later reads and every
		// elapsed-time check count from that call.
		long firstRunTime = getPrefs(ctx).getLong(KEY_FIRST_RUN_TIME, -1);
		if (firstRunTime == -1) {
			firstRunTime = new Date().getTime();
			setFirstRunTime(ctx, firstRunTime);
		}
		return firstRunTime;
	}

	public static int getFirstRunDays(Context ctx) {
		long firstRunTime = getFirstRunTime(ctx);

		// Whole days since first run, as computed by TimeUtils.daysSince and narrowed to int.
		return (int) TimeUtils.daysSince(firstRunTime);
	}

	public static boolean isWithinTrialPeriod(Context context,
			long trialPeriodMillis) {
		long firstRunTime = getFirstRunTime(context);

		// On the very first call the elapsed time is about zero, so the result is true for any
		// positive period.
		return new Date().getTime() - firstRunTime < trialPeriodMillis;
	}

	public static boolean shouldShowSearchGuide(Context ctx) {
		boolean show = false;
		SharedPreferences preferences = LauncherPrefs.getPrefs(ctx);
		// The key has three states. -1 (missing): the first call stores now as the start. 0: the
		// guide was already shown, so the result is false. Any other value: a start time.
		long showSearchGuideTime = preferences.getLong(KEY_SHOW_SEARCH_GUIDE,
				-1);
		if (showSearchGuideTime == -1) {
			showSearchGuideTime = new Date().getTime();
			Editor editor = preferences.edit();
			editor.putLong(KEY_SHOW_SEARCH_GUIDE, showSearchGuideTime);
			editor.apply();
		} else if (showSearchGuideTime == 0) {
			return false;
		}

		// 1000 * 60 * 5 = 300,000 ms, five minutes. Once that much time has passed since the
		// start, 0 is stored and true is returned exactly once.
		if (new Date().getTime() - showSearchGuideTime < 1000 * 60 * 5) {
			Logger.logInfo("LauncherSettings", "in half hour");
		} else {
			Editor editor = preferences.edit();
			editor.putLong(KEY_SHOW_SEARCH_GUIDE, 0);
			editor.apply();
			show = true;
		}
		return show;
	}

	public static boolean shouldShowSearchCountTip(Context ctx) {
		boolean show = true;
		SharedPreferences preferences = LauncherPrefs.getPrefs(ctx);
		int days = getFirstRunDays(ctx);
		int count = getPrefs(ctx).getInt(KEY_SHOW_SEARCH_COUNT, 0);

		// The tip shows only on day 2 while the count is below 3, or on day 6 while it is below 7.
		// Showing it raises the count to 4 or 7. Example: day 2 with count 1 stores 4 and returns
		// true, and a repeat call that day sees 4 and returns false.
		if (days == 2 && count < 3) {
			Editor editor = preferences.edit();
			editor.putInt(KEY_SHOW_SEARCH_COUNT, 4);
			editor.apply();
		} else if (days == 6 && count < 7) {
			Editor editor = preferences.edit();
			editor.putInt(KEY_SHOW_SEARCH_COUNT, 7);
			editor.apply();
		} else {
			show = false;
		}
		return show;
	}

	public static void incrementSearchCount(Context ctx) {
		SharedPreferences preferences = LauncherPrefs.getPrefs(ctx);
		int currentSearchCount = preferences.getInt(KEY_SHOW_SEARCH_COUNT, 0);
		// Caps the growth: a count of 7 still passes and becomes 8, after which the count stays
		// fixed.
		if (currentSearchCount <= 7) {
			Editor editor = preferences.edit();
			editor.putInt(KEY_SHOW_SEARCH_COUNT, ++currentSearchCount);
			editor.apply();
		}
	}

	public final static boolean shouldShowDefaultTip(Context ctx) {
		boolean showDefaultTip = true;
		SharedPreferences preferences = LauncherPrefs.getPrefs(ctx);
		long lastLaunchTime = preferences.getLong(KEY_SHOW_DEFAULT_LAUNCHER_TIP, 0);
		// 0 means never shown. The very first call records now and returns true.
		if (lastLaunchTime == 0) {
			Editor editor = preferences.edit();
			Calendar calendar = Calendar.getInstance();
			editor.putLong(KEY_SHOW_DEFAULT_LAUNCHER_TIP,
					calendar.getTimeInMillis());
			editor.apply();
		} else {
			Calendar currentCalendar = Calendar.getInstance();
			Calendar lastCalendar = Calendar.getInstance();
			lastCalendar.setTimeInMillis(lastLaunchTime);
			// Returns true, and records the new time, only when the stored time falls on a
			// different day as TimeUtils.isSameDay decides. This limits the tip to once per day.
			showDefaultTip = !TimeUtils.isSameDay(currentCalendar,
					lastCalendar);
			if (showDefaultTip) {
				Editor editor = preferences.edit();
				editor.putLong(KEY_SHOW_DEFAULT_LAUNCHER_TIP,
						currentCalendar.getTimeInMillis());
				editor.apply();
			}
		}
		return showDefaultTip;
	}

	public static boolean shouldShowDefaultTipAtFirstLaunch(Context ctx) {
		SharedPreferences preferences = LauncherPrefs.getPrefs(ctx);
		boolean showDefaultTip = preferences.getBoolean(
				KEY_SHOW_DEFAULT_TIP_AT_FIRST_LAUNCH_NEW, true);
		// One-shot: only the first call returns true, and it also records when it ran.
		if (showDefaultTip) {
			Editor editor = preferences.edit();
			editor.putBoolean(KEY_SHOW_DEFAULT_TIP_AT_FIRST_LAUNCH_NEW, false);
			editor.putLong(KEY_SHOW_DEFAULT_TIP_AT_FIRST_LAUNCH_TIME,
					new Date().getTime());
			editor.apply();
		}
		return showDefaultTip;
	}

	public static synchronized int getPreDefaultScreen(Context ctx) {
		return getPrefs(ctx).getInt(KEY_PRE_DEFAULT_SCREEN, 0);
	}

	/**
	 * The value passed as cellX is stored as the previous default screen.
	 */
	public static synchronized void setPreDefaultScreen(Context ctx, int cellX) {
		Editor editor = getPrefs(ctx).edit();
		editor.putInt(KEY_PRE_DEFAULT_SCREEN, cellX);
		editor.apply();
	}

	
	public static void setChannel(Context ctx, String channel) {
		Editor editor = getPrefs(ctx).edit();
		editor.putString(KEY_CHANNEL, channel);
		editor.apply();
	}
	
	public static String getChannel(Context ctx) {
		return getPrefs(ctx).getString(KEY_CHANNEL, "");
	}
	
	public static void  setShowGpAccount(Context ctx, boolean show) {
		Editor editor = getPrefs(ctx).edit();
		editor.putBoolean(KEY_SHOW_GP_ACCOUNT_NEW, show);
		editor.apply();
	}

	public static int getWorkspaceEffectsType(Context context) {
		// Defaults to effect type 1 when unset.
		return getPrefs(context).getInt(KEY_WORKSPACE_EFFECTS_TYPE, 1);
	}

	public static void setWorkspaceEffectsType(Context context , int type) {
		Editor editor = getPrefs(context).edit();
		editor.putInt(KEY_WORKSPACE_EFFECTS_TYPE, type);
		editor.apply();
	}

	public static final boolean isThemeReminderDue(Context ctx) {
		// Either condition alone makes the reminder due.
		return isThemeInstallReminderDue(ctx) || isThemeEnterStale(ctx);
	}

	// More than 7 days since the theme page was last entered (or since first run).
	private final static boolean isThemeEnterStale(Context ctx) {
		long curTime = new Date().getTime();
		long lastEnterTime = getLastEnterThemeTime(ctx);
		// 0 means the page was never entered, so the first-run time is used instead. On a fresh
		// store that time is created now, so the result is false.
		if (lastEnterTime == 0) {
			lastEnterTime = getFirstRunTime(ctx);
		}
		// 604,800,000 ms = 7 × 86,400,000 ms per day.
		return (curTime - lastEnterTime) > 604800000L;
	}

	// More than 3 days since a theme was last installed (or since first run).
	private final static boolean isThemeInstallReminderDue(Context ctx) {
		SharedPreferences preferences = LauncherPrefs.getPrefs(ctx);
		// Once this tip flag is set, the install reminder stays off no matter when a theme is next
		// installed.
		if (preferences.getBoolean(KEY_THEME_NOT_INSTALLED_TIP, false)) {
			return false;
		}
		long lastInstallTime = getLastInstallThemeTime(ctx);
		if (lastInstallTime == 0) {
			lastInstallTime = getFirstRunTime(ctx);
		}
		// 259,200,000 ms = 3 × 86,400,000 ms per day.
		return (new Date().getTime() - lastInstallTime) > 259200000L;
	}

	private static long getLastInstallThemeTime(Context ctx) {
		return getPrefs(ctx).getLong(KEY_LAST_INSTALL_THEME_TIME, 0);
	}

	public static void setLastInstallThemeTime(Context ctx) {
		SharedPreferences preferences = LauncherPrefs.getPrefs(ctx);
		Editor editor = preferences.edit();
		// Stamps the current time. The caller cannot supply a different time.
		editor.putLong(KEY_LAST_INSTALL_THEME_TIME, new Date().getTime());
		editor.apply();
	}

	private static long getLastEnterThemeTime(Context ctx) {
		return getPrefs(ctx).getLong(KEY_LAST_ENTER_THEME_TIME, 0);
	}

	public static void setLastEnterThemeTime(Context ctx) {
		SharedPreferences preferences = LauncherPrefs.getPrefs(ctx);
		Editor editor = preferences.edit();
		editor.putLong(KEY_LAST_ENTER_THEME_TIME, new Date().getTime());
		// If the install reminder is due when the theme page is entered, the flag is set. That
		// turns the install reminder off for good, so only the 7-day enter check can trigger the
		// reminder afterwards.
		if (isThemeInstallReminderDue(ctx)) {
			editor.putBoolean(KEY_THEME_NOT_INSTALLED_TIP, true);
		}
		editor.apply();
	}

	public static boolean shouldApplyNewDefaultTheme(Context ctx) {
		SharedPreferences preferences = LauncherPrefs.getPrefs(ctx);
		// One-shot: the flag is cleared on the first call whatever the outcome, so later calls
		// always return false.
		if (preferences.getBoolean(KEY_APPLY_NEW_DEFAULT_THEME, true)) {
			Editor editor = preferences.edit();
			editor.putBoolean(KEY_APPLY_NEW_DEFAULT_THEME, false);
			editor.apply();
			// True only right after an upgrade (sAppReady set by updateLauncherFlags) when the
			// current theme id is the launcher's own package or starts with "asset_theme" or
			// "layout".
			if (Launcher.sAppReady) {
				String themeId = getCurrentThemeId(ctx);
				if (!TextUtils.isEmpty(themeId)
						&& (themeId.equals("app.wd.launcher")
								|| themeId.startsWith("asset_theme") || themeId
									.startsWith("layout"))) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean shouldShowNewDefaultThemeTip(Context ctx) {
		SharedPreferences preferences = LauncherPrefs.getPrefs(ctx);
		// Cleared on the first call, so the tip can only appear if that first call happens while
		// sAppReady is true.
		if (preferences.getBoolean(KEY_SHOW_NEW_DEFAULT_THEME_TIP, true)) {
			Editor editor = preferences.edit();
			editor.putBoolean(KEY_SHOW_NEW_DEFAULT_THEME_TIP, false);
			editor.apply();
			if (Launcher.sAppReady) {
				return true;
			}
		}
		return false;
	}
	
	public static int getDrawerLayoutType(Context context) {
		// Defaults to layout type 1 when unset.
		return getPrefs(context).getInt(KEY_DRAWER_LAYOUT_TYPE, 1);
	}

	public static void setDrawerLayoutType(Context context, int type) {
		Editor editor = getPrefs(context).edit();
		editor.putInt(KEY_DRAWER_LAYOUT_TYPE, type);
		editor.apply();
	}

	public static int getTrySetDefaultTime(Context context) {
		return getPrefs(context).getInt(KEY_TRY_SET_DEFAULT_TIME, 0);
	}

	public static void setTrySetDefaultTime(Context context, int time) {
		Editor editor = getPrefs(context).edit();
		editor.putInt(KEY_TRY_SET_DEFAULT_TIME, time);
		editor.apply();
	}

	public static boolean canRetrySetDefault(Context context) {
		// 48 * 60 * 60 * 1000 = 172,800,000 ms, which fits in an int. The result turns true once
		// two days have passed since first run.
		return !isWithinTrialPeriod(context, 48 * 60 * 60 * 1000);
	}

	public static boolean consumeAddRamBoostIcon(Context context) {
		SharedPreferences preferences = getPrefs(context);
		// Returns the stored flag and clears it, so only the first call on a fresh store gets
		// true.
		boolean result = preferences.getBoolean(KEY_ADD_RAM_BOOST_ICON, true);
		if (result) {
			Editor editor = preferences.edit();
			editor.putBoolean(KEY_ADD_RAM_BOOST_ICON, false);
			editor.apply();
		}
		return result;
	}

	public static boolean consumeAddThemeDoIcon(Context context) {
		SharedPreferences preferences = getPrefs(context);
		// Same consume pattern as consumeAddRamBoostIcon, for its own key.
		boolean result = preferences.getBoolean(KEY_ADD_THEME_DO_ICON, true);
		if (result) {
			Editor editor = preferences.edit();
			editor.putBoolean(KEY_ADD_THEME_DO_ICON, false);
			editor.apply();
		}
		return result;
	}

	public static boolean shouldShowThemeDoNew(Context context) {
		SharedPreferences preferences = getPrefs(context);
		return preferences.getBoolean(KEY_SHOW_THEME_DO_NEW, true);
	}

	public static void setShowThemeDoNew(Context context, boolean showNew) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean(KEY_SHOW_THEME_DO_NEW, showNew);
		editor.apply();
	}

	public static boolean shouldShowRamBoostNew(Context context) {
		SharedPreferences preferences = getPrefs(context);
		return preferences.getBoolean(KEY_SHOW_RAM_BOOST_NEW, true);
	}

	public static void setShowRamBoostNew(Context context, boolean showNew) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean(KEY_SHOW_RAM_BOOST_NEW, showNew);
		editor.apply();
	}

	public static void importLauncherConfig(Context context, Bundle data) {
		Editor editor = LauncherPrefs.getPrefs(context).edit();

		// The bundle entry "launcher_config_key" names which entry to import under that same key.
		// The runtime type of the value chooses the matching put. A missing value or another type
		// writes nothing, and the empty edit is still applied.
		String key = data.getString("launcher_config_key");
		Object o = data.get(key);

		if (o instanceof String) {
			// This key is not stored as a string. Its value is treated as a package name and
			// recorded through markFbShared.
			if ("theme_shared_value".equals(key)) {
				markFbShared(context, data.getString(key));
			} else {
				editor.putString(key, data.getString(key));
			}
		} else if (o instanceof Boolean) {
			editor.putBoolean(key, data.getBoolean(key));
		} else if (o instanceof Integer) {
			editor.putInt(key, data.getInt(key));
		} else if (o instanceof Float) {
			editor.putFloat(key, data.getFloat(key));
		} else if (o instanceof Long) {
			editor.putLong(key, data.getLong(key));
		}

		editor.apply();
	}

	public static void markFbShared(Context context, String pkgName) {
		Editor editor = LauncherPrefs.getPrefs(context).edit();
		
		// Uses one key per package. Example: pkgName "pkg.a" sets the boolean key "fb_sharedpkg.a"
		// to true.
		editor.putBoolean("fb_shared" + pkgName, true);
		
		editor.apply();
	}
	
	
	public static void setLastShareThemeTime(Context context, long time) {
		Editor editor = LauncherPrefs.getPrefs(context).edit();
		
		// The caller supplies the time, unlike the install and enter stamps, which always use now.
		editor.putLong(KEY_LAST_SHARE_THEME_TIME, time);
		
		editor.apply();
	}
	
	public static long getLastShareThemeTime(Context context) {
		// Returns 0 when nothing was ever shared.
		return LauncherPrefs.getPrefs(context).getLong(KEY_LAST_SHARE_THEME_TIME, 0);
	}
	
	public static void setForceReloadTheme(Context context, boolean flag) {
		Editor editor = LauncherPrefs.getPrefs(context).edit();
		
		editor.putBoolean(KEY_FORCE_RELOAD_THEME, flag);
		
		editor.apply();
	}
	
	public static boolean isForceReloadTheme(Context context) {
		// Defaults to false when unset.
		return LauncherPrefs.getPrefs(context).getBoolean(KEY_FORCE_RELOAD_THEME, false);
	}
}
