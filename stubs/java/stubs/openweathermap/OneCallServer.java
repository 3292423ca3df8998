// Stand-in for OpenWeatherMap's One Call 2.5 server (api.openweathermap.org, not reachable here):
// answers GET /data/2.5/onecall?lat&lon&units&appid on 127.0.0.1 from the nearest station in
// openweathermap/observations.csv, with hourly/daily values derived from that observation.
package stubs.openweathermap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves One Call 2.5 responses on a loopback port picked by the system, building every figure
 * from a single CSV row rather than from a forecast. Call start before getBaseUrl, which reads the
 * bound port; stop shuts the server down at once.
 */
public final class OneCallServer {
    private static final double DAILY_AMPLITUDE = 4.0; // degrees C between the daily mean and the 15:00 peak
    private final List<String[]> stations = new ArrayList<>();
    private HttpServer server;

    public OneCallServer() {
        InputStream in = OneCallServer.class.getResourceAsStream("/openweathermap/observations.csv");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    stations.add(line.split(","));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/onecall", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String appid = params.get("appid");
        // Any non-empty appid is accepted here, whereas the real service also answers 401 when the
        // key is unknown or not yet active.
        if (appid == null || appid.isEmpty()) {
            send(exchange, 401, error(401, "Invalid API key. Please see https://openweathermap.org/faq#error401 for more info."));
            return;
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(params.get("lat"));
            lon = Double.parseDouble(params.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, error(400, "Nothing to geocode"));
            return;
        }
        // Only lat, lon, units and appid are read. Parameters the real service honours, such as
        // exclude and lang, are ignored, so every response carries all sections and the weather
        // descriptions come straight from the CSV.
        send(exchange, 200, oneCall(lat, lon, params.getOrDefault("units", "standard"), System.currentTimeMillis() / 1000));
    }

    private static JsonObject error(int cod, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("cod", cod);
        body.addProperty("message", message);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject oneCall(double lat, double lon, String units, long now) {
        String[] s = nearest(lat, lon);
        int offset = (int) Math.round(lon / 15) * 3600;
        // The observation is "now": the daily mean is chosen so that the curve passes through it.
        double mean = Double.parseDouble(s[3]) - DAILY_AMPLITUDE * diurnal(now, offset);
        double feelsDelta = Double.parseDouble(s[4]) - Double.parseDouble(s[3]);

        JsonObject root = new JsonObject();
        root.addProperty("lat", round(lat));
        root.addProperty("lon", round(lon));
        // The real service reports the location's IANA zone name and an offset that follows
        // daylight saving. Here both come from longitude alone, in whole hours, as an Etc/GMT zone
        // whose sign is inverted by that convention, so a place east of Greenwich gets Etc/GMT-n.
        root.addProperty("timezone", offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset / 3600));
        root.addProperty("timezone_offset", offset);

        long[] sun = sun(lat, lon, localDate(now, offset));
        double nowTemp = temperature(now, now, mean, offset);
        JsonObject current = point(s, units, now, nowTemp, nowTemp + feelsDelta, sun);
        current.addProperty("sunrise", sun[0]);
        current.addProperty("sunset", sun[1]);
        current.addProperty("wind_gust", round(wind(1.5 * Double.parseDouble(s[7]), units)));
        root.add("current", current);

        // Unlike the real response, no minutely array is produced, although the real service
        // includes one where minute data is available; only current, hourly and daily appear.
        JsonArray hourly = new JsonArray();
        for (int i = 0; i < 48; i++) {
            long t = now - now % 3600 + i * 3600L;
            double hourTemp = temperature(t, now, mean, offset);
            JsonObject hour = point(s, units, t, hourTemp, hourTemp + feelsDelta, sun(lat, lon, localDate(t, offset)));
            hour.addProperty("pop", pop(s));
            hourly.add(hour);
        }
        root.add("hourly", hourly);

        JsonArray daily = new JsonArray();
        for (int d = 0; d < 8; d++) {
            LocalDate date = localDate(now, offset).plusDays(d);
            long midnight = date.toEpochDay() * 86400 - offset;
            long[] daySun = sun(lat, lon, date);
            double noonTemp = temperature(midnight + 12 * 3600, now, mean, offset);
            JsonObject day = point(s, units, midnight + 12 * 3600, noonTemp, noonTemp + feelsDelta, daySun);
            day.remove("visibility");
            day.addProperty("sunrise", daySun[0]);
            day.addProperty("sunset", daySun[1]);
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (int h = 0; h < 24; h++) {
                double t = temperature(midnight + h * 3600L, now, mean, offset);
                min = Math.min(min, t);
                max = Math.max(max, t);
            }
            JsonObject temp = new JsonObject();
            JsonObject feels = new JsonObject();
            String[] parts = {"morn", "day", "eve", "night"};
            int[] hours = {6, 12, 18, 0};
            for (int p = 0; p < parts.length; p++) {
                double t = temperature(midnight + hours[p] * 3600L, now, mean, offset);
                temp.addProperty(parts[p], round(temperature(t, units)));
                feels.addProperty(parts[p], round(temperature(t + feelsDelta, units)));
            }
            temp.addProperty("min", round(temperature(min, units)));
            temp.addProperty("max", round(temperature(max, units)));
            day.add("temp", temp);
            day.add("feels_like", feels);
            // Daily entries lack the moonrise, moonset and moon_phase fields that the real service
            // sends.
            day.addProperty("pop", pop(s));
            daily.add(day);
        }
        root.add("daily", daily);
        return root;
    }

