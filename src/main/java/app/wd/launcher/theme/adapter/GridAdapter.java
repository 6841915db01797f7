/*
 * Abstract base for bucketed grids of IThemeAdInfo items that stores an ad id, a click callback
 * and the last list scroll state for subclasses to use. The constructor records the id and then
 * calls the subclass hook init(). Scroll-state updates trigger a full redraw only when scrolling
 * stops, and every bucket gets the same padding taken from dimension resources.
 */
package app.wd.launcher.theme.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import app.wd.launcher.R;
import app.wd.launcher.theme.apk.BucketListAdapter;
import app.wd.launcher.theme.bean.IThemeAdInfo;
import app.wd.launcher.theme.ui.ThemeItemOnClickListener;

import java.util.List;

public abstract class GridAdapter extends BucketListAdapter<IThemeAdInfo> {

	private static final String TAG = GridAdapter.class.getSimpleName();

	protected ThemeItemOnClickListener mThemeItemOnClickListener;
	protected int mScrollState;
	protected int postid;

	public GridAdapter(Activity ctx, List<IThemeAdInfo> list, Integer bucketSize, int adId) {
		super(ctx, list, bucketSize);
		this.postid = adId;
		// init() runs before the subclass's own field initializers, so a field a subclass assigns
		// in init() that also has an initializer is overwritten once this constructor returns.
		init();
	}

	protected abstract void init();

	public void setCallback(ThemeItemOnClickListener callback) {
		mThemeItemOnClickListener = callback;
	}

	public void setScrollState(int scrollState) {
		mScrollState = scrollState;
		// Only the idle state redraws; touch-scroll and fling states just record the value, so
		// subclasses can check mScrollState and skip costly binding until the list settles.
		if (mScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
			notifyDataSetChanged();
		}
	}

	@Override
	protected View getBucketElement(int index, IThemeAdInfo data, View convertView) {
		return null;
	}

	@Override
	public Rect getBucketPadding() {
		// getDimension returns pixels as a float and the cast truncates, e.g. 12.75 becomes 12;
		// left equals right and top equals bottom.
		int hPadding = (int) ctx.getResources().getDimension(R.dimen.apk_theme_horizontal_spacing);
		int vPadding = (int) ctx.getResources().getDimension(R.dimen.apk_theme_v_spacing);
		return new Rect(hPadding, vPadding, hPadding, vPadding);
	}
}
