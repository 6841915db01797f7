package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import app.wd.launcher.LauncherApp;

/**
 * Gets themes and icon packs that are not on the device from their store page, and places the
 * theme store's fragments.
 */
public class ThemeLoader {

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }

    /**
     * Opens the store page of pkg; source is the referrer that tells where the user came from.
     */
    public static void openGooglePlay(String pkg, String source) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + pkg + "&referrer=utm_source%3D" + source));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LauncherApp.getInstance().startActivity(intent);
    }

    /**
     * A theme the server offers no download for is got from the store.
     */
    public static void loadTheme(String pkg, String source) {
        openGooglePlay(pkg, source);
    }

    public static void installIconPack(String pkg, String source) {
        openGooglePlay(pkg, source);
    }
}
