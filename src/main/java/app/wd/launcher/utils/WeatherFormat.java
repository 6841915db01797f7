/*
 * Expands a pattern into display text for one WeatherInfo. format scans the pattern once, groups
 * runs of the same letter and hands each run to appendField. appendField writes the matching
 * value, or the localized "na" text when that value is missing. Temperatures are kept as
 * Fahrenheit strings and converted through WeatherUtil, and the saved unit is read again for every
 * field. WeatherInfo carries the values and can be written to and read from a Parcel.
 */
package app.wd.launcher.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.wd.launcher.LauncherApp;
import app.wd.launcher.R;
import app.wd.launcher.theme.weather.utils.WeatherUtil;

import com.survivingwithandroid.weather.lib.model.DayForecast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Formats a {@link WeatherInfo} with a pattern like {@link java.text.SimpleDateFormat};
 * text in single quotes is copied literally.
 */
public class WeatherFormat{

    /**
     * Example: with temperature "75" and unit "C", "T U" becomes "24 ℃". The space ends the T run,
     * so T is written and the space is copied; the final U run is written after the loop.
     */
    public static String format(WeatherInfo weatherInfo, String pattern) {
        // prevCh holds the letter of the run being counted, or -1 (offset) when there is none;
        // count is that run's length.
        int prevCh = -1;
        int count = 0;
        StringBuffer result = new StringBuffer();

        int offset = -1;
        boolean quote = false;

        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (ch == '\'') {
                if (count > 0) {
                    appendField(weatherInfo, result, (char) prevCh, count);
                    count = 0;
                }
                // Two quotes in a row emit one literal quote, and prevCh is reset so a third quote
                // starts a new quoted section. The toggle below still runs, so "''" leaves quote
                // mode as it found it.
                if (prevCh == ch) {
                    result.append('\'');
                    prevCh = offset;
                } else {
                    prevCh = ch;
                }
                quote = !quote;
                continue;
            }
            // Any ASCII letter starts or extends a run, even a letter appendField has no case for,
            // which then adds nothing; inside quotes every character is copied as is.
            if (!quote && (prevCh == ch || 'a' <= ch && ch <= 'z' || 'A' <= ch && ch <= 'Z')) {
                if (prevCh == ch){
                    ++count;
                }else{
                    if (count > 0){
                        appendField(weatherInfo, result, (char) prevCh, count);
                    }
                    prevCh = ch;
                    count = 1;
                }
            } else {
                // A non-letter ends the current run; it is copied literally, and prevCh is cleared
                // so the next letter starts a fresh run.
                if (count > 0) {
                    appendField(weatherInfo, result, (char) prevCh, count);
                    count = 0;
                }

                result.append(ch);
                prevCh = offset;
            }
        }
        // Flushes a run that reaches the end of the pattern.
        if (count > 0) {
            appendField(weatherInfo, result, (char) prevCh, count);
        }

