/*
 * Shows one theme fetched by package name, lays out its preview images, and moves a single action
 * button through download, progress and apply states. When the host passes source 4, loadThemeInfo
 * requests the theme's info through Volley. The response sets themeInfo, picks the button state
 * from whether the package is installed, and builds the previews. A click then loads the theme
 * from its package, downloads the apk to a temp file and installs it, asks whether to cancel a
 * running download, or reports the package to the host's WidgetSelectListener. The state field,
 * written only through setButtonState, is shared by the click handler, onResume and the download
 * callbacks.
 */
package unnamed;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.theme.common.utils.ThemeShareUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.Locale;

import org.apache.http.Header;

public class ThemeApplyFragment extends BaseFragment {
    private static final String TAG = ThemeApplyFragment.class.getSimpleName();

    private Button actionButton;
    private LinearLayout previewLayout;
    private ApkThemeInfo themeInfo;
    /**
     * Assigned in onActivityCreated. Each use is reached only once themeInfo is set, and only the
     * response to the request started there sets it.
     */
    private DownloadManager2 downloadManager;
    private WidgetSelectListener listener;
    /**
     * Copied from the "from" argument. Only the value 4 starts a theme fetch, and applyTheme
     * passes the value on to the listener.
     */
    private int fromSource;
    // 1 = download, 2 = downloading, 3 = progress, 4 = apply
    private int state = 1;

    /**
     * Built on first use and reused for every later prompt.
     */
    private CustomDialog cancelDialog;

    public ThemeApplyFragment() {
        fromSource = 0;
    }

