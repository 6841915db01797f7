/*
 * Binds rows of a download cursor to list item views, each showing title, progress bar, size,
 * status label, last-modified date or time, an icon picked by MIME type and a selection checkbox.
 * Column indexes are resolved once at construction; CursorAdapter's newView and bindView hand off
 * to newItemView and bindItemView, which read the cursor's current row. Selection state lives in
 * the shared select listener, not in the views.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.wd.download.providers.ui.DownloadItem;
import app.wd.launcher.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DownloadListAdapter extends CursorAdapter {

    private DownloadItem.SelectListener selectListener;
    private DateFormat dateFormat;
    private DateFormat timeFormat;

    /**
     * Resolved once in the constructor; getColumnIndexOrThrow throws IllegalArgumentException when
     * a column is absent, so a cursor with the wrong columns fails at construction rather than
     * while binding.
     */
    private final int idColumn;
    private final int titleColumn;
    private final int statusColumn;
    private final int reasonColumn;

    private final int totalSizeColumn;
    private final int bytesSoFarColumn;
    private final int mediaTypeColumn;

    private final int lastModifiedColumn;

    public DownloadListAdapter(Context c, Cursor cursor, DownloadItem.SelectListener selectListener){
        super(c, cursor);

        // These fields are declared at the end of the class; the bind methods read rows through
        // this cursor, not through the one CursorAdapter passes to bindView.
        context = c;
        this.cursor = cursor;
        resources = context.getResources();

        this.selectListener = selectListener;

        this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        this.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        this.idColumn = cursor.getColumnIndexOrThrow("_id");
        this.titleColumn = cursor.getColumnIndexOrThrow("title");
        this.statusColumn = cursor.getColumnIndexOrThrow("status");
        this.reasonColumn = cursor.getColumnIndexOrThrow("reason");
        this.totalSizeColumn = cursor.getColumnIndexOrThrow("total_size");
        this.bytesSoFarColumn = cursor.getColumnIndexOrThrow("bytes_so_far");
        this.mediaTypeColumn = cursor.getColumnIndexOrThrow("media_type");
        this.lastModifiedColumn = cursor.getColumnIndexOrThrow("last_modified_timestamp");
    }


    public View newItemView() {
        // Inflated without a parent; the cast requires the layout's root to be a DownloadItem.
        // Every new view gets the same select listener so checkbox changes reach it.
        DownloadItem downloadItem = (DownloadItem)(LayoutInflater.from(this.context).inflate(R.layout.download_list_item, null));
        downloadItem.setSelectListener(selectListener);
        return downloadItem;
    }
    public void bindItemView(View convertView) {

        // Views of another type are left unbound. The values come from whichever row this cursor
        // is on, so binding relies on CursorAdapter having moved this same cursor to the row being
        // bound.
        if (convertView instanceof DownloadItem) {
            long downloadId = cursor.getLong(idColumn);
            DownloadItem downloadItem = (DownloadItem)convertView;
            downloadItem.setDownloadId(downloadId);

            loadIcon(convertView);

            String title = cursor.getString(titleColumn);
            long totalBytes = cursor.getLong(totalSizeColumn);
            long currentBytes = cursor.getLong(bytesSoFarColumn);
            int status = cursor.getInt(statusColumn);

            // An empty title is replaced by a placeholder string.
            setTextOf(convertView, R.id.download_title, title.length() == 0 ? resources.getString(R.string.missing_title) : title);

            int progress = progressPercent(totalBytes, currentBytes);
            // Pending downloads get an indeterminate bar, so the percentage is applied only to the
            // others; successful and failed ones hide the bar entirely.
            boolean indeterminate = status == DownloadManager.STATUS_PENDING;
            ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.download_progress);
            progressBar.setIndeterminate(indeterminate);
            if (!indeterminate) {
                progressBar.setProgress(progress);
            }
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }

            setTextOf(convertView, R.id.size_text, formatSize(totalBytes));
            setTextOf(convertView, R.id.status_text, this.resources.getString(statusTextRes(status)));

            setTextOf(convertView, R.id.last_modified_date, formatLastModified());

            CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.download_checkbox);
            // Checked state is looked up by id each bind, so a recycled view never keeps the
            // previous row's tick.
            checkBox.setChecked(selectListener.isDownloadSelected(downloadId));
        }
    }

    private String formatLastModified() {
        Date date = new Date(cursor.getLong(lastModifiedColumn));

        // Timestamps before local midnight today show a short date, later ones a short time; for
        // example, yesterday 23:00 shows the date and today 09:30 the time.
        if (date.before(startOfToday())) {
            return dateFormat.format(date);
        } else {
            return timeFormat.format(date);
        }
    }

    private Date startOfToday() {
        // Starts from now in the default time zone and zeroes the time fields, giving today's
        // local midnight.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Multiplying before dividing keeps precision in integer maths: 500 of 2000 bytes gives
     * 100*500/2000 = 25, whereas 500/2000 alone would truncate to 0.
     */
    public int progressPercent(long total, long currentBytes) {
        // -1 means the total size is unknown
        return total == -1 ? 0 :(int)(100 * currentBytes / total);
    }

    private String formatSize(long totalBytes) {
        // Negative totals, such as the -1 used for an unknown size, show as an empty string.
        return totalBytes >= 0 ? Formatter.formatFileSize(context, totalBytes) : "";
    }

    private int statusTextRes(int status) {
        // Pending and running share one label; paused splits on the pause reason, waiting for
        // Wi-Fi versus anything else; any status outside these five throws IllegalStateException.
        switch (status) {
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                return R.string.download_running;
            case DownloadManager.STATUS_PAUSED:
                int reason = cursor.getInt(reasonColumn);
                return reason == DownloadManager.PAUSED_QUEUED_FOR_WIFI
                        ? R.string.download_queued
                        : R.string.download_paused;
            case DownloadManager.STATUS_FAILED:
                return R.string.download_error;
            case DownloadManager.STATUS_SUCCESSFUL:
                return R.string.download_success;
            default:
                throw new IllegalStateException("Unknown status: " + cursor.getInt(statusColumn));
        }
    }

    private void loadIcon(View convertView) {
        String mimeType = cursor.getString(mediaTypeColumn);
        ImageView downloadIcon = (ImageView)convertView.findViewById(R.id.download_icon);
        // Hidden first because views are recycled: a row with no MIME type must not keep the
        // previous row's icon. INVISIBLE keeps the icon's space in the layout.
        downloadIcon.setVisibility(View.INVISIBLE);
        if (mimeType != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A file URI with an empty path plus the MIME type lets the package manager resolve
            // activities by type alone.
            intent.setDataAndType(Uri.fromParts("file", "", null), mimeType);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            // With no matching activity a generic file icon is used; otherwise the icon of the
            // first match, in the order queryIntentActivities returns them.
            if (list.size() == 0) {
                downloadIcon.setImageResource(R.drawable.download_ic_download_misc_file_type);
            } else {
                Drawable icon = list.get(0).activityInfo.loadIcon(packageManager);
                downloadIcon.setImageDrawable(icon);
            }
            downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setTextOf(View convertView, int id, String text) {
        TextView textView = (TextView)convertView.findViewById(id);
        textView.setText(text);
    }


    private Context context;
    private Cursor cursor;
    private Resources resources;


    /**
     * Both CursorAdapter hooks ignore their context and cursor arguments and delegate to the item
     * methods above.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newItemView();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindItemView(view);
    }

}
