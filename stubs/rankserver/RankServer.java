// Stand-in for the Pişti rank server behind com.game.pisti.retrofit.services.RankService (not served): a plain
// JDK HTTP server on 127.0.0.1. GET /getUserRank/{user} reads the JSON users file (an array of User objects) on
// each request, sorts the users by score (highest first), sets each one's 1-based rank and answers
// {"userList": [...], "index": N}, N being the requested user's rank (0 when absent). Other paths get 404.
// Run: java -cp target/classes:<gson jar> rankserver.RankServer users.json 8080
package rankserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class RankServer {
    private static final String PREFIX = "/getUserRank/";

    private RankServer() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: RankServer <users.json> <port>");
            System.exit(2);
        }
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Rank server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port); stop it with server.stop(0). */
    public static HttpServer start(final File usersFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getRawPath();
                    if (!path.startsWith(PREFIX) || path.length() == PREFIX.length() || path.indexOf('/', PREFIX.length()) >= 0) {
                        send(exchange, 404, "{\"error\":\"not found\"}");
                    } else if (!"GET".equals(exchange.getRequestMethod())) {
                        send(exchange, 405, "{\"error\":\"method not allowed\"}");
                    } else {
                        String user = URLDecoder.decode(path.substring(PREFIX.length()).replace("+", "%2B"), "UTF-8");
                        send(exchange, 200, rank(usersFile, user));
                    }
                } catch (Exception e) {
                    send(exchange, 500, new Gson().toJson(Collections.singletonMap("error", String.valueOf(e))));
                }
            }
        });
        server.start();
        return server;
    }

    static String rank(File usersFile, String user) throws IOException {
        JsonArray users;
        Reader reader = new InputStreamReader(new FileInputStream(usersFile), StandardCharsets.UTF_8);
        try {
            users = new Gson().fromJson(reader, JsonArray.class);
        } finally {
            reader.close();
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (users != null) {
            for (JsonElement element : users) {
                list.add(element.getAsJsonObject());
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(score(b), score(a));
            }
        });
        JsonArray userList = new JsonArray();
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            JsonObject u = list.get(i);
            u.addProperty("rank", i + 1);
            userList.add(u);
            JsonElement id = u.get("userId");
            if (index == 0 && id != null && !id.isJsonNull() && user.equals(id.getAsString())) {
                index = i + 1;
            }
        }
        JsonObject body = new JsonObject();
        body.add("userList", userList);
        body.addProperty("index", index);
        return body.toString();
    }

    private static long score(JsonObject user) {
        JsonElement score = user.get("score");
        return score == null || score.isJsonNull() ? 0 : score.getAsLong();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
