/*
 * Shows one page of share targets as a grid and turns a tap into an index in the whole target
 * list. The owning activity slices its list into pages, builds one SharePager per slice with its
 * page number, and sets the listener. createView inflates the page once and reuses it afterwards,
 * while the nested adapter renders each ShareInfo's label and icon.
 */
package app.wd.launcher.theme.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.wd.launcher.R;
import app.wd.launcher.theme.bean.ShareInfo;

import java.util.List;

public class SharePager {

    /**
     * Inflated once by createView and returned on every later call, so the pager adapter can
     * remove the same view it added.
     */
    private View mView;
    private Context mContext;
    /**
     * Zero-based page number that turns a grid position back into a full-list index.
     */
    private int mIndex;
    private List<ShareInfo> mList;
    private GridAdapter mAdapter;
    private OnSharePagerItemClickListener mListener;

    public SharePager(Context context, int index, List<ShareInfo> list) {
        mIndex = index;
        mList = list;
        mContext = context;
        mAdapter = new GridAdapter();
    }

    public View createView(ViewGroup container) {
        if (mView == null) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            mView = inflater.inflate(R.layout.item_theme_share, container, false);
            GridView gridView = (GridView) mView.findViewById(R.id.grd_share);
            gridView.setAdapter(mAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the in-page position to the full list: page 2, cell 1, with nine per
                    // page, gives 2 * 9 + 1 = 19.
                    mListener.onItemClick(mIndex * ThemeShareActivity.PAGER_ITEM_NUM + position);
                }
            });
        }
        return mView;
    }

    public void setOnSharePagerItemClickListener(OnSharePagerItemClickListener listener) {
        mListener = listener;
    }

    public interface OnSharePagerItemClickListener {
        void onItemClick(int position);
    }

    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            ShareInfo info = mList.get(index);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // A fresh row is inflated on each call, and the recycled view argument is not used.
            View rootview = inflater.inflate(R.layout.item_share, null);
            ImageView img = (ImageView) rootview.findViewById(R.id.img_cover);
            TextView tv = (TextView) rootview.findViewById(R.id.tv_name);
            tv.setText(info.label);
            img.setImageDrawable(info.icon);
            return rootview;
        }
    }
}
