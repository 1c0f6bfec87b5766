// The replacement for the remote data servers the app reaches (the road conditions and route chart
// pages, the incident list, details and area pages), for the tests and the start command. JDK only:
// http on 127.0.0.1:80 and https on 127.0.0.1:443; the app's host names are pointed here with
// -Djdk.net.hosts.file and its certificate trusted with -Djavax.net.ssl.trustStore. Each page is
// computed per request (host, path, posted fields) from the small data set in <dataDir>/data, which
// is read again at every request, so an edit of a data file shows at the next request.
// Content can also change between two requests by the data set alone: "{n}" in a data line is
// replaced by how many times that item (a route's page, an area's list) has been asked for.
// The older version's pages are here too: the highway list and a highway's conditions as plain
// text (www.dot.ca.gov/hq/roadinfo/), the camera list and a camera's information beside them, and
// the incident list and details in the older page layout (cad.chp.ca.gov over plain http).
// The map's feeds too: message signs, camera lists, camera pages with weather, rest area, highway
// information, chain control and closure layers (KML over plain http), and the images and stream
// playlists their items name (one small JPEG of the data set; playlists computed per request).
//
// Usage: java DataServer.java <dataDir> <keystore.jks> [httpPort=80] [httpsPort=443] (password changeit)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DataServer {
    static Path data;
    /** Requests so far per item ("route 88", "TKCC", "hotspots"): the value of "{n}". */
    static final Map<String, Integer> counters = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        data = Path.of(args.length > 0 ? args[0] : "stubs/server", "data");
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(args.length > 1 ? args[1] : "stub.jks")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        int httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpServer http;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        } catch (BindException e) {
            System.out.println("DataServer: port " + httpPort + " or " + httpsPort + " in use, a server is probably up already");
            System.exit(0);
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", DataServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("DataServer: http 127.0.0.1:" + httpPort + ", https 127.0.0.1:" + httpsPort + ", data " + data);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        Map<String, String> form = form(exchange);
        int status = 200;
        Object page;
        String path = exchange.getRequestURI().getPath();
        try {
            page = switch (host + path) {
                case "roads.dot.ca.gov/roadscell.php" -> conditions(form.get("roadnumber"));
                case "cwwp2.dot.ca.gov/documentation/route-chart.htm" -> routeChart();
                case "cad.chp.ca.gov/Traffic.aspx" -> exchange instanceof HttpsExchange ? traffic(form) : oldTraffic(form);
                case "m.chp.ca.gov/CityList.aspx" -> cityList();
                case "www.dot.ca.gov/hq/roadinfo/hwytables.htm" -> highwayTables();
                case "www.dot.ca.gov/hq/roadinfo/cameras.htm" -> cameraTables();
                default -> host.equals("www.dot.ca.gov") && path.startsWith("/hq/roadinfo/") ? roadInfo(path.substring(13))
                        : map((exchange instanceof HttpsExchange ? "https://" : "http://") + host + path);
            };
            if (page == null) {
                status = 404;
                page = "<html><body><h1>404 Not Found</h1></body></html>\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            page = "<html><body><h1>500 Internal Server Error</h1></body></html>\n";
        }
        byte[] body = page instanceof byte[] bytes ? bytes : ((String) page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", page instanceof byte[] ? "image/jpeg" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query and the url-encoded body together. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The data lines of a file (no blank or # lines), split at "|". */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.trim().split("\\s*\\|\\s*", -1));
            }
        }
        return rows;
    }

    /** Route number -> name ("I-5", "SR-7") for every route on the chart. */
    static Map<Integer, String> routes() throws IOException {
        Map<Integer, String> routes = new TreeMap<>();
        for (String line : Files.readAllLines(data.resolve("routes.txt"))) {
            String[] words = line.trim().split("\\s+");
            for (int i = 1; i < words.length && !line.startsWith("#"); i++) {
                routes.put(Integer.parseInt(words[i]), words[0] + "-" + words[i]);
            }
        }
        return routes;
    }

    static String[] fill(String[] row, String n) {
        String[] filled = row.clone();
        for (int i = 0; i < filled.length; i++) {
            filled[i] = filled[i].replace("{n}", n);
        }
        return filled;
    }

    static int count(String item) {
        return counters.merge(item, 1, Integer::sum);
    }

    /** The route's data lines (or the "*" lines), "{n}" filled in with its count of requests. */
    static List<String[]> conditionLines(int route) throws IOException {
        List<String[]> rows = feed("conditions.txt", "route " + route);
        List<String[]> lines = rows.stream().filter(row -> row[0].equals(String.valueOf(route))).toList();
        return lines.isEmpty() ? rows.stream().filter(row -> row[0].equals("*")).toList() : lines;
    }

    /** POST roadnumber=n: one section per data line of that route, read line by line by the app. */
    static String conditions(String roadNumber) throws IOException {
        StringBuilder page = new StringBuilder("<html><head><title>Highway Conditions</title></head><body>\n");
        if (roadNumber == null || !roadNumber.matches("\\d{1,3}")) {
            return page.append("Please enter a highway number.\n</body></html>\n").toString();
        }
        int route = Integer.parseInt(roadNumber);
        List<String[]> lines = conditionLines(route);
        page.append("<p><strong>").append(routeName(route).replace('-', ' ')).append("</strong><br />\n");
        for (int i = 0; i < lines.size(); i++) {
            page.append(i == 0 ? "" : "<p>\n").append("[").append(lines.get(i)[1]).append("]<br />\n")
                    .append(lines.get(i)[2]).append("\n</p>\n");
        }
        // "As of" is the data file's last edit, so the page stays the same until an edit (or a "{n}").
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' hh:mm a", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        Date asOf = new Date(Files.getLastModifiedTime(data.resolve("conditions.txt")).toMillis());
        return page.append("This highway information is the latest reported as of ").append(format.format(asOf))
                .append(".\n</body></html>\n").toString();
    }

    /** The chart the app scrapes for ">number<" cells, each followed by a plain name cell. */
    static String routeChart() throws IOException {
        StringBuilder page = new StringBuilder("<html><head><title>Route Chart</title></head><body>\n<table>\n")
                .append("<tr><th>Route</th><th>Name</th></tr>\n");
        routes().forEach((route, name) -> page.append("<tr><td>" + route + "</td><td>" + name + "</td></tr>\n"));
        return page.append("</table>\n</body></html>\n").toString();
    }

    /**
     * Traffic.aspx: ddlComCenter=code gives that area's list, ddlSearches=2 the hot spots list (an
     * unknown code or search gives no rows); __EVENTTARGET=gvIncidents with __EVENTARGUMENT=Select$i
     * and the echoed __VIEWSTATE gives the details of row i of that list.
     */
    static String traffic(Map<String, String> form) throws IOException {
        List<String[]> list = new ArrayList<>();
        StringBuilder page = new StringBuilder();
        String[] row = trafficPage(form, list, page);
        if (row != null) {
            page.append(String.format("<span id=\"lblLatLon\"><a href=\"https://maps.example/?q=%s\">%s</a></span>\n</div>\n",
                    row[7].replace(' ', ','), row[7]));
            page.append("<table>\n<tr><td colspan=\"3\">Detail Information</td></tr>\n");
            int line = 0;
            for (String entry : row[9].split(";")) {
                String[] timeText = entry.split("=", 2);
                page.append(timeText.length < 2 ? "<tr><td colspan=\"3\">" + entry + "</td></tr>\n"
                        : "<tr><td nowrap=\"nowrap\">" + timeText[0] + "</td><td>" + ++line + "</td><td>" + timeText[1] + "</td></tr>\n");
            }
            return page.append("</table>\n</form></body></html>\n").toString();
        }
        page.append("<span id=\"lblCount\">Number of Incidents: " + list.size() + "</span>\n<table id=\"gvIncidents\">\n")
                .append("<tr><th></th><th>No.</th><th>Time</th><th>Type</th><th>Location</th><th>Location Desc.</th><th>Area</th></tr>\n");
        for (int i = 0; i < list.size(); i++) {
            row = list.get(i);
            page.append(String.format("<tr><td><a href=\"javascript:__doPostBack('gvIncidents','Select$%d')\">Details</a></td><td>%s</td>"
                    + "<td nowrap=\"nowrap\">%s</td><td>%s</td><td>%s</td><td>%s</td><td>%s</td></tr>\n",
                    i, row[1], row[2], row[3], row[4], row[5], row[6]));
        }
        return page.append("</table>\n</form></body></html>\n").toString();
    }

    /**
     * Fills list with the asked-for incidents and starts their page, up to the view state and, for the
     * row asked for, the details header both layouts share (its div left open): returns that row or null.
     */
    static String[] trafficPage(Map<String, String> form, List<String[]> list, StringBuilder page) throws IOException {
        String code = form.get("ddlComCenter");
        String item = code != null ? code : "2".equals(form.get("ddlSearches")) ? "hotspots" : "";
        String n = String.valueOf(selected(form, null) >= 0 ? counters.getOrDefault(item, 0) : count(item));
        for (String[] row : rows("incidents.txt")) {
            if (row[0].equals(item) || item.equals("hotspots") && row[8].equals("hot")) {
                list.add(fill(row, n));
            }
        }
        String viewState = Base64.getEncoder().encodeToString((item + "|" + list.size() + "|" + n).getBytes(StandardCharsets.UTF_8));
        page.append("<html><head><title>Traffic Incidents</title></head><body>\n")
                .append("<form method=\"post\" action=\"./Traffic.aspx\" id=\"form1\">\n")
                .append("<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + viewState + "\" />\n");
        int index = selected(form, list);
        if (index < 0) {
            return null;
        }
        String[] row = list.get(index);
        page.append(String.format("<div id=\"pnlDetailsHeader\">\n<span id=\"lblIncident\">%s</span>\n<span id=\"lblType\">%s</span>\n"
                + "<span id=\"lblLocation\">%s</span>\n<span id=\"lblLocationDesc\">%s</span>\n", row[1], row[3], row[4], row[5]));
        return row;
    }

    /**
     * The row asked for with __EVENTTARGET=gvIncidents, __EVENTARGUMENT=Select$i and an echoed
     * __VIEWSTATE, or -1 (with list null: whether a row is asked for at all).
     */
    static int selected(Map<String, String> form, List<String[]> list) {
        String argument = form.getOrDefault("__EVENTARGUMENT", "");
        if (!"gvIncidents".equals(form.get("__EVENTTARGET")) || !argument.matches("Select\\$\\d+")) {
            return -1;
        }
        int index = Integer.parseInt(argument.substring(7));
        return list == null ? 0 : index < list.size() && !form.getOrDefault("__VIEWSTATE", "").isEmpty() ? index : -1;
    }

    /**
     * Traffic.aspx in the older layout (over http): the list has the incident number in the nowrap
     * cell and then plain cells time, location, area, type; the details have pnlDetailsHeader, then
     * pnlDetailInfo's table of rows "number, time (colspan 6)" and text rows (colspan 8).
     */
    static String oldTraffic(Map<String, String> form) throws IOException {
        List<String[]> list = new ArrayList<>();
        StringBuilder page = new StringBuilder();
        String[] row = trafficPage(form, list, page);
        if (row != null) {
            page.append("</div>\n<div id=\"pnlDetailInfo\">\n<table>\n<tr><td colspan=\"8\">Detail Information</td></tr>\n");
            int line = 0;
            for (String entry : row[9].split(";")) {
                String[] timeText = entry.split("=", 2);
                page.append(timeText.length < 2 ? "" : "<tr><td>" + ++line + "</td><td colspan=\"6\">" + timeText[0] + "</td></tr>\n")
                        .append("<tr><td colspan=\"8\">" + timeText[timeText.length - 1] + "</td></tr>\n");
            }
            return page.append("</table>\n</div>\n</form></body></html>\n").toString();
        }
        page.append("<table id=\"gvIncidents\">\n<tr><th></th><th>No.</th><th>Time</th><th>Location</th><th>Area</th><th>Type</th></tr>\n");
        for (int i = 0; i < list.size(); i++) {
            row = list.get(i);
            page.append(String.format("<tr><td><a href=\"javascript:__doPostBack('gvIncidents','Select$%d')\">Details</a></td>"
                    + "<td nowrap=\"nowrap\">%s</td><td>%s</td><td>%s</td><td>%s</td><td>%s</td></tr>\n", i, row[1], row[2], row[4], row[6], row[3]));
        }
        return page.append("</table>\n</form></body></html>\n").toString();
    }

    /** The route's name on the chart ("I-5"), or a state route's. */
    static String routeName(int route) throws IOException {
        return routes().getOrDefault(route, "SR-" + route);
    }

    /** A link per route on the chart, the name as its text: "<a href="i5">I-5</a>". */
    static String highwayTables() throws IOException {
        StringBuilder page = new StringBuilder("<html><head><title>Highway Information</title></head><body>\n")
                .append("<h1>Current Highway Information</h1>\n<table>\n");
        for (String name : routes().values()) {
            page.append("<tr><td><a href=\"" + key(name) + "\">" + name + "</a></td></tr>\n");
        }
        return page.append("</table>\n<!-- footer -->\n</body></html>\n").toString();
    }

    /** A link per camera, its name as the text. */
    static String cameraTables() throws IOException {
        StringBuilder page = new StringBuilder("<html><head><title>Camera Information</title></head><body>\n")
                .append("<h1>Current Camera Information</h1>\n<table>\n");
        for (String[] camera : rows("cameras.txt")) {
            page.append("<tr><td><a href=\"cameras/" + key(camera[0]).replace(" ", "%20") + "\">" + camera[0] + "</a></td></tr>\n");
        }
        return page.append("</table>\n<!-- footer -->\n</body></html>\n").toString();
    }

    /** The key of a name in the page addresses: no hyphens, lower case ("US-101" -> "us101"). */
    static String key(String name) {
        return name.replace("-", "").toLowerCase(Locale.US);
    }

    /**
     * Plain text under /hq/roadinfo/: "cameras/" + a camera's key gives its information lines, a
     * route's key ("i5", "us101") its conditions, the heading and one "[region]" paragraph per
     * data line of that route (or the "*" lines).
     */
    static String roadInfo(String key) throws IOException {
        if (key.startsWith("cameras/")) {
            for (String[] camera : rows("cameras.txt")) {
                if (key(camera[0]).equals(key.substring(8))) {
                    return String.join("\n", fill(camera, String.valueOf(count("camera " + camera[0])))[1].split(";")) + "\n";
                }
            }
            return null;
        }
        if (!key.matches("[a-z]+\\d{1,3}") || !key(routeName(Integer.parseInt(key.replaceAll("\\D", "")))).equals(key)) {
            return null;
        }
        int route = Integer.parseInt(key.replaceAll("\\D", ""));
        StringBuilder text = new StringBuilder(routeName(route).replace('-', ' ')).append("\n");
        for (String[] line : conditionLines(route)) {
            text.append("[").append(line[1]).append("]\n").append(line[2]).append("\n\n");
        }
        return text.toString();
    }

    /** Every area with its number of incidents, "Name (n)", linked to incident.aspx. */
    static String cityList() throws IOException {
        StringBuilder page = new StringBuilder("<html><head><title>Traffic Incidents by Area</title></head><body>\n<ul>\n");
        List<String[]> incidents = rows("incidents.txt");
        for (String[] area : rows("areas.txt")) {
            long count = incidents.stream().filter(row -> row[0].equals(area[0])).count();
            page.append("<li><a href=\"incident.aspx?cc=" + area[0] + "\">" + area[1] + " (" + count + ")</a></li>\n");
        }
        return page.append("</ul>\n</body></html>\n").toString();
    }

    /**
     * The map's feeds by URL (scheme, host, decoded path): the KML layers over http only, the rest over
     * https only but the camera pages, which the list names with http. Null for an unknown URL.
     */
    static Object map(String url) throws IOException {
        String path = url.replaceFirst("^https?://[^/]+", "");
        String file = path.substring(path.lastIndexOf('/') + 1);
        String page = switch (url) {
            case "https://cwwp2.dot.ca.gov/vm/iframemap.htm" -> iframeMap();
            case "https://nvroads.com/services/CameraProxy.svc/cameras/tours/All NDOT/xml" -> nvCameras();
            case "https://www.tripcheck.com/Scripts/map/data/cctvinventory.js" -> orCameras();
            case "https://nvroads.com/services/MapServiceProxy.asmx/GetDMSsXML" -> nvSigns();
            case "https://maps-data.example/travelphotos" -> travelPhotos();
            default -> null;
        };
        if (page != null) {
            return page;
        }
        if (url.matches("http://quickmap\\.dot\\.ca\\.gov/data/(srra|chin|cc|lcs2way)\\.kml")) {
            return kml(file.substring(0, file.length() - 4));
        }
        if (url.matches("https://cwwp2\\.dot\\.ca\\.gov/data/d\\d+/cms/cmsStatusD\\d\\d\\.json")) {
            int district = Integer.parseInt(path.substring(7, path.indexOf("/cms")));
            return district >= 1 && district <= 12 && file.equals(String.format("cmsStatusD%02d.json", district)) ? cms(district) : null;
        }
        if (url.equals("https://cwwp2.dot.ca.gov/vm/js/cctvLocations" + LocalDate.now() + ".js")) {
            return cctvList();
        }
        if (url.matches("https?://cwwp2\\.dot\\.ca\\.gov/vm/loc/d\\d+/\\w+\\.htm|https://cwwp2\\.dot\\.ca\\.gov/vm/wx/\\w+\\.js")) {
            return camera(path);
        }
        if ((file.endsWith(".jpg") || file.endsWith(".m3u8")) && named(url)) {
            int n = count(url);
            return file.endsWith(".jpg") ? Files.readAllBytes(data.resolve("camera.jpg"))
                    : "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + n + "\n#EXTINF:2.0,\n"
                    + file.replace(".m3u8", "_" + n + ".ts") + "\n";
        }
        return null;
    }

    /** A data file's lines, "{n}" filled in with how many times that item (a feed, a route) has been asked for. */
    static List<String[]> feed(String file, String item) throws IOException {
        String n = String.valueOf(count(item));
        return rows(file).stream().map(row -> fill(row, n)).toList();
    }

    /** A JSON string. */
    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Text in XML, "&" escaped (the KML and camera names). */
    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    /** A message phase's three lines ("phase1", "A;B" -> "phase1":{"phase1Line1":"A",...,"phase1Line3":""}). */
    static String phase(String phase, String lines) {
        String[] line = (lines + ";;").split(";", -1);
        return String.format("\"%s\":{\"%sLine1\":%s,\"%sLine2\":%s,\"%sLine3\":%s}",
                phase, phase, json(line[0]), phase, json(line[1]), phase, json(line[2]));
    }

    /** cmsStatusD<dd>.json: {"data":[{"cms":{...}}, ...]} with the district's signs, one a line. */
    static String cms(int district) throws IOException {
        StringJoiner signs = new StringJoiner(",\n", "{\"data\":[\n", "\n]}\n");
        for (String[] sign : feed("cms.txt", "cms d" + district)) {
            if (sign[0].equals(String.valueOf(district))) {
                signs.add(String.format("{\"cms\":{\"inService\":%s,\"location\":{\"locationName\":%s,\"latitude\":%s,\"longitude\":%s,"
                        + "\"direction\":%s,\"route\":%s,\"nearbyPlace\":%s,\"county\":%s,\"elevation\":%s},\"message\":{%s,%s,"
                        + "\"messageTimestamp\":{\"messageDate\":%s,\"messageTime\":%s}}}}", json(sign[2]), json(sign[1]), json(sign[3]),
                        json(sign[4]), json(sign[5]), json(sign[6]), json(sign[7]), json(sign[8]), json(sign[9]),
                        phase("phase1", sign[10]), phase("phase2", sign[11]), json(sign[12]), json(sign[13])));
            }
        }
        return signs.toString();
    }

    /** Today's camera list: cctv<i>='0|page|longitude|latitude|name|'; a camera a line. */
    static String cctvList() throws IOException {
        StringBuilder js = new StringBuilder("var cctvLocations = [];\n");
        List<String[]> cameras = feed("cctv.txt", "cctv list");
        for (int i = 0; i < cameras.size(); i++) {
            String[] camera = cameras.get(i);
            js.append(String.format("cctv%d='0|http://cwwp2.dot.ca.gov/vm/loc/d%s/%s.htm|%s|%s|%s|';\n",
                    i, camera[0], camera[1], camera[4], camera[3], camera[2]));
        }
        return js.toString();
    }

    /** The camera map page, naming today's list in a script tag's src="...". */
    static String iframeMap() {
        return "<!DOCTYPE HTML>\n<html><head><title>Camera Map</title>\n<script type=\"text/javascript\" src=\"https://cwwp2.dot.ca.gov/vm/js/cctvLocations"
                + LocalDate.now() + ".js\"></script>\n</head><body><div id=\"map\"></div></body></html>\n";
    }

    /**
     * A camera's page (vm/loc/d<district>/<id>.htm: the weather script tag first, then posterURL and,
     * with a stream, sourceURL) or its weather (vm/wx/<id>.js: unquoted keys, quoted values).
     */
    static String camera(String path) throws IOException {
        String[] keys = {"temperatureHigh", "periodName0", "weatherSummary0", "temperatureLow", "periodName1", "weatherSummary1",
            "sunrise", "sunset", "elevation"};
        for (String[] camera : feed("cctv.txt", path)) {
            if (path.equals("/vm/loc/d" + camera[0] + "/" + camera[1] + ".htm")) {
                return "<html><head><title>" + escape(camera[2]) + "</title>\n<script type=\"text/javascript\" src=\"https://cwwp2.dot.ca.gov/vm/wx/"
                        + camera[1] + ".js\"></script>\n</head><body>\n<h1>" + escape(camera[2]) + "</h1>\n<script type=\"text/javascript\">\n"
                        + "var posterURL = \"" + camera[5] + "\";\n" + (camera[6].isEmpty() ? "" : "var sourceURL = \"" + camera[6] + "\";\n")
                        + "</script>\n</body></html>\n";
            }
            if (path.equals("/vm/wx/" + camera[1] + ".js")) {
                SimpleDateFormat date = new SimpleDateFormat("M/d/yyyy", Locale.US);
                SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
                date.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
                time.setTimeZone(date.getTimeZone());
                Date asOf = new Date(Files.getLastModifiedTime(data.resolve("cctv.txt")).toMillis());
                StringBuilder js = new StringBuilder("var localDate = \"" + date.format(asOf) + "\";\nvar localTime = \"" + time.format(asOf) + "\";\n");
                for (int i = 0; i < keys.length; i++) {
                    js.append("var ").append(keys[i]).append(" = \"").append(camera[7 + i]).append("\";\n");
                }
                return js.toString();
            }
        }
        return null;
    }

    /** The Nevada cameras as XML; Location's Lat and Lon with no white space between the tags. */
    static String nvCameras() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfCamera>\n");
        for (String[] camera : feed("nv_cameras.txt", "nv cameras")) {
            xml.append(String.format("<Camera><Name>%s</Name><StreamingURL>%s</StreamingURL><FullImageURL>%s</FullImageURL>"
                    + "<Location><Lat>%s</Lat><Lon>%s</Lon></Location></Camera>\n", escape(camera[0]), camera[3], camera[4], camera[1], camera[2]));
        }
        return xml.append("</ArrayOfCamera>\n").toString();
    }

    /** The Oregon cameras: "attributes" records, keys filename, latitude, longitude, title (left out for a row without one), id in that order. */
    static String orCameras() throws IOException {
        StringJoiner js = new StringJoiner(",\n", "var cctvInventory = {\"features\":[\n", "\n]};\n");
        List<String[]> cameras = feed("or_cameras.txt", "or cameras");
        for (int id = 1; id <= cameras.size(); id++) {
            String[] camera = cameras.get(id - 1);
            js.add(String.format("{\"attributes\":{\"filename\":%s,\"latitude\":%s,\"longitude\":%s%s,\"id\":%d}}",
                    json(camera[0]), camera[1], camera[2], camera.length > 3 ? ",\"title\":" + json(camera[3]) : "", id));
        }
        return js.toString();
    }

    /** The Nevada message signs: the DMS markup entity-escaped inside one string element, quotes literal. */
    static String nvSigns() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string>&lt;DMSs&gt;");
        for (String[] sign : feed("nv_signs.txt", "nv signs")) {
            xml.append(String.format("&lt;DMS Description=\"%s\" CurrentMessage=\"%s\" LastUpdate=\"%s\"&gt;&lt;lat&gt;%s&lt;/lat&gt;"
                    + "&lt;lon&gt;%s&lt;/lon&gt;&lt;/DMS&gt;", sign[0], sign[1], sign[2], sign[3], sign[4]));
        }
        return xml.append("&lt;/DMSs&gt;</string>\n").toString();
    }

    /** A KML layer: a Placemark a line (CDATA description, styleUrl when given); no name after the last. */
    static String kml(String layer) throws IOException {
        StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">"
                + "<Document><name>" + layer + "</name>\n");
        for (String[] mark : feed("quickmap.txt", layer + ".kml")) {
            if (mark[0].equals(layer)) {
                kml.append("<Placemark><name>" + escape(mark[1]) + "</name><description><![CDATA[" + mark[5] + "]]></description>"
                        + (mark[2].isEmpty() ? "" : "<styleUrl>" + mark[2] + "</styleUrl>")
                        + "<Point><coordinates>" + mark[3] + "," + mark[4] + ",0</coordinates></Point></Placemark>\n");
            }
        }
        return kml.append("</Document></kml>\n").toString();
    }

    /** The travel cameras: "lat|long|name|url" lines after the "#LAT|LONG" one, joined by "</div><div>". */
    static String travelPhotos() throws IOException {
        StringBuilder page = new StringBuilder("<html><head><title>Travel Photos</title></head><body>\n<div>#LAT|LONG|NAME|URL");
        for (String[] camera : feed("travel_photos.txt", "travel photos")) {
            page.append("</div><div>").append(String.join("|", camera));
        }
        return page.append("</div>\n</body></html>\n").toString();
    }

    /** Whether a camera data file names this image or stream (an Oregon file name under its prefix). */
    static boolean named(String url) throws IOException {
        for (String file : List.of("cctv.txt", "nv_cameras.txt", "or_cameras.txt", "travel_photos.txt")) {
            for (String[] row : rows(file)) {
                for (String cell : row) {
                    if (url.equals(cell) || url.equals("https://tripcheck.com/RoadCams/cams/" + cell)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
