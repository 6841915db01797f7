/*
 * Reads a built-in theme from the app's own assets under theme/<name>/, reusing ZipThemeParser
 * logic and changing only where resource streams and preview images come from.
 */
package app.wd.launcher.theme;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.InputStream;

import unnamed.AssetUtils;
import unnamed.BitmapDecoder;
import unnamed.Logger;

public class AssertThemeParser extends ZipThemeParser {
    private static final String TAG = "AssertThemeParser";
    private static boolean DEG = false;

    public AssertThemeParser(Context context, String themeName) {
        super(context, themeName);
        // For a theme named "blue", resources resolve under "theme/blue/".
        mThemeDir = "theme/" + mThemeName + "/";
    }

    @Override
    protected InputStream loadResourceStream(final String path) {
        String mPath = mThemeDir + path;
        Logger.logInfo(TAG, "path:" + mPath);
        return AssetUtils.openAsset(mContext, mPath);
    }

    @Override
    public Bitmap getPreviewBitmap(String path, int width, int height) {
        // The path is used as given, not prefixed with mThemeDir, and the decoded image is scaled
        // to width by height.
        return BitmapDecoder.scaleBitmap(AssetUtils.decodeAsset(mContext, path), width, height, true);
    }

}
