/*
 * Sets the device wallpaper from intents delivered to this IntentService, which handles them one
 * at a time on a worker thread. A non-empty wallFile extra is read from the app assets for paths
 * starting with "theme" and from the filesystem otherwise; if it is empty, the themeName extra
 * selects a theme parser whose wallpaper stream is used, with bundled asset images as fallback.
 * Each stream found goes to WallpaperUtils.setWallpaperStream, and a source that yields no stream
 * ends the request without that call.
 */
package app.wd.launcher.theme.wallpaper;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import app.wd.launcher.theme.IThemeParser;
import app.wd.launcher.theme.ThemeImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AssetUtils;
import unnamed.WallpaperUtils;

public class WallPaperService extends IntentService {
	private static final String TAG = "WallPaperService";
	
	private static final boolean DEG = false ;
	
	public static final String WALL_FILE = "wallFile";

	public static final String THEME_NAME = "themeName";

	public WallPaperService() {
		super(TAG);
	}

	@Override
	public void onCreate() {

		super.onCreate();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String wallFile = intent.getStringExtra(WALL_FILE);
		// The file extra wins; the theme name is read only when it is empty or absent.
		if(!TextUtils.isEmpty(wallFile)){
			setWallPaperByFile(wallFile);
			
		}else{
			setWallPaper(intent.getStringExtra(THEME_NAME));

		}

	}
	
	private void setWallPaperByFile(String filePath) {
		InputStream is = null ;		
		if (filePath.startsWith("theme")) {
			is = AssetUtils.openAsset(this, filePath);
		} else {
			try {
				is = new FileInputStream(new File(filePath)) ;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (is != null) {

			WallpaperUtils.setWallpaperStream(getApplicationContext(), is, filePath);
			
		} 
	}
	
	private void setWallPaper(String themeName) {

		if(!TextUtils.isEmpty(themeName)) {
			IThemeParser parser  = ThemeImpl.loadCurrentThemeParser(this, themeName);
			
			InputStream is = getWallPaperStream(parser);
			if(is != null){

				WallpaperUtils.setWallpaperStream(getApplicationContext(), is, null);
				
			}
		}
	}

	private InputStream getWallPaperStream(IThemeParser parser) {
		InputStream is = null ;
		// With no parser, wallpaper.png is tried first and wallpaper.jpg only if that open throws;
		// if both fail, null is returned and nothing is set.
		if (parser == null) {
			try {				
				is = getAssets().open("wallpaper.png");
			} catch (IOException e1) {
				try {
					is = getAssets().open("wallpaper.jpg");
				} catch (IOException e) {
				}
			}				

		} else {

			is = parser.loadWallpaper();

		}
		
		
		return is ;
	}
}
