/*
 * Tests the theme engine through the remote launcher service, used the way the theme screens use
 * it. A test installs theme or icon-pack packages, or writes theme folders under files/theme. It
 * then binds the service and applies a theme or icon pack. Next it runs the queued wallpaper
 * service and reloads the theme as the launcher does on resume. The ThemeManager,
 * IconPackageLoader, ThemeNotificationObserver and ServiceConnector singletons are cleared before
 * each test. Later tests start a full Launcher activity, apply themes, then pause and resume it,
 * and compare the grid, dock, label colour, items and icon pixels. The last test draws the live
 * wallpaper into a shadow surface.
 */
package app.wd.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.wd.launcher.Launcher;
import app.wd.launcher.TestPhone;
import app.wd.launcher.observer.ThemeNotificationObserver;
import app.wd.launcher.screen.CellLayout;
import app.wd.launcher.theme.service.LivewallService;
import app.wd.launcher.theme.service.ServiceConnector;
import app.wd.launcher.theme.wallpaper.WallPaperService;
import unnamed.ActionIconInfo;
import unnamed.DiyWidgetInfo;
import unnamed.FolderInfo;
import unnamed.IconPackUtils;
import unnamed.ItemInfo;
import unnamed.IconPackageLoader;
import unnamed.LauncherPrefs;
import unnamed.LauncherService;

