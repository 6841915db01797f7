/*
 * Hosts a three-tab picture browser and turns a gallery pick into a cropped image passed on to
 * AssortActivity. onCreate queues a GsonRequest for AssortCategory data and sets the layout, which
 * triggers onContentChanged to wire the buttons, pager and tab strip. The right button starts a
 * gallery pick under request 1; its result is resolved to a URI and sent to a crop activity under
 * request 2 that writes into cropFile, or copied straight into cropFile when no crop activity
 * exists. A successful result then has its dominant color taken with Palette and is forwarded with
 * the file's URI.
 */
package app.wd.launcher.widgetdiy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.theme.common.utils.DimenUtils;
import app.wd.launcher.view.PagerSlidingTabStrip;

import com.android.volley.mytoolbox.GsonRequest;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.AssortCategory;
import unnamed.BaseRecyclerFragment;
import unnamed.DeviceInfo;
import unnamed.DiyWallpaperFragment;
import unnamed.FileUtils;
import android.support.v4.app.FragmentManager;
import unnamed.FragmentPagerBase;
import unnamed.Logger;
import android.support.v7.graphics.Palette;
import unnamed.PictureListFragment;
import unnamed.PictureTabFragment;
import unnamed.ScreenUtils;

public class PictureActivity extends FragmentActivity implements View.OnClickListener {
    private final String logTag = getClass().getSimpleName();
    private ImageButton backButton;
    private ImageView rightButton;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private FragmentPagerBase pagerAdapter;
    private String[] tabTitles;

    /**
     * Temporary JPEG in the external cache, created when cropping starts and read when a result
     * arrives; it carries state between the request 1 and request 2 calls of onActivityResult.
     */
    private File cropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before setContentView, which triggers onContentChanged and the adapter that reads
        // these titles.
        this.tabTitles = getResources().getStringArray(R.array.fragment_picture_tab_titles);

        setContentView(R.layout.activity_picture);

        // Device details are appended as query parameters built by DeviceInfo.
        String url = "http://mgr.content-host.example/launcher/diythemeTitle.php" + DeviceInfo.buildQueryString(this);
        GsonRequest<AssortCategory> request = new GsonRequest<>(url, AssortCategory.class, null, null, null);
        LauncherApp.getRequestQueue().add(request);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        backButton = (ImageButton) findViewById(R.id.imb_back);
        backButton.setOnClickListener(this);

