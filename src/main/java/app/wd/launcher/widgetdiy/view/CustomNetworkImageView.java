/*
 * An image view that loads from a URL through Volley but can instead show a bitmap the caller
 * supplies. setLocalImageBitmap switches to local mode and requests a layout, onLayout then
 * reapplies that bitmap, and setImageUrl switches back to network loading.
 */
package app.wd.launcher.widgetdiy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class CustomNetworkImageView extends NetworkImageView {
	
	private Bitmap localBitmap;
	private boolean useLocalBitmap;
	
	public void setLocalImageBitmap(Bitmap bitmap) {
		// A null bitmap leaves the mode flag unchanged and only replaces the stored bitmap.
		if (bitmap != null) {
			useLocalBitmap = true;
		}
		this.localBitmap = bitmap;
		requestLayout();
	}
	
	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		this.useLocalBitmap = false;
		super.setImageUrl(url, imageLoader);
	}
	
	public CustomNetworkImageView(Context context) {
		this(context, null);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The local bitmap is set after the parent's layout pass, so it takes the place of any
		// image that pass puts in.
		super.onLayout(changed, left, top, right, bottom);
		if (useLocalBitmap) {
			setImageBitmap(localBitmap);
		}
	}
}
