/*
 * Turns a flat list into rows of bucketSize cells for a list view. getCount gives the number of
 * rows. getView builds a horizontal row of equal-width frames, or reuses a recycled one, and fills
 * frame i of row p with element p*bucketSize+i through the subclass's getBucketElement. The view
 * already in a frame is passed back so the subclass can rebind it; any other returned view
 * replaces it.
 */
package app.wd.launcher.theme.apk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows a list as rows of bucketSize equal cells for a ListView. Each cell comes from
 * getBucketElement, which gets the cell view of a recycled row to reuse.
 */
public abstract class BucketListAdapter<T> extends BaseAdapter {

    protected Activity ctx;
    protected List<T> elements;
    protected int bucketSize;

    public BucketListAdapter(Activity ctx, List<T> elements, Integer bucketSize) {
        this.ctx = ctx;
        this.elements = elements;
        // Auto-unboxing, so a null bucketSize throws NullPointerException.
        this.bucketSize = bucketSize;
    }

    public Context getContext() {
        return ctx;
    }

    protected abstract View getBucketElement(int index, T element, View convertView);

    public abstract Rect getBucketPadding();

    @Override
    public int getCount() {
        // Ceiling division: 7 elements in buckets of 3 give (7+2)/3 = 3 rows. An empty list gives
        // 0 rows, and bucketSize must be positive.
        return (elements.size() + bucketSize - 1) / bucketSize;
    }

    @Override
    public Object getItem(int position) {
        // The first element of the row: position 2 with bucketSize 3 gives element 6.
        return elements.get(position * bucketSize);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(ctx);
            // Padding is read only when a row is built, so recycled rows keep the padding they
            // were made with.
            Rect padding = getBucketPadding();
            for (int i = 0; i < bucketSize; i++) {
                FrameLayout cell = new FrameLayout(ctx);
                cell.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                // A width of 0 with weight 1 splits the row's width evenly among the cells.
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        // A cell past the end of the list stays empty, so the last row keeps its columns.
        for (int i = 0; i < bucketSize; i++) {
            FrameLayout cell = (FrameLayout) row.getChildAt(i);
            int index = position * bucketSize + i;
            View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
            if (index >= elements.size()) {
                cell.removeAllViews();
                continue;
            }
            View view = getBucketElement(index, elements.get(index), old);
            if (view != old) {
                cell.removeAllViews();
                cell.addView(view);
            }
        }
        return row;
    }
}
