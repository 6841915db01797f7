package app.wd.launcher.theme.service;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.theme.ThemeImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.LauncherService;
import unnamed.Logger;

/**
 * load user theme data.
 */
public class ApkThemeLoader {
    private static final boolean DEBUG = false;
    private static final String TAG = "ApkThemeLoader";

    private List<Bitmap> mThemeBitmapList;
    private ArrayList<String> mAllThemePkgList;

    private Context mCt;
    private LauncherService mServiceProxy = null;
    public static ApkThemeLoader sSelf;
    private ArrayList<ApkThemeLoaderListener> mApkLoaderListener;
    private int mPreviewImgWidth, mPreviewImgHeight;
    private HashMap<String, Bitmap> mThemePkgBitmapMap;
    private HashMap<String, WallpaperInfo> mWallPaperInfos;
    // The scan thread fills it, and mThemeBitmapList, while the UI reads them: both copy on write.
    private List<String> mPaidThemePkgList;

    /**
     * The list of all the paid theme.
     * @return the list of paid theme package names.
     */
    public List<String> getpaidThemePkgList() {
        return mPaidThemePkgList;
    }

    private List<String> mNewInstalledThemePkgList;

    private boolean mOnThemeDateLoading = false;

    private ApkThemeLoader(Context ctx) {
        this.mCt = ctx;
        mAllThemePkgList = new ArrayList<String>();
        mThemeBitmapList = new CopyOnWriteArrayList<Bitmap>();
        mThemePkgBitmapMap = new HashMap<String, Bitmap>();
        mWallPaperInfos = new HashMap<String, WallpaperInfo>();
        mPaidThemePkgList = new CopyOnWriteArrayList<String>();
        mApkLoaderListener = new ArrayList<ApkThemeLoader.ApkThemeLoaderListener>();
        Resources res = mCt.getResources();
        mPreviewImgWidth = res.getDimensionPixelSize(R.dimen.theme_item_preview_img_width);
        mPreviewImgHeight = res.getDimensionPixelSize(R.dimen.theme_item_preview_img_height);

    }

    /**
     * Listenering user theme loading states.
     * @param l A listenering reference.
     */
    public synchronized void setApkThemeListener(ApkThemeLoaderListener l) {
        if (!mApkLoaderListener.contains(l)) {
            mApkLoaderListener.add(l);
        }
    }

    /**
     * Singleton.
     * @param ctx Context.
     * @return A reference.
     */
    public static synchronized ApkThemeLoader getIns(Context ctx) {
        if (sSelf == null) {
            sSelf = new ApkThemeLoader(ctx);
        }
        return sSelf;
    }

