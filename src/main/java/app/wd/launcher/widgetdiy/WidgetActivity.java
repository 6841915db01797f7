/*
 * Hosts a two-page widget browser, local and online, under a custom title bar and a sliding tab
 * strip, for the widget id passed in the appWidgetId extra. setContentView calls back into
 * onContentChanged, which wires up the title button, pager, adapter and tab strip before onCreate
 * reads the id. saveWidget ends the flow. It stores the layout string for that id and asks
 * DiyWidgetService to relayout the widget. It then returns the id and data as the activity result.
 */
package app.wd.launcher.widgetdiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import app.wd.launcher.R;
import app.wd.launcher.theme.common.utils.DimenUtils;
import app.wd.launcher.view.PagerSlidingTabStrip;
import app.wd.launcher.widgetdiy.layout.TitleLayout;

import unnamed.BaseRecyclerFragment;
import android.support.v4.app.FragmentManager;
import unnamed.FragmentPagerBase;
import unnamed.LocalWidgetFragment;
import unnamed.OnlineWidgetFragment;
import unnamed.WidgetDiyPrefs;

public class WidgetActivity extends FragmentActivity implements TitleLayout.TitleClickListener {
    private TitleLayout titleLayout;

    private WidgetPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    private PagerSlidingTabStrip tabStrip;

    /**
     * An absent extra reads as 0, which counts as no widget id.
     */
    private boolean hasWidgetId = false;
    public int appWidgetId = 0;

    private String[] tabTitles = new String[]{"本地", "在线"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget);
        appWidgetId = getIntent().getIntExtra("appWidgetId", 0);
        hasWidgetId = appWidgetId != 0;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        titleLayout = (TitleLayout) findViewById(R.id.lyt_title);
        // Title button 1 is shown and, through onTitleClick, closes the activity.
        titleLayout.setButtonVisibility(1, View.VISIBLE);
        titleLayout.setOnTitleClickListener(1, this);
        viewPager = (ViewPager) findViewById(R.id.vpg_entry);

        pagerAdapter = new WidgetPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);

        // Indicator margins and text size are converted from dp and sp to pixels.
        int px25 = DimenUtils.dp2px(25.0f);
        tabStrip.setIndicatorMargin(px25, px25, 0);
        tabStrip.setTextSize(DimenUtils.sp2px(14.0f));
        tabStrip.setTextColorStateList(R.color.theme_tab_title_text_selector);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);

        // Mirrors the activity title into the custom title layout.
        titleLayout.setTitleText(title);
    }

    @Override
    public boolean onTitleClick(View v, int position) {
        switch (position) {
            case 1:
                finish();
                return true;
        }
        return false;
    }

    public void saveWidget(String data) {
        // The layout is stored first, then the service is asked to relayout the same widget id,
        // then the caller gets RESULT_OK and the activity ends.
        WidgetDiyPrefs.saveWidgetLayout(this, appWidgetId, data);
        Intent widgetUpdateIntent = new Intent(this, DiyWidgetService.class);
        widgetUpdateIntent.setAction("app.wd.launcher.widgetdiy.WIDGET_RELAYOUT");
        widgetUpdateIntent.putExtra("appWidgetId", appWidgetId);
        startService(widgetUpdateIntent);
        Intent intent = new Intent();
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("widget", data);
        // The result carries both the widget id and the raw layout string.
        setResult(RESULT_OK, intent);
        finish();
    }

    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        public final ImageView preview;

        public PreviewViewHolder(View view) {
            super(view);

            // Expects the item layout to contain an ImageView with id iv_test.
            preview = (ImageView) view.findViewById(R.id.iv_test);
        }
    }

    public class WidgetPagerAdapter extends FragmentPagerBase {
        public WidgetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        protected Fragment createFragment(int position) {
            // Position 0 is local widgets and 1 is online ones; getCount limits positions to those
            // two, and any other value would return null.
            BaseRecyclerFragment fr = null;
            if (position == 0) {
                fr = new LocalWidgetFragment();
            } else if (position == 1) {
                fr = new OnlineWidgetFragment();
            }
            return fr;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
