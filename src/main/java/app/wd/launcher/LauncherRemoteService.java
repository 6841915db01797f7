/*
 * Bound service whose onBind hands out one LauncherServiceStub binder for reading and changing the
 * current theme and icon pack. applyTheme sorts a theme name by prefix to find its icon pack and
 * wallpaper, starts the wallpaper services, and records both in LauncherPrefs. The getters read
 * those preferences or the ThemeNotificationObserver that onCreate obtains before any client
 * binds. setCallback watches a client binder and starts a separate locker service when that client
 * dies or cannot be watched.
 */
package app.wd.launcher;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.wd.launcher.observer.ThemeNotificationObserver;
import app.wd.launcher.theme.AssertThemeParser;
import app.wd.launcher.theme.DiyThemeParser;
import app.wd.launcher.theme.ZipThemeParser;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.IconPackUtils;
import unnamed.LauncherPrefs;
import unnamed.LauncherService;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.ThemePaths;
import unnamed.WallpaperUtils;

public class LauncherRemoteService extends Service {
    private ThemeNotificationObserver themeObserver;
    private IBinder clientBinder = null;

    LauncherService.LauncherServiceStub serviceStub = new LauncherService.LauncherServiceStub() {
        @Override
        public void applyTheme(String pkgName) {
            // The name becomes part of file paths below, so a name with a path separator or NUL,
            // or one equal to "." or "..", is logged and changes nothing.
            if (!isPlainName(pkgName)) {
                Logger.logInfo("LauncherRemoteService", "invalid theme name: " + pkgName);
                return;
            }
            String iconPack = "";
            String wallPath = null;
            // For installed APK themes, the icon pack comes from the package's "icon_pack" string
            // resource and the theme service handles the wallpaper, so wallPath stays null here.
            if (pkgName.startsWith("app.wd.launcher") || pkgName.startsWith("wunder.theme")
                || pkgName.startsWith("com.wunderlauncher")) {
                Logger.logInfo("LauncherRemoteService", "apk them");
                try {
                    Resources pkgRes = LauncherApp.getAppPackageManager().getResourcesForApplication(pkgName);
                    // getIdentifier returns 0 when the resource is absent, leaving iconPack empty;
                    // a package that is not installed lands in the catch with the same result.
                    int iconPackId = pkgRes.getIdentifier("icon_pack", "string", pkgName);
                    Logger.logInfo("LauncherRemoteService", "iconpack id:" + iconPackId);
                    if (iconPackId > 0) {
                        iconPack = pkgRes.getString(iconPackId);
                        Logger.logInfo("LauncherRemoteService", "iconpack :" + iconPack);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                WallpaperUtils.startThemeService(LauncherRemoteService.this, pkgName);
            } else if (pkgName.startsWith("asset_theme")) {
                AssertThemeParser ap = new AssertThemeParser(LauncherRemoteService.this, pkgName);
                iconPack = ap.getIconPack();
                // Asset themes use a path under "theme/" rather than the icon-pack directory.
                wallPath = "theme/" + pkgName + "/wallpaper";
            } else if (pkgName.startsWith("diy_")) {
                DiyThemeParser ap = new DiyThemeParser(LauncherRemoteService.this, pkgName, false);
                iconPack = ap.getIconPack();
                wallPath = ThemePaths.getIconPackDir(pkgName) + "wallpaper";
            } else if (pkgName.startsWith("revoke_theme_")) {
                ZipThemeParser ap = new ZipThemeParser(LauncherRemoteService.this, pkgName);
                iconPack = ap.getIconPack();
                wallPath = ThemePaths.getIconPackDir(pkgName) + "wallpaper";
            } else {
                wallPath = ThemePaths.getIconPackDir(pkgName) + "wallpaper";
            }

            if (wallPath != null) {
                // The base path gets an extension-alternatives pattern covering png, jpg, jpeg and
                // webp, which FileUtils.findFile resolves.
                wallPath = FileUtils.findFile(wallPath + ".{png|jpg|jpeg|webp}");
                Logger.logInfo("LauncherRemoteService", "  wallpaper == " + wallPath);
                WallpaperUtils.startWallFileService(LauncherRemoteService.this, wallPath);
            }

            // The icon resource is cleared when no pack was found, or when the pack differs from
            // the theme name and is neither an installed package nor an installed icon pack; a
            // pack equal to the theme name is kept without checks. Example: "diy_a" with pack "p"
            // not installed stores "", while "diy_a" with pack "diy_a" stores "diy_a".
            if (TextUtils.isEmpty(iconPack) || (!iconPack.equals(pkgName) && !PackageUtils.isPackageInstalled(iconPack) && !IconPackUtils.isIconPackInstalled(iconPack))) {
                Logger.logInfo("LauncherRemoteService", "  seticon iconPack ");
                LauncherPrefs.setCurrentIconRes(LauncherRemoteService.this, "");
            } else {
                LauncherPrefs.setCurrentIconRes(LauncherRemoteService.this, iconPack);
            }
            // Stored for every name that passed the check, even when the icon pack was cleared.
            LauncherPrefs.setCurrentThemeId(LauncherRemoteService.this, pkgName);
        }

        @Override
        public String getCurrentTheme() {
            return LauncherPrefs.getCurrentThemeId(LauncherRemoteService.this);
        }

        @Override
        public void setIconPack(String key, String iconPack) {
            // With no theme recorded yet, the default id that getDefaultTheme also returns is
            // stored before the icon pack.
            if (TextUtils.isEmpty(LauncherPrefs.getCurrentThemeId(LauncherRemoteService.this))) {
                LauncherPrefs.setCurrentThemeId(LauncherRemoteService.this, "app.wd.launcher");
            }
            // iconPack is stored as given.
            LauncherPrefs.setCurrentIconRes(LauncherRemoteService.this, iconPack);
        }

        @Override
        public String getIconPack() {
            return LauncherPrefs.getCurrentIconRes(LauncherRemoteService.this);
        }

        @Override
        public List<String> getNewThemes() {
            // Copies the observer's set into a new list, so callers get a list separate from that
            // set.
            List<String> result = new ArrayList<String>();
            result.addAll(themeObserver.getThemeSet());
            return result;
        }

        @Override
        public List<String> getInstalledApkThemes() {
            return themeObserver.getInstalledApkThemes();
        }

        @Override
        public void reset() {
            // Restarts the theme service with the stored theme id.
            WallpaperUtils.startThemeService(LauncherRemoteService.this, LauncherPrefs.getCurrentThemeId(LauncherRemoteService.this));
        }

        @Override
        public String getDefaultTheme() {
            return "app.wd.launcher";
        }

        @Override
        public boolean isEnabled() {
            return themeObserver.isLoaded();
        }

        @Override
        public void setCallback(IBinder binder) {
            // Only the latest client binder is kept; a later call replaces the reference.
            clientBinder = binder;
            try {
                // linkToDeath throws RemoteException when the binder is already dead, and that is
                // handled like a death: the reference is dropped and the locker service started.
                clientBinder.linkToDeath(new BinderDeathWatcher(), 0);
            } catch (RemoteException e) {
                e.printStackTrace();
                clientBinder = null;
                startLockerService();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        themeObserver = ThemeNotificationObserver.getInstance(getApplicationContext());
    }

    private static boolean isPlainName(String name) {
        return !name.isEmpty() && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0 && !name.equals(".") && !name.equals("..");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceStub;
    }

    class BinderDeathWatcher implements IBinder.DeathRecipient{
        private BinderDeathWatcher() {}

        @Override
        public void binderDied() {
            Logger.logInfo("LauncherRemoteService", "client has died");
            startLockerService();
        }
    }

    private void startLockerService(){

        // The explicit component points the intent at that one service in another package.
        ComponentName componentName = new ComponentName("app.wd.locker.applocker", "com.cleanlocker.LockScreenService");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_MAIN);
        this.startService(intent);
    }
    
}
