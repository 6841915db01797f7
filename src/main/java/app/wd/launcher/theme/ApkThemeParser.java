/*
 * Reads theme data from an installed theme APK through a package context created for it. Info
 * comes from info.json assets, with a locale-specific file tried first. Launcher images come from
 * the launcher/ asset folder, png before jpg. A channel id comes from cid.dat. Asset lookups go
 * through loadResource, which returns null instead of throwing, so each caller checks for null.
 */
package app.wd.launcher.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import unnamed.BitmapDecoder;
import unnamed.IoUtils;
import unnamed.Logger;
import unnamed.ScreenUtils2;

public class ApkThemeParser extends BaseThemeParserSpec {
    private static final String TAG = "ApkThemeParser";
    /**
     * When true, failed asset opens are logged; when false, a missing asset is silent.
     */
    private static boolean DEG = false;
    private final String channel = null;

    public ApkThemeParser(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package is not installed; with flags 0, the
        // context's assets are the theme APK's own.
        super(context.createPackageContext(packageName, 0), packageName);
    }

    @Override
    public ThemeInfo doParseInfoData() {
        ThemeInfo info = new ThemeInfo();
        boolean result = false;
        // A failure reading the source dir leaves these fields at their defaults, and parsing goes
        // on.
        try {
            info.sourceDir = mContext.getApplicationInfo().sourceDir;
            info.lastUpdateTime = new File(mContext.getApplicationInfo().sourceDir).lastModified();
        } catch (Exception e) {
        }
        // The localized name is "info.json" with a dot and the locale name appended.
        String thText = ScreenUtils2.readAssetText(mContext, packageName, "info.json" + "." + ScreenUtils2.getLocaleName(mContext));
        if (thText != null) {
            try {
                initInfos(info, thText);
                result = true;
            } catch (Exception e) {
            }
        }
        // Falls back to plain info.json when the localized file is missing or fails to parse; the
        // info object is returned in every case.
        if (!result) {
            thText = ScreenUtils2.readAssetText(mContext, packageName, "info.json");
            if (thText != null) {
                try {
                    initInfos(info, thText);
                } catch (Exception e) {
                }
            }
        }
        return info;
    }

    @Override
    public Bitmap parseCover(int width, int height) {
        // This parser supplies no cover; callers get null.
        return null;
    }

    @Override
    public Bitmap parseLauncherBitmap(String name, BitmapFactory.Options options) {
        InputStream is = this.loadLauncherResourceStream(name);
        return is != null ? BitmapDecoder.decode(is, options) : null;
    }

    @Override
    public String getChannel() {
        // The channel field is final and null, so this branch always runs and cid.dat is read on
        // every call; the result is null if the file is missing or reading fails.
        if (channel == null) {
            InputStream is = this.loadResource("cid.dat");
            if (is != null) {
                try {
                    final String channel = IoUtils.toString(is);
                    return channel;
                } catch (IOException e) {
                } finally {
                    // Closes the stream whether reading succeeded or threw.
                    IoUtils.closeQuietly(is);
                }
            }
        }
        return channel;
    }

    private InputStream loadResource(String name) {
        InputStream is = null;
        try {
            // AssetManager.open throws IOException for a missing asset; the catch below turns that
            // into a null return.
            InputStream tmp = mContext.getAssets().open(name);
            if (tmp != null) {
                is = tmp;
            }
        } catch (IOException e) {
            if (DEG) {
                Logger.logError(TAG, "Read asset [" + name + "] to string failed.", e);
            }
        }
        return is;
    }

    private InputStream loadLauncherResourceStream(final String name) {
        // For "icon_bg", tries launcher/icon_bg.png, then launcher/icon_bg.jpg, and returns null
        // if neither exists.
        InputStream is = this.loadResource("launcher/" + name + ".png");
        return is == null ? this.loadResource("launcher/" + name + ".jpg") : is;
    }

    @Override
    public String getThemeName() {
        return parseInfoData().name;
    }

    @Override
    public InputStream loadIconBg() {
        return loadLauncherResourceStream("icon_bg");
    }
}
