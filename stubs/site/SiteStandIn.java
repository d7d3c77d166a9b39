// Stand-in for the app's site, a game's server that is not rebuilt here. It answers what the app
// asks of it on this machine: the job's POST (start=job) gets a notification JSON made from the
// request's own fields; any other request gets a page that tells the app it has loaded.
// Start: java stubs/site/SiteStandIn.java [port]
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SiteStandIn {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Site stand-in on " + address(server));
    }

    /** Serves on 127.0.0.1 at the port (0 takes a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SiteStandIn::answer);
        server.start();
        return server;
    }

    public static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) fields.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        String site = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String type;
        String answer;
        if ("job".equals(fields.get("start"))) {
            type = "application/json";
            answer = "{\"title\":\"" + fields.get("package") + "\",\"message\":\"Version " + fields.get("v")
                    + ": your game is waiting\",\"link\":\"" + site + "?notification=" + fields.get("myid") + "\"}";
        } else {
            type = "text/html";
            answer = "<html><head><script>AndroidInterface.pageload('Yes');</script></head><body><h1>"
                    + fields.getOrDefault("package", "ludogirl2") + "</h1></body></html>";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
