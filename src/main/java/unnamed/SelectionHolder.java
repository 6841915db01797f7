/*
 * Process-wide holder for a chosen list of items and a title, reached through one lazily created
 * instance. Callers store them with the setters and read them back with the getters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SelectionHolder {
    private static SelectionHolder instance;
    private static Object LOCK = new Object();

    private List<ItemInfo> items = new ArrayList<ItemInfo>();
    private CharSequence title;

    private SelectionHolder() {

    }

    public static SelectionHolder getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new SelectionHolder();
                }
            }
        }
        return instance;
    }

    public void clear() {
        items.clear();
    }

    /**
     * The old list is emptied in place before the new one is stored. Passing the list that is
     * already held leaves it empty.
     */
    public void setItems(List<ItemInfo> items) {
        this.items.clear();
        this.items = items;
    }

    /**
     * The title is kept separately from the list, and clear() leaves it unchanged.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    public List<ItemInfo> getItems() {
        return items;
    }

}
