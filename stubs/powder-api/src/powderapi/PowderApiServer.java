// Stand-in for the Powder API, the app's server, which can't be had here. A small HTTP server on
// 127.0.0.1 that answers every request the app makes (see README), computing each reply from the
// seeded data in powder-api-data.json and from what the app has posted while it runs.
// Run alone: see the README's "Powder API stand-in" section.
package powderapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Answers the app's HTTP requests on the loopback address, building each JSON reply from a seed
 * file read once in the constructor and from in-memory state that posted requests change and
 * reset() rebuilds, with seeded reports copied so likes and comments never alter the seed. Call
 * start() after construction; getRoot() gives the base URL. handle() and reset() are synchronized,
 * so requests run one at a time: query and multipart text fields merge into one parameter map, the
 * path segments pick a builder, and NotFound or a bad number becomes a 404 JSON error, any other
 * runtime failure a 500.
 */
public class PowderApiServer {

    private static final int PARTS_PER_DAY = 4;
    private static final int POWDER_ALERT_SNOW = 20;
    private static final int MAX_LIKES_SHOWN = 7;

    private final HttpServer server;
    private final String root;
    private final JsonObject data;

    // What the app posts, kept while the server runs.
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<String, Integer> mainRegions = new HashMap<>();
    private final Map<Integer, Set<String>> flags = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextReportId;

    public PowderApiServer(int port) throws IOException {
        InputStream seed = PowderApiServer.class.getResourceAsStream("/powder-api-data.json");
        data = new JsonParser().parse(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
    }

    /** Back to the seeded data: what the app posted is forgotten. */
    public synchronized void reset() {
        reports.clear();
        users.clear();
        favorites.clear();
        mainRegions.clear();
        flags.clear();
        uploads.clear();
        nextReportId = 0;
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(str(user, "userId"), user.getAsJsonObject());
        }
        for (JsonElement report : data.getAsJsonArray("reports")) {
            reports.add(copy(report));
            nextReportId = Math.max(nextReportId, integer(report, "reportId"));
        }
    }

