/*
 * Renders launcher icons into square ARGB bitmaps of one shared size. For themed icons it also
 * composites a back layer, a mask cut-out and an upon layer, taken from the current theme or icon
 * pack. All state is static: the icon size is read from resources on the first render unless
 * setIconSize set it first, the theme layers stay cached until reset, and one Canvas with scratch
 * Rects is reused under a lock in renderThemedIcon. fitBitmap and the drawable factories build on
 * that size, while the view helpers map points between a view and one of its ancestors and scale
 * Rects.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;

import app.wd.launcher.R;
import app.wd.launcher.theme.ITheme;
import app.wd.launcher.theme.ThemeManager;

import java.util.ArrayList;

/**
 * Various utilities shared amongst the Launcher's classes.
 */
public final class IconRenderer {
    /**
     * -1 marks the size as not yet known; renderThemedIcon calls initResources while iconWidth
     * still holds it.
     */
    private static int iconWidth = -1;
    private static int iconHeight = -1;
    /**
     * Public size of every rendered bitmap and of drawables from createIconDrawable; it stays -1
     * until initResources or setIconSize runs.
     */
    public static int boundsWidth = -1;
    public static int boundsHeight = -1;

    /**
     * The four paints below get their blur, colours and colour filter in initResources.
     */
    private static final Paint blurPaint = new Paint();
    private static final Paint shadowPaint = new Paint();
    private static final Paint tintPaint = new Paint();
    private static final Paint dimPaint = new Paint();

    /**
     * savedBounds, canvasRect and iconRect are scratch values shared by every render, so they are
     * only consistent while the renderCanvas lock is held.
     */
    private static final Rect savedBounds = new Rect();
    private final static Canvas renderCanvas = new Canvas();
    private static final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private static final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    private static final Rect canvasRect = new Rect();
    private static final Rect iconRect = new Rect();

    /**
     * The back layer is drawn under the icon, the mask's opaque pixels are cut out of the icon,
     * and the upon layer is drawn on top; all three fill the whole canvas, while iconScale resizes
     * the icon inside them.
     */
    private static Drawable iconBackDrawable;
    private static Drawable iconMaskDrawable;
    private static Drawable iconUponDrawable;
    private static float iconScale;

