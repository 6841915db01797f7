/*
 * Keeps a folder's apps in contents and tells every registered FolderListener of each change, in
 * registration order, after the list or title has been updated. Persisting adds the title to
 * ItemInfo's columns.
 */
package unnamed;

import android.content.ContentValues;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder (itemType 2). Its apps are the rows whose container is this folder's id.
 */
public class FolderInfo extends ItemInfo {

    public interface FolderListener {
        void refresh();

        void onItemAdded(AppInfo item);

        void onItemRemoved(AppInfo item);

        void onItemsChanged(List<AppInfo> items);

        void onFolderClosed();

        void setFolderName(CharSequence title);
    }

    /**
     * Editing this list directly, rather than through addItem, remove or clear, notifies no
     * listener.
     */
    public ArrayList<AppInfo> contents = new ArrayList<AppInfo>();
    public boolean locked;
    public boolean whiteTitle;
    private final ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();

    public FolderInfo() {
        itemType = 2;
    }

    public void addItem(AppInfo item) {
        contents.add(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemAdded(item);
        }
    }

    public void remove(AppInfo item) {
        // Listeners hear onItemRemoved even when the item was not in the list.
        contents.remove(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemRemoved(item);
        }
    }

    public void clear() {
        contents.clear();
        for (int i = 0; i < listeners.size(); i++) {
            // Listeners receive the emptied list itself, not a copy.
            listeners.get(i).onItemsChanged(contents);
        }
    }

    public void setTitle(CharSequence newTitle) {
        title = newTitle;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).setFolderName(newTitle);
        }
    }

    public void addListener(FolderListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FolderListener listener) {
        listeners.remove(listener);
    }

    /**
     * The folder's icon is the view bound to this item.
     */
    public void setFolderIcon(View folderIcon) {
        attachTo(folderIcon);
    }

    @Override
    public void addToContentValues(ContentValues values) {
        super.addToContentValues(values);
        // A null title is stored as a null column value.
        values.put("title", title != null ? title.toString() : null);
    }
}
