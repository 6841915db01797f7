package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Reads the DIY theme link an activity was started with.
 */
public class ThemeUriResolver {

    /**
     * The link's Uri when it names a theme in its "theme" query parameter, else null.
     */
    public static Uri resolveThemeUri(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null || data.isOpaque() || data.getQueryParameter("theme") == null) {
            return null;
        }
        return data;
    }
}
