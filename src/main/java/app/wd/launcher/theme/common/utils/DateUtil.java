/*
 * Static helpers that turn times into text with SimpleDateFormat patterns, parse text back, and
 * compare moments by calendar day or elapsed milliseconds. Every call builds its own formatter in
 * the default locale and time zone, except the overload taking a Locale. Parse helpers catch all
 * errors and answer with a fallback that differs by method: false, null, 0, or the current date.
 */
package app.wd.launcher.theme.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil
{
    /**
     * Default pattern for dateToTime(String), dateToString and getTodayIntevalDays(String).
     */
    public final static String DATEFORMAT1 = "yyyy-MM-dd HH:mm:ss";

    public final static String DATEFORMAT2 = "yyyy-MM-dd";
    public final static String DATEFORMAT3 = "HH:mm";

    public final static String DATEFORMAT4 = "HH:mm:ss";
    public final static String DATEFORMAT5 = "yyyyMMddHHmmss";

    public final static String DATEFORMAT6 = "yyyyMMdd";

    /**
     * hh is the 12-hour hour padded to two digits, unlike HH (00-23); the H:mm and h:mm forms
     * below drop the leading zero.
     */
    public final static String DATEFORMAT7 = "hh:mm";

    public final static String DATEFORMAT8 = "H:mm";

    public final static String DATEFORMAT9 = "h:mm";

    public final static String DATEFORMAT10 = "MMMM d, EEEE";

    public final static String DATEFORMAT11 = "EEE, MMMM d";

    public final static String DATEFORMAT12 = "EEEE";

    public final static String DATEFORMAT13 = "MMMM dd yyyy";

    public final static String DATEFORMAT14 = "EEE , MMM d";

    /**
     * Abbreviated weekday name in the default locale; getOneWeek uses it.
     */
    public final static String DATEFORMAT15 = "EE";

    public static String getNowFormatDate(String key)
    {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat(key);
        return df.format(date);
    }

    public static String getFormatDate(long time){
        Date date = new Date(time);
        // Yields eight digits, year then month then day, in the default time zone.
        SimpleDateFormat df = new SimpleDateFormat(DateUtil.DATEFORMAT6);
        return df.format(date);
    }

    /**
     * 验证日期格式
     */
    public static boolean isValidDate(String date, String format)
    {
        // The formatter is lenient by default and parse ignores trailing text, so a month of 13 or
        // extra characters still count as valid; a null date or bad pattern is caught and gives
        // false.
        boolean result = false;
        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            formatter.parse(date);
            result = true;
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public static String formatLongTime(long time, String format)
    {
        SimpleDateFormat sf = new SimpleDateFormat(format);
        Date date = new Date(time);
        return sf.format(date);
    }

    public static String formatLongTime(long time, String format, Locale locale)
    {
        SimpleDateFormat sf = new SimpleDateFormat(format, locale);
        Date date = new Date(time);
        return sf.format(date);
    }

    public static String formatDate(Date date, String format)
    {
        SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(date);
    }

    public static Date getDateBefore(Date date, int before)
    {
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        // Calendar is lenient, so a day that drops to zero or below rolls into earlier months: day
        // 3 with before 5 lands five days earlier in the previous month, and a negative before
        // moves forward.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - before);
        return now.getTime();
    }

    public static Date timeCodeToDate(String timeStr, String timeCode)
    {
        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeCode);
            return simpleDateFormat.parse(timeStr);
        }
        catch (Exception e)
        {
            // Null on any parse failure, unlike stringToDate, which falls back to the current
            // time.
            return null;
        }
    }

    public static long dateToTime(String date)
    {
        return dateToTime(date, DATEFORMAT1);
    }

    public static long dateToTime(String date, String time)
    {
        try
        {
            SimpleDateFormat sf = new SimpleDateFormat(time);
            Date dt = sf.parse(date);
            return dt.getTime();
        }
        catch (Exception e)
        {
        }
        // A 0 returned on failure cannot be told apart from a real epoch time.
        return 0;
    }

    public static String dateToString(Date date)
    {
        SimpleDateFormat sf = new SimpleDateFormat(DATEFORMAT1);
        try
        {
            return sf.format(date);
        }
        catch (Exception e)
        {
        }
        // Reached only if format throws, for example on a null date.
        return "";
    }

    public static long getTodayIntevalDays(String createTime)
    {
        long todayIntevalDays = 0;
        try
        {
            if (!TextUtils.isEmpty(createTime))
            {
                Date nowDate = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT1);
                Date oldDate = sdf.parse(createTime);
                long millisecond = nowDate.getTime() - oldDate.getTime();
                // Whole days by truncating division: 36 hours gives 1, and a createTime in the
                // future gives a negative count; empty or unparsable input leaves 0.
                long intevalDays = millisecond / (1000 * 60 * 60 * 24);
                todayIntevalDays = intevalDays;
            }
        }
        catch (Exception e)
        {

        }
        return todayIntevalDays;
    }

    public static long getTodayIntevalDays(String createTime, String format)
    {
        long todayIntevalDays = 0;
        try
        {
            if (!TextUtils.isEmpty(createTime))
            {
                Date nowDate = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                // Same counting as the one-argument overload, with the caller's pattern instead of
                // DATEFORMAT1.
                Date oldDate = sdf.parse(createTime);
                long millisecond = nowDate.getTime() - oldDate.getTime();
                long intevalDays = millisecond / (1000 * 60 * 60 * 24);
                todayIntevalDays = intevalDays;
            }
        }
        catch (Exception e)
        {

        }
        return todayIntevalDays;
    }

    public static boolean moreNDays(String createTime, int n)
    {
        long days = getTodayIntevalDays(createTime);
        // The absolute value makes a time n days in the future count too; n of 0 or less is always
        // true, and unparsable input counts as 0 days.
        if (Math.abs(days) >= n)
        {
            return true;
        }
        return false;
    }

    /**
     * 检查两个不同时间点是否间隔N天
     */
    public static boolean isDaysPassed(long lastTime, long currtTime, int dayTimes)
    {
        // Compares calendar days, not 24-hour spans: with dayTimes 1, a lastTime late one evening
        // and a currtTime just after the next midnight already give true.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastTime);
        Calendar ca2 = Calendar.getInstance();
        ca2.setTimeInMillis(currtTime);
        calendar.add(Calendar.DAY_OF_YEAR, dayTimes);
        // Moves the last time forward by the given days, then compares calendar days, so a year
        // boundary is handled like any other day.
        if ((calendar.get(Calendar.YEAR) == ca2.get(Calendar.YEAR) && ca2.get(Calendar.DAY_OF_YEAR)
                - calendar.get(Calendar.DAY_OF_YEAR) >= 0)
                || (calendar.get(Calendar.YEAR) < ca2.get(Calendar.YEAR)))
        {
            return true;
        }
        return false;
    }

    public static Date stringToDate(String dateStr, String dateFormat)
    {
        Date date = null;
        try
        {
            SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
            date = sf.parse(dateStr);
        }
        catch (Exception e)
        {
            // Any failure, including null input, yields the current time rather than null.
            date = new Date();
        }
        return date;
    }

    public static boolean isToday(long time)
    {
        Calendar nowcal = Calendar.getInstance();
        // Today's day and year are read before the calendar is reset to time; swapping the order
        // would compare time with itself.
        int nDays = nowcal.get(Calendar.DAY_OF_YEAR);
        int nYear = nowcal.get(Calendar.YEAR);
        nowcal.setTimeInMillis(time);
        // Both the day of year and the year are compared.
        if(nowcal.get(Calendar.DAY_OF_YEAR) == nDays && nowcal.get(Calendar.YEAR) == nYear){
            return true;
        }
        return false;
    }

    /**
     * 验证日期是否是周末
     */
    public static boolean isWeekEnd()
    {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK values are fixed constants, so Saturday and Sunday count as weekend whatever
        // the locale.
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY)
            return true;
        else
            return false;
    }

    public static int getDaysDiff(Context context,long installTime,long currentTimeMillis){
        long start = installTime;
        long end = currentTimeMillis;
        long furId = end - start;
        // A zero or negative span, such as an install time after the current time, gives 0.
        if (furId <= 0) {
            return 0;
        }
        float cf = furId / 86400000F;
        // Flooring the float quotient counts whole 24-hour days: 1.5 days gives 1.
        int i = (int) Math.floor(cf);
        return i;
    }

    public static List<String> getOneWeek(){
        List<String> oneWeek = new ArrayList<String>();
        for(int i = 0;i < 7;i ++){
            // i*86,400,000 stays within int up to i = 6, so the list holds seven abbreviated names
            // starting with today, such as Tue through Mon.
            oneWeek.add(DateUtil.formatLongTime(System.currentTimeMillis()+i*1000*60*60*24,DateUtil.DATEFORMAT15));
        }
        return oneWeek;
    }
}
