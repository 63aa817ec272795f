// Stands in for the app's HTTP API server (the calls of unnamed.StarApiService), answering from api-data.json.
package starapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's API calls from a JSON data file (the star.api.data property, else a default
 * path) over an HTTP server bound to loopback, where port 0 lets the system choose and url reports
 * the chosen port. handle routes by path: /node, /product and /ad copy sections of the data,
 * /server builds an OpenVPN config for the node whose strNo matches nodeId, and /location matches
 * by IP. /price, /log and /ad append to synchronized lists that tests read. params decodes both
 * query strings and form bodies; any other path gets 404 with an empty JSON object.
 */
public class StarApiServer {
    public final List<Map<String, String>> prices = Collections.synchronizedList(new ArrayList<>());
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    /** The referrer of each ad-config request. */
    public final List<String> referrers = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer http;

    private StarApiServer(int port) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("star.api.data", "stubs/starapi/api-data.json")))) {
            data = gson.fromJson(r, JsonObject.class);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StarApiServer start(int port) {
        try {
            return new StarApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        JsonObject out = new JsonObject();
        int status = 200;
        switch (ex.getRequestURI().getPath()) {
            case "/node":
                out.addProperty("ship", "200");
                out.add("information", data.get("nodes"));
                break;
            case "/server":
                server(q.get("nodeId"), q.get("protocol"), out);
                break;
            case "/product":
                out.addProperty("state", "200");
                out.add("gen", data.get("product"));
                break;
            case "/location":
                location(q.get("ip"), ex, out);
                break;
            case "/ad":
                referrers.add(q.get("referrer"));
                out.addProperty("condition", "200");
                out.add("data", data.get("ads"));
                break;
            case "/price":
                Map<String, String> price = params(body);
                prices.add(price);
                System.out.println("api: price " + price);
                out.addProperty("condition", "200");
                break;
            case "/log":
                logs.add(body);
                System.out.println("api: log " + body);
                out.addProperty("condition", "200");
                break;
            default:
                status = 404;
        }
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // An OpenVPN client config for the node; its fourth line is "remote <nodeIp> <port>".
    private void server(String nodeId, String protocol, JsonObject out) {
        for (JsonElement e : data.getAsJsonArray("nodes")) {
            JsonObject node = e.getAsJsonObject();
            if (node.get("strNo").getAsString().equals(nodeId)) {
                JsonObject s = new JsonObject();
                s.addProperty("covenant", protocol == null ? 0 : Integer.parseInt(protocol));
                s.addProperty("servernum", nodeId);
                s.addProperty("newsInfo", "client\ndev tun\nproto udp\nremote " + node.get("pointIp").getAsString()
                        + " 1194\nnobind\npersist-key\npersist-tun\nverb 3\n");
                out.addProperty("ship", "200");
                out.add("means", s);
                return;
            }
        }
        out.addProperty("ship", "404");
    }

    // A blank ip asks for the caller's own: its address's entry, else the first one.
    private void location(String ip, HttpExchange ex, JsonObject out) {
        boolean own = ip == null || ip.isBlank();
        String want = own ? ex.getRemoteAddress().getAddress().getHostAddress() : ip;
        JsonArray table = data.getAsJsonArray("locations");
        JsonElement hit = own ? table.get(0) : null;
        for (JsonElement e : table) {
            if (e.getAsJsonObject().get("IP").getAsString().equals(want)) hit = e;
        }
        out.addProperty("ship", hit == null ? "404" : "200");
        out.add("dataInfo", hit);
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
