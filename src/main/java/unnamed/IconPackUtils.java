/*
 * Loads drawables from the icon source chosen in LauncherPrefs, which is either a local pack
 * directory or the resources of an installed package. isLoadableName decides which one from the
 * shape of the name, and loadDrawable routes accordingly. Local packs are read as PNG files from
 * theme directories, and packages through the package manager's resources. The mask, upon and back
 * drawables are kept in static fields once loaded and reused until clearCache resets them, so
 * clearCache must run whenever the icon source changes. Other helpers check pack directories,
 * downloaded file checksums and theme directory contents.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;

import java.io.File;
import java.util.ArrayList;

public class IconPackUtils
{
    private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private static Bitmap cachedBitmap = null;
    private static Drawable iconMaskDrawable = null;
    private static Drawable iconUponDrawable = null;

    private static ArrayList<Drawable> backDrawables = null;
    private static ArrayList<String> backNames = null;

    public static void clearCache()
    {
        // Dropping the callback detaches the drawable from any view it was set on before the
        // reference is cleared.
        if (iconMaskDrawable != null)
        {
            iconMaskDrawable.setCallback(null);
            iconMaskDrawable = null;
        }
        if (iconUponDrawable != null)
        {
            iconUponDrawable.setCallback(null);
            iconUponDrawable = null;
        }
        backDrawables = null;
        if (cachedBitmap != null)
        {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        backNames = null;
    }

    public static Drawable getFolderDrawable(Context context)
    {
        // Returns null when no icon source is set, and also when the source has no ic_folder
        // drawable.
        String themePkg = LauncherPrefs.getCurrentIconRes(context);
        if (TextUtils.isEmpty(themePkg))
        {
            return null;
        }

        return loadDrawable(context.getResources(), themePkg, "ic_folder");
    }

    public static Drawable getFolderCoverDrawable(Context context)
    {
        String themePkg = LauncherPrefs.getCurrentIconRes(context);
        if (TextUtils.isEmpty(themePkg))
        {
            return null;
        }
        // The built-in fallback applies only when an icon source is set; with none, the method has
        // already returned null above.
        Drawable dwr = loadDrawable(context.getResources(), themePkg, "ic_folder_cover");
        if (dwr == null)
        {
            dwr = context.getResources().getDrawable(R.drawable.portal_ring_inner_nolip_holo);
        }
        return dwr;
    }

    public static Drawable getFolderStyleImageDrawable(Context context)
    {
        String themePkg = LauncherPrefs.getCurrentIconRes(context);
        if (TextUtils.isEmpty(themePkg))
        {
            return null;
        }

        return loadDrawable(context.getResources(), themePkg, "ic_folder_style_img");
    }

    public static Drawable getFolderStyleImageCoverDrawable(Context context)
    {
        String themePkg = LauncherPrefs.getCurrentIconRes(context);
        if (TextUtils.isEmpty(themePkg))
        {
            return null;
        }
        Drawable dwr = loadDrawable(context.getResources(), themePkg, "ic_folder_style_img_cover");
        if (dwr == null)
        {
            // Falls back to the plain style image, which may itself be null.
            dwr = getFolderStyleImageDrawable(context);
        }
        return dwr;
    }

    public static Drawable getUponDrawable(Context context)
    {
        // Only a non-null result is cached, so while the drawable is missing every call repeats
        // the lookup.
        if (iconUponDrawable != null)
        {
            return iconUponDrawable;
        }

        String themePkg = LauncherPrefs.getCurrentIconRes(context);
        String loadableName = LauncherPrefs.getIconUpon(context);

        iconUponDrawable = loadDrawable(context.getResources(), themePkg, loadableName);
        return iconUponDrawable;
    }

    public static Drawable getMaskDrawable(Context context)
    {
        // Same caching rule as getUponDrawable: a null result is looked up again on each call.
        if (iconMaskDrawable != null)
        {
            return iconMaskDrawable;
        }

        String themePkg = LauncherPrefs.getCurrentIconRes(context);
        String loadableName = LauncherPrefs.getIconMask(context);

        iconMaskDrawable = loadDrawable(context.getResources(), themePkg, loadableName);
        return iconMaskDrawable;
    }

    public static Drawable loadDrawable(Resources resources, String pkg, String name)
    {
        // Local pack names are read from the merged pack directory; anything else is treated as a
        // package and read from its resources.
        if (isLoadableName(pkg))
            return loadIconPackDrawable(resources, pkg, name, false);
        else
            return loadDrawableFromApp(pkg, name);
    }

    private static Drawable loadDrawableFromPackage(Resources resources, String pkg, String name)
    {
        Drawable loadedBitmap = null;
        if (resources != null && !TextUtils.isEmpty(name))
        {
            // A fully qualified name lets getIdentifier run with null type and package. It returns
            // 0 when nothing matches, hence the id check. The drawable is loaded at the density
            // from ScreenUtils2.getHigherDensityDpi.
            String iconName = pkg + ":drawable/" + name;
            int id = resources.getIdentifier(iconName, null, null);
            if (id > 0)
            {
                loadedBitmap = resources.getDrawableForDensity(id, ScreenUtils2.getHigherDensityDpi());
            }
        }

        return loadedBitmap;
    }

    private static Drawable loadDrawableFromApp(String pkg, String loadableName)
    {
        Resources resources = null;
        try
        {
            // A missing package is only logged, so resources stays null and
            // loadDrawableFromPackage then returns null.
            resources = LauncherApp.getAppPackageManager().getResourcesForApplication(pkg);
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        return loadDrawableFromPackage(resources, pkg, loadableName);
    }

    public static Drawable loadIconPackDrawable(Resources resources, String pkg, String name, boolean isTemp)
    {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(name))
        {
            return null;
        }

        // isTemp picks the theme subdirectory instead of the merged pack directory.
        String iconPackageDir;
        if (isTemp)
        {
            iconPackageDir = ThemePaths.getThemeSubDirPath(pkg);
        }
        else
        {
            iconPackageDir = ThemePaths.getMergedAppFilterPath(pkg);
        }

        // The 640dpi copy is preferred over one in the directory root. For name ic_folder the
        // candidates are <dir>drawable-640dpi/ic_folder.png, then <dir>/ic_folder.png. The first
        // path is plain concatenation, so the directory string must end with a separator for it to
        // point inside.
        File f = FileUtils.firstExisting(new File[] {
                new File(iconPackageDir + "drawable-640dpi", name + ".png"), new File(iconPackageDir, name + ".png")
            });

        if (f != null)
        {
            Bitmap bm = BitmapDecoder.decodeFile(f.getAbsolutePath(), false);
            if (bm != null)
            {
                return new BitmapDrawable(resources, bm);
            }
        }

        return null;
    }

    private static Drawable loadNonThemeDrawable(Resources themeResources, String pkg, String loadableName)
    {
        return loadIconPackDrawable(themeResources, pkg, loadableName, false);
    }

    public static Drawable loadThemeDrawable(Resources themeResources, String pkg, String loadableName)
    {
        return loadIconPackDrawable(themeResources, pkg, loadableName, true);
    }

    public static Drawable getAppDrawerDrawable(Context context)
    {
        String themePkg = LauncherPrefs.getCurrentIconRes(context);
        if (TextUtils.isEmpty(themePkg))
        {
            return null;
        }
        // Three names are tried in order and the first found wins; the result is null if none
        // exists.
        Drawable dwr = loadDrawable(context.getResources(), themePkg, "app_drawer");
        if (dwr == null)
        {
            dwr = loadDrawable(context.getResources(), themePkg, "appdrawer");
        }
        if (dwr == null)
        {
            dwr = loadDrawable(context.getResources(), themePkg, "appdrawer1");
        }
        Logger.logInfo("IconPackUtils", "app drawer drawable:" + dwr);
        return dwr;
    }

    public static Drawable getBackDrawable(Context context, int n)
    {
        Drawable defaultDrawable = null;
        // Once backDrawables exists, it is answered from directly, even if empty, until
        // clearCache. n must be non-negative, and an index past the end gives null.
        if (backDrawables != null)
        {
            if (backDrawables.size() > n)
            {
                return backDrawables.get(n);
            }
            return defaultDrawable;
        }

        String themePkg = LauncherPrefs.getCurrentIconRes(context);

        // Names are reloaded while the list is null or empty. With no names, the method returns
        // before creating backDrawables, so the next call tries again.
        if (backNames == null)
        {
            backNames = new ArrayList<String>();
            backNames.addAll(LauncherPrefs.getIconBack(context));
        }
        else if (backNames.size() == 0)
        {
            backNames.addAll(LauncherPrefs.getIconBack(context));
        }

        if (backNames.size() <= 0)
        {
            return defaultDrawable;
        }

        backDrawables = new ArrayList<Drawable>();

        if (isLoadableName(themePkg))
        {
            // Missing drawables are skipped, so indexes follow the drawables found, not the names:
            // with names a, b and c, and b missing, n = 1 returns c's drawable.
            for (String s : backNames)
            {
                Drawable d = loadNonThemeDrawable(context.getResources(), themePkg, s);
                if (d != null)
                {
                    backDrawables.add(d);
                }
            }

            if (backDrawables != null && backDrawables.size() > n)
            {
                return backDrawables.get(n);
            }
            return defaultDrawable;
        }

        // If the package isn't found, res stays null and an empty list is cached, so later calls
        // return null until clearCache.
        Resources res = null;
        try
        {
            res = LauncherApp.getAppPackageManager().getResourcesForApplication(themePkg);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (res != null)
        {
            for (String s : backNames)
            {
                String iconName = themePkg + ":drawable/" + s;
                int id = res.getIdentifier(iconName, null, null);
                if (id > 0)
                {
                    // getDrawableForDensity needs API 15; older devices use the default density.
                    if (Build.VERSION.SDK_INT >= 15)
                    {
                        backDrawables.add(res.getDrawableForDensity(id, ScreenUtils2.getHigherDensityDpi()));
                    }
                    else
                    {
                        backDrawables.add(res.getDrawable(id));
                    }
                }

            }
        }

        if (backDrawables != null && backDrawables.size() > n)
        {
            return backDrawables.get(n);
        }

        return defaultDrawable;
    }

    public static boolean isIconPackInstalled(String pkg)
    {
        // Only checks that the merged pack directory exists; its contents aren't examined.
        String iconPackageDir = ThemePaths.getMergedAppFilterPath(pkg);
        File f = new File(iconPackageDir);
        return f.exists();
    }

    /**
     * True for an installed package named as an icon pack; local pack names are not packages.
     */
    public static boolean isIconPack(String pkg)
    {
        return !isLoadableName(pkg) && PackageUtils.isPackageInstalled(pkg);
    }

    public static boolean verifyCachedFile(PreviewPage.PreviewItem item)
    {
        // The file is named by the last part of item.link and looked up in the no-media theme
        // directory. On a checksum mismatch the file is deleted and false is returned; a missing
        // file also gives false.
        File f = new File(ThemePaths.getNoMediaThemeDir(), FilePathUtils.getName(item.link));

        if (f.exists())
        {
            if (item.md5.equals(FileUtils.computeMd5(f)))
            {
                return true;
            }
            else
            {
                Logger.logVerbose("IconPackUtils", "iconpack.md5=" + item.md5 + ",FileUtils.getFileMD5=" + FileUtils.computeMd5(f));
                f.delete();
            }
        }

        return false;
    }

    public static boolean hasMultipleFiles(String pkg)
    {
        String iconPackageDir = ThemePaths.getThemeSubDirPath(pkg);

        File f = new File(iconPackageDir);
        if (f.exists())
        {
            File files[] = f.listFiles();
            // listFiles returns null when the path isn't a readable directory; more than one entry
            // counts as multiple.
            if (files != null && files.length > 1)
            {
                return true;
            }
        }

        return false;
    }

    public static boolean isLoadableName(String pkg)
    {
        // "mypack" (no dot) and "a.b" (one dot, no com. prefix) aren't package names, so they are
        // loadable. "com.x" and "x.y.z" are packages and aren't loadable unless they start with
        // diy_, as "diy_x.y.z" does.
        return !TextUtils.isEmpty(pkg) && (!isPackageName(pkg) || pkg.startsWith("diy_"));
    }

    public static boolean isPackageName(String pkg)
    {
        // A name counts as a package when it starts with com. or has at least two dots. pkg must
        // be non-null; isLoadableName checks it first.
        int firstIndex = pkg.indexOf(".");
        int lastIndex = pkg.lastIndexOf(".");
        return pkg.startsWith("com.") || firstIndex != -1 && firstIndex != lastIndex;
    }
}