    /** The API root to give the app as the system property powder.api.url. */
    public String getRoot() {
        return root;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PowderApiServer server = new PowderApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Powder API stand-in at " + server.getRoot() + " (set -Dpowder.api.url=" + server.getRoot() + ")");
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            Map<String, Part> parts = multipart(exchange);
            for (Map.Entry<String, Part> part : parts.entrySet()) {
                if (part.getValue().filename == null) params.put(part.getKey(), part.getValue().text());
            }
            String method = exchange.getRequestMethod();
            String device = exchange.getRequestHeaders().getFirst("deviceId");
            String[] p = path.replaceFirst("^/", "").split("/");

            if (p[0].equals("images")) { image(exchange, p[1]); return; }
            if (p[0].equals("uploads")) { upload(exchange, p[1]); return; }
            if (p[0].equals("bulletins")) { bulletin(exchange, p[1]); return; }
            if (p[0].equals("webcams")) { webcamPage(exchange, p); return; }
            if (!p[0].equals("v3") || p.length < 2) throw new NotFound("no such path " + path);

            String resource = p[1];
            JsonObject reply;
            if (resource.equals("location")) reply = wrap(nearestArea(dbl(params, "lat"), dbl(params, "lng")));
            else if (resource.equals("mainregions") && p.length == 2) reply = wrap(setMainRegion(device, params));
            else if (resource.equals("mainregions")) reply = snowmaps(Integer.parseInt(p[2]));
            else if (resource.equals("areas") && method.equals("DELETE")) reply = removeFavorite(device, params);
            else if (resource.equals("areas") && method.equals("POST")) reply = wrap(addFavorite(device, params));
            else if (resource.equals("areas") && p.length > 2 && p[2].equals("lookup")) reply = wrap(lookup());
            else if (resource.equals("areas") && p.length > 2 && p[2].equals("withroutes")) reply = wrap(areasWithRoutes());
            else if (resource.equals("areas") && p.length > 2) reply = wrap(areaDetails(Integer.parseInt(p[2])));
            else if (resource.equals("routes") && p.length > 3 && p[2].equals("route")) reply = wrap(routeDetails(Integer.parseInt(p[3])));
            else if (resource.equals("routes") && p.length > 2) reply = wrap(areaRoutes(Integer.parseInt(p[2])));
            else if (resource.equals("forecast") && p.length > 3 && p[2].equals("location")) reply = locationForecast(Integer.parseInt(p[3]));
            else if (resource.equals("forecast") && p.length > 4 && p[3].equals("destination")) reply = destinationForecast(Integer.parseInt(p[4]));
            else if (resource.equals("forecast") && p.length > 2) reply = regionForecast(Integer.parseInt(p[2]), (int) dbl(params, "period"));
            else if (resource.equals("reports") && p.length == 2 && method.equals("POST")) reply = wrap(addReport(params, parts.get("powImg")));
            else if (resource.equals("reports") && p.length == 2) reply = reportList(device, params);
            else if (resource.equals("reports") && p[2].equals("comments") && method.equals("POST")) reply = addComment(params);
            else if (resource.equals("reports") && p[2].equals("comments")) reply = reportWithComments(device, (int) dbl(params, "reportId"));
            else if (resource.equals("reports") && p[2].equals("likes")) reply = like(device, params, true);
            else if (resource.equals("reports") && p[2].equals("unlike")) reply = like(device, params, false);
            else if (resource.equals("reports") && p[2].equals("flag")) reply = flag(params);
            else if (resource.equals("users") && p.length > 2) reply = addUser(p[2], params);
            else throw new NotFound("no such path " + path);
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (NotFound | NumberFormatException e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", true);
            error.addProperty("message", String.valueOf(e.getMessage()));
            send(exchange, 404, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }

    private static JsonObject wrap(JsonElement response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        reply.add("response", response);
        return reply;
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        return reply;
    }

    // ---------------------------------------------------------------- areas and regions

    /** The seeded item of this kind whose key has this value; an unknown one is not found. */
    private JsonObject one(String kind, String key, int value) {
        List<JsonObject> found = all(kind, key, value);
        if (found.isEmpty()) throw new NotFound("no " + kind + " " + value);
        return found.get(0);
    }

    private JsonObject area(int areaId) {
        return one("areas", "areaId", areaId);
    }

    /** The areas by name, as the app's alphabetic sections want them. */
    private List<JsonObject> areasByName() {
        List<JsonObject> areas = all("areas", "areaId", null);
        areas.sort((a, b) -> str(a, "name").compareToIgnoreCase(str(b, "name")));
        return areas;
    }

    /** The seeded items of this kind whose key has this value; all of them for a null value. */
    private List<JsonObject> all(String kind, String key, Integer value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : data.getAsJsonArray(kind)) {
            if (value == null || integer(item, key) == value) found.add(item.getAsJsonObject());
        }
        return found;
    }

    private JsonObject region(int mainRegionId) {
        return one("mainRegions", "id", mainRegionId);
    }

    private JsonObject nearestArea(double lat, double lng) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject area : all("areas", "areaId", null)) {
            double dLat = dbl(area, "lat") - lat;
            double dLng = (dbl(area, "lng") - lng) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < best) {
                best = distance;
                nearest = area;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("areaId", integer(nearest, "areaId"));
        reply.addProperty("name", str(nearest, "name"));
        return reply;
    }

    private JsonObject setMainRegion(String device, Map<String, String> params) {
        int mainRegionId = (int) dbl(params, "mainRegionId");
        region(mainRegionId);
        mainRegions.put(device, mainRegionId);
        JsonObject reply = new JsonObject();
        reply.addProperty("mainRegionId", mainRegionId);
        return reply;
    }

    private JsonObject addFavorite(String device, Map<String, String> params) {
        JsonObject area = area((int) dbl(params, "areaId"));
        favorites.computeIfAbsent(device, k -> new LinkedHashSet<>()).add(str(area, "areaId"));
        JsonArray ids = new JsonArray();
        for (String id : favoriteIds(device)) ids.add(new JsonPrimitive(Integer.valueOf(id)));
        JsonObject reply = new JsonObject();
        reply.add("favorites", ids);
        return reply;
    }

    private JsonObject removeFavorite(String device, Map<String, String> params) {
        JsonObject area = area((int) dbl(params, "areaId"));
        Set<String> mine = favorites.get(device);
        if (mine == null || !mine.remove(str(area, "areaId"))) throw new NotFound("not a favorite");
        return ok();
    }

