/*
 * Stand-in for the guide's content server, which can't be had here: a plain HTTP server on this
 * machine's loopback that answers from the files of the folder it is given.
 *   <folder>/maps/<cityId>.mbtiles    the city's map file; its metadata table holds its version
 *   <folder>/maps/<cityId>/<tileId>   a map tile, sent as Base64 to whoever asks for missing tiles
 *   <folder>/images/<name>            a picture
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=contentserver.ContentServer -Dexec.args="<folder> [port]"
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

/**
 * Answers every request in handle on the one context "/", picking a branch by path; the
 * constructor binds and starts the server at once, so building an instance begins serving and stop
 * ends it.
 */
public class ContentServer implements HttpHandler {
    /** The port that the app's strings.xml names. */
    public static final int PORT = 8089;

    private final File folder;
    private final HttpServer server;
    /**
     * Volatile so that a thread calling pings() sees counts that the server's handler thread
     * wrote.
     */
    private volatile int pings = 0;

    public ContentServer(File folder, int port) throws IOException {
        this.folder = folder;
        // The loopback address keeps connections to this machine; a backlog of 0 lets the system
        // choose its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many times the app has said that a map has all its tiles. */
    public int pings() {
        return pings;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            // Branches are tried in order and anything unmatched gets 404; the \d+ patterns accept
            // only numeric city ids, so "/maps/12.mbtiles" matches but "/maps/ab.mbtiles" falls
            // through.
            if (path.equals("/ping")) {
                pings++;
                send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                // substring(8) drops the eight characters of "/images/", so "/images/a.png" reads
                // images/a.png under the folder; sendFile then checks that the file lies inside
                // the folder.
                sendFile(exchange, new File(folder, "images/" + path.substring(8)));
            } else if (path.matches("/maps/\\d+\\.mbtiles")) {
                // Dropping the leading slash makes "/maps/12.mbtiles" the relative path
                // maps/12.mbtiles.
                sendFile(exchange, new File(folder, path.substring(1)));
            } else if (path.matches("/maps/\\d+/version")) {
                // Splitting "/maps/12/version" on "/" gives "", "maps", "12", "version", so index
                // 2 is the city id.
                sendVersion(exchange, path.split("/")[2]);
            } else if (path.matches("/maps/\\d+/tiles")) {
                sendTiles(exchange, path.split("/")[2], exchange.getRequestURI().getRawQuery());
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (SQLException e) {
            // SQL failures from sendVersion become a 500 whose body is the message; String.valueOf
            // turns a null message into "null".
            send(exchange, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendVersion(HttpExchange exchange, String cityId) throws IOException, SQLException {
        File map = new File(folder, "maps/" + cityId + ".mbtiles");
        // A missing map gets 404 before any database connection is opened.
        if (!map.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String version;
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + map.getPath());
             PreparedStatement query = db.prepareStatement("SELECT value FROM metadata WHERE name = ?")) {
            query.setString(1, "version");
            ResultSet row = query.executeQuery();
            // With no version row the version counts as "0".
            version = row.next() ? row.getString(1) : "0";
        }
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/maps/" + cityId + ".mbtiles";
        // Trimming first lets a stored " 3 " give the number 3 in {"version": 3, "url": ...}.
        String json = "{\"version\": " + Integer.parseInt(version.trim()) + ", \"url\": \"" + url + "\"}";
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON array of one object a tile, its id to its Base64 data; tiles the folder lacks are left out. */
    private void sendTiles(HttpExchange exchange, String cityId, String query) throws IOException {
        StringBuilder json = new StringBuilder("[");
        // A request without a query loops over nothing and gets "[]".
        for (String param : query == null ? new String[0] : query.split("&")) {
            // Limit 2 keeps any further "=" in the value; only keys decoding to "tile_id[]" count,
            // so "tile_id%5B%5D=x" asks for tile x.
            String[] pair = param.split("=", 2);
            if (pair.length < 2 || !URLDecoder.decode(pair[0], StandardCharsets.UTF_8).equals("tile_id[]")) {
                continue;
            }
            String tileId = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
            File tile = new File(folder, "maps/" + cityId + "/" + tileId);
            // Ids holding "/" are skipped, so only files directly in the city's tile folder are
            // read.
            if (tileId.contains("/") || !tile.isFile()) {
                continue;
            }
            // The separator goes in only once something follows "["; backslashes and quotes in the
            // id are escaped to keep the JSON key valid, while Base64 needs no escaping.
            json.append(json.length() > 1 ? ", " : "").append("{\"").append(tileId.replace("\\", "\\\\").replace("\"", "\\\""))
                .append("\": \"").append(Base64.getEncoder().encodeToString(Files.readAllBytes(tile.toPath()))).append("\"}");
        }
        send(exchange, 200, json.append("]").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        // Comparing canonical paths with a trailing separator keeps reads inside the folder and
        // stops a sibling such as "folder2" from passing.
        if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpExchange there is no body; 0 would mean chunked encoding.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ContentServer <folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        new ContentServer(new File(args[0]).getAbsoluteFile(), port);
        System.out.println("Content server: serving " + args[0] + " on http://localhost:" + port + "/");
    }
}