    static {
        // Clears dithering and turns on bitmap filtering for everything drawn on the shared
        // canvas, whatever the paint says.
        renderCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Drops the cached theme layers and detaches their callbacks so the next render loads them
     * again from the current theme; iconScale goes back to 1.
     */
    public static void reset() {
        iconScale = 1.0f;
        if (iconBackDrawable != null) {
            iconBackDrawable.setCallback(null);
            iconBackDrawable = null;
        }
        if (iconMaskDrawable != null) {
            iconMaskDrawable.setCallback(null);
            iconMaskDrawable = null;
        }
        if (iconUponDrawable != null) {
            iconUponDrawable.setCallback(null);
            iconUponDrawable = null;
        }
    }

    /**
     * Wraps the bitmap with filtering on and bounds equal to the full icon bounds, so it lays out
     * at the rendered icon size.
     */
    public static Drawable createIconDrawable(Bitmap bitmap) {
        BitmapStateDrawable d = new BitmapStateDrawable(bitmap);
        d.setFilterBitmap(true);

        setIconBounds(d);
        return d;
    }

    public static Drawable createScaledIconDrawable(Bitmap bitmap, float scale) {
        BitmapStateDrawable d = new BitmapStateDrawable(bitmap);
        d.setFilterBitmap(true);

        setScaledIconBounds(d, scale);
        return d;
    }

    public static void setIconBounds(Drawable d) {
        d.setBounds(0, 0, boundsWidth, boundsHeight);

    }

    /**
     * Bounds are truncated: with 96-pixel bounds and scale 0.9 the drawable is 86 by 86.
     */
    public static void setScaledIconBounds(Drawable d, float scale) {
        d.setBounds(0, 0, (int) (boundsWidth * scale), (int) (boundsHeight * scale));

    }

    /**
     * Bitmaps larger than the bounds in both directions are cropped around the centre; any other
     * size mismatch is redrawn through renderIconNoBd, which fits it into the bounds and adds the
     * theme layers. For 120x110 with 96-pixel bounds the crop starts at (12, 7); a 120x80 bitmap
     * is rendered instead. The bounds must already be set by initResources or setIconSize.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, Context context) {
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        final int targetWidth = boundsWidth;
        final int targetHeight = boundsHeight;
        Bitmap ret = bitmap;
        if (bitmapWidth > targetWidth && bitmapHeight > targetHeight) {
            int newX = (bitmapWidth - targetWidth) / 2;
            int newY = (bitmapHeight - targetHeight) / 2;
            ret = Bitmap.createBitmap(bitmap, newX, newY, targetWidth, targetHeight);
        } else if (bitmapWidth != targetWidth || bitmapHeight != targetHeight) {
            final Resources resources = context.getResources();
            BitmapDrawable bd = new BitmapDrawable(resources, bitmap);
            ret = renderIconNoBd(bd, context, false);
        }
        return ret;
    }

    /**
     * Returns null for anything but a BitmapDrawable; no rendering is done.
     */
    public static Bitmap toBitmap(Drawable bd) {
        if (bd instanceof BitmapDrawable) {
            return ((BitmapDrawable) bd).getBitmap();
        }
        return null;
    }

    /**
     * Same as renderThemedIcon with icon effect 0.
     */
    public static Bitmap renderIconNoBd(Drawable d, Context context, boolean isIcon) {
        return renderThemedIcon(d, context, isIcon, 0);
    }


    /**
     * Draws the drawable into a bitmap of the icon bounds; unless isIcon is set,
     * the theme's mask, back and upon layers are applied too.
     */
    public static Bitmap renderThemedIcon(Drawable d, Context context, boolean isIcon, int iconEffect) {
        // The shared canvas and scratch Rects make the whole render a critical section, so every
        // caller of this method is serialised here.
        synchronized (IconRenderer.renderCanvas) {
            if (iconWidth == -1) {
                initResources(context);
            }

            // Runs even when isIcon is true; the layers it loads are then ignored below.
            loadThemeIcons(context, iconEffect);

            int drawableW = iconWidth;
            int drawableH = iconHeight;

            // A PaintDrawable gets the icon size as its intrinsic size, and a bitmap without
            // density is given the display density so its intrinsic size is scaled for the screen.
            if (d instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) d;
                painter.setIntrinsicWidth(drawableW);
                painter.setIntrinsicHeight(drawableH);
            } else if (d instanceof BitmapDrawable) {

                BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
                if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            // Keeps the aspect ratio inside the icon box by shrinking the shorter side: a 200x100
            // source in a 96-pixel box gives ratio 2.0 and a 96x48 drawable, while square or
            // sizeless sources keep the full box.
            final int sourceHeight = d.getIntrinsicHeight();
            final int sourceWidth = d.getIntrinsicWidth();
            if (sourceWidth > 0 && sourceHeight > 0) {
                final float ratio = sourceWidth / (float) sourceHeight;
                if (sourceWidth > sourceHeight) {
                    drawableH = (int) (drawableW / ratio);
                } else if (sourceHeight > sourceWidth) {
                    drawableW = (int) (drawableH * ratio);
                }
            }

            final int width = IconRenderer.boundsWidth;
            final int height = IconRenderer.boundsHeight;

            canvasRect.set(0, 0, width, height);

            // Raw icons keep their size and themed ones use iconScale. Continuing the example with
            // iconScale 0.8, the drawable becomes 76x38 and is centred at left 10, top 29 in the
            // 96-pixel canvas.
            float scaleTimes = isIcon ? 1.0f : iconScale;

            int drawableWidth = (int) (drawableW * scaleTimes);
            int drawableHeight = (int) (drawableH * scaleTimes);

            int drawableLeft = (width - drawableWidth) / 2;
            int drawableTop = (height - drawableHeight) / 2;

            iconRect.set(drawableLeft, drawableTop, drawableLeft + drawableWidth, drawableTop + drawableHeight);

            // A new bitmap is made on each call, so the caller owns the result.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = IconRenderer.renderCanvas;
            canvas.setBitmap(bitmap);


            Bitmap innerBitmap = null;
            // Without a mask, or for raw icons, nothing is drawn yet; the drawable is drawn after
            // the back layer further down.
            if (iconMaskDrawable == null || isIcon) {

            } else {
                // Bitmap-backed drawables are drawn straight from their bitmap into iconRect with
                // the filtering paint; others draw themselves there.
                if (d instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) d;
                    canvas.drawBitmap(bd.getBitmap(), null, iconRect, bitmapPaint);
                } else if (d instanceof BitmapStateDrawable) {
                    BitmapStateDrawable bd = (BitmapStateDrawable) d;
                    canvas.drawBitmap(bd.getBitmap(), null, iconRect, bitmapPaint);
                } else {
                    drawInIconRect(canvas, d);
                }

                // DST_OUT erases the icon wherever the mask bitmap is opaque, with the mask
                // stretched over the whole canvas. The cast requires the mask layer to be a
                // BitmapDrawable.
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                BitmapDrawable maskDrawable = (BitmapDrawable) iconMaskDrawable;
                Bitmap maskBitmap = maskDrawable.getBitmap();
                canvas.drawBitmap(maskBitmap, null, canvasRect, maskPaint);
                // the masked icon is drawn onto a fresh bitmap between the back and upon layers
                innerBitmap = bitmap;
                bitmap = BitmapDecoder.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
            }


            // The order matters: back layer first, then the icon, then the upon layer, so the icon
            // sits between them.
            if (!isIcon) {
                drawOverlay(canvas, iconBackDrawable);
            }


            if (innerBitmap != null) {
                canvas.drawBitmap(innerBitmap, 0, 0, bitmapPaint);
            } else {
                drawInIconRect(canvas, d);
            }

            if (!isIcon) {
                drawOverlay(canvas, iconUponDrawable);
            }
            // Detaches the result so the shared canvas keeps no reference to the returned bitmap.
            canvas.setBitmap(null);

            return bitmap;
        }
    }

