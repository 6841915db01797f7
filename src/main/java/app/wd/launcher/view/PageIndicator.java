/*
 * Row of page markers that shows only a window of at most maxVisibleMarkers around the active
 * page. The full list of markers is kept in markers, and only the markers inside visibleRange are
 * attached as child views. Each add, remove or activation calls updateVisibleMarkers, which
 * recomputes the window, detaches markers that fell out, inserts markers that came in, and sets
 * every marker's active or inactive look. The layout transition is switched off around
 * non-animated updates.
 */
package app.wd.launcher.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import app.wd.launcher.R;

import java.util.ArrayList;

/**
 * Page indicator that shows a window of markers around the active one.
 */
public class PageIndicator extends LinearLayout {
    private static final int DEFAULT_MAX_VISIBLE_MARKERS = 15;

    /**
     * Holds every marker in page order, including markers that are not currently attached as
     * children.
     */
    private ArrayList<PageIndicatorMarker> markers = new ArrayList<PageIndicatorMarker>();
    private int activeMarker;
    /**
     * Start (inclusive) and end (exclusive) indices of the markers that are currently attached as
     * children.
     */
    private int[] visibleRange = new int[2];
    private int maxVisibleMarkers;
    private LayoutInflater inflater;

    /**
     * Container so that the active and inactive states can be stored together.
     */
    public static class MarkerResources {
        int activeResId;
        int inactiveResId;

        public MarkerResources(int activeResId, int inactiveResId) {
            this.activeResId = activeResId;
            this.inactiveResId = inactiveResId;
        }

