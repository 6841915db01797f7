/*
 * A transparent loading dialog that touching outside cannot close. While it is shown, it steps its
 * spinner image by one frame about every 80 ms.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import app.wd.launcher.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Dialog_Transparent);
        setContentView(R.layout.g_loading_dialog);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        final ImageView v = (ImageView) findViewById(R.id.loading);
        v.post(new Runnable() {
            int rot = 0;

            @Override
            public void run() {
                long t1 = System.currentTimeMillis();
                v.setImageLevel(rot);
                // Levels cycle 0, 30, …, 330 and back to 0. A frame that takes 5 ms schedules the
                // next one after 75 ms, and a slow frame posts the next with no delay.
                rot = (rot + 30) % 360;
                long diff = 80 - (System.currentTimeMillis() - t1);

                if (isShowing()) {
                    v.postDelayed(this, (diff <= 0 ? 0 : diff));
                }
            }
        });
        super.show();
    }
}
