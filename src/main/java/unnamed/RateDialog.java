/*
 * A CustomDialog that overrides getLayoutId to use the rate layout.
 */
package unnamed;

import android.content.Context;

import app.wd.launcher.R;

public class RateDialog extends CustomDialog{
    public RateDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_custom_rate;
    }
}
