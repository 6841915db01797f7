/*
 * Draws a vertical column of section labels for a ListView, and a touch or drag on the column
 * jumps the list to the matching section. setListView reads the list's adapter, which must also
 * implement SectionIndexer, and registers a data-set observer on it. On each data change the
 * observer reloads the section titles, rebuilds the IndexItem positions and recomputes the
 * highlighted range from the list's visible positions. Item positions depend on the view's height,
 * so onSizeChanged rebuilds them too. Sections from currentSection through lastVisibleSection draw
 * highlighted and the rest draw dimmed; the titles "\"" and "!" draw as icons instead of text.
 */
package app.wd.launcher.drawer;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import app.wd.launcher.R;
import app.wd.launcher.theme.common.utils.DimenUtils;

/**
 * Right bar for all apps to allow user to select apps by first char.
 */

public class AllAppsIndexBar extends View {
    private static final String TAG = AllAppsIndexBar.class.getSimpleName();

    private ListView listView;

    /**
     * sections is cached from the indexer by the observer, and items holds one drawable entry per
     * section index. currentSection and lastVisibleSection bound the highlighted range, and both
     * start at -1 so nothing is highlighted until a position is known.
     */
    private SectionIndexer sectionIndexer = null;
    private Object[] sections = null;
    private int currentSection = -1;
    private int lastVisibleSection = -1;
    private SparseArray<IndexItem> items;

    private Paint paint;

    public AllAppsIndexBar(Context context) {
        super(context);
        initPaint();
    }

