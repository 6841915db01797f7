/*
 * Groups the string constants shared by the weather code: preference keys, broadcast action names
 * and API keys.
 */
package app.wd.launcher.theme.weather.utils;

public class Const {
    public static final String APP_NAME = "GridWidget";

    /**
     * Key names for stored preference entries; changing a value means data already saved under the
     * old key is no longer found.
     */
    public class Preferences {

        public static final String PREFERENCE = "preference";

        public static final String TEMP_UNIT = "temp_unit";

        public static final String SYNC_FORCE = "sync_force";
        public static final String SYNC_FREQUENCY = "sync_frequency";

        public static final String USE_CUSTOM_LOCATION = "use_custom_location";
        public static final String USE_WEATHER_LOCATION = "weather_location";
    }

    /**
     * Action strings for widget update broadcasts; senders and receivers must use exactly the same
     * string.
     */
    public class Intents {
        public static final String ACTION_UPDATE_WEATHER_WIDGET_SIMPLE = "com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_SIMPLE";
        public static final String ACTION_UPDATE_WEATHER_WIDGET_DIAMOND = "com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_DIAMOND";
        public static final String ACTION_UPDATE_WEATHER_WIDGET_CIRCLE = "com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_CIRCLe";

    }

    /**
     * AppWeatherClient and WeatherHelper both copy API_KEY_OPEN_WEATHER_MAP into the
     * WeatherConfig.
     */
    public class ApiKeys {
        public static final String API_KEY_OPEN_WEATHER_MAP = "YOUR_OPEN_WEATHER_MAP_API_KEY";
        public static final String API_KEY_YAHOO_WEATHER = "YOUR_YAHOO_WEATHER_API_KEY";
    }

    public class Urls {

    }
}
