/*
 * Shows a paged grid of DIY widget packages fetched from a server and returns the chosen package
 * to the caller as an activity result. Each Volley GsonRequest page goes to showPage, which fills
 * the shared items list that the adapter reads. Reaching the bottom while idle asks for the next
 * page, and pull-to-refresh or tapping the error panel reloads page 0. Tapping an item finishes at
 * once if its package already validates; otherwise the archive and a preview image download side
 * by side, their callbacks set widgetReady and previewReady and post messages, and handleMessage
 * finishes only when both flags are set and the package validates. With an app widget id the
 * result also extracts the archive, saves the layout and asks DiyWidgetService to relayout;
 * without one it carries pixel width and height.
 */
package app.wd.launcher.widgetdiy.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.theme.IThemeParser;
import app.wd.launcher.theme.common.utils.WidgetUtil;
import app.wd.launcher.widgetdiy.DiyWidgetService;
import app.wd.launcher.widgetdiy.layout.TitleLayout;
import app.wd.launcher.widgetdiy.view.CustomNetworkImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapDecoder;
import unnamed.DeviceInfo;
import unnamed.DelayedHandler;
import unnamed.DimenUtils2;
import unnamed.DownloadManager;
import unnamed.FilePathUtils;
import unnamed.FileUtils;
import unnamed.IoUtils;
import unnamed.LoadingTextDialog;
import unnamed.Logger;
import unnamed.RequestManager;
import unnamed.ScreenUtils2;
import unnamed.ThemePaths;
import unnamed.WallpaperPage;
import unnamed.WidgetDiyPrefs;
import unnamed.ZipExtractor;