    private JsonArray lookup() {
        JsonArray rows = new JsonArray();
        for (JsonObject area : areasByName()) {
            JsonObject row = new JsonObject();
            row.addProperty("areaId", integer(area, "areaId"));
            row.addProperty("name", str(area, "name"));
            row.addProperty("searchWords", str(area, "searchWords"));
            row.add("routeId", null);
            row.add("routeName", null);
            rows.add(row);
            for (JsonObject route : all("routes", "areaId", integer(area, "areaId"))) {
                JsonObject routeRow = new JsonObject();
                routeRow.addProperty("areaId", integer(area, "areaId"));
                routeRow.addProperty("name", str(area, "name"));
                routeRow.addProperty("searchWords", str(area, "searchWords") + " " + str(route, "name"));
                routeRow.addProperty("routeId", integer(route, "routeId"));
                routeRow.addProperty("routeName", str(route, "name"));
                rows.add(routeRow);
            }
        }
        return rows;
    }

    private JsonArray areasWithRoutes() {
        JsonArray rows = new JsonArray();
        for (JsonObject area : areasByName()) {
            int routesTotal = all("routes", "areaId", integer(area, "areaId")).size();
            if (routesTotal == 0) continue;
            JsonObject row = new JsonObject();
            row.addProperty("areaId", integer(area, "areaId"));
            row.addProperty("name", str(area, "name"));
            row.addProperty("routesTotal", routesTotal);
            rows.add(row);
        }
        return rows;
    }

    private JsonObject areaDetails(int areaId) {
        JsonObject area = area(areaId);
        JsonObject reply = new JsonObject();
        reply.addProperty("areaId", areaId);
        reply.addProperty("name", str(area, "name"));
        reply.addProperty("routesTotal", all("routes", "areaId", areaId).size());
        reply.addProperty("avalancheBulletinUrl", root + "/bulletins/" + areaId + "." + str(area, "bulletin"));
        JsonArray webcams = new JsonArray();
        for (JsonElement cam : area.getAsJsonArray("webcams")) {
            JsonObject webcam = new JsonObject();
            int type = integer(cam, "type");
            webcam.addProperty("type", type);
            webcam.addProperty("name", str(cam, "name"));
            webcam.addProperty("url", type == 0 ? root + "/images/webcam-" + areaId + "-" + str(cam, "name") + ".png" : "");
            webcam.addProperty("link", type == 1 ? root + "/webcams/" + areaId + "/" + str(cam, "name") : "");
            webcams.add(webcam);
        }
        reply.add("webcams", webcams);
        JsonObject contact = new JsonObject();
        contact.addProperty("sosNumber", area.has("sosNumber") ? str(area, "sosNumber") : "");
        reply.add("contact", contact);
        return reply;
    }

    // ---------------------------------------------------------------- forecast

    /**
     * Snow of a weather location in a period, numbered as the app does: -1 the fresh snow, 0 the
     * first three days, p >= 1 the four parts of day p - 1 (day 0 is today).
     */
    private int snow(JsonObject location, int period) {
        if (period < 0) return integer(location, "freshSnow");
        JsonArray parts = location.getAsJsonArray("parts");
        int first = period == 0 ? 0 : (period - 1) * PARTS_PER_DAY;
        int end = period == 0 ? 3 * PARTS_PER_DAY : period * PARTS_PER_DAY;
        int total = 0;
        for (int i = first; i < end && i < parts.size(); i++) {
            total += parts.get(i).getAsJsonArray().get(4).getAsInt();
        }
        return total;
    }

    private int areaSnow(int areaId, int period) {
        int most = 0;
        for (JsonObject location : all("weatherLocations", "areaId", areaId)) most = Math.max(most, snow(location, period));
        return most;
    }

    private int days() {
        return data.getAsJsonArray("weatherLocations").get(0).getAsJsonObject().getAsJsonArray("parts").size() / PARTS_PER_DAY;
    }

    private JsonObject snowmapData(JsonObject region, int period) {
        JsonObject snowmap = new JsonObject();
        for (String side : new String[]{"north", "south", "east", "west"}) snowmap.addProperty(side, dbl(region, side));
        snowmap.addProperty("overlay", root + "/images/snowmap-" + integer(region, "id") + "-" + period + ".png");
        return snowmap;
    }

