/*
 * Shows one page of a home-screen layout editor as a grid of icon and widget-image child views,
 * and keeps the activity's shared icon and widget item lists in step with those children. When the
 * view is created, this page's items are taken out of the activity lists and rebuilt as children;
 * the hierarchy callbacks then append a fresh item for each typed child added and drop it when the
 * child is removed. A long press starts a drag, drag-location events move the child onto free
 * cells, and a resize frame lets the user move and resize the selected widget image. Picker
 * results add one widget image or a run of icons.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import app.wd.launcher.R;
import app.wd.launcher.theme.IThemeParser.IconItem;
import app.wd.launcher.theme.IThemeParser.WidgetItem;
import app.wd.launcher.widgetdiy.DiyActivity;
import app.wd.launcher.widgetdiy.PageLayout;
import app.wd.launcher.widgetdiy.PageLayout.LayoutParams;
import app.wd.launcher.widgetdiy.ResizeFrame;
import app.wd.launcher.widgetdiy.layout.PlaceLayout;
import app.wd.launcher.widgetdiy.provider.WidgetProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each child carries an Integer tag under key_type: 1 marks a widget image and 2 marks an icon
 * PlaceLayout. onChildViewAdded unboxes that tag, so every view added to pageLayout must set it.
 */
public class PageFragment extends Fragment
		implements Handler.Callback, View.OnClickListener, View.OnDragListener, View.OnLongClickListener,
		ViewGroup.OnHierarchyChangeListener, ResizeFrame.OnResizeListener {
	private static final String ARG_PAGE_ID = "page_id";

	private static final String TAG = "PageFragment";

	private DiyActivity activity;

	private PageLayout pageLayout;

	private ResizeFrame resizeFrame;
	private IconCache iconSource;
	private Animation addIconAnimation;

	private int pageId;

	/**
	 * Queues MSG_SHOW_RESIZEFRAME, which handleMessage turns into showing the frame over
	 * selectedView. setEditMode removes pending messages when edit mode ends.
	 */
	private DelayedHandler handler = new DelayedHandler(this);

	private static final int MSG_SHOW_RESIZEFRAME = 1;

	private View selectedView;

	/**
	 * Holds cellX, cellY, spanX and spanY of the selected widget as last marked occupied.
	 * onFrameResized clears exactly these cells before marking the new ones, so they must match
	 * the grid's current marks.
	 */
	private int[] originalBounds = new int[4];

	/**
	 * Candidate top-left cells from the widget placement search. The list is cleared after it is
	 * used.
	 */
	private ArrayList<Point> freeCells = new ArrayList<Point>();

	public static PageFragment newInstance (int pageId) {
		PageFragment fragment = new PageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE_ID, pageId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (DiyActivity) activity;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pageId = getArguments().getInt(ARG_PAGE_ID);
        }
        addIconAnimation = AnimationUtils.loadAnimation(activity, R.anim.diy_layout_add_icon);
        iconSource = IconManagerProvider.getInstance().getIconCache();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_page, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		resizeFrame = (ResizeFrame) view.findViewById(R.id.lyt_resize);
		resizeFrame.setOnResizeListener(this);
		pageLayout = (PageLayout) view.findViewById(R.id.pagelayout);
		pageLayout.setOnHierarchyChangeListener(this);
		pageLayout.setOnClickListener(this);
		pageLayout.setOnDragListener(this);
		pageLayout.setOnLongClickListener(this);
		pageLayout.setFakeIcon(activity.defaultIcon);

		// Items are removed from the activity lists here because adding each child fires
		// onChildViewAdded, which appends a new item. Without this removal the lists would hold
		// each item twice. Walking backwards keeps the indices valid while removing.
		List<IconItem> additions = new ArrayList<>();
		for (int i = activity.iconItems.size() - 1; i >= 0; i--) {
			IconItem item = activity.iconItems.get(i);
			if (item.screen == pageId) {
				activity.iconItems.remove(i);
				additions.add(item);
			}
		}
		for (int i = 0; i < additions.size(); i++) {
			IconItem item = additions.get(i);
			if (item.screen == pageId) {
				// Items with an empty intent get no view.
				if (!TextUtils.isEmpty(item.intent)) {
					PlaceLayout addView = new PlaceLayout(getActivity());
					addView.setTag(R.id.key_type, 2);
					addView.setTag(R.id.key_intent, item.intent);
					addView.setIconSource(item.intent, iconSource);
					addView.setLayoutParams(new LayoutParams(item.x, item.y, 1, 1));
					pageLayout.addView(addView);
				}
			}
		}
		List<WidgetItem> additionWidget = new ArrayList<WidgetItem>();
		for (int i = activity.widgetItems.size() - 1; i >= 0; i--) {
			WidgetItem item = activity.widgetItems.get(i);
			if (item.screen == pageId) {
				additionWidget.add(item);

				activity.widgetItems.remove(i);
			}
		}
		for (int i = 0; i < additionWidget.size(); i++) {
			WidgetItem widget = additionWidget.get(i);
			if (widget.screen == pageId) {
				ImageView ivWidget = new ImageView(getActivity());
				InputStream is = null;
				try {
					// Strips the 7-character "assets:" prefix; for example, "assets:widget/x"
					// opens "widget/x.png" from the assets. Any other name is read as a PNG from
					// the DIY widget directory.
					if (widget.widgetConfig.startsWith("assets:")) {
						is = getActivity().getAssets().open(widget.widgetConfig.substring(7) + ".png");
					} else {
						is = new FileInputStream(new File(ThemePaths.getDiyWidgetDir(), widget.widgetConfig + ".png"));
					}
					ivWidget.setImageBitmap(BitmapFactory.decodeStream(is));
				} catch (IOException e) {
					Logger.logDebugError(TAG, null, e);
				} finally {
					try {
						is.close();
					} catch (Exception e) {
						Logger.logDebugError(TAG, null, e);
					}
				}
				// The plain tag keeps the config name, and onChildViewAdded copies it into the new
				// WidgetItem.
				ivWidget.setTag(widget.widgetConfig);
				ivWidget.setTag(R.id.key_type, 1);
				ivWidget.setLayoutParams(
						new LayoutParams(widget.x, widget.y, widget.spanX, widget.spanY));
				pageLayout.addView(ivWidget);
			}
		}
		// Applies the activity's current edit state, which can queue the resize frame for a widget
		// image on this page.
		setEditMode(activity.editing);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Gives the frame the cell size it uses to relate its pixel bounds to grid cells.
		resizeFrame.setCellDimension(pageLayout.getCellWidth(), pageLayout.getCellHeight());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1002: {
				// Result of the widget picker. If no PNG with this name is in the DIY directory,
				// the image is decoded as an asset and the name becomes "assets:widget/<base
				// name>", so that onViewCreated later reopens it from the assets.
				String widgetName = data.getStringExtra("widget");
				try {
					GridMetrics profile = GridMetrics.peekInstance();
					File png = new File(ThemePaths.getDiyWidgetDir(), widgetName + ".png");
					Bitmap bmp;
					if (png.exists()) {
						bmp = BitmapFactory.decodeFile(png.getAbsolutePath());
					} else {
						bmp = AssetUtils.decodeAsset(getActivity(), widgetName);
						widgetName = "assets:widget/" + FilePathUtils.getBaseName(widgetName);
					}
					float widthPx = data.getIntExtra("width", pageLayout.getCellWidth());
					float heightPx = data.getIntExtra("height", pageLayout.getCellHeight());

					// span = round((pixels + padding) / cell size); for example, width 300,
					// padding 20 and cell width 80 give round(320 / 80) = 4. Each span is then
					// capped at the grid's cell count.
					int orgWgtSpanX = Math.round(
							(widthPx + profile.paddingX) / pageLayout.getCellWidth());
					int orgWgtSpanY = Math.round(
							(heightPx + profile.paddingY) / pageLayout.getCellHeight());

					int widgetSpanX = Math.min(orgWgtSpanX, pageLayout.getCellCountX());
					int widgetSpanY = Math.min(orgWgtSpanY, pageLayout.getCellCountY());
					boolean fits = false;
					Logger.logVerbose(TAG, "profile.countX=" + profile.rowCount + ",profile.countY=" + profile.columnCount);
					// Collects every vacant position; existing widgets count as vacant since they get replaced
					search: for (int y0 = 0; y0 <= profile.columnCount - widgetSpanY; y0++) {
						for (int x0 = 0; x0 <= profile.rowCount - widgetSpanX; x0++) {
							boolean vacant = true;
							cells: for (int x = x0; x < x0 + widgetSpanX; x++) {
								for (int y = y0; y < y0 + widgetSpanY; y++) {
									View view = pageLayout.getChildAtCell(x, y);
									if (view != null && !view.getTag(R.id.key_type).equals(1)) {
										vacant = false;
										break cells;
									}
									//中间优先
									if (y0 == 0 && x0 == profile.rowCount / 2 - 1
											&& x0 + widgetSpanX <= profile.rowCount
											&& x == x0 + widgetSpanX - 1
											&& y == y0 + widgetSpanY - 1) {
										// This is reached only after every cell of the area before
										// its last one passed the vacancy check, so the centred
										// top-row origin replaces all earlier candidates. For
										// example, rowCount 4 gives x0 = 1.
										freeCells.clear();
										freeCells.add(new Point(x0, y0));
										fits = true;
										break search;
									}
								}
							}
							// Found a space
							if (vacant) {
								freeCells.add(new Point(x0, y0));
								fits = true;
							}
						}
					}
					if (fits) {
						// Any existing widget images are removed so the new one replaces them.
						// removeView fires onChildViewRemoved, which drops their items from the
						// activity list.
						if (activity.widgetItems.size() > 0) {
							for (int i = pageLayout.getChildCount() - 1; i >= 0; i--) {
								View view = pageLayout.getChildAt(i);
								if (view.getTag(R.id.key_type).equals(1)) {
									pageLayout.clearView(view);
									pageLayout.removeView(view);
								}
							}
						}
						ImageView ivWidget = new ImageView(getActivity());
						ivWidget.setImageBitmap(bmp);
						ivWidget.setTag(widgetName);
						ivWidget.setTag(R.id.key_type, 1);
						// Takes the first candidate, which is either the centred origin or the
						// first vacant origin in row-by-row scan order.
						Point freeCell = freeCells.get(0);
						ivWidget.setLayoutParams(
								new LayoutParams(freeCell.x, freeCell.y, widgetSpanX, widgetSpanY));
						freeCells.clear();
						pageLayout.addView(ivWidget);
					} else {
						Toast.makeText(getActivity(), R.string.widget_add_without_space,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Logger.logDebugError("PageFragment", null, e);
				}
				break;
			}
			case 1004: {
				// Result of the icon picker: a start cell and a list of intents. Each icon goes
				// into the current cell, and findNextVacantCell then advances it; once that
				// returns null, the rest of the intents are skipped.
				int[] clickCell = data.getIntArrayExtra("click_cell");
				String[] intents = data.getStringArrayExtra("components");
				if (clickCell != null && intents != null) {
					for (String itemTag : intents) {
						if (clickCell != null) {
							PlaceLayout view = new PlaceLayout(activity);
							view.setTag(R.id.key_type, 2);
							view.setTag(R.id.key_intent, itemTag);
							view.setLayoutParams(
									new LayoutParams(clickCell[0], clickCell[1], 1, 1));
							view.setIconSource(itemTag, iconSource);
							pageLayout.addView(view);
							clickCell = pageLayout.findNextVacantCell(clickCell);
							view.startAnimation(addIconAnimation);
						}

					}
				}
				break;
			}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_SHOW_RESIZEFRAME:
				if (selectedView != null) {
					PageLayout.LayoutParams layoutParams =
							(PageLayout.LayoutParams) selectedView.getLayoutParams();
					resizeFrame.applyBounds(layoutParams.pixelX, layoutParams.pixelY,
							layoutParams.width, layoutParams.height, false);
					resizeFrame.setVisibility(View.VISIBLE);
				}
				break;
		}
		return false;
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		int tag = (Integer) child.getTag(R.id.key_type);
		switch (tag) {
			case 1: {
				WidgetItem widgetItem = new WidgetItem();
				widgetItem.pkgName = "app.wd.launcher";
				widgetItem.className = WidgetProvider.class.getName();
				widgetItem.widgetConfig = (String) child.getTag();
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				widgetItem.screen = pageId;
				widgetItem.x = lp.cellX;
				widgetItem.y = lp.cellY;
				widgetItem.spanX = lp.spanX;
				widgetItem.spanY = lp.spanY;
				activity.widgetItems.add(widgetItem);
				child.setTag(R.id.key_item, widgetItem);
			}
				break;
			case 2: {
				IconItem item = new IconItem();
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				item.screen = pageId;
				item.x = lp.cellX;
				item.y = lp.cellY;
				item.spanX = lp.spanX;
				item.spanY = lp.spanY;
				item.intent = (String) child.getTag(R.id.key_intent);
				activity.iconItems.add(item);
				child.setTag(R.id.key_item, item);
			}
				break;
		}
		// Only typed children get click and long-click handling.
		if (tag == 2 || tag == 1) {
			child.setOnClickListener(this);
			child.setOnLongClickListener(this);
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		int tag = (Integer) child.getTag(R.id.key_type);
		switch (tag) {
			case 1: {
				WidgetItem widgetItem = (WidgetItem) child.getTag(R.id.key_item);
				activity.widgetItems.remove(widgetItem);
			}
				break;
			case 2: {
				IconItem item = (IconItem) child.getTag(R.id.key_item);
				activity.iconItems.remove(item);
			}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (!pageLayout.isChildrenDeletable()) {
			activity.toggleToolbar();
		} else {
			if (v == pageLayout) {
				activity.startIconPicker();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		activity.hideToolbar();
		activity.setEditing(true);
		if (v != pageLayout) {
			ClipData data = null;
			DragShadowBuilder shadow = new DragShadowBuilder(v);
			v.startDrag(data, shadow, v, 0);
			if ((Integer) v.getTag(R.id.key_type) == 1) {
				selectedView = v;
			}
		}
		return true;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		if (getUserVisibleHint()) {
			View view = (View) event.getLocalState();

			LayoutParams lp = (LayoutParams) view.getLayoutParams();
			switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_STARTED:
					if (view == selectedView) {
						resizeFrame.setVisibility(View.GONE);
					}
					break;
				case DragEvent.ACTION_DRAG_LOCATION:
					GridMetrics profile = activity.screenConfig;

					int iconX = (int) event.getX();
					int iconY = (int) event.getY();

					// cell = round((touch - half the view size + padding) / cell size), clamped to
					// 0..count - span. For example, x 250, width 80, padding 10 and cell width 80
					// give round(220 / 80) = 3. With 4 columns and span 1, the clamp leaves 3.
					int cellH = Math.round(
							(iconX - view.getWidth() / 2 + profile.paddingX) * 1.0f / pageLayout
									.getCellWidth());
					int rstCellH = Math.min(Math.max(cellH, 0), pageLayout.getCellCountX() - lp.spanX);
					int cellV = Math.round(
							(iconY - view.getHeight() / 2 + profile.paddingY) * 1.0f / pageLayout
									.getCellHeight());
					int rstCellV = Math.min(Math.max(cellV, 0), pageLayout.getCellCountY() - lp.spanY);
					PageLayout layout = (PageLayout) v;
					// Stays true only if every target cell is empty or holds the dragged view
					// itself. Otherwise the view keeps its last position.
					boolean removed = true;
					for (int i = rstCellH; i < rstCellH + lp.spanX; i++) {
						for (int j = rstCellV; j < rstCellV + lp.spanY; j++) {
							if (layout.getChildAtCell(i, j) != null && layout
									.getChildAtCell(i, j) != view) {
								removed = false;
								break;
							}
						}
						if (!removed) {
							break;
						}
					}
					if (removed) {
						pageLayout.placeView(view, rstCellH, rstCellV, lp.spanX, lp
								.spanY);
						lp.cellX = rstCellH;
						lp.cellY = rstCellV;
						((ViewGroup) v).updateViewLayout(view, lp);
					}
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					// Writes the final cell into the child's item. For a widget image, it also
					// shows the frame again and refreshes originalBounds, so the next resize
					// clears the cells the widget now occupies.
					switch ((Integer) view.getTag(R.id.key_type)) {
						case 1:
							resizeFrame.setVisibility(View.VISIBLE);
							resizeFrame.applyBounds(lp.pixelX, lp.pixelY, lp.width, lp.height,
									false);
							WidgetItem item = (WidgetItem) view.getTag(R.id.key_item);
							item.screen = pageId;
							item.x = lp.cellX;
							item.y = lp.cellY;
							item.spanX = lp.spanX;
							item.spanY = lp.spanY;

							originalBounds[0] = lp.cellX;
							originalBounds[1] = lp.cellY;
							originalBounds[2] = lp.spanX;
							originalBounds[3] = lp.spanY;
							break;
						case 2:
							IconItem iconItem = (IconItem) view.getTag(R.id.key_item);
							iconItem.screen = pageId;
							iconItem.x = lp.cellX;
							iconItem.y = lp.cellY;
							iconItem.spanX = lp.spanX;
							iconItem.spanY = lp.spanY;
							break;
					}
					break;
			}
		}
		return true;
	}

	@Override
	public void onFrameResized(ResizeFrame frame, int pixelX, int pixelY, int pixelWidth, int pixelHeight, boolean dragging) {
		if (selectedView != null) {
			GridMetrics profile = activity.screenConfig;
			LayoutParams lp = (LayoutParams) selectedView.getLayoutParams();
			int orgCellX = Math.round(1.0f * (profile.paddingX + pixelX) / pageLayout.getCellWidth());
			int orgCellY = Math.round(1.0f * (profile.paddingY + pixelY) / pageLayout.getCellHeight());

			int cellSpanX = Math.round(
					1.0f * (profile.paddingX + pixelWidth) / pageLayout.getCellWidth());
			int cellSpanY = Math.round(
					1.0f * (profile.paddingY + pixelHeight) / pageLayout.getCellHeight());
			cellSpanX = Math.max(cellSpanX, 1);
			cellSpanY = Math.max(cellSpanY, 1);

			// Checks the horizontal range against rowCount and the vertical range against
			// columnCount.
			boolean fits = (orgCellX >= 0 && (orgCellX + cellSpanX) <= profile.rowCount)
					&& (orgCellY >= 0 && (orgCellY + cellSpanY) <= profile.columnCount);
			loop: for (int i = orgCellX; i < orgCellX + cellSpanX; i++) {
				for (int j = orgCellY; j < orgCellY + cellSpanY; j++) {
					if (pageLayout.getChildAtCell(i, j) != null
							&& pageLayout.getChildAtCell(i, j) != selectedView) {
						fits = false;
						break loop;
					}
				}
			}

			if (fits) {
				lp.cellX = orgCellX;
				lp.cellY = orgCellY;
				lp.spanX = cellSpanX;
				lp.spanY = cellSpanY;

				if (originalBounds[0] != lp.cellX || originalBounds[1] != lp.cellY
						|| originalBounds[2] != lp.spanX || originalBounds[3] != lp.spanY) {//范围变更才更新
					// The old cells are cleared before the new ones are marked. In the other
					// order, cells shared by the old and new areas would end up unmarked.
					pageLayout.setCellsOccupied(originalBounds[0], originalBounds[1],
							originalBounds[2], originalBounds[3], false);

					originalBounds[0] = lp.cellX;
					originalBounds[1] = lp.cellY;
					originalBounds[2] = lp.spanX;
					originalBounds[3] = lp.spanY;
					pageLayout.setCellsOccupied(originalBounds[0], originalBounds[1],
							originalBounds[2], originalBounds[3], true);
					pageLayout.invalidate();
				}

				pageLayout.requestLayout();
				WidgetItem item = (WidgetItem) selectedView.getTag(R.id.key_item);
				item.spanX = lp.spanX;
				item.spanY = lp.spanY;
				item.x = lp.cellX;
				item.y = lp.cellY;
			}
			if (!dragging) {
				// The pixel bounds are computed on a copy, and the frame then snaps to them.
				LayoutParams copied = new LayoutParams(lp);
				copied.computePosition(getActivity(), pageLayout.getCellWidth(),
						pageLayout.getCellHeight(), profile.paddingX, profile.paddingY,
						pageLayout.getPaddingLeft(), pageLayout.getPaddingTop());
				resizeFrame.applyBounds(copied.pixelX, copied.pixelY, copied.width, copied.height, true);
			}
		}
	}

	@Override
	public void onDeleteRequested(ResizeFrame frame) {
		if (selectedView != null) {
			pageLayout.clearView(selectedView);
			pageLayout.removeView(selectedView);
		}
		frame.setVisibility(View.GONE);
	}

	public void setEditMode(boolean enabled) {
		// Does nothing until the fragment is added. Enabling makes each widget image selectedView
		// in turn, so the last one wins, and queues one show message per widget image.
		if (isAdded()) {
			pageLayout.setChildrenDeletable(enabled);
			if (enabled) {
				for (int i = 0; i < pageLayout.getChildCount(); i++) {
					View view = pageLayout.getChildAt(i);
					if (view.getTag(R.id.key_type).equals(1)) {
						selectedView = view;
						LayoutParams lp = (LayoutParams) view.getLayoutParams();
						originalBounds[0] = lp.cellX;
						originalBounds[1] = lp.cellY;
						originalBounds[2] = lp.spanX;
						originalBounds[3] = lp.spanY;
						handler.sendEmpty(MSG_SHOW_RESIZEFRAME);
					}
				}
			} else {
				handler.removeMessagesWhat(MSG_SHOW_RESIZEFRAME);
				resizeFrame.setVisibility(View.GONE);
			}
		}
	}

	public PageLayout getPageLayout() {
		return pageLayout;
	}

	/**
	 * Rebinds each PlaceLayout child's icon from its stored intent using the given cache.
	 */
	public void refreshIcons(IconCache iconSource) {
		if (pageLayout != null) {
			int count = pageLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = pageLayout.getChildAt(i);
				if (view instanceof PlaceLayout) {
					String intent = (String) view.getTag(R.id.key_intent);
					((PlaceLayout) view).setIconSource(intent, iconSource);
				}
			}
		}
	}

	public void setFakeIcon(Drawable defaultIcon) {
		if (pageLayout != null) {
			pageLayout.setFakeIcon(defaultIcon);
		}
	}
}
