/*
 * Builds share and info URLs for themes, lists apps that accept shared images, and renders a view
 * (optionally over the wallpaper) into a JPEG in public Pictures storage. It can then open a share
 * chooser for that image, and it requests shortened URLs over Volley. The capture path runs
 * captureView, then saveImageToGallery, then shareImage. shareThemeWidthPreview and
 * getScreenShotFileUri chain the first two steps and recycle the bitmap once the file is written.
 * The URL builders only concatenate strings. Both short-URL calls post the same JSON body and
 * differ only in whether the caller waits for the answer.
 */
package app.wd.launcher.theme.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.theme.bean.ShareInfo;
import app.wd.launcher.theme.bean.ShortUrlInfo;

import com.android.volley.Response;
import com.android.volley.mytoolbox.PostGsonRequest;
import com.android.volley.toolbox.RequestFuture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BitmapDecoder;
import unnamed.Logger;
import unnamed.WallpaperUtils;

public class ThemeShareUtils {
    private static final String TAG = "ThemeShareUtils";
    private static final boolean DEG = false;

    private static final String APK_THEME_SHARE_URL_BASE = "http://m.share-site.example/api/pkgActionRefer.php?";
    private static final String APK_THEME_INFO_URL_BASE = "http://m.share-site.example/api/getTheme.php?";
    public static final String APK_THEME_PARAM_PKG = "themepkg";

    private static final String DIY_THEME_SHARE_URL_BASE = "http://m.share-site.example/api/actionRefer.php?";
    private static final String DIY_THEME_INFO_URL_BASE = "http://m.share-site.example/api/getsharethemeinfo.php?";
    public static final String DIY_THEME_PARAM_THEME = "theme";
    public static final String DIY_THEME_PARAM_WALLPAPER = "wallpaper";
    public static final String DIY_THEME_PARAM_WP_UPLOAD = "wp_upload";
    public static final String DIY_THEME_PARAM_PREVEW = "preview";

    private static final String FACEBOOK_SHARE_UTMSOURCE = "&referrer=utm_source%3D";

    private static final String SHORTURL_API = "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY";

    /**
     * Treats a package as an installed-APK theme unless it is the launcher itself or starts with
     * "layout" or "diy_". A null pkg throws NullPointerException.
     */
    public static boolean isApkTheme(String pkg) {
        return !pkg.equals("app.wd.launcher") && !pkg.startsWith("layout") && !pkg.startsWith("diy_");
    }

    /**
     * Differs from isApkTheme only in the last prefix: "diy_abc" is shareable but not an APK
     * theme, while "diy_share_abc" is neither.
     */
    public static boolean isSharebleTheme(String pkg) {
        return !pkg.equals("app.wd.launcher") && !pkg.startsWith("layout") && !pkg.startsWith("diy_share_");
    }

    /**
     * Passes null for both wallpaper fields, so only the theme and preview parameters can appear
     * in the query.
     */
    public static String getDiyThemeShareUrlWithScreenshot(String themePkg, String preview) {
        return getDiyThemeShareUrl(themePkg, null, null, preview);
    }

    /**
     * Theme is always the first parameter, and each optional one is appended only when non-empty.
     * For example, theme "t1" with preview "p.jpg" gives the base followed by
     * theme=t1&preview=p.jpg.
     */
    public static String getDiyThemeShareUrl(String themePkg, String wallpaperPkg, String wpUpload, String preview) {
        final StringBuilder sb = new StringBuilder(DIY_THEME_SHARE_URL_BASE);
        sb.append(DIY_THEME_PARAM_THEME).append("=").append(themePkg);
        if (!TextUtils.isEmpty(wallpaperPkg)) sb.append("&").append(DIY_THEME_PARAM_WALLPAPER).append("=").append(wallpaperPkg);
        if (!TextUtils.isEmpty(wpUpload)) sb.append("&").append(DIY_THEME_PARAM_WP_UPLOAD).append("=").append(wpUpload);
        if (!TextUtils.isEmpty(preview)) sb.append("&").append(DIY_THEME_PARAM_PREVEW).append("=").append(preview);
        return sb.toString();
    }

