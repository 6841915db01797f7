package app.wd.launcher.screen;

import android.appwidget.AppWidgetHostView;

import app.wd.launcher.Launcher;

import unnamed.AppRegistry;
import unnamed.DeviceProfile;

/**
 * Tells app widgets the size of the cells they take on the desktop.
 */
public class AppWidgetResizeFrame {

    /**
     * Reports spanX x spanY cells of the desktop pages, in dp, as the widget's size (the same in
     * both orientations).
     */
    public static void updateWidgetSize(AppWidgetHostView widgetView, Launcher launcher, int spanX, int spanY) {
        int cellWidth = 0;
        int cellHeight = 0;
        Workspace workspace = launcher.getWorkspace();
        if (workspace != null && workspace.getPageCount() > 0) {
            CellLayout page = (CellLayout) workspace.getPageAt(0);
            cellWidth = page.getCellWidth();
            cellHeight = page.getCellHeight();
        }
        if (cellWidth <= 0 || cellHeight <= 0) {
            // Not measured yet: the display divided by the grid.
            DeviceProfile grid = AppRegistry.getInstance().getDeviceProfile();
            cellWidth = grid.widthPx / grid.columnCount;
            cellHeight = grid.heightPx / grid.rowCount;
        }
        float density = launcher.getResources().getDisplayMetrics().density;
        int width = (int) (spanX * cellWidth / density);
        int height = (int) (spanY * cellHeight / density);
        widgetView.updateAppWidgetSize(null, width, height, width, height);
    }
}
