// Stand-in for the gateway web service, in memory (see README.md).
package gateway;

import com.google.gson.*;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class GatewayStandIn {
    private final HttpServer server;
    private final JsonArray commands = new JsonArray();
    private final JsonObject state = JsonParser.parseString("{bridge_events: [], command_results: {}, whitelist: [], teams: []}").getAsJsonObject();
    private final Map<String, String> pinHashes = new HashMap<>();
    private int nextCommandId = 1;

    /** Listens on 127.0.0.1:port, any free port for 0. */
    public GatewayStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String[] answer;
            try {
                answer = call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                answer = new String[] {"400", e.toString()};
            }
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in gateway on port " + new GatewayStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8787).port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** One call: answers the HTTP status and the body. */
    public synchronized String[] call(String method, String path, String body) {
        System.out.println("[gateway] " + method + " " + path + " " + body);
        JsonElement in = body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
        String[] parts = path.split("/");
        String uuid = parts.length > 3 ? parts[3] : "";
        JsonElement answer = new JsonObject();
        switch (method + " " + parts[1] + "/" + parts[2]) {
            case "POST v1/ingest" -> state.add("snapshot", in);
            case "POST v1/bridge" -> state.getAsJsonArray("bridge_events").add(in);
            case "POST v1/commands" -> state.getAsJsonObject("command_results").add(uuid, in);
            case "GET v1/commands" -> {
                answer = commands.deepCopy();
                commands.asList().clear();
            }
            case "GET v1/whitelist", "GET v1/teams" -> answer = state.get(parts[2]);
            case "GET admin/state" -> answer = state;
            case "PUT admin/whitelist", "PUT admin/teams" -> state.add(parts[2], in);
            case "POST admin/commands" -> {
                in.getAsJsonObject().addProperty("id", String.valueOf(nextCommandId++));
                commands.add(in);
                answer = in;
            }
            case "GET v1/auth" -> answer = JsonParser.parseString("{registered: " + pinHashes.containsKey(uuid) + "}");
            case "POST v1/auth" -> {
                // register: 409 when a PIN exists; login and pin: 403 unless the PIN (or old PIN) matches.
                String action = parts[4];
                String stored = pinHashes.get(uuid);
                if (action.equals("register") ? stored != null : stored == null || !stored.equals(hash(uuid, in, action.equals("pin") ? "old" : "pin"))) {
                    return new String[] {action.equals("register") ? "409" : "403", "{}"};
                }
                pinHashes.put(uuid, hash(uuid, in, action.equals("pin") ? "new" : "pin"));
            }
            default -> {
                return new String[] {"404", "{}"};
            }
        }
        return new String[] {"200", answer.toString()};
    }

    /** PINs are kept only as (MD5 name-UUID) hashes. */
    private static String hash(String uuid, JsonElement in, String field) {
        return UUID.nameUUIDFromBytes((uuid + ":" + in.getAsJsonObject().get(field).getAsString()).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
