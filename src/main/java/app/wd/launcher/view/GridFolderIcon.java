/*
 * A folder icon that previews up to four items in a 2×2 grid, with every slot at the same scale
 * and equal gaps between and around the slots.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.util.AttributeSet;

public class GridFolderIcon extends FolderIcon {

    public GridFolderIcon(Context context) {
        this(context, null);
    }

    public GridFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewStyle = "tilt_line";
        maxPreviewItems = 4;
    }

    @Override
    protected PreviewSlot computeSlot(int itemIndex, PreviewSlot v) {
        float slotSize;
        float slotPadding;

        // Items are laid out in a 2x2 grid
        float scale = 0.45f*previewScale*1.4f;
        slotSize = iconSize * scale;
        slotPadding = (innerSize - 2 * slotSize) / 3;

        if (itemIndex > 3) {
            itemIndex = 3;
        }

        if(v==null)
            return new PreviewSlot(
                    (itemIndex % 2) * (slotSize + slotPadding) + slotPadding, (itemIndex / 2) * (slotSize + slotPadding) + slotPadding+getPaddingTop(), scale, 0);
        v.posX       =  (itemIndex % 2) * (slotSize + slotPadding) + slotPadding;
        v.posY       =  (itemIndex / 2) * (slotSize + slotPadding) + slotPadding+getPaddingTop();
        v.scale      =  scale;
        v.alpha      =0;
        return v;
    }
}
