/*
 * A TextView with no behaviour of its own. The constructors chain down to the three-argument form
 * with style 0, and onDraw only calls the superclass.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class FolderAddView extends TextView {

    public FolderAddView(Context context) {
        this(context, null);
    }

    public FolderAddView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderAddView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
