package unnamed;

import app.wd.launcher.DragActivity;
import app.wd.launcher.theme.ITheme;
import app.wd.launcher.theme.ThemeManager;
import app.wd.launcher.view.CustomFolderIcon;
import app.wd.launcher.view.FolderIcon;
import app.wd.launcher.view.GridFolderIcon;
import app.wd.launcher.view.ImgFolderIcon;

/**
 * Makes the folder icon in the style the current theme names: "custom" (the theme's own preview
 * positions), "image" (the icon pack's folder picture) or the 2x2 grid ("tilt_line", the default).
 */
public class FolderIconFactory {

    public static FolderIcon createFolderIcon(DragActivity activity) {
        ITheme theme = ThemeManager.getIns(activity).getCurrentTheme();
        String style = theme != null ? theme.getFolderStyle() : null;
        if ("custom".equals(style)) {
            return new CustomFolderIcon(activity);
        } else if ("image".equals(style)) {
            return new ImgFolderIcon(activity);
        }
        return new GridFolderIcon(activity);
    }
}
