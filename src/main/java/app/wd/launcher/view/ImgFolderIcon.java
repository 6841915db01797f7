/*
 * Folder icon whose preview background is an image drawable. The constructor sets previewStyle to
 * "image", and the two overrides replace how the base FolderIcon fills its background view and
 * places preview items.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.wd.launcher.R;

import unnamed.IconPackUtils;

public class ImgFolderIcon extends FolderIcon{

    public ImgFolderIcon(Context context) {
        this(context, null);
    }

    public ImgFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewStyle = "image";
    }

    @Override
    protected void setFolderPreviewBackground(Context context){
        previewBackground = (ImageView)findViewById(R.id.preview_background);
        // The folder-style image is preferred and the plain folder drawable is the fallback; if
        // both are null the background view keeps whatever image it already had.
        Drawable folderBackground = IconPackUtils.getFolderStyleImageDrawable(context);
        if(folderBackground == null){
            folderBackground = IconPackUtils.getFolderDrawable(context);
            if(folderBackground!=null){
                previewBackground.setImageDrawable(folderBackground);
            }
        }else{
            previewBackground.setImageDrawable(folderBackground);
        }
    }

    // Every preview item gets the same centered slot.
    @Override
    protected PreviewSlot computeSlot(int index, PreviewSlot slot) {
        // The index and incoming slot are ignored; with innerSize 48 and top padding 4, the first
        // two arguments are 24 and 28.
        return new PreviewSlot(innerSize/2, innerSize/2+getPaddingTop(), 0f, 0);
    }

}
