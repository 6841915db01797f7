/*
 * Builds the theme store home screen. onCreateView wires a two-per-row grid adapter over the
 * themes list, hooks up the search, installed and error views, and starts a load. loadThemes
 * queries the API through CachedApiClient, and its callbacks refill the list in place, notify the
 * adapter, and switch between the progress bar and the error view. The error view also acts as a
 * retry button.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import app.wd.launcher.R;
import app.wd.launcher.mvplist.Installed.InstalledActivity;
import app.wd.launcher.mvplist.ThemeInfo;
import app.wd.launcher.mvplist.detail.ThemeDetailActivity;
import app.wd.launcher.theme.ui.ThemeSearchActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The theme store's home: the store's themes two to a row, a tap opening the theme's detail, and
 * ways into the theme search and the installed themes.
 */
public class ThemeContainerFragment extends Fragment implements View.OnClickListener,
        ThemeGridAdapter.OnThemeItemClickListener {

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final ArrayList<ThemeInfo> themes = new ArrayList<>();
    private ThemeGridAdapter adapter;
    private View progressBar;
    private View errorView;

    public static ThemeContainerFragment newInstance() {
        return new ThemeContainerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_container, container, false);
        // The 2 is the bucket size: the number of themes per row.
        adapter = new ThemeGridAdapter(getActivity(), themes, 2);
        adapter.setItemClickListener(this);
        ((ListView) view.findViewById(R.id.lv_themes)).setAdapter(adapter);
        progressBar = view.findViewById(R.id.progress_bar);
        errorView = view.findViewById(R.id.tv_error);
        errorView.setOnClickListener(this);
        view.findViewById(R.id.tv_search).setOnClickListener(this);
        view.findViewById(R.id.tv_installed).setOnClickListener(this);
        // Loading starts from onCreateView, so every view recreation fetches the list again.
        loadThemes();
        return view;
    }

    /**
     * The store has no list call of its own: a search for nothing answers with all its themes.
     */
    private void loadThemes() {
        // Any earlier error is hidden and the progress bar shown before the request, including for
        // a retry from the error view.
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new CachedApiClient(getActivity()).getApiService().searchTheme("")
                .enqueue(new Callback<ThemeListResponse>() {
                    @Override
                    public void onResponse(Call<ThemeListResponse> call, Response<ThemeListResponse> response) {
                        ThemeListResponse body = response.body();
                        // The list is cleared even when the body is null, as Retrofit returns for
                        // an unsuccessful HTTP reply, which leaves an empty grid.
                        themes.clear();
                        if (body != null && body.themes != null) {
                            themes.addAll(body.themes);
                        }
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        // An empty result shows the error view just like a failure, so a tap can
                        // retry.
                        errorView.setVisibility(themes.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ThemeListResponse> call, Throwable t) {
                        // On failure the previous themes stay in the list; only the progress and
                        // error views change.
                        progressBar.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                startActivity(new Intent(getActivity(), ThemeSearchActivity.class));
                break;
            case R.id.tv_installed:
                startActivity(new Intent(getActivity(), InstalledActivity.class));
                break;
            case R.id.tv_error:
                loadThemes();
                break;
        }
    }

    @Override
    public void onItemClick(View v, ThemeInfo item) {
        ThemeDetailActivity.startDetail(getActivity(), item);
    }
}