public class WidgetActivity extends Activity implements Handler.Callback,
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, Response.ErrorListener, Response.Listener<WallpaperPage> {
	/**
	 * Caches the two cell views on the row's tag so recycled convertViews skip findViewById.
	 */
	class ViewHolder {
		CustomNetworkImageView coverImage;
		ImageView applySign;
		public ViewHolder(View view) {
			coverImage = (CustomNetworkImageView) view.findViewById(R.id.siv_cover);
			applySign = (ImageView) view.findViewById(R.id.preview_apply_sign);
		}
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ImageLoader imageLoader;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Thumbnails in getView load through this loader on the app-wide request queue.
			imageLoader = new ImageLoader(RequestManager.getInstance(LauncherApp.getInstance()).getRequestQueue(), BitmapDecoder.create());
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			WallpaperPage.WallpaperItem itemEntry = items.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_diy_widget, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled cells get the new URL each time, so a reused view shows this position's
			// thumbnail.
			holder.coverImage.setImageUrl(itemEntry.thumbnail, imageLoader);
			//判断是否为正在使用的
			holder.applySign.setVisibility(View.INVISIBLE);
			// The sign is first reset to INVISIBLE because a recycled cell keeps the old
			// visibility; it becomes visible when the item link's base name equals the
			// widgetConfig of any widget passed in "using_widget". The loop does not break, so
			// duplicate matches only set VISIBLE again.
			if (usingWidgets != null) {
				for (IThemeParser.WidgetItem item : usingWidgets) {
					if (TextUtils.equals(FilePathUtils.getBaseName(itemEntry.link), item.widgetConfig)) {
						holder.applySign.setVisibility(View.VISIBLE);
					}
				}
			}
			return convertView;
		}
	}

	private SwipeRefreshLayout swipeRefreshLayout;
	private GridView gridView;
	private GridAdapter adapter;
	private RelativeLayout loadingLayout, errorLayout;
	@SuppressWarnings("unused")
	private boolean atBottom;
	/**
	 * Latest page response; its nowPage and totalPage decide which page scrolling requests next.
	 */
	private WallpaperPage pageResponse;
	private List<WallpaperPage.WallpaperItem> items;
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private final String tag = getClass().getSimpleName();
	/**
	 * Both must be true before handleMessage finishes; startDownload resets them for each new
	 * download.
	 */
	private boolean widgetReady, previewReady;
	private String errorMessage;
	private DownloadManager downloadManager;
	private DownloadManager.DownloadListener2 downloadListener;
	/**
	 * Id of the current archive download; the listener ignores callbacks whose reference differs.
	 */
	private long downloadId;
	private WallpaperPage.WallpaperItem selectedItem;
	private LoadingTextDialog loadingDialog;
	private DelayedHandler handler;
	private boolean hasAppWidgetId = false;
	private boolean createNewWidget = false;
	private boolean showLoading = false;
	private TitleLayout titleLayout;
	/**
	 * Counts progress reports of -1 for the current download; the second one is treated as a
	 * failure.
	 */
	private int retryCount;
	private ArrayList<IThemeParser.WidgetItem> usingWidgets;

	@Override
	public void onResponse(WallpaperPage response) {
		showPage(response);
	}

	private static final int MSG_DOWNLOAD_COMPLETE = 1001;
	private static final int MSG_DOWNLOAD_FAILED = 1002;

	/**
	 * items and handler exist before onCreate, since showPage and the download callbacks use them;
	 * the handler is built with this activity, which implements Handler.Callback.
	 */
	public WidgetActivity() {
		super();
		this.loadingPage = false;
		this.items = new ArrayList<WallpaperPage.WallpaperItem>();
		this.handler = new DelayedHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_widget);
		Intent intent = getIntent();
		// A missing extra reads as 0, the same value as INVALID_APPWIDGET_ID, so hasAppWidgetId is
		// true only when a real id was passed.
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		hasAppWidgetId = (appWidgetId != 0);
		// May be null when the extra is absent; getView checks for that.
		usingWidgets = intent.getParcelableArrayListExtra("using_widget");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager exists only after the first download; removing the listener stops the shared
		// instance from calling back into this destroyed activity.
		if (downloadManager != null) {
			downloadManager.removeDownloadListener(downloadListener);
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Runs from setContentView, so the views are found and page 0 is requested before onCreate
		// reads the intent extras.
		titleLayout = (TitleLayout) findViewById(R.id.tl_title);
		/****  刷新部分  *****/
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int mProgressOffsetStart = ScreenUtils2.dpToPx(5f, metrics);
		// The end offset is the start plus 10dp scaled by density; at density 2.0 that adds 20 px.
		int mProgressOffsetEnd = mProgressOffsetStart
				+ (int) (10f * metrics.density);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
		swipeRefreshLayout.setColorSchemeResources(R.color.accent);
		swipeRefreshLayout.setProgressViewOffset(false, mProgressOffsetStart,
				mProgressOffsetEnd);
		swipeRefreshLayout.setOnRefreshListener(this);
		/*****  加载部分  ****/
		loadingLayout = (RelativeLayout) findViewById(R.id.is_loading);
		errorLayout = (RelativeLayout) findViewById(R.id.error_loading);
		errorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the error panel swaps back to the loading panel and retries from page 0.
				loadingLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				loadPage(0);
			}
		});
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		/*****  网格部分  ****/
		adapter = new GridAdapter(this);
		gridView = (GridView) findViewById(R.id.grd_albums);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		/*****  其他初始化部分  ****/
		loadingDialog = new LoadingTextDialog(this);
		/*****  载入数据  ****/
		loadPage(0);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Forwards the activity title into the custom title bar found in onContentChanged.
		titleLayout.setTitleText(title);
	}

	public void showPage(WallpaperPage response) {
		swipeRefreshLayout.setRefreshing(false);
		pageResponse = response;
		// Page 0 replaces the list (first load or refresh); any other page is appended, so nowPage
		// 2 adds its data after pages 0 and 1.
		if (pageResponse.nowPage == 0) {
			items.clear();
		}
		items.addAll(response.data);
		adapter.notifyDataSetChanged();
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		// Clearing the flag lets the next idle scroll at the bottom request another page.
		loadingPage = false;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		swipeRefreshLayout.setRefreshing(false);
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		// Only the panels change; items already shown stay in the list.
		loadingPage = false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_DOWNLOAD_COMPLETE:
				// Each finished download posts MSG_DOWNLOAD_COMPLETE, so the first message is
				// ignored until the other half is ready. A preview already on disk sets
				// previewReady without posting, and then the archive's message alone completes.
				if (widgetReady && previewReady) {
					if (loadingDialog.isShowing()) {
						loadingDialog.finishLoading(true);
					}
					// checked once the preview is in too: the package is valid only with its preview
					if (WidgetUtil.isValidDiyWidgetPackage(selectedItem)) {
						finishWithItem(selectedItem, hasAppWidgetId);
					} else {
						// Only the archive flag is reset; the preview stays marked ready for a
						// later attempt.
						widgetReady = false;
						Toast.makeText(this, R.string.diy_widget_down_failed, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case MSG_DOWNLOAD_FAILED:
				if (loadingDialog.isShowing()) {
					loadingDialog.finishLoading(true);
				}
				Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
				break;
		}
		// Returning false reports the message as not fully handled.
		return false;
	}

	private boolean loadingPage;

	/*****
	 * Network request
	 *****/
	public void loadPage(int page) {
		// The query string from DeviceInfo is followed by the page number, so page 1 ends in
		// "&page=1".
		String url = "http://server.example/launcher/getDiyWidgetList.php" + DeviceInfo.buildQueryString(this) + "&page=" + page;
		Logger.logDebug(tag, url);

		// Set before the request is queued so scroll events cannot start a second load meanwhile.
		loadingPage = true;
		GsonRequest<WallpaperPage> request = new GsonRequest<WallpaperPage>(
				url, WallpaperPage.class, null,
				this, this);
		LauncherApp.getRequestQueue().add(request);
	}

	private void finishWithItem(WallpaperPage.WallpaperItem item, boolean hasAppWidgetId) {
		// One name serves as extraction directory, zip base name, saved layout value and the
		// "widget" extra.
		String widgetDirName = FilePathUtils.getBaseName(item.link);
		if (hasAppWidgetId) {
			// Extraction runs before the layout is saved and the relayout service is started.
			extractWidget(widgetDirName);
			WidgetDiyPrefs.saveWidgetLayout(this, appWidgetId, widgetDirName);
			Intent intent = new Intent(this, DiyWidgetService.class);
			intent.setAction("app.wd.launcher.widgetdiy.WIDGET_RELAYOUT");
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			startService(intent);
			Intent data = new Intent();
			data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			data.putExtra("widget", widgetDirName);
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			Intent data = new Intent();
			data.putExtra("widget", widgetDirName);
			// The item's width and height go through DimenUtils2.toPixels with the current display
			// metrics.
			int width = DimenUtils2.toPixels(item.width, getResources().getDisplayMetrics());
			int height = DimenUtils2.toPixels(item.height, getResources().getDisplayMetrics());
			data.putExtra("width", width);
			data.putExtra("height", height);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	private void extractWidget(String widgetDirName) {
		File decompressDir = new File(ThemePaths.getInternalWidgetDir(), widgetDirName);
		// An existing directory is never re-extracted, and a missing zip leaves nothing extracted.
		if (!decompressDir.exists()) {
			File widgetFile = new File(ThemePaths.getDiyWidgetDir(), widgetDirName + ".zip");
			if (widgetFile.exists()) {
				ZipExtractor.extractZip(widgetFile.getAbsolutePath(), ThemePaths.getInternalWidgetDir());
			}
		}
	}


	private void startDownload(final WallpaperPage.WallpaperItem item) {
		// onItemClick sets showLoading before calling, so the dialog appears for a tapped item.
		if (showLoading) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
		retryCount = 0;
		widgetReady = false;
		previewReady = false;
		// The listener is created once and reads the downloadId and selectedItem fields, so it
		// always follows the latest selection.
		if (downloadManager == null) {
			downloadManager = DownloadManager.getInstance(LauncherApp
					.getInstance());
			downloadListener = new DownloadManager.DownloadListener2() {

				@Override
				public void onDownloadSuccess(long reference, String archiveDir) {
					if (reference == downloadId) {
						widgetReady = true;
						handler.sendEmpty(MSG_DOWNLOAD_COMPLETE);
						Logger.logVerbose(tag, selectedItem.link + "下载完成!");
					}
				}

				@Override
				public void onDownloadProgress(long reference, int fileSize) {
					// A first -1 report is tolerated; the second (retryCount 2) posts the failure
					// and removes the download.
					if (reference == downloadId && fileSize == -1) {
						retryCount += 1;
						if (retryCount > 1) {
							widgetReady = false;
							errorMessage = getString(R.string.diy_widget_down_failed);
							handler.sendEmpty(MSG_DOWNLOAD_FAILED);
							downloadManager.removeDownloads(new long[]{reference});
						}
					}
				}

				@Override
				public void onDownloadFailed(long reference, String archivePath, String error) {
					if (reference == downloadId) {
						widgetReady = false;
						errorMessage = error;
						handler.sendEmpty(MSG_DOWNLOAD_FAILED);
						downloadManager.removeDownloads(new long[]{reference});
					}
				}

			};
			downloadManager.addDownloadListener(downloadListener);
		}
		try {
			// The preview starts first and may mark itself ready at once from disk; the archive id
			// is stored afterwards for the listener to match.
			downloadPreview(item);
			downloadId = downloadManager.downloadArchive(item.link,
					FilePathUtils.getName(item.link));
		} catch (IllegalArgumentException e) {
			Logger.logDebugError(tag, e.getStackTrace().toString(), e);
		}
	}

	private void downloadPreview(WallpaperPage.WallpaperItem item) {
		try {
			String fileName = FilePathUtils.getName(item.thumbnail);
			File previewFile = new File(ThemePaths.getDiyWidgetDir(), fileName);
			// A non-empty existing preview counts as ready with no network request; an empty file
			// is fetched again.
			if (previewFile.exists() && previewFile.length() != 0) {
				previewReady = true;
			} else {
				// Opened before the request and closed in whichever callback runs.
				final FileOutputStream outputStream = FileUtils.openOutputStream(previewFile);
				ImageRequest request = new ImageRequest(item.thumbnail, new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						onBitmapLoaded((Bitmap) response);
					}

					public void onBitmapLoaded(Bitmap bmp) {
						// PNG is lossless, so the quality value 100 does not change the output.
						bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
						IoUtils.closeQuietly(outputStream);

						previewReady = true;
						handler.sendEmpty(MSG_DOWNLOAD_COMPLETE);
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						previewReady = false;
						IoUtils.closeQuietly(outputStream);
						errorMessage = getResources().getString(R.string.diy_widget_down_preview_failed);
						handler.sendEmpty(MSG_DOWNLOAD_FAILED);
						Logger.logInfo(tag, "onErrorResponse:" + error);
					}

				});
				// Lets Volley keep the response in its cache.
				request.setShouldCache(true);
				LauncherApp.getRequestQueue().add(request);
			}
		} catch (IOException e) {
			Logger.logDebugError(tag, null, e);
		} catch (Exception e) {
			Logger.logDebugError(tag, null, e);
		}
	}


	@Override
	public void onRefresh() {
		swipeRefreshLayout.setRefreshing(true);
		loadPage(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		final WallpaperPage.WallpaperItem item = (WallpaperPage.WallpaperItem) adapter
				.getItem(position);
		selectedItem = item;
		// A valid local package is returned at once; otherwise the dialog is shown and both parts
		// download.
		if (WidgetUtil.isValidDiyWidgetPackage(item)) {
			finishWithItem(item, hasAppWidgetId);
		} else {
			showLoading = true;
			createNewWidget = !hasAppWidgetId;
			startDownload(item);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when idle, at the bottom and not already loading. With no response yet it
		// asks for page 0; with nowPage 1 and totalPage 3 it asks for page 2, and with nowPage 2
		// nothing more is requested.
		if (!loadingPage && atBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (pageResponse == null) {
				loadPage(0);
			} else {
				if (pageResponse.nowPage + 1 < pageResponse.totalPage) {
					loadPage(pageResponse.nowPage + 1);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// True when the last item is visible, e.g. first visible 6 plus 12 visible equals 18
		// total.
		atBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
	}
}
