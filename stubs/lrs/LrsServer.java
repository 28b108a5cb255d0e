// Stand-in for a learning record store (LRS; none can be had here): takes xAPI statements on loopback and keeps them.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Run: java stubs/lrs/LrsServer.java [port] [file]   (port 8089; file also as -Dlrs.file=...)
 * POST /xapi/statements: one statement or an array; needs "Authorization: Basic ..." (401) and
 * "X-Experience-API-Version" (400); answers 200 with the ids, e.g. ["b3c..."].
 * GET /xapi/statements: {"statements":[...]}, everything kept so far.
 * Statements are kept in memory and, with a file, appended to it one per line (read back at start).
 */
public class LrsServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String file = args.length > 1 ? args[1] : System.getProperty("lrs.file");
        start(port, file);
        System.out.println("LRS on http://127.0.0.1:" + port + "/xapi/statements");
    }

    public static HttpServer start(int port, String file) throws IOException {
        Path path = file == null ? null : Paths.get(file);
        List<String> statements = new ArrayList<>();
        if (path != null && Files.exists(path)) statements.addAll(Files.readAllLines(path));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/xapi/statements", exchange -> {
            String method = exchange.getRequestMethod();
            if (!exchange.getRequestURI().getPath().equals("/xapi/statements")) {
                answer(exchange, 404, "{\"error\":\"not found\"}");
            } else if (method.equals("GET")) {
                synchronized (statements) {
                    // No query filters or paging: this returns every statement kept, unlike a real
                    // LRS statement resource.
                    answer(exchange, 200, "{\"statements\":[" + String.join(",", statements) + "]}");
                }
            } else if (!method.equals("POST")) {
                answer(exchange, 405, "{\"error\":\"POST or GET\"}");
            } else if (!String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).startsWith("Basic ")) {
                answer(exchange, 401, "{\"error\":\"Basic authorization required\"}");
            } else if (exchange.getRequestHeaders().getFirst("X-Experience-API-Version") == null) {
                answer(exchange, 400, "{\"error\":\"X-Experience-API-Version header required\"}");
            } else {
                // Raw line breaks can only sit between tokens of valid JSON, so each statement fits one line.
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                        .replaceAll("[\r\n]", " ").trim();
                List<String> objects = objects(body.startsWith("[") ? body : "[" + body + "]");
                if (objects.isEmpty()) {
                    answer(exchange, 400, "{\"error\":\"no statement\"}");
                    return;
                }
                List<String> ids = new ArrayList<>();
                StringBuilder lines = new StringBuilder();
                for (String statement : objects) {
                    String id = id(statement);
                    if (id == null) {
                        id = UUID.randomUUID().toString();
                        // Only the id is filled in; a real LRS also sets stored and authority.
                        statement = "{\"id\":\"" + id + "\"" + (statement.matches("\\{\\s*}") ? "}" : "," + statement.substring(1));
                    }
                    ids.add("\"" + id + "\"");
                    lines.append(statement).append('\n');
                    synchronized (statements) {
                        statements.add(statement);
                    }
                }
                if (path != null) Files.write(path, lines.toString().getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                answer(exchange, 200, "[" + String.join(",", ids) + "]");
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("X-Experience-API-Version", "1.0.3");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The texts of the objects directly inside a JSON array. */
    private static List<String> objects(String array) {
        List<String> out = new ArrayList<>();
        int depth = 0;
        int start = -1;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (c == '"') {
                i = endOfString(array, i);
            } else if (c == '{' || c == '[') {
                if (depth++ == 1 && c == '{') start = i;
            } else if (c == '}' || c == ']') {
                if (--depth == 1 && c == '}') out.add(array.substring(start, i + 1));
            }
        }
        return out;
    }

    /** The value of the object's own "id" key, or null. */
    private static String id(String object) {
        int depth = 0;
        for (int i = 0; i < object.length(); i++) {
            char c = object.charAt(i);
            if (c == '"') {
                int end = endOfString(object, i);
                String key = object.substring(i + 1, end);
                i = end;
                if (depth == 1 && key.equals("id") && object.substring(i + 1).trim().startsWith(":")) {
                    int open = object.indexOf('"', object.indexOf(':', i));
                    return open < 0 ? null : object.substring(open + 1, endOfString(object, open));
                }
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return null;
    }

    /** Index of the quote closing the string that opens at i. */
    private static int endOfString(String s, int i) {
        for (int j = i + 1; j < s.length(); j++) {
            if (s.charAt(j) == '\\') j++;
            else if (s.charAt(j) == '"') return j;
        }
        return s.length() - 1;
    }
}
