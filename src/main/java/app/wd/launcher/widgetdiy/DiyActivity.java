/*
 * Builds a custom home-screen theme from a working copy kept on disk. onCreate triggers
 * onContentChanged through setContentView, which wires the views; it then binds the launcher's
 * remote service and starts LoadThemeTask. That task seeds or reads the working theme, fills
 * iconItems, widgetItems and iconPackName, and only then creates the pager adapter and loads the
 * icon pack. The user can pick a wallpaper and tune brightness and blur, choose an icon pack, or
 * add widgets and icons through child activities. Each stop writes the working theme back on the
 * worker thread. Saving writes a timestamped theme, installs it, asks the remote service to apply
 * it, opens the launcher and finishes.
 */
package app.wd.launcher.widgetdiy;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewAnimator;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.LauncherRemoteService;
import app.wd.launcher.R;
import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.theme.DiyThemeParser;
import app.wd.launcher.theme.IThemeParser;
import app.wd.launcher.theme.ThemeSaver;
import app.wd.launcher.view.BubbleTextView;
import app.wd.launcher.widgetdiy.iconpack.IconActivity;
import app.wd.launcher.widgetdiy.iconpack.IconpackActivity;
import app.wd.launcher.widgetdiy.view.LoopViewPager;
import app.wd.launcher.widgetdiy.wallpaper.GalleryActivity;
import app.wd.launcher.widgetdiy.widget.WidgetActivity;

import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.LauncherService;
import unnamed.IconCache;
import unnamed.LoadingTextDialog;
import unnamed.IconPackUtils;
import unnamed.IconPackageLoader;
import unnamed.AssetUtils;
import unnamed.BitmapDecoder;
import unnamed.AppConfig;
import unnamed.ThemePaths;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.IoUtils;
import unnamed.DateFormatUtils;
import unnamed.ZipExtractor;
import unnamed.ScreenUtils2;
import unnamed.DelayedHandler;
import unnamed.WidgetDiyPrefs;
import unnamed.GridMetrics;
import unnamed.PageFragment;
import unnamed.IconManagerProvider;
import unnamed.IconCache2;
import unnamed.ImageEffector;

/**
 * Implements six callback interfaces so the activity is its own listener for the service binding,
 * handler messages, pager scrolling, clicks, radio checks and both seek bars.
 */
