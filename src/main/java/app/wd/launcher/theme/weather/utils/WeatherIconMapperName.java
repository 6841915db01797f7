/*
 * Turns a numeric code into a resource id by testing it against fixed groups of codes, with one
 * resource per group. Only exact matches count, and a code outside every group keeps the fallback
 * drawable id.
 */
package app.wd.launcher.theme.weather.utils;

import app.wd.launcher.R;

public class WeatherIconMapperName {

    /**
     * The result depends only on code: 803 and 804 both give R.string.w04d, 300 gives
     * R.string.w09d, and 805 or 0 falls through every branch and returns R.drawable.weather_na.
     */
    public static int getWeatherResource(String packageName, int code) {
        int value = R.drawable.weather_na;

        if (code == 800) {
            value = R.string.w01d;

        } else if (code == 801) {
            value = R.string.w02d;

        } else if (code == 802) {
            value = R.string.w03d;

        } else if (code == 803 || code == 804 ) {
            value = R.string.w04d;

        } else if (code == 300 || code == 301 || code == 302 || code == 310 || code == 311 || code == 312 || code == 313 || code == 314 || code == 321) {
            value = R.string.w09d;

        } else if (code == 500 || code == 501 || code == 502 || code == 503 || code == 504 || code == 511 || code == 520 || code == 521 || code == 522 || code == 531) {
            value = R.string.w10d;

        } else if(code == 200 || code == 201 || code == 202 || code == 210 || code == 211 || code == 212 || code == 221 || code == 230 || code == 231 || code == 232) {
            value = R.string.w11d;

        } else if (code == 600 || code == 601 || code == 602 || code == 611 || code == 612 || code == 615 || code == 616 || code == 620 || code == 621 || code == 622) {
            value = R.string.w13d;

        } else if (code == 701 || code == 711 || code == 721 || code == 731 || code == 741 || code == 751 || code == 761 || code == 771 || code == 781) {
            value = R.string.w50d;
        }

        return value;
    }
}
