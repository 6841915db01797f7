/*
 * Shows a two-tab pager of template picture pages with a tab strip on top; each page is a
 * PictureFragment built with index 0 or 1.
 */
package app.wd.launcher.widgetdiy;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;

import app.wd.launcher.R;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.PictureFragment;

public class SelectTemplateActivity extends FragmentActivity {
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;

    private TemplatePagerAdapter pagerAdapter;

    String[] tabTitles = new String[]{"Feature", "Mine"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView triggers onContentChanged, which finds tabStrip and sets the pager
        // adapter, so tabStrip is ready for styling on the next lines.
        setContentView(R.layout.activity_select_template);

        tabStrip.setTabIndicatorColor(Color.RED);
        tabStrip.setTextColor(Color.BLACK);
        tabStrip.setTextSpacing(200);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        viewPager = (ViewPager) findViewById(R.id.pager_template);
        tabStrip = (PagerTabStrip) findViewById(R.id.tabstrip_template);

        pagerAdapter = new TemplatePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    class TemplatePagerAdapter extends FragmentPagerAdapter {

        public TemplatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 maps to 1 and every other position to 0.
            return PictureFragment.newInstance(position == 1 ? 1 : 0);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position stays below getCount, which is 2, so it always indexes within the two
            // titles.
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