    /**
     * Uses the same parameter names as the share URL, against a different base: an uploaded
     * wallpaper URL goes under wp_upload and a screenshot URL under preview.
     */
    public static String getDiyThemeInfoUrl(String themePkg, String wallpaperPkg, String wallpaperUrl, String screenshotUrl) {
        final StringBuilder sb = new StringBuilder(DIY_THEME_INFO_URL_BASE);
        sb.append(DIY_THEME_PARAM_THEME).append("=").append(themePkg);
        if (!TextUtils.isEmpty(wallpaperPkg)) sb.append("&").append(DIY_THEME_PARAM_WALLPAPER).append("=").append(wallpaperPkg);
        if (!TextUtils.isEmpty(wallpaperUrl)) sb.append("&").append(DIY_THEME_PARAM_WP_UPLOAD).append("=").append(wallpaperUrl);
        if (!TextUtils.isEmpty(screenshotUrl)) sb.append("&").append(DIY_THEME_PARAM_PREVEW).append("=").append(screenshotUrl);
        return sb.toString();
    }

    public static String getApkThemeShareUrl(String pkgName) {
        return APK_THEME_SHARE_URL_BASE + APK_THEME_PARAM_PKG + "=" + pkgName;
    }

    public static String getApkthemeInfoUrl(String pkgName) {
        return APK_THEME_INFO_URL_BASE + APK_THEME_PARAM_PKG + "=" + pkgName;
    }

