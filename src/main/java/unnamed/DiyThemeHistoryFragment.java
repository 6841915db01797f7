/*
 * The theme names arrive from the presenter through showThemes, which copies them into themes and
 * refreshes the grid. ThemeAdapter builds each cell from that list on demand. A cell shows the
 * theme's preview image, or its wallpaper if there is no preview, then the name and a delete
 * checkbox. Both the delete-mode visibility and the checked state come from the presenter. The
 * presenter is started and stopped with the fragment's visibility, and taps pass it the theme's
 * name. setPresenter has to be called before onStart, because onStart, onStop, onItemClick and
 * getView all use the presenter without checking for null.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.wd.launcher.R;

/**
 * The DIY themes on the device, each with its preview (or its wallpaper) and name; the presenter,
 * a ThemeLoadController, says what a tap does.
 */
public class DiyThemeHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ThemeLoadController presenter;
    /**
     * The adapter's only data. getCount, getItem, getView and onItemClick all index into this
     * list, so positions agree between them.
     */
    private final ArrayList<String> themes = new ArrayList<>();
    private final ThemeAdapter adapter = new ThemeAdapter();

    public static DiyThemeHistoryFragment newInstance() {
        return new DiyThemeHistoryFragment();
    }

    public void setPresenter(ThemeLoadController presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diy_theme_history, container, false);
        GridView grid = (GridView) view.findViewById(R.id.grd_themes);
        // The empty text shows instead of the grid whenever themes is empty.
        grid.setEmptyView(view.findViewById(R.id.tv_empty));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    public void onStop() {
        // The presenter is stopped before the fragment's own stop, the reverse of the order in
        // onStart.
        presenter.stop();
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.installed_menu, menu);
    }

    /**
     * The whole list is replaced, not merged. An empty list clears the grid and shows the empty
     * text.
     */
    public void showThemes(List<String> list) {
        themes.clear();
        themes.addAll(list);
        refresh();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onThemeClick(themes.get(position));
    }

    class ThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public Object getItem(int position) {
            return themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diy_theme, parent, false);
            }
            String theme = themes.get(position);
            // For a theme named Blue, the preview is looked for as that directory plus
            // Blue/Blue.jpg, and then as the wallpaper pattern in the same folder.
            String dir = ThemePaths.getInternalThemeDir() + theme + File.separator;
            String image = FileUtils.findFile(dir + theme + ".jpg");
            if (image == null) {
                image = FileUtils.findFile(dir + "wallpaper.{png|jpg|jpeg|webp}");
            }
            if (image != null) {
                Picasso.with(parent.getContext()).load(new File(image))
                        .resizeDimen(R.dimen.theme_item_preview_img_width, R.dimen.theme_item_preview_img_height)
                        .centerCrop().into((ImageView) view.findViewById(R.id.img_cover));
            } else {
                // A recycled cell may still have a load in progress for another theme. Cancelling
                // it and clearing the image keeps the old picture off this row.
                Picasso.with(parent.getContext()).cancelRequest((ImageView) view.findViewById(R.id.img_cover));
                ((ImageView) view.findViewById(R.id.img_cover)).setImageDrawable(null);
            }
            ((TextView) view.findViewById(R.id.tv_name)).setText(theme);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_delete);
            // Both the visibility and the checked state are set on every bind, because a reused
            // view still holds the previous row's state.
            checkBox.setVisibility(presenter.isDeleteMode() ? View.VISIBLE : View.GONE);
            checkBox.setChecked(presenter.isChosen(theme));
            return view;
        }
    }
}
