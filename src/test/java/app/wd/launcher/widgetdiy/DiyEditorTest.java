/*
 * Robolectric tests drive the DIY editor, its app picker, icon pack chooser, widget and wallpaper
 * results and template picker through simulated taps, drags and activity results, then check page
 * cells, item lists, pixels and unpacked files. Each test starts from setUp, which clears static
 * singletons, installs a fresh phone and binds the launcher's remote service. Asynchronous work is
 * waited for in two ways: await polls a condition while advancing the main looper, and awaitTasks
 * drains the serial AsyncTask executor. Pages are compared as sorted strings "x,y,spanX,spanY
 * what" built by cells, and the launcher test rebuilds the same format from the desktop.
 */
package app.wd.launcher.widgetdiy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.wd.launcher.LauncherRemoteService;
import app.wd.launcher.R;
import app.wd.launcher.Launcher;
import app.wd.launcher.TestPhone;
import app.wd.launcher.theme.ThemeManager;
import app.wd.launcher.theme.wallpaper.WallPaperService;
import app.wd.download.providers.DownloadService;
import app.wd.launcher.widgetdiy.iconpack.IconpackActivity;
import app.wd.launcher.theme.IThemeParser;
import app.wd.launcher.widgetdiy.iconpack.IconActivity;
import app.wd.launcher.widgetdiy.layout.PlaceLayout;
import app.wd.launcher.widgetdiy.provider.WidgetProvider;
import app.wd.launcher.widgetdiy.view.LoopViewPager;
import stubs.StubServer;
import unnamed.AppWidgetInfo;
import unnamed.DownloadManager;
import unnamed.IconCache2;
import unnamed.IconManagerProvider;
import unnamed.IconPackUtils;
import unnamed.IconPackageLoader;
import unnamed.ImageEffector;
import unnamed.ItemInfo;
import unnamed.LauncherPrefs;
import unnamed.ThemePaths;
import unnamed.ZipExtractor;
import unnamed.WidgetDiyPrefs;
import unnamed.PageFragment;