    private JsonObject regionForecast(int mainRegionId, int period) {
        JsonObject region = region(mainRegionId);
        if (period < -1 || period > days()) throw new NotFound("no period " + period);
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject area : all("areas", "mainRegionId", mainRegionId)) {
            int snow = areaSnow(integer(area, "areaId"), period);
            if (snow <= 0) continue;
            JsonObject row = new JsonObject();
            row.addProperty("destinationId", integer(area, "areaId"));
            row.addProperty("name", str(area, "name"));
            row.addProperty("snow", snow);
            row.addProperty("flag", root + "/images/flag-" + str(area, "country") + ".png");
            top.add(row);
        }
        top.sort((a, b) -> integer(b, "snow") - integer(a, "snow"));
        JsonArray topList = new JsonArray();
        for (JsonObject row : top) topList.add(row);

        JsonObject forecast = new JsonObject();
        forecast.add("snowmapData", snowmapData(region, period));
        if (!top.isEmpty() && integer(top.get(0), "snow") >= POWDER_ALERT_SNOW) {
            JsonObject alert = new JsonObject();
            JsonObject best = top.get(0);
            alert.addProperty("content", "<h1>Powder alert: " + str(region, "name") + "</h1><p>" + str(best, "name")
                    + " expects " + integer(best, "snow") + " cm of fresh snow.</p>");
            alert.addProperty("shareText", integer(best, "snow") + " cm of fresh snow expected in " + str(best, "name"));
            alert.addProperty("shareLink", root + "/powderalert/" + mainRegionId + "/" + period);
            forecast.add("powderAlert", alert);
        }
        forecast.add("forecastTopSnowList", topList);
        JsonObject reply = new JsonObject();
        reply.add("forecast", forecast);
        return reply;
    }

    private JsonObject snowmaps(int mainRegionId) {
        region(mainRegionId);
        JsonArray multiple = new JsonArray();
        multiple.add(period(mainRegionId, -1));
        multiple.add(period(mainRegionId, 0));
        JsonArray single = new JsonArray();
        for (int day = 1; day <= days(); day++) single.add(period(mainRegionId, day));
        JsonObject periods = new JsonObject();
        periods.add("multipleDayList", multiple);
        periods.add("singleDayList", single);
        JsonObject reply = new JsonObject();
        reply.add("forecastPeriods", periods);
        return reply;
    }

    private JsonObject period(int mainRegionId, int period) {
        JsonObject row = new JsonObject();
        row.addProperty("period", period);
        row.addProperty("thumb", root + "/images/thumb-" + mainRegionId + "-" + period + ".png");
        return row;
    }

    private JsonObject weatherLocation(int locationId) {
        return one("weatherLocations", "locationId", locationId);
    }

    private JsonObject locationForecast(int locationId) {
        JsonArray list = new JsonArray();
        for (JsonElement values : weatherLocation(locationId).getAsJsonArray("parts")) {
            JsonArray v = values.getAsJsonArray();
            JsonObject part = new JsonObject();
            part.addProperty("temperature", v.get(0).getAsInt());
            part.addProperty("windWarning", v.get(1).getAsInt());
            part.addProperty("weatherSymbol", v.get(2).getAsInt());
            part.addProperty("windDirectionDegrees", v.get(3).getAsInt());
            part.addProperty("snow", v.get(4).getAsInt());
            part.addProperty("windSpeed", v.get(5).getAsInt());
            list.add(part);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return reply;
    }

    private JsonObject destinationForecast(int areaId) {
        JsonObject area = area(areaId);
        JsonObject resort = new JsonObject();
        for (String key : new String[]{"areaMaxHeight", "areaMinHeight", "elevatorsOpen", "elevatorsTotal", "resortOpen"}) {
            resort.addProperty(key, integer(area, key));
        }
        JsonArray locations = new JsonArray();
        double north = -90, south = 90, east = -180, west = 180;
        for (JsonObject location : all("weatherLocations", "areaId", areaId)) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"locationId", "locationType", "name", "elevation", "latitude", "longitude"}) {
                row.add(key, location.get(key));
            }
            row.addProperty("freshSnow", snow(location, 1));
            locations.add(row);
            north = Math.max(north, dbl(location, "latitude"));
            south = Math.min(south, dbl(location, "latitude"));
            east = Math.max(east, dbl(location, "longitude"));
            west = Math.min(west, dbl(location, "longitude"));
        }
        JsonObject bounds = new JsonObject();
        bounds.addProperty("id", integer(area, "mainRegionId"));
        bounds.addProperty("north", north + 0.05);
        bounds.addProperty("south", south - 0.05);
        bounds.addProperty("east", east + 0.05);
        bounds.addProperty("west", west - 0.05);
        JsonObject destination = new JsonObject();
        destination.add("resortData", resort);
        destination.add("snowmapData", snowmapData(bounds, 0));
        destination.add("weatherLocations", locations);
        JsonObject reply = new JsonObject();
        reply.add("destinationForecast", destination);
        return reply;
    }

    // ---------------------------------------------------------------- routes

    private JsonObject route(int routeId) {
        return one("routes", "routeId", routeId);
    }

    private JsonObject routeDetails(int routeId) {
        JsonObject route = copy(route(routeId));
        if (route.has("routeElevation")) {
            JsonArray elevation = new JsonArray();
            for (JsonElement meters : route.getAsJsonArray("routeElevation")) {
                JsonObject sample = new JsonObject();
                sample.add("elevation", meters);
                elevation.add(sample);
            }
            route.add("routeElevation", elevation);
        }
        int count = 0;
        for (JsonObject report : reports) if (integer(report, "routeId") == routeId) count++;
        route.addProperty("reportCount", count);
        return route;
    }

    private JsonObject areaRoutes(int areaId) {
        area(areaId);
        JsonArray routes = new JsonArray();
        for (JsonObject route : all("routes", "areaId", areaId)) routes.add(routeDetails(integer(route, "routeId")));
        JsonArray aerialways = new JsonArray();
        for (JsonObject aerialway : all("aerialways", "areaId", areaId)) aerialways.add(aerialway);
        JsonObject reply = new JsonObject();
        reply.add("routes", routes);
        reply.add("aerialways", aerialways);
        return reply;
    }

    // ---------------------------------------------------------------- reports

    private JsonObject report(int reportId) {
        for (JsonObject report : reports) if (integer(report, "reportId") == reportId) return report;
        throw new NotFound("no report " + reportId);
    }

    private String userName(String userId) {
        JsonObject user = users.get(userId);
        return user == null ? null : str(user, "name");
    }

    /** A report as the app reads it, with likes and comments counted for this device. */
    private JsonObject reportReply(String device, JsonObject report) {
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"reportId", "areaId", "routeId", "userId", "createDate", "reportText",
                "powderAmount", "powderType", "windAmount", "tracksAmount", "shareText"}) {
            reply.add(key, report.get(key));
        }
        int areaId = integer(report, "areaId");
        int routeId = integer(report, "routeId");
        reply.addProperty("areaName", str(area(areaId), "name"));
        reply.addProperty("routeName", routeId != 0 ? str(route(routeId), "name") : null);
        reply.addProperty("userName", userName(str(report, "userId")));
        reply.addProperty("userAvatarUrl", root + "/images/avatar-" + str(report, "userId") + ".png");
        int reportId = integer(report, "reportId");
        reply.addProperty("reportImageUrl", uploads.containsKey("report-" + reportId + ".png")
                ? root + "/uploads/report-" + reportId + ".png" : root + "/images/report-" + reportId + ".png");
        reply.addProperty("shareImage", root + "/images/share-" + reportId + ".png");
        reply.addProperty("shareLink", root + "/reports/" + reportId);

        JsonArray likes = report.getAsJsonArray("likes");
        JsonArray likeList = new JsonArray();
        boolean liked = false;
        for (int i = 0; i < likes.size(); i++) {
            JsonObject like = likes.get(i).getAsJsonObject();
            liked |= str(like, "deviceId").equals(device);
            if (i < MAX_LIKES_SHOWN) {
                JsonObject shown = new JsonObject();
                shown.addProperty("userId", str(like, "userId"));
                shown.addProperty("total", 1);
                likeList.add(shown);
            }
        }
        if (likes.size() > MAX_LIKES_SHOWN) {
            JsonObject more = new JsonObject();
            more.addProperty("userId", "0");
            more.addProperty("total", likes.size() - MAX_LIKES_SHOWN);
            likeList.add(more);
        }
        reply.addProperty("liked", liked ? 1 : 0);
        reply.addProperty("totalLikes", likes.size());
        reply.add("likeList", likeList);

        JsonArray commentList = new JsonArray();
        for (JsonElement stored : report.getAsJsonArray("comments")) {
            JsonObject comment = copy(stored);
            comment.addProperty("userName", userName(str(comment, "userId")));
            commentList.add(comment);
        }
        reply.add("commentList", commentList);
        return reply;
    }

    private JsonObject reportList(String device, Map<String, String> params) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject report : reports) {
            boolean match = true;
            if (params.containsKey("areaId")) match = str(report, "areaId").equals(params.get("areaId"));
            if (params.containsKey("userId")) match &= str(report, "userId").equals(params.get("userId"));
            if (params.containsKey("routeId")) match &= str(report, "routeId").equals(params.get("routeId"));
            if (params.containsKey("mainRegionId")) {
                match &= str(area(integer(report, "areaId")), "mainRegionId").equals(params.get("mainRegionId"));
            }
            if (match) found.add(report);
        }
        found.sort((a, b) -> str(b, "createDate").compareTo(str(a, "createDate")));
        JsonArray list = new JsonArray();
        for (JsonObject report : found) list.add(reportReply(device, report));
        JsonObject reply = new JsonObject();
        reply.add("reportList", list);
        return reply;
    }

    private JsonObject reportWithComments(String device, int reportId) {
        JsonObject reply = new JsonObject();
        reply.add("report", reportReply(device, report(reportId)));
        return reply;
    }

    private JsonObject addReport(Map<String, String> params, Part image) {
        String userId = params.get("userId");
        if (userId == null || !users.containsKey(userId)) throw new NotFound("unknown user");
        int areaId = (int) dbl(params, "areaId");
        area(areaId);
        int routeId = params.containsKey("routeId") ? (int) dbl(params, "routeId") : 0;
        if (routeId != 0) route(routeId);
        JsonObject report = new JsonObject();
        report.addProperty("reportId", ++nextReportId);
        report.addProperty("areaId", areaId);
        report.addProperty("routeId", routeId);
        report.addProperty("userId", userId);
        report.addProperty("createDate", now());
        report.addProperty("reportText", params.getOrDefault("reportText", ""));
        for (String key : new String[]{"powderAmount", "powderType", "windAmount", "tracksAmount"}) {
            report.addProperty(key, (int) dbl(params, key));
        }
        report.addProperty("shareText", params.getOrDefault("shareText", "") + " " + str(area(areaId), "name"));
        report.add("likes", new JsonArray());
        report.add("comments", new JsonArray());
        reports.add(report);
        if (image != null) uploads.put("report-" + nextReportId + ".png", image.body);
        JsonObject reply = reportReply(null, report);
        JsonObject response = new JsonObject();
        for (String key : new String[]{"reportId", "shareImage", "shareText", "shareLink"}) response.add(key, reply.get(key));
        return response;
    }

    private JsonObject addComment(Map<String, String> params) {
        JsonObject report = report((int) dbl(params, "reportId"));
        String userId = params.get("userId");
        String text = params.get("comment");
        if (userId == null || text == null || text.trim().isEmpty()) throw new NotFound("no comment");
        JsonObject comment = new JsonObject();
        comment.addProperty("userId", userId);
        comment.addProperty("comment", text);
        comment.addProperty("createDate", now());
        report.getAsJsonArray("comments").add(comment);
        return ok();
    }

    private JsonObject like(String device, Map<String, String> params, boolean like) {
        JsonObject report = report((int) dbl(params, "reportId"));
        JsonArray likes = report.getAsJsonArray("likes");
        JsonArray kept = new JsonArray();
        for (JsonElement existing : likes) {
            if (!str(existing, "deviceId").equals(device)) kept.add(existing);
        }
        if (like) {
            JsonObject entry = new JsonObject();
            entry.addProperty("deviceId", device);
            entry.addProperty("userId", params.getOrDefault("userId", "0"));
            kept.add(entry);
        } else if (kept.size() == likes.size()) {
            throw new NotFound("not liked");
        }
        report.add("likes", kept);
        return ok();
    }

    private JsonObject flag(Map<String, String> params) {
        int reportId = (int) dbl(params, "reportId");
        report(reportId);
        flags.computeIfAbsent(reportId, k -> new LinkedHashSet<>()).add(params.get("deviceId"));
        JsonObject reply = ok();
        reply.addProperty("flags", flags.get(reportId).size());
        return reply;
    }

    /** The area ids a device has as favorites. */
    public List<String> favoriteIds(String device) {
        return new ArrayList<>(favorites.getOrDefault(device, Collections.emptySet()));
    }

    public boolean hasUser(String userId) {
        return users.containsKey(userId);
    }

    public int likesOf(int reportId) {
        return report(reportId).getAsJsonArray("likes").size();
    }

    public boolean hasUpload(int reportId) {
        return uploads.containsKey("report-" + reportId + ".png");
    }

    /** The main region a device last posted, or null. */
    public String mainRegionOf(String device) {
        Integer mainRegionId = mainRegions.get(device);
        return mainRegionId == null ? null : String.valueOf(mainRegionId);
    }

    /** How many devices flagged the report. */
    public int flagCount(int reportId) {
        return flags.getOrDefault(reportId, Collections.emptySet()).size();
    }

    private JsonObject addUser(String userId, Map<String, String> params) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("name", params.get("name"));
        user.addProperty("email", params.get("email"));
        users.put(userId, user);
        return ok();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"));
        return format.format(new Date());
    }

    // ---------------------------------------------------------------- files

    /** A picture for every image the replies name: one solid colour, made from the name. */
    private void image(HttpExchange exchange, String name) throws IOException {
        boolean photo = name.startsWith("report-") || name.startsWith("share-");
        int width = photo ? 800 : 64;
        int height = photo ? 600 : 48;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(name.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private void upload(HttpExchange exchange, String name) throws IOException {
        byte[] body = uploads.get(name);
        if (body == null) send(exchange, 404, "text/plain", new byte[0]);
        else send(exchange, 200, "image/png", body);
    }

    private void bulletin(HttpExchange exchange, String name) throws IOException {
        String[] idAndType = name.split("\\.");
        JsonObject area = area(Integer.parseInt(idAndType[0]));
        if (!str(area, "bulletin").equals(idAndType[1])) throw new NotFound("no bulletin " + name);
        String text = "Avalanche bulletin " + str(area, "name");
        if (idAndType[1].equals("pdf")) {
            send(exchange, 200, "application/pdf", pdf(text));
        } else {
            send(exchange, 200, "text/html", ("<html><body><h1>" + text + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A one-page PDF with a line of text. */
    private static byte[] pdf(String text) {
        String stream = "BT /F1 18 Tf 50 780 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private void webcamPage(HttpExchange exchange, String[] p) throws IOException {
        JsonObject area = area(Integer.parseInt(p[1]));
        String page = "<html><body><h1>" + str(area, "name") + " " + p[2] + "</h1><img src=\"" + root + "/images/webcam-"
                + p[1] + "-" + p[2] + ".png\"></body></html>";
        send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static class Part {
        String filename;
        String charset;
        byte[] body;

        /** The text in the charset that the part names, UTF-8 when it names none. */
        String text() {
            return new String(body, java.nio.charset.Charset.forName(charset == null ? "UTF-8" : charset));
        }
    }

    /** The parts of a multipart/form-data body, by name; none for any other body. */
    private static Map<String, Part> multipart(HttpExchange exchange) throws IOException {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type == null || !type.startsWith("multipart/form-data")) return parts;
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = section.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = section.substring(0, headersEnd);
            String content = section.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            Part part = new Part();
            java.util.regex.Matcher filename = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            part.filename = filename.find() ? filename.group(1) : null;
            java.util.regex.Matcher charset = java.util.regex.Pattern.compile("charset=\"?([^\";\\s]+)").matcher(headers);
            part.charset = charset.find() ? charset.group(1) : null;
            part.body = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), part);
        }
        return parts;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject copy(JsonElement object) {
        return new JsonParser().parse(object.toString()).getAsJsonObject();
    }

    private static String str(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int integer(JsonElement object, String key) {
        return object.getAsJsonObject().get(key).getAsInt();
    }

    private static double dbl(JsonElement object, String key) {
        return object.getAsJsonObject().get(key).getAsDouble();
    }

    private static double dbl(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null) throw new NotFound("missing " + key);
        return Double.parseDouble(value);
    }
}
