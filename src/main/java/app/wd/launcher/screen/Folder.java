package app.wd.launcher.screen;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.wd.launcher.DragActivity;
import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.drag.DragView;
import app.wd.launcher.view.FolderAddView;
import app.wd.launcher.view.FolderEditText;
import app.wd.launcher.view.FolderIcon;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.DeviceProfile;
import unnamed.DragController;
import unnamed.DragListener;
import unnamed.DropTarget;
import unnamed.FolderInfo;
import unnamed.ItemListHolder;

/**
 * The panel of an open folder, over the desktop: its editable name, its apps in a grid (a tap
 * opens one, a long press drags it out) and an add cell that opens FolderAddActivity.
 */
public class Folder extends LinearLayout implements FolderInfo.FolderListener, DropTarget,
        View.OnLongClickListener, TextView.OnEditorActionListener {
    /** Request code of FolderAddActivity, whose result the Launcher hands to onAppsChosen. */
    public static final int REQUEST_ADD_APPS = 14;

    private Launcher launcher;
    private DragController dragController;
    private FolderIcon folderIcon;
    private FolderInfo info;
    private FolderEditText nameView;
    private GridLayout content;
    private FolderAddView addView;
    private boolean destroyed;
    /** The app dragged out of this folder, until its drop completes. */
    private AppInfo dragItem;
    private int dragItemIndex;
    private boolean deferDropCompletion;
    private DragListener.DragInfo deferredDrop;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Folder create(DragActivity activity) {
        return (Folder) LayoutInflater.from(activity).inflate(R.layout.user_folder, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getContext() instanceof Launcher) {
            launcher = (Launcher) getContext();
        }
        nameView = (FolderEditText) findViewById(R.id.folder_name);
        nameView.setFolder(this);
        nameView.setOnEditorActionListener(this);
        content = (GridLayout) findViewById(R.id.folder_content);
        content.setColumnCount(AppRegistry.getInstance().getDeviceProfile().columnCount);
        addView = (FolderAddView) LayoutInflater.from(getContext()).inflate(R.layout.folder_add_cell, content, false);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseApps();
            }
        });
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setFolderIcon(FolderIcon folderIcon) {
        this.folderIcon = folderIcon;
    }

    public FolderInfo getInfo() {
        return info;
    }

    public void bind(FolderInfo info) {
        if (this.info != null) {
            this.info.removeListener(this);
        }
        this.info = info;
        info.addListener(this);
        nameView.setText(info.title);
        refresh();
    }

    /**
     * The apps' views in the folder's order, then the add cell.
     */
    @Override
    public void refresh() {
        content.removeAllViews();
        for (AppInfo app : info.contents) {
            addItemView(app, -1);
        }
        content.addView(addView, cellParams());
    }

    private GridLayout.LayoutParams cellParams() {
        DeviceProfile grid = AppRegistry.getInstance().getDeviceProfile();
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = grid.widthPx * 4 / 5 / grid.columnCount;
        lp.height = grid.iconOffsetTopPx + (int) (grid.iconSizePx * grid.shortcutScale) * 2;
        return lp;
    }

    private void addItemView(AppInfo app, int index) {
        if (launcher == null) {
            return;
        }
        View view = launcher.createItemView(app);
        view.setOnLongClickListener(this);
        content.addView(view, index, cellParams());
    }

    private View viewOf(AppInfo app) {
        for (int i = 0; i < getItemCount(); i++) {
            if (content.getChildAt(i).getTag() == app) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public void onItemAdded(AppInfo item) {
        addItemView(item, getItemCount());
    }

    @Override
    public void onItemRemoved(AppInfo item) {
        View view = viewOf(item);
        if (view != null) {
            content.removeView(view);
        }
    }

    @Override
    public void onItemsChanged(List<AppInfo> items) {
        refresh();
    }

    @Override
    public void onFolderClosed() {
    }

    @Override
    public void setFolderName(CharSequence title) {
        if (!nameView.hasFocus()) {
            nameView.setText(title);
        }
    }

    /**
     * The number of apps (the add cell not counted).
     */
    public int getItemCount() {
        return Math.max(0, content.getChildCount() - (addView.getParent() == content ? 1 : 0));
    }

    public View getItemAt(int index) {
        return content.getChildAt(index);
    }

    public ArrayList<View> getItemsInReadingOrder() {
        ArrayList<View> items = new ArrayList<View>();
        for (int i = 0; i < getItemCount(); i++) {
            items.add(content.getChildAt(i));
        }
        return items;
    }

    /** Hides the app's view, e.g. while its icon flies into the folder. */
    public void hideItem(AppInfo app) {
        View view = viewOf(app);
        if (view != null) {
            view.setVisibility(INVISIBLE);
        }
    }

    public void showItem(AppInfo app) {
        View view = viewOf(app);
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
    }

    public boolean isFull() {
        DeviceProfile grid = AppRegistry.getInstance().getDeviceProfile();
        return info.contents.size() >= grid.columnCount * grid.rowCount;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** The folder was deleted: it takes no more apps. */
    public void setDestroyed() {
        destroyed = true;
        close();
    }

    public boolean isDragLocked() {
        return info.locked;
    }

    public boolean isOpen() {
        return getParent() != null;
    }

    /**
     * An app was dropped on the folder's icon: the panel closes so that the icon shows it land.
     */
    public void notifyDrop() {
        close();
    }

    /**
     * Shows the panel centred over the desktop.
     */
    public void open() {
        if (isOpen() || launcher == null) {
            return;
        }
        nameView.setText(info.title);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
        launcher.getDragLayer().addView(this, lp);
    }

    public void close() {
        if (!isOpen()) {
            return;
        }
        commitTitle(true);
        ((android.view.ViewGroup) getParent()).removeView(this);
        if (folderIcon != null) {
            folderIcon.onFolderClosed();
        }
    }

    /**
     * Saves the name typed in the name field as the folder's title.
     *
     * @param hideKeyboard also hide the soft keyboard and leave the field
     */
    public void commitTitle(boolean hideKeyboard) {
        CharSequence title = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            title = getContext().getString(R.string.folder_name);
        }
        if (!title.toString().equals(String.valueOf(info.title))) {
            info.setTitle(title);
            LauncherModel.updateItem(getContext(), info, "commitTitle");
        }
        if (hideKeyboard) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameView.getWindowToken(), 0);
            nameView.clearFocus();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            commitTitle(true);
            return true;
        }
        return false;
    }

    /**
     * The add cell: FolderAddActivity shows the apps, this folder's checked.
     */
    private void chooseApps() {
        commitTitle(true);
        // A copy: the holder clears the list it held when it is handed the next one.
        ItemListHolder.getInstance().setItems(new ArrayList<AppInfo>(info.contents));
        launcher.setFolderAddingApps(this);
        launcher.startActivityForResult(new Intent(launcher, app.wd.launcher.folder.FolderAddActivity.class), REQUEST_ADD_APPS);
    }

    /**
     * FolderAddActivity's result: the folder holds the chosen apps. Apps no longer chosen leave
     * it (and the database); new ones are added as the folder's own copies.
     */
    public void onAppsChosen(List<? extends unnamed.ItemInfo> chosen) {
        for (AppInfo app : new ArrayList<AppInfo>(info.contents)) {
            app.container = info.id;
            if (!chosen.contains(app)) {
                info.remove(app);
                LauncherModel.deleteItem(getContext(), app);
            }
        }
        for (unnamed.ItemInfo item : chosen) {
            if (!info.contents.contains(item) && item instanceof AppInfo) {
                AppInfo copy = ((AppInfo) item).copyAs(0);
                copy.container = info.id;
                info.addItem(copy);
                LauncherModel.addItem(getContext(), copy);
            }
        }
    }

    /**
     * Restores the container of the folder's apps, which FolderAddActivity resets.
     */
    public void onChooseAppsCancelled() {
        for (AppInfo app : info.contents) {
            app.container = info.id;
        }
    }

    // Dragging an app out of the folder.

    @Override
    public boolean onLongClick(View v) {
        if (!(v.getTag() instanceof AppInfo) || dragController == null || launcher == null
                || !launcher.isDraggingEnabled()) {
            return false;
        }
        dragItem = (AppInfo) v.getTag();
        dragItemIndex = info.contents.indexOf(dragItem);
        v.setPressed(false);
        dragController.startDrag(v, Workspace.createDragBitmap(v), this, dragItem,
                DragController.DRAG_MODE_MOVE, null, 1f);
        // The app leaves the folder while it is dragged; a drop that fails puts it back.
        info.remove(dragItem);
        close();
        return true;
    }

    @Override
    public void onDrop(View target, DragListener.DragInfo d, boolean isFling, boolean success) {
        if (deferDropCompletion) {
            deferDropCompletion = false;
            deferredDrop = d;
            return;
        }
        if (dragItem == null) {
            return;
        }
        AppInfo app = dragItem;
        dragItem = null;
        if (success) {
            return;
        }
        app.container = info.id;
        info.contents.add(Math.min(Math.max(0, dragItemIndex), info.contents.size()), app);
        refresh();
        folderIcon.onItemAdded(app);
        if (d.dragView != null && d.dropEnabled) {
            final DragView dragView = d.dragView;
            launcher.getDragLayer().animateViewIntoPosition(dragView, folderIcon, new Runnable() {
                @Override
                public void run() {
                    dragController.finishDrag(dragView);
                }
            });
        }
    }

    /**
     * The drop target ends this drag's drop itself, through onUninstallFinished.
     */
    public void deferDropCompletion() {
        deferDropCompletion = true;
    }

    /**
     * The uninstall a drop started has ended: the app stays out when it is gone, else it comes
     * back into the folder.
     */
    public void onUninstallFinished(boolean success) {
        deferDropCompletion = false;
        if (deferredDrop != null) {
            DragListener.DragInfo d = deferredDrop;
            deferredDrop = null;
            d.dropEnabled = false;
            onDrop(null, d, false, success);
        }
    }

    @Override
    public void onDragExit() {
    }

    @Override
    public boolean acceptsDrop() {
        return true;
    }

    @Override
    public void onDragFinished() {
    }
}
