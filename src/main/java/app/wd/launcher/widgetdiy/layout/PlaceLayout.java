/*
 * A single cell on an editing page that shows either an app icon or a widget preview image, plus a
 * delete button that can be shown or hidden. The constructor inflates the child layout and binds
 * the three public child views, and every setter relies on that having happened. Pressing delete
 * first asks the parent page to clear this cell, then removes the cell from that page.
 */
package app.wd.launcher.widgetdiy.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.wd.launcher.R;
import app.wd.launcher.view.BubbleTextView;
import app.wd.launcher.widgetdiy.PageLayout;

import unnamed.IconCache;

/**
 * 图标、控制布局
 */
public class PlaceLayout extends RelativeLayout implements View.OnClickListener {
    public BubbleTextView iconView;
    public ImageView widgetView;
    public ImageView deleteButton;

    public PlaceLayout(Context context) {
        this(context, null);
    }

    public PlaceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The children must be inflated into this view before the lookups below; otherwise
        // findViewById finds nothing and registering the click listener fails.
        inflate(context, R.layout.content_place, this);
        iconView = (BubbleTextView) findViewById(R.id.btv_icon);
        widgetView = (ImageView) findViewById(R.id.img_widget);
        deleteButton = (ImageView) findViewById(R.id.img_delete);
        deleteButton.setOnClickListener(this);
    }

    public void setIconDrawable(Drawable drawable) {
        iconView.setDrawable(drawable);
    }

    public void setIconSource(String iconSource, IconCache iconCache) {
        iconView.setDrawable(iconSource, iconCache);
    }

    /**
     * Widget mode hides the icon with GONE, so it takes no space. setIconDrawable and
     * setIconSource do not restore these visibilities, so a cell stays in widget mode once set.
     */
    public void setWidget(Bitmap bitmap) {
        iconView.setVisibility(GONE);
        widgetView.setVisibility(VISIBLE);
        widgetView.setImageBitmap(bitmap);
    }

    public void setDeletable(boolean deletable) {
        deleteButton.setVisibility(deletable ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_delete:
                // remove itself
                ViewParent parent = getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    // The page drops its own record of this cell before the view is detached from
                    // it.
                    PageLayout page = (PageLayout) parent;
                    page.clearView(this);
                    page.removeView(this);
                }
                break;
        }
    }
}
