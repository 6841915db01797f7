/*
 * Shows a DIY launcher theme as a row of preview tiles with one action button, then downloads,
 * imports, applies, shares, deletes or renames that theme. The `from` argument picks the source: a
 * URL fetched with Volley (3), or theme JSON parsed at once (1, 2, 5). The button's click is
 * routed by `from` and by `applyState`, which updateButton sets as the download moves on.
 * onViewCreated must run before onActivityCreated, because loadArguments writes into the views
 * found there. Sharing waits until the first preview tile's Picasso loads finish, counted in
 * pendingImageLoads, before ShareThemeTask captures that tile and uploads the theme.
 */
package unnamed;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.WebActivity;
import app.wd.launcher.service.LauncherIntentService;
import app.wd.launcher.theme.common.utils.ThemeShareUtils;
import app.wd.launcher.theme.ui.ThemeShareActivity;
import app.wd.launcher.widgetdiy.DiyThemeApplyActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThemeApplyFragment2 extends BaseFragment {
    private static final String TAG = ThemeApplyFragment2.class.getSimpleName();
    /**
     * Host activity set in onAttach and cleared in onDetach; applyTheme and renameTheme report the
     * chosen theme name here.
     */
    private WidgetSelectListener listener;
    private LinearLayout previewsLayout;
    private Button downloadButton;
    private View uploadLayout;
    // 0: theme info loading, 1: download on click, 2/3: downloading, 4: apply on click
    private int applyState = 1;
    // 3: theme info url, 1/2: theme json (2 with upload option), 5: theme json from DiyThemeApplyActivity
    private int from = 0;

    private View titleLayout;
    private TextView titleText;
    private ImageView backImage;
    private CheckBox uploadCheckBox;
    private ImageView shareButton;
    private ImageView deleteButton;
    private CustomDialog applyDialog;

    /**
     * Created in onActivityCreated; the download, cancel and import paths all go through it.
     */
    private DiyThemeDownloader themeManager;
    private LoadingTextDialog loadingDialog;
    private DiyThemeInfo themeInfo;
    /**
     * Number of Picasso loads for the first tile still pending. populatePreviews sets it to 2
     * (wallpaper plus preview) or 1, and ThemePreviewLoadListener lowers it on success or error,
     * so sharing starts only at 0.
     */
    private AtomicInteger pendingImageLoads = new AtomicInteger();
    private ShareThemeTask shareTask;

    /**
     * Message 1 polls once a second until the first tile's images have finished, then starts
     * ShareThemeTask. The no-argument Handler is bound to the looper of the thread that builds the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (pendingImageLoads.get() == 0) {
                        (shareTask = new ShareThemeTask()).execute();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both values are read back in loadArguments once the activity exists.
     */
    public static ThemeApplyFragment2 newInstance(int from, String data) {
        ThemeApplyFragment2 fragment = new ThemeApplyFragment2();
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putString("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returning true consumes the back press. It is swallowed while the non-cancelable loading
     * dialog is up, and while a download runs (state 2 or 3) it asks whether to cancel.
     */
    @Override
    public boolean handleBackPress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return true;
        }
        if (applyState == 2 ||
                applyState == 3) {
            showCancelDownloadDialog();
            return true;
        }
        return false;
    }

    private void showCancelDownloadDialog() {
        // Built on first use and then reused. The negative button cancels this theme's download
        // requests and closes the activity; the positive button only closes the dialog, so the
        // download goes on.
        if (applyDialog == null) {
            applyDialog = new CustomDialog(getContext());
            applyDialog.setTitle(R.string.cancel_download_dlg_title);
            applyDialog.setMessage(R.string.cancel_download_dlg_message);
            applyDialog.setNegativeButton(R.string.cancel_download_dlg_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    themeManager.cancelRequests(themeInfo);
                    applyDialog.dismiss();
                    getActivity().finish();
                }
            });
            applyDialog.setPositiveButton(R.string.cancel_download_dlg_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    applyDialog.dismiss();
                }
            });
        }
        applyDialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WidgetSelectListener) {
            listener = (WidgetSelectListener) context;
            // Drops any share poll still queued from a previous attachment.
            handler.removeMessages(1);
        } else {
            // A host that does not implement WidgetSelectListener fails here, at attach time.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops polling so ShareThemeTask is not started once the fragment has no activity, and
        // cancels a running one and the theme info request, whose results need the activity.
        handler.removeMessages(1);
        if (shareTask != null) {
            shareTask.cancel(false);
        }
        LauncherApp.getRequestQueue().cancelAll(this);
        listener = null;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_theme_apply_content, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        previewsLayout = (LinearLayout) view.findViewById(R.id.lyt_previews);

        downloadButton = (Button) view.findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For from 5 a click always renames and applies, whatever the state. Otherwise
                // state 0 (theme info still loading or failed) matches no branch, so the click
                // does nothing.
                if (from == 5) {
                    renameTheme();
                } else if (applyState == 1) {
                    startDownload();
                } else if (applyState == 4) {
                    applyTheme();
                } else if (applyState == 2 ||
                        applyState == 3) {
                    showCancelDownloadDialog();
                }
            }
        });

        titleLayout = view.findViewById(R.id.title_lyt);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title bar acts as a back button but first lets handleBackPress consume the
                // press.
                if (!handleBackPress())
                    getActivity().onBackPressed();
            }
        });
        titleText = (TextView) view.findViewById(R.id.top_title);
        backImage = (ImageView) view.findViewById(R.id.back_img);

        uploadCheckBox = (CheckBox) view.findViewById(R.id.upload_checkbox);
        // Nothing happens on toggle; applyTheme and installThemeFile read the checked state when
        // the theme is applied.
        uploadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
        uploadLayout = view.findViewById(R.id.upload_lyt);
        TextView agreePolice = (TextView) view.findViewById(R.id.upload_tv);
        agreePolice.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreePolice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.setData(Uri.parse("http://terms.example/term.html"));
                startActivity(intent);
            }
        });

        shareButton = (ImageView) view.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTheme();
            }
        });

        deleteButton = (ImageView) view.findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteTheme();
            }
        });

        // Shows the apply label straight away; loadArguments may change the state right after.
        updateButton(1, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so loadArguments can rely on every view field being set.
        themeManager = new DiyThemeDownloader(getContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadArguments(bundle);
        }
    }

    private void loadArguments(Bundle bundle) {
        from = bundle.getInt("from");
        Logger.logInfo(TAG, "mFrom:" + from);
        String data = bundle.getString("data");

        if (from == 3) {
            backImage.setVisibility(View.GONE);
            // For from 3, data is a base URL, and the device query string is appended to it.
            String url = data + DeviceInfo.buildBaseQuery(getContext(), false);
            // State 0 keeps the button inert until the theme info arrives.
            updateButton(0, 0);
            GsonRequest<DiyThemeInfo> request = new GsonRequest<DiyThemeInfo>(url,
                    DiyThemeInfo.class, null, new Response.Listener<DiyThemeInfo>() {
                @Override
                public void onResponse(DiyThemeInfo response) {
                    onThemeLoaded(response);
                }

                public void onThemeLoaded(DiyThemeInfo info) {
                    themeInfo = info;
                    updateButton(1, 0);
                    populatePreviews();
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(), R.string.no_network_toast, Toast.LENGTH_SHORT).show();
                    // On failure the state stays 0, so the button stays inert and there is no
                    // retry from this screen.
                    updateButton(0, 0);
                }
            });
            // Tagging with the fragment lets onDetach cancel this request through cancelAll(this).
            request.setTag(this);
            LauncherApp.getRequestQueue().add(request);
        } else if (from == 1 || from == 2) {
            backImage.setVisibility(View.VISIBLE);
            if (from == 2) {
                uploadLayout.setVisibility(View.VISIBLE);
            }
            themeInfo = DiyThemeInfo.parse(data);
            if (themeInfo != null) {
                updateButton(1, 0);
                // The previews wait for the next layout pass, because populatePreviews needs
                // previewsLayout's measured height.
                previewsLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
            if (from == 2) {
                titleText.setText(R.string.activity_apply_title);
            }
        } else if (from == 5) {
            themeInfo = DiyThemeInfo.parse(data);
            backImage.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.GONE);
            // If parsing fails, themeInfo stays null and the page shows no theme.
            if (themeInfo == null) {
                return;
            }
            // This branch assumes the host is DiyThemeApplyActivity. The service may not be
            // connected yet, in which case themeName stays null.
            LauncherService connector = ((DiyThemeApplyActivity) getActivity()).serviceConnector.getService();
            String themeName = null;
            if (connector != null) {
                try {
                    themeName = connector.getCurrentTheme();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The delete button is hidden for the built-in theme name and for the theme the
            // service reports as current. With no service answer, TextUtils.equals is false, so
            // any other theme can be deleted.
            if (themeInfo.themeName.equals("app.wd.launcher")) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(TextUtils.equals(themeInfo.themeName, themeName) ? View.GONE : View.VISIBLE);
            }
            populatePreviews();
        }
    }

    /**
     * Runs on each layout pass until themeInfo has previews, then removes itself so it fires only
     * once; populatePreviews registers it again if the height is still 0.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (themeInfo == null || themeInfo.previews == null) return;
            previewsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            populatePreviews();
        }
    };

    /**
     * The state is recorded only once the button exists. Drawable levels run from 0 to 10000, so a
     * percentage times 100 fills the background proportionally: 45 gives level 4500, with the text
     * "45%" in state 3. States 0, 1 and 4 show the apply label at level 1.
     */
    private void updateButton(int state, int progress) {
        if (downloadButton != null) {
            applyState = state;
            switch (state) {
                case 0:
                case 1:
                    downloadButton.setText(R.string.btn_apply);
                    downloadButton.getBackground().setLevel(1);
                    break;
                case 2:
                    downloadButton.setText(R.string.downloading);
                    downloadButton.getBackground().setLevel(progress * 100);
                    break;
                case 3:
                    downloadButton.setText(String.format(Locale.ENGLISH,
                            "%d%%", progress));
                    downloadButton.getBackground().setLevel(progress * 100);
                    break;
                case 4:
                    downloadButton.setText(R.string.btn_apply);
                    downloadButton.getBackground().setLevel(1);
                    break;
                default:
                    break;
            }
        }
    }

    private void populatePreviews() {
        // A height of 0 means layout has not happened yet, so the work waits for the layout
        // listener.
        int height = previewsLayout.getHeight();
        if (height == 0) {
            previewsLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            return;
        }
        int margin = (int) getResources().getDimension(R.dimen.activity_theme_detail_head_previews_margin);
        // Tiles keep a 9:16 width-to-height ratio; a height of 800 px gives a width of 450 px.
        int width = (int) (0.5625F * height);
        previewsLayout.removeAllViews();
        for (int i = 0; i < themeInfo.previews.length; ++i) {
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setBackgroundResource(R.drawable.theme_item_bg);
            ImageView wp = null;
            // When the theme has a wallpaper, it is layered under the preview image in the same
            // frame at the same size.
            if (!TextUtils.isEmpty(themeInfo.wallpaper)) {
                wp = new ImageView(getContext());
                wp.setScaleType(ImageView.ScaleType.FIT_XY);
                frameLayout.addView(wp, width, height);
            }
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            frameLayout.addView(iv, width, height);
            // Only the middle tile gets side margins, which spaces a three-tile row evenly.
            if (i == 1) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, 0, margin, 0);
                previewsLayout.addView(frameLayout, lp);
            } else {
                previewsLayout.addView(frameLayout);
            }
            // Only the first tile's loads report back to pendingImageLoads, because that tile is
            // the one ShareThemeTask captures.
            if (i == 0) {
                if (wp != null) {
                    pendingImageLoads.set(2);
                    // RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory of the
                    // opaque wallpaper bitmap.
                    Picasso.with(getActivity())
                            .load(themeInfo.wallpaper)
                            .config(Bitmap.Config.RGB_565)
                            .into(wp, new ThemePreviewLoadListener());
                    Picasso.with(getActivity())
                            .load(themeInfo.previews[i])
                            .into(iv, new ThemePreviewLoadListener());
                } else {
                    pendingImageLoads.set(1);
                    // The built-in theme's first preview comes from a bundled resource rather than
                    // from its preview path.
                    if ("app.wd.launcher".equals(themeInfo.themeName)) {
                        Picasso.with(getActivity())
                                .load(R.mipmap.preview01)
                                .into(iv, new ThemePreviewLoadListener());
                    } else {
                        Picasso.with(getActivity())
                                .load(themeInfo.previews[i])
                                .into(iv, new ThemePreviewLoadListener());
                    }
                }
            } else {
                if (wp != null) {
                    Picasso.with(getActivity())
                            .load(themeInfo.wallpaper)
                            .config(Bitmap.Config.RGB_565)
                            .into(wp);
                    Picasso.with(getActivity())
                            .load(themeInfo.previews[i])
                            .into(iv);
                } else {
                    Picasso.with(getActivity())
                            .load(themeInfo.previews[i])
                            .into(iv);
                }
            }
        }
    }

    /**
     * Needs a parsed theme and mounted external storage. The listener then moves the button from
     * state 2 to 3 with a percentage, and on success goes straight on to applying.
     */
    private void startDownload() {
        if (themeInfo == null) {
            return;
        }
        if (!AppUtils.isExternalStorageMounted()) {
            Toast.makeText(LauncherApp.getInstance(), R.string.sdcard_not_available_tip,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        DiyThemeDownloader.DiyThemeDownloaderListener listener = new DiyThemeDownloader.DiyThemeDownloaderListener() {
            @Override
            public void onStart() {
                updateButton(2, 0);
            }

            @Override
            public void onProgress(int progress) {
                updateButton(3, progress);
            }

            @Override
            public void onComplete(boolean success) {
                if (success) {
                    applyTheme();
                } else {
                    updateButton(1, 0);
                }
            }
        };
        themeManager.downloadTheme(themeInfo, listener);
    }

    /**
     * Starts the optional upload first, then imports the downloaded theme under a unique name
     * (theme name, "_", current milliseconds). On success the host gets that name along with
     * `from`; if the import fails or the fragment is detached, the button goes back to state 1.
     */
    public void applyTheme() {
        if (uploadCheckBox.isChecked()) {
            installThemeFile();
        }
        final String newThemeName = themeInfo.themeName + "_" + System.currentTimeMillis();
        Logger.logInfo(TAG, "applyTheme newThemeName:" + newThemeName);
        themeManager.importTheme(themeInfo.themeName, newThemeName, new DiyThemeDownloader.ImportListener() {
            @Override
            public void onImportFinished(boolean success) {
                if (listener != null && success) {
                    Logger.logInfo(TAG, "applyTheme onThemeCopyFinish newThemeName:" + newThemeName);
                    listener.onWidgetSelected(newThemeName, from);
                } else {
                    Logger.logInfo(TAG, "applyTheme updateButton:" + newThemeName);
                    updateButton(1, 0);
                }
            }
        });
    }

    private void installThemeFile() {
        // Uploads only for from 2 with the checkbox ticked; the caller's check is repeated here.
        if (themeInfo == null || !uploadCheckBox.isChecked() || from != 2) return;
        if (themeInfo.wallpaper != null && themeInfo.wallpaper.startsWith("file://")) {
            String wallpaperName = DiyThemeUploader.generateWallpaperName(getActivity());
            wallpaperName += "." + FilePathUtils.getExtension(themeInfo.wallpaper);
            LauncherIntentService.startThemeUpload(getActivity(), themeInfo.themeName, wallpaperName,
                    Uri.parse(themeInfo.wallpaper));
        } else {
            LauncherIntentService.startThemeUpload(getActivity(), themeInfo.themeName,
                    FilePathUtils.getName(themeInfo.wallpaper), null);
        }
    }

    private void shareTheme() {
        if (themeInfo == null) {
            return;
        }
        // The dialog cannot be cancelled, and while it shows, repeated taps start no second task
        // and handleBackPress swallows back.
        if (loadingDialog == null) {
            loadingDialog = new LoadingTextDialog(getContext());
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            if (pendingImageLoads.get() == 0) {
                (shareTask = new ShareThemeTask()).execute();
            } else {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    private void deleteTheme() {
        if (themeInfo == null) {
            return;
        }
        CustomDialog deleteDialog = new CustomDialog(getActivity());
        deleteDialog.setMessage(R.string.dialog_diy_theme_delete_message);
        deleteDialog.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes files/theme/<themeName> only when its canonical path lies inside the
                // theme directory, so a name containing ".." cannot reach outside it. The activity
                // closes whether or not deletion worked.
                File filesDir = getActivity().getFilesDir();
                File themeDir = new File(filesDir, "theme");
                File theme = new File(themeDir, themeInfo.themeName);
                try {
                    if (isInsideDir(themeDir, theme)) {
                        FileUtils.deleteRecursively(theme);
                    }
                } catch (IOException e) {
                    Logger.logError(TAG, "deleteTheme", e);
                }
                getActivity().finish();
            }
        });
        deleteDialog.setNegativeButton(R.string.btn_cancel, null);
        deleteDialog.show();
    }

    private void renameTheme() {
        if (themeInfo == null) {
            return;
        }
        Logger.logInfo(TAG, "renameTheme name:" + themeInfo.themeName +
                ", mListener:" + listener);
        // The built-in theme is applied under its own name, with no copy.
        if ("app.wd.launcher".equals(themeInfo.themeName)) {
            listener.onWidgetSelected("app.wd.launcher", from);
        } else {
            // Strips a trailing "_" plus ten or more digits, optionally negative, before adding a
            // fresh timestamp. For "ocean_1234567890123" the lazy group is "ocean", so the result
            // is "ocean_" plus the current milliseconds. A name without such a suffix is kept
            // whole.
            Pattern pattern = Pattern.compile("(.+?)_-?\\d{10,}");
            Matcher matcher = pattern.matcher(themeInfo.themeName);
            String name = matcher.find() ? matcher.group(1) : themeInfo.themeName;
            String newThemeName = name + "_" + System.currentTimeMillis();
            File source = new File(ThemePaths.getInternalThemeDir(), themeInfo.themeName);
            File dest = new File(ThemePaths.getInternalThemeDir(), newThemeName);
            // Both old and new paths must resolve inside the internal theme directory, or the
            // rename stops silently.
            if (!isInsideDir(new File(ThemePaths.getInternalThemeDir()), source)
                    || !isInsideDir(new File(ThemePaths.getInternalThemeDir()), dest)) {
                return;
            }
            source.renameTo(dest);
            if (listener != null) {
                listener.onWidgetSelected(newThemeName, from);
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The appended separator keeps a sibling such as
     * "theme2" from matching "theme", and means the directory itself does not count as inside it.
     * Any IOException gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decrements on error as well as on success, so a failed image cannot leave sharing waiting
     * for ever.
     */
    class ThemePreviewLoadListener implements Callback {
        private ThemePreviewLoadListener() {
        }

        @Override
        public void onSuccess() {
            pendingImageLoads.decrementAndGet();
            Logger.logInfo(TAG, "onSuccess");
        }

        @Override
        public void onError() {
            pendingImageLoads.decrementAndGet();
        }
    }

    /**
     * onPreExecute captures the first tile on the UI thread. doInBackground saves that image to
     * the gallery, uploads the theme files, builds the share URL and tries to shorten it.
     * onPostExecute closes the loading dialog and opens the share screen.
     */
    class ShareThemeTask extends AsyncTask<Void, Void, Void> {
        private Bitmap previewBitmap;
        private Uri savedImageUri;
        private String shareUrl;

        public ShareThemeTask() {
        }

        @Override
        protected void onPreExecute() {
            View firstView = previewsLayout.getChildAt(0);
            previewBitmap = ThemeShareUtils.captureView(getContext(), firstView);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (previewBitmap != null) {
                savedImageUri = ThemeShareUtils.saveImageToGallery(LauncherApp.getInstance(), previewBitmap, null);
            }
            String url;
            // A local wallpaper is uploaded with the preview and named in the URL by its generated
            // file name; otherwise the URL carries the existing wallpaper's file name and only the
            // preview is uploaded.
            if (themeInfo.wallpaper != null && themeInfo.wallpaper.startsWith("file://")) {
                String wallpaperFile = DiyThemeUploader.generateWallpaperName(LauncherApp.getInstance());
                wallpaperFile += "." + FilePathUtils.getExtension(themeInfo.wallpaper);
                String previewFile = DiyThemeUploader.generatePreviewName(LauncherApp.getInstance());
                String shareFile = FileShareUtils.createShareFile(LauncherApp.getInstance(), savedImageUri);
                DiyThemeUploader uploader = new DiyThemeUploader(themeInfo.themeName, null,
                        wallpaperFile, Uri.parse(themeInfo.wallpaper).getPath(), previewFile, shareFile);
                uploader.upload();
                url = ThemeShareUtils.getDiyThemeShareUrl(themeInfo.themeName, null,
                        wallpaperFile, previewFile);
            } else {
                String previewFile = DiyThemeUploader.generatePreviewName(LauncherApp.getInstance());
                String shareFile = FileShareUtils.createShareFile(LauncherApp.getInstance(), savedImageUri);
                DiyThemeUploader uploader = new DiyThemeUploader(themeInfo.themeName, null,
                        null, null, previewFile, shareFile);
                uploader.upload();
                url = ThemeShareUtils.getDiyThemeShareUrl(themeInfo.themeName,
                        FilePathUtils.getName(themeInfo.wallpaper), null, previewFile);
            }
            String temp = ThemeShareUtils.requestShortUrlSync(url);
            // Falls back to the long URL when shortening returns null.
            shareUrl = (temp != null ? temp : url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismissing a dialog whose window is no longer attached throws
            // IllegalArgumentException, which is only logged here.
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Logger.logVerbose(TAG, e.getMessage());
            }
            // The share screen gets type 3 when from is 2 and type 2 in every other case.
            if (from == 2) {
                ThemeShareActivity.startThemeShareActivity(getActivity(),
                        3, shareUrl, savedImageUri);
            } else {
                ThemeShareActivity.startThemeShareActivity(getActivity(),
                        2, shareUrl, savedImageUri);
            }
        }
    }
}
