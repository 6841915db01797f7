/*
 * Holds one shared set of formatted clock and calendar strings for widgets. A caller first calls a
 * setCurrent method, which reads the current time and formats it with the pattern passed in, then
 * reads the matching getter; the plain setters overwrite a field directly. Every caller gets the
 * same instance from getIns, so a value set by one is seen by all until it is set again. Fields
 * start null, and second is only filled by setSecond.
 */
package app.wd.launcher.theme.obj;

import android.content.Context;

import app.wd.launcher.R;
import app.wd.launcher.theme.common.utils.DateUtil;

import java.util.Calendar;
import java.util.Locale;

public class WidgetObj {
    /**
     * Created lazily by getIns, which checks again inside a lock on the class so that concurrent
     * first calls build only one object.
     */
    private static WidgetObj ins = null;

    private String hour;
    private String min;
    private String second;
    private String time;
    private String ampm;
    private String mounth;
    private String day;
    private String year;
    private String date;
    private String weekday;

    private WidgetObj() {
    }

    public static WidgetObj getIns() {
        if (ins == null) {
            synchronized (WidgetObj.class) {
                if (ins == null) {
                    ins = new WidgetObj();
                }
            }
        }
        return ins;
    }

    /**
     * Both fields come from one Calendar read, so hour and minute describe the same instant and
     * cannot straddle a minute change the way separate setCurrentHour and setCurrentMin calls
     * could.
     */
    public void setCurrentHourMin(String hourFormat, String minFormat) {
        Calendar c = Calendar.getInstance();

        hour = DateUtil.formatLongTime(c.getTimeInMillis(), hourFormat);
        min = DateUtil.formatLongTime(c.getTimeInMillis(), minFormat);
    }

    public void setCurrentHour(String hourFormat) {
        Calendar c = Calendar.getInstance();
        hour = DateUtil.formatLongTime(c.getTimeInMillis(), hourFormat);

    }

    /**
     * The parameter is a format pattern, not a minute value; the formatted result goes into the
     * min field.
     */
    public void setCurrentMin(String min) {
        Calendar c = Calendar.getInstance();
        this.min = DateUtil.formatLongTime(c.getTimeInMillis(), min);

    }

    public void setCurrentTime(String formart) {
        Calendar c = Calendar.getInstance();
        time = DateUtil.formatLongTime(c.getTimeInMillis(), formart);

    }

    /**
     * Calendar.AM_PM is 0 for Calendar.AM, so 0 picks the am string and any other value the pm
     * string; the text comes from the given Context's resources.
     */
    public void setCurrentAmpm(Context c) {

        Calendar calendar = Calendar.getInstance();
        int ampm = calendar.get(Calendar.AM_PM);

        if (ampm == 0) {
            this.ampm = c.getString(R.string.am);
        } else {
            this.ampm = c.getString(R.string.pm);
        }
    }

    /**
     * Same choice as setCurrentAmpm but with the upper_am and upper_pm strings; both write the
     * same ampm field, so whichever was called last wins.
     */
    public void setCurrentUpperAmpm(Context c) {
        Calendar calendar = Calendar.getInstance();
        int ampm = calendar.get(Calendar.AM_PM);

        if (ampm == 0) {
            this.ampm = c.getString(R.string.upper_am);
        } else {
            this.ampm = c.getString(R.string.upper_pm);
        }

    }

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Formats with Locale.ENGLISH whatever the device locale, as the one-argument
     * setCurrentWeekDay does; the two-argument overload takes another locale.
     */
    public void setCurrentDate(String format) {
        Calendar c = Calendar.getInstance();
        date = DateUtil.formatLongTime(c.getTimeInMillis(), format, Locale.ENGLISH);

    }

    public void setCurrentWeekDay(String dateFormat) {
        Calendar c = Calendar.getInstance();
        weekday = DateUtil.formatLongTime(c.getTimeInMillis(), dateFormat, Locale.ENGLISH);

    }

    public void setCurrentWeekDay(String dateFormat, Locale locale) {
        Calendar c = Calendar.getInstance();
        weekday = DateUtil.formatLongTime(c.getTimeInMillis(), dateFormat, locale);

    }

    public void setCurrentMDY(String mounthFormat, String dayFormat, String yearFormat) {
        setCurrentMDY(mounthFormat, dayFormat, yearFormat, Locale.ENGLISH);
    }

    /**
     * One Calendar read feeds all three fields, so month, day and year always describe the same
     * day, even when called across midnight.
     */
    public void setCurrentMDY(String mounthFormat, String dayFormat, String yearFormat, Locale locale) {
        Calendar c = Calendar.getInstance();

        mounth = DateUtil.formatLongTime(c.getTimeInMillis(), mounthFormat, locale);
        day = DateUtil.formatLongTime(c.getTimeInMillis(), dayFormat, locale);
        year = DateUtil.formatLongTime(c.getTimeInMillis(), yearFormat, locale);
    }

    public String getMounth() {
        return mounth;
    }

    public void setMounth(String mounth) {
        this.mounth = mounth;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public enum WidgetType {
        UNKNOWN, TIME, DATE, WEATHER, ALARM
    };

}
