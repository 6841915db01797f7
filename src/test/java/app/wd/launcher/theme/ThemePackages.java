package app.wd.launcher.theme;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/**
 * Host part: other apps on the phone. Builds a theme or icon-pack APK from src/test/data with the
 * machine's aapt and installs it in Robolectric's package manager, resources and assets included.
 */
public class ThemePackages {
    public static final String THEME = "app.wd.launcher.theme.sample";
    public static final String ICON_PACK = "com.example.iconpack";

    /** dir is a folder of src/test/data holding AndroidManifest.xml, res/ and optional assets/. */
    public static void install(String dir, String pkg) throws Exception {
        File data = new File("src/test/data", dir);
        File apk = new File("target/test-apks", dir + ".apk");
        if (!apk.exists()) {
            apk.getParentFile().mkdirs();
            ProcessBuilder pb = new ProcessBuilder("aapt", "package", "-f", "-M", data + "/AndroidManifest.xml",
                    "-S", data + "/res", "-I", "/usr/share/android-framework-res/framework-res.apk",
                    "-F", apk.getPath());
            if (new File(data, "assets").isDirectory()) {
                pb.command().add("-A");
                pb.command().add(data + "/assets");
            }
            if (pb.inheritIO().start().waitFor() != 0) {
                throw new IllegalStateException("aapt failed for " + dir);
            }
        }
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.installPackage(pi);
        if (THEME.equals(pkg)) {
            // the activity its manifest declares, by which the launcher finds installed themes
            ComponentName activity = new ComponentName(pkg, pkg + ".ThemeActivity");
            spm.addActivityIfNotPresent(activity);
            spm.addIntentFilterForActivity(activity, new IntentFilter("app.wd.launcher.theme.apk_action"));
        }
        ShadowPackageManager.resources.put(pkg, app.createPackageContext(pkg, 0).getResources());
    }
}
