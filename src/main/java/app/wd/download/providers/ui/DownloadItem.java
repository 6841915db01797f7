package app.wd.download.providers.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One row of the download list: the download it shows and who knows whether it is selected.
 */
public class DownloadItem extends LinearLayout {

    public interface SelectListener {
        boolean isDownloadSelected(long id);
    }

    private long downloadId;
    private SelectListener selectListener;

    public DownloadItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