    /**
     * Get the current applied theme ID.
     * @return The theme ID string.
     */
    public String getCurrentTheme() {
        // Returns an empty string while no service has been given or when the call fails.
        try {
            return mServiceProxy.getCurrentTheme();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Has a featured theme.
     * @return boolean.
     */
    public boolean hasFeaturedTheme() {
        try {
            return mServiceProxy.isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Function: Get all the loaded theme package names.
     * @return A list of package names.
     */
    public ArrayList<String> getAllThemePkgList() {
        return mAllThemePkgList;
    }

    /**
     * Function: Get new installed theme package names.
     * @return A list of package names.
     */
    public List<String> getNewInstallPkgList() {
        return mNewInstalledThemePkgList;
    }

    /**
     * Function: Get all the loaded theme preview Bitmap lists.
     * @return A list of theme preview Bitmaps.
     */
    public List<Bitmap> getThemeBitmapList() {
        return mThemeBitmapList;
    }

    /**
     * Function: Get the live wallpaper info that belongs to a theme package.
     * @return The matched wallpaper info, or null.
     */
    public WallpaperInfo getMatchedWallpaperInfo(String pkgName) {
        return mWallPaperInfos.get(pkgName);
    }

    /**
     *  Function: Scan available Theme IDs and their preview.
     *  @param service Launcher Service reference that provides theme data.
     */
    public void loadThemeData(LauncherService service) {
        this.mServiceProxy = service;
        // A call made while a scan is running only sends one more update to the listeners, on the
        // caller's thread, and returns. The running scan keeps working on its own list.
        if (mOnThemeDateLoading) {
            if (mApkLoaderListener != null) {
                onLoadUpate();
            }
            return;
        }
        mOnThemeDateLoading = true;
        // Any service failure, including a service that was never set, is ignored. The scan below
        // still runs on whatever part of the list was already built.
        try {
            List<String> hiddenThemes = mServiceProxy.getInstalledApkThemes();
            mNewInstalledThemePkgList = mServiceProxy.getNewThemes();
            String activeTheme = mServiceProxy.getCurrentTheme();
            // The list is built in this order: the active theme first, when it is the host package
            // or an asset theme, then the host package, then hidden and pinned themes. Each later
            // theme is inserted at index 1, which always exists because the host package is
            // already in the list. Example: active "asset_theme_a", hidden [h], pinned [p] gives
            // [asset_theme_a, p, h, app.wd.launcher].
            mAllThemePkgList.clear();
            // push current theme
            if (activeTheme.startsWith("app.wd.launcher")
                    || activeTheme.startsWith("asset_theme")) {
                mAllThemePkgList.add(activeTheme);
            }
            String hostPkg = "app.wd.launcher";
            if (!hostPkg.equals(activeTheme)) {
                mAllThemePkgList.add(hostPkg);
            }

            // push hidden theme
            for (String pkg : hiddenThemes) {
                if (!mAllThemePkgList.contains(pkg)) {
                    mAllThemePkgList.add(1, pkg);
                }
            }

            // push pinned theme
            for (String pkg : mNewInstalledThemePkgList) {
                if (!mAllThemePkgList.contains(pkg)) {
                    mAllThemePkgList.add(1, pkg);
                }
            }
        } catch (Exception e) {
        }

        Thread updataLocalData = new Thread(TAG) {

            @Override
            public void run() {
                mThemeBitmapList.clear();
                mPaidThemePkgList.clear();
                // load previews and paid themes
                int count = 0;
                for (String pkgName : mAllThemePkgList) {
                    ThemeImpl theme = new ThemeImpl(mCt, pkgName);
                    if (theme == null) {
                        continue;
                    }
                    // Previews are cached per package across scans. A package whose decode gave
                    // null is stored as null, so it is tried again on the next scan.
                    Bitmap themePreview = mThemePkgBitmapMap.get(pkgName);
                    if (themePreview == null) {
                        if (theme.getPreviewPaths() != null
                                && theme.getPreviewPaths().size() > 0) {
                            Logger.logInfo(TAG, "pkgName:" + pkgName);
                            String previewPath = theme.getPreviewPaths().get(0);
                            Logger.logInfo(TAG, "theme preview path:" + previewPath);
                            if (!TextUtils.isEmpty(previewPath)) {
                                themePreview = theme.getPreviewBitmap(previewPath, mPreviewImgWidth,
                                        mPreviewImgHeight);
                                mThemePkgBitmapMap.put(pkgName, themePreview);
                            }
                        }

                    }
                    // A null is added for a theme without a preview so that mThemeBitmapList stays
                    // index-aligned with mAllThemePkgList.
                    if (themePreview == null) {
                        mThemeBitmapList.add(null);
                    } else {
                        mThemeBitmapList.add(themePreview);
                    }

                    if (theme.isPaid()) {
                        mPaidThemePkgList.add(pkgName);
                    }
                    count++;
                    // Listeners get an update after every third theme and one finish call at the
                    // end. Example: 7 themes give updates after themes 3 and 6, then finish.
                    if (count % 3 == 0) {
                        if (mApkLoaderListener != null) {
                            onLoadUpate();
                        }
                    }
                }
                onLoadFinish();
                // The flag is cleared only after listeners were told the scan finished. A call
                // arriving during that notification only sends an update.
                mOnThemeDateLoading = false;
            }
        };
        updataLocalData.start();
        // Wallpapers are matched on the calling thread right after the scan thread starts, against
        // the list built above.
        loadLiveWallpaper();
    }



    /**
     * This holds the same lock as adding and removing listeners. Callbacks run on whichever thread
     * calls this, either the caller or the scan thread.
     */
    private synchronized void onLoadUpate() {
        for (ApkThemeLoaderListener l : mApkLoaderListener) {
            l.onLoadUpdate();
        }
    }

    private synchronized void onLoadFinish() {
        for (ApkThemeLoaderListener l : mApkLoaderListener) {
            l.onLoadFinish();
        }
    }

    /**
     * Remove user theme loading listener.
     * @param l A listener reference.
     */
    public synchronized void removeApkThemeLoaderListener(ApkThemeLoaderListener l) {
        if (mApkLoaderListener.contains(l)) {
            mApkLoaderListener.remove(l);
        }
    }

    /**
     * Collect the live wallpapers whose package is one of the loaded themes.
     */
    private void loadLiveWallpaper() {
        List<ResolveInfo> apps = LauncherApp.getAppPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        for (ResolveInfo r : apps) {
            try {
                // A wallpaper service whose metadata cannot be parsed is skipped. Only packages
                // already in the theme list are kept, and entries are never removed here.
                WallpaperInfo wallPaperInfo = new WallpaperInfo(mCt, r);
                String pkgName = wallPaperInfo.getPackageName();
                if (mAllThemePkgList.contains(pkgName)) {
                    mWallPaperInfos.put(pkgName, wallPaperInfo);
                    Logger.logInfo(TAG, " WallpaperInfo:" + wallPaperInfo.getPackageName());
                }
            } catch (XmlPullParserException e) {
            } catch (IOException e) {
            }
        }
    }

    /**
     * Listeneration of user theme data loading.
     */
    public interface ApkThemeLoaderListener {
        void onLoadUpdate();
        void onLoadFinish();
    }

}