public class DiyActivity extends FragmentActivity implements ServiceConnection,
        Handler.Callback, ViewPager.OnPageChangeListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "DiyActivity";

    /**
     * Directory name of the working theme that holds in-progress edits. LoadThemeTask seeds it
     * from assets when it does not exist, and onStop overwrites it.
     */
    private static final String CURRENT_THEME_NAME = "curr_diytheme";

    private static final int DIALOG_LOADING = 1;

    /**
     * Codes sent through uiHandler and switched on in handleMessage.
     */
    private static final int MSG_APPLY_ICONPACK = 1;
    private static final int MSG_FADE_OUT_INDICATOR = 2;

    /**
     * Only the wallpaper and icon-pack requests are handled in this class's onActivityResult. The
     * widget and icon requests are started from a page fragment, so the support library routes
     * their results to that fragment.
     */
    private static final int REQ_GET_WALLPAPER = 1001;
    private static final int REQ_ADD_WIDGET = 1002;
    private static final int REQ_SET_ICON = 1003;
    private static final int REQ_ADD_ICON = 1004;

    /**
     * Intent extra keys: the icon-pack picker returns EXTRA_ICONPACK_NAME, and the other two send
     * the current pack and the widgets already in use to the child activities.
     */
    private static final String EXTRA_ICONPACK_NAME = "extra_iconpack_name";
    private static final String USING_ICONPACK = "using_iconpack";
    private static final String USING_WIDGET = "using_widget";

    /**
     * Stays null until onServiceConnected delivers the binder; applyThemeToLauncher calls through
     * it.
     */
    private LauncherService remoteService;

    /**
     * Single-row dock of five cells that populateHotseat fills and applyIconPack redraws.
     */
    private PageLayout hotseat;
    private LoopViewPager pager;

    private IconPageIndicator indicator;

    private View maskView;
    private ViewAnimator titleAnimator;
    private ViewAnimator toolbarAnimator;
    private ImageSwitcher wallpaperSwitcher;
    private ImageView currentImage;
    private ImageView previewImage;
    private ImageView saveButton;
    private Button wallpaperButton;
    private Button iconPackButton;
    private Button addWidgetButton;
    private ViewAnimator effectAnimator;
    private View brightnessLayout;
    private SeekBar brightnessSeekBar;
    private ImageButton brightnessResetButton;
    private View blurLayout;
    private SeekBar blurSeekBar;
    private ImageButton blurResetButton;

    private RadioButton blurRadio;
    private RadioButton brightRadio;

    /**
     * Null until LoadThemeTask.onPostExecute creates it. setEditing, applyIconPack,
     * startIconPicker and the add-widget click all dereference it, and onPause checks it first.
     */
    private WidgetPagerAdapter pagerAdapter;

    /**
     * Constructed with this activity, whose handleMessage switches on the MSG_ codes sent through
     * it.
     */
    private DelayedHandler uiHandler = new DelayedHandler(this);

    /**
     * Set when a new wallpaper is picked. onResume uses it to open the wallpaper editor once, then
     * clears it.
     */
    private boolean pendingRefresh = false;
    /**
     * Tracks whether the title and toolbar are shown, so showToolbar and hideToolbar animate only
     * on a real change.
     */
    private boolean toolbarVisible = true;
    public boolean editing = false;

    private DisplayMetrics metrics;
    /**
     * Shared grid metrics computed from the screen size in pixels.
     */
    public GridMetrics screenConfig;

    /**
     * Holds the pack name without the "diy_" prefix. The built-in pack name is kept as is, and
     * every other name gets "diy_" added when it is loaded, applied or saved: a pack stored as
     * "foo" is applied as "diy_foo".
     */
    private String iconPackName;
    private IconCache iconPackManager;
    private IconPackageLoader iconPackLoader;
    private ImageEffector effectProcessor;
    /**
     * Placeholder icon for pages. applyIconPack replaces it with the pack's "ic_fake" drawable
     * when the pack has one.
     */
    public Drawable defaultIcon;

    /**
     * Last picked wallpaper; the wallpaper OK button hands it to SaveWallpaperTask.
     */
    private Uri wallpaperUri;

    /**
     * Filled by LoadThemeTask and never left null after it runs. Both lists are handed to
     * ThemeSaver and to the child pickers.
     */
    public ArrayList<IThemeParser.IconItem> iconItems;
    public ArrayList<IThemeParser.WidgetItem> widgetItems;

    private Animation fadeOutAnim;
    private Animation slideInTopAnim;
    private Animation slideOutTopAnim;
    private Animation slideInBottomAnim;
    private Animation slideOutBottomAnim;

    /**
     * Order matters here. The metrics must exist before GridMetrics, and setContentView must run
     * before LoadThemeTask so that onContentChanged has found the pager, indicator and image views
     * that the task's onPostExecute uses. The animation listeners only touch views when they fire,
     * so initAnimations can run before the layout exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        metrics = getResources().getDisplayMetrics();

        screenConfig = GridMetrics.getInstance(this, metrics.widthPixels, metrics.heightPixels);
        effectProcessor = new ImageEffector();
        defaultIcon = getResources().getDrawable(R.drawable.ic_fake);

        initAnimations();

        setContentView(R.layout.activity_main);

        // Binding is asynchronous: remoteService stays null until onServiceConnected runs.
        bindService(new Intent(this, LauncherRemoteService.class), this, Context.BIND_AUTO_CREATE);

        new LoadThemeTask().execute();
    }

    /**
     * Called by the framework from setContentView, so every view field is set here before any
     * background work reports back.
     */
    @Override
    public void onContentChanged() {

        findViewById(R.id.imb_wallpaper_cancel).setOnClickListener(this);
        findViewById(R.id.imb_wallpaper_ok).setOnClickListener(this);

        pager = (LoopViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);

        indicator = (IconPageIndicator) findViewById(R.id.indicator);
        // The indicator forwards the pager's page events to this activity, which drives the
        // indicator fade in onPageScrollStateChanged.
        indicator.setOnPageChangeListener(this);

        hotseat = (PageLayout) findViewById(R.id.hotseat);
        populateHotseat();

        maskView = findViewById(R.id.vew_mask);
        maskView.setOnClickListener(this);

        wallpaperSwitcher = (ImageSwitcher) findViewById(R.id.isw_wallpaper);
        currentImage = (ImageView) findViewById(R.id.img_current);
        // The working theme's wallpaper.png is seeded by LoadThemeTask, which starts after this.
        // When the file is missing, the failure is only logged and LoadThemeTask loads the image
        // once it has seeded the file.
        FileInputStream is = null;
        try {
            is = new FileInputStream(ThemePaths
                    .getIconPackDir(CURRENT_THEME_NAME) + "wallpaper.png");
            Bitmap bm = BitmapFactory.decodeStream(is);
            currentImage.setImageBitmap(bm);
        } catch (Exception e) {
            Logger.logVerbose(TAG, "get curr diy theme wallpaper.png");
        } finally {
            IoUtils.closeQuietly(is);
        }
        previewImage = (ImageView) findViewById(R.id.img_preview);

        saveButton = (ImageView) findViewById(R.id.imb_save);
        saveButton.setOnClickListener(this);
        findViewById(R.id.upload_theme_btn).setOnClickListener(this);
        wallpaperButton = (Button) findViewById(R.id.btn_wallpaper);
        wallpaperButton.setOnClickListener(this);
        iconPackButton = (Button) findViewById(R.id.btn_iconpark);
        iconPackButton.setOnClickListener(this);
        addWidgetButton = (Button) findViewById(R.id.btn_addwidget);
        addWidgetButton.setOnClickListener(this);

        blurLayout = findViewById(R.id.lyt_blur);
        blurResetButton = (ImageButton) blurLayout.findViewById(R.id.imb_reset);
        blurResetButton.setOnClickListener(this);
        blurSeekBar = (SeekBar) blurLayout.findViewById(R.id.skb_effect);
        // Blur runs from 0 to 50 and onStopTrackingTouch maps it to a radius. Brightness runs from
        // 0 to 400, where 200 is the neutral midpoint.
        blurSeekBar.setMax(50);
        blurSeekBar.setOnSeekBarChangeListener(this);

        brightnessLayout = findViewById(R.id.lyt_brightness);
        brightnessResetButton = (ImageButton) brightnessLayout.findViewById(R.id.imb_reset);
        brightnessResetButton.setOnClickListener(this);
        brightnessSeekBar = (SeekBar) brightnessLayout.findViewById(R.id.skb_effect);
        brightnessSeekBar.setMax(400);
        brightnessSeekBar.setOnSeekBarChangeListener(this);

        // Both radios switch the panel shown in effectAnimator; see onCheckedChanged.
        brightRadio = (RadioButton) findViewById(R.id.rdo_bright);
        brightRadio.setOnCheckedChangeListener(this);
        blurRadio = (RadioButton) findViewById(R.id.rdo_blur);
        blurRadio.setOnCheckedChangeListener(this);

        titleAnimator = (ViewAnimator) findViewById(R.id.lyt_title);
        toolbarAnimator = (ViewAnimator) findViewById(R.id.lyt_toolbar);
        effectAnimator = (ViewAnimator) findViewById(R.id.lyt_effect);
    }

    /**
     * Returning false as a Handler.Callback lets the handler's own handleMessage run after this
     * one.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_APPLY_ICONPACK:
                // Reached after the icon-pack loader reports completion, and applies the name kept
                // in iconPackName.
                applyIconPack(iconPackName);
                break;

            case MSG_FADE_OUT_INDICATOR:
                indicator.startAnimation(fadeOutAnim);
                break;
        }
        return false;
    }

    /**
     * Column 2 is always the app-drawer cell. Columns 0 and 1 take dock shortcuts 0 and 1, and
     * columns 3 and 4 take shortcuts 2 and 3, because of the i - 1 shift. With three shortcuts,
     * columns 0, 1 and 3 get shortcuts 0, 1 and 2, and column 4 gets no tag, so applyIconPack
     * leaves it blank.
     */
    private void populateHotseat() {
        int cols = 5;
        hotseat.setGridSize(cols, 1);
        List<String> shortcutArray = LauncherModel.getHotseatIntents(this);
        int size = shortcutArray.size();
        for (int i = 0; i < cols; i++) {
            BubbleTextView tv = new BubbleTextView(this);
            if (i < cols / 2) {
                if (i < size) {
                    tv.setTag(R.id.key_intent, shortcutArray.get(i));
                }
            } else if (i == cols / 2) {
                tv.setTag(R.id.key_intent, "app_drawer");
            } else {
                if ((i - 1) < size) {
                    tv.setTag(R.id.key_intent, shortcutArray.get(i - 1));
                }
            }
            PageLayout.LayoutParams lp = new PageLayout.LayoutParams(i, 0, 1, 1);
            tv.setLayoutParams(lp);
            hotseat.addView(tv);
        }
    }

    /**
     * The listeners tie visibility to the animations: slide-ins make their bar visible as they
     * start, slide-outs set it GONE when they end, and the indicator fade leaves it INVISIBLE.
     */
    private void initAnimations() {
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.diy_indicator_fade_out);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                indicator.setVisibility(View.INVISIBLE);
            }
        });

        slideInTopAnim = AnimationUtils.loadAnimation(this, R.anim.diy_slide_in_from_top);
        slideInTopAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                titleAnimator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        slideInBottomAnim = AnimationUtils.loadAnimation(this, R.anim.diy_slide_in_from_bottom);
        slideInBottomAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                toolbarAnimator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        slideOutTopAnim = AnimationUtils.loadAnimation(this, R.anim.diy_slide_out_to_top);
        slideOutTopAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleAnimator.setVisibility(View.GONE);
            }
        });

        slideOutBottomAnim = AnimationUtils.loadAnimation(this, R.anim.diy_slide_out_to_bottom);
        slideOutBottomAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbarAnimator.setVisibility(View.GONE);
            }
        });
    }

    /**
     * When a wallpaper was just picked, opens the editor after a 100 ms delay. It shows the mask,
     * switches the wallpaper switcher and both bars to child 1 without their own transitions, and
     * then slides the bars in. Clearing the flag keeps later resumes from reopening the editor.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (pendingRefresh) {
            uiHandler.postRunnableDelayed(new Runnable() {

                @Override
                public void run() {
                    maskView.setVisibility(View.VISIBLE);

                    wallpaperSwitcher.setDisplayedChild(1);

                    titleAnimator.setInAnimation(null);
                    titleAnimator.setOutAnimation(null);
                    titleAnimator.setDisplayedChild(1);
                    toolbarAnimator.setInAnimation(null);
                    toolbarAnimator.setOutAnimation(null);
                    toolbarAnimator.setDisplayedChild(1);
                    titleAnimator.startAnimation(slideInTopAnim);
                    toolbarAnimator.startAnimation(slideInBottomAnim);

                    pendingRefresh = false;
                }
            }, 100);
        }
    }

    @Override
    protected void onPause() {
        // Edit mode never survives a pause. Before LoadThemeTask sets pagerAdapter there are no
        // pages to leave edit mode.
        if (pagerAdapter != null) {
            setEditing(false);
        }
        super.onPause();
    }

    /**
     * Writes the working theme on the worker thread on every stop. Using CURRENT_THEME_NAME makes
     * saveTheme build ThemeSaver with icon assets off.
     */
    @Override
    protected void onStop() {
        LauncherApp.workerHandler.post(new Runnable() {
            @Override
            public void run() {
                saveTheme(CURRENT_THEME_NAME);
            }
        });
        super.onStop();
    }

    /**
     * unbindService throws if the activity is not bound, so the failure is only logged and
     * destruction goes on.
     */
    @Override
    protected void onDestroy() {
        try {
            unbindService(this);
        } catch (Exception e) {
            Logger.logDebugError(TAG, null, e);
        }

        super.onDestroy();
    }

    /**
     * Back first closes the wallpaper editor, then leaves edit mode and brings the toolbar back,
     * and only otherwise finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (!resetWallpaperView()) {
            if (editing) {
                setEditing(false);
                showToolbar();
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Writes a preview image of the working theme, then walks the widgets. A widget counts as
     * installed when its internal directory holds at least one file. Otherwise the path of its zip
     * in the DIY widget directory is collected, when that zip exists.
     */
    private void uploadTheme() {
        saveThemePreview(CURRENT_THEME_NAME);
        List<String> dirToZips = new ArrayList<>(widgetItems.size());
        for (IThemeParser.WidgetItem wItem : widgetItems) {
            File file = new File(ThemePaths.getInternalWidgetDir(), wItem.widgetConfig);
            if (file.exists() && file.listFiles() != null && file.listFiles().length > 0) {
            } else {
                file = new File(ThemePaths.getDiyWidgetDir(), wItem.widgetConfig + ".zip");
                if (file.exists()) {
                    dirToZips.add(file.getPath());
                }
            }
        }
    }


    /**
     * Handles every click target; the two reset buttons share one id and are told apart by
     * reference.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vew_mask:
                toggleToolbar();
                break;
            case R.id.upload_theme_btn:
                uploadTheme();
                break;
            case R.id.imb_save:
                // Saving needs at least one icon item; otherwise a toast is shown and nothing is
                // written.
                if (iconItems.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.widget_no_content, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The loading dialog stays up through the whole save; the worker run ends in
                // applyThemeToLauncher, which finishes the activity.
                showDialog(DIALOG_LOADING);

                LauncherApp.workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the previously saved theme's config and icon directories, named
                        // by WidgetDiyPrefs, before the new name is recorded, so each save
                        // replaces the one before it.
                        deleteThemeConfigDir();

                        deleteThemeDir();

                        // Name is "diy_" followed by 14 digits from year down to seconds, so two
                        // saves within the same second produce the same name.
                        String name = "diy_"
                                + DateFormatUtils.formatPattern(System.currentTimeMillis(),
                                "yyyyMMddHHmmss");
                        saveTheme(name);
                        WidgetDiyPrefs.saveSavedTheme(DiyActivity.this, name);
                        // Copies the config, icon pack and widget packs into the launcher's
                        // internal directories before applying.
                        installTheme(name);
                        try {
                            // Pauses the worker half a second before applying; an interrupt only
                            // ends the pause early.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        applyThemeToLauncher(name);

                    }
                });
                break;
            case R.id.imb_wallpaper_cancel:

                // Cancel puts both sliders back to neutral, brightness at 200 of 400 and blur at
                // 0, before closing the editor. Any programmatic change that alters a value
                // reapplies the effect through onProgressChanged.
                brightnessSeekBar.setProgress(brightnessSeekBar.getMax() / 2);
                blurSeekBar.setProgress(0);
                resetWallpaperView();
                break;
            case R.id.imb_wallpaper_ok:
                new SaveWallpaperTask().execute(wallpaperUri);
                break;
            case R.id.btn_wallpaper:
                Intent getWallpaperIntent = new Intent(this, GalleryActivity.class);
                startActivityForResult(getWallpaperIntent, REQ_GET_WALLPAPER);
                break;
            case R.id.btn_addwidget:
                // The picker is started from the fragment of the visible page, so its result goes
                // to that page.
                int pos = pager.getCurrentItem();
                Fragment fragment = pagerAdapter.getExistingFragment(pos);

                Intent i = new Intent(this, WidgetActivity.class);
                //当前已经添加的widgetitem
                i.putParcelableArrayListExtra(USING_WIDGET, widgetItems);
                startActivityFromFragment(fragment, i, REQ_ADD_WIDGET);
                break;
            case R.id.btn_iconpark:
                Intent intent = new Intent();
                intent.setClass(this, IconpackActivity.class);
                // Sends the current unprefixed pack name so the picker can mark the pack in use.
                intent.putExtra(USING_ICONPACK, iconPackName);
                startActivityForResult(intent, REQ_SET_ICON);
                break;
            case R.id.imb_reset:
                if (v == blurResetButton) {
                    blurSeekBar.setProgress(0);
                } else if (v == brightnessResetButton) {
                    brightnessSeekBar.setProgress(brightnessSeekBar.getMax() / 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A radio group reports both the newly checked and the unchecked button, so only the checked
     * event switches the panel: child 0 is brightness and child 1 is blur.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.rdo_bright:
                if (isChecked) {
                    effectAnimator.setDisplayedChild(0);
                }
                break;
            case R.id.rdo_blur:
                if (isChecked) {
                    effectAnimator.setDisplayedChild(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * User drags are applied only on release through onStopTrackingTouch. Programmatic changes
     * from reset, cancel or a new wallpaper apply at once through the same path.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            onStopTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();

        switch (seekBar.getId()) {
            // Both seek bars share the skb_effect id inside their own layouts, so the reference
            // decides which effect changes.
            case R.id.skb_effect:
                if (brightnessSeekBar == seekBar) {
                    // Maps progress to a brightness from -1 to 1: 0 gives -1, 200 gives 0, 300
                    // gives 0.5 and 400 gives 1. It is applied on the UI thread, then the preview
                    // is redrawn.
                    effectProcessor.setBrightness((progress - 200) * 1f / 200);
                    effectProcessor.applyEffects();
                    previewImage.invalidate();
                } else if (blurSeekBar == seekBar) {
                    // Radius grows faster than linearly: progress 10 gives int(10 × 1.384) = 13,
                    // and 50 gives int(50 × 5.07) = 253. This heavier work runs in ApplyEffectTask
                    // off the UI thread.
                    effectProcessor.setBlurRadius((int) (progress * Math.pow(1.033, progress)));
                    new ApplyEffectTask().execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Dragging cancels any pending fade, clears a running one and shows the indicator; going idle
     * schedules the fade 500 ms later.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            uiHandler.removeMessagesWhat(MSG_FADE_OUT_INDICATOR);
            indicator.setAnimation(null);
            indicator.setVisibility(View.VISIBLE);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            uiHandler.sendEmptyDelayed(MSG_FADE_OUT_INDICATOR, 500);
        }
    }

    /**
     * Any result other than RESULT_OK is ignored. A wallpaper result arrives before onResume, so
     * setting pendingRefresh here makes onResume open the editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                case REQ_GET_WALLPAPER:
                    if (data != null) {
                        uri = data.getData();
                        wallpaperUri = uri;
                        if (uri != null) {
                            // Decodes the picked file at screen size and applies the current
                            // effect settings before the preview shows it.
                            effectProcessor.loadImage(uri.getSchemeSpecificPart(), metrics.widthPixels,
                                    metrics.heightPixels, 4);
                            effectProcessor.applyEffects();
                            previewImage.setImageBitmap(effectProcessor.getBitmap());
                            // Resets the controls to neutral for the new image, which selects the
                            // brightness panel.
                            brightRadio.setChecked(true);
                            brightnessSeekBar.setProgress(brightnessSeekBar.getMax() / 2);
                            blurSeekBar.setProgress(0);
                            pendingRefresh = true;
                        }
                    }
                    break;

                case REQ_SET_ICON:
                    // Stores the returned name unprefixed. The built-in pack is loaded as is with
                    // false, and any other pack is loaded as "diy_" plus its name with true. The
                    // loader's listener then leads to applyIconPack.
                    String iconName = data.getStringExtra(EXTRA_ICONPACK_NAME);
                    Logger.logInfo(TAG, "iconName:" + iconName);
                    this.iconPackName = iconName;
                    String applyIconPackName = iconName;
                    if (!"app.wd.launcher".equals(iconName)) {
                        applyIconPackName = "diy_" + iconName;
                    }
                    iconPackLoader.loadIconPack(applyIconPackName, !"app.wd.launcher".equals(iconName));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Only the loading dialog is built here; the managed dialog API creates it once and reuses it
     * on later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_LOADING:
                dialog = new LoadingTextDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Serves three logical pages to the looping pager and caches the fragments it creates in a
     * SparseArray.
     */
    class WidgetPagerAdapter extends FragmentPagerAdapter implements
            IconPagerAdapter {

        final int pageCount = 3;
        SparseArray<Fragment> fragments;

        public WidgetPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new SparseArray<>();
        }

        /**
         * Fragments are cached under the position passed in, and each is built for
         * LoopViewPager.toRealPosition of that position. A fragment is created only on the first
         * request for that key.
         */
        @Override
        public Fragment getItem(int position) {
            int pos = LoopViewPager.toRealPosition(position, pageCount);
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                fragment = createFragment(pos);
                fragments.put(position, fragment);
            }
            return fragment;
        }

        /**
         * Converts with toInnerPosition before the lookup and only reads the cache, so it returns
         * null for a position getItem has not yet filled.
         */
        public Fragment getExistingFragment(int position) {
            return fragments.get(LoopViewPager.toInnerPosition(position, pageCount));
        }

        public Fragment createFragment(int position) {
            return PageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Returns 5, the three pages plus two. setEditing and applyIconPack walk positions 0 to 4
         * through getItem, which creates any fragment still missing.
         */
        public int getRealPageCount() {
            return pageCount + 2;
        }

        @Override
        public int getIconResId(int position) {
            // Every indicator dot uses the same selector drawable.
            return R.drawable.ic_pageindicator_selector;
        }
    }

    /**
     * Loads the working theme under the loading dialog. The background step only fills fields, and
     * the adapter and icon-pack loading happen back on the UI thread.
     */
    class LoadThemeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_LOADING);
        }

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<String> shortcuts = LauncherModel.getShortcutIntents(DiyActivity.this);
            DiyThemeParser parser = new DiyThemeParser(DiyActivity.this, CURRENT_THEME_NAME, false);
            // With an existing working theme, a saved pack such as "diy_foo" becomes "foo" when it
            // starts with "diy_" and is still installed. Any other value falls back to the
            // built-in pack name.
            if (parser.exists()) {
                iconPackName = parser.getIconPack();
                if (!TextUtils.isEmpty(iconPackName) && iconPackName.startsWith("diy_")
                        && IconPackUtils.isIconPackInstalled(iconPackName)) {
                    iconPackName = iconPackName.substring(4);
                } else {
                    iconPackName = "app.wd.launcher";
                }
            } else {
                String currentThemeDir = ThemePaths
                        .getIconPackDir(CURRENT_THEME_NAME);
                // With no working theme, it is seeded from the default asset folder and the
                // bundled wallpaper; the seeded theme uses the built-in pack.
                AssetUtils.copyAssetToPath(DiyActivity.this, "diy_theme_default", currentThemeDir);
                BitmapDecoder.saveResourceToPath(DiyActivity.this, R.drawable.wallpaper, currentThemeDir + "wallpaper.png");
                iconPackName = "app.wd.launcher";
            }

            // Parses again so the lists come from the seeded files when the first parser found
            // nothing.
            parser = new DiyThemeParser(DiyActivity.this, CURRENT_THEME_NAME, false);
            if (parser.exists()) {
                widgetItems = parser.getWidgetItems();
                iconItems = parser.getIconItems();
                // Fills empty intents with shortcuts in order, each used once. With two empty
                // items and shortcuts [a, b, c], the items get a and b, and c is left over.
                for (int i = 0; i < iconItems.size(); i++) {
                    IThemeParser.IconItem iconItem = iconItems.get(i);
                    if (shortcuts != null && shortcuts.size() > 0 && TextUtils.isEmpty(iconItem.intent)) {
                        String intent = shortcuts.remove(0);
                        iconItem.intent = intent;
                    }
                }
            }

            if (widgetItems == null) {
                widgetItems = new ArrayList<>();
            }

            if (iconItems == null) {
                iconItems = new ArrayList<>();
            }


            iconPackManager = IconManagerProvider.getInstance().getIconCache();
            return null;
        }

        /**
         * Runs on the UI thread after the lists are ready, so the pages created through the
         * adapter can read them.
         */
        @Override
        protected void onPostExecute(Void result) {

            pagerAdapter = new WidgetPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            indicator.setViewPager(pager);

            if (currentImage.getDrawable() == null) {
                currentImage.setImageURI(Uri.fromFile(new File(ThemePaths
                        .getIconPackDir(CURRENT_THEME_NAME) + "wallpaper.png")));
            }

            // Loaded once the pages exist: applying the pack goes through pagerAdapter.
            iconPackLoader = IconManagerProvider.getInstance().getIconPackageLoader();
            iconPackLoader.setListener(new IconPackageLoader.IconLoadListener() {

                @Override
                public void onIconLoadDone() {
                    // Goes through uiHandler so applyIconPack runs in handleMessage.
                    uiHandler.sendEmpty(MSG_APPLY_ICONPACK);
                }
            });

            // Uses the same naming as onActivityResult: the built-in pack loads unprefixed with
            // false, and any other pack loads as "diy_" plus its name with true.
            if ("app.wd.launcher".equals(iconPackName)) {
                iconPackLoader.loadIconPack(iconPackName, false);
            } else {
                String applyIconPackName = "diy_" + iconPackName;
                iconPackLoader.loadIconPack(applyIconPackName, true);
            }

            dismissDialog(DIALOG_LOADING);
        }

    }

    /**
     * Writes the effected wallpaper to a new JPEG and records its path. saveTheme later copies
     * that path into the theme's wallpaper.png.
     */
    class SaveWallpaperTask extends AsyncTask<Uri, Void, Boolean> {

        /**
         * The name is the creation time in milliseconds as 16 zero-padded hex digits: 255 ms would
         * give "00000000000000ff.jpg".
         */
        File outputFile = new File(AppConfig.saveWallpaperDir, String.format(
                "%1$016x.jpg", System.currentTimeMillis()));

        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_LOADING);
        }

        /**
         * Records the path in preferences, then compresses the effector's bitmap at quality 100.
         * An IOException is logged and gives false.
         */
        @Override
        protected Boolean doInBackground(Uri... params) {
            FileOutputStream stream = null;
            try {
                stream = FileUtils.openOutputStream(outputFile);
                Bitmap bitmap = effectProcessor.getBitmap();
                WidgetDiyPrefs.saveWallpaper(DiyActivity.this, outputFile.toString());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                return true;
            } catch (IOException e) {
                Logger.logDebugError(TAG, null, e);
            } finally {
                IoUtils.closeQuietly(stream);
            }
            return false;
        }

        /**
         * Shows the output file, drops the dialog and closes the editor whatever doInBackground
         * returned.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            currentImage.setImageURI(Uri.fromFile(outputFile));
            dismissDialog(DIALOG_LOADING);
            resetWallpaperView();
        }
    }

    /**
     * Applies the effect settings off the UI thread under the loading dialog, then redraws the
     * preview.
     */
    class ApplyEffectTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_LOADING);
        }

        @Override
        protected Void doInBackground(Void... params) {
            effectProcessor.applyEffects();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissDialog(DIALOG_LOADING);
            previewImage.invalidate();
        }
    }

    /**
     * Starts the slide-ins only when the bars are hidden; the listeners make them visible as the
     * animation starts.
     */
    public void showToolbar() {
        if (!toolbarVisible) {
            titleAnimator.startAnimation(slideInTopAnim);
            toolbarAnimator.startAnimation(slideInBottomAnim);
        }
        toolbarVisible = true;
    }

    public void hideToolbar() {
        if (toolbarVisible) {
            titleAnimator.startAnimation(slideOutTopAnim);
            toolbarAnimator.startAnimation(slideOutBottomAnim);
        }
        toolbarVisible = false;
    }

    public void toggleToolbar() {
        if (toolbarVisible) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    /**
     * Passes the mode to every position from 0 to getRealPageCount() - 1, creating missing
     * fragments through getItem on the way.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        for (int i = 0; i < pagerAdapter.getRealPageCount(); i++) {
            PageFragment f = (PageFragment) pagerAdapter.getItem(i);
            if (f != null) {
                f.setEditMode(editing);
            }
        }
    }

    /**
     * Makes the pack named in iconPackName take effect across the pages and the dock.
     */
    private void applyIconPack(String iconPackName) {
        Logger.logInfo(TAG, "applyIconPack: " + iconPackName);
        // Both icon caches are cleared so no icon drawn with the old pack is reused.
        iconPackManager.clear();
        IconCache2.clear();
        String applyIconPackName = iconPackName;
        if (!"app.wd.launcher".equals(iconPackName)) {
            applyIconPackName = "diy_" + iconPackName;
        }

        iconPackManager.setIconPackage(applyIconPackName);
        // Uses the pack's own placeholder when it has one, otherwise the bundled ic_fake.
        defaultIcon = IconPackUtils.loadIconPackDrawable(getResources(), applyIconPackName, "ic_fake",
                true);
        defaultIcon = (defaultIcon != null ? defaultIcon : getResources()
                .getDrawable(R.drawable.ic_fake));

        // Each page gets the refreshed cache and the new placeholder.
        int realPageCount = pagerAdapter.getRealPageCount();
        for (int i = 0; i < realPageCount; i++) {
            PageFragment f = (PageFragment) pagerAdapter.getItem(i);
            if (f != null) {
                f.refreshIcons(iconPackManager);
                f.setFakeIcon(defaultIcon);
            }
        }

        // Redraws the dock. The drawer cell uses the pack's app_drawer drawable or the bundled
        // one, tagged cells draw their intent through the cache, and untagged cells are skipped.
        int childCount = hotseat.getChildCount();
        for (int i = 0; i < childCount; i++) {
            BubbleTextView tv = (BubbleTextView) hotseat.getChildAt(i);
            String tag = (String) tv.getTag(R.id.key_intent);
            if (!TextUtils.isEmpty(tag)) {
                if (tag.equals("app_drawer")) {
                    Drawable d = IconPackUtils.loadIconPackDrawable(getResources(), applyIconPackName, "app_drawer", true);
                    if (d == null) {
                        d = getResources().getDrawable(R.drawable.app_drawer);
                    }
                    tv.setDrawable(d);
                    continue;
                } else {
                    tv.setDrawable(tag, iconPackManager);
                }
            }
        }
    }

    /**
     * Wraps the binder in the generated interface stub; applyThemeToLauncher calls applyTheme
     * through it.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        remoteService = LauncherService.LauncherServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Deletes the last saved theme's config subdirectory. Nothing is deleted when no theme was
     * saved before, and errors are only logged.
     */
    public void deleteThemeConfigDir() {
        String oldThemeName = WidgetDiyPrefs.getSavedTheme(this);
        if (!TextUtils.isEmpty(oldThemeName)) {
            try {
                File oldConfigDir = new File(ThemePaths.getThemeSubDir(oldThemeName));
                FileUtils.deleteRecursively(oldConfigDir);
            } catch (Exception e) {
                Logger.logDebugError(TAG, "", e);
            }
        }
    }

    /**
     * Same as deleteThemeConfigDir, but for the saved theme's icon-pack directory.
     */
    public void deleteThemeDir() {
        String oldThemeName = WidgetDiyPrefs.getSavedTheme(this);
        if (!TextUtils.isEmpty(oldThemeName)) {
            try {
                File oldIconPackage = new File(ThemePaths.getIconPackDir(oldThemeName));
                FileUtils.deleteRecursively(oldIconPackage);
            } catch (Exception e) {
                Logger.logDebugError(TAG, "", e);
            }
        }
    }

    /**
     * Returns true only when the wallpaper editor was showing and has been closed, which lets back
     * press stop there. The bars switch back to child 0 with fade-and-slide animations when the
     * title is visible, and without animations otherwise.
     */
    private boolean resetWallpaperView() {

        boolean isShowing = wallpaperSwitcher.getDisplayedChild() != 0;

        // 复原动画之前，先看看是否现在是wallpeperview显示状态，不是的话说明已经隐藏了，无需再隐藏。
        if (isShowing) {
            maskView.setVisibility(View.GONE);
            wallpaperSwitcher.setDisplayedChild(0);
            if (titleAnimator.getVisibility() == View.VISIBLE) {
                titleAnimator.setInAnimation(this,
                        R.anim.diy_fade_in_slide_from_top);
                titleAnimator.setOutAnimation(this,
                        R.anim.diy_fade_out_slide_to_top);
            } else {
                titleAnimator.setInAnimation(null);
                titleAnimator.setOutAnimation(null);
            }
            if (titleAnimator.getVisibility() == View.VISIBLE) {
                toolbarAnimator.setInAnimation(this,
                        R.anim.diy_fade_in_slide_from_bottom);
                toolbarAnimator.setOutAnimation(this,
                        R.anim.diy_fade_out_slide_to_bottom);
            } else {
                toolbarAnimator.setInAnimation(null);
                toolbarAnimator.setOutAnimation(null);
            }
            titleAnimator.setDisplayedChild(0);
            toolbarAnimator.setDisplayedChild(0);
        }
        return isShowing;
    }

    /**
     * Counts empty cells on the visible page and opens the icon picker only when at least one is
     * free. It passes that count as maxspace, every intent already in iconItems as excludes, and
     * the clicked cell.
     */
    public void startIconPicker() {

        int position = pager.getCurrentItem();
        PageFragment pf = (PageFragment) pagerAdapter
                .getExistingFragment(position);
        PageLayout pl = pf.getPageLayout();
        int space = 0;
        for (int i = 0; i < pl.getCellCountX(); i++) {
            for (int j = 0; j < pl.getCellCountY(); j++) {
                if (pl.getChildAtCell(i, j) == null) {
                    space++;
                }
            }
        }

        if (space > 0) {
            ArrayList<String> addedList = new ArrayList<>();
            for (int i = 0; i < iconItems.size(); i++) {
                IThemeParser.IconItem iconItem = iconItems.get(i);
                String curIntent = iconItem.intent;
                if (!TextUtils.isEmpty(curIntent)) {
                    addedList.add(curIntent);
                }
            }
            String[] addedShortcuts = new String[addedList.size()];
            addedList.toArray(addedShortcuts);
            Intent intent = new Intent(DiyActivity.this, IconActivity.class);
            intent.putExtra("maxspace", space);
            intent.putExtra("excludes", addedShortcuts);
            intent.putExtra("click_cell", pl.getClickCell());
            startActivityFromFragment(pf, intent, REQ_ADD_ICON);
        }
    }

    /**
     * Captures the content view as a JPEG at quality 85 named after the theme in its subdirectory.
     * It returns the file path, or null when there is no directory, no capture or a write error.
     */
    private String saveThemePreview(String themeName) {
        String preview = null;
        String themePath = ThemePaths.getThemeSubDir(themeName);
        if (themePath != null) {
            Bitmap previewBm = BitmapDecoder.captureView(findViewById(R.id.content));
            if (previewBm != null) {
                File previewFile = new File(themePath, themeName + ".jpg");
                try {
                    FileOutputStream fos = new FileOutputStream(previewFile);
                    previewBm.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.flush();
                    fos.close();
                    preview = previewFile.getPath();
                } catch (Exception e) {
                    Logger.logDebugError(TAG, "saveThemePreview error:", e);
                }
            }
        }

        return preview;
    }

    /**
     * Writes a theme named themeName from the current lists and pack. Icon assets are included
     * only when the name differs from the working theme.
     */
    private void saveTheme(String themeName) {

        boolean iconAssets = !TextUtils.equals(themeName,
                CURRENT_THEME_NAME);
        ThemeSaver saver = new ThemeSaver(this.getApplication(),
                themeName, iconAssets);
        saver.setIconItems(iconItems);
        saver.setWidgetItems(widgetItems);

        saver.saveThemeFavorites();
        // The layout values are fixed: a 4 × 6 grid, 12 sp text, no padding and a 0.9 icon scale.
        saver.spanX = 4;
        saver.spanY = 6;
        saver.mFontOffset = 0;
        saver.mFontSize = ScreenUtils2.spToPx(12,
                getResources().getDisplayMetrics());
        saver.mFontColor = 0;
        saver.paddingTop = 0;
        saver.paddingLeft = 0;
        saver.paddingRight = 0;
        saver.paddingBottom = 0;
        saver.isDockShow = true;
        saver.isFolderBackgroundChange = true;
        // A five-slot dock with all-apps at index 2 matches populateHotseat, where the drawer sits
        // in the middle column.
        saver.dockNum = 5;
        saver.allAppPos = 2;
        saver.isOnlyShowDrawerIcon = false;
        saver.iconScale = 0.9f;
        // The pack is stored prefixed, except for the built-in one, which is how LoadThemeTask
        // strips it again on the next load.
        if ("app.wd.launcher".equals(iconPackName)) {
            saver.iconpack = "app.wd.launcher";
        } else {
            saver.iconpack = "diy_" + iconPackName;
        }

        saver.shortcutScale = 1;
        saver.shortcutSpecify = true;
        saver.saveThemeConfig();

        // Copies the wallpaper recorded by SaveWallpaperTask. When that file does not exist, the
        // bundled wallpaper is written instead, and an IOException is only logged.
        try {
            String path = WidgetDiyPrefs.getWallpaper(this);
            File source = new File(path);
            File dest = new File(ThemePaths.getIconPackDir(themeName),
                    "wallpaper.png");
            if (!source.exists()) {
                BitmapDecoder.saveResourceToFile(this, R.drawable.wallpaper, dest);
            } else {
                FileUtils.copyFile(source, dest);
            }
        } catch (IOException e) {
            Logger.logDebugError(TAG, "", e);
        }
    }

    /**
     * Installation order is config, then icon pack, then widget packs; applyThemeToLauncher runs
     * after it.
     */
    private void installTheme(String name) {

        copyThemeConfig(name);

        copyIconPack(iconPackName);

        copyWidgetPacks();

    }

    /**
     * Copies the theme's config subdirectory into its icon-pack directory; a failure is only
     * logged.
     */
    private void copyThemeConfig(String themeName) {
        File src = new File(ThemePaths.getThemeSubDir(themeName));
        File dest = new File(ThemePaths.getIconPackDir(themeName));
        try {
            FileUtils.copyDirectory(src, dest);
        } catch (IOException e) {
            Logger.logVerbose(TAG, "copy new theme config failed: " + themeName);
        }
    }

    /**
     * Copies "diy_" plus the given name into the internal theme directory when the destination is
     * missing, unreadable or holds a different number of entries than the source. Nothing is
     * copied when iconPackName is empty.
     */
    private void copyIconPack(String iconPackName) {
        if (!TextUtils.isEmpty(DiyActivity.this.iconPackName)) {
            String applyIconPackName = "diy_" + iconPackName;
            File toIconDir = new File(ThemePaths.getInternalThemeDir(), applyIconPackName);
            File fromIconDir = new File(ThemePaths.getThemeSubDirPath(applyIconPackName));
            if (!toIconDir.exists() || toIconDir.list() == null || toIconDir.list().length != fromIconDir.list().length) {
                try {
                    FileUtils.copyDirectory(fromIconDir, toIconDir);
                } catch (IOException e) {
                    Logger.logDebugError(TAG, "copy icon pack failed: " + iconPackName, e);
                }
            }
        }
    }

    /**
     * Extracts each widget's zip into the internal widget directory unless that widget's directory
     * there already holds files.
     */
    private void copyWidgetPacks() {
        for (IThemeParser.WidgetItem wItem : widgetItems) {
            File file = new File(ThemePaths.getInternalWidgetDir(), wItem.widgetConfig);
            if (file.exists() && file.listFiles() != null && file.listFiles().length > 0) {
            } else {
                file = new File(ThemePaths.getDiyWidgetDir(), wItem.widgetConfig + ".zip");
                if (file.exists()) {
                    ZipExtractor.extractZip(file.getAbsolutePath(), ThemePaths.getInternalWidgetDir());
                }
            }
        }
    }

    /**
     * Asks the remote service to apply the saved theme, logging a RemoteException, then opens the
     * launcher and finishes this activity whatever the outcome.
     */
    private void applyThemeToLauncher(String name) {
        try {
            remoteService.applyTheme(name);
        } catch (RemoteException e) {
            Logger.logDebugError(TAG, null, e);
        }
        launchLauncher();
        finish();
    }

    /**
     * Starts the launcher's main action, limited to its package, in a new task; any failure to
     * start is only printed.
     */
    public void launchLauncher() {
        Intent launcher = new Intent("app.wd.launcher.action.MAIN");
        launcher.setPackage("app.wd.launcher");
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