        public MarkerResources() {
            this.activeResId = R.drawable.ic_pageindicator_current;
            this.inactiveResId = R.drawable.ic_pageindicator_default;
        }
    }

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator,
                defStyle, 0);
        // Styled attribute index 0 sets the window size and falls back to 15.
        maxVisibleMarkers = a.getInteger(0,
                DEFAULT_MAX_VISIBLE_MARKERS);
        visibleRange[0] = 0;
        visibleRange[1] = 0;
        inflater = LayoutInflater.from(context);

        a.recycle();

        // Requires the layout to have a LayoutTransition; the enable and disable helpers use it
        // the same way.
        getLayoutTransition().setDuration(175);
    }

    private void enableTransitions() {
        LayoutTransition layoutTransition = getLayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.APPEARING);
        layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
    }

    private void disableTransitions() {
        LayoutTransition layoutTransition = getLayoutTransition();
        layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void setVisibleAnimated(boolean visible) {
        if (visible) {
            this.startAnimation(createFadeAnimation(true));
        } else {
            this.setVisibility(View.INVISIBLE);
        }
    }

    private final Animation createFadeAnimation(boolean visible) {
        final Animation anim;

        if (visible) {
            anim = new AlphaAnimation(0f, 1f);
        } else {
            anim = new AlphaAnimation(1f, 0f);
        }

        // Visibility is set as soon as the animation is created, so with visible set to true the
        // view is shown before the fade-in starts.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {}
        });

        return anim;
    }


    /**
     * Updates the set of visible markers based on the specified active marker index.
     */
    public void updateVisibleMarkers(int activeMarkerIndex, boolean animate) {
        // A negative index only prints a stack trace; the window is still computed.
        if (activeMarkerIndex < 0) {
            new Throwable().printStackTrace();
        }
        // With 20 markers and a window of 15, half is 7. For active 10: start 3, end min(20, 18) =
        // 18, window [3, 18). For active 18: end is clamped to 20, so the window becomes [5, 20),
        // still holding 15 markers.
        int halfMaxVisible = Math.min(markers.size(), maxVisibleMarkers) / 2;
        int minActiveMarkerIndex = Math.max(0, activeMarkerIndex - halfMaxVisible);
        int maxActiveMarkerIndex = Math.min(markers.size(), minActiveMarkerIndex +
                maxVisibleMarkers);

        int newMinVisibleIndex = maxActiveMarkerIndex - Math.min(markers.size(), maxVisibleMarkers);
        int newVisibilityOffset = (maxActiveMarkerIndex - newMinVisibleIndex) / 2;

        int activeIndexInVisibleArray = newMinVisibleIndex + newVisibilityOffset;

        int newMaxVisibleIndex = maxActiveMarkerIndex;
        if (newMaxVisibleIndex == markers.size()) {
        }
        // When the window shifts, markers jump straight to their new state instead of animating.
        boolean isVisibleRangeChange = !(visibleRange[0] == newMinVisibleIndex &&
                visibleRange[1] == newMaxVisibleIndex);

        // Without transitions, the removals and additions below happen instantly. The transitions
        // are re-enabled once the update is done.
        if (!animate) {
            // Disable transitions
            disableTransitions();
        }
        int currentCount = getChildCount();
        // remove
        for (int i = currentCount - 1; i >= 0; i--) {
            PageIndicatorMarker m = (PageIndicatorMarker) getChildAt(i);
            // A marker already dropped from the list gives -1, which is below any window start, so
            // it is detached too.
            int idx = markers.indexOf(m);

            if (idx < newMinVisibleIndex || idx >= newMaxVisibleIndex) {
                removeView(m);
            }
        }

        // add / update
        for (int i = 0; i < markers.size(); i++) {
            PageIndicatorMarker m = markers.get(i);

            if (newMinVisibleIndex <= i && i < newMaxVisibleIndex) {
                if (indexOfChild(m) < 0) {
                    // Inserting at i minus the window start, in ascending order, keeps the
                    // children in the same order as the list.
                    addView(m, i - newMinVisibleIndex);
                }
                if (i == activeMarkerIndex) {
                    m.showActive(isVisibleRangeChange);
                } else {
                    m.showInactive(isVisibleRangeChange);
                }
            } else {
                // Marker should be invisible
                m.showInactive(true);
            }
        }

        if (!animate) {
            // Enable transitions
            enableTransitions();
        }

        visibleRange[0] = newMinVisibleIndex;
        visibleRange[1] = newMaxVisibleIndex;
    }

    /**
     * Adds a new marker at a particular index of the indicator.
     */
    public void addMarker(int index, MarkerResources res, boolean animate) {
        // The index is clamped into [0, size], so addMarkers can pass Integer.MAX_VALUE to append.
        index = Math.max(0, Math.min(index, markers.size()));
        PageIndicatorMarker marker = (PageIndicatorMarker)
                inflater.inflate(R.layout.page_indicator_marker, this, false);
        marker.setDrawables(res.activeResId, res.inactiveResId);
        markers.add(index, marker);

        // The stored active index is reused as it is, without adjusting for the marker inserted
        // before it.
        updateVisibleMarkers(activeMarker, animate);
    }

    public void addMarkers(ArrayList<MarkerResources> markerResIds, boolean animate) {
        for (int i = 0; i < markerResIds.size(); i++) {
            addMarker(Integer.MAX_VALUE, markerResIds.get(i), animate);
        }
    }

    public void updateMarker(int index, MarkerResources res) {
        // No bounds check is made, so an index outside the list makes ArrayList.get throw.
        markers.get(index).setDrawables(res.activeResId, res.inactiveResId);
    }

    /**
     * Removes the marker at a particular index of the indicator.
     */
    public void removeMarker(int index, boolean animate) {
        if (markers.size() > 0) {
            // The index is clamped to the last marker, so removeAllMarkers, which passes
            // Integer.MAX_VALUE, removes from the end each time.
            index = Math.max(0, Math.min(markers.size()-1, index));
            markers.remove(index);

            updateVisibleMarkers(activeMarker, animate);
        }
    }

    public void removeAllMarkers(boolean animate) {
        while (markers.size() > 0) {
            removeMarker(Integer.MAX_VALUE, animate);
        }
    }

    public void setActiveMarker(int index) {
        activeMarker = index;
        // Changing the active marker never animates the window change.
        updateVisibleMarkers(index, false);
    }
    public int getMarkersCount(){
        return markers.size();
    }
}