    /** The station's values at time t (temperatures in Celsius, converted to the units asked). */
    private static JsonObject point(String[] s, String units, long t, double temp, double feels, long[] sun) {
        int humidity = Integer.parseInt(s[6]);
        int clouds = Integer.parseInt(s[9]);
        int weatherId = Integer.parseInt(s[10]);
        boolean daylight = t >= sun[0] && t < sun[1];

        JsonObject o = new JsonObject();
        o.addProperty("dt", t);
        o.addProperty("temp", round(temperature(temp, units)));
        o.addProperty("feels_like", round(temperature(feels, units)));
        o.addProperty("pressure", Integer.parseInt(s[5]));
        o.addProperty("humidity", humidity);
        // Magnus formula
        double g = Math.log(humidity / 100.0) + 17.62 * temp / (243.12 + temp);
        o.addProperty("dew_point", round(temperature(243.12 * g / (17.62 - g), units)));
        double uvi = daylight ? 9 * Math.sin(Math.PI * (t - sun[0]) / (sun[1] - sun[0])) * Math.cos(Math.toRadians(Double.parseDouble(s[1]))) * (1 - clouds / 150.0) : 0;
        o.addProperty("uvi", round(uvi));
        o.addProperty("clouds", clouds);
        o.addProperty("visibility", weatherId >= 700 && weatherId < 800 ? 2000 : 10000);
        o.addProperty("wind_speed", round(wind(Double.parseDouble(s[7]), units)));
        o.addProperty("wind_deg", Integer.parseInt(s[8]));
        JsonObject weather = new JsonObject();
        weather.addProperty("id", weatherId);
        weather.addProperty("main", s[11]);
        weather.addProperty("description", s[12]);
        weather.addProperty("icon", s[13].substring(0, 2) + (daylight ? "d" : "n"));
        JsonArray weatherList = new JsonArray();
        weatherList.add(weather);
        o.add("weather", weatherList);
        return o;
    }

    /** Daily sine peaking at 15:00 local time, plus a slow 10-day drift that is zero now. */
    private static double temperature(long t, long now, double mean, int offset) {
        return mean + DAILY_AMPLITUDE * diurnal(t, offset) + 1.5 * Math.sin(2 * Math.PI * (t - now) / (10 * 86400.0));
    }

    private static double diurnal(long t, int offset) {
        double localHour = Math.floorMod(t + offset, 86400L) / 3600.0;
        return Math.sin(2 * Math.PI * (localHour - 9) / 24);
    }

    private static double pop(String[] s) {
        int id = Integer.parseInt(s[10]);
        return id < 700 ? 0.8 : round(Integer.parseInt(s[9]) / 100.0 * 0.2);
    }

    private static double temperature(double celsius, String units) {
        return "metric".equals(units) ? celsius : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
    }

    private static double wind(double metresPerSecond, String units) {
        return "imperial".equals(units) ? metresPerSecond * 2.236936 : metresPerSecond;
    }

    private static LocalDate localDate(long t, int offset) {
        return LocalDate.ofEpochDay(Math.floorDiv(t + offset, 86400L));
    }

    /** NOAA sunrise equation: sunrise and sunset (Unix seconds, UTC) at lat/lon on that date. */
    private static long[] sun(double lat, double lon, LocalDate date) {
        double gamma = 2 * Math.PI / (date.isLeapYear() ? 366 : 365) * (date.getDayOfYear() - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
        double decl = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
                - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
                - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
        double phi = Math.toRadians(lat);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(decl)) - Math.tan(phi) * Math.tan(decl);
        // Polar night: sunrise = sunset at solar noon; midnight sun: the whole day.
        double ha = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHa))));
        long midnight = date.toEpochDay() * 86400;
        return new long[] {
                midnight + Math.round((720 - 4 * (lon + ha) - eqTime) * 60),
                midnight + Math.round((720 - 4 * (lon - ha) - eqTime) * 60)
        };
    }

    private String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] s : stations) {
            // haversine great-circle distance (central angle)
            double p1 = Math.toRadians(lat);
            double p2 = Math.toRadians(Double.parseDouble(s[1]));
            double dl = Math.toRadians(Double.parseDouble(s[2]) - lon);
            double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((p2 - p1) / 2), 2)
                    + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2)));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = s;
            }
        }
        return best;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
