package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;

import app.wd.launcher.R;

/**
 * Icons for the icon pack an IconCache was made for (e.g. the pack the DIY screen tries out),
 * drawn on that pack's back, mask and upon images as IconPackageLoader names them. The pack's
 * images are loaded on first use and kept until clear().
 */
public class IconCache2 {
    private static String loadedPack;
    private static final ArrayList<Drawable> backs = new ArrayList<Drawable>();
    private static Drawable mask;
    private static Drawable upon;
    private static float scale = 1f;
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    static {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * @param hasDrawable the pack draws this app itself: it is drawn as it is, with no layers
     * @param backIndex   which of the pack's backs goes behind the icon
     */
    public static synchronized Bitmap createPackIcon(Drawable icon, Context context, String iconPackage,
                                                     boolean hasDrawable, int backIndex) {
        if (hasDrawable) {
            return IconRenderer.renderThemedIcon(icon, context, true, 0);
        }
        if (!iconPackage.equals(loadedPack)) {
            load(context, iconPackage);
        }
        int size = IconRenderer.boundsWidth > 0 ? IconRenderer.boundsWidth
                : (int) context.getResources().getDimension(R.dimen.app_icon_size);
        Rect bounds = new Rect(0, 0, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (backIndex >= 0 && backIndex < backs.size()) {
            drawLayer(canvas, backs.get(backIndex), bounds);
        }

        // The icon at the pack's scale about the centre, cut where the mask is opaque.
        Bitmap inner = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas innerCanvas = new Canvas(inner);
        int iconSize = (int) (size * scale);
        int offset = (size - iconSize) / 2;
        Rect oldBounds = new Rect(icon.getBounds());
        icon.setBounds(offset, offset, offset + iconSize, offset + iconSize);
        icon.draw(innerCanvas);
        icon.setBounds(oldBounds);
        if (mask instanceof BitmapDrawable) {
            innerCanvas.drawBitmap(((BitmapDrawable) mask).getBitmap(), null, bounds, maskPaint);
        }
        canvas.drawBitmap(inner, 0, 0, paint);
        inner.recycle();

        drawLayer(canvas, upon, bounds);
        canvas.setBitmap(null);
        return result;
    }

    private static void drawLayer(Canvas canvas, Drawable layer, Rect bounds) {
        if (layer != null) {
            layer.setBounds(bounds);
            layer.draw(canvas);
        }
    }

    private static void load(Context context, String iconPackage) {
        clear();
        Resources res = context.getResources();
        IconPackageLoader loader = IconManagerProvider.getInstance().getIconPackageLoader();
        if (loader.getIconBacks() != null) {
            for (String name : new ArrayList<String>(loader.getIconBacks())) {
                Drawable back = loadLayer(res, iconPackage, name);
                if (back != null) {
                    backs.add(back);
                }
            }
        }
        mask = loadLayer(res, iconPackage, loader.getIconMask());
        upon = loadLayer(res, iconPackage, loader.getIconUpon());
        String packScale = loader.getIconScale();
        if (!TextUtils.isEmpty(packScale)) {
            try {
                scale = Float.parseFloat(packScale);
            } catch (NumberFormatException e) {
                scale = 1f;
            }
        }
        loadedPack = iconPackage;
    }

    /**
     * A pack of files is read where the DIY screen unpacks it (the theme folder, as IconCache reads
     * its icons); an installed pack from its package.
     */
    private static Drawable loadLayer(Resources res, String iconPackage, String name) {
        if (IconPackUtils.isLoadableName(iconPackage)) {
            return IconPackUtils.loadIconPackDrawable(res, iconPackage, name, true);
        }
        return IconPackUtils.loadDrawable(res, iconPackage, name);
    }

    /**
     * Forgets the loaded pack's images, e.g. when another pack is applied.
     */
    public static synchronized void clear() {
        loadedPack = null;
        backs.clear();
        mask = null;
        upon = null;
        scale = 1f;
    }
}
