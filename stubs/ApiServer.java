// Stand-in for the app's API (Config.API_URL), which cannot be reached here: a small local server that
// takes the app-open reports ApiSender posts to /open_time, keeps each one (cid, app_version,
// fcm_token, time received) and prints it. GET /open_time lists the kept reports.
// Run: java stubs/ApiServer.java 8089   (port 0 takes a free one; the bound port is printed first)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST bodies go through a small parser that moves one shared position cursor and skips whitespace
 * after each token; it accepts only string values, and any other value, missing brace or bad
 * escape throws, which the handler answers with status 400 and the message. Keys absent from the
 * body print as null. Any method other than POST gets the kept list, and the list is read and
 * added to under one lock.
 */
public class ApiServer {
    static final List<String> REPORTS = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/open_time", ApiServer::openTime);
        server.start();
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void openTime(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        synchronized (REPORTS) {
            if ("POST".equals(exchange.getRequestMethod())) {
                try {
                    Map<String, String> body = parseObject(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    String report = "open_time cid=" + body.get("cid") + " app_version=" + body.get("app_version")
                        + " fcm_token=" + body.get("fcm_token") + " received=" + Instant.now();
                    REPORTS.add(report);
                    System.out.println(report);
                    answer = "{\"result\":\"ok\"}";
                } catch (RuntimeException e) {
                    status = 400;
                    answer = "bad report: " + e.getMessage();
                }
            } else {
                answer = String.join("\n", REPORTS);
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // A flat JSON object whose values are strings: what ApiSender sends.
    static Map<String, String> parseObject(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        int[] at = {skip(json, 0)};
        expect(json, at, '{');
        while (json.charAt(at[0]) != '}') {
            String key = string(json, at);
            expect(json, at, ':');
            map.put(key, string(json, at));
            if (json.charAt(at[0]) == ',') at[0] = skip(json, at[0] + 1);
        }
        return map;
    }

    static String string(String json, int[] at) {
        expect(json, at, '"');
        StringBuilder out = new StringBuilder();
        for (int i = at[0]; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                at[0] = skip(json, i + 1);
                return out.toString();
            }
            if (c == '\\') {
                char e = json.charAt(++i);
                if (e == 'u') {
                    out.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            } else {
                out.append(c);
            }
        }
        throw new IllegalArgumentException("unterminated string");
    }

    static void expect(String json, int[] at, char c) {
        if (at[0] >= json.length() || json.charAt(at[0]) != c) throw new IllegalArgumentException("expected " + c);
        at[0] = skip(json, at[0] + 1);
    }

    static int skip(String json, int i) {
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) i++;
        return i;
    }
}
