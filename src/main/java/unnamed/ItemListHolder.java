/*
 * Process-wide holder for a list of items, reached through a lazily created single instance.
 * Callers replace the whole list with setItems and read it back with getItems.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemListHolder {
    private static ItemListHolder instance;
    private static Object LOCK = new Object();

    private List<? extends ItemInfo> items = new ArrayList<ItemInfo>();

    private ItemListHolder() {
    }

    public static ItemListHolder getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ItemListHolder();
                }
            }
        }
        return instance;
    }

    public void clear() {
        items.clear();
    }

    /**
     * The old list is emptied in place before the new one is stored, so anyone still holding it
     * sees it empty. Passing the list that is already held empties that list.
     */
    public void setItems(List<? extends ItemInfo> items) {
        this.items.clear();
        this.items = items;
    }

    public List<? extends ItemInfo>  getItems() {
        return items;
    }

}