/**
 * The DIY theme editor (pages, hotseat, edit mode) and its app and template pickers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyEditorTest {
    /**
     * The flattened short component name the Gallery icon is expected to carry in cell 1,2 of the
     * editor's first page; spliced into the expected cell list.
     */
    static final String GALLERY = "com.android.gallery3d/.app.GalleryActivity";
    /**
     * Set again in every setUp, so each test reads the current sandbox's application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test in Robolectric's sandbox; each test is a new phone.
        ReflectionHelpers.setStaticField(ThemeManager.class, "sSelf", null);
        ReflectionHelpers.setStaticField(IconPackageLoader.class, "sInstance", null);
        ReflectionHelpers.setStaticField(IconManagerProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        IconPackUtils.clearCache();
        IconCache2.clear();
        // Marks external storage as mounted; the template test writes its pictures under the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestPhone.freshInstall(app);
        // Host part: the editor binds the launcher's remote service.
        LauncherRemoteService remote = Robolectric.setupService(LauncherRemoteService.class);
        // Registers the service's binder for this component, so a bindService call for
        // LauncherRemoteService is answered with remote.onBind's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LauncherRemoteService.class),
                remote.onBind(new Intent()));
    }

    /**
     * Polls up to 1000 times; each round advances the main looper by 10 ms of fake time and sleeps
     * 5 ms of real time so background threads can progress. The worst case is about 10 s fake and
     * at least 5 s real.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // The condition is checked once more after the loop, so a condition that turns true in the
        // last round still passes.
        assertTrue("timed out", done.call());
    }

    /** Waits for the AsyncTasks started so far (they run one after another). */
    static void awaitTasks() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs one task at a time in queue order, so this latch task runs only
        // after every task queued before it has finished. Tasks on other executors are not
        // covered.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs what those tasks posted back to the main thread, such as their onPostExecute calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DiyActivity openEditor() throws Exception {
        // setup() runs create, start and resume, but page 0's fragment may not have a view yet, so
        // the caller waits for it.
        final DiyActivity editor = Robolectric.buildActivity(DiyActivity.class).setup().get();
        await(() -> page(editor, 0) != null);
        return editor;
    }

    /** The fragment of a page (0..2) that the pager shows or keeps beside it. */
    static PageFragment fragment(DiyActivity editor, int page) {
        Fragment shown = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof PageFragment && f.getView() != null && f.getArguments().getInt("page_id") == page
                    && (shown == null || f.getUserVisibleHint())) {
                shown = f;
            }
        }
        return (PageFragment) shown;
    }

    static PageLayout page(DiyActivity editor, int page) {
        PageFragment f = fragment(editor, page);
        // Null is passed on rather than thrown, so await can poll until the page exists.
        return f == null ? null : f.getPageLayout();
    }

    /** The page's children as "x,y,spanX,spanY component-or-widget". */
    static List<String> cells(PageLayout page) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            PageLayout.LayoutParams lp = (PageLayout.LayoutParams) child.getLayoutParams();
            // Icons are named by the component of the intent URI in their R.id.key_intent tag; any
            // other child, such as a widget image, by its plain tag.
            String what = child instanceof PlaceLayout ? component((String) child.getTag(R.id.key_intent))
                    : (String) child.getTag();
            cells.add(lp.cellX + "," + lp.cellY + "," + lp.spanX + "," + lp.spanY + " " + what);
        }
        // Sorting makes the list independent of child order, so tests can compare it with a fixed
        // string.
        cells.sort(null);
        return cells;
    }

    /**
     * Falls back to the input when parsing fails or the intent has no component, since the
     * NullPointerException is caught too; "app_drawer" in the hotseat check comes through
     * unchanged this way.
     */
    static String component(String intentUri) {
        try {
            return Intent.parseUri(intentUri, 0).getComponent().flattenToShortString();
        } catch (Exception e) {
            return intentUri;
        }
    }

    /**
     * Measures and lays out the whole window at exactly 480x800, so view sizes and cell rectangles
     * read by the drag and resize helpers are real numbers.
     */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void editorOpensWithTheCurrentIcons() throws Exception {
        // The hotseat is read in child order, not sorted, so the expected string also checks the
        // dock's order.
        DiyActivity editor = openEditor();
        PageLayout hotseat = (PageLayout) editor.findViewById(R.id.hotseat);
        List<String> dock = new ArrayList<>();
        for (int i = 0; i < hotseat.getChildCount(); i++) {
            dock.add(component((String) hotseat.getChildAt(i).getTag(R.id.key_intent)));
        }
        assertEquals("[com.android.dialer/.DialtactsActivity, com.android.contacts/.activities.PeopleActivity, "
                + "app_drawer, com.android.messaging/.ui.conversationlist.ConversationListActivity, "
                + "com.android.browser/.BrowserActivity]", dock.toString());
        // The desktop's apps in the working theme's free cells, and its clock widget.
        assertEquals("[0,0,4,2 assets:widget/default, 0,2,1,1 app.wd.launcher/.mvplist.ThemesActivity, 1,2,1,1 "
                + GALLERY + ", 2,2,1,1 com.android.camera2/com.android.camera.CameraLauncher, "
                + "3,2,1,1 com.android.settings/.Settings]", cells(page(editor, 0)).toString());
        // The icon view's top compound drawable holds the app icon; a null here means the icon was
        // not loaded.
        assertNotNull(((PlaceLayout) page(editor, 0).getChildAt(3)).iconView.getCompoundDrawables()[1]);
        ((LoopViewPager) editor.findViewById(R.id.pager)).setCurrentItem(1, false);
        await(() -> page(editor, 1) != null);
        assertEquals("[0,0,1,1 com.android.email/.activity.Welcome]", cells(page(editor, 1)).toString());
    }

    /** Long-press on the page, tap the empty cell: the picker with the room and the placed apps. */
    static ShadowActivity.IntentForResult tapEmptyCell(DiyActivity editor, int x, int y) {
        PageLayout page = page(editor, 0);
        page.performLongClick();
        Rect cell = new Rect();
        page.computeCellRect(x, y, 1, 1, cell);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY(), 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        // Runs the click handlers posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /**
     * Any AsyncTask the picker queued on the serial executor during setup is drained before the
     * caller reads its list.
     */
    static IconActivity appPicker(Intent intent) throws Exception {
        IconActivity picker = Robolectric.buildActivity(IconActivity.class, intent).setup().get();
        awaitTasks();
        return picker;
    }

    /**
     * Finds the label in the picker's private "apps" list and clicks the grid item at the same
     * index, so list order and adapter position must agree. Throws if no app has that label.
     */
    static void check(IconActivity picker, String label) {
        List<?> apps = ReflectionHelpers.getField(picker, "apps");
        GridView grid = (GridView) picker.findViewById(R.id.grd_apps);
        for (int i = 0; i < apps.size(); i++) {
            if (label.equals(ReflectionHelpers.getField(apps.get(i), "label"))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    static List<String> labels(IconActivity picker) {
        List<String> labels = new ArrayList<>();
        for (Object app : (List<?>) ReflectionHelpers.getField(picker, "apps")) {
            labels.add(ReflectionHelpers.getField(app, "label"));
        }
        return labels;
    }

    @Test
    public void appChosenInThePickerLandsInTheClickedCell() throws Exception {
        DiyActivity editor = openEditor();
        ShadowActivity.IntentForResult request = tapEmptyCell(editor, 2, 3);
        assertEquals(IconActivity.class.getName(), request.intent.getComponent().getClassName());
        // Editing, the page draws its cell separators, though it has no background.
        PageLayout page = page(editor, 0);
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        ((View) page.getParent()).draw(new Canvas(shot));
        // A pixel 3 px into column 2 on the top edge of row 5 must be white, that is, a separator
        // line the page draws while editing.
        assertEquals(Color.WHITE, shot.getPixel(page.getPaddingLeft() + 2 * page.getCellWidth() + 3,
                page.getPaddingTop() + 5 * page.getCellHeight()));
        // The room offered: 24 cells, less 8 for the 4x2 widget at 0,0, less 4 for the four 1x1
        // icons in row 2, leaves 12.
        assertEquals(24 - 8 - 4, request.intent.getIntExtra("maxspace", 0));
        assertArrayEquals(new int[]{2, 3}, request.intent.getIntArrayExtra("click_cell"));

        IconActivity picker = appPicker(request.intent);
        assertTrue(labels(picker).contains("Clock"));
        // Gallery already sits at 1,2, so the picker leaves it out.
        assertFalse("placed apps are not offered", labels(picker).contains("Gallery"));
        // Clock is checked first and lands on the clicked cell 2,3; Music is checked second and
        // lands on the next cell, 3,3.
        check(picker, "Clock");
        check(picker, "Music");
        picker.findViewById(R.id.imb_right1).performClick();
        assertTrue(picker.isFinishing());

        // Delivers the picker's result intent to the editor as the answer to its request.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        List<String> cells = cells(page(editor, 0));
        assertTrue(cells.toString(), cells.contains("2,3,1,1 com.android.deskclock/.DeskClock"));
        assertTrue(cells.toString(), cells.contains("3,3,1,1 com.android.music/.MusicBrowserActivity"));
        // Seven is the four icons on page 0, the one on page 1 and the two just added.
        assertEquals(7, editor.iconItems.size());
    }

    @Test
    public void appPickerReturnsOnlyTheAppsStillCheckedAndNoMoreThanTheRoom() throws Exception {
        // Room for 2 apps, opened for cell 0,5 without an editor.
        IconActivity picker = appPicker(new Intent().putExtra("maxspace", 2).putExtra("click_cell", new int[]{0, 5}));
        // Trace: Clock and Music are checked, the second Clock click unchecks Clock, Phone becomes
        // the second check, and Calendar would be a third, so it must be refused.
        check(picker, "Clock");
        check(picker, "Music");
        check(picker, "Clock");
        check(picker, "Phone");
        check(picker, "Calendar");
        assertFalse("the third app is refused", ((GridView) picker.findViewById(R.id.grd_apps)).getCheckedItemCount() > 2);
        picker.findViewById(R.id.imb_right1).performClick();
        // The result holds intent URIs under "components"; they are reduced to short component
        // names and sorted before comparing.
        String[] chosen = shadowOf(picker).getResultIntent().getStringArrayExtra("components");
        List<String> components = new ArrayList<>();
        for (String uri : chosen) {
            components.add(component(uri));
        }
        components.sort(null);
        assertEquals("[com.android.dialer/.DialtactsActivity, com.android.music/.MusicBrowserActivity]", components.toString());
    }

    @Test
    public void addedWidgetTakesThePlaceOfThePagesWidget() throws Exception {
        DiyActivity editor = openEditor();
        editor.findViewById(R.id.btn_addwidget).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(app.wd.launcher.widgetdiy.widget.WidgetActivity.class.getName(),
                request.intent.getComponent().getClassName());
        // The downloadable widgets' part: the package's preview beside it, and its size.
        writePng(new File(ThemePaths.getDiyWidgetDir(), "clock_teal.png"), Color.CYAN);
        PageLayout page = page(editor, 0);
        // Width of two cells and height of one cell mean a 2x1 widget.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("widget", "clock_teal")
                .putExtra("width", 2 * page.getCellWidth()).putExtra("height", page.getCellHeight()));
        // Put in the middle of the top row, in place of the clock.
        assertEquals("1,0,2,1 clock_teal", cells(page).get(1));
        // Five cells, the same as before: the new widget replaces the 4x2 clock widget rather than
        // joining it.
        assertEquals(5, cells(page).size());
        assertEquals(1, editor.widgetItems.size());
        assertEquals("clock_teal", editor.widgetItems.get(0).widgetConfig);
    }

    static DragEvent drag(int action, float x, float y, View view) {
        // DragEvent has no public constructor, so one is built by reflection and its private
        // fields are set directly.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mX", x);
        ReflectionHelpers.setField(event, "mY", y);
        // The dragged view goes into the local state, where a drag listener reads it with
        // getLocalState.
        ReflectionHelpers.setField(event, "mLocalState", view);
        return event;
    }

    /** The system's part of a drag: the events the page's drag listener gets. */
    static void dragTo(PageFragment fragment, View view, int cellX, int cellY) {
        PageLayout page = fragment.getPageLayout();
        Rect cell = new Rect();
        page.computeCellRect(cellX, cellY, 1, 1, cell);
        // The point is the cell's top-left corner plus half the view's size, so a view centred on
        // it has its top-left on the target cell.
        float x = cell.left + view.getWidth() / 2f;
        float y = cell.top + view.getHeight() / 2f;
        // Only STARTED, LOCATION and ENDED are sent, with no ACTION_DROP; placement is expected
        // from these three alone.
        fragment.onDrag(page, drag(DragEvent.ACTION_DRAG_STARTED, x, y, view));
        fragment.onDrag(page, drag(DragEvent.ACTION_DRAG_LOCATION, x, y, view));
        // A layout pass runs between the last location and the end of the drag.
        layout(fragment.getActivity());
        fragment.onDrag(page, drag(DragEvent.ACTION_DRAG_ENDED, x, y, view));
    }

    /** Drags the resize frame's right edge by dx. */
    static void dragRightEdge(ResizeFrame frame, int dx) {
        long now = SystemClock.uptimeMillis();
        // Touches 2 px inside the frame's right edge at half its height, so the gesture starts on
        // the right edge.
        float x = frame.getWidth() - 2;
        float y = frame.getHeight() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A negative dx moves the edge left and narrows the frame; a positive dx widens it.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void widgetImageIsMovedAndResized() throws Exception {
        DiyActivity editor = openEditor();
        PageFragment fragment = fragment(editor, 0);
        PageLayout page = fragment.getPageLayout();
        View widget = page.getChildAtCell(0, 0);
        // A long click on the widget image enters editing.
        widget.performLongClick();
        assertTrue(editor.editing);
        layout(editor);

        // The 4x2 widget moved to row 3 covers rows 3 and 4.
        dragTo(fragment, widget, 0, 3);
        ResizeFrame frame = (ResizeFrame) fragment.getView().findViewById(R.id.lyt_resize);
        assertEquals(View.VISIBLE, frame.getVisibility());
        layout(editor);
        // Pulling the right edge in by two cell widths shrinks the span from 4 to 2 columns.
        dragRightEdge(frame, -2 * page.getCellWidth());
        IThemeParser.WidgetItem item = editor.widgetItems.get(0);
        assertEquals("0,3,2,2", item.x + "," + item.y + "," + item.spanX + "," + item.spanY);
        // Cell 1,4 is inside columns 0-1 and rows 3-4, so it still hits the widget; cell 2,4 is
        // now free.
        assertSame(widget, page.getChildAtCell(1, 4));
        assertNull(page.getChildAtCell(2, 4));
    }

    @Test
    public void widgetImageKeepsOffOtherItems() throws Exception {
        DiyActivity editor = openEditor();
        PageFragment fragment = fragment(editor, 0);
        PageLayout page = fragment.getPageLayout();
        View widget = page.getChildAtCell(0, 0);
        widget.performLongClick();
        layout(editor);

        // Onto the row of icons: it stays.
        dragTo(fragment, widget, 0, 1);
        assertEquals(0, editor.widgetItems.get(0).y);
        // Wider than the page, or over the icons below: refused.
        ResizeFrame frame = (ResizeFrame) fragment.getView().findViewById(R.id.lyt_resize);
        layout(editor);
        // Widening by two cells would give 6 columns on a 4-column page, so spanX stays 4.
        dragRightEdge(frame, 2 * page.getCellWidth());
        assertEquals(4, editor.widgetItems.get(0).spanX);
        // Deleted from the frame.
        frame.getChildAt(4).performClick();
        assertEquals(0, editor.widgetItems.size());
        assertNull(page.getChildAtCell(0, 0));
    }

    /** The end of a swipe that settles on the pager's inner position. */
    static void swipeTo(LoopViewPager pager, int inner) {
        ReflectionHelpers.callInstanceMethod(android.support.v4.view.ViewPager.class, pager, "setScrollState",
                ClassParameter.from(int.class, android.support.v4.view.ViewPager.SCROLL_STATE_SETTLING));
        ReflectionHelpers.callInstanceMethod(android.support.v4.view.ViewPager.class, pager, "setCurrentItemInternal",
                ClassParameter.from(int.class, inner), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(android.support.v4.view.ViewPager.class, pager, "setScrollState",
                ClassParameter.from(int.class, android.support.v4.view.ViewPager.SCROLL_STATE_IDLE));
    }

    @Test
    public void pagesLoopAndTheAdapterSeesInnerPositions() throws Exception {
        DiyActivity editor = openEditor();
        LoopViewPager pager = (LoopViewPager) editor.findViewById(R.id.pager);
        // The adapter reports the 3 real pages.
        assertEquals(3, pager.getAdapter().getCount());
        int[] real = new int[5];
        for (int i = 0; i < 5; i++) {
            // Inner positions add a copy of the last page before the first and a copy of the first
            // after the last, so real = (inner - 1) mod 3; for example inner 0 gives 2 and inner 4
            // gives 0.
            real[i] = LoopViewPager.toRealPosition(i, 3);
        }
        assertArrayEquals(new int[]{2, 0, 1, 2, 0}, real);
        // setCurrentItem and getCurrentItem work in real positions, 2 here.
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getCurrentItem());
        // Swiped on past the last page: the copy of the first, then the first itself.
        swipeTo(pager, 4);
        assertEquals(0, pager.getCurrentItem());
        await(() -> page(editor, 0) != null);
    }

    @Test
    public void wallpaperEffectsRedrawTheSameBitmap() throws Exception {
        File picture = new File(app.getCacheDir(), "picture.png");
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(100, 100, 100));
        source.setPixel(20, 20, Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEffector effects = new ImageEffector();
        // Loads the 40x40 grey picture that has a single white pixel at 20,20.
        effects.loadImage(picture.getPath(), 40, 40, 1);
        Bitmap shown = effects.getBitmap();
        effects.setBrightness(-1f);
        effects.applyEffects();
        // The effects redraw the bitmap already handed out rather than returning a new one.
        assertSame(shown, effects.getBitmap());
        assertEquals(Color.BLACK, shown.getPixel(5, 5));
        effects.setBrightness(0.5f);
        effects.applyEffects();
        // Brightness 0.5 gives 228 from the original grey, not from the black of the previous
        // step, so each run starts from the loaded picture instead of stacking on the last result.
        assertEquals(Color.rgb(228, 228, 228), shown.getPixel(5, 5));
        effects.setBrightness(0f);
        effects.setBlurRadius(2);
        effects.applyEffects();
        // Blur spreads the white pixel: it darkens at 20,20 and lightens its neighbour 21,21 above
        // the grey 100.
        assertTrue(Color.red(shown.getPixel(20, 20)) < 255);
        assertTrue(Color.red(shown.getPixel(21, 21)) > 100);
        // Pixel 5,5 is far from the white one and brightness is back to 0, so it returns to the
        // original grey.
        assertEquals(Color.rgb(100, 100, 100), shown.getPixel(5, 5));
    }

    @Test
    public void templatePickerListsMyPicturesUnderMine() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "wallpaper");
        folder.mkdirs();
        // Two small pictures in the external "wallpaper" folder should show up as the user's own
        // templates.
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        SelectTemplateActivity templates = Robolectric.buildActivity(SelectTemplateActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) templates.findViewById(R.id.pager_template);
        assertEquals("Mine", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        int[] counts = new int[2];
        for (Fragment f : templates.getSupportFragmentManager().getFragments()) {
            // Counts are stored by each fragment's "page_id", which must be 0 or 1 for this array.
            counts[f.getArguments().getInt("page_id")] = ((GridView) f.getView().findViewById(R.id.grid_template)).getCount();
        }
        // The first page lists none of them; the "Mine" page lists both.
        assertArrayEquals(new int[]{0, 2}, counts);
    }

    /** Runs the services the app started: downloads and wallpaper changes. */
    void runServices() {
        Intent intent;
        // Polls the started-service queue until it is empty, so services started while running
        // these are handled too; intents for other services are taken off the queue without
        // running.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // An intent with no component becomes "", which matches neither service.
            String service = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (service.equals(DownloadService.class.getName())) {
                // Runs a download through onStartCommand with flags 0 and start id 1.
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            } else if (service.equals(WallPaperService.class.getName())) {
                // An IntentService's work is run on this thread through handleIntent.
                Robolectric.buildIntentService(WallPaperService.class, intent).create().handleIntent();
            }
        }
        // Runs the callbacks the services posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap icon(android.widget.TextView view) {
        // Throws ClassCastException if the top drawable is not a BitmapDrawable.
        return ((BitmapDrawable) view.getCompoundDrawables()[1]).getBitmap();
    }

    static int centre(Bitmap bitmap) {
        // Integer division picks the middle pixel; for the 48x48 test images that is 24,24.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The editor's icon of the app in a cell of page 0. */
    static Bitmap editorIcon(DiyActivity editor, int x, int y) {
        return icon(((PlaceLayout) page(editor, 0).getChildAtCell(x, y)).iconView);
    }

    static int picture(String path) {
        // decodeFile gives null for a missing or unreadable file, and getWidth then throws.
        return centre(BitmapFactory.decodeFile(path));
    }

    static IconpackActivity chooser(Intent intent) throws Exception {
        final IconpackActivity chooser = Robolectric.buildActivity(IconpackActivity.class, intent).setup().get();
        final GridView grid = (GridView) chooser.findViewById(R.id.grd_albums);
        // The chooser is used only once its grid lists two packs.
        await(() -> grid.getAdapter().getCount() == 2);
        return chooser;
    }

    /** Taps an item of the activity's grid (the icon packs, the widgets, the wallpapers). */
    static void tap(Activity chooser, int position) {
        GridView grid = (GridView) chooser.findViewById(R.id.grd_albums);
        // The item's view comes from the adapter, and its position is passed as both position and
        // id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void iconPackIsDownloadedAndAppliedInTheEditor() throws Exception {
        StubServer.start();
        final DiyActivity editor = openEditor();
        editor.findViewById(R.id.btn_iconpark).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // With no pack chosen yet, the editor names the app's own package as the pack in use.
        assertEquals("app.wd.launcher", request.intent.getStringExtra("using_iconpack"));

        final IconpackActivity chooser = chooser(request.intent);
        // Choosing the second pack starts a download, which runServices carries out.
        tap(chooser, 1);
        runServices();
        await(chooser::isFinishing);
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("Neon", result.getStringExtra("extra_iconpack_name"));
        String pack = ThemePaths.getThemeSubDirPath("diy_Neon");
        assertTrue(new File(pack, "appfilter.xml").isFile());

        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The pack's Gallery icon; the Camera, which it has no icon for, on the pack's back.
        final int gallery = picture(pack + "gallery.png");
        // The Gallery icon takes the pack's own picture; this waits until its centre has the same
        // colour.
        await(() -> centre(editorIcon(editor, 1, 2)) == gallery);
        // Camera's icon must show the pack's back image at its corner pixel.
        assertEquals(picture(pack + "iconback.png"), editorIcon(editor, 2, 2).getPixel(0, 0));
    }

    @Test
    public void chooserUnpacksAVerifiedCachedPackAndInstallsEachDownloadUnderItsName() throws Exception {
        StubServer.start();
        // Neon's zip is cached as downloaded before: unpacked at once.
        File cached = new File(ThemePaths.getNoMediaThemeDir(), "Neon.zip");
        // A copy of the server's zip in the no-media theme folder makes Neon look downloaded
        // already.
        java.nio.file.Files.copy(new File(StubServer.dir("iconpacks"), "Neon/Neon.zip").toPath(), cached.toPath());
        final IconpackActivity chooser = chooser(new Intent());
        tap(chooser, 1);
        await(chooser::isFinishing);
        // Nothing is downloaded: no service was started.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(new File(ThemePaths.getThemeSubDirPath("diy_Neon"), "appfilter.xml").isFile());

        // A pack a saved theme installed: returned as it is.
        new File(ThemePaths.getInternalThemeDir(), "diy_Mono").mkdirs();
        final IconpackActivity installed = chooser(new Intent());
        // Tapping an installed pack finishes the chooser at once, with no wait needed.
        tap(installed, 0);
        assertTrue(installed.isFinishing());
        assertEquals("Mono", shadowOf(installed).getResultIntent().getStringExtra("extra_iconpack_name"));
        assertNull(shadowOf(app).getNextStartedService());
        // The empty folder is removed so the following part sees Mono as not installed.
        new File(ThemePaths.getInternalThemeDir(), "diy_Mono").delete();

        // Two packs downloaded at once: each lands in its own folder.
        cached.delete();
        // With both the cached zip and the unpacked folder gone, Neon has to be downloaded again.
        unnamed.FileUtils.deleteRecursively(new File(ThemePaths.getThemeSubDirPath("diy_Neon")));
        final IconpackActivity second = chooser(new Intent());
        tap(second, 0);
        // Both taps come before runServices, so the two downloads are queued together and each
        // must unpack into its own folder.
        tap(second, 1);
        runServices();
        await(() -> new File(ThemePaths.getThemeSubDirPath("diy_Neon"), "appfilter.xml").isFile()
                && new File(ThemePaths.getThemeSubDirPath("diy_Mono"), "appfilter.xml").isFile());

        // A pack whose stored entry fails its CRC on unpacking is reported as not unpacked.
        byte[] data = "<resources/>".getBytes(StandardCharsets.ISO_8859_1);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data);
        java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("appfilter.xml");
        // A STORED entry needs its size and CRC before it is written; both are taken from the
        // intact data.
        entry.setMethod(java.util.zip.ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(bytes)) {
            out.putNextEntry(entry);
            out.write(data);
        }
        byte[] zip = bytes.toByteArray();
        // ISO-8859-1 maps each byte to one char, so the text index is the byte offset of the data;
        // changing its second byte to 'R' leaves the recorded CRC wrong for the stored bytes.
        zip[new String(zip, StandardCharsets.ISO_8859_1).indexOf("<resources/>") + 1] = 'R';
        File broken = new File(ThemePaths.getNoMediaThemeDir(), "Broken.zip");
        java.nio.file.Files.write(broken.toPath(), zip);
        // An array holder lets the lambda set the result; null means the callback has not run yet.
        final Boolean[] unpacked = new Boolean[1];
        new ZipExtractor(broken.getPath(), ThemePaths.getThemeSubDirPath("diy_Broken"))
                .extractAsync((path, success) -> unpacked[0] = success);
        await(() -> unpacked[0] != null);
        assertFalse(unpacked[0]);
    }

    static void writePng(File file, int colour) throws Exception {
        // Creates missing parent folders, then writes a 48x48 PNG of one colour.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Gallery's icon on the Launcher's first page. */
    static Bitmap launcherGallery(Launcher launcher) {
        app.wd.launcher.screen.CellLayout page = launcher.getWorkspace().getLayoutByScreenId(0);
        View gallery = page == null ? null : page.getShortcutsAndWidgets().getChildAt(1, 0);
        // When the page or its cell at 1,0 is empty, a blank 1x1 bitmap stands in, so an await
        // over its centre keeps polling instead of throwing.
        return gallery == null ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) : icon((TextView) gallery);
    }

    @Test
    public void saveMakesADiyThemeThatTheLauncherShows() throws Exception {
        // An icon pack the chooser unpacked before (its part is the test above).
        File pack = new File(ThemePaths.getThemeSubDir("diy_Neon"));
        writePng(new File(pack, "gallery.png"), 0xFFE91E63);
        writePng(new File(pack, "iconback.png"), 0xFF3F51B5);
        java.nio.file.Files.copy(new File("stubs/iconpacks/Neon/Neon/appfilter.xml").toPath(),
                new File(pack, "appfilter.xml").toPath());
        File red = new File(app.getCacheDir(), "red.png");
        writePng(red, Color.RED);

        ActivityController<DiyActivity> controller = Robolectric.buildActivity(DiyActivity.class).setup();
        final DiyActivity editor = controller.get();
        await(() -> page(editor, 0) != null);
        editor.findViewById(R.id.btn_iconpark).performClick();
        // Answers the pack request with "Neon" directly, without running the chooser.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_iconpack_name", "Neon"));
        await(() -> centre(editorIcon(editor, 1, 2)) == 0xFFE91E63);

        // The wallpaper gallery's part: a picture's file Uri; then the brightness/blur step.
        editor.findViewById(R.id.btn_wallpaper).performClick();
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("app.wd.launcher.widgetdiy.wallpaper.GalleryActivity", gallery.getComponent().getClassName());
        // The result is delivered between pause and resume, as when the editor returns from the
        // gallery.
        controller.pause();
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(red)));
        controller.resume();
        final android.widget.ViewAnimator title = (android.widget.ViewAnimator) editor.findViewById(R.id.lyt_title);
        // The title switches to its second child for the brightness/blur step while the wallpaper
        // is being adjusted.
        await(() -> title.getDisplayedChild() == 1);
        editor.findViewById(R.id.imb_wallpaper_ok).performClick();
        // Confirming runs AsyncTasks; after they finish the title is back to its first child.
        awaitTasks();
        assertEquals(0, title.getDisplayedChild());

        editor.findViewById(R.id.imb_save).performClick();
        await(editor::isFinishing);
        String theme = LauncherPrefs.getCurrentThemeId(app);
        // The saved theme's id is "diy_" followed by 14 digits.
        assertTrue(theme, theme.matches("diy_\\d{14}"));
        assertEquals("diy_Neon", LauncherPrefs.getCurrentIconRes(app));
        // Applying the wallpaper is a started service, so it runs only here.
        runServices();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        int colour = centre(wallpaper);
        // The wallpaper came from the red picture; the check allows some change in colour rather
        // than exact red.
        assertTrue(Integer.toHexString(colour), Color.red(colour) > 200 && Color.green(colour) < 60);

        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals("app.wd.launcher.action.MAIN", home.getAction());
        // The editor's last started activity is the home screen, which is built from that intent.
        final Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        await(() -> centre(launcherGallery(launcher)) == 0xFFE91E63);

        // The working copy keeps the pack for the next time.
        controller.stop();
        TestPhone.idle();
        final DiyActivity again = openEditor();
        again.findViewById(R.id.btn_iconpark).performClick();
        // The new editor reports Neon as the pack in use, so the choice survived the save.
        assertEquals("Neon", shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("using_iconpack"));
    }

    @Test
    public void theSavedThemeBringsTheEditorsLayoutToTheDesktop() throws Exception {
        // Host part: the phone knows the app's widget providers from its manifest.
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(app, WidgetProvider.class);
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(provider);
        // The launcher is set up first and paused while the editor is in front, then resumed after
        // saving.
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().pause();
        TestPhone.idle();
        DiyActivity editor = openEditor();
        List<String> layout = cells(page(editor, 0));
        editor.findViewById(R.id.imb_save).performClick();
        await(editor::isFinishing);

        final Launcher launcher = home.resume().get();
        // Waits until the desktop's first screen has the theme's 6 rows.
        await(() -> launcher.getWorkspace().getLayoutByScreenId(0).getCountY() == 6);
        TestPhone.idle();
        List<String> desktop = new ArrayList<>();
        for (String cell : layout) {
            // Splits on comma or space: "0,0,4,2 assets:widget/default" gives 0, 0, 4, 2 and the
            // name; only x and y are read here.
            String[] at = cell.split("[, ]");
            Object item = launcher.getWorkspace().getLayoutByScreenId(0).getShortcutsAndWidgets()
                    .getChildAt(Integer.parseInt(at[0]), Integer.parseInt(at[1])).getTag();
            // Rebuilds each desktop cell in the editor's format, naming widgets by the layout
            // stored for their widget id and other items by component, so the two lists compare in
            // the same order.
            desktop.add(at[0] + "," + at[1] + "," + ((ItemInfo) item).spanX + "," + ((ItemInfo) item).spanY + " "
                    + (item instanceof AppWidgetInfo ? WidgetDiyPrefs.getWidgetLayout(app, ((AppWidgetInfo) item).appWidgetId)
                    : ((ItemInfo) item).componentName.flattenToShortString()));
        }
        assertEquals(layout, desktop);
    }
}
