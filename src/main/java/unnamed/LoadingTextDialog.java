/*
 * A transparent loading dialog without background dimming that shows an optional text and a
 * spinner, stepped about every 80 ms. finishLoading(true) dismisses at once. finishLoading(false)
 * makes the next frame show the done image and text, then dismiss 300 ms later.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.wd.launcher.R;

public class LoadingTextDialog extends Dialog {
    private boolean doneRequested = false;
    /**
     * -1 means no resource is set, so show keeps the layout's own text.
     */
    private int textResId = -1;
    private int doneTextResId = -1;

    public LoadingTextDialog(Context context) {
        super(context, R.style.Theme_Dialog_Transparent);
        setContentView(R.layout.g_loading_2_dialog);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        super.setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        final TextView t = (TextView) findViewById(R.id.loading_txt);
        if (textResId != -1) {
            t.setText(textResId);
        }

        final ImageView v = (ImageView) findViewById(R.id.loading);
        v.post(new Runnable() {
            int rot = 0;

            @Override
            public void run() {
                // Once finishing is requested, this frame stops the animation loop and no further
                // frames are posted.
                if (doneRequested) {
                    if (textResId != -1) {
                        t.setText(doneTextResId);
                    }
                    v.setImageResource(R.drawable.g_loading_done);
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Calls Dialog's dismiss from inside the anonymous runnable.
                            LoadingTextDialog.super.dismiss();
                        }
                    }, 300);

                } else {

                    long t1 = System.currentTimeMillis();
                    // The next frame is posted 80 ms after this one, less the time this frame
                    // took.
                    v.setImageLevel(rot);
                    rot = (rot + 30) % 360;
                    long diff = 80 - (System.currentTimeMillis() - t1);

                    // Stops the loop once the dialog is no longer showing, for example after
                    // finishLoading(true).
                    if (isShowing()) {
                        v.postDelayed(this, (diff <= 0 ? 0 : diff));
                    }
                }
            }
        });
        super.show();
    }

    public void finishLoading(boolean d) {
        if (d) {
            dismiss();
        } else {
            doneRequested = true;
        }
    }
}
