/*
 * Translates a numeric weather condition code into a display value: a normal icon, a pull-ring
 * icon or an ordering level. The three methods test the same code sets in the same order: 800,
 * 801, 802, 803 and 804, then lists from the 300s, 500s, 200s, 600s and 700s. A code added to one
 * method must be added to the others to keep icon and level in step. Matching is exact, so only
 * listed codes reach a branch and every other value falls to the default.
 */
package app.wd.launcher.theme.weather.utils;

import app.wd.launcher.R;

/**
 * This class act as a WeatherCode - ResourceID Map
 */
public class WeatherIconMapper {

    /**
     * Returns a drawable resource id, with each branch's codes sharing one icon, 803 and 804
     * included. For example, 502 is in the 500s list and returns w10d, while 505 is not listed and
     * returns weather_na.
     */
    public static int getWeatherResource(String cityCode, int code) {
        if (code == 800) {
            return R.drawable.w01d;
        } else if (code == 801) {
            return R.drawable.w02d;
        } else if (code == 802) {
            return R.drawable.w03d;
        } else if (code == 803
                || code == 804) {
            return R.drawable.w04d;
        } else if (code == 300
                || code == 301
                || code == 302
                || code == 310
                || code == 311
                || code == 312
                || code == 313
                || code == 314
                || code == 321) {
            return R.drawable.w09d;
        } else if (code == 500
                || code == 501
                || code == 502
                || code == 503
                || code == 504
                || code == 511
                || code == 520
                || code == 521
                || code == 522
                || code == 531) {
            return R.drawable.w10d;
        } else if (code == 200
                || code == 201
                || code == 202
                || code == 210
                || code == 211
                || code == 212
                || code == 221
                || code == 230
                || code == 231
                || code == 232) {
            return R.drawable.w11d;
        } else if (code == 600
                || code == 601
                || code == 602
                || code == 611
                || code == 612
                || code == 615
                || code == 616
                || code == 620
                || code == 621
                || code == 622) {
            return R.drawable.w13d;
        } else if (code == 701
                || code == 711
                || code == 721
                || code == 731
                || code == 741
                || code == 751
                || code == 761
                || code == 771
                || code == 781) {
            return R.drawable.w50d;
        }
        // Unlisted codes, negative values included, get the generic icon instead of an error.
        return R.drawable.weather_na;
    }

    /**
     * Same branches as getWeatherResource but returns the pull_ring drawables, for example 800 to
     * pull_ring_w01d; both lists must stay identical when either one changes.
     */
    public static int getPullRingWeatherResource(int code) {
        if (code == 800) {
            return R.drawable.pull_ring_w01d;
        } else if (code == 801) {
            return R.drawable.pull_ring_w02d;
        } else if (code == 802) {
            return R.drawable.pull_ring_w03d;
        } else if (code == 803
                || code == 804) {
            return R.drawable.pull_ring_w04d;
        } else if (code == 300
                || code == 301
                || code == 302
                || code == 310
                || code == 311
                || code == 312
                || code == 313
                || code == 314
                || code == 321) {
            return R.drawable.pull_ring_w09d;
        } else if (code == 500
                || code == 501
                || code == 502
                || code == 503
                || code == 504
                || code == 511
                || code == 520
                || code == 521
                || code == 522
                || code == 531) {
            return R.drawable.pull_ring_w10d;
        } else if (code == 200
                || code == 201
                || code == 202
                || code == 210
                || code == 211
                || code == 212
                || code == 221
                || code == 230
                || code == 231
                || code == 232) {
            return R.drawable.pull_ring_w11d;
        } else if (code == 600
                || code == 601
                || code == 602
                || code == 611
                || code == 612
                || code == 615
                || code == 616
                || code == 620
                || code == 621
                || code == 622) {
            return R.drawable.pull_ring_w13d;
        } else if (code == 701
                || code == 711
                || code == 721
                || code == 731
                || code == 741
                || code == 751
                || code == 761
                || code == 771
                || code == 781) {
            return R.drawable.pull_ring_w50d;
        }
        // Fallback for any unlisted code, matching weather_na in the icon method.
        return R.drawable.pull_ring_weather_na;
    }

    /**
     * 返回表示天气程度的数字
     */
    public static int getWeatherLevel(String cityCode, int code) {
        // Levels rise by 10 per branch, from 10 to 100, in the order the branches are tested, so
        // the number follows that order and not the code value: 200 gets 80 while 500 gets 70.
        if (code == 800) {
            return 10;
        } else if (code == 801) {
            return 20;
        } else if (code == 802) {
            return 30;
        } else if (code == 803) {
            // Unlike the icon methods, 803 and 804 are split here, giving 40 and 50 even though
            // they share one icon.
            return 40;
        } else if (code == 804) {
            return 50;
        } else if (code == 300
                || code == 301
                || code == 302
                || code == 310
                || code == 311
                || code == 312
                || code == 313
                || code == 314
                || code == 321) {
            // For example, 313 is in the 300s list and returns 60, which falls between 50 for 804
            // and 70 for the 500s list.
            return 60;
        } else if (code == 500
                || code == 501
                || code == 502
                || code == 503
                || code == 504
                || code == 511
                || code == 520
                || code == 521
                || code == 522
                || code == 531) {
            return 70;
        } else if (code == 200
                || code == 201
                || code == 202
                || code == 210
                || code == 211
                || code == 212
                || code == 221
                || code == 230
                || code == 231
                || code == 232) {
            return 80;
        } else if (code == 600
                || code == 601
                || code == 602
                || code == 611
                || code == 612
                || code == 615
                || code == 616
                || code == 620
                || code == 621
                || code == 622) {
            return 90;
        } else if (code == 701
                || code == 711
                || code == 721
                || code == 731
                || code == 741
                || code == 751
                || code == 761
                || code == 771
                || code == 781) {
            return 100;
        }
        // -1 marks an unlisted code and sorts below every listed level, all of which are 10 or
        // more.
        return -1;
    }
}
