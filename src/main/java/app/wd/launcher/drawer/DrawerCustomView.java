/*
 * Shows a grid of the most used apps in the drawer and runs a search filter over all visible apps.
 * refresh() hides the recommendation label and grid, then loads the top items from InfoListHelper
 * into the AppAdapter. A click on an icon goes through the adapter's listener to onItemClicked.
 * That method raises the app's launch count, stamps its launch time, saves it with
 * LauncherModel.updateItem and passes the click to the launcher's apps pane. The adapter's
 * SearchFilter reloads the visible apps on each query, keeps those whose title matches, orders
 * them with MatchComparator and publishes them as the grid's items. The constructor casts its
 * context to Launcher, and the child views are looked up only in onFinishInflate, so refresh()
 * must come after inflation.
 */
package app.wd.launcher.drawer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.wd.launcher.Launcher;
import app.wd.launcher.R;
import app.wd.launcher.datamode.LauncherModel;
import app.wd.launcher.theme.common.utils.DimenUtils;
import app.wd.launcher.view.PagedViewIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppInfo;
import unnamed.AppUtils;
import unnamed.InfoListHelper;
import unnamed.SettingsManager;
import unnamed.TextFormatter;

public class DrawerCustomView extends LinearLayout {
	private static final String TAG = DrawerCustomView.class.getSimpleName();
	 
	private Launcher launcher;
	private GridView recentAppsGrid;
	private AppAdapter adapter;
	private TextView recommendAppsLabel;
	private GridView recommendAppsGrid;
	
	public DrawerCustomView(Context context) {
		this(context, null);
	}

