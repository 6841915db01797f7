/*
 * Stand-in for the app's weather server (http://weather.example/, OpenWeatherMap 2.5 JSON, as
 * com.survivingwithandroid.weather.lib.provider.wd.WeatherProvider asks it): city search by part of
 * a name or by position (find), current weather (weather) and daily forecast (forecast/daily) of a
 * city id. The cities are stubs/weather/cities.csv, the weather of each its <id>.properties (metric;
 * units=imperial answers in °F and mph).
 */
package stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

final class Weather {

    private Weather() {
    }

    static void register() {
        StubServer.route("weather.example", "/data/2.5/find", Weather::find);
        StubServer.route("weather.example", "/data/2.5/weather", Weather::current);
        StubServer.route("weather.example", "/data/2.5/forecast/daily", Weather::forecast);
    }

    /** One row of cities.csv: id, name, country, latitude, longitude. */
    private static List<String[]> cities() throws Exception {
        List<String[]> cities = new ArrayList<>();
        for (String line : Files.readAllLines(new File(StubServer.dir("weather"), "cities.csv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                cities.add(line.split(","));
            }
        }
        return cities;
    }

    private static String[] city(String id) throws Exception {
        for (String[] city : cities()) {
            if (city[0].equals(id)) {
                return city;
            }
        }
        return null;
    }

    /**
     * type=like: the cities whose name holds q, in any case; type=accurate: the cities nearest to
     * lat/lon. At most cnt of them: {"list":[{id,name,coord,sys:{country}}]}.
     */
    private static void find(StubServer.Call call) throws Exception {
        List<String[]> found = new ArrayList<>();
        if (call.param("type", "").equals("accurate")) {
            final double lat = Double.parseDouble(call.param("lat", "0"));
            final double lon = Double.parseDouble(call.param("lon", "0"));
            found.addAll(cities());
            Collections.sort(found, Comparator.comparingDouble(c -> Math.hypot(Double.parseDouble(c[3]) - lat, Double.parseDouble(c[4]) - lon)));
        } else {
            String q = call.param("q", "").toLowerCase(Locale.ROOT);
            for (String[] city : cities()) {
                if (city[1].toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(city);
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] city : found.subList(0, Math.min(found.size(), Integer.parseInt(call.param("cnt", "10"))))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Long.parseLong(city[0]));
            item.put("name", city[1]);
            item.put("coord", coord(city));
            item.put("sys", Collections.singletonMap("country", city[2]));
            list.add(item);
        }
        call.json(Collections.singletonMap("list", list));
    }

    /** The current weather of city id, 404 for an unknown one. */
    private static void current(StubServer.Call call) throws Exception {
        String[] city = city(call.param("id", ""));
        if (city == null) {
            // Here an unknown id gets a 404 with an empty text/plain body, whereas OpenWeatherMap
            // answers a JSON body holding cod and message.
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        Properties data = StubServer.properties(new File(StubServer.dir("weather"), city[0] + ".properties"));
        boolean imperial = call.param("units", "").equals("imperial");
        String[] now = data.getProperty("now").split(" ");
        String[] today = data.getProperty("day.0").split(" ");
        long noon = noon(city, 0);
        Map<String, Object> sys = new LinkedHashMap<>();
        sys.put("country", city[2]);
        // Sunrise and sunset always sit exactly six hours either side of the computed noon, not at
        // the astronomical times OpenWeatherMap reports.
        sys.put("sunrise", noon - 6 * 3600);
        sys.put("sunset", noon + 6 * 3600);
        Map<String, Object> main = new LinkedHashMap<>();
        main.put("temp", temperature(now[1], imperial));
        main.put("humidity", Integer.parseInt(now[2]));
        main.put("pressure", Double.parseDouble(now[3]));
        main.put("temp_min", temperature(today[1], imperial));
        main.put("temp_max", temperature(today[2], imperial));
        Map<String, Object> wind = new LinkedHashMap<>();
        wind.put("speed", speed(now[4], imperial));
        wind.put("deg", Double.parseDouble(now[5]));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("coord", coord(city));
        answer.put("sys", sys);
        answer.put("weather", condition(now[0]));
        answer.put("main", main);
        answer.put("wind", wind);
        answer.put("clouds", Collections.singletonMap("all", Integer.parseInt(now[6])));
        answer.put("id", Long.parseLong(city[0]));
        answer.put("name", city[1]);
        call.json(answer);
    }

    /** The next cnt days (at most those in the data) of city id, 404 for an unknown one. */
    private static void forecast(StubServer.Call call) throws Exception {
        String[] city = city(call.param("id", ""));
        if (city == null) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        Properties data = StubServer.properties(new File(StubServer.dir("weather"), city[0] + ".properties"));
        boolean imperial = call.param("units", "").equals("imperial");
        String[] now = data.getProperty("now").split(" ");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < Integer.parseInt(call.param("cnt", "7")) && data.containsKey("day." + i); i++) {
            String[] day = data.getProperty("day." + i).split(" ");
            double min = temperature(day[1], imperial);
            double max = temperature(day[2], imperial);
            Map<String, Object> temp = new LinkedHashMap<>();
            // Every daily temperature comes from min and max alone: day is max, night and morn are
            // min, and eve is their mean. OpenWeatherMap reports a separate value for each part of
            // the day.
            temp.put("day", max);
            temp.put("min", min);
            temp.put("max", max);
            temp.put("night", min);
            temp.put("eve", (min + max) / 2);
            temp.put("morn", min);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("dt", noon(city, i));
            item.put("temp", temp);
            // Pressure, wind speed, wind direction and clouds of every forecast day repeat the
            // current values from now, unlike OpenWeatherMap, which gives them per day.
            item.put("pressure", Double.parseDouble(now[3]));
            item.put("humidity", Integer.parseInt(day[3]));
            item.put("weather", condition(day[0]));
            item.put("speed", speed(now[4], imperial));
            item.put("deg", Double.parseDouble(now[5]));
            item.put("clouds", Integer.parseInt(now[6]));
            list.add(item);
        }
        Map<String, Object> cityInfo = new LinkedHashMap<>();
        cityInfo.put("id", Long.parseLong(city[0]));
        cityInfo.put("name", city[1]);
        cityInfo.put("coord", coord(city));
        cityInfo.put("country", city[2]);
        // Population is always 0 here, unlike OpenWeatherMap.
        cityInfo.put("population", 0);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("city", cityInfo);
        answer.put("cnt", list.size());
        answer.put("list", list);
        call.json(answer);
    }

    private static Map<String, Object> coord(String[] city) {
        Map<String, Object> coord = new LinkedHashMap<>();
        coord.put("lat", Double.parseDouble(city[3]));
        coord.put("lon", Double.parseDouble(city[4]));
        return coord;
    }

    /** [{id,main,description,icon}] of an OpenWeatherMap condition id. */
    private static List<Map<String, Object>> condition(String id) {
        int code = Integer.parseInt(id);
        String main;
        String icon;
        if (code < 300) {
            main = "Thunderstorm";
            icon = "11d";
        } else if (code < 500) {
            main = "Drizzle";
            icon = "09d";
        } else if (code < 600) {
            main = "Rain";
            icon = code >= 520 ? "09d" : "10d";
        } else if (code < 700) {
            main = "Snow";
            icon = "13d";
        } else if (code < 800) {
            main = "Mist";
            icon = "50d";
        } else if (code == 800) {
            main = "Clear";
            icon = "01d";
        } else {
            main = "Clouds";
            icon = code == 801 ? "02d" : code == 802 ? "03d" : "04d";
        }
        Map<String, Object> condition = new LinkedHashMap<>();
        condition.put("id", code);
        condition.put("main", main);
        // The description is just main in lower case, where OpenWeatherMap gives finer wording per
        // condition id. Every icon here is a day icon ending in d, never a night one.
        condition.put("description", main.toLowerCase(Locale.ROOT));
        condition.put("icon", icon);
        return Collections.singletonList(condition);
    }

    private static double temperature(String celsius, boolean imperial) {
        double c = Double.parseDouble(celsius);
        return imperial ? Math.round((c * 1.8 + 32) * 10) / 10.0 : c;
    }

    private static double speed(String metersPerSecond, boolean imperial) {
        double speed = Double.parseDouble(metersPerSecond);
        return imperial ? Math.round(speed * 2.23694 * 10) / 10.0 : speed;
    }

    /** Local solar noon (seconds since the epoch) of the city, days from today (UTC). */
    private static long noon(String[] city, int days) {
        long today = System.currentTimeMillis() / 1000 / 86400 * 86400;
        return today + days * 86400L + 12 * 3600 - Math.round(Double.parseDouble(city[4]) / 15 * 3600);
    }
}
