/*
 * Shows wallpaper thumbnails in a bucketed list, inflating each cell once and reusing it through a
 * ViewHolder that caches the image view. Picasso loads each item's thb into that view, and a tap
 * on a cell is forwarded to the optional listener registered through setOnItemClickListener.
 */
package app.wd.launcher.theme.adapter;

import com.squareup.picasso.Picasso;
import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.wd.launcher.R;
import app.wd.launcher.theme.apk.BucketListAdapter;
import app.wd.launcher.theme.bean.WallpaperImage;

import java.util.List;


public class WallpaperListAdapter extends BucketListAdapter<WallpaperImage> {
    private OnItemClickListener onItemClickListener;
    private LayoutInflater mLayoutInflater;

    public interface OnItemClickListener {
        void onItemClick(View view, WallpaperImage entity);
    }

    public WallpaperListAdapter(Activity activity, List<WallpaperImage> items, Integer bucketSize) {
        super(activity, items, bucketSize);
        mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    protected View getBucketElement(int i, final WallpaperImage item, View view) {
        ViewHolder holder;
        // A null view means nothing can be recycled, so a new cell is inflated and its holder is
        // stored in the tag; otherwise the holder saved at inflation is reused without another
        // findViewById.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_wallpaper_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Picasso cancels any earlier request aimed at the same ImageView, so a recycled cell does
        // not end up showing the previous item's thumbnail.
        Picasso.with(getContext()).load(item.thb).into(holder.imgCover);
        // The listener is replaced on every bind so the closure captures the current item; a
        // recycled cell would otherwise report the item it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setOnItemClickListener is called, taps do nothing.
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(v,item);
                }
            }
        });

        return view;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        private ImageView imgCover;

        public ViewHolder(View itemView) {
            imgCover = (ImageView) itemView.findViewById(R.id.img_cover);
        }
    }

    @Override
    public Rect getBucketPadding() {
        int hPadding = (int) ctx.getResources().getDimension(R.dimen.apk_theme_horizontal_spacing);
        int vPadding = (int) ctx.getResources().getDimension(R.dimen.apk_theme_v_spacing);
        return new Rect(hPadding, vPadding, hPadding, vPadding);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