        return result.toString();
    }

    /**
     * The run length has no effect on the output: "TTT" prints the same as "T".
     */
    private static void appendField(WeatherInfo weatherInfo, StringBuffer buffer, char field, int size){
        String unit = WeatherUtil.getWeatherTempUnitSetting(LauncherApp.getInstance());
        String text = LauncherApp.getInstance().getString(R.string.na);

        // Converts km/h to m/s, e.g. 18 km/h gives 5.0; the ".0" pattern keeps one decimal and
        // drops a leading zero, so 1.8 km/h prints ".5m/s".
        float wind = weatherInfo.windSpeed*1000/3600;
        DecimalFormat df = new DecimalFormat(".0");

        switch (field){
            case 'R' :
                // humidity is a float, so 65 prints as "65.0%".
                buffer.append(weatherInfo.humidity).append("%");
                break;

            case 'U' :
                buffer.append(TextUtils.equals(unit, "C") ? "℃" : "℉");
                break;

            case 'T' :
                // Integer.valueOf throws NumberFormatException for non-integer text such as
                // "75.5", here and in the other temperature cases.
                if(!TextUtils.isEmpty(weatherInfo.temperature)){
                    buffer.append(WeatherUtil.convertTempUnits(Integer.valueOf(weatherInfo.temperature),
                            TextUtils.equals(unit, "C")));
                }else{
                    buffer.append(text);
                }
                break;

            // F never converts and C always converts, whatever the saved unit.
            case 'F' :
                if(!TextUtils.isEmpty(weatherInfo.temperature)){
                    buffer.append(WeatherUtil.convertTempUnits(Integer.valueOf(weatherInfo.temperature),
                            false));
                }else{
                    buffer.append(text);
                }
                break;

            case 'S' :
                if(!TextUtils.isEmpty(weatherInfo.weatherStatus)){
                    buffer.append(weatherInfo.weatherStatus);
                }else{
                    buffer.append(text);
                }
                break;

            case 'A' :
                if(!TextUtils.isEmpty(weatherInfo.location)){
                    buffer.append(weatherInfo.location);
                }else{
                    buffer.append(text);
                }
                break;

            case 'C' :
                if(!TextUtils.isEmpty(weatherInfo.temperature)){
                    buffer.append(WeatherUtil.convertTempUnits(Integer.valueOf(weatherInfo.temperature),
                            true));
                }else{
                    buffer.append(text);
                }
                break;

            case 'L' :
                if(!TextUtils.isEmpty(weatherInfo.minTemperature)){
                    buffer.append(WeatherUtil.convertTempUnits(Integer.valueOf(weatherInfo.minTemperature),
                            TextUtils.equals(unit, "C")));
                }else{
                    buffer.append(text);
                }
                break;

            case 'H' :
                if(!TextUtils.isEmpty(weatherInfo.maxTemperature)){
                    buffer.append(WeatherUtil.convertTempUnits(Integer.valueOf(weatherInfo.maxTemperature),
                            TextUtils.equals(unit, "C")));
                }else{
                    buffer.append(text);
                }
                break;

            case 'W' : //Wind Speed (km)
                // Speeds of 5 km/h or less print as "<5km/h"; above that the value is rounded,
                // e.g. 12.6 prints "13km/h".
                if(weatherInfo.windSpeed > 5){
                    buffer.append(Math.round(weatherInfo.windSpeed)).append("km/h");
                }else {
                    buffer.append("<5km/h");
                }
                break;

            case 'w' : //Wind Speed (m/s)
                buffer.append(df.format(wind)).append("m/s");
                break;
        }
    }


    /**
     * Plain value holder whose temperature strings appendField reads as whole Fahrenheit degrees.
     */
    public static class WeatherInfo implements Parcelable{
        public int weatherId;
        public float humidity;
        public float windSpeed;
        public String temperature;
        public String maxTemperature;
        public String minTemperature;
        public String weatherStatus;
        public String location;
        public List<DayForecast> dayForecastList;

        public WeatherInfo(){

        }

        /**
         * Reads fields in the order writeToParcel writes them; dayForecastList starts as a new
         * list and is filled with DayForecast items through that class's loader.
         */
        protected WeatherInfo(Parcel in) {
            weatherId = in.readInt();
            humidity = in.readFloat();
            windSpeed = in.readFloat();
            temperature = in.readString();
            maxTemperature = in.readString();
            minTemperature = in.readString();
            weatherStatus = in.readString();
            location = in.readString();
            dayForecastList = new ArrayList<DayForecast>();
            in.readList(dayForecastList, DayForecast.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(weatherId);
            dest.writeFloat(humidity);
            dest.writeFloat(windSpeed);
            dest.writeString(temperature);
            dest.writeString(maxTemperature);
            dest.writeString(minTemperature);
            dest.writeString(weatherStatus);
            dest.writeString(location);
            dest.writeList(dayForecastList);
        }

        public static final Creator<WeatherInfo> CREATOR = new Creator<WeatherInfo>() {
            @Override
            public WeatherInfo createFromParcel(Parcel in) {
                return new WeatherInfo(in);
            }

            @Override
            public WeatherInfo[] newArray(int size) {
                return new WeatherInfo[size];
            }
        };

        @Override
        public String toString() {
            return "WeatherInfo{" +
                    "weatherId=" + weatherId +
                    ", humidity=" + humidity +
                    ", windSpeed=" + windSpeed +
                    ", temperature='" + temperature + '\'' +
                    ", maxTemperature='" + maxTemperature + '\'' +
                    ", minTemperature='" + minTemperature + '\'' +
                    ", weatherStatus='" + weatherStatus + '\'' +
                    ", location='" + location + '\'' +
                    ", dayForecastList=" + dayForecastList +
                    '}';
        }
    }
}
