/*
 * Places folder preview icons at positions taken from the current theme, or in a computed stack
 * when the theme lists no folder items. The constructor reads the theme once and sets
 * maxPreviewItems to the number of theme items. computeSlot maps each preview rank to one of those
 * items in reverse order. It then fills a PreviewSlot with that item's position, scale and alpha.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.util.AttributeSet;

import app.wd.launcher.theme.ITheme;
import app.wd.launcher.theme.IThemeParser;
import app.wd.launcher.theme.ThemeManager;

import java.util.ArrayList;

/**
 * Custom layout for the folder icon.
 */
public class CustomFolderIcon extends FolderIcon {
    /**
     * Theme and items are read only in the constructor, so a later theme change does not reach an
     * existing icon.
     */
    private ITheme theme;
    private ArrayList<IThemeParser.FolderItem> folderItems;

    public CustomFolderIcon(Context context) {
        this(context, null);
    }

    public CustomFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        previewStyle = "custom";

        theme = ThemeManager.getIns(context).getCurrentTheme();
        folderItems = theme.getFolderItems();

        if(!isFolderEmpty()) {
            maxPreviewItems = folderItems.size();
        }
    }

    @Override
    protected PreviewSlot computeSlot(int rank, PreviewSlot slot) {
        // Ranks map in reverse. With maxPreviewItems 3, rank 0 uses item 2 and rank 2 uses item 0.
        // A rank past the end, such as 4, clamps to item 0.
        int rank_ref = maxPreviewItems - rank - 1;
        if( rank_ref < 0) {
            rank_ref = 0;
        }

        float posX;
        float posY;
        float scale;
        int alpha;

        if(!isFolderEmpty()) {
            IThemeParser.FolderItem folderItem = folderItems.get(rank_ref);

            scale = folderItems.get(rank_ref).iconScale * previewScale * 1.4f;
            float tmpWidth = iconSize * scale;

            // iconX and iconY give the icon center as a fraction of innerSize, so half the scaled
            // width is subtracted. For example, innerSize 100, iconX 0.5, iconSize 40 and scale
            // 0.5 give a width of 20 and posX 40.
            posX = innerSize * folderItems.get(rank_ref).iconX - tmpWidth / 2;
            posY = innerSize * folderItems.get(rank_ref).iconY+ getPaddingTop() - tmpWidth / 2;

            alpha = folderItem.alpha;
        } else {
            // Fallback stack: rank 0 gives r 1, which means full size, no offset and alpha 0. The
            // last rank gives r 0, which means scale 0.65, an offset of ringWidth and alpha 80.
            float r = rank_ref * 1.0f / (maxPreviewItems - 1);
            float ps = 1.0f - 0.35f * (1.0f - r);
            float pbx = (1.0f - r) * ringWidth;
            float extraWidth = scaledSize * ps;
            float marginLeft = (1.0f - ps) * scaledSize;
            posX = pbx + marginLeft;
            posY = innerSize - (extraWidth + pbx + marginLeft) + getPaddingTop();
            scale = previewScale * ps;
            alpha = (int) ((1.0f - r) * 80);
        }

        // A passed-in slot is overwritten and returned instead of allocating a new one.
        if (slot == null) {
            return new PreviewSlot(posX, posY, scale, alpha);
        } else {
            slot.posX = posX;
            slot.posY = posY;
            slot.scale = scale;
            slot.alpha = alpha;
            return slot;
        }
    }

    private boolean isFolderEmpty() {
        return folderItems == null || folderItems.size() == 0;
    }
}