    /**
     * loadThemeInfo reads these keys back, so renaming a key here means renaming it there too.
     */
    public static ThemeApplyFragment newInstance(int sourceId, String themePkg) {
        ThemeApplyFragment fragment = new ThemeApplyFragment();
        Bundle args = new Bundle();
        args.putInt("from", sourceId);
        args.putString("themepkg", themePkg);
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

        // A running download keeps its label and state.
        if (themeInfo != null && !downloadManager.isDownloading(themeInfo.apkUrl)) {
            // An installed package shows Apply (state 4); anything else shows Download (state 1).
            if (PackageUtils.isPackageInstalled(themeInfo.packageName)) {
                setButtonState(4, 0);
            } else {
                setButtonState(1, 0);
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // Returns true only when this theme's apk is still downloading, and in that case shows the
        // cancel prompt first.
        boolean isDownloading = false;
        if (themeInfo != null && downloadManager.isDownloading(themeInfo.apkUrl)) {
            isDownloading = true;
            showCancelDialog();
        }
        return isDownloading;
    }

    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new CustomDialog(getContext());
            cancelDialog.setTitle(R.string.cancel_download_dlg_title);
            cancelDialog.setMessage(R.string.cancel_download_dlg_message);
            // The negative button stops the download and finishes the host activity. The positive
            // one only dismisses the dialog, so the download keeps running.
            cancelDialog.setNegativeButton(R.string.cancel_download_dlg_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadManager.cancelDownload(themeInfo.apkUrl);
                    cancelDialog.dismiss();
                    getActivity().finish();
                }
            });
            cancelDialog.setPositiveButton(R.string.cancel_download_dlg_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelDialog.dismiss();
                }
            });
        }

        cancelDialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement WidgetSelectListener; any other host fails here at attach time.
        if (context instanceof WidgetSelectListener) {
            listener = (WidgetSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that applyTheme does nothing once the fragment is detached.
        listener = null;
        // The theme info's callbacks need the activity.
        LauncherApp.getRequestQueue().cancelAll(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_apply_content, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        previewLayout = (LinearLayout) view.findViewById(R.id.lyt_previews);
        actionButton = (Button) view.findViewById(R.id.download_btn);
        // Clicks dispatch on the current state: 1 starts the action, 4 applies, and 2 or 3 (a
        // download in progress) asks whether to cancel.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 1) {
                    onActionClick();
                } else if (state == 4) {
                    applyTheme();
                } else if (state == 2 || state == 3) {
                    showCancelDialog();
                }
            }
        });
        ImageView backImg = (ImageView) view.findViewById(R.id.back_img);
        backImg.setVisibility(View.GONE);
        // Starts in the download state; the theme info response or onResume sets the real state
        // later.
        setButtonState(1, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before onResume's download check can run, and that check runs once themeInfo
        // arrives.
        downloadManager = DownloadManager2.getInstance(getContext());

        if (getArguments() != null) {
            loadThemeInfo(getArguments());
        }
    }

    private void loadThemeInfo(Bundle args) {
        fromSource = args.getInt("from");
        String themepkg = args.getString("themepkg");
        // Only source 4 fetches info. For any other source themeInfo stays null, and onActionClick
        // does nothing.
        if (fromSource == 4) {
            // The request URL is the package's theme info URL followed by the device's base query
            // string.
            String url = ThemeShareUtils.getApkthemeInfoUrl(themepkg) + DeviceInfo.buildBaseQuery(getContext(), false);
            GsonRequest<ApkThemeInfo> request = new GsonRequest<>(url, ApkThemeInfo.class, null, new Response.Listener<ApkThemeInfo>() {
                @Override
                public void onResponse(ApkThemeInfo response) {
                    themeInfo = response;
                    // An installed package can be applied at once, so it goes to state 4;
                    // otherwise the button offers a download.
                    if (PackageUtils.isPackageInstalled(themeInfo.packageName)) {
                        setButtonState(4, 0);
                    } else {
                        setButtonState(1, 0);
                    }
                    buildPreviews();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(), R.string.no_network_toast, Toast.LENGTH_SHORT).show();
                }
            });
            // Tagged with this fragment so that onDetach can cancel it through cancelAll(this).
            request.setTag(this);
            LauncherApp.getRequestQueue().add(request);
        }
    }

    /**
     * Does nothing, not even storing the state, until onViewCreated has found the button. Progress
     * matters only in state 3, where the background level is progress × 100 on the drawable's 0 to
     * 10000 scale: 42 percent gives level 4200. The other states use level 1.
     */
    private void setButtonState(int state, int progress) {
        if (actionButton != null) {
            this.state = state;
            switch (this.state) {
                case 1: {
                    actionButton.setText(R.string.btn_download);
                    actionButton.getBackground().setLevel(1);
                }
                break;
                case 2: {
                    actionButton.setText(R.string.downloading);
                    actionButton.getBackground().setLevel(1);
                }
                break;
                case 3: {
                    // Locale.ENGLISH keeps the digits ASCII; "%d%%" turns 42 into "42%".
                    actionButton.setText(String.format(Locale.ENGLISH, "%d%%", progress));
                    actionButton.getBackground().setLevel(100 * progress);
                }
                break;
                case 4: {
                    actionButton.setText(R.string.btn_apply);
                    actionButton.getBackground().setLevel(1);
                }
                break;
            }
        }
    }

    /**
     * Runs after a layout pass. Once previews are available it unregisters itself and builds them.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (themeInfo != null && themeInfo.previews != null) {
                previewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                buildPreviews();
            }
        }
    };

    private void buildPreviews() {
        int height = previewLayout.getHeight();
        if (height == 0) {
            // not laid out yet, retry once the layout has a size
            previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            return;
        }
        int margin = (int) getResources().getDimension(R.dimen.activity_theme_detail_head_previews_margin);
        // Previews use a 9:16 width-to-height ratio, so a row 800 pixels tall gives images 450
        // pixels wide.
        int width = (int) (0.5625f * height);
        for (int i = 0; themeInfo.previews != null && i < themeInfo.previews.length; i++) {
            FrameLayout layout = new FrameLayout(getContext());
            layout.setBackgroundResource(R.drawable.theme_item_bg);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            layout.addView(imageView, width, height);
            // Only the second preview gets side margins, which spaces it from its neighbours on
            // both sides.
            if (i == 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, 0, margin, 0);
                previewLayout.addView(layout, params);
            } else {
                previewLayout.addView(layout);
            }
            // Picasso loads each image asynchronously into its own ImageView after the frame has
            // been added.
            Picasso.with(getActivity()).load(themeInfo.previews[i]).into(imageView);
        }
    }

    private void onActionClick() {
        if (themeInfo != null) {
            // A downloads count of zero takes the package-load path; any other value downloads and
            // installs the apk.
            if (themeInfo.downloads == 0) {
                applyThemeFromPackage();
            } else {
                downloadAndInstall();
            }
        }
    }

    private void applyThemeFromPackage() {
        ThemeLoader.loadTheme(themeInfo.packageName, AppConfig.FolderNames.THEME_FOLDER);
    }

    private void downloadAndInstall() {
        // An apk already on disk is installed without downloading it again.
        File file = downloadManager.getApkFile(themeInfo.packageName);
        if (file.exists()) {
            PackageUtils.installApk(LauncherApp.getInstance(), file.getAbsolutePath());
        } else {
            if (!AppUtils.isExternalStorageMounted()) {
                Toast.makeText(LauncherApp.getInstance(), R.string.sdcard_not_available_tip, Toast.LENGTH_SHORT).show();
            } else {
                final File tempFile = downloadManager.getTempFile(themeInfo.packageName);
                // The download writes to a temp file, which onSuccess renames before installing.
                FileUtils.prepareFile(tempFile);
                downloadManager.download(themeInfo.apkUrl, new FileAsyncHttpResponseHandler(tempFile) {
                    @Override
                    public void onStart() {
                        // The handler callbacks change the button through postRunnable rather than
                        // touching the view directly.
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                setButtonState(2, 0);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // A failure resets the button to Download so the user can try
                                // again.
                                setButtonState(1, 0);
                            }
                        });
                        Context context = LauncherApp.getInstance();
                        Toast.makeText(context, R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                setButtonState(1, 0);
                            }
                        });
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // The percentage is truncated: 512 of 2048 bytes gives 25.
                        final int progress = (int) (bytesWritten / (totalSize * 1.0) * 100);
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                setButtonState(3, progress);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // strip the ".temp" suffix to get the final apk path
                        String path = file.getAbsolutePath();
                        // For example, …/theme.apk.temp becomes …/theme.apk, because everything
                        // from the first ".temp" onward is dropped.
                        File fileNew = new File(path.substring(0, path.indexOf(".temp")));
                        file.renameTo(fileNew);
                        PackageUtils.installApk(LauncherApp.getInstance(), fileNew.getAbsolutePath());
                    }
                });
            }
        }
    }

    /**
     * Passes the theme's package and source to the host; skipped while detached.
     */
    public void applyTheme() {
        if (listener != null) {
            listener.onWidgetSelected(themeInfo.packageName, fromSource);
        }
    }
}