/**
 * The theme engine (current theme, applying themes through the remote service, icon
 * packs, wallpaper and live wallpaper).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeEngineTest {
    /**
     * THEME_RED is the expected centre colour of the sample theme's wallpaper and of the zip
     * theme's wallpaper.png. DEFAULT_BLUE is the expected centre colour of the launcher's own
     * wallpaper.
     */
    private static final int THEME_RED = 0xFFC0392B;
    private static final int DEFAULT_BLUE = 0xFF1F4E79;
    private final Application app = RuntimeEnvironment.getApplication();
    private LauncherService service;

    @Before
    public void setUp() throws Exception {
        // The app's singletons outlive a test in Robolectric's sandbox; each test is a new phone.
        ReflectionHelpers.setStaticField(ThemeManager.class, "sSelf", null);
        ReflectionHelpers.setStaticField(IconPackageLoader.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ThemeNotificationObserver.class, "instance", null);
        ReflectionHelpers.setStaticField(ServiceConnector.class, "sSelf", null);
        // Cached icon-pack drawables would otherwise survive from an earlier test's pack.
        IconPackUtils.clearCache();
        // Rebuilds ThemeManager for this test's application, so the helpers below find one bound
        // to it.
        ThemeManager.getIns(app);
    }

    @After
    public void tearDown() {
        // The next test's app makes its own.
        ReflectionHelpers.setStaticField(ThemeManager.class, "sSelf", null);
        // Only two singletons are cleared here; setUp clears all four again before the next test.
        ReflectionHelpers.setStaticField(IconPackageLoader.class, "sInstance", null);
    }

    /** Binds the remote service as the theme screens do (ServiceConnector). */
    private LauncherService bind() {
        // TestPhone prepares the remote service, then ServiceConnector binds to it. The connection
        // is delivered on the main looper, so the looper must idle before getService can return
        // the bound service.
        TestPhone.bindRemoteService(app);
        ServiceConnector.getIns(app).bind(null);
        shadowOf(Looper.getMainLooper()).idle();
        return ServiceConnector.getIns(app).getService();
    }

    /** Runs the wallpaper changes the service asked for; returns the wallpaper's centre colour. */
    private int applyWallpaper() {
        Intent started;
        // Drains every started-service intent. Only those aimed at WallPaperService are run,
        // synchronously; the rest, such as bind requests, are dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(WallPaperService.class.getName())) {
                Robolectric.buildIntentService(WallPaperService.class, started).create().handleIntent();
            }
        }
        // Reads the system wallpaper back from the shadow. When none was set the result is 0,
        // which the tests for refused or wallpaper-less themes expect.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        return wallpaper == null ? 0 : wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
    }

    /** What the Launcher does on resume: take a changed theme and read its icon pack. */
    private ITheme reloadTheme() throws InterruptedException {
        ThemeManager themes = ThemeManager.getIns(app);
        // The assert requires handleChangeThemeRequest to report a change; if it does not, the
        // test fails here before any reload.
        assertTrue(themes.handleChangeThemeRequest());
        themes.initCurrentTheme();
        // loadIcon signals completion by posting to the handler. The latch counts down on the
        // first message of any kind.
        final CountDownLatch loaded = new CountDownLatch(1);
        themes.loadIcon(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                loaded.countDown();
            }
        });
        // Runs up to 100 rounds. Each round advances the main looper by 50 ms and sleeps 20 ms of
        // real time so background loading can post its message. That gives about 2 s of wall time
        // before the assert below fails.
        for (int i = 0; i < 100 && loaded.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(0, loaded.getCount());
        return themes.getCurrentTheme();
    }

    /**
     * Creates the parent folders and writes the text as UTF-8, replacing any earlier file with the
     * same name.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Writes an 8x8 PNG of a single colour. PNG is lossless, so the quality value 100 is ignored,
     * but the API requires one.
     */
    private static void writePng(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void applyingAnApkThemeSetsItsWallpaperIconPackAndGrid() throws Exception {
        // Builds and installs the sample theme package, so the service can read its resources.
        ThemePackages.install("theme-apk", ThemePackages.THEME);
        service = bind();
        service.applyTheme(ThemePackages.THEME);

        assertEquals(THEME_RED, applyWallpaper());
        // An APK theme sets both the current theme and the icon pack to its own package name.
        assertEquals(ThemePackages.THEME, service.getCurrentTheme());
        assertEquals(ThemePackages.THEME, service.getIconPack());
        ITheme theme = reloadTheme();
        // The grid and dock values come from the theme package's resources: 5 columns and 4 dock
        // slots. The icon back set and the 0.7 scale reach LauncherPrefs only after the reload.
        assertEquals(5, theme.getSpanX());
        assertEquals(4, theme.getDockNum());
        assertEquals(new HashSet<>(Arrays.asList("iconback")), LauncherPrefs.getIconBack(app));
        assertEquals(0.7f, LauncherPrefs.getIconScale(app), 0.001f);
        assertNotNull(IconPackUtils.getBackDrawable(app, 0));
    }

    @Test
    public void applyingAZipThemeSetsItsWallpaperAndLeavesTheIconsToTheTheme() throws Exception {
        // A folder theme lives under files/theme in a folder named by its id, and its config is a
        // resources XML.
        File dir = new File(app.getFilesDir(), "theme/layout_sample");
        write(new File(dir, "theme_config.xml"), "<resources><integer name=\"spanX\">3</integer>"
                + "<integer name=\"spanY\">4</integer><string name=\"icon_pack\">layout_sample</string></resources>");
        writePng(new File(dir, "wallpaper.png"), THEME_RED);
        writePng(new File(dir, "iconback.png"), Color.GREEN);
        service = bind();
        service.applyTheme("layout_sample");

        assertEquals(THEME_RED, applyWallpaper());
        // The config names layout_sample as its icon_pack, yet the service records no icon pack.
        // The theme's own iconback image loads instead, and isUsingIconPack stays false.
        assertEquals("", service.getIconPack());
        ITheme theme = reloadTheme();
        assertEquals(3, theme.getSpanX());
        assertNotNull(theme.loadItemDrawable("iconback", true));
        assertFalse(ThemeManager.getIns(app).isUsingIconPack());
    }

    @Test
    public void applyingAnIconPackMapsItsIconsAndLayers() throws Exception {
        ThemePackages.install("iconpack-apk", ThemePackages.ICON_PACK);
        TestPhone.installApps(app);
        service = bind();
        // With no theme set yet, an empty first argument leaves the launcher's own id as the
        // current theme, as the next asserts show.
        service.setIconPack("", ThemePackages.ICON_PACK);

        assertEquals(ThemePackages.ICON_PACK, service.getIconPack());
        assertEquals("app.wd.launcher", service.getCurrentTheme());
        reloadTheme();
        // The pack's mask, upon layer and 0.85 scale land in LauncherPrefs. The loader's component
        // map sends the Gallery activity to the drawable name app_icon.
        assertEquals("pack_mask", LauncherPrefs.getIconMask(app));
        assertEquals("pack_upon", LauncherPrefs.getIconUpon(app));
        assertEquals(0.85f, LauncherPrefs.getIconScale(app), 0.001f);
        assertEquals("app_icon", IconPackageLoader.getInstance(app).getComponentDrawables()
                .get(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity")));
        assertNotNull(IconPackUtils.getMaskDrawable(app));
    }

    @Test
    public void applyingTheDefaultThemeUsesTheLaunchersOwnValuesAndWallpaper() throws Exception {
        service = bind();
        // The default theme id is the launcher's own package, so its values come from the
        // launcher's resources.
        service.applyTheme("app.wd.launcher");

        assertEquals(DEFAULT_BLUE, applyWallpaper());
        ITheme theme = reloadTheme();
        // The default grid is 4 by 5, with the dock shown and white labels. isDefaultTheme
        // confirms that the id matched.
        assertEquals(4, theme.getSpanX());
        assertEquals(5, theme.getSpanY());
        assertTrue(theme.isDockShow());
        assertEquals(Color.WHITE, theme.getFontColor());
        assertTrue(ThemeManager.getIns(app).isDefaultTheme());
    }

    @Test
    public void binderQueriesAnswerFromTheStoredState() throws Exception {
        ThemePackages.install("theme-apk", ThemePackages.THEME);
        service = bind();
        // Before any apply, the current theme is empty while the default theme is the launcher's
        // package. The installed list holds only the package that ThemePackages gave the theme
        // activity and its intent filter.
        assertEquals("", service.getCurrentTheme());
        assertEquals("app.wd.launcher", service.getDefaultTheme());
        assertEquals(Arrays.asList(ThemePackages.THEME), service.getInstalledApkThemes());

        service.setIconPack("", "mypack");
        assertEquals("mypack", service.getIconPack());
        // setIconPack keeps a theme that is already set
        service.applyTheme("diy_mine");
        service.setIconPack("", "otherpack");
        // The second setIconPack leaves diy_mine as the current theme instead of replacing it.
        assertEquals("diy_mine", service.getCurrentTheme());
    }

    @Test
    public void aClientThatDiesStartsTheLockersService() throws Exception {
        // A one-slot array lets the anonymous Binder hand out the death recipient. Overriding
        // linkToDeath lets the test fire the recipient by hand.
        final IBinder.DeathRecipient[] watcher = new IBinder.DeathRecipient[1];
        Binder locker = new Binder() {
            @Override
            public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
                watcher[0] = recipient;
            }
        };
        // Registers the locker binder as the service's callback, which links it to death and fills
        // watcher[0].
        bind().setCallback(locker);
        // Drains the services started so far, so the next one read is the one started because of
        // the death.
        while (shadowOf(app).getNextStartedService() != null) {
            // the bind request
        }
        // Host part: the locker's process goes away.
        watcher[0].binderDied();
        // binderDied must start exactly this service component of the locker app.
        assertEquals(new ComponentName("app.wd.locker.applocker", "com.cleanlocker.LockScreenService"),
                shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void applyThemeRefusesNamesThatLeaveTheThemeFolder() throws Exception {
        service = bind();
        // Each name would step out of files/theme, nest inside it, or name the folder itself. None
        // of them may become current or change the wallpaper.
        for (String name : new String[] {"../x", "a/b", "..", "."}) {
            service.applyTheme(name);
        }
        assertEquals("", service.getCurrentTheme());
        // A result of 0 from applyWallpaper means no system wallpaper was set.
        assertEquals(0, applyWallpaper());
    }

    @Test
    public void aThemeWhoseIconPackIsMissingClearsTheIconPack() throws Exception {
        File dir = new File(app.getFilesDir(), "theme/diy_mine");
        // The theme names an icon pack that is not installed. Applying the theme therefore clears
        // the pack set just before.
        write(new File(dir, "theme_config.xml"), "<resources><string name=\"icon_pack\">diy_gone</string></resources>");
        service = bind();
        service.setIconPack("", "com.example.iconpack");
        service.applyTheme("diy_mine");
        assertEquals("", service.getIconPack());
    }

    @Test
    public void anIconPackThatIsNotInstalledFallsBackToThePlainIcons() throws Exception {
        // Stores an uninstalled pack as the current icon resource; reloading the theme drops it
        // back to empty.
        LauncherPrefs.setCurrentIconRes(app, "com.example.gone");
        reloadTheme();
        assertEquals("", LauncherPrefs.getCurrentIconRes(app));
        assertFalse(ThemeManager.getIns(app).isUsingIconPack());
    }

    @Test
    public void theThemeIdPicksTheParser() throws Exception {
        ThemePackages.install("theme-apk", ThemePackages.THEME);
        ThemePackages.install("iconpack-apk", ThemePackages.ICON_PACK);
        // Parser choice by id: an installed theme package or the launcher's own id give
        // ApkThemeParser, and an installed icon pack gives IconPackParser. Ids such as diy_x and
        // asset_theme_1 get their own parsers. An uninstalled id under the launcher's theme
        // package gives null, and everything else gives exactly ZipThemeParser.
        assertTrue(ThemeImpl.loadCurrentThemeParser(app, ThemePackages.THEME) instanceof ApkThemeParser);
        assertTrue(ThemeImpl.loadCurrentThemeParser(app, "app.wd.launcher") instanceof ApkThemeParser);
        assertNull(ThemeImpl.loadCurrentThemeParser(app, "app.wd.launcher.theme.gone"));
        assertTrue(ThemeImpl.loadCurrentThemeParser(app, ThemePackages.ICON_PACK) instanceof IconPackParser);
        assertTrue(ThemeImpl.loadCurrentThemeParser(app, "diy_x") instanceof DiyThemeParser);
        assertTrue(ThemeImpl.loadCurrentThemeParser(app, "asset_theme_1") instanceof AssertThemeParser);
        // Compares getClass instead of using instanceof, so a subclass of ZipThemeParser would
        // fail here.
        assertEquals(ZipThemeParser.class, ThemeImpl.loadCurrentThemeParser(app, "layout_x").getClass());
        assertEquals(ZipThemeParser.class, ThemeImpl.loadCurrentThemeParser(app, "com.example.gone").getClass());
    }

    @Test
    public void aThemeWithoutWallpaperLeavesTheWallpaper() throws Exception {
        // a theme package that has no drawable/wallpaper
        ThemePackages.install("iconpack-apk", "app.wd.launcher.theme.nowallpaper");
        service = bind();
        service.applyTheme("app.wd.launcher.theme.nowallpaper");
        // Applying the theme still records it as current but sets no system wallpaper, so the
        // centre colour reads 0.
        assertEquals(0, applyWallpaper());
        assertEquals("app.wd.launcher.theme.nowallpaper", service.getCurrentTheme());
    }

    /** Centre and corner colours of the Gallery icon on the first desktop page. */
    private static String galleryIcon(Launcher launcher) {
        // Returns the hex of the centre and top-left pixels, for example "ff8e44ad ff8e44ad" when
        // both match. An icon back can then show in the corner while the centre keeps the app
        // icon.
        Bitmap icon = galleryBitmap(launcher);
        return Integer.toHexString(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)) + " "
                + Integer.toHexString(icon.getPixel(0, 0));
    }

    private static Bitmap galleryBitmap(Launcher launcher) {
        // Gallery is the shortcut at cell (1,0) of screen 0. Its icon is the top compound
        // drawable, and it must be a BitmapDrawable or the cast fails.
        TextView gallery = (TextView) launcher.getWorkspace().getLayoutByScreenId(0)
                .getShortcutsAndWidgets().getChildAt(1, 0);
        return ((BitmapDrawable) gallery.getCompoundDrawables()[1]).getBitmap();
    }

    /** Comes back to the home screen and waits for the icons of the new theme. */
    private static String resumeAndWait(ActivityController<Launcher> home, String before) throws Exception {
        // Pausing and resuming makes the launcher take the new theme. The loop polls up to 100
        // times, 20 ms apart, until the icon reading differs from before. It returns the last
        // reading even if the icon never changed.
        home.pause().resume();
        String now = before;
        for (int i = 0; i < 100 && now.equals(before); i++) {
            Thread.sleep(20);
            TestPhone.idle();
            now = galleryIcon(home.get());
        }
        return now;
    }

    @Test
    public void theDesktopRedrawsWithTheAppliedIcons() throws Exception {
        TestPhone.freshInstall(app);
        ThemePackages.install("iconpack-apk", ThemePackages.ICON_PACK);
        ThemePackages.install("theme-apk", ThemePackages.THEME);
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        TestPhone.idle();
        // The icon before any theme; the test compares against it at the end, once the default
        // theme is back.
        String plain = galleryIcon(home.get());
        service = bind();

        service.setIconPack("", ThemePackages.ICON_PACK);
        // the pack's own Gallery icon
        assertEquals("ff8e44ad ff8e44ad", resumeAndWait(home, plain));
        service.applyTheme(ThemePackages.THEME);
        // the app's icon on the theme's icon back
        assertTrue(resumeAndWait(home, "ff8e44ad ff8e44ad").endsWith(" fff1c40f"));
        service.applyTheme("app.wd.launcher");
        // Passes the current themed reading as before, so the wait lasts until the icon changes
        // away from it.
        assertEquals(plain, resumeAndWait(home, galleryIcon(home.get())));
    }

    /** The launcher as the phone starts it, its desktop loaded. */
    private static ActivityController<Launcher> home() throws Exception {
        TestPhone.freshInstall(RuntimeEnvironment.getApplication());
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        TestPhone.idle();
        return home;
    }

    /** Back to the home screen after a theme was applied: the desktop is bound again. */
    private static Launcher back(ActivityController<Launcher> home, final int columns) throws Exception {
        // Pausing and resuming rebinds the desktop. The await then holds until page 0 has the
        // expected column count: 3 for GRID_3X4 and 4 for the default theme.
        final Launcher launcher = home.pause().resume().get();
        TestPhone.idle();
        TestPhone.await(() -> page(launcher, 0).getCountX() == columns);
        return launcher;
    }

    private static CellLayout page(Launcher launcher, long screen) {
        return launcher.getWorkspace().getLayoutByScreenId(screen);
    }

    private static ItemInfo item(Launcher launcher, long screen, int x, int y) {
        // The model item is the tag of the view found at cell (x, y).
        return (ItemInfo) page(launcher, screen).getShortcutsAndWidgets().getChildAt(x, y).getTag();
    }

    /** The titles of the desktop's and the dock's items. */
    private static List<String> shown(Launcher launcher) {
        List<String> titles = new ArrayList<>();
        for (CellLayout layout : launcher.getWorkspace().getWorkspaceAndHotseatCellLayouts()) {
            for (int i = 0; i < layout.getShortcutsAndWidgets().getChildCount(); i++) {
                Object tag = layout.getShortcutsAndWidgets().getChildAt(i).getTag();
                if (tag instanceof ItemInfo) {
                    // String.valueOf gives "null" for an item with no title, which is why the
                    // expected lists below contain "null". The list is sorted so comparisons
                    // ignore placement.
                    titles.add(String.valueOf(((ItemInfo) tag).title));
                }
            }
        }
        Collections.sort(titles);
        return titles;
    }

    private static String look(Launcher launcher) {
        CellLayout dock = launcher.getHotseat().getLayout();
        TextView label = (TextView) launcher.getHotseat().getAllAppsButton();
        // Also asserts that every text view on page 0 has the all-apps button label's colour, so
        // one label colour stands for all of them.
        for (int i = 0; i < page(launcher, 0).getShortcutsAndWidgets().getChildCount(); i++) {
            if (page(launcher, 0).getShortcutsAndWidgets().getChildAt(i) instanceof TextView) {
                assertEquals(label.getCurrentTextColor(),
                        ((TextView) page(launcher, 0).getShortcutsAndWidgets().getChildAt(i)).getCurrentTextColor());
            }
        }
        // Builds a summary string, for example "3x4 dock 3 button 1 label ff00ff00". It holds page
        // 0's columns and rows, then the dock columns (or 0 when the hotseat is hidden), then the
        // all-apps button's cell column, then the label colour in hex.
        return page(launcher, 0).getCountX() + "x" + page(launcher, 0).getCountY() + " dock " + (launcher.getHotseat().getVisibility() == android.view.View.VISIBLE ? dock.getCountX() : 0)
                + " button " + ((CellLayout.LayoutParams) launcher.getHotseat().getAllAppsButton().getLayoutParams()).cellX
                + " label " + Integer.toHexString(label.getCurrentTextColor());
    }

    /**
     * A grid config shared by two tests: 3 columns, 4 rows, 3 dock slots and the all-apps button
     * at slot 1.
     */
    private static final String GRID_3X4 = "<integer name=\"spanX\">3</integer><integer name=\"spanY\">4</integer>"
            + "<integer name=\"dock_num\">3</integer><integer name=\"dock_allapp_pos\">1</integer>";

    @Test
    public void anApkThemeGivesItsLookAndPutsItsLayoutOnACleanDesktop() throws Exception {
        ActivityController<Launcher> home = home();
        // Keeps only the four dock apps from the desktop titles, since those are the items
        // expected to survive the layout theme.
        List<String> dock = shown(home.get());
        dock.retainAll(Arrays.asList("Phone", "Contacts", "Messaging", "Browser"));
        ThemePackages.install("layout-apk", "app.wd.launcher.theme.layout");
        bind().applyTheme("app.wd.launcher.theme.layout");
        // Waits until page 0 shows the theme's 3 columns.
        Launcher launcher = back(home, 3);

        assertEquals("3x4 dock 3 button 1 label ff00ff00", look(launcher));
        // the apps of the desktop went; those of the dock stay, on the desktop where it has no room
        List<String> shown = new ArrayList<>(dock);
        // The theme's layout adds Calculator and two untitled items: the folder at (2,0) and a
        // widget on screen 1. The widget spans 2 cells and uses the assets provider name shown.
        shown.addAll(Arrays.asList("Calculator", "null", "null"));
        Collections.sort(shown);
        assertEquals(shown, shown(launcher));
        assertEquals("Calculator", item(launcher, 0, 0, 0).title);
        assertTrue(item(launcher, 0, 2, 0) instanceof FolderInfo);
        ItemInfo widget = item(launcher, 1, 0, 0);
        assertEquals("assets:widget/default_1", ((DiyWidgetInfo) widget).widgetProvider);
        assertEquals(2, widget.spanX);
    }

    @Test
    public void aZipThemesLayoutJoinsTheDesktopAndNoItemIsLost() throws Exception {
        File dir = new File(app.getFilesDir(), "theme/layout_tools");
        write(new File(dir, "theme_config.xml"), "<resources>" + GRID_3X4 + "</resources>");
        // The layout puts a Tools folder holding the clock at (0,0) of screen 0, and an action
        // icon of type 1 at (1,0).
        write(new File(dir, "theme_favorites.xml"), "<favorites xmlns:launcher=\"http://schemas.android.com/apk/res-auto\">"
                + "<category launcher:screen=\"0\" launcher:x=\"0\" launcher:y=\"0\" launcher:title=\"Tools\">"
                + "<favorite launcher:screen=\"0\" launcher:x=\"0\" launcher:y=\"0\" launcher:intent=\"#Intent;"
                + "component=com.android.deskclock/.DeskClock;end\"/></category>"
                + "<actionicon launcher:screen=\"0\" launcher:x=\"1\" launcher:y=\"0\" launcher:intent=\"intent:#Intent;"
                + "action=app.wd.launcher.action.OPEN_ACTION_ICON;i.type=1;end\"/></favorites>");
        ActivityController<Launcher> home = home();
        // Every item shown before must still be shown afterwards, plus the Tools folder and one
        // untitled item.
        List<String> before = shown(home.get());
        bind().applyTheme("layout_tools");
        Launcher launcher = back(home, 3);

        before.addAll(Arrays.asList("Tools", "null"));
        Collections.sort(before);
        assertEquals(before, shown(launcher));
        FolderInfo tools = (FolderInfo) item(launcher, 0, 0, 0);
        // The folder's first item takes its title from the clock component.
        assertEquals("Clock", tools.contents.get(0).title);
        assertEquals(1, ((ActionIconInfo) item(launcher, 0, 1, 0)).getType());
    }

    @Test
    public void theDefaultThemeBringsTheDefaultLookBack() throws Exception {
        // Uses the same grid as GRID_3X4 with a green font colour added and no icon_scale.
        write(new File(app.getFilesDir(), "theme/layout_small/theme_config.xml"), "<resources>" + GRID_3X4
                + "<color name=\"font_color\">#FF00FF00</color></resources>");
        ActivityController<Launcher> home = home();
        // The default look is recorded before any theme is applied.
        String defaults = look(home.get());
        Bitmap icon = galleryBitmap(home.get());
        service = bind();
        service.applyTheme("layout_small");
        assertEquals("3x4 dock 3 button 1 label ff00ff00", look(back(home, 3)));
        // no icon_scale: the icons keep their size
        assertTrue(icon.sameAs(galleryBitmap(home.get())));
        service.applyTheme("app.wd.launcher");
        // Waits until the grid is back to 4 columns; the whole look must then match the one
        // recorded at the start.
        assertEquals(defaults, look(back(home, 4)));
        assertEquals("4x5 dock 5 button 2 label ffffffff", defaults);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void liveWallpaperDrawsTheWallpaperScaledToTheWindow() {
        // setupService creates the service. The engine is created by hand because no wallpaper
        // host attaches one here.
        LivewallService service = Robolectric.setupService(LivewallService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        // Host part: the system would attach a surface to the engine before it becomes visible.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
        // Becoming visible is what makes the engine draw into the surface's canvas.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);

        // LEGACY graphics mode keeps the shadow canvas that records draw calls. visualize
        // therefore describes the drawing: the launcher's wallpaper scaled to a 320 x 470 window.
        Canvas canvas = ReflectionHelpers.getField(shadowOf(engine.getSurfaceHolder().getSurface()), "canvas");
        assertEquals("Bitmap for resource:app.wd.launcher:drawable/wallpaper scaled to 320 x 470",
                ShadowCanvas.visualize(canvas));
    }
}
