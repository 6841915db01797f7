/*
 * Builds wallpaper image URLs from a model string, sizing the request to the display width.
 * Strings that already carry a scheme are returned as they are.
 */
package app.wd.launcher.theme.request;

import android.content.Context;

import app.wd.launcher.LauncherApp;

import unnamed.Logger;
import unnamed.ScreenUtils;

public class URLBuilder {

    public static final String URL_WALLPAPER_REQUEST = "http://wallpaper.example/wp/w%1$s/%2$s/%3$s";

    public static final int POST_WALLPAPER_LIST = 501;
    public static final int POST_WALLPAPER_IMAGE = 502;
    public static final String TAG = URLBuilder.class.getSimpleName();


    public static String buildWallpaperURL(int post, String espModel) {


        if (espModel.startsWith("http://") || espModel.startsWith("https://")
                || espModel.startsWith("file://") || espModel.startsWith("res://")) {
            return espModel;
        } else {
            Context c = LauncherApp.getInstance();
            int screenW = ScreenUtils.getDisplayWidth(c);
            switch (post) {
                case POST_WALLPAPER_LIST:
                    // List thumbnails ask for a third of the width, truncated by integer division;
                    // for example a 1080-pixel display gives 360 and, for model "ab123", the path
                    // w360/ab/ab123.
                    screenW /= 3;
                    break;
                case POST_WALLPAPER_IMAGE:
                    break;
                default:
                    break;
            }
            // The second path segment is the model's first two characters, so a model shorter than
            // two characters makes substring throw.
            Logger.logInfo(TAG, "wallpaper:" + String.format(URL_WALLPAPER_REQUEST, screenW,
                    espModel.substring(0, 2), espModel));
        return String.format(URL_WALLPAPER_REQUEST, screenW,
                espModel.substring(0, 2), espModel);

        }
    }


}
