package app.wd.launcher.theme.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontUitls
{

    /**
     * Keyed by package name and file name, so the same name loaded through another package's
     * context has its own entry.
     */
    private static Hashtable<String, Typeface> sFontCache = new Hashtable<String, Typeface>();

    public static Typeface getFont(Context c, String id)
    {
        String key = c.getPackageName() + "/" + id;
        Typeface typeface = sFontCache.get(key);
        if (typeface == null)
        {
            try
            {
                // Failures are not cached, so a missing font is retried on every call.
                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/" + id);
                sFontCache.put(key, typeface);
            }
            catch (Exception e)
            {
                // cannot use
            }
        }

        if (typeface == null)
        {
            // Never returns null; falls back to the default typeface.
            typeface = Typeface.DEFAULT;
        }

        return typeface;
    }

    /**
     * @param c       上下文
     * @param id      file name
     * @param pkgName Typeface创建上下文
     */
    public static Typeface getFontFromPkg(Context c, String id, String pkgName)
    {

        Typeface typeface = null;
        try
        {
            // Returns null, not the default typeface, when the package is not found.
            Context formPkgContext = c.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
            typeface = getFont(formPkgContext, id);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return typeface;
    }
}
