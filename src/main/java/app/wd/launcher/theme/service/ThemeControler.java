/*
 * Tracks the theme id and icon pack the launcher last applied and compares them with what the
 * bound LauncherService reports. initTheme must run first: it creates mThemeLauncher and loads the
 * saved ids from LauncherPrefs. checkThemeChanged then reads the service through the
 * ServiceConnector singleton and, on a difference, resets icon rendering and calls setTheme, which
 * saves the theme id, re-initialises ThemeManager and reloads desktop items. With no bound service
 * the check returns false.
 */
package app.wd.launcher.theme.service;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.theme.ThemeManager;
import app.wd.launcher.theme.zip.DesktopInfoLoader;

import unnamed.IconPackUtils;
import unnamed.IconRenderer;
import unnamed.LauncherPrefs;
import unnamed.LauncherService;

public class ThemeControler {

    private String mCurrThemeID;

    private String mCurrIconRes;

    public ThemeManager mThemeLauncher;

    private Context mCt;

    private static ThemeControler sSelf;

    private static final boolean DEBUG = false;

    private static final String TAG = "ThemeControler";

    /**
     * Get the ThemeControler reference.
     * @param ctx Context.
     * @return ThemeControler.
     */
    public static ThemeControler getIns(Context ctx) {
        // Not synchronized; the Context from the first call is the one kept for the instance's
        // life.
        if (sSelf == null) {
            sSelf = new ThemeControler(ctx);
        }
        return sSelf;
    }

    private ThemeControler(Context ctx) {
        this.mCt = ctx;
    }

    /**
     * Check if theme changes.
     * @return boolean.
     */
    public boolean checkThemeChanged() {
        boolean hasChanged = false;
        LauncherService s = ServiceConnector.getIns(mCt).getService();
        if (s != null) {
            try {
                String iconPack = s.getIconPack();
                String themeNew = s.getCurrentTheme();
                // Null and the host package id both become "", so the default theme compares equal
                // however it is stored; for example a saved null and a reported "app.wd.launcher"
                // give no theme change.
                if (themeNew == null || "app.wd.launcher".equals(themeNew)) {
                    themeNew = "";
                }
                if (mCurrThemeID == null
                        || "app.wd.launcher".equals(mCurrThemeID)) {
                    mCurrThemeID = "";
                }

                boolean themeChanged = !themeNew.equals(mCurrThemeID);
                // A null icon pack from the service never counts as a change.
                boolean iconPackChanged = (iconPack != null && !iconPack.equals(mCurrIconRes)) ? true
                        : false;
                if (themeChanged || iconPackChanged) {
                    // The icon renderer is reset on either change, but the icon pack cache is
                    // cleared only when the pack itself changed.
                    IconRenderer.reset();
                    if (iconPackChanged) {
                        IconPackUtils.clearCache();
                    }
                    setTheme(themeNew, iconPack);
                    hasChanged = true;
                }
            } catch (RemoteException e) {
                // On a remote failure nothing is applied and false is returned, though
                // mCurrThemeID may already have been normalised to "".
                e.printStackTrace();
            }
        }
        return hasChanged;
    }

    /**
     * Init theme data.
     */
    public void initTheme() {
        mThemeLauncher = ThemeManager.getIns(LauncherApp.getInstance());
        mThemeLauncher.initCurrentTheme();
        mCurrThemeID = LauncherPrefs.getCurrentThemeId(mCt);
        mCurrIconRes = LauncherPrefs.getCurrentIconRes(mCt);
    }

    /**
     * Set current theme ID and iconRes id.
     * @param themeId Theme ID string.
     * @param iconRes Icon Res ID string.
     */
    private void setTheme(String themeId, String iconRes) {
        this.mCurrThemeID = themeId;
        this.mCurrIconRes = iconRes;
        // Only the theme id is written to preferences; the icon pack is kept in the field alone.
        LauncherPrefs.setCurrentThemeId(mCt, mCurrThemeID);
        mThemeLauncher.initCurrentTheme();
        
        DesktopInfoLoader.getIns(mCt).getLoadedDesktopItems(true);
    }

}
