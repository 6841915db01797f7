/*
 * Adapts the theme list to BucketListAdapter, which groups it into rows of bucketSize cells.
 * getBucketElement fills one cell with the preview image loaded by Picasso and the title. It also
 * attaches a click listener that forwards the theme to the registered listener. getBucketPadding
 * builds its padding from two dimension resources.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.wd.launcher.R;
import app.wd.launcher.mvplist.ThemeInfo;
import app.wd.launcher.theme.apk.BucketListAdapter;

/**
 * Store themes in rows of bucketSize cells: the first preview and the title; a tap reports the theme.
 */
public class ThemeGridAdapter extends BucketListAdapter<ThemeInfo> {

    public interface OnThemeItemClickListener {
        void onItemClick(View v, ThemeInfo item);
    }

    /**
     * May stay null; clicks are then ignored.
     */
    private OnThemeItemClickListener itemClickListener;

    public ThemeGridAdapter(Activity ctx, ArrayList<ThemeInfo> themes, int bucketSize) {
        super(ctx, themes, bucketSize);
    }

    public void setItemClickListener(OnThemeItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Takes the list's scroll state; the rows are bound again once scrolling stops.
     */
    public void setBucket(int scrollState) {
        if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected View getBucketElement(int index, final ThemeInfo theme, View convertView) {
        // A recycled cell is reused; the image, title and listener are overwritten on every bind
        // so it shows the new theme.
        View view = convertView;
        if (view == null) {
            // Inflated with no parent, so layout params on the root of item_theme_grid are not
            // applied.
            view = LayoutInflater.from(ctx).inflate(R.layout.item_theme_grid, null);
        }
        Picasso.with(ctx).load(theme.getPreviewUrl()).into((ImageView) view.findViewById(R.id.img_cover));
        ((TextView) view.findViewById(R.id.tv_name)).setText(theme.title);
        // A new listener on each bind captures this theme, so a reused cell reports the theme it
        // now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, theme);
                }
            }
        });
        return view;
    }

    @Override
    public Rect getBucketPadding() {
        // getDimension returns pixels as a float and the cast truncates, so 7.5 becomes 7. The
        // horizontal value goes on both left and right, the vertical on top and bottom.
        int hPadding = (int) ctx.getResources().getDimension(R.dimen.apk_theme_horizontal_spacing);
        int vPadding = (int) ctx.getResources().getDimension(R.dimen.apk_theme_v_spacing);
        return new Rect(hPadding, vPadding, hPadding, vPadding);
    }
}
