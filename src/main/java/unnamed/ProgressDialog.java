/*
 * Shows a dialog whose message is a format template filled with the current progress, the maximum
 * and a rounded percentage. updateProgress moves the bar at once, stores the value, then posts a
 * message to the handler, which rebuilds the text from the shared progress and max fields.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.wd.launcher.R;

import java.text.NumberFormat;

public class ProgressDialog extends CustomDialog {
    protected ProgressBar progressBar;
    protected int max = 100;
    protected int progress;
    protected NumberFormat percentFormat;

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS: {
                    // With progress 25 and max 100, 1.0f * 25 / 100 gives 0.25, which the percent
                    // format with no fraction digits renders as 25 percent in the default locale's
                    // style.
                    String percent = percentFormat.format(1.0f * progress / max);
                    String msgText = String.format(message.toString(), progress, max, percent);
                    messageView.setText(msgText);
                    break;
                }
            }
        }
    };

    public ProgressDialog(Context context) {
        super(context);
        View view = inflateCustomView(R.layout.dialog_content_progress);
        messageView = (TextView) view.findViewById(R.id.txt_message);
        progressBar = (ProgressBar) view.findViewById(R.id.pgb_progress);
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    public void updateProgress(int value) {
        progressBar.setProgress(value);
        progress = value;
        postProgressUpdate();
    }

    protected void postProgressUpdate() {
        handler.sendEmptyMessage(UPDATE_PROGRESS);
    }

    private static final int UPDATE_PROGRESS = 1;

}
