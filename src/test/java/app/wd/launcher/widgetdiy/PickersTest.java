/*
 * Robolectric tests for the per-widget layout picker with its Local and Online pages, the paged
 * grid of downloadable widgets, and the theme category screen for a photo. A stub server started
 * once for the class supplies lists and packages. setUp clears the download managers' static
 * instances before each test. Services the app starts are only queued under Robolectric, so
 * runServices drains the queue: downloads go to a fresh DownloadService each, everything else to
 * one DiyWidgetService that lives until tearDown, and then the main looper is idled. The width of
 * a widget's rendered image shows which layout is applied: 300dp by default, 260 for default_2,
 * 250 for clock_teal.
 */
package app.wd.launcher.widgetdiy;

import static app.wd.launcher.TestPhone.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import app.wd.download.providers.DownloadService;
import app.wd.launcher.R;
import app.wd.launcher.widgetdiy.provider.WidgetProviderSdcard;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;
import unnamed.AppConfig;
import unnamed.BaseRecyclerFragment;
import unnamed.DiyThemeInfo;
import unnamed.DownloadManager;
import unnamed.DownloadManager2;
import unnamed.ThemePaths;
import unnamed.WidgetDiyPrefs;

/**
 * Choosing a DIY widget's layout (local and online), the downloadable widgets and the DIY theme
 * covers for a photo, with the stand-in widget and cover servers.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Built on the first widget intent and reused by later ones, so the service keeps its state
     * across runServices calls within a test.
     */
    private ServiceController<DiyWidgetService> widgetService;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for all tests in the class.
        StubServer.start();
    }

    /** The download managers are process singletons: each test is a new process. */
    @Before
    public void setUp() {
        // Sets the static field named instance to null on each manager, so no manager state from
        // an earlier test carries over.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // External storage must report mounted for the widget and download folders under it to be
        // used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shadow can create bound widgets and return the views rendered into them.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        if (widgetService != null) {
            widgetService.destroy();
        }
    }

    private int dp(int dp) {
        // Rounds dp times screen density: at density 1.5, dp(300) is 450 pixels.
        return Math.round(dp * app.getResources().getDisplayMetrics().density);
    }

    /** Runs the services the app started: the widget service and the downloads. */
    private void runServices() {
        Intent intent;
        // Loops until the queue is empty, so services started by a command run in the same loop,
        // such as a widget update queued after a download.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(DownloadService.class.getName())) {
                // Each download intent gets its own service instance, started with flags 0 and
                // start id 1.
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            } else {
                if (widgetService == null) {
                    widgetService = Robolectric.buildService(DiyWidgetService.class).create();
                }
                widgetService.withIntent(intent).startCommand(0, 1);
            }
        }
        // Runs whatever the services posted to the main thread, such as the widget view update,
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int widgetWidth(int widgetId) {
        // The host image's bitmap width is the rendered width of the applied layout, in pixels.
        ImageView image = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.img_host);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getWidth();
    }

    /** The list of the pager's page, laid out. */
    private static RecyclerView list(FragmentActivity activity, Class<? extends BaseRecyclerFragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only a fragment of the wanted class that already has a view counts.
            if (page.isInstance(fragment) && fragment.getView() != null) {
                RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rcv_list);
                // A 2000-pixel height lays out every item, so each position has a view holder to
                // tap.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 2000);
                return list;
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static void tapItem(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // tapping an unlisted position fails here.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Where the Local page lists a preview. (Robolectric's AssetManager.list also names the files
     * of sub-folders, so the page lists more than the four previews of a phone.)
     */
    @SuppressWarnings("unchecked")
    private static int localPosition(WidgetActivity picker, String preview) {
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof unnamed.LocalWidgetFragment) {
                // Reads the page's private widgetPaths list by reflection; the index of the
                // preview is taken as its adapter position.
                int position = ((java.util.List<String>) ReflectionHelpers.getField(fragment, "widgetPaths")).indexOf(preview);
                assertTrue(preview + " listed", position >= 0);
                return position;
            }
        }
        throw new AssertionError("no Local page");
    }

    private WidgetActivity picker(int widgetId) {
        // Opens the picker for the widget id under the "appWidgetId" extra.
        return Robolectric.buildActivity(WidgetActivity.class, new Intent().putExtra("appWidgetId", widgetId)).setup().get();
    }

    @Test
    public void pickerAppliesLocalAndDownloadedLayoutsToBoundWidget() throws Exception {
        // Binding the widget queues the widget service, whose first render uses the 300dp default.
        int widgetId = widgets.createWidget(WidgetProviderSdcard.class, R.layout.widget_element_host);
        runServices();
        assertEquals(dp(300), widgetWidth(widgetId));

        // Local: the layouts in the app's assets, by their previews.
        WidgetActivity picker = picker(widgetId);
        RecyclerView local = list(picker, unnamed.LocalWidgetFragment.class);
        // The result names the layout without the .png of its preview, and the layout is copied
        // into the internal widget folder.
        tapItem(local, localPosition(picker, "assets:widget/default_2.png"));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("assets:widget/default_2", shadowOf(picker).getResultIntent().getStringExtra("widget"));
        assertTrue(new File(ThemePaths.getInternalWidgetDir(), "default_2/widget.xml").isFile());
        runServices();
        assertEquals(dp(260), widgetWidth(widgetId));

        // Online: the server's widgets; the chosen one is downloaded and unpacked into the widget folder.
        picker = picker(widgetId);
        ((ViewPager) picker.findViewById(R.id.vpg_entry)).setCurrentItem(1);
        // Idles so the pager builds the Online page before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final WidgetActivity online = picker;
        // The stub server lists three online widgets.
        await(() -> list(online, unnamed.OnlineWidgetFragment.class).getAdapter().getItemCount() == 3);
        tapItem(list(online, unnamed.OnlineWidgetFragment.class), 1);
        await(online::isFinishing);
        File unpacked = new File(AppConfig.widgetDir, "clock_teal");
        assertTrue(new File(unpacked, "widget.xml").isFile());
        // For this picker the stored layout is the unpacked folder's full path.
        assertEquals(unpacked.getPath(), WidgetDiyPrefs.getWidgetLayout(app, widgetId));
        assertEquals(Activity.RESULT_OK, shadowOf(online).getResultCode());
        runServices();
        assertEquals(dp(250), widgetWidth(widgetId));
    }

    @Test
    public void localRefreshListsNewLayoutsAndEndsTheRefresh() throws Exception {
        // Widget id 7 is never bound; the test only checks the stored layout.
        WidgetActivity picker = picker(7);
        RecyclerView local = list(picker, unnamed.LocalWidgetFragment.class);
        new File(AppConfig.widgetDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(AppConfig.widgetDir, "mine.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The list's parent is the page's SwipeRefreshLayout.
        android.support.v4.widget.SwipeRefreshLayout refresh = (android.support.v4.widget.SwipeRefreshLayout) ((View) local.getParent());
        refresh.setRefreshing(true);
        // No swipe is simulated: onRefresh is called directly on the Local page.
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof unnamed.LocalWidgetFragment) {
                ((BaseRecyclerFragment) fragment).onRefresh();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh spinner must be off once the reload is done.
        assertFalse(refresh.isRefreshing());
        // Laid out again so the reloaded list has view holders.
        local = list(picker, unnamed.LocalWidgetFragment.class);
        tapItem(local, localPosition(picker, "file://" + AppConfig.widgetDir + "/mine.png"));
        // Tapping the preview stores the layout as the PNG's path without its extension.
        assertEquals(new File(AppConfig.widgetDir, "mine").getPath(), WidgetDiyPrefs.getWidgetLayout(app, 7));
    }

    private app.wd.launcher.widgetdiy.widget.WidgetActivity downloadables(Intent intent) throws Exception {
        final app.wd.launcher.widgetdiy.widget.WidgetActivity activity =
                Robolectric.buildActivity(app.wd.launcher.widgetdiy.widget.WidgetActivity.class, intent).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.grd_albums);
        // The first page of the server's list has two widgets.
        await(() -> grid.getAdapter().getCount() == 2);
        // Scrolled to the end, the grid asks for the next page.
        activity.onScroll(grid, 0, 2, 2);
        activity.onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> grid.getAdapter().getCount() == 3);
        return activity;
    }

    @Test
    public void downloadableWidgetsPageAndReturnDownloadedWidget() throws Exception {
        final app.wd.launcher.widgetdiy.widget.WidgetActivity activity = downloadables(new Intent());
        // Position 2 is date_slate from the second page; its download runs in runServices before
        // the activity can finish.
        DiyEditorTest.tap(activity, 2);
        runServices();
        await(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("date_slate", result.getStringExtra("widget"));
        // The result carries the widget's size, 180 by 110 dp, in pixels.
        assertEquals(dp(180), result.getIntExtra("width", 0));
        assertEquals(dp(110), result.getIntExtra("height", 0));
        // Both the package and its preview stay in the DIY widget folder.
        assertTrue(new File(ThemePaths.getDiyWidgetDir(), "date_slate.zip").isFile());
        assertTrue(new File(ThemePaths.getDiyWidgetDir(), "date_slate.png").length() > 0);
    }

    @Test
    public void downloadableWidgetForWidgetIdIsUnpackedAndApplied() throws Exception {
        int widgetId = widgets.createWidget(WidgetProviderSdcard.class, R.layout.widget_element_host);
        runServices();
        final app.wd.launcher.widgetdiy.widget.WidgetActivity activity =
                downloadables(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        DiyEditorTest.tap(activity, 1);
        // The first run downloads and unpacks the package; the second below renders the widget
        // with the new layout.
        runServices();
        await(activity::isFinishing);
        // Here the stored layout is the bare widget name, unlike the full path stored by the
        // Online picker page.
        assertEquals("clock_teal", WidgetDiyPrefs.getWidgetLayout(app, widgetId));
        assertTrue(new File(ThemePaths.getInternalWidgetDir(), "clock_teal/widget.xml").isFile());
        runServices();
        assertEquals(dp(250), widgetWidth(widgetId));
    }

    @Test
    public void corruptCachedWidgetPackageIsDownloadedAgain() throws Exception {
        final app.wd.launcher.widgetdiy.widget.WidgetActivity activity = downloadables(new Intent());
        File zip = new File(ThemePaths.getDiyWidgetDir(), "clock_rose.zip");
        zip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(zip)) {
            // Six bytes that are not a valid package, beside a one-byte preview.
            out.write("broken".getBytes());
        }
        try (FileOutputStream out = new FileOutputStream(new File(zip.getParent(), "clock_rose.png"))) {
            out.write(1);
        }
        DiyEditorTest.tap(activity, 0);
        // The damaged cache is not used: the activity waits for a fresh download instead of
        // finishing.
        assertFalse(activity.isFinishing());
        runServices();
        await(activity::isFinishing);
        assertEquals("clock_rose", shadowOf(activity).getResultIntent().getStringExtra("widget"));
        // The package is no longer the six-byte one written above.
        assertNotEquals(6, zip.length());
    }

    private static ViewGroup tabs(AssortActivity activity) {
        // The tab views sit in the first child of the tabs view, so the child count is the number
        // of tabs.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
    }

    @Test
    public void categoriesListCoversForPhotoByTabAndOpenOne() throws Exception {
        Uri photo = Uri.parse("file:///sdcard/DCIM/photo.jpg");
        // A green main colour, 0x3a9a48 below the alpha byte, passed as the photo's colour.
        final AssortActivity activity = Robolectric.buildActivity(AssortActivity.class,
                new Intent().setData(photo).putExtra("major_color", 0xff3a9a48)).setup().get();
        // Waits for the titles from the server to make four tabs.
        await(() -> tabs(activity).getChildCount() == 4);
        assertEquals("Nature", ((android.widget.TextView) tabs(activity).getChildAt(3)).getText().toString());

        // The Nature tab: its covers, nearest the photo's green first.
        tabs(activity).getChildAt(3).performClick();
        // Idles so the pager's page switch and fragment creation run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vpg_entry)).getCurrentItem());
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vpg_entry);
        // The fragment may not exist yet, so currentList can return null until it does; the Nature
        // tab lists two covers.
        await(() -> currentList(activity, pager) != null && currentList(activity, pager).getAdapter().getItemCount() == 2);
        RecyclerView covers = currentList(activity, pager);
        tapItem(covers, 0);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DiyThemeApplyActivity.class.getName(), opened.getComponent().getClassName());
        // A "from" of 2 tells the apply screen where it was opened from.
        assertEquals(2, opened.getIntExtra("from", 0));
        // The theme data travels as one string that DiyThemeInfo.parse turns back into fields.
        DiyThemeInfo info = DiyThemeInfo.parse(opened.getStringExtra("theme_info_data"));
        assertEquals("Aurora", info.themeName);
        assertEquals("http://m.share-site.example/diy/Aurora/Aurora.zip", info.themeUrl);
        // The cover keeps the photo's Uri as its wallpaper.
        assertEquals(photo.toString(), info.wallpaper);
    }

    /** The list of the covers tab the pager shows. */
    private static RecyclerView currentList(AssortActivity activity, ViewPager pager) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        // Null until the pager has created and shown the page; callers wait instead of failing.
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rcv_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void categoriesFallBackToBuiltInTabsWhenTitlesFail() throws Exception {
        final AssortActivity activity = Robolectric.buildActivity(AssortActivity.class,
                new Intent().setData(Uri.parse("file:///sdcard/p.jpg"))).setup().get();
        // Waits for the server's four tabs first, so the fallback below replaces tabs that were
        // already loaded.
        await(() -> tabs(activity).getChildCount() == 4);
        // Calls the error handler directly with an empty VolleyError, as a failed title request
        // would.
        activity.onErrorResponse(new com.android.volley.VolleyError());
        shadowOf(Looper.getMainLooper()).idle();
        String[] titles = app.getResources().getStringArray(R.array.fragment_assort_tab_titles);
        // The tabs then come from the built-in title array, in its order.
        assertEquals(titles.length, tabs(activity).getChildCount());
        assertEquals(titles[0], ((android.widget.TextView) tabs(activity).getChildAt(0)).getText().toString());
    }
}
