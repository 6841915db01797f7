/*
 * Sends a theme to a server as one multipart POST. The theme, wallpaper and preview names are sent
 * as text fields, and the zip, preview and wallpaper are attached as files when their paths exist.
 * SyncHttpClient makes upload() block the calling thread for the whole request. The response
 * handlers ignore the outcome, so callers learn nothing about success or failure, and exceptions
 * are only logged.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;

import org.apache.http.Header;

public class DiyThemeUploader {

    private SyncHttpClient syncClient = new SyncHttpClient();

    private String themeName;
    private String wallpaperName;
    private String previewName;
    
    private String themeZipPath;
    private String wallpaperPath;
    private String previewPath;
    
    /**
     * Builds "wallpaper_", then the Android ID (or the IMEI when the ID is empty), then the
     * current time in milliseconds, with no file extension.
     */
    public static String generateWallpaperName(Context context) {
        String androidId = DeviceInfo.getAndroidId(context);
        StringBuilder sb = new StringBuilder();
        sb.append("wallpaper_");
        sb.append(TextUtils.isEmpty(androidId) ? DeviceInfo.getImei(context) : androidId);
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }
    
    /**
     * Same scheme as generateWallpaperName, but with the "preview_" prefix and ".jpg" appended.
     */
    public static String generatePreviewName(Context context) {
        String androidId = DeviceInfo.getAndroidId(context);
        StringBuilder sb = new StringBuilder();
        sb.append("preview_");
        sb.append(TextUtils.isEmpty(androidId) ? DeviceInfo.getImei(context) : androidId);
        sb.append(System.currentTimeMillis());
        sb.append(".jpg");
        return sb.toString();
    }
    
    /**
     * Only stores the values; nothing is checked until upload().
     */
    public DiyThemeUploader(String themeName, String themeZipPath, String wallpaperName, String wallpaperPath, String previewName, String previewPath) {
        this.themeName = themeName;
        this.themeZipPath=themeZipPath;
        this.wallpaperName = wallpaperName;
        this.wallpaperPath = wallpaperPath;
        this.previewName = previewName;
        this.previewPath = previewPath;
    }

    public void upload() {
        
        try {
            RequestParams params = new RequestParams();
            // Empty or null names are left out of the form rather than sent as blank fields.
            if (!TextUtils.isEmpty(themeName)) {
                params.put("theme", themeName);
            }
            if (!TextUtils.isEmpty(wallpaperName)) {
                params.put("wallpaper", wallpaperName);
            }
            if (!TextUtils.isEmpty(previewName)) {
                params.put("preview", previewName);
            }
            // add file
            if (!TextUtils.isEmpty(themeZipPath)) {
                File f = new File(themeZipPath);
                if (f.exists()) {
                    // The attachment is named themeName plus ".zip", whatever the local file is
                    // called.
                    params.put("theme_zip", f, "application/octet-stream", themeName + ".zip");
                }
            }
            
            if (!TextUtils.isEmpty(previewPath)) {
                File f = new File(previewPath);
                if (f.exists()) {
                    params.put("theme_preview", f, "application/octet-stream", previewName);
                }
            }
            
            if (!TextUtils.isEmpty(wallpaperPath)) {
                File f = new File(wallpaperPath);
                if (f.exists()) {
                    params.put("theme_wallpaper", f, "application/octet-stream", wallpaperName);
                }
            }
            
            // Because the client is synchronous, this call returns only after one of the handler
            // methods has run.
            syncClient.post("http://m.themes.example/diytheme_upload/diyThemeUpload.php", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }});
        } catch (Exception e) {
            // Only the exception message is logged, and the method returns normally.
            Logger.logVerbose("DiyThemeUploader", e.getMessage());
        }
    }

}
