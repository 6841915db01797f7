/*
 * Holds one drawer section: items is created on the first addItem or addItems call and stays null
 * until then, while extraItems starts empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class AppGroup {
    
    public List<AppInfo> items;
    
    public List extraItems;
    
    public AppGroup() {
        extraItems = new ArrayList();
    }
    
    public void addItem(AppInfo item) {
        if (items == null) {
            items = new ArrayList();
        }
        items.add(item);
    }
    
    public void addItems(List<AppInfo> itemList) {
        if (items == null) {
            items = new ArrayList();
        }
        items.addAll(itemList);
    }
}
