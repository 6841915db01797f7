/*
 * Shows a paged grid of wallpapers fetched as JSON from a server, with the current wallpaper
 * placed first, and returns the chosen image to the caller as a file URI. onContentChanged wires
 * the views and requests page 0, handlePage fills the shared items list, and scrolling to the end
 * while idle requests the next page. The loading, hasMore and page fields gate that paging.
 * Clicking an item runs WallpaperTask, which turns a file, http or res URI into a local file, sets
 * the result and finishes. The title button opens the system image picker, whose content URI is
 * resolved to a file path in onActivityResult.
 */
package app.wd.launcher.widgetdiy.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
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
import app.wd.launcher.theme.request.URLBuilder;
import app.wd.launcher.widgetdiy.layout.TitleLayout;
import app.wd.launcher.widgetdiy.view.CustomNetworkImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.BitmapDecoder;
import unnamed.DeviceInfo;
import unnamed.LoadingTextDialog;
import unnamed.Logger;
import unnamed.Md5Utils;
import unnamed.RequestManager;
import unnamed.ScreenUtils2;
import unnamed.ThemePaths;
import unnamed.WallpaperList;
import unnamed.WidgetDiyPrefs;

public class GalleryActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, TitleLayout.TitleClickListener,
		Response.ErrorListener, Response.Listener<WallpaperList> {

	private TitleLayout titleLayout;

	private SwipeRefreshLayout refreshLayout;
	/**
	 * True while a page request is running. It stops scrolling from starting another load until a
	 * response or error clears it.
	 */
	private boolean loading = false;
	private GridView gridView;
	private AlbumAdapter adapter;

	/**
	 * Backs the grid. On page 0 it is cleared and starts with the current-wallpaper entry, and
	 * each page's items are appended after it.
	 */
	private List<WallpaperList.Item> items;

	private RelativeLayout loadingView;
	private RelativeLayout errorView;
	/**
	 * Last page response received. It stays null until the first page arrives and supplies page
	 * and pageCount for the load-more check.
	 */
	private WallpaperList page;
	/**
	 * Set by onScroll to true when the last adapter item is on screen.
	 */
	private boolean hasMore;

	/**
	 * Converts one wallpaper URI into a local file off the UI thread, shows the progress dialog
	 * around the work, and ends the activity with that file's URI as the result.
	 */
	class WallpaperTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			return applyWallpaperUri(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgress(result);
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS);
		}

		protected Void applyWallpaperUri(String... params) {
			Intent data = new Intent();
			// Only params[0] is used. If no case fills the data URI, for example when the download
			// throws, the result becomes RESULT_CANCELED.
			String urlString = params[0];

			Uri uri = Uri.parse(urlString);
			switch (uri.getScheme()) {
			case "file": {
				data.setData(uri);
			}
				break;
			case "http": {
				// The file name is the MD5 of the whole URL plus .jpg, so the same URL maps to the
				// same file in the wallpaper directory.
				File tempPictureFile = new File(ThemePaths.getWalpaperDir(), Md5Utils.md5(urlString) + ".jpg");

				FileOutputStream out = null;
				// The future serves as both listener and error listener, so this background thread
				// can block in future.get() until Volley finishes. The 0,0 limits request the
				// image without scaling.
				RequestFuture<Bitmap> future = RequestFuture.newFuture();
				ImageRequest imageRequest = new ImageRequest(urlString, future, 0, 0, Bitmap.Config.ARGB_8888,
						future);
				LauncherApp.getRequestQueue().add(imageRequest);
				try {
					out = new FileOutputStream(tempPictureFile);
					Bitmap bitmap = future.get();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

					// Reached only after get() returns and compress runs. Any of the caught
					// exceptions skips it and leaves the data null.
					data.setData(Uri.fromFile(tempPictureFile));
				} catch (FileNotFoundException e) {
					// ignore it
				} catch (InterruptedException e) {
					// ignore it

				} catch (ExecutionException e) {
					// ignore it

				} finally {
					try {
						out.close();
					} catch (Exception ex) {
						// ignore
					}
				}
			}
				break;
			case "res": {
				File tempCroppedFile = new File(ThemePaths.getWalpaperDir(), Md5Utils.md5(urlString) + ".jpg");
				int RID = getResources().getIdentifier(uri.getPathSegments().get(1), uri.getPathSegments().get(0),
						uri.getHost());
				BitmapDecoder.saveResourceToFile(GalleryActivity.this, RID, tempCroppedFile);
				data.setData(Uri.fromFile(tempCroppedFile));
			}
			}
			setResult(data.getData() != null ? RESULT_OK : RESULT_CANCELED, data);
			finish();
			return null;
		}

		protected void dismissProgress(Void result) {
			dismissDialog(DIALOG_PROGRESS);
		}
	}

	/**
	 * Wallpaper list endpoint. Query parameters:
	 * <ul>
	 * <li>page: The page number, starts from 0</li>
	 * <li>thb</li>
	 * </ul>
	 */
	private static final String URL_PATH_WALLPAPER = "http://mgr.launcher.example/launcher/getDiyWallpaperList.php";

	/**
	 * Id used with showDialog and dismissDialog. onCreateDialog builds a LoadingTextDialog for it.
	 */
	private static final int DIALOG_PROGRESS = 1;

	/**
	 * Holds one grid cell's cover and apply-sign views. It is stored as the cell's tag, so
	 * recycled cells skip findViewById.
	 */
	class ItemViewHolder {
		CustomNetworkImageView cover;
		ImageView applySign;

		public ItemViewHolder(View view) {
			cover = (CustomNetworkImageView) view.findViewById(R.id.siv_cover);
			applySign = (ImageView) view.findViewById(R.id.preview_apply_sign);
		}
	}

	public class AlbumAdapter extends BaseAdapter {

		private ImageLoader imageLoader;

		private LayoutInflater inflater;

		AlbumAdapter() {
			// Network covers go through the app-wide request queue and the decoder's shared image
			// cache.
			imageLoader = new ImageLoader(RequestManager.getInstance(LauncherApp.getInstance()).getRequestQueue(),
					BitmapDecoder.getImageCache());
			inflater = LayoutInflater.from(GalleryActivity.this);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			WallpaperList.Item item = items.get(position);
			ItemViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_album, parent, false);
				holder = new ItemViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			// The file and res entries come from addCurrentWallpaper. They are decoded on the UI
			// thread into local mode with the apply sign shown, while server entries load through
			// the ImageLoader with the sign hidden.
			if(item.url.startsWith("file://")) {
				holder.applySign.setVisibility(View.VISIBLE);
				String path = item.url.substring(7);
				holder.cover.setLocalImageBitmap(BitmapFactory.decodeFile(path));
				
			} else if(item.url.startsWith("res://")) {
				Uri data = Uri.parse(item.url);
				int RID = getResources().getIdentifier(data.getPathSegments().get(1), data.getPathSegments().get(0), data.getHost());
				holder.applySign.setVisibility(View.VISIBLE);
				holder.cover.setLocalImageBitmap(BitmapFactory.decodeResource(getResources(), RID));
			}else {
				holder.applySign.setVisibility(View.INVISIBLE);
				// The cover URL is built with 501, while onItemClick builds the click URL from the
				// same url with 502.
				holder.cover.setImageUrl(URLBuilder.buildWallpaperURL(501, item.url), imageLoader);
			}
			return convertView;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = new LoadingTextDialog(GalleryActivity.this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onResponse(WallpaperList response) {
		this.handlePage(response);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_gallery);
		items = new ArrayList<WallpaperList.Item>();
		getExternalCacheDir();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The pull-to-refresh spinner travels from 5dp, converted by ScreenUtils2, to that plus
		// 10dp computed from density. At density 2.0 the end is start + 20px.
		int startOffset = ScreenUtils2.dpToPx(5.0f, metrics);
		int endOffset = startOffset + (int) (10.0f * metrics.density);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
		refreshLayout.setColorSchemeResources(R.color.accent);
		refreshLayout.setProgressViewOffset(false, startOffset, endOffset);
		refreshLayout.setOnRefreshListener(this);

		loadingView = (RelativeLayout) findViewById(R.id.is_loading);
		errorView = (RelativeLayout) findViewById(R.id.error_loading);
		// Tapping the error view swaps back to the loading view and retries page 0.
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				loadPage(0);
			}
		});
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);

		titleLayout = (TitleLayout) findViewById(R.id.tl_title);
		titleLayout.setTitleText(R.string.title_wallpaper);
		// Title button index 2 gets the local-gallery icon and this listener. onTitleClick then
		// dispatches on the clicked view's id.
		titleLayout.setButtonVisibility(2, View.VISIBLE);
		titleLayout.setButtonImage(2, R.drawable.imb_wallpaper_normal_local);
		titleLayout.setOnTitleClickListener(2, this);

		adapter = new AlbumAdapter();
		gridView = (GridView) findViewById(R.id.grd_albums);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		loadPage(0);
	};

	private void loadPage(int pageNumber) {
		loading = true;
		// The page parameters follow DeviceInfo's query string, joined with '&'. Page 2, for
		// example, adds &page=2&thb=3.
		String path = URL_PATH_WALLPAPER + DeviceInfo.buildQueryString(this)
				+ String.format("&page=%1$d&thb=3", pageNumber);
		Logger.logInfo("GalleryActivity", path);
		GsonRequest<WallpaperList> request = new GsonRequest<WallpaperList>(path, WallpaperList.class,
				null, this, this);
		// Success goes to onResponse and then handlePage, failure to onErrorResponse, and each of
		// them resets loading.
		LauncherApp.getRequestQueue().add(request);
	}

	private void addCurrentWallpaper() {
		// A saved wallpaper file that still exists is listed as a file URI. Otherwise the bundled
		// drawable is listed as a res URI, so exactly one local entry is added either way.
		String wallpaperPath = WidgetDiyPrefs.getWallpaper(LauncherApp.getInstance());
		File file = new File(wallpaperPath);
		if (file.exists()) {
			WallpaperList.Item item = new WallpaperList.Item();
			item.url = Uri.fromFile(file).toString();
			items.add(item);
		} else {
			WallpaperList.Item item = new WallpaperList.Item();
			item.url = "res://app.wd.launcher/drawable/wallpaper";
			items.add(item);
		}
	}

	@Override
	public void onRefresh() {
		// Reloads page 0, and handlePage clears the list once that response arrives.
		refreshLayout.setRefreshing(true);
		loadPage(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		if (data != null) {
			Uri uri = data.getData();
			// For content URIs the DATA column is queried to get a file path. If the cursor has no
			// row or the path is null, the intent keeps no data.
			if ("content".equals(uri.getScheme())) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					if (picturePath != null) {
						uri = Uri.fromFile(new File(picturePath));
						intent.setData(uri);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			} else {
				intent = data;
			}

			// With no resolvable data the activity stays open.
			if (intent.getData() == null) {
				return;
			}
			String path = intent.getData().getSchemeSpecificPart();
			File file = new File(path);
			// The result is returned and the activity closed only when the picked file exists on
			// disk. Otherwise a toast reports that it is gone.
			if (file.exists()) {

				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, R.string.diy_wallpaper_deleted, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public boolean onTitleClick(View v, int btnId) {
		Intent intent;
		// Dispatches on the view's id rather than btnId. The picker is started with request code
		// 2, which onActivityResult does not check.
		switch (v.getId()) {
		case R.id.imb_right1:
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 2);
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WallpaperTask task = new WallpaperTask();
		Logger.logInfo("GalleryActivity", URLBuilder.buildWallpaperURL(502, items.get(position).url));
		// WallpaperTask then chooses its branch from the scheme of this built URL.
		task.execute(URLBuilder.buildWallpaperURL(502, items.get(position).url));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load needs no request running, the last item visible and scrolling stopped. With page
		// 1 of 3 received, 1+1 < 3 loads page 2. With page 2 of 3, the no-more-data toast shows
		// instead.
		if (!loading && hasMore) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (page.page + 1 < page.pageCount) {
					loadPage(page.page + 1);
				} else {
					Toast.makeText(GalleryActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, items 12 to 19 visible out of 20 gives 12 + 8 == 20, so hasMore is true.
		hasMore = firstVisibleItem + visibleItemCount == totalItemCount;

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		refreshLayout.setRefreshing(false);
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		loading = false;
	}

	public void handlePage(WallpaperList response) {
		if (response != null) {
			// Page 0 replaces the list and reinserts the current wallpaper before the new items,
			// so a refresh does not duplicate entries.
			if (response.page == 0) {
				items.clear();
				addCurrentWallpaper();
			}
			refreshLayout.setRefreshing(false);
			page = response;
			items.addAll(response.items);
			adapter.notifyDataSetChanged();
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			// A null response leaves every field as it was, including loading.
			loading = false;
		}
	}

}