    public static List<ShareInfo> getShareApp(Context context) {
        List<ShareInfo> shareInfos = new ArrayList<ShareInfo>();
        ShareInfo info;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            info = new ShareInfo();
            info.setLabel(String.valueOf(ri.loadLabel(pm)));
            info.setPkgName(ri.activityInfo.packageName);
            info.setIcon(ri.loadIcon(pm));
            Intent i = new Intent();
            ComponentName componentName = new ComponentName(ri.activityInfo.packageName,
                    ri.activityInfo.name);
            i.setComponent(componentName);
            info.setIntent(i);
            shareInfos.add(info);
        }
        // Each move puts its package at index 0, so the last call ends up first. With all three
        // installed, the order is moveFacebookFirst's package, then moveGooglePlus2First's, then
        // moveTwitter2First's, followed by the rest in query order.
        moveTwitter2First(shareInfos);
        moveGooglePlus2First(shareInfos);
        moveFacebookFirst(shareInfos);
        return shareInfos;
    }

    /**
     * Moves only the first matching entry. The break right after the remove and insert keeps the
     * index walk from revisiting the shifted items.
     */
    private static void moveFacebookFirst(List<ShareInfo> shareInfos) {
        for (int i = 0; i < shareInfos.size(); i++) {
            ShareInfo shareInfo = shareInfos.get(i);
            if("com.facebook.katana".equals(shareInfo.pkgName)){
                shareInfos.remove(i);
                shareInfos.add(0,shareInfo);
                break;
            }
        }
    }

    private static void moveGooglePlus2First(List<ShareInfo> shareInfos) {
        for (int i = 0; i < shareInfos.size(); i++) {
            ShareInfo shareInfo = shareInfos.get(i);
            if("com.google.android.apps.plus".equals(shareInfo.pkgName)){
                shareInfos.remove(i);
                shareInfos.add(0,shareInfo);
                break;
            }
        }
    }

    private static void moveTwitter2First(List<ShareInfo> shareInfos) {
        for (int i = 0; i < shareInfos.size(); i++) {
            ShareInfo shareInfo = shareInfos.get(i);
            if("com.twitter.android".equals(shareInfo.pkgName)){
                shareInfos.remove(i);
                shareInfos.add(0,shareInfo);
                break;
            }
        }
    }
    public static boolean shareThemeWidthPreview(Context context, View wholeView,
        String shareUrl, String exChooserTitle) {

        // Captures the view with the wallpaper behind it. A null view yields null, and the method
        // returns false without sharing.
        final Bitmap bitmap = captureView(context, wholeView, true);
        if (bitmap == null) {
            return false;
        }

        final Uri screenShotFile = saveImageToGallery(context, bitmap, null);
        // The JPEG on disk now holds the image, so the bitmap is released before the chooser
        // opens.
        BitmapDecoder.recycle(bitmap);
        if (null != screenShotFile) {
            // shareUrl travels as the chooser's EXTRA_TEXT alongside the image stream.
            shareImage(context, shareUrl, exChooserTitle, screenShotFile);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does the same capture and save as shareThemeWidthPreview but opens no chooser. Returns null
     * if the view is null or saving fails.
     */
    public static Uri getScreenShotFileUri(Context context, View wholeView) {
        final Bitmap bitmap = captureView(context, wholeView, true);
        if (bitmap == null) {
            return null;
        }

        final Uri screenShotFile = saveImageToGallery(context, bitmap, null);
        BitmapDecoder.recycle(bitmap);
        return screenShotFile;
    }

    public static Bitmap captureView(Context context, View wholeView) {
        return captureView(context, wholeView, false);
    }

    public static Bitmap captureView(Context context, View wholeView, boolean withWallpaper) {
        final Bitmap iconPageBitmap;
        if (wholeView != null) {
            // The bitmap matches the view's current laid-out size. A view with zero width or
            // height makes createBitmap throw IllegalArgumentException.
            iconPageBitmap = Bitmap.createBitmap(wholeView.getWidth(), wholeView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(iconPageBitmap);
            if (withWallpaper) {
                Bitmap bp = WallpaperUtils.loadWallpaperBitmap(context);
                if (bp != null) {
                    // Source and destination rectangles are equal, so the wallpaper's top-left
                    // view-sized region is copied unscaled and the view is then drawn over it.
                    final Rect dst = new Rect(0, 0, wholeView.getWidth(), wholeView.getHeight());
                    canvas.drawBitmap(bp, dst, dst, null);
                }
            }
            wholeView.draw(canvas);
        } else {
            iconPageBitmap = null;
        }
        return iconPageBitmap;
    }

    public static void shareImage(
        Context context, String title, String exChooserTitle, Uri uri) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, title);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
            // Android refuses the start.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(Intent.createChooser(intent, exChooserTitle));
        } catch (ActivityNotFoundException e) {
            Logger.logDebugError(TAG, e.getMessage(), e);
        }
    }

    /**
     * Writes a JPEG at quality 85 to Pictures/wunderlauncher, replacing any file with the same
     * name. An empty fileName becomes "screenshot_<currentTimeMillis>.jpg". The file is then
     * registered with MediaStore, and the resulting content Uri (or the file's Uri) is returned.
     */
    public static Uri saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        final File path = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "wunderlauncher");
        if (!path.exists()) {
            // mkdir creates only the last directory level. If it fails, opening the
            // FileOutputStream below throws, and the method returns null.
            path.mkdir();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = "screenshot_" + System.currentTimeMillis() + ".jpg";
        }
        final File file = new File(path, fileName);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
        } catch (IOException e) {
            Logger.logDebugError(TAG, e.getMessage(), e);
            // A failed write returns null before MediaStore is touched; the finally block still
            // closes the stream.
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.logDebugError(TAG, e.getMessage(), e);
                }
            }
        }

        // Stays null if insertImage throws FileNotFoundException, so the caller sees null for that
        // failure too.
        Uri filePath = null;
        try {
            String inserted = MediaStore.Images.Media.insertImage(
                    context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            // insertImage answers null when the media store keeps no copy; the file's own Uri stands.
            filePath = inserted != null ? Uri.parse(inserted) : Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            Logger.logDebugError(TAG, e.getMessage(), e);
        }
        return filePath;
    }

    /**
     * Posts {"longUrl": apiUrl} as JSON to the short-URL endpoint on the app's shared Volley queue
     * and returns at once. The listener receives the parsed ShortUrlInfo, and the error listener
     * receives any failure.
     */
    public static void requestShortUrl(String apiUrl, Response.Listener<ShortUrlInfo> listener,
                                                 Response.ErrorListener errorListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("longUrl", apiUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        PostGsonRequest<ShortUrlInfo> request = new PostGsonRequest<ShortUrlInfo>(SHORTURL_API,
            ShortUrlInfo.class,
            jsonObject.toString(),
            headers,
            listener,
            errorListener);

        LauncherApp.getRequestQueue().add(request);
    }

    /**
     * Blocking variant: the RequestFuture acts as both listener and error listener, and get()
     * waits until the queue delivers a result. If the queue delivers on the calling thread, get()
     * can never return, so this belongs on a worker thread.
     */
    public static String requestShortUrlSync(String apiUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("longUrl", apiUrl);
        } catch (JSONException e) {
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        RequestFuture<ShortUrlInfo> future = RequestFuture.<ShortUrlInfo>newFuture();
        PostGsonRequest<ShortUrlInfo> request = new PostGsonRequest<ShortUrlInfo>(
            SHORTURL_API,
            ShortUrlInfo.class,
            jsonObject.toString(),
            headers,
            future,
            future);

        LauncherApp.getRequestQueue().add(request);

        try {
        ShortUrlInfo result = future.get();
        // Returns the shortened URL from the response's id field. Returns null when the thread is
        // interrupted, the request fails, or the result is null.
        return result == null ? null : result.id;
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }
        return null;
    }
}
