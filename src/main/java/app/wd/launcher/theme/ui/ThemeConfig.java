/*
 * Keeps theme screen timestamps in a private preferences file behind one shared instance, and
 * limits icon pack requests to once per day.
 */
package app.wd.launcher.theme.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import unnamed.TimeUtils;

public class ThemeConfig {
	private static final String MY_PREF = "theme_ui_pref";
	private static final String KEY_PAGE = "page";
	private static final String KEY_REQUEST_THEME_TIME = "request_theme_time";
	private static final String KEY_REQ_ICONPACK_TIME = "req_icon_pack_time";
	private static ThemeConfig sSelf;
	SharedPreferences mPref = null;

	private ThemeConfig(Context context) {
		mPref = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * Lazily creates the single instance from the first context passed; later calls return it
	 * whatever context they give.
	 */
	public static ThemeConfig getIns(Context context) {
		if (sSelf == null) {
			sSelf = new ThemeConfig(context);
		}
		return sSelf;
	}

	public long getRequestThemeTime() {
		return mPref.getLong(KEY_REQUEST_THEME_TIME, 0);
	}

	public void saveRequestThemeTime() {
		SharedPreferences.Editor editor = mPref.edit();
		Calendar cld = Calendar.getInstance();
		editor.putLong(KEY_REQUEST_THEME_TIME, cld.getTimeInMillis());
		editor.apply();
	}

	/**
	 * In-memory copy of the stored icon pack request time; zero means it has not been loaded from
	 * preferences or was never stored.
	 */
	private long mRequestIconPackTime = 0;

	public boolean needRequestIconPack() {
		if (mRequestIconPackTime == 0) {
			mRequestIconPackTime = mPref.getLong(KEY_REQ_ICONPACK_TIME, 0);
		}
		Calendar cld = Calendar.getInstance();
		Calendar lastDayCld = Calendar.getInstance();
		lastDayCld.setTimeInMillis(mRequestIconPackTime);

		boolean dayReached = TimeUtils.daysSince(mRequestIconPackTime) >= 1;

		// When a request is due, the current time is saved both in memory and on disk, so the next
		// check counts from this request.
		if (dayReached) {
			SharedPreferences.Editor editor = mPref.edit();
			mRequestIconPackTime = cld.getTimeInMillis();
			editor.putLong(KEY_REQ_ICONPACK_TIME, mRequestIconPackTime);
			editor.apply();
		}
		return dayReached;
	}
}
