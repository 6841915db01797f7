/*
 * Theme parser whose files are read from a directory picked by the theme flag: the package's theme
 * subdirectory or its icon-pack directory.
 */
package app.wd.launcher.theme;

import android.content.Context;

import java.io.File;

import unnamed.ThemePaths;
import unnamed.Logger;

public class DiyThemeParser extends ZipThemeParser {
	
	private static final String TAG = DiyThemeParser.class.getSimpleName();
	private static boolean DEBUG = false;

	public DiyThemeParser(Context context, String packageName, boolean theme) {
		super(context, packageName);
		if (theme) {
			// mThemeDir is assigned after the superclass constructor has run.
			mThemeDir = ThemePaths.getThemeSubDir(packageName);
		} else {
			mThemeDir = ThemePaths.getIconPackDir(packageName);
		}
        if (DEBUG) {
            Logger.logInfo(TAG, "mThemeDir: " + mThemeDir);
        }
	}

	/**
	 * True only when both theme_favorites.xml and theme_config.xml exist in that directory.
	 */
	public boolean exists() {
		return new File(mThemeDir, "theme_favorites.xml").exists()
				&& new File(mThemeDir, "theme_config.xml").exists();
	}

}
