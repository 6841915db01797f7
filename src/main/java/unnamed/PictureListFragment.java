package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.wd.launcher.R;
import app.wd.launcher.widgetdiy.AssortActivity;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures of a folder on the device, three a row: by default "wallpaper" on external storage,
 * the folder the template picker shows as well. A tap opens the theme categories for the picture
 * with its main colour, as a picture picked in PictureActivity does.
 */
public class PictureListFragment extends BaseRecyclerFragment {
    protected final List<Uri> pictures = new ArrayList<>();

    public static PictureListFragment newInstance() {
        return new PictureListFragment();
    }

    /** The folder whose pictures are listed. */
    protected File getFolder() {
        return new File(Environment.getExternalStorageDirectory(), "wallpaper");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reload();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 3);
    }

    @Override
    public void reload() {
        super.reload();
        pictures.clear();
        loadPictures();
        notifyDataChanged();
    }

    /** Fills pictures. */
    protected void loadPictures() {
        File[] files = getFolder().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    pictures.add(Uri.fromFile(file));
                }
            }
        }
    }

    /** Where the picture's image is loaded from. */
    protected Uri getImageUri(Uri picture) {
        return picture;
    }

    @Override
    protected int getItemCount() {
        return pictures.size();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_pic_template, parent, false)) {
        };
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Picasso.with(getActivity()).load(getImageUri(pictures.get(position))).config(Bitmap.Config.RGB_565)
                .into((ImageView) holder.itemView);
    }

    @Override
    protected void openItem(RecyclerView parent, View view, int position, long id) {
        // the main colour of the picture as shown
        Drawable shown = ((ImageView) view).getDrawable();
        int majorColor = 0;
        if (shown instanceof BitmapDrawable) {
            majorColor = Palette.from(((BitmapDrawable) shown).getBitmap()).generate().getDominantColor(0);
        }
        Intent intent = new Intent(getActivity(), AssortActivity.class);
        intent.setData(pictures.get(position));
        intent.putExtra("major_color", majorColor);
        startActivity(intent);
    }
}
