/*
 * Runs without a layout of its own, as a chooser for a widget tap. It reads the widget id and the
 * hasCalendar and hasWeather extras, then builds a list of options. It either launches the only
 * option at once or shows the options in a ListDialog. Option ids map to actions: 0 opens the
 * system date settings and 1 the weather settings screen in its DIY theme. 2 requests a widget
 * relayout, 3 downloads and unzips the widget's package, and 4 and 5 start test actions, each
 * through startWidgetService. Most branches finish the activity right after starting their action.
 */
package app.wd.launcher.widgetdiy;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import app.wd.launcher.R;
import app.wd.launcher.theme.weather.SettingsActivity;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import unnamed.AppConfig;
import unnamed.DownloadManager2;
import unnamed.FileUtils;
import unnamed.FilePathUtils;
import unnamed.IntentUtils;
import unnamed.ListDialog;
import unnamed.LoadingTextDialog;
import unnamed.WidgetDiyPrefs;
import unnamed.ZipExtractor;

public class WidgetClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // There is no setContentView call; the dialog or the launched screen is all the user sees.
        showOptionsDialog();
    }

    private void openDateSettings() {
        Intent intent = new Intent();
        // This activity finishes right after, so the settings screen is started in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_DATE_SETTINGS);
        IntentUtils.startActivitySafely(this, intent);
    }

    private void openWeatherSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getApplicationContext(), SettingsActivity.class);
        // Opens weather settings in the DIY theme variant.
        intent.putExtra(SettingsActivity.EXTRA_THEME, SettingsActivity.THEME_DIY);
        IntentUtils.startActivitySafely(this, intent);
    }

    private void startWidgetService(int appWidgetId, String action) {
        Intent batteryTestIntent = new Intent(getApplicationContext(), DiyWidgetService.class);
        batteryTestIntent.setAction(action);
        // -1 means no widget id: the extra is left out, as the test actions require.
        if (appWidgetId != -1)
            batteryTestIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startService(batteryTestIntent);
    }

    private void showOptionsDialog() {
        Intent intent = getIntent();
        // 0 when the extra is absent.
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        boolean hasCalendar = intent.getBooleanExtra("hasCalendar", false);
        boolean hasWeather = intent.getBooleanExtra("hasWeather", false);
        // Parallel lists: the dialog's item position indexes optionNames and optionIds alike, so
        // both must be filled in the same order. Example: with both flags set, the names are time
        // then weather and the ids 0 then 1; tapping position 1 gives id 1 and opens weather
        // settings.
        final List<Integer> optionIds = new ArrayList<>();
        final List<String> optionNames = new ArrayList<>();
        if (hasCalendar && hasWeather) {
            optionNames.add(getString(R.string.edt_text_time_settings));
            optionIds.add(0);
            optionNames.add(getString(R.string.edt_text_weather_settings));
            optionIds.add(1);
        } else if (hasCalendar) {
            optionNames.add(getString(R.string.edt_text_time_settings));
            optionIds.add(0);
        } else if (hasWeather) {
            optionNames.add(getString(R.string.edt_text_weather_settings));
            optionIds.add(1);
        }
        // A single option skips the dialog. With neither flag set, both lists are empty and the
        // dialog is shown with no items.
        if (optionIds.size() == 1) {
            if (optionIds.get(0) == 0) {
                openDateSettings();
            } else if (optionIds.get(0) == 1) {
                openWeatherSettings();
            }
            finish();
        } else {
            new ListDialog.Builder(this).setItems(optionNames).setItemCallback(new ListDialog.ItemCallback() {
                @Override
                public void onItemSelected(final ListDialog dialog, View itemView, int position, CharSequence text) {
                    int optionId = optionIds.get(position);
                    if (optionId == 0) {
                        openDateSettings();
                        finish();
                    } else if (optionId == 1) {
                        openWeatherSettings();
                        finish();
                    } else if(optionId == 2) {
                        startWidgetService(appWidgetId, "app.wd.launcher.widgetdiy.WIDGET_RELAYOUT");
                        finish();
                    } else if(optionId == 3) {
                        // The widget's package URL is looked up from the stored prefs by widget
                        // id.
                        String url = WidgetDiyPrefs.getWidgetUrl(WidgetClickActivity.this, appWidgetId);
                        File saveDir = new File(AppConfig.widgetDir);
                        final LoadingTextDialog dialog2 = new LoadingTextDialog(WidgetClickActivity.this);
                        // The loading dialog covers the asynchronous download; the activity stays
                        // open until one of the callbacks runs.
                        if(!dialog2.isShowing())
                          dialog2.show();
                        DownloadManager2.getInstance(WidgetClickActivity.this).download(url, new FileAsyncHttpResponseHandler(saveDir) {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                                // On failure the dialog is dismissed and the activity is left
                                // open.
                                if(dialog2.isShowing()) {
                                    dialog2.dismiss();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, File file) {
                                // Unpacks into a folder under the widget directory named after the
                                // URL's base name, creating it if needed, then deletes the
                                // downloaded archive.
                                File unzipDir = new File(AppConfig.widgetDir, FilePathUtils.getBaseName(url));
                                if(!unzipDir.exists())
                                    unzipDir.mkdir();
                                ZipExtractor.extractZip(file.getAbsolutePath(), unzipDir.getAbsolutePath());
                                FileUtils.delete(file);
                                // The relayout request comes after extraction and the archive's
                                // removal.
                                startWidgetService(appWidgetId, "app.wd.launcher.widgetdiy.WIDGET_RELAYOUT");
                                // The activity finishes only if the loading dialog is still
                                // showing at this point.
                                if(dialog2.isShowing()) {
                                    dialog2.dismiss();
                                    finish();
                                }
                            }
                        });
                    } else if(optionId == 4) {
                        // Test actions target no particular widget.
                        startWidgetService(-1, "app.wd.launcher.widgetdiy.BATTERY_TEST");
                        finish();
                    } else if(optionId == 5) {
                        startWidgetService(-1, "app.wd.launcher.widgetdiy.WEATHER_TEST");
                        finish();
                    }
                }
            }).show();
        }
    }
}