	public DrawerCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view must be inflated by the Launcher activity; any other context makes this cast
		// throw ClassCastException.
		launcher = (Launcher) context;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Child views exist only once inflation has finished, so the lookups in initViews cannot
		// run in the constructor.
		initViews();
	}
	
	private void setGridVerticalSpacingIfNeed(GridView gridView){
		if (AppUtils.hasSoftKeys(getContext())){
			gridView.setVerticalSpacing(DimenUtils.dp2px(0));
		}
	}
	
	private void initViews() {
		recentAppsGrid = (GridView)findViewById(R.id.recent_apps_grid);
		adapter = new AppAdapter(getContext());
		// The listener turns a grid position back into its AppInfo; a long click does nothing
		// here.
		adapter.setListener(new AppAdapter.OnItemActionListener() {
			
			@Override
			public void onItemLongClick(View view, int position) {
			}
			
			@Override
			public void onItemClick(View view, int position) {
				onItemClicked(view, adapter.getItemAt(position));
			}
		});
		recentAppsGrid.setAdapter(adapter);
		
		recommendAppsLabel = (TextView) findViewById(R.id.recommend_apps_label_tv);
		recommendAppsGrid = (GridView) findViewById(R.id.recommend_apps_grid);
	}
	
	/**
	 * Copies at most 20 top items into the adapter, replacing what it showed before, including any
	 * earlier filter result.
	 */
	public void refresh(){
		if (SettingsManager.getInstance().isEnabled()){
			hideRecommendViews();
			ArrayList<AppInfo> list = InfoListHelper.getTopItems(20);
			adapter.setItems(list);
			// Without this notification the GridView keeps drawing the old items.
			adapter.notifyDataSetChanged();
		} else {
			hideRecommendViews();
			ArrayList<AppInfo> list = InfoListHelper.getTopItems(20);
			adapter.setItems(list);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void hideRecommendViews(){
		recommendAppsLabel.setVisibility(View.GONE);
		recommendAppsGrid.setVisibility(View.GONE);
	}
	
	private void onItemClicked(View view, final AppInfo info){
        // Count and time are changed on the shared AppInfo before updateItem, so the stored record
        // gets both new values.
        info.launchCount = info.launchCount+1;
        info.lastLaunchTime = System.currentTimeMillis();
        LauncherModel.updateItem(getContext(), info, "handlerClickItem");
        // The pane's own click handling then runs for the same icon view.
        launcher.getAppsCustomizePane().onClick(view);
	}
	
	/**
	 * Feeds the GridView from the items list and builds a fresh SearchFilter on each getFilter
	 * call.
	 */
	public static class AppAdapter extends BaseAdapter implements Filterable {
		/**
		 * What the grid shows. setItems copies a list into it, while publishResults swaps in the
		 * filter's result list itself.
		 */
		private List<AppInfo> items = new ArrayList<AppInfo>();
		private OnItemActionListener listener;
		private final LayoutInflater inflater;
		/**
		 * Snapshot of the visible apps, set only by performFiltering; getAllItems hands out copies
		 * of it.
		 */
		private ArrayList<AppInfo> allApps;
		/**
		 * Filter runs performFiltering on a worker thread, so reads and writes of allApps take
		 * this lock.
		 */
		private final Object lock = new Object();
		
		public interface OnItemActionListener {
			void onItemClick(View view, int position);
			void onItemLongClick(View view, int position);
		}
		
		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}
		public AppAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Clears first, so a null list leaves the adapter empty.
		 */
		public void setItems(ArrayList<AppInfo> list){
			items.clear();
			if (list!=null){
				items.addAll(list);
			}
		}
		
		public void setListener(OnItemActionListener listener) {
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return items!=null?items.size():0;
		}

		public AppInfo getItemAt(int i){
			// Positions at or past the end give null instead of throwing.
			return items!=null&&i<items.size()?items.get(i):null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v;
			// A recycled convertView is rebound in place rather than inflated again.
			if (convertView == null) {
				v = inflater.inflate(R.layout.apps_customize_application, null);
			} else {
				v = convertView;
			}
			AppInfo info = getItemAt(position);
			if (info!=null){
				final PagedViewIcon icon = (PagedViewIcon) v.findViewById(R.id.application_icon);
				icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				icon.bindItem(info, true, null);
				// Listeners are set again on every bind, so a recycled view reports its new
				// position and not an old one.
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(icon, position);
						}
					}
				});
				icon.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if (listener != null){
							listener.onItemLongClick(icon, position);
						}
						// Returning true consumes the long press, so no ordinary click follows it.
						return true;
					}
				});
			}
			return v;
		}
		
		public ArrayList<AppInfo> getAllItems() {
			return new ArrayList<AppInfo>(allApps);
		}
		
		@Override
		public Filter getFilter() {
			return new SearchFilter();
		}
		
	    /**
	     * <p>Keeps the apps whose title, as is or resolved, contains the query, ordered by match position.</p>
	     */
	    class SearchFilter extends Filter {

	        @Override
	        protected FilterResults performFiltering(CharSequence prefix) {
	            FilterResults results = new FilterResults();
	            ArrayList<AppInfo> values = null;
	            
	            // Read on each search, so apps installed, removed or unhidden since are found.
				synchronized (lock) {
					allApps = InfoListHelper.getVisibleItems();
				}
	            
	            if (prefix != null && prefix.length() != 0) {
					// The query is trimmed and lower-cased, e.g. " Ma " becomes "ma", to match
					// titles normalised the same way.
					String prefixString = prefix.toString().trim().toLowerCase();
					ArrayList<AppInfo> items;
					synchronized (lock) {
						// The loop works on a copy, so the lock is not held while titles are
						// resolved.
						items = new ArrayList<AppInfo>(allApps);
					}
					final int count = items.size();
					values = new ArrayList<AppInfo>();
					for (int i = 0; i < count; i++) {
						AppInfo appInfo = items.get(i);
						String lowerCaseName = appInfo.title.toString().trim().toLowerCase();
						// An app matches if its resolved title or its raw lower-cased title
						// contains the query, e.g. "ap" matches "Maps".
						if (TextFormatter.getInstance().resolveText(lowerCaseName).trim().toLowerCase().contains(prefixString)
								|| lowerCaseName.contains(prefixString)) {
							values.add(appInfo);
						}
					}
				} else {
					synchronized (lock) {
						values = getAllItems();
					}
	            }

				// Sorting only applies when there is a query; the full list keeps the order
				// InfoListHelper gave.
				if (values != null && values.size() > 0
						&& !TextUtils.isEmpty(prefix)) {
					Collections.sort(values, new MatchComparator(prefix));
				}
	            results.values = values;
	            results.count = values==null?0:values.size();
	            
	            return results;
	        }

	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	            //noinspection unchecked
	            items = (List<AppInfo>) results.values;
	            // Filter calls publishResults on the UI thread; an empty result invalidates the
	            // data set instead of just marking it changed.
	            if (results.count > 0) {
	                notifyDataSetChanged();
	            } else {
	                notifyDataSetInvalidated();
	            }
	        }
	    }
	    
		/**
		 * Puts titles where the keyword appears earlier first. With "ma", "Maps" (index 0) comes
		 * before "Gmail" (index 1), and titles without it go last.
		 */
		class MatchComparator<T> implements Comparator<T> {
			private String keyword;

			public MatchComparator(CharSequence key) {
				keyword = key.toString().trim().toLowerCase();
			}

			@Override
			public int compare(T lhs, T rhs) {
				int distance = 0;
				// Null items sort first; with an empty keyword every pair compares equal, so the
				// stable sort keeps the input order.
				if (lhs == null || rhs == null || TextUtils.isEmpty(keyword)) {
					if (lhs == null) {
						distance = -1;
					} else if (rhs == null) {
						distance = 1;
					}
				} else {

					String lhsTitle = ((AppInfo) lhs).title.toString().trim();
					String rhsTitle = ((AppInfo) rhs).title.toString().trim();
					String lhsAppName = TextFormatter.getInstance().resolveText(
							lhsTitle.trim()).trim().toLowerCase();
					String rhsAppName = TextFormatter.getInstance().resolveText(
							rhsTitle.trim()).trim().toLowerCase();
					int lhsIndex = lhsAppName.indexOf(keyword);
					int rhsIndex = rhsAppName.indexOf(keyword);
					if (lhsIndex < 0) {
						lhsIndex = Integer.MAX_VALUE;
					}
					if (rhsIndex < 0) {
						rhsIndex = Integer.MAX_VALUE;
					}
					// Integer.compare is used because subtraction could overflow when one index is
					// Integer.MAX_VALUE.
					distance = Integer.compare(lhsIndex, rhsIndex);
				}
				return distance;
			}
		}
	}
    
}
