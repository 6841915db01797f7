/*
 * Lazily creates one shared instance whose wallpaper directory comes from ThemePaths when it is
 * built. saveLastWallPaper hands the application context and the fixed name ".last_tmp" to
 * WallpaperUtils.cacheWallpaperFile, and goThirdSetWallpaper only raises a flag.
 */
package app.wd.launcher.theme.wallpaper;

import app.wd.launcher.LauncherApp;

import java.io.File;
import java.util.Comparator;

import unnamed.ThemePaths;
import unnamed.WallpaperUtils;

public class WallpaperHelper {
	

	private static final String TAG = "WallpaperHelper" ;
		
	private static final boolean DEG = false ;
	
	private static final String LAST_WALLPAPER_TEMP = ".last_tmp" ;
	
	
	private String mSaveWallPaperDir ;

	
	private boolean mGoThirdWallper;
	
	static WallpaperHelper sSelf ;
	
	/**
	 * Synchronized on the class, so two threads cannot both see null and build two instances.
	 */
	public static synchronized WallpaperHelper getInstanse(){
		if(sSelf == null){
			sSelf = new WallpaperHelper() ;
		}
		return sSelf ;
	}
	
	private WallpaperHelper(){
		
		mSaveWallPaperDir = ThemePaths.getWallpaperDir() ;		
	}
	
	public void saveLastWallPaper(){
		
		WallpaperUtils.cacheWallpaperFile(LauncherApp.getInstance(), LAST_WALLPAPER_TEMP)	;

	}
	
	
	public void goThirdSetWallpaper() {
		
		mGoThirdWallper =  true ;
		
	}

	class LastModifiedFileComparator implements Comparator {

		@Override
		public int compare(Object object1, Object object2) {
			File file1 = (File) object1 ;
			File file2 = (File) object2 ;
			// Comparing by sign instead of casting the long difference to int avoids wrong signs
			// on overflow; files sort oldest first, e.g. times 5000 and 2000 give 1.
			long delta = file1.lastModified() - file2.lastModified() ;
			return delta < 0 ? -1 :   ((delta > 0) ? 1 : 0) ;
		}
		
	}	

}
