/*
 * Shows one wallpaper full screen and lets the user save or apply it, taking the image either from
 * a local file path or from a URL loaded through Picasso, with the intent's "path" extra winning
 * over "url". onCreate reads the extras, picks the target file under AppConfig.wallpaperDir and
 * loads the slide animations before setContentView, whose onContentChanged callback binds views,
 * starts the first load and registers this activity as click, animation and Picasso target
 * listener. The loaded bitmap or the local path is the shared state that the background
 * WallpaperAsyncTask later saves or applies. Taps on the cover slide the title and toolbar in and
 * out, with their visibility switched in the animation callbacks.
 */
package app.wd.launcher.theme.ui;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.wd.launcher.Launcher;
import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.AppConfig;
import unnamed.Logger;
import unnamed.WallpaperUtils;

public class WallpaperDetailsActivity extends Activity implements Target,
	View.OnClickListener, Animation.AnimationListener {

    private static final String TAG = WallpaperDetailsActivity.class.getSimpleName();

    private String mUrl;
    private String mLocalPath;
    private String mOwner;

    private LinearLayout mLytTitle;
    private LinearLayout mLytFrom;
    private ViewFlipper mVfToolBar;
    private ImageView mImgCover;
    private Button mBtnDownload;
    private Button mBtnApply;
    private Button mBtnApplyLocal;
    private ViewFlipper mVfCover;
    private ImageView mImgBack;
    private TextView mTvLink;
    private ProgressBar mPrgLoading;

    private Animation mAnimTopIn, mAnimTopOut, mAnimBottomIn, mAnimBottomOut;

    /**
     * Starts false, so the first showFloatingBars call animates both bars in; show and hide only
     * animate when this flag actually changes.
     */
    private boolean mFloatingBarsShow;

    /**
     * Download destination, written only by saveWallpaper and only when no file exists there yet.
     */
    private File mWallpaperFile;
    /**
     * Set only in onBitmapLoaded, so it stays null in the local-path case, where applying goes
     * through the file path instead.
     */
    private Bitmap mWallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        mLocalPath = intent.getStringExtra("path");
        mOwner = intent.getStringExtra("owner");

        final File dir = new File(AppConfig.wallpaperDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The name keeps the slash found by lastIndexOf, e.g. ".../img/a.png" gives child
        // "/a.png", which File joins as dir/a.png; the chosen string must contain a slash, and url
        // must be set whenever path is empty.
        if (!TextUtils.isEmpty(mLocalPath)) {
            mWallpaperFile = new File(dir.getAbsolutePath(),
                    mLocalPath.substring(mLocalPath.lastIndexOf("/")));
        } else {
            mWallpaperFile = new File(dir.getAbsolutePath(),
                    mUrl.substring(mUrl.lastIndexOf("/")));
        }

        // get animation
        mAnimTopIn = AnimationUtils.loadAnimation(this,
                R.anim.wallpaper_details_title_slide_in_from_top);
        mAnimTopOut = AnimationUtils.loadAnimation(this,
                R.anim.wallpaper_details_title_slide_out_to_top);
        mAnimBottomIn = AnimationUtils.loadAnimation(this,
                R.anim.wallpaper_details_toolbar_slide_in_from_bottom);
        mAnimBottomOut = AnimationUtils.loadAnimation(this,
                R.anim.wallpaper_details_toolbar_slide_out_to_bottom);

        // Must come after the animations are loaded, because setContentView triggers
        // onContentChanged, which starts mAnimTopIn and mAnimBottomIn right away.
        setContentView(R.layout.activity_wallpaper_details);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mLytTitle = (LinearLayout) findViewById(R.id.lyt_title);
        mLytFrom = (LinearLayout) findViewById(R.id.lyt_from);
        mVfToolBar = (ViewFlipper) findViewById(R.id.lyt_toolbar);
        mVfCover = (ViewFlipper) findViewById(R.id.view_flipper);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImgBack = (ImageView) findViewById(R.id.img_back);
        mBtnDownload = (Button) findViewById(R.id.btn_download);
        mBtnApply = (Button) findViewById(R.id.btn_apply);
        mBtnApplyLocal = (Button) findViewById(R.id.btn_apply_local);
        mTvLink = (TextView) findViewById(R.id.tv_link);
        mPrgLoading = (ProgressBar) findViewById(R.id.progress_bar);

        // Hidden up front so the toolbar stays invisible while loading; onAnimationStart reveals
        // it only once the progress bar is gone.
        mVfToolBar.setVisibility(View.GONE);
        showFloatingBars();
        if (!TextUtils.isEmpty(mLocalPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // Decodes at half width and height, a quarter of the pixels, e.g. a 2160x3840 file
            // shows as 1080x1920; applying still uses the full file by path.
            options.inSampleSize = 2;
            mImgCover.setImageBitmap(BitmapFactory.decodeFile(mLocalPath, options));
            mPrgLoading.setVisibility(View.GONE);
            mVfCover.setDisplayedChild(0);
            mVfToolBar.setDisplayedChild(1);
            mVfToolBar.setVisibility(View.VISIBLE);
            // Replays the slide-in now that the toolbar is visible, since the run started by
            // showFloatingBars above left it hidden while the progress bar showed.
            mVfToolBar.startAnimation(mAnimBottomIn);
        } else {
            // Remote case: the result arrives later in onBitmapLoaded or onBitmapFailed.
            Picasso.with(this).load(mUrl).into(this);
        }
        // The owner string doubles as the link text, which onClick opens as a URI.
        if (TextUtils.isEmpty(mOwner)) {
            mLytFrom.setVisibility(View.GONE);
        } else {
            mLytFrom.setVisibility(View.VISIBLE);
            mTvLink.setText(mOwner);
        }

        // register listeners
        mImgCover.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mBtnDownload.setOnClickListener(this);
        mBtnApply.setOnClickListener(this);
        mBtnApplyLocal.setOnClickListener(this);
        mTvLink.setOnClickListener(this);

        // These callbacks let onAnimationStart and onAnimationEnd switch the bars' visibility.
        mAnimTopIn.setAnimationListener(this);
        mAnimTopOut.setAnimationListener(this);
        mAnimBottomIn.setAnimationListener(this);
        mAnimBottomOut.setAnimationListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void showFloatingBars() {
        if (!mFloatingBarsShow) {
            mLytTitle.startAnimation(mAnimTopIn);
            mVfToolBar.startAnimation(mAnimBottomIn);
        }
        mFloatingBarsShow = true;
    }

    public void hideFloatingBars() {
        if (mFloatingBarsShow) {
            mLytTitle.startAnimation(mAnimTopOut);
            mVfToolBar.startAnimation(mAnimBottomOut);
        }
        mFloatingBarsShow = false;
    }

    public void toggleFloatingBars() {
        if (mFloatingBarsShow) {
            hideFloatingBars();
        } else {
            showFloatingBars();
        }
    }

    /**
     * Runs on the AsyncTask thread. An existing file is never overwritten, so a second download
     * only shows the toast. A failed save removes the file and shows no toast. PNG is lossless,
     * so the quality argument has no effect.
     */
    private void saveWallpaper() {
        if (!mWallpaperFile.exists()) {
            FileOutputStream fos = null;
            boolean saved = false;
            try {
                mWallpaperFile.createNewFile();
                fos = new FileOutputStream(mWallpaperFile);
                final boolean compressed = mWallpaper.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                saved = compressed;
            } catch (FileNotFoundException e) {
                Logger.logDebugError(TAG, e.getMessage(), e);
            } catch (IOException e) {
                Logger.logDebugError(TAG, e.getMessage(), e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // A failed close also counts as a failed save, so the possibly incomplete
                        // file is deleted below.
                        saved = false;
                        Logger.logDebugError(TAG, e.getMessage(), e);
                    }
                }
            }
            if (!saved) {
                mWallpaperFile.delete();
                return;
            }
            // Registers the new file with the media store so gallery apps can list it.
            MediaScannerConnection.scanFile(this,
                    new String[]{mWallpaperFile.getAbsolutePath()}, null, null);
        }
        // Reached both after a fresh save and when the file already existed.
        showToast(R.string.activity_wallpaper_download_toast);
    }

    /**
     * Runs on the AsyncTask thread; a local wallpaper is handed to a service by path, a remote one
     * is set from the bitmap kept by onBitmapLoaded.
     */
    private void applyWallpaper() {
        if (!TextUtils.isEmpty(mLocalPath)) {
            WallpaperUtils.startWallFileService(this, mLocalPath);
        } else {
            WallpaperUtils.setWallpaperBitmap(this, mWallpaper);
        }
    }

    private void showToast(final int resId) {
        // Posted to the main handler because callers include the AsyncTask thread; the application
        // context lets the toast appear even after this activity has finished, two seconds after
        // the call.
        LauncherApp.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(LauncherApp.getInstance(), resId, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cover :
                toggleFloatingBars();
                break;
            case R.id.img_back :
                finish();
                break;
            case R.id.btn_download :
                (new WallpaperAsyncTask()).execute(false);
                break;
            case R.id.btn_apply :
            case R.id.btn_apply_local :
                (new WallpaperAsyncTask()).execute(true);
                showToast(R.string.activity_wallpaper_apply_toast);
                Intent intent = new Intent(this, Launcher.class);
                intent.setAction("app.wd.launcher.APPLY_WALLPAPER_ACTION");
                startActivity(intent);
                break;
            case R.id.tv_link :
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Appending an empty string turns the CharSequence into a String for Uri.parse.
                intent.setData(Uri.parse(mTvLink.getText() + ""));
                startActivity(intent);
                break;
            default :
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == mAnimTopIn) {
            mLytTitle.setVisibility(View.VISIBLE);
        }
        // The toolbar is only revealed after loading has finished, so a slide-in started during
        // loading leaves it hidden.
        if (animation == mAnimBottomIn && mPrgLoading.getVisibility() == View.GONE) {
            mVfToolBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Out animations hide their views only at the end, so the views stay visible while sliding
        // away.
        if (animation == mAnimTopOut) {
            mLytTitle.setVisibility(View.GONE);
        }
        if (animation == mAnimBottomOut) {
            mVfToolBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        mPrgLoading.setVisibility(View.GONE);
        // Child 1 of the cover flipper replaces the image when loading fails.
        mVfCover.setDisplayedChild(1);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom info) {
        // Kept so the background task can save or apply it later.
        mWallpaper = bitmap;
        mImgCover.setImageBitmap(bitmap);
        mPrgLoading.setVisibility(View.GONE);
        mVfToolBar.setVisibility(View.VISIBLE);
        // The progress bar is gone by now, so onAnimationStart lets this slide-in show the
        // toolbar.
        mVfToolBar.startAnimation(mAnimBottomIn);
    }

    /**
     * Inner class so it can call the activity's save and apply methods; exactly one Boolean must
     * be passed, true to apply and false to save.
     */
    class WallpaperAsyncTask extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... params) {
            final boolean apply = params[0];
            if (apply) {
                applyWallpaper();
            } else {
                saveWallpaper();
            }
            return null;
        }
    }
}
