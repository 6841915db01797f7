/*
 * Lists the services an element needs from its host: loading bitmaps, typefaces and background
 * elements from files, registering backgrounds, asking for redraw or relayout, and reading the
 * context and current drawable state. TiledBitmapElement calls loadBitmap while inflating.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;

public interface UIElementHost {
    public AssetManager getAssetManager();

    public Resources getResources();

    public Bitmap loadBitmap(String file);

    public Typeface loadTypeface(String file);

    public ElementBackground loadElement(String file);

    public void registerElement(ElementBackground drawable);

    public void invalidate();

    public void invalidate(int l, int t, int r, int b);

    public void requestLayout();

    public Context getContext();

    public int[] getDrawableState();
}
