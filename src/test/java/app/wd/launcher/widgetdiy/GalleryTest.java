/*
 * Robolectric tests that drive the DIY editor's wallpaper gallery, the gallery's button for the
 * phone's own pictures, and the photo screen with its pick, crop and tab lists. The nested Media
 * provider is registered under the "media" authority that MediaStore Uris use, so the app's
 * queries on a picked Uri reach it. It answers with the file path stored at the Uri's numeric id.
 * picture() writes a one-colour PNG, appends its path to that shared list and returns the matching
 * Uri, so each id is a list index. setUp clears the list before each test, and colours are
 * compared per channel with a tolerance rather than exactly.
 */
package app.wd.launcher.widgetdiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import app.wd.launcher.R;
import app.wd.launcher.widgetdiy.wallpaper.GalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import unnamed.WallpaperList;
import unnamed.WidgetDiyPrefs;

/**
 * The wallpaper gallery of the DIY editor, and a theme from my photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /** The phone's media store, as far as a picked picture goes: its file in the _data column. */
    public static class Media extends ContentProvider {
        /**
         * Shared by every test: the position in this list is the id at the end of a picked Uri,
         * and a null entry stands for a picture whose provider knows no path.
         */
        static final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored: every query returns one row with only
            // the _data column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // parseId reads the Uri's trailing number, for example 0 for .../images/media/0; an id
            // past the end of the list throws instead of returning an empty cursor.
            cursor.addRow(new Object[]{files.get((int) ContentUris.parseId(uri))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as PNG, whatever file it maps to.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert gives no Uri, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs DiyEditorTest's own per-test setup on a throwaway instance, so this class starts
        // from the same environment as that test.
        new DiyEditorTest().setUp();
        StubServer.start();
        // Cleared before the provider is registered, so the first picture of each test gets id 0
        // again.
        Media.files.clear();
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** A picture of one colour at file, and the content Uri the phone's gallery gives for it. */
    static Uri picture(File file, int colour) throws Exception {
        // Creates the parent folders so pictures can be written under DCIM or wherever a crop
        // output points.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Media.files.add(file.getPath());
        // The new id is the last index: after a clear, the first picture is .../images/media/0 and
        // the second .../1.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.files.size() - 1);
    }

    static void assertColour(int expected, int actual) {
        // The failure message is the actual colour in hex, so a mismatch shows what was found.
        assertTrue(Integer.toHexString(actual), similar(expected, actual));
    }

    static boolean similar(int expected, int actual) {
        // Shifts 0, 8 and 16 pick blue, green and red, and alpha is never compared. A channel
        // differing by 10 or more fails: expected 0x28A050 against 0x2AA352 differs by 2, 3 and 2,
        // so it passes.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) >= 10) {
                return false;
            }
        }
        return true;
    }

    static int sample(String name) {
        // The reference colour of a named wallpaper, read from the stub server's own copy by
        // DiyEditorTest.picture.
        return DiyEditorTest.picture(new File(StubServer.dir("wallpapers"), name).getPath());
    }

    static void scrolledToEnd(GalleryActivity gallery, GridView grid) {
        // Layout first, so the grid has children; then an idle scroll state makes the gallery load
        // its next page, as the counts 7 then 9 in the test show.
        DiyEditorTest.layout(gallery);
        gallery.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void galleryPagesThroughTheWallpapersAndTheEditorAppliesOne() throws Exception {
        ActivityController<DiyActivity> controller = Robolectric.buildActivity(DiyActivity.class).setup();
        final DiyActivity editor = controller.get();
        DiyEditorTest.await(() -> DiyEditorTest.page(editor, 0) != null);
        editor.findViewById(R.id.btn_wallpaper).performClick();
        // This request intent is reused to build the gallery and to hand its result back to the
        // editor, so the result matches what the editor asked for.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;

        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, request).setup().get();
        final GridView grid = (GridView) gallery.findViewById(R.id.grd_albums);
        // 1 + 6 is the built-in wallpaper cell at position 0 plus the first server page of six.
        DiyEditorTest.await(() -> grid.getCount() == 1 + 6);
        assertEquals("res://app.wd.launcher/drawable/wallpaper", ((WallpaperList.Item) grid.getItemAtPosition(0)).url);
        scrolledToEnd(gallery, grid);
        // The second page adds two, for 9 cells in all.
        DiyEditorTest.await(() -> grid.getCount() == 1 + 8);
        scrolledToEnd(gallery, grid);
        // A third end-of-list scroll finds no further page, and the gallery only shows a toast.
        assertEquals(gallery.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        // Position 8 is the last cell of the second page, which the result must match in colour as
        // harbor.jpg.
        DiyEditorTest.tap(gallery, 8);
        DiyEditorTest.await(gallery::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        assertColour(sample("harbor.jpg"), DiyEditorTest.picture(result.getData().getPath()));

        // The editor's brightness/blur step, then its wallpaper is saved.
        controller.pause();
        // Pausing before the result and resuming after follows the lifecycle of a real return from
        // the gallery.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
        controller.resume();
        final ViewAnimator title = (ViewAnimator) editor.findViewById(R.id.lyt_title);
        // The title animator shows its second child once the editor moves to the brightness and
        // blur step.
        DiyEditorTest.await(() -> title.getDisplayedChild() == 1);
        editor.findViewById(R.id.imb_wallpaper_ok).performClick();
        // Lets the save finish before the stored wallpaper path is read from the preferences.
        DiyEditorTest.awaitTasks();
        String saved = WidgetDiyPrefs.getWallpaper(RuntimeEnvironment.getApplication());
        assertColour(sample("harbor.jpg"), DiyEditorTest.picture(saved));

        // Next time the first cell is that wallpaper.
        final GalleryActivity again = Robolectric.buildActivity(GalleryActivity.class, request).setup().get();
        final GridView cells = (GridView) again.findViewById(R.id.grd_albums);
        // Still one built-in cell plus six, but the built-in cell now stands for the saved file,
        // which tapping position 0 must return.
        DiyEditorTest.await(() -> cells.getCount() == 1 + 6);
        DiyEditorTest.tap(again, 0);
        DiyEditorTest.await(again::isFinishing);
        assertEquals(Uri.fromFile(new File(saved)), shadowOf(again).getResultIntent().getData());
    }

    @Test
    public void galleryTitleButtonReturnsAPictureOfThePhonesGalleryUnlessItIsGone() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // The title button asks for a picture from the phone's gallery for a result.
        gallery.findViewById(R.id.imb_right1).performClick();
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        File gone = new File(Environment.getExternalStorageDirectory(), "DCIM/gone.png");
        Uri goneUri = picture(gone, Color.RED);
        // The provider still returns the path after the file is deleted, so the gallery finds a
        // path to a missing file, shows the deleted toast and stays open.
        gone.delete();
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(goneUri));
        assertEquals(gallery.getString(R.string.diy_wallpaper_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());

        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        // The picture is still on disk this time, so the gallery finishes at once and returns it
        // as a file Uri.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(photo, Color.BLUE)));
        assertTrue(gallery.isFinishing());
        assertEquals(Uri.fromFile(photo), shadowOf(gallery).getResultIntent().getData());
    }

    @Test
    public void aPickedPhotoCroppedGivesItsMainColourToTheThemeCategories() throws Exception {
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpg_entry);
        // The photo screen opens on its DIY tab.
        assertEquals("DIY", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        activity.findViewById(R.id.imb_right1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        // A red photo is picked; the screen's reply is a crop request rather than a result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(photo, Color.RED)));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The phone's crop screen writes the cropped part where it was asked to.
        Uri output = crop.getParcelableExtra("output");
        // 0x28A050, clearly unlike the red original, so the colour that follows must come from the
        // cropped file.
        int green = Color.rgb(40, 160, 80);
        // Also adds an entry to Media.files, which changes no earlier id.
        picture(new File(output.getPath()), green);
        // The crop returns no data intent, so the activity must read the output Uri it gave in its
        // request.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        Intent categories = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssortActivity.class.getName(), categories.getComponent().getClassName());
        assertEquals(output, categories.getData());
        // The category screen gets the main colour of the crop, not of the red original.
        assertColour(green, categories.getIntExtra("major_color", 0));

        // A picture that its provider gives no file path for is cropped from its content.
        Media.files.add(null);
        Uri noPath = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.files.size() - 1);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(noPath));
        // With no path to crop from, the crop request carries the content Uri itself instead of a
        // file Uri.
        assertEquals(noPath, shadowOf(activity).getNextStartedActivityForResult().intent.getData());
    }

    /** The list of the tab the pager shows, laid out. */
    static RecyclerView shownList(PictureActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpg_entry);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the fragment of the shown tab.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rcv_list);
        // An exact 480×800 measure and layout make the RecyclerView bind its child views; without
        // them getChildAt has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void photoTabsListTheServersWallpapersAndThePhonesPicturesAndOpenTheCategoriesForOne() throws Exception {
        File folder = Environment.getExternalStorageDirectory();
        // Two pictures in one folder and one in another; later tab 1 expects two items and tab 0
        // one.
        picture(new File(folder, "wallpaper/a.png"), Color.RED);
        picture(new File(folder, "wallpaper/b.png"), Color.BLUE);
        picture(new File(folder, "DCIM/Camera/c.png"), Color.GREEN);
        final PictureActivity activity = Robolectric.buildActivity(PictureActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpg_entry);

        // The DIY tab: both pages of the server's wallpapers, as the list reaches its end.
        DiyEditorTest.await(() -> shownList(activity).getAdapter().getItemCount() == 8);
        final ImageView first = (ImageView) shownList(activity).getChildAt(0);
        // The tap takes the colour of the picture as shown: wait until the loaded picture is shown.
        final int aurora = sample("aurora.jpg");
        // Compares the centre pixel of the shown bitmap, so the tap happens only after the
        // downloaded picture has replaced any placeholder.
        DiyEditorTest.await(() -> first.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && similar(aurora, DiyEditorTest.centre(((android.graphics.drawable.BitmapDrawable) first.getDrawable()).getBitmap())));
        first.performClick();
        Intent categories = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssortActivity.class.getName(), categories.getComponent().getClassName());
        assertEquals(Uri.parse("name://aurora.jpg"), categories.getData());
        assertColour(aurora, categories.getIntExtra("major_color", 0));

        // Without smooth scrolling the page switches at once, so the next list looked up belongs
        // to the new tab.
        pager.setCurrentItem(1, false);
        DiyEditorTest.await(() -> shownList(activity).getAdapter().getItemCount() == 2);
        pager.setCurrentItem(0, false);
        DiyEditorTest.await(() -> shownList(activity).getAdapter().getItemCount() == 1);
    }
}
