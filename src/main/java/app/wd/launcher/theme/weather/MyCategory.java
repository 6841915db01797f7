/*
 * Restyles a preference category header. After the framework binds the row, a view that is itself
 * a TextView gets 18sp text in a fixed pink color, and any other view is left as bound.
 */
package app.wd.launcher.theme.weather;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MyCategory extends PreferenceCategory {

    public MyCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCategory(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Only a bound view that is itself a TextView is changed, so a category layout with a
        // wrapping container keeps its default look.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(18);
            tv.setTextColor(Color.parseColor("#E91E63"));
        }
    }
}
