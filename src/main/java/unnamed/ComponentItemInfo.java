package unnamed;

import android.content.ComponentName;

/**
 * Item identified by a component; componentName stays null unless a subclass or caller sets it.
 */
public class ComponentItemInfo extends ItemInfo {
    public ComponentName componentName;
}
