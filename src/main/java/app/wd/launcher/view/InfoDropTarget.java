/*
 * Drop target that opens the system app info screen for an app dragged onto it. onFinishInflate
 * records the normal text colors and sets up the cross-fading background. During a drag,
 * onDragStart decides visibility and resets the look, onDragEnter starts the hover fade and tint,
 * and onDragExit reverts them. acceptDrop extracts a component name, asks the launcher to show its
 * info, and reports the drop as not accepted.
 */
package app.wd.launcher.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.wd.launcher.R;
import app.wd.launcher.drawer.AppsCustomizePagedView;
import app.wd.launcher.drawer.DrawerAppsView;
import app.wd.launcher.screen.DrawerWorkspace;

import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.ComponentItemInfo;
import unnamed.DragListener.DragInfo;
import unnamed.DropTarget;
import unnamed.FolderInfo;

/**
 * Shows the app info target only while dragging from the app drawer; it stays hidden
 * for other drag sources and for folders dragged from the drawer workspace.
 */
public class InfoDropTarget extends ButtonDropTarget {

    private TransitionDrawable transitionDrawable;
    private ColorStateList normalTextColors;

    public InfoDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Saved before any hover tint is applied, so onDragStart and onDragExit can restore the
        // original colors.
        normalTextColors = getTextColors();

        hoverColor = getResources().getColor(R.color.info_target_hover_tint);

        // The cast requires the current drawable to be a TransitionDrawable or null; a null
        // drawable only disables the fade.
        transitionDrawable = (TransitionDrawable) getCurrentDrawable();
        if (transitionDrawable != null) {
            transitionDrawable.setCrossFadeEnabled(true);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !AppRegistry.getInstance().isLargeScreen()) {
            // In landscape mode, show the icon without text
            setText("");
        }
    }

    private boolean isDrawerView(DropTarget dragSource) {
        return dragSource instanceof DrawerAppsView ||
                dragSource instanceof DrawerWorkspace ||
                dragSource instanceof AppsCustomizePagedView;
    }

    private boolean isWorkspaceDrop(DropTarget dragSource, Object info) {
        return dragSource instanceof DrawerWorkspace && info instanceof FolderInfo;
    }

    @Override
    public boolean acceptDrop(DragInfo dragInfo) {
        final ComponentName componentName;
        // Apps carry the component in their launch intent, and component items store it directly.
        // Any other dragged object yields null, so no info screen opens.
        if (dragInfo.dragObject instanceof AppInfo) {
            componentName = ((AppInfo) dragInfo.dragObject).intent.getComponent();
        } else if (dragInfo.dragObject instanceof ComponentItemInfo) {
            componentName = ((ComponentItemInfo) dragInfo.dragObject).componentName;
        } else {
            componentName = null;
        }

        if (componentName != null) {
            launcher.showAppInfo(componentName);
        }

        // Cleanup of the drag view is not deferred, because the item is returned to its source
        // rather than kept here.
        dragInfo.deferDragViewCleanup = false;

        // The drop is always rejected so the item stays where it came from.
        return false;
    }

    @Override
    public void onDragStart(DropTarget dragSource, Object info, int dragAction) {
        // For example, a folder dragged from DrawerWorkspace passes isDrawerView but fails the
        // folder check, so the target is hidden.
        final boolean visible = isDrawerView(dragSource) && !isWorkspaceDrop(dragSource, info);
        active = visible;

        if (transitionDrawable != null) {
            transitionDrawable.resetTransition();
        }
        // Visibility is set on the parent, so the whole container around the button appears or
        // disappears, not just this view.
        setTextColor(normalTextColors);
        ((ViewGroup) getParent()).setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        active = false;
    }

    @Override
    public void onDragEnter(DragInfo dragInfo) {
        super.onDragEnter(dragInfo);

        if (transitionDrawable != null) {
            transitionDrawable.startTransition(transitionDuration);
        }
        setTextColor(hoverColor);
    }

    @Override
    public void onDragExit(DragInfo dragInfo) {
        super.onDragExit(dragInfo);

        // The fade and tint are reverted only when fromInside is false; otherwise the hover look
        // from onDragEnter is left in place.
        if (!dragInfo.fromInside) {
            if (transitionDrawable != null) {
                transitionDrawable.resetTransition();
            }
            setTextColor(normalTextColors);
        }
    }
}
