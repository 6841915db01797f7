package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A row presenter of up to four apps in one section by apps drawer.
 *
 */
public class AppRow {

    public boolean isHeader = false;

    public String title = null;

    public int headerIconRes = -1;

    public List<AppInfo> items;

    public List extras;

    public AppRow(boolean isHeader, String title, int headerIconRes) {
        this.isHeader = isHeader;
        this.title = title;
        this.headerIconRes = headerIconRes;
    }

    /**
     * Copies the given list into the row's own list, so later changes to the source list don't
     * reach the row.
     */
    public void setItems(List<AppInfo> items) {

        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);
    }
}
