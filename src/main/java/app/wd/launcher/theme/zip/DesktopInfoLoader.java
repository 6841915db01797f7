/*
 * Keeps one loader per process that queries the launcher favorites table for rows with container
 * -100 and screen 0, ordered by cellY then cellX. It holds the result list for later calls until a
 * forced reload.
 */
package app.wd.launcher.theme.zip;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import unnamed.AppInfo;
import unnamed.LauncherContract;

/**
 * 读取桌面第一屏上的图标信息
 */
public class DesktopInfoLoader {
	private static final boolean DEG = false;
	private static final String TAG = "IconInfoLoader";
	
	private static final String LOAD_TABLE ="favorites";

	private ArrayList<AppInfo> mLoadedDesktopItems=null; 
	
	private ContentResolver contentResolver=null;
	private Context appContext;
	
	 private static DesktopInfoLoader sSelf;

	 private DesktopInfoLoader(Context context) {
		 appContext = context;
		 contentResolver=appContext.getContentResolver();
	 }
	 
	 /**
	  * Only the context from the first call is kept; later calls return that instance and ignore
	  * their argument.
	  */
	 public static synchronized DesktopInfoLoader getIns(Context context) {
		 if (sSelf == null) 
			 { 
			 sSelf = new DesktopInfoLoader(context);
			 } 
				 return sSelf;
	 }

	 /**
	  * 得到加载的屏幕应用信息，仅一屏
	  * @param force 是否强制重新加载
	  */
	 public synchronized ArrayList<AppInfo> getLoadedDesktopItems(boolean force) {
		 if(mLoadedDesktopItems==null || force) {
			 load();
		}

		return mLoadedDesktopItems;
 	} 
	
	 /**
	  * Replaces the list with a new empty one before querying, so the getter never returns null;
	  * returns whether a cursor came back, and closes it when one did.
	  */
	 private boolean load() {
		 mLoadedDesktopItems = new ArrayList<AppInfo>();
		Cursor c= contentResolver.query(LauncherContract.FavoritesContract.
				getFavoritesUri(true),null,
				"container = -100 and screen = 0", null,
				"cellY asc, cellX asc ");
		if(c!=null) {
			c.close();
			return true;
		}
		
		return false;
	}
	 
}
