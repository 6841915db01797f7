/*
 * Makes a ViewPager's pages wrap around. setAdapter hands the super class a LoopAdapter with two
 * extra pages, and the overridden getters and setters turn real positions into inner ones and back
 * with the two static helpers. One internal page listener, added in the constructor, passes scroll
 * events to the single outer listener in real positions. It reports a selection only when the real
 * page changes, and when scrolling stops it swaps a copy page for its original without animation.
 * Every conversion uses the count of the adapter stored by setAdapter.
 */
package app.wd.launcher.widgetdiy.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages loop: the adapter's pages are shown between a copy of the last page
 * (inner position 0) and a copy of the first (inner position count + 1). The adapter is asked for
 * inner positions, so it tells the copies apart with toRealPosition. getAdapter, getCurrentItem,
 * setCurrentItem and the page listener speak real positions; when a scroll settles on a copy,
 * the pager jumps to the page it copies.
 */
public class LoopViewPager extends ViewPager {
    /**
     * The caller's adapter, not the LoopAdapter given to the super class; getAdapter returns it.
     */
    private PagerAdapter adapter;
    /**
     * The single listener set through setOnPageChangeListener; it only ever gets real positions.
     */
    private OnPageChangeListener outerListener;
    /**
     * Starts at -1, which toRealPosition never returns; setAdapter resets it to 0.
     */
    private int lastRealPosition = -1;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered on the super class directly, because setOnPageChangeListener here only stores
        // the outer listener.
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (outerListener != null && adapter != null) {
                    outerListener.onPageScrolled(toRealPosition(position, adapter.getCount()), positionOffset,
                            positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Landing on a copy and then jumping to its original select the same real page.
                // With 3 pages, inner 4 and then inner 1 both give real 0, so this check tells the
                // outer listener only once.
                int real = toRealPosition(position, adapter.getCount());
                if (real != lastRealPosition) {
                    lastRealPosition = real;
                    if (outerListener != null) {
                        outerListener.onPageSelected(real);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump waits for idle so the swipe onto the copy finishes first; the original
                // page looks the same, so the change is not seen.
                if (state == SCROLL_STATE_IDLE && adapter != null) {
                    int inner = LoopViewPager.super.getCurrentItem();
                    // With count 3, inner 4 copies real 0 and moves to inner 1, and inner 0 copies
                    // real 2 and moves to inner 3.
                    if (inner == 0 || inner == adapter.getCount() + 1) {
                        LoopViewPager.super.setCurrentItem(toInnerPosition(toRealPosition(inner,
                                adapter.getCount()), adapter.getCount()), false);
                    }
                }
                // The outer listener hears the state after any jump has been requested.
                if (outerListener != null) {
                    outerListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Inner position 0 is the last page, 1..count the pages, count + 1 the first page.
     */
    public static int toRealPosition(int position, int count) {
        // With no pages every position maps to 0, which also keeps the % below from dividing by
        // zero.
        if (count <= 0) {
            return 0;
        }
        // Java's % keeps the sign of the dividend, so adding count before the second % keeps the
        // result at 0 or above. With count 3, position 0 gives ((-1 % 3) + 3) % 3 = 2, and
        // position 4 gives (3 % 3 + 3) % 3 = 0.
        return ((position - 1) % count + count) % count;
    }

    /**
     * Only shifts past the leading copy, so real 0 becomes inner 1; count is not read.
     */
    public static int toInnerPosition(int realPosition, int count) {
        return realPosition + 1;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        // Each call wraps the adapter in a new LoopAdapter.
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        if (adapter != null) {
            lastRealPosition = 0;
            // Starts on inner 1, the first real page, rather than on the copy at inner 0.
            super.setCurrentItem(toInnerPosition(0, adapter.getCount()), false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getCurrentItem() {
        // While a swipe rests on a copy before the idle jump, this returns the real page it
        // copies.
        return adapter == null ? 0 : toRealPosition(super.getCurrentItem(), adapter.getCount());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // With no adapter the count passed is 0, and toInnerPosition still adds 1.
        super.setCurrentItem(toInnerPosition(item, adapter == null ? 0 : adapter.getCount()), smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Replaces rather than adds, so only the latest listener given here is told of page
        // changes.
        outerListener = listener;
    }

    /**
     * Hands the wrapped adapter the inner positions; the pager sees two more pages.
     */
    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter adapter;

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            // Passes on the wrapped adapter's change notices so the pager reads count + 2 again.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    LoopAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // The copies sit at 0 and count + 1; an empty adapter still reports 2.
            return adapter.getCount() + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The wrapped adapter receives the inner position and must map it itself, e.g. with
            // toRealPosition.
            return adapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, position, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
