/*
 * Stand-in for the SDK's log server, which is not available here. Run it alone:
 *   java stubs/LogServer.java PORT
 * It takes POSTed JSON arrays of events ({"name", "timestamp", "ext"} objects), prints each event
 * it received and answers 200. Anything else gets an error status: 405 for another method, 400 for
 * a body that is not an array of event objects.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LogServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LogServer::handle);
        server.start();
        System.out.println("log server listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> events = splitArray(body.trim());
            if (events == null) {
                status = 400;
            } else {
                for (String event : events) {
                    System.out.println("event: " + event);
                }
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /**
     * The top-level elements of a JSON array, or null when the text is not an array whose every
     * element is an object holding a "name".
     */
    static List<String> splitArray(String text) {
        if (!text.startsWith("[") || !text.endsWith("]")) {
            return null;
        }
        List<String> elements = new ArrayList<>();
        int depth = 0;
        int start = 1;
        boolean inString = false;
        for (int i = 1; i < text.length() - 1; i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            } else if (c == ',' && depth == 0) {
                elements.add(text.substring(start, i).trim());
                start = i + 1;
            }
        }
        String last = text.substring(start, text.length() - 1).trim();
        if (!last.isEmpty() || !elements.isEmpty()) {
            elements.add(last);
        }
        for (String element : elements) {
            if (!element.startsWith("{") || !element.endsWith("}") || !element.contains("\"name\"")) {
                return null;
            }
        }
        return elements;
    }
}