        rightButton = (ImageView) findViewById(R.id.imb_right1);
        rightButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.vpg_entry);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setShowTabSpace(true);
        tabStrip.setTabPaddingLeftRight(DimenUtils.dp2px(15f));

        int margin = DimenUtils.dp2px(5f);
        tabStrip.setIndicatorMargin(margin, margin, 0);

        tabStrip.setTextSize(DimenUtils.sp2px(14f));
        tabStrip.setTextColorStateList(R.color.theme_tab_title_text_selector);
        tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(2);
    }

    /**
     * Request 1 resolves the picked image and launches cropping, returning early unless the crop
     * activity is missing and the copy succeeds; request 2 falls through to the shared tail. Other
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int request = requestCode;
        Uri sourceUri = null;
        switch (request) {
            case 1:
                // if has resource file
                if (data != null && data.getData() != null) {
                    Uri pickedUri = data.getData();
                    // Content URIs are looked up for a file path in the DATA column; any other
                    // scheme is cropped as it is.
                    switch (pickedUri.getScheme()) {
                        case "content":
                            String[] name = new String[]{MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(pickedUri, name, null, null, null);
                            if (cursor != null) {
                                int columnIndex = cursor.getColumnIndex(name[0]);
                                // With the column missing or the cursor empty, sourceUri stays
                                // null and no crop starts.
                                if (columnIndex >= 0 && cursor.moveToFirst()) {
                                    String columnPath = cursor.getString(columnIndex);
                                    // without a file path the picked content itself is cropped
                                    sourceUri = columnPath != null ? Uri.fromFile(new File(columnPath)) : pickedUri;
                                }
                                cursor.close();
                            }
                            break;
                        default:
                            sourceUri = pickedUri;
                            break;
                    }
                    if (sourceUri != null) {
                        // start crop activity
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(sourceUri, "image/*");
                        // Aspect ratio and output size both use the real screen size, so the crop
                        // yields a full-screen image.
                        intent.putExtra("aspectX", ScreenUtils.getRealWidth(this));
                        intent.putExtra("aspectY", ScreenUtils.getRealHeight(this));
                        intent.putExtra("outputX", ScreenUtils.getRealWidth(this));
                        intent.putExtra("outputY", ScreenUtils.getRealHeight(this));
                        intent.putExtra("scale", true);
                        intent.putExtra("scaleUpIfNeeded", true);
                        // the cropped image is written to the output file
                        intent.putExtra("return-data", false);
                        try {
                            // If the temp file cannot be created, nothing is started.
                            cropFile = File.createTempFile("crop_", ".jpg", getExternalCacheDir());
                            Uri outputUri = Uri.fromFile(cropFile);
                            intent.putExtra("output", outputUri);
                        } catch (IOException e) {
                            Logger.logError(logTag, "onActivityResult", e);
                            return;
                        }
                        try {
                            List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            // Naming the first matching activity makes the intent explicit, so no
                            // chooser appears.
                            if (resolveInfos.size() > 0) {
                                ActivityInfo activityInfo = resolveInfos.get(0).activityInfo;
                                intent.setClassName(activityInfo.packageName, activityInfo.name);
                            }
                            startActivityForResult(intent, 2);
                            return;
                        } catch (ActivityNotFoundException e) {
                            Logger.logError(logTag, "onActivityResult", e);
                            try {
                                // no crop activity, use the picked image as it is
                                File sourceFile = new File(sourceUri.getSchemeSpecificPart());
                                FileUtils.copyFile(sourceFile, cropFile);
                                // Falls to the tail below, which still needs RESULT_OK from the
                                // pick.
                                break;
                            } catch (IOException e1) {
                                Logger.logError(logTag, "onActivityResult", e1);
                                return;
                            }
                        }
                    }
                }
                return;
            case 2:
                // crop result
                break;
            default:
                return;
        }
        // Reached for request 2, or for request 1 after the fallback copy.
        if (resultCode == RESULT_OK && cropFile != null) {
            BitmapFactory.Options facOptions = new BitmapFactory.Options();
            // read origin bitmap info, not load contents
            facOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cropFile.getAbsolutePath(), facOptions);
            // set the sample size
            facOptions.inJustDecodeBounds = false;
            // Sample size is the smaller of width/100 and height/100; e.g. 1080x1920 gives min(10,
            // 19) = 10. Images under 100 px give 0, which BitmapFactory treats as 1.
            int comprScale = Math.min(facOptions.outWidth / 100, facOptions.outHeight / 100);
            facOptions.inSampleSize = comprScale;
            Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath(), facOptions);
            // The bitmap is needed only for the palette, so it is recycled right after.
            Palette palette = Palette.from(bitmap).generate();
            bitmap.recycle();
            Intent intent = new Intent(this, AssortActivity.class);
            intent.setData(Uri.fromFile(cropFile));
            // The dominant color is 0 when Palette finds none.
            intent.putExtra("major_color", palette.getDominantColor(0));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imb_back:
                finish();
                break;
            case R.id.imb_right1:
                // Its result returns to onActivityResult under request code 1.
                Intent localIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // jump to gallery
                startActivityForResult(localIntent, 1);
                break;
        }
    }

    /**
     * Page titles index tabTitles by position, so the array needs at least getCount entries.
     */
    class TabPagerAdapter extends FragmentPagerBase {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        protected Fragment createFragment(int position) {
            BaseRecyclerFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = PictureTabFragment.newInstance();
                    break;
                case 1:
                    fragment = PictureListFragment.newInstance();
                    break;
                case 2:
                    // diy picture
                    String url = "http://mgr.content-host.example/launcher/getDiyWallpaperList.php";
                    fragment = DiyWallpaperFragment.newInstance(url);
                    break;
            }
            return fragment;
        }
    }
}
