/*
 * Shows every app in a grid where each one can be checked or unchecked; apps in the hosting
 * HidenAppsActivity's hidden list start checked and are sorted to the front. onCreateView builds
 * the grid, adapter and title view. onActivityCreated then loads the apps, which needs those views
 * to exist first. Checked state lives on the AppInfo objects themselves. getCheckedApps reports
 * the current checked set, and getSelectedItems reports the apps toggled so far.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.wd.launcher.R;
import app.wd.launcher.drawer.HidenAppsActivity;
import app.wd.launcher.view.PagedViewIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment to add hidden apps.
 * 
 * 
 */
public class HidenAppsAddFragment extends Fragment {

	private GridView grid;
	private TextView titleView;
	private AppSelectAdapter adapter;
	/**
	 * Holds the apps whose checked state was flipped an odd number of times: each click adds the
	 * app if it is absent and removes it if present, matched by equals.
	 */
	private ArrayList<AppInfo> selectedApps = new ArrayList<AppInfo>();
        
	/**
	 * Stores the title in the arguments under ":title", where loadApps reads it back.
	 */
	public static HidenAppsAddFragment newInstance(String title) {
		HidenAppsAddFragment frag = new HidenAppsAddFragment();
		Bundle args = new Bundle();
		args.putString(":title", title);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadApps();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_hiden_apps_add,
				container, false);

		initViews(view);

		return view;
	}

	private void initViews(View view) {

		grid = (GridView) view.findViewById(R.id.grid_apps);
		adapter = new AppSelectAdapter();
		grid.setAdapter(adapter);

		// Only a change to checked is handled. The tip dialog appears when
		// AppPrefs.consumeUnhiddenAppShowed returns true for the activity.
		adapter.setSelectionListener(new SelectionListener() {

			@Override
			public void onSelectionChanged(int count, boolean isChecked) {
				if (isChecked) {
					if (AppPrefs
							.consumeUnhiddenAppShowed(getActivity())) {
						final CustomDialog dialog = new CustomDialog(getActivity());
						dialog.setTitle(R.string.title_tips);
						dialog.setMessage(R.string.unhiden_apps_tip);
						dialog.setButton(DialogInterface.BUTTON_POSITIVE,
								R.string.btn_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				}
			}

		});

		titleView = (TextView) view.findViewById(R.id.hiden_apps_add_title);
	}

	private void loadApps() {

		Bundle bundle = getArguments();
		if (bundle != null) {
			String title = bundle.getString(":title");
			if (title != null) {
				titleView.setText(title);
			}
		}

		// ArrayList.clone is shallow, so the checked flags set below land on the same AppInfo
		// objects that are in the list getAllItems returned.
		ArrayList<AppInfo> infos = (ArrayList<AppInfo>) InfoListHelper
				.getAllItems().clone();
		ArrayList<AppInfo> hiddenApps = ((HidenAppsActivity) getActivity())
				.getHiddenApps();
		for (AppInfo info : infos) {
			// contains compares with equals, so an app counts as hidden when an equal AppInfo is
			// in the activity's list.
			info.checked = hiddenApps.contains(info);
		}
		// The list is sorted after the flags are set so that the comparator can put checked apps
		// first.
		Collections.sort(infos, new AppNameComparator());
		adapter.setItems(infos);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Returns null before onCreateView has created the adapter; otherwise returns a new list of
	 * the checked apps, sorted like the grid.
	 */
	public ArrayList<AppInfo> getCheckedApps() {
		ArrayList<AppInfo> list = null;
		if (adapter != null) {
			list = adapter.getCheckedApps();
			Collections.sort(list, new AppNameComparator());
		}
		return list;
	}

	class AppSelectAdapter extends BaseAdapter {

		/**
		 * Built when the adapter is constructed, so the adapter has to be created while the
		 * fragment has its activity, as it is in initViews.
		 */
		private final LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		private List<AppInfo> items = new ArrayList<AppInfo>();

		private SelectionListener listener;

		public void setItems(List<AppInfo> items) {
			this.items.clear();
			if (items != null) {
				this.items.addAll(items);
			}
		}

		public ArrayList<AppInfo> getCheckedApps() {
			ArrayList<AppInfo> list = new ArrayList<AppInfo>();
			for (AppInfo item : items) {
				if (item.checked) {
					list.add(item);
				}
			}
			return list;
		}

		public void setSelectionListener(SelectionListener listener) {
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return AppSelectAdapter.this.getApp(position);
		}

		public AppInfo getApp(int position) {
			// Returns null for a position past the end.
			return items != null && position < items.size() ? items
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.folder_add_item, null);
			}

			AppInfo app = getApp(position);
			if (app != null) {

				PagedViewIcon icon = (PagedViewIcon) view
						.findViewById(R.id.folder_add_icon);
				icon.bindItem(app, true, null);
				// setOnClickListener on the next step makes the view clickable again, so taps
				// still reach the handler.
				icon.setClickable(false);

				icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppInfo app = (AppInfo) v.getTag();

						// The count is taken before the flip, so newCount is one more or one less:
						// with 3 apps checked, checking a fourth reports 4 and unchecking one
						// reports 2.
						int count = getCheckedApps().size();

						// 被选中，或被反选
						app.checked = !app.checked;

						int newCount = count + (app.checked ? 1 : -1);

						if (!selectedApps.contains(app)) {
							selectedApps.add(app);
						} else {
							selectedApps.remove(app);
						}

						// Redraws before calling the listener, so the selection marks are already
						// updated when the listener's dialog may appear.
						AppSelectAdapter.this.notifyDataSetChanged();

						if (listener != null) {
							listener.onSelectionChanged(newCount, app.checked);
						}
					}
				});

				ImageView selectedView = (ImageView) view
						.findViewById(R.id.folder_add_selected);
				selectedView
						.setImageResource(app.checked ? R.drawable.folder_add_item_selected
								: R.drawable.folder_add_item_normal);
			}

			return view;
		}
	}

	public ArrayList<AppInfo> getSelectedItems() {
		return selectedApps;
	}

	/**
	 * Puts checked apps before unchecked ones and compares lowercased titles when both have the
	 * same state. For example, a checked "Zoo" sorts before an unchecked "App". A null on either
	 * side compares as equal.
	 */
	public static class AppNameComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareApps((AppInfo) lhs, (AppInfo) rhs);
		}

		public int compareApps(AppInfo app1, AppInfo app2) {
			int ret = 0;
			if (app1 != null && app2 != null) {
				ret = app1.title.toString().toLowerCase()
						.compareTo(app2.title.toString().toLowerCase());

				if (app1.checked && app2.checked) {
					return ret;
				}

				if (app1.checked) {
					ret = -1;
				} else if (app2.checked) {
					ret = 1;
				}
			}
			return ret;
		}
	}

	public interface SelectionListener {
		public void onSelectionChanged(int count, boolean newState);
	}

}
