/*
 * Presents a bottom sheet of apps that can receive a shared theme, split into pages of nine with a
 * dot indicator, and sends the chosen app a send intent carrying the theme link and preview. The
 * static starter packs the share type, link and preview Uri as extras. onCreate rejects a missing
 * or zero type, and onContentChanged builds the pages and animations once the layout is set. The
 * sheet slides in on resume and slides out on a tap on the outer layout or on a pick, and the end
 * of the slide-out finishes the activity.
 */
package app.wd.launcher.theme.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.wd.launcher.R;
import app.wd.launcher.theme.bean.ShareInfo;
import app.wd.launcher.theme.common.utils.ThemeShareUtils;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.view.PagerAdapter;

public class ThemeShareActivity extends Activity
        implements View.OnClickListener, Animation.AnimationListener, SharePager.OnSharePagerItemClickListener {
    private static final String TAG = ThemeShareActivity.class.getSimpleName();
    public static final String EXTRA_SHARE_TYPE = "share_type";
    public static final String EXTRA_SHARE_THEME_LINK = "share_theme_link";
    public static final String EXTRA_SHARE_THEME_PREVIEW_PATH = "share_theme_preview";
    public static final int SHARE_TYPE_NONE_THEME = 0;
    public static final int SHARE_TYPE_APK_THEME = 1;
    public static final int SHARE_TYPE_DIY_THEME = 2;
    public static final int SHARE_TYPE_DIY_THEME_USER = 3;

    private RelativeLayout mLytThemeShare;
    private LinearLayout mLytShare;
    private ViewPager mVpgShare;
    private CirclePageIndicator mIndicator;

    private Animation mAnimBottomIn;
    private Animation mAnimBottomOut;

    /**
     * Replaced by the extra in onCreate when the intent is valid.
     */
    private int mShareType = 1;
    private String mShareLink;
    private Uri mThemePreviewUri;
    private List<ShareInfo> mList;
    private List<SharePager> mSharePagerList;

    /**
     * Share targets per page; SharePager also uses it to turn a page cell back into a full-list
     * index.
     */
    public static final int PAGER_ITEM_NUM = 9;
    private static final boolean DEG = false;


    public static void startThemeShareActivity(Activity activity, int shareType,
                                               String shareLink, Uri themePreviewUri) {
        Intent intent = new Intent(activity, ThemeShareActivity.class);
        intent.putExtra(ThemeShareActivity.EXTRA_SHARE_TYPE, shareType);
        intent.putExtra(ThemeShareActivity.EXTRA_SHARE_THEME_LINK, shareLink);
        intent.putExtra(ThemeShareActivity.EXTRA_SHARE_THEME_PREVIEW_PATH, themePreviewUri);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (validIntent(intent)) {
            mShareType = intent.getIntExtra(ThemeShareActivity.EXTRA_SHARE_TYPE, SHARE_TYPE_NONE_THEME);
            mShareLink = intent.getStringExtra(ThemeShareActivity.EXTRA_SHARE_THEME_LINK);
            mThemePreviewUri = intent.getParcelableExtra(ThemeShareActivity.EXTRA_SHARE_THEME_PREVIEW_PATH);
            setContentView(R.layout.activity_theme_share);
        } else {
            finish();
        }
    }

    /**
     * An absent extra reads as zero and so counts as invalid, the same as an explicit zero.
     */
    private boolean validIntent(Intent intent) {
        int shareType = intent.getIntExtra(ThemeShareActivity.EXTRA_SHARE_TYPE, SHARE_TYPE_NONE_THEME);
        return (!(shareType == SHARE_TYPE_NONE_THEME));
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        mList = ThemeShareUtils.getShareApp(ThemeShareActivity.this);
        mSharePagerList = new ArrayList<SharePager>();

        // The page count is the ceiling of targets over nine: 20 targets give 20 / 9 = 2 with
        // remainder 2, so 3 pages, and no targets give no pages.
        int size = mList.size() / PAGER_ITEM_NUM;
        if (mList.size() % PAGER_ITEM_NUM != 0) {
            size = size + 1;
        }
        for (int i = 0; i < size; i++) {
            int end = (i + 1) * PAGER_ITEM_NUM;
            end = Math.min(end, mList.size());
            // Each page gets a subList view over mList; with 20 targets the third page covers
            // indexes 18 up to 20, clamped by the min above.
            SharePager pager = new SharePager(this, i, mList.subList(i * PAGER_ITEM_NUM, end));
            pager.setOnSharePagerItemClickListener(ThemeShareActivity.this);
            mSharePagerList.add(pager);
        }


        mLytShare = (LinearLayout) findViewById(R.id.lyt_share);
        mLytThemeShare = (RelativeLayout) findViewById(R.id.lyt_theme_share);
        mVpgShare = (ViewPager) findViewById(R.id.vpg_share);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_share);
        SharePagerAdapter adapter = new SharePagerAdapter();
        mVpgShare.setAdapter(adapter);
        mIndicator.setViewPager(mVpgShare);
        // Both animations report to this activity, so onAnimationStart and onAnimationEnd can show
        // and hide the sheet.
        mAnimBottomIn = AnimationUtils.loadAnimation(this, R.anim.wallpaper_details_toolbar_slide_in_from_bottom);
        mAnimBottomOut = AnimationUtils.loadAnimation(this, R.anim.wallpaper_details_toolbar_slide_out_to_bottom);

        mAnimBottomIn.setAnimationListener(this);
        mAnimBottomOut.setAnimationListener(this);
        mLytThemeShare.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The slide-in is deferred to the view's message queue, so it runs after the current
        // resume work.
        mLytShare.post(new Runnable() {

            @Override
            public void run() {
                mLytShare.startAnimation(mAnimBottomIn);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // position is the full-list index computed by SharePager.
        ShareInfo info = mList.get(position);
        // For the one excluded package no intent is sent, and the sheet just closes.
        if (!info.getPkgName().equals("com.facebook.katana")) {
            // The target's own intent is reused with ACTION_SEND and an image type, and the
            // preview is attached only when present.
            Intent intent = info.getIntent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            if (mThemePreviewUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mThemePreviewUri);
            }
            // The title of the text depends on the share type, and other types send no text.
            if (mShareType == SHARE_TYPE_APK_THEME || mShareType == SHARE_TYPE_DIY_THEME) {
                intent.putExtra(Intent.EXTRA_TEXT
                        , getResources().getString(R.string.theme_share_content_title) + "\n\n" + mShareLink);
            } else if (mShareType == SHARE_TYPE_DIY_THEME_USER) {
                intent.putExtra(Intent.EXTRA_TEXT
                        , getResources().getString(R.string.diy_theme_share_content_title) + "\n\n" + mShareLink);
            }
            startActivity(intent);
        }
        mLytShare.startAnimation(mAnimBottomOut);
        this.finish();
    }

    @Override
    public void onClick(View view) {
        // Any tap on the outer layout slides the sheet out, and onAnimationEnd then finishes the
        // activity.
        this.mLytShare.startAnimation(this.mAnimBottomOut);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    class SharePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mSharePagerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their view, since instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SharePager pager = mSharePagerList.get(position);
            // createView returns the cached page view, so this removes the same view that was
            // added.
            container.removeView(pager.createView(container));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SharePager pager = mSharePagerList.get(position);
            container.addView(pager.createView(container));
            // Returns the same cached view that was just added.
            return pager.createView(container);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == mAnimBottomIn) {
            // The sheet becomes visible as the slide-in starts.
            mLytShare.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == mAnimBottomOut) {
            mLytShare.setVisibility(View.GONE);
            this.finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
