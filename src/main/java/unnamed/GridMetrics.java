/*
 * A lazily created singleton that computes launcher grid sizes once from dimension resources and
 * the height of a 13sp label font. The first getInstance call fixes all values, and later
 * arguments are ignored. peekInstance returns null until that first call. The fields are public
 * and mutable, so callers may change them.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import app.wd.launcher.R;

/**
 * Singleton holding the launcher grid's cell, icon and margin sizes.
 */
public class GridMetrics {

    public boolean enabled = true;

    public int cellWidth;
    public int cellHeight;

    // icon size
    public int iconSize;
    public int iconSizeDefault;
    // screen cell count
    public int columnCount;
    public int rowCount;
    // padding
    public int paddingX;
    public int paddingY;
    public int edgeMargin;
    public int doubleEdgeMargin;

    private Context context;

    private static GridMetrics instance;

    /**
     * Not synchronized; concurrent first calls could each construct an instance.
     */
    public static GridMetrics getInstance(Context context, int screenWidth, int screenHeight) {
        if (instance == null) {
            instance = new GridMetrics(context, screenWidth, screenHeight);
        }
        return instance;
    }

    public static GridMetrics peekInstance() {
        return instance;
    }

    private GridMetrics(Context context, int screenWidth, int screenHeight) {
        this.context = context;
        Resources r = this.context.getResources();
        // text size
        int textSize = ScreenUtils2.spToPx(13f, r.getDisplayMetrics());

        edgeMargin = r.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);
        // Kept precomputed because it is twice the edge margin.
        doubleEdgeMargin = edgeMargin * 2;

        Paint p = new Paint();
        p.setTextSize(textSize);

        iconSize = r.getDimensionPixelSize(R.dimen.dynamic_grid_icon_size);
        Paint.FontMetrics fm = p.getFontMetrics();
        iconSizeDefault = r.getDimensionPixelSize(R.dimen.dynamic_grid_icon_size);

        // The icon plus the ceiling of the font's full height. For example, a 48 px icon with
        // bottom − top = 15.2 gives 48 + 16 = 64.
        cellHeight = (int) (iconSize + Math.ceil(fm.bottom - fm.top));
        // The icon plus four edge margins. For example, 48 + 4 × 8 = 80.
        cellWidth = iconSize + edgeMargin * 4;

        // default: 4 x 6
        rowCount = 4;
        columnCount = 6;
        paddingX = 0;
        paddingY = 0;
    }
}