    /**
     * Moves the drawable to iconRect only for the draw and then restores its earlier bounds, so
     * the caller's drawable keeps its own layout; savedBounds is only consistent under the render
     * lock.
     */
    private static void drawInIconRect(Canvas canvas, Drawable d) {
        if (d != null) {
            Rect oldBound = savedBounds;
            oldBound.set(d.getBounds());
            d.setBounds(iconRect);
            d.draw(canvas);
            d.setBounds(oldBound);
        }
    }

    /**
     * Stretches the layer over the whole canvas, and the new bounds stay set on the cached
     * drawable. Null layers are skipped.
     */
    private static void drawOverlay(Canvas canvas, Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(canvasRect);
            drawable.draw(canvas);
        }
    }

    /**
     * Maps pos in place from the descendant's coordinates outward through each parent: scroll is
     * removed, the view's transform matrix is applied and its left and top are added. The ancestor
     * itself is processed too, so the point ends in the ancestor's parent's space. With no
     * transforms or scroll, pos (5, 5) in a view at left 10 inside an ancestor at left 20 gives
     * (35, 5). Returns the product of every visited view's scaleX.
     */
    public static float mapPointToAncestor(View descendant,
                                           View ancestor,
                                           int[] pos,
                                           boolean includeRoot) {

        ArrayList<View> views = new ArrayList<View>();
        float[] mapPoint = new float[]{pos[0], pos[1]};
        View viewPointer = descendant;
        // Also stops at a null parent, so an ancestor that is not on the chain is still appended
        // and applied last.
        while (viewPointer != ancestor && viewPointer != null) {
            views.add(viewPointer);
            ViewParent vp = viewPointer.getParent();
            viewPointer = (View) vp;
        }
        views.add(ancestor);
        int childNum = views.size();
        float scale = 1f;
        for (int i = 0; i < childNum; i += 1) {
            View aView = views.get(i);
            // With includeRoot false, the descendant's own scroll stays in the point.
            if (!(aView == descendant && !includeRoot)) {
                mapPoint[0] -= aView.getScrollX();
                mapPoint[1] -= aView.getScrollY();
            }
            aView.getMatrix().mapPoints(mapPoint);
            mapPoint[0] += aView.getLeft();
            mapPoint[1] += aView.getTop();
            scale *= aView.getScaleX();
        }
        pos[0] = Math.round(mapPoint[0]);
        pos[1] = Math.round(mapPoint[1]);
        return scale;
    }

    /**
     * Reverse mapping: pos starts in the ancestor's own coordinates and walks down to the
     * descendant, adding each view's scroll, then subtracting the child's left and top and
     * applying the inverse of the child's matrix. Unlike mapPointToAncestor, the ancestor's
     * position and matrix are not used, and the returned scale multiplies the scaleX of the views
     * below the ancestor only.
     */
    public static float mapPointToAncestorMatrix(View descendant,
                                                 View ancestor,
                                                 int[] pos) {

        ArrayList<View> views = new ArrayList<View>();
        float[] mapPoint = new float[]{pos[0], pos[1]};
        View viewPointer = descendant;
        // There is no null check, so the ancestor must be on the descendant's parent chain.
        while (viewPointer != ancestor) {
            views.add(viewPointer);
            ViewParent vp = viewPointer.getParent();
            viewPointer = (View) vp;
        }
        views.add(ancestor);
        int childNum = views.size();
        float scale = 1f;
        Matrix tmp = new Matrix();
        // Index childNum - 1 is the ancestor and index 0 the descendant; the descendant's scroll
        // is added last, with no child to undo.
        for (int i = childNum - 1; i >= 0; i -= 1) {
            final View aView = views.get(i);
            View parent = null;
            if (i > 0) {
                parent = views.get(i - 1);
            }
            mapPoint[0] += aView.getScrollX();
            mapPoint[1] += aView.getScrollY();
            if (parent != null) {
                mapPoint[0] -= parent.getLeft();
                mapPoint[1] -= parent.getTop();
                parent.getMatrix().invert(tmp);
                tmp.mapPoints(mapPoint);
                scale *= parent.getScaleX();
            }


        }
        pos[0] = Math.round(mapPoint[0]);
        pos[1] = Math.round(mapPoint[1]);
        return scale;
    }


    /**
     * There are two sources. When the current icon resource setting is empty, the theme layers are
     * loaded once and cached until reset; otherwise they come from IconPackUtils and preferences
     * on every call. Returns whether the second path was taken.
     */
    private static boolean loadThemeIcons(Context context, int iconEffect) {
        final boolean isNormalIcon = !TextUtils.isEmpty(LauncherPrefs.getCurrentIconRes(context));
        if (!isNormalIcon) {
            if (iconBackDrawable == null) {
                ITheme theme = ThemeManager.getIns(context).getCurrentTheme();

                iconBackDrawable = theme.loadItemDrawable("iconback", true);
                iconMaskDrawable = theme.loadItemDrawable("iconmask", true);
                iconUponDrawable = theme.loadItemDrawable("iconupon", true);
                // A zip theme without icon_scale reads 0: the icons keep their size.
                iconScale = theme.getIconScale() > 0 ? theme.getIconScale() : 1.0f;
            }
        } else {
            iconBackDrawable = IconPackUtils.getBackDrawable(context, iconEffect);
            iconMaskDrawable = IconPackUtils.getMaskDrawable(context);
            iconUponDrawable = IconPackUtils.getUponDrawable(context);
            iconScale = LauncherPrefs.getIconScale(context);
        }
        return isNormalIcon;
    }

    /**
     * Icon size and bounds both come from app_icon_size, giving a square box. The blur radius is 5
     * dp converted to pixels, and the dim paint keeps 20% saturation at alpha 0x88 of 0xFF.
     */
    private static void initResources(Context context) {
        final Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        final float density = metrics.density;
        iconWidth = iconHeight = (int) resources.getDimension(R.dimen.app_icon_size);
        boundsWidth = boundsHeight = iconWidth;

        blurPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));
        shadowPaint.setColor(0xFFFFC300);
        tintPaint.setColor(0xFFFF8E00);

        final ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.2f);
        dimPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        dimPaint.setAlpha(0x88);
    }


    /**
     * Sets the icon box and bounds together; since iconWidth is then no longer -1, a later render
     * skips initResources.
     */
    public static void setIconSize(int size) {
        iconWidth = iconHeight = size;
        boundsWidth = boundsHeight = size;
    }

    /**
     * Each edge is multiplied and rounded by adding 0.5 before truncation, so left 3 at scale 1.5
     * becomes 5. Scale 1 leaves the Rect untouched.
     */
    public static void scaleRect(final Rect r, float scale) {
        if (scale != 1.0f) {
            r.left = (int) (r.left * scale + 0.5f);
            r.top = (int) (r.top * scale + 0.5f);
            r.right = (int) (r.right * scale + 0.5f);
            r.bottom = (int) (r.bottom * scale + 0.5f);
        }
    }

    /**
     * Scales about the centre instead of the origin: (0, 0, 10, 10) at scale 2 goes to (-5, -5, 5,
     * 5), then (-10, -10, 10, 10), then back to (-5, -5, 15, 15).
     */
    public static void scaleRectAroundCenter(final Rect r, float scale) {
        int cx = r.centerX();
        int cy = r.centerY();
        r.offset(-cx, -cy);
        IconRenderer.scaleRect(r, scale);
        r.offset(cx, cy);
    }

    public static int[] colors = new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
    public static int colorIndex = 0;
}
