/*
 * Shows theme categories as swipeable tabs, with each page holding a theme list fragment. onCreate
 * requests the category list from the server and then inflates the layout. Inflating fires
 * onContentChanged, which connects the pager to the adapter that onCreate already built. The
 * request's success callback replaces the tab list with the server's categories, and its failure
 * callback builds the tabs from two string-array resources instead. Both callbacks then notify the
 * adapter, whose page count, titles and pages all read the shared tabs list.
 */
package app.wd.launcher.widgetdiy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.theme.common.utils.DimenUtils;
import app.wd.launcher.view.PagerSlidingTabStrip;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AssortCategory;
import unnamed.DeviceInfo;
import android.support.v4.app.FragmentManager;
import unnamed.FragmentPagerBase;
import unnamed.Logger;
import unnamed.ThemeListFragment;

public class AssortActivity extends FragmentActivity implements View.OnClickListener, Response.ErrorListener, Response.Listener {
    /**
     * Log tag used by this activity and by the adapter's page logging.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Theme URI taken from the launching intent's data. Each page fragment receives it as a
     * string, so getItem expects the intent to carry data.
     */
    private Uri themeUri;
    private int majorColor;
    private FragmentPagerBase adapter;
    private AppBarLayout titleLayout;
    private ImageButton backButton;
    private TextView titleText;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Backs the pager. It stays empty until a response or error callback fills it, so the pager
     * starts with zero pages.
     */
    private List<AssortCategory.Data> tabs = new ArrayList<>();

    @Override
    public void onResponse(Object response) {
        showTabs((AssortCategory) response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        themeUri = intent.getData();
        majorColor = intent.getIntExtra("major_color", 0);
        // The adapter must exist before setContentView below, because onContentChanged hands it to
        // the pager.
        adapter = new ThemeTabAdapter(getSupportFragmentManager());
        GsonRequest request = new GsonRequest<>(
                "http://mgr.launcher.example/launcher/diythemeTitle.php" + DeviceInfo.buildQueryString(this),
                AssortCategory.class, null, this, this);
        LauncherApp.getRequestQueue().add(request);
        // Triggers onContentChanged, which looks up the views.
        setContentView(R.layout.activity_assort);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        titleLayout = (AppBarLayout) findViewById(R.id.lyt_title);
        backButton = (ImageButton) findViewById(R.id.imb_back);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.txt_title);

        viewPager = (ViewPager) findViewById(R.id.vpg_entry);
        viewPager.setAdapter(adapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setShowTabSpace(true);
        int padding = DimenUtils.dp2px(5);
        tabStrip.setIndicatorMargin(padding, padding, 0);
        tabStrip.setTextSize(DimenUtils.sp2px(14));
        tabStrip.setTextColorStateList(R.color.theme_tab_title_text_selector);
        // Binding the strip after the adapter is set lets it read page titles from the adapter.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_back:
                finish();
                break;
        }
    }

    class ThemeTabAdapter extends FragmentPagerBase {
        public ThemeTabAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return tabs.get(i).title;
        }

        @Override
        protected Fragment getItem(int i) {
            // Each page's list URL carries its category tag as the "tag" parameter, plus the
            // device query built by DeviceInfo.
            String tag = tabs.get(i).tag;
            Logger.logInfo(AssortActivity.this.tag, i + ":=" + tag);
            Map<String, String> params = new HashMap<>();
            params.put("tag", tag);
            String themeListUrl = "http://mgr.launcher.example/launcher/theme_cover.php" + DeviceInfo.buildParamQuery(AssortActivity.this, params);
            return ThemeListFragment.createInstance(themeListUrl, themeUri.toString(), majorColor);
        }
    }

    public void showTabs(AssortCategory assortData) {
        Logger.logInfo(tag, assortData.toString());
        // Clearing first means a repeated response replaces the tabs rather than appending
        // duplicates.
        tabs.clear();
        tabs.addAll(assortData.data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.logWarning(tag, error.toString());
        // Fall back to the built-in tabs when the request fails
        tabs.clear();
        String[] titles = getResources().getStringArray(R.array.fragment_assort_tab_titles);
        String[] tags = getResources().getStringArray(R.array.fragment_assort_tab_tags);
        // Titles and tags are paired by index, and extra entries in the longer array are dropped;
        // for example, 5 titles and 4 tags give 4 tabs.
        int length = Math.min(titles.length, tags.length);
        for (int i = 0; i < length; i++) {
            tabs.add(new AssortCategory.Data(titles[i], tags[i]));
        }
        adapter.notifyDataSetChanged();
    }
}
