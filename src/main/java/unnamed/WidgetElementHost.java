/*
 * Renders a tree of UI elements, inflated from a widget XML layout, into an off-screen bitmap and
 * pushes that bitmap to a home screen app widget through RemoteViews. The config string is
 * resolved once into a source type and a directory, and every later layout, typeface and image
 * lookup resolves paths against that directory. Refresh messages carry a
 * DiyWidgetService.WidgetData snapshot. Each refresh finds elements by WidgetElementType, reads
 * the JSON data attached to each one and sets its text, rotation, level or selection. Hosts
 * without an AppWidgetManager only render, and their output is read through getBitmap.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.RemoteViews;

import app.wd.launcher.R;
import app.wd.launcher.theme.weather.utils.WeatherIconMapper;
import app.wd.launcher.utils.WeatherFormat;
import app.wd.launcher.widgetdiy.DiyWidgetService;
import app.wd.launcher.widgetdiy.canvas.AbsoluteElement;
import app.wd.launcher.widgetdiy.canvas.CustomTextElement;
import app.wd.launcher.widgetdiy.canvas.ImageElement;
import app.wd.launcher.widgetdiy.canvas.TextElement;

import com.survivingwithandroid.weather.lib.model.DayForecast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WidgetElementHost extends Handler implements UIElementHost {
    static final String TAG = "WidgetElementHost";

    /**
     * Message codes for handleMessage and refreshByType; MSG_REFRESH_ALL runs the calendar,
     * battery, weather and communication refreshes in that order.
     */
    static final int MSG_REFRESH_ALL = 0;
    static final int MSG_REFRESH_CALENDAR = 1;
    static final int MSG_REFRESH_BATTERY = 2;
    static final int MSG_REFRESH_WEATHER = 3;
    static final int MSG_REFRESH_COMMUNICATION = 4;
    /**
     * A reload message carries its delay in milliseconds in arg1 and the number of retries left in
     * arg2.
     */
    static final int MSG_LOAD_WIDGET_XML = 256;

    /**
     * Shared by every host in the process and keyed by source type, package and resolved path.
     * Capacity counts entries, not bytes.
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<>(10);
    /**
     * Holds inflated backgrounds under the same key scheme as bitmapCache, up to 10 entries;
     * loadElement hands out clones of them.
     */
    private static LruCache<String, ElementBackground> imageElementCache = new LruCache<>(10);
    private int initialLoad = 0;

    Context context;
    /**
     * Last requested size, clamped to at least 1; the bitmap itself is sized from the measured
     * layout, not from these.
     */
    int width, height;

    /**
     * Null for preview hosts, which makes updateWidget return early.
     */
    AppWidgetManager appWidgetManager;
    int widgetId;

    String widgetConfig;
    /**
     * Base directory or asset prefix that relative resource paths are resolved against.
     */
    String widgetDir;
    /**
     * Set only when the source type is 2.
     */
    String widgetPackage;
    /**
     * 0 for an unresolved config, 1 for the app's assets, 2 for another installed package's
     * assets, 4 for the file system; set by resolveSourceType.
     */
    int sourceType = 0;

    /**
     * Fixed container whose single child setRootElement swaps, so the root object itself never
     * changes.
     */
    AbsoluteElement rootElement;

    /**
     * Both start as a 1x1 placeholder; setSize replaces them with a bitmap sized to the measured
     * layout.
     */
    Canvas canvas;
    Bitmap bitmap;

    /**
     * Shared setup for widget hosts. No Looper is passed to Handler, so this host handles messages
     * on the looper of the thread that constructs it.
     */
    private WidgetElementHost(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
        rootElement = new AbsoluteElement(this);
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    /**
     * Preview host: it has no AppWidgetManager, so updateWidget does nothing, and its messages run
     * on the main looper. The config is resolved before loading because loadWidgetXml reads
     * sourceType and widgetDir.
     */
    public WidgetElementHost(Context context, String widgetConfig) {
        super(Looper.getMainLooper());
        this.context = context;
        rootElement = new AbsoluteElement(this);
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        this.widgetConfig = widgetConfig;
        sourceType = resolveSourceType();
        initialLoad = 1;
        loadWidgetXml(null);
    }

    /**
     * Host bound to one app widget id. The layout loads at once, so any retry after a failed load
     * is scheduled from this constructor.
     */
    public WidgetElementHost(Context context, AppWidgetManager appWidgetManager, int widgetId, String widgetConfig) {
        this(context, appWidgetManager, widgetId);
        this.widgetConfig = widgetConfig;
        this.initialLoad = 0;
        sourceType = resolveSourceType();
        Logger.logInfo(TAG, "****** widget on:" + sourceType + ", widgetConfig:" + widgetConfig + ", widgetConfigDir:" + widgetDir);
        loadWidgetXml(null);
    }

    /**
     * Clearing first keeps exactly one child under the fixed root.
     */
    public void setRootElement(UIElement rootElement) {
        this.rootElement.removeAllElement();
        this.rootElement.addElement(rootElement);
    }

    /**
     * Acts only on a change. Requested sizes are clamped to at least 1, but the new bitmap takes
     * the root's measured size, also clamped to 1. The old bitmap is recycled, so a bitmap
     * obtained earlier from getBitmap must not be drawn after this call.
     */
    public void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = Math.max(width, 1);
            this.height = Math.max(height, 1);
            requestLayout();
            int measuredWidth = rootElement.getMeasuredWidth();
            int measuredHeight = rootElement.getMeasuredHeight();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(Math.max(measuredWidth, 1), Math.max(measuredHeight, 1), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            invalidate();
        }
    }

    /**
     * For source type 2, returns a context for the widget's package, so getAssetManager reads that
     * package's assets. If the package cannot be found, it falls back to the host's own context. A
     * new package context is created on each call.
     */
    @Override
    public Context getContext() {
        Context packageContext;
        if (sourceType == 2) {
            try {
                packageContext = context.createPackageContext(widgetPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageContext = context;
            }
        } else {
            packageContext = context;
        }
        return packageContext;
    }

    /**
     * Resources always come from the host's own context, even for widgets whose source is another
     * package.
     */
    @Override
    public Resources getResources() {
        return context.getResources();
    }

    @Override
    public AssetManager getAssetManager() {
        return getContext().getAssets();
    }

    private int resolveSourceType() {
        Logger.logInfo(TAG, "mWidgetConfig:" + widgetConfig);
        int schemeIndex = widgetConfig.indexOf(":");
        if (schemeIndex == -1) {
            if (widgetConfig.startsWith("/")) {
                widgetDir = widgetConfig;
                return 4;
            }
            widgetDir = ThemePaths.getInternalWidgetDir() + widgetConfig;
            return 4;
        }

        String scheme = widgetConfig.substring(0, schemeIndex);
        if (scheme.equals("assets")) {
            widgetDir = widgetConfig.substring(schemeIndex + 1);
            return 1;
        }
        if (scheme.equals("file")) {
            widgetDir = Uri.parse(widgetConfig).getPath();
            return 4;
        }
        if (PackageUtils.isPackageInstalled(scheme)) {
            widgetPackage = scheme;
            widgetDir = widgetConfig.substring(schemeIndex + 1);
            return 2;
        }

        return 0;
    }

    /**
     * Absolute paths pass through unchanged. Relative ones are joined to widgetDir and normalised,
     * so "img/a.png" under "widget/clock" becomes the normalised form of "widget/clock/img/a.png".
     */
    private String resolvePath(String path) {
        if (path.startsWith("/")) {
            // full path
        } else {
            path = FilePathUtils.normalize(widgetDir + "/" + path);
        }
        Logger.logInfo(TAG, "resPath:" + path);
        return path;
    }

    /**
     * Returns an array of integers representing the state of this element.
     *
     * @return An array of integers representing the ui element's state
     */
    @Override
    public int[] getDrawableState() {
        return new int[0];
    }

    /**
     * Measures the root with zero specs, then lays it out at the origin at whatever size it
     * measured.
     */
    @Override
    public void requestLayout() {
        rootElement.measure(0, 0);
        int measuredWidth = rootElement.getMeasuredWidth();
        int measuredHeight = rootElement.getMeasuredHeight();
        rootElement.layout(0, 0, measuredWidth, measuredHeight);
    }

    /**
     * Clears every pixel to transparent before redrawing the whole tree, so removed or moved
     * elements leave nothing behind. This only changes the bitmap; the widget shows it after the
     * next updateWidget.
     */
    @Override
    public void invalidate() {
        if (rootElement != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            rootElement.draw(canvas);
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        // invalidates the whole element
        invalidate();
    }

    /**
     * Redraws the widget when the specified element changes.
     *
     * @param element changed element
     */
    @Override
    public void registerElement(ElementBackground element) {
        invalidate();
    }

    /**
     * The three generic family names map to built-in typefaces. Any other name is a font path
     * resolved against widgetDir, read from the file system for source 4 and from the source's
     * assets otherwise.
     */
    @Override
    public Typeface loadTypeface(String typefaceName) {
        Typeface typeface;
        switch (typefaceName) {
            case "serif":
                typeface = Typeface.SERIF;
                break;

            case "sans-serif":
                typeface = Typeface.SANS_SERIF;
                break;

            case "monospace":
                typeface = Typeface.MONOSPACE;
                break;

            default: {
                String realPath = resolvePath(typefaceName);
                typeface = sourceType == 4 ? Typeface.createFromFile(realPath) : Typeface.createFromAsset(getAssetManager(), realPath);
                break;
            }
        }
        return typeface;
    }

    /**
     * Source type and package are part of the key so that the same relative path in different
     * widgets does not collide. When no package is set, that part of the key is the string "null".
     */
    @Override
    public ElementBackground loadElement(String path) {
        String realPath = resolvePath(path);
        String cacheKey = sourceType + ":" + widgetPackage + ":" + realPath;
        // Entries are cached per source and resolved path and returned as clones, never as the
        // cached instance itself.
        ElementBackground element = imageElementCache.get(cacheKey);
        if (element == null) {
            // PNG paths go to loadBitmap with the unresolved path, which resolves it again and
            // uses the bitmap cache. Paths ending in anything other than .png or .xml yield null.
            if (realPath.endsWith(".png")) {
                Bitmap image = loadBitmap(path);
                if (image != null) {
                    element = new TiledBitmapElement(image);
                }
            } else if (realPath.endsWith(".xml")) {
                try {
                    element = ElementBackground.inflate(this, realPath, sourceType);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (element != null) {
                imageElementCache.put(cacheKey, element);
                // The cached instance is stored before cloning, so changes a caller makes to its
                // copy do not reach the cache.
                try {
                    element = (ElementBackground) element.clone();
                } catch (CloneNotSupportedException e) {
                    Logger.logError(TAG, "getImage", e);
                }
            }
        } else {
            try {
                element = (ElementBackground) element.clone();
            } catch (CloneNotSupportedException e) {
                Logger.logError(TAG, "getImage", e);
            }
        }
        return element;
    }

    /**
     * Decodes each image as if it were drawn for xxhdpi (480 dpi) and scales it to the device
     * density: a 300 pixel wide image on a 320 dpi device decodes 200 pixels wide. Failed decodes
     * return null and are not cached, so the next call tries again.
     */
    @Override
    public Bitmap loadBitmap(String path) {
        String realPath = resolvePath(path);
        String cacheKey = sourceType + ":" + widgetPackage + ":" + realPath;
        Bitmap bitmap = bitmapCache.get(cacheKey);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
            options.inTargetDensity = displayMetrics.densityDpi;
            if (sourceType == 4) {
                bitmap = BitmapFactory.decodeFile(realPath, options);
            } else {
                bitmap = AssetUtils.decodeAssetBitmap(getAssetManager(), realPath, options);
            }
            if (bitmap != null) {
                bitmapCache.put(cacheKey, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * True when the layout has any calendar, day, week or rotated-time element; updateWidget sends
     * this as an extra with each click.
     */
    public boolean hasDateElements() {
        return rootElement.findElementByType(WidgetElementType.CALENDAR).size() > 0
                || rootElement.findElementByType(WidgetElementType.DATE_DAY_TEXT_GROUP).size() > 0
                || rootElement.findElementByType(WidgetElementType.DATE_WEEK_TEXT_GROUP).size() > 0
                || rootElement.findElementByType(WidgetElementType.TIME_MINUTE_ROTATE).size() > 0
                || rootElement.findElementByType(WidgetElementType.TIME_HOUR_ROTATE).size() > 0;
    }

    /**
     * True when the layout has weather text or weather level images; also sent as a click extra.
     */
    public boolean hasWeatherElements() {
        return rootElement.findElementByType(WidgetElementType.WEATHER).size() > 0
                || rootElement.findElementByType(WidgetElementType.WEATHER_LEVEL_IMAGE).size() > 0;
    }

    /**
     * For the refresh codes, msg.obj must hold a WidgetData because each refresh reads it. A
     * reload message carries no data.
     */
    @Override
    public void handleMessage(Message msg) {
        DiyWidgetService.WidgetData widgetData = (DiyWidgetService.WidgetData) msg.obj;
        switch (msg.what) {
            case MSG_REFRESH_CALENDAR:
                refreshCalendar(widgetData);
                break;

            case MSG_REFRESH_BATTERY:
                refreshBattery(widgetData);
                break;

            case MSG_REFRESH_WEATHER:
                refreshWeather(widgetData);
                break;

            case MSG_REFRESH_COMMUNICATION:
                refreshCommunication(widgetData);
                break;

            case MSG_REFRESH_ALL:
                refreshCalendar(widgetData);
                refreshBattery(widgetData);
                refreshWeather(widgetData);
                refreshCommunication(widgetData);
                break;

            case MSG_LOAD_WIDGET_XML:
                loadWidgetXml(msg);
                break;

            default:
                super.handleMessage(msg);
                break;
        }
        // Every message, handled or not, ends by pushing the current bitmap to the widget, if any.
        updateWidget();
    }

    /**
     * Loads the localised or plain widget.xml from the configured source and inflates it as the
     * root's only child. If the source cannot be opened, the app's bundled default layout is shown
     * and a reload is scheduled. If parsing fails, a text element with a failure message replaces
     * the layout.
     */
    private void loadWidgetXml(Message msg) {
        UIAttributeInflater inflater = (UIAttributeInflater) UIAttributeInflater.getInstance(context);
        String widgetXmlPath = findXmlPath();
        Logger.logInfo(TAG, "************* xml path:" + widgetXmlPath);
        InputStream inputStream = null;
        try {
            inputStream = (sourceType == 4) ? new FileInputStream(widgetXmlPath)
                    : getAssetManager().open(widgetXmlPath);
        } catch (IOException e) {
            // fall back to the default widget and schedule a retry with growing delay
            Logger.logInfo(TAG, "load widget.xml error , try load default");
            // The default layout is read from the host's own assets, not the source's, so it loads
            // even when the config did not resolve.
            try {
                inputStream = context.getAssets().open("widget/default/widget.xml");
                Message retry;
                // The first failure starts at a 1000 ms delay with 20 retries left. Each later
                // failure multiplies the delay by 1.3 and counts down, giving 1000, 1300, 1690 ms
                // and so on. A retry is sent only while the count is above 0, so one chain sends
                // at most 20, and a successful load ends it.
                if (msg == null) {
                    retry = Message.obtain();
                    retry.what = MSG_LOAD_WIDGET_XML;
                    retry.arg1 = 1000;
                    retry.arg2 = 20;
                } else {
                    retry = Message.obtain();
                    retry.what = MSG_LOAD_WIDGET_XML;
                    retry.arg1 = (int) (msg.arg1 * 1.3);
                    retry.arg2 = msg.arg2 - 1;
                }
                if (retry.arg2 > 0) {
                    sendMessageDelayed(retry, retry.arg1);
                }
            } catch (IOException e1) {
                // ignored
            }
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // The input is decoded as UTF-8, as given here, rather than detected from the stream.
            parser.setInput(inputStream, "UTF-8");
            setRootElement(inflater.inflate(parser, this, rootElement, false));
        } catch (XmlPullParserException | RuntimeException e) {
            // RuntimeException: the inflater reports a broken layout as an InflateException.
            Logger.logWarning(TAG, "inflate: error in parse " + widgetXmlPath);
            Logger.logError(TAG, "inflate", e);
            TextElement textElement = new TextElement(this);
            textElement.setText("Loading widget failed, please try again……");
            setRootElement(textElement);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Prefers widget_<lang>.xml for the default locale's language, such as widget_zh.xml when the
     * language is zh. It checks whether the file exists for source 4 and tries to open the asset
     * otherwise, then falls back to widget.xml.
     */
    private String findXmlPath() {
        String xmlName = "/widget.xml";
        String lan = Locale.getDefault().getLanguage();
        // if << widget_zh.xml >> exist, we use it, otherwise use widget.xml
        String xmlPathWithLan = widgetDir + "/widget_" + lan + ".xml";
        if (sourceType == 4) {
            if (new File(xmlPathWithLan).exists()) {
                xmlName = "/widget_" + lan + ".xml";
            }
        } else {
            try {
                InputStream inputStream = getAssetManager().open(xmlPathWithLan);
                IoUtils.closeQuietly(inputStream);
                xmlName = "/widget_" + lan + ".xml";
            } catch (Exception e) {
                // default
            }
        }
        return widgetDir + xmlName;
    }

    /**
     * Builds a new RemoteViews around the current bitmap on every call. The click PendingIntent
     * uses the widget id as its request code, so each widget keeps its own intent, and
     * FLAG_UPDATE_CURRENT replaces its extras with the current calendar and weather flags.
     */
    private void updateWidget() {
        // A preview host has no widget to update.
        if (appWidgetManager == null) {
            return;
        }
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_element_host);
        remoteView.setBitmap(R.id.img_host, "setImageBitmap", bitmap);

        Intent clickIntent = new Intent("app.wd.launcher.widgetdiy.ACTION_WIDGET_CLICK");
        clickIntent.setPackage(context.getPackageName());
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        clickIntent.putExtra("hasCalendar", hasDateElements());
        clickIntent.putExtra("hasWeather", hasWeatherElements());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteView.setOnClickPendingIntent(R.id.img_host, pendingIntent);

        appWidgetManager.updateAppWidget(widgetId, remoteView);
    }

    /**
     * Same dispatch as handleMessage, but it runs at once on the caller's thread and never calls
     * updateWidget, so the caller reads the result through getBitmap. Unknown codes do nothing.
     */
    public void refreshByType(int what, DiyWidgetService.WidgetData widgetData) {
        switch (what) {
            case MSG_REFRESH_CALENDAR:
                refreshCalendar(widgetData);
                break;

            case MSG_REFRESH_BATTERY:
                refreshBattery(widgetData);
                break;

            case MSG_REFRESH_WEATHER:
                refreshWeather(widgetData);
                break;

            case MSG_REFRESH_COMMUNICATION:
                refreshCommunication(widgetData);
                break;

            case MSG_REFRESH_ALL:
                refreshCalendar(widgetData);
                refreshBattery(widgetData);
                refreshWeather(widgetData);
                refreshCommunication(widgetData);
                break;

        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getWidgetConfig() {
        return widgetConfig;
    }

    /**
     * Updates date text, forecast-day date text, clock rotations and weekday selection from
     * widgetData.time. The clock image levels at the end read the current system time instead.
     */
    private void refreshCalendar(DiyWidgetService.WidgetData widgetData) {
        refreshFormattedText(widgetData, WidgetElementType.CALENDAR, "calendarFormat");
        if (widgetData.weatherInfo.dayForecastList != null && widgetData.weatherInfo.dayForecastList.size() > 0) {
            // Index 0 of the forecast list is skipped. For each later day i, calendar elements
            // whose "forecast" is i show widgetData.time moved forward by i days; see
            // setForecastText.
            for (int i = 1; i < widgetData.weatherInfo.dayForecastList.size(); i++) {
                setForecastText(WidgetElementType.CALENDAR, String.valueOf(widgetData.time), String.valueOf(i));
            }
        }

        String hour = DateFormatUtils.formatPattern(widgetData.time, "hh");
        String minute = DateFormatUtils.formatPattern(widgetData.time, "mm");

        // A full turn is 60 minutes or 12 hours, so minute "15" gives 90 degrees and hour "03"
        // also gives 90 degrees. The hour angle ignores the minutes.
        float rotation = Float.parseFloat(minute) * 360 / 60f;
        setRotatedText(WidgetElementType.TIME_MINUTE_ROTATE, minute, rotation);

        rotation = Float.parseFloat(hour) * 360 / 12f;
        setRotatedText(WidgetElementType.TIME_HOUR_ROTATE, hour, rotation);

        int week = DateFormatUtils.getDayOfWeek(widgetData.time);
        String date = DateFormatUtils.getWeekDates(widgetData.time);
        setSelectedText(WidgetElementType.DATE_DAY_TEXT_GROUP, week, date);
        setSelectedIndex(WidgetElementType.DATE_WEEK_TEXT_GROUP, week);

        Calendar calendar = Calendar.getInstance();
        // Levels are in hundredths: at 14:30 the hour image gets 1400 + 3000 / 60 = 1450 and the
        // minute image gets 3000.
        setImageLevel(WidgetElementType.TIME_HOUR_IMAGE, calendar.get(Calendar.HOUR_OF_DAY) * 100 + (calendar.get(Calendar.MINUTE) * 100) / 60);
        setImageLevel(WidgetElementType.TIME_MINUTE_IMAGE, calendar.get(Calendar.MINUTE) * 100);
    }

    private void refreshBattery(DiyWidgetService.WidgetData widgetData) {
        refreshFormattedText(widgetData, WidgetElementType.BATTERY, "batteryFormat");
        // Scaled by 100 like the clock levels, so battery level 75 gives 7500 to both the level
        // images and the rotated level elements.
        setImageLevel(WidgetElementType.BATTERY_LEVEL_IMAGE, widgetData.batteryLevel * 100);
        setImageLevel(WidgetElementType.BATTERY_LEVEL_ROTATE, widgetData.batteryLevel * 100);
    }

    /**
     * The current weather level goes to level images whose "forecast" is "0". Each later forecast
     * day i sets the level images and weather text whose "forecast" is i. Temperatures are
     * truncated by the int cast, so 23.7 shows as 23.
     */
    private void refreshWeather(DiyWidgetService.WidgetData widgetData) {
        refreshFormattedText(widgetData, WidgetElementType.WEATHER, "weatherFormat");
        int level = WeatherIconMapper.getWeatherLevel("", widgetData.weatherInfo.weatherId);
        setForecastText(WidgetElementType.WEATHER_LEVEL_IMAGE, String.valueOf(level), "0");
        Set<UIElement> weatherElements = rootElement.findElementByType(WidgetElementType.WEATHER);
        if (widgetData.weatherInfo.dayForecastList != null && widgetData.weatherInfo.dayForecastList.size() > 0) {
            for (int i = 1; i < widgetData.weatherInfo.dayForecastList.size(); i++) {
                DayForecast dayForecast = widgetData.weatherInfo.dayForecastList.get(i);
                int forecastWeatherLevel = WeatherIconMapper.getWeatherLevel("", dayForecast.weather.currentCondition.getWeatherId());
                setForecastText(WidgetElementType.WEATHER_LEVEL_IMAGE, String.valueOf(forecastWeatherLevel), String.valueOf(i));

                WeatherFormat.WeatherInfo info = new WeatherFormat.WeatherInfo();
                info.maxTemperature = String.valueOf((int) dayForecast.forecastTemp.max);
                info.minTemperature = String.valueOf((int) dayForecast.forecastTemp.min);
                info.weatherStatus = dayForecast.weather.currentCondition.getCondition();
                // A weather element whose "forecast" matches day i is expected to be a
                // TextElement. Data that is not JSON or cannot be parsed is printed, and that
                // element is skipped.
                for (UIElement uiElement : weatherElements) {
                    try {
                        JSONObject jsonObject = new JSONObject(uiElement.getData());
                        String forecast = jsonObject.optString("forecast");
                        String weatherFormat = jsonObject.optString("weatherFormat");
                        if (TextUtils.equals(String.valueOf(i), forecast)) {
                            ((TextElement) uiElement).setText(WeatherFormat.format(info, weatherFormat));
                        }
                    } catch (NullPointerException | JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void refreshCommunication(DiyWidgetService.WidgetData widgetData) {
        refreshFormattedText(widgetData, WidgetElementType.COMMUNICATION, "communicationFormat");
    }

    /**
     * Each element's data is a JSON object whose value under key is a format string, and the key
     * picks the formatter. Elements with no format or an empty format are left alone, and data
     * that is not valid JSON is logged and skipped. Only TextElement and CustomTextElement receive
     * the formatted text.
     */
    private void refreshFormattedText(DiyWidgetService.WidgetData widgetData, WidgetElementType type, String key) {
        Set<UIElement> elements = rootElement.findElementByType(type);
        for (UIElement element : elements) {
            try {
                JSONObject jsonObject = new JSONObject(element.getData());
                String format = jsonObject.optString(key);
                if (!TextUtils.isEmpty(format)) {
                    String formatted = null;
                    switch (key) {
                        case "calendarFormat":
                            formatted = DateFormatUtils.formatPattern(widgetData.time, format);
                            break;

                        case "weatherFormat":
                            formatted = WeatherFormat.format(widgetData.weatherInfo, format);
                            break;

                        case "batteryFormat":
                            formatted = WidgetTextFormatter.formatTemplate(widgetData, format);
                            break;

                        case "communicationFormat":
                            formatted = WidgetTemplate.expandTemplate(widgetData, format);
                            break;

                    }

                    if (element instanceof TextElement) {
                        ((TextElement) element).setText(formatted);
                    } else if (element instanceof CustomTextElement) {
                        ((CustomTextElement) element).setText(formatted);
                    }
                } else {
                    // an element without a format is skipped
                    continue;
                }
            } catch (JSONException e) {
                Logger.logDebugError(TAG, "refreshData", e);
            }
        }
    }

    /**
     * Text elements get both the text and the rotation, while image elements only rotate. Each
     * turns about its own rotation pivot.
     */
    private void setRotatedText(WidgetElementType widgetElementType, String text, float rotation) {
        Set<UIElement> elementSet = rootElement.findElementByType(widgetElementType);
        for (UIElement element : elementSet) {
            if (element instanceof TextElement) {
                ((TextElement) element).setText(text);
                float px = ((TextElement) element).getRotationPivot().x;
                float py = ((TextElement) element).getRotationPivot().y;
                ((TextElement) element).setRotation(rotation, px, py);
            } else if (element instanceof ImageElement) {
                ((ImageElement) element).setRotation(rotation, ((ImageElement) element).getRotationPivot().x, ((ImageElement) element).getRotationPivot().y);
            }
        }
    }

    /**
     * Every element of the given type is cast to ImageElement, so a layout must use only image
     * elements for these types.
     */
    private void setImageLevel(WidgetElementType widgetElementType, int level) {
        Set<UIElement> elementSet = rootElement.findElementByType(widgetElementType);
        for (UIElement element : elementSet) {
            ((ImageElement) element).setImageLevel(level);
        }
    }

    /**
     * Selection is zero-based, so a weekday value of 1 selects index 0. Every element of the type
     * must be a CustomTextElement.
     */
    private void setSelectedText(WidgetElementType widgetElementType, int selected, String text) {
        Set<UIElement> elementSet = rootElement.findElementByType(widgetElementType);
        for (UIElement element : elementSet) {
            ((CustomTextElement) element).setSelected(selected - 1);
            ((CustomTextElement) element).setText(text);
        }
    }

    private void setSelectedIndex(WidgetElementType widgetElementType, int selected) {
        Set<UIElement> elementSet = rootElement.findElementByType(widgetElementType);
        for (UIElement element : elementSet) {
            ((CustomTextElement) element).setSelected(selected - 1);
        }
    }

    /**
     * Only elements whose "forecast" equals forecastStr change. Images take level as an integer.
     * Text shows level unchanged when there is no calendarFormat; otherwise level is a time in
     * milliseconds moved forward by the forecast number of days before formatting. Parse and JSON
     * errors are printed, and the element is skipped.
     */
    private void setForecastText(WidgetElementType widgetElementType, String level, String forecastStr) {
        Set<UIElement> elementSet = rootElement.findElementByType(widgetElementType);
        for (UIElement element : elementSet) {
            try {
                JSONObject jsonObject = new JSONObject(element.getData());
                String forecast = jsonObject.optString("forecast");
                String format = jsonObject.optString("calendarFormat");
                if (TextUtils.equals(forecastStr, forecast)) {
                    if (element instanceof ImageElement) {
                        ((ImageElement) element).setImageLevel(Integer.parseInt(level));
                    } else if (element instanceof TextElement) {
                        if (TextUtils.isEmpty(format)) {
                            ((TextElement) element).setText(level);
                        } else {
                            // For forecast "2" this adds 2 × 86,400,000 ms, two days, to the given
                            // time.
                            long time = Long.valueOf(level) + Integer.valueOf(forecast) * 86400000;
                            ((TextElement) element).setText(DateFormatUtils.formatPattern(time, format));
                        }
                    }
                }
            } catch (NullPointerException | JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

}
