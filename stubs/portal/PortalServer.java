// Stand-in for the HR portal, which can't be had here: a small JDK HTTP server, started from the project's
// folder with `java stubs/portal/PortalServer.java [port]`.
//   /labels?user=U&password=P  the user's six labels from users.txt, else 401
//   /token?user=U&token=T      keeps the user's push token
//   any other path             the file of that name in stubs/portal (the department images), else 404
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortalServer {
    static final Path DIR = Path.of("stubs", "portal");
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    /** Port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", PortalServer::handle);
        server.start();
        System.out.println("Portal stand-in on http://localhost:" + server.getAddress().getPort() + "/");
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/labels")) {
            for (String line : Files.readAllLines(DIR.resolve("users.txt"))) {
                String[] user = line.split("\\|");
                if (user[0].equals(query.get("user")) && user[1].equals(query.get("password"))) {
                    body = String.join("\n", Arrays.copyOfRange(user, 2, 8)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } else if (path.equals("/token")) {
            tokens.put(query.get("user"), query.get("token"));
            body = new byte[0];
        } else if (path.length() > 1 && Files.isRegularFile(DIR.resolve(path.substring(1)))) {
            body = Files.readAllBytes(DIR.resolve(path.substring(1)));
        }
        int status = body != null ? 200 : path.equals("/labels") ? 401 : 404;
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
