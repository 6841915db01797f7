package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.wd.launcher.theme.DiyThemeParser;

/**
 * Presenter of the installed themes: lists the DIY themes kept in the app's theme folder, applies
 * one through the launcher's remote service, and in delete mode removes the chosen ones.
 */
public class ThemeLoadController {

    private static final String TAG = ThemeLoadController.class.getSimpleName();

    private final Context context;
    private final DiyThemeHistoryFragment view;
    private final Set<String> chosen = new HashSet<>();
    private boolean deleteMode;
    private LauncherService remoteService;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = LauncherService.LauncherServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    };

    public ThemeLoadController(Context context, DiyThemeHistoryFragment view) {
        this.context = context;
        this.view = view;
        view.setPresenter(this);
    }

    public void start() {
        Intent intent = new Intent("app.wd.launcher.remote_service");
        intent.setPackage("app.wd.launcher");
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        view.showThemes(loadThemes());
    }

    public void stop() {
        context.unbindService(serviceConnection);
    }

    /**
     * A folder of the theme folder is a DIY theme when it holds a theme's config and desktop layout
     * (icon packs lie there too).
     */
    private List<String> loadThemes() {
        List<String> themes = new ArrayList<>();
        String[] names = new File(ThemePaths.getInternalThemeDir()).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (new DiyThemeParser(context, name, false).exists()) {
                    themes.add(name);
                }
            }
        }
        return themes;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public boolean isChosen(String theme) {
        return chosen.contains(theme);
    }

    /**
     * In delete mode a tap chooses or unchooses the theme; otherwise it applies it and shows the
     * launcher.
     */
    public void onThemeClick(String theme) {
        if (deleteMode) {
            if (!chosen.remove(theme)) {
                chosen.add(theme);
            }
            view.refresh();
            return;
        }
        try {
            if (remoteService != null) {
                remoteService.applyTheme(theme);
                Intent intent = new Intent("app.wd.launcher.action.MAIN");
                intent.setPackage("app.wd.launcher");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (RemoteException e) {
            Logger.logInfo(TAG, e.toString());
        }
    }

    /**
     * The delete action enters delete mode; the next one removes the chosen themes and leaves it.
     */
    public void toggleStateAndNotify() {
        if (deleteMode) {
            for (String theme : chosen) {
                try {
                    FileUtils.deleteRecursively(new File(ThemePaths.getInternalThemeDir(), theme));
                } catch (IOException e) {
                    Logger.logInfo(TAG, e.toString());
                }
            }
            chosen.clear();
        }
        deleteMode = !deleteMode;
        view.showThemes(loadThemes());
    }
}