    public AllAppsIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AllAppsIndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // rebuildItems uses the same 12sp size to centre the baselines vertically, so the two
        // values must change together.
        paint.setTextSize(DimenUtils.sp2px(12));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items == null || items.size() == 0)
            return;

        int size = items.size();
        for (int i = 0; i < size; i++) {
            IndexItem item = items.get(i);
            if (item != null) {
                // The range is inclusive. If the first visible row is in section 2 and the last is
                // in section 4, sections 2, 3 and 4 use state 1.
                if (i >= currentSection && i <= lastVisibleSection) {
                    item.draw(1, canvas, paint);
                } else {
                    item.draw(0, canvas, paint);
                }
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // DOWN and MOVE both map the finger's y to a section. The list only jumps when
                // changeSection reports a change, so dragging within one slot does not reselect
                // repeatedly.
                final int section = sectionForY(event.getY());
                if (changeSection(section)) {
                    int pos = sectionIndexer.getPositionForSection(section);
                    listView.setSelection(pos);
                    // The highlight update is deferred by 80 ms so that lastVisibleSection, read
                    // from getLastVisiblePosition, is computed after the list has had time to lay
                    // out at its new selection.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setCurrentSection(section);
                        }
                    }, 80);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL return false; every other action reports the event as handled.
                handled = false;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        rebuildItems();
    }

    /**
     * Splits the height into equal integer slots. For example, with height 520 and 26 sections
     * each slot is 20, so y=95 gives 4 and y=519 gives 25. A y at or past the bottom clamps to the
     * last section, a negative y gives 0, and with zero or one section the result is always 0.
     */
    private int sectionForY(float y) {
        int section = 0;
        if (sections != null) {
            int sectionCount = sections.length;
            if (sectionCount > 1) {
                int height = getHeight();
                int eachHeight = height / sectionCount;
                if (y >= 0 && y < height) {
                    section = Math.min((int) (y / eachHeight), sectionCount - 1);
                } else if (y >= height) {
                    section = sectionCount - 1;
                } else {
                    section = 0;
                }
            }
        }
        return section;
    }

    /**
     * Section 0 always counts as a change and leaves currentSection as it is, so every DOWN or
     * MOVE over the top slot jumps the list again. Any other section counts only when it differs
     * from the stored one, and is then stored.
     */
    private boolean changeSection(int section) {
        boolean changed = true;
        if (section != 0) {
            if (currentSection != section) {
                currentSection = section;
            } else {
                changed = false;
            }
        }

        return changed;
    }

    private void rebuildItems() {
        // Without sections this returns early and keeps any earlier items, so onSizeChanged before
        // the adapter is set does nothing.
        if (sections == null || sections.length == 0)
            return;

        int size = sections.length;
        items = new SparseArray<IndexItem>(size);

        for (int i = 0; i < size; i++) {
            String text = String.valueOf(sections[i]);

            // These two section titles get the recent and recommend icons, each in a normal and a
            // highlight form. AllAppsView files its recent-apps group under the "\"" key.
            if (text.equals("\"")) {
                DrawableIndex item = new DrawableIndex();
                item.normalDrawable = getContext().getResources().getDrawable(R.drawable.drawer_index_recent);
                item.highlightDrawable = getContext().getResources().getDrawable(R.drawable.drawer_index_recent_high_light);
                items.append(i, item);
            } else if (text.equals("!")) {
                DrawableIndex item = new DrawableIndex();
                item.normalDrawable = getContext().getResources().getDrawable(R.drawable.drawer_index_recommend);
                item.highlightDrawable = getContext().getResources().getDrawable(R.drawable.drawer_index_recommend_high_light);
                items.append(i, item);
            } else {
                TextIndex item = new TextIndex();
                item.text = text;
                items.append(i, item);
            }
        }

        // Items are centred horizontally, and baselines are spaced one integer slot apart. For
        // example, with height 520, 26 sections and a 36px text size, eachHeight is 20 and startY
        // is 28, so item i sits at 28 + 20i. That puts each glyph about mid-slot.
        final float x = (this.getWidth() / 2.0f);
        final float textSize = DimenUtils.sp2px(12);
        final float eachHeight = (this.getHeight() / size);
        final float startY = (textSize + eachHeight) / 2.0f;
        for (int i = 0; i < size; i++) {
            IndexItem item = items.get(i);
            item.x = x;
            item.y = startY + i * eachHeight;
        }
    }

    /**
     * Converts adapter positions to section indices through the indexer. lastVisibleSection keeps
     * its old value while the list reports no laid-out last row (-1).
     */
    void setCurrentSectionByPosition(int firstVisibleItem) {
        if (firstVisibleItem >= 0) {
            currentSection = sectionIndexer.getSectionForPosition(firstVisibleItem);

            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (lastVisiblePosition >= 0) {
                lastVisibleSection = sectionIndexer.getSectionForPosition(lastVisiblePosition);
            }

            invalidate();
        }
    }

    /**
     * Unlike setCurrentSectionByPosition, this redraws with postInvalidate, which may be called
     * off the UI thread.
     */
    void setCurrentSection(int section) {
        if (section >= 0) {
            this.currentSection = section;

            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (lastVisiblePosition >= 0) {
                lastVisibleSection = sectionIndexer.getSectionForPosition(lastVisiblePosition);
            }
            postInvalidate();
        }
    }

    /**
     * Set the {@link ListView} the index bar should represent.
     * 
     * @param listView the {@link ListView} instance the index bar should represent.
     */
    public void setListView(ListView listView) {
        // The adapter is read only here, so an adapter set on the list after this call is not
        // tracked.
        this.listView = listView;
        if (listView != null) {
            setAdapter(listView.getAdapter());
        } else {
            setAdapter(null);
        }
    }

    /**
     * Set the {@link Adapter} backing the data for the {@link ListView} instance.
     * 
     * @param adapter the {@link Adapter} backing the data for the {@link ListView} instance.
     */
    private void setAdapter(Adapter adapter) {
        // The old indexer is cast back to Adapter to unregister, so the adapter object must be
        // both an Adapter and a SectionIndexer.
        if (sectionIndexer != null) {
            ((Adapter) sectionIndexer).unregisterDataSetObserver(sectionObserver);
        }
        if (adapter != null) {
            sectionIndexer = (SectionIndexer) adapter;
            adapter.registerDataSetObserver(sectionObserver);
            // Calling onChanged directly fills sections and items at once instead of waiting for
            // the first data change.
            sectionObserver.onChanged();
        } else {
            sectionIndexer = null;
        }
    }

    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The order matters: sections must be loaded before rebuildItems lays them out, and
            // items must exist before the highlight range is redrawn.
            sections = sectionIndexer.getSections();
            rebuildItems();
            setCurrentSectionByPosition(listView.getFirstVisiblePosition());
            AllAppsIndexBar.this.invalidate();
        }
    };

    /**
     * x is the horizontal centre and y the baseline, both set by rebuildItems. State 0 means
     * normal and state 1 means highlighted.
     */
    static abstract class IndexItem {
        float x;
        float y;

        public abstract void draw(int state, Canvas canvas, Paint paint);

    }

    static class TextIndex extends IndexItem {
        String text;

        @Override
        public void draw(int state, Canvas canvas, Paint paint) {
            if (!TextUtils.isEmpty(text)) {
                if (state == 0) {
                    // Normal text is half-transparent white and highlighted text is opaque white.
                    // Any other state keeps whatever colour the paint last held.
                    paint.setColor(0x80FFFFFF);
                } else if (state == 1) {
                    paint.setColor(0xFFFFFFFF);
                }
                canvas.drawText(text, x, y, paint);
            }
        }

    }

    static class DrawableIndex extends IndexItem {
        Drawable normalDrawable;
        Drawable highlightDrawable;

        @Override
        public void draw(int state, Canvas canvas, Paint paint) {

            // A state whose matching drawable is null draws nothing; it does not fall back to the
            // other drawable.
            if (normalDrawable != null && state == 0) {
                placeDrawable(normalDrawable);
                normalDrawable.draw(canvas);
            } else if (highlightDrawable != null && state == 1) {
                placeDrawable(highlightDrawable);
                highlightDrawable.draw(canvas);
            }
        }

        private void placeDrawable(Drawable drawable) {
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();

            // The icon keeps its intrinsic size, is centred on x and sits on the baseline y, like
            // a text glyph. For example, a 24x24 icon at (30, 48) gets bounds 18, 24, 42, 48.
            final int left = (int) (x - width / 2);
            final int top = (int) (y - height);
            final int right = (int) (x + width / 2);
            final int bottom = (int) y;

            drawable.setBounds(left, top, right, bottom);
        }

    }

}
