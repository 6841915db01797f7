package unnamed;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The launcher's widget host. Its id (1024) is the one LauncherProvider allocates widget ids
 * with, so the widgets stored in favorites belong to it.
 */
public class LauncherWidgetHost extends AppWidgetHost {

    public LauncherWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
}
