/*
 * Stand-in for the promo server, whose addresses in SdkProperties can't be reached here. It is a
 * small working replacement built on the JDK alone: it keeps sessions, serves the catalogue,
 * theme and interstitials in the files beside it, records tracking events and serves the images
 * in images/. Run: java PromoServer.java <address> <port> <data folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PromoServer {
    static final int OK = 0;
    static final int UNKNOWN_GAME = 101;
    static final int INVALID_SESSION = 102;
    static final int UNKNOWN_LOCATION = 103;

    final Path data;
    final String imageBase;
    final Map<String, String> sessions = new ConcurrentHashMap<>(); // session token -> game id
    final List<String[]> games;
    final List<String[]> locations;
    final Properties theme = new Properties();

    PromoServer(Path data, String imageBase) throws IOException {
        this.data = data;
        this.imageBase = imageBase;
        games = readTable("games.tsv");
        locations = readTable("locations.tsv");
        try (InputStream in = Files.newInputStream(data.resolve("theme.properties"))) {
            theme.load(in);
        }
    }

    public static void main(String[] args) throws IOException {
        String address = args[0];
        int port = Integer.parseInt(args[1]);
        PromoServer server = new PromoServer(Path.of(args[2]), "http://" + address + ":" + port + "/img/");
        HttpServer http = HttpServer.create(new InetSocketAddress(address, port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("promo server on http://" + address + ":" + port + "/");
    }

    /** Rows of a tab-separated file, the header line and blank lines left out. */
    List<String[]> readTable(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(name))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (method.equals("GET") && path.startsWith("/img/")) {
                serveImage(exchange, path.substring("/img/".length()));
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply;
            switch (method + " " + path) {
                case "POST /v1/init": reply = init(body); break;
                case "POST /v1/moregame": reply = moreGame(body); break;
                case "POST /v1/interstitial": reply = interstitial(body); break;
                case "POST /v1/tracking": reply = tracking(body); break;
                default:
                    send(exchange, method, path, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, method, path, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, method, path, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    void send(HttpExchange exchange, String method, String path, int code, String type, byte[] content) throws IOException {
        String status = type.equals("application/json") ? " " + new String(content, StandardCharsets.UTF_8).replaceAll(",\"data\".*", "}") : "";
        System.out.println(method + " " + path + " " + code + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    void serveImage(HttpExchange exchange, String name) throws IOException {
        Path file = data.resolve("images").resolve(name);
        if (!name.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(file)) {
            send(exchange, "GET", "/img/" + name, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, "GET", "/img/" + name, 200, "image/png", Files.readAllBytes(file));
    }

    String init(String body) {
        String gameId = field(body, "gameId");
        if (findRow(games, gameId) == null) {
            return error(UNKNOWN_GAME, "unknown game id: " + gameId);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, gameId);
        return ok("{\"sessionToken\":" + quote(token) + "}");
    }

    String moreGame(String body) {
        String gameId = sessions.get(String.valueOf(field(body, "sessionToken")));
        if (gameId == null) {
            return error(INVALID_SESSION, "session is no longer valid");
        }
        StringBuilder list = new StringBuilder();
        for (String[] game : games) {
            if (game[0].equals(gameId)) {
                continue;
            }
            // gameId, name, desc, icon, banner, deepLinkUrl, storeUrl, alternativeUrl
            list.append(list.length() == 0 ? "" : ",")
                    .append("{\"gameId\":").append(quote(game[0]))
                    .append(",\"name\":").append(quote(game[1]))
                    .append(",\"desc\":").append(quote(game[2]))
                    .append(",\"iconUrl\":").append(quote(imageBase + game[3]))
                    .append(",\"bannerUrl\":").append(quote(imageBase + game[4]))
                    .append(optional("deepLinkUrl", game[5]))
                    .append(optional("storeUrl", game[6]))
                    .append(optional("alternativeUrl", game[7]))
                    .append("}");
        }
        String themeJson = "{\"closeBtnUrl\":" + quote(imageBase + theme.getProperty("closeBtn"))
                + ",\"headerImgL\":" + quote(imageBase + theme.getProperty("headerL"))
                + ",\"headerImgP\":" + quote(imageBase + theme.getProperty("headerP"))
                + ",\"contentColor\":[" + theme.getProperty("contentColor") + "]}";
        return ok("{\"theme\":" + themeJson + ",\"gameList\":[" + list + "]}");
    }

    String interstitial(String body) {
        if (!sessions.containsKey(String.valueOf(field(body, "sessionToken")))) {
            return error(INVALID_SESSION, "session is no longer valid");
        }
        String locationKey = field(body, "locationKey");
        String[] location = findRow(locations, locationKey);
        if (location == null) {
            return error(UNKNOWN_LOCATION, "unknown location: " + locationKey);
        }
        // location, id, close, frameP, frameL, contentP, contentL, actionBtnUrl,
        // actionBtnAlternativeUrl, portraitPosition, landscapePosition
        return ok("{\"id\":" + quote(location[1])
                + ",\"closeBtnImgUrl\":" + quote(imageBase + location[2])
                + ",\"frameImgUrlP\":" + quote(imageBase + location[3])
                + ",\"frameImgUrlL\":" + quote(imageBase + location[4])
                + ",\"contentImgUrlP\":" + quote(imageBase + location[5])
                + ",\"contentImgUrlL\":" + quote(imageBase + location[6])
                + optional("actionBtnUrl", location[7])
                + optional("actionBtnAlternativeUrl", location[8])
                + ",\"portraitPosition\":" + location[9]
                + ",\"landscapePosition\":" + location[10] + "}");
    }

    String tracking(String body) {
        String gameId = sessions.get(String.valueOf(field(body, "sessionToken")));
        if (gameId == null) {
            return error(INVALID_SESSION, "session is no longer valid");
        }
        System.out.println("event game=" + gameId + " type=" + field(body, "type") + " action=" + field(body, "action") + " " + body);
        return ok("{}");
    }

    static String[] findRow(List<String[]> rows, String key) {
        for (String[] row : rows) {
            if (row[0].equals(key)) {
                return row;
            }
        }
        return null;
    }

    /** The value of a string field in the SDK's request bodies, or null when it is missing. */
    static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    static String optional(String name, String value) {
        return value.isEmpty() ? "" : ",\"" + name + "\":" + quote(value);
    }

    static String ok(String data) {
        return "{\"status\":" + OK + ",\"data\":" + data + "}";
    }

    static String error(int status, String message) {
        return "{\"status\":" + status + ",\"data\":" + quote(message) + "}";
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
