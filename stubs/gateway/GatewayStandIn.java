// Stand-in for the gateway web service, in memory (see README.md).
package gateway;

import com.google.gson.*;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;

public final class GatewayStandIn {
    private final HttpServer server;
    private final JsonObject state = JsonParser.parseString("{commands: [], bridge_events: [], command_results: {}, whitelist: [], teams: [], pin_hashes: {}}").getAsJsonObject();
    private int nextCommandId = 1;

    public GatewayStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String[] answer = call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), answer[1].getBytes().length);
            exchange.getResponseBody().write(answer[1].getBytes());
            exchange.close();
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Gateway on port " + new GatewayStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8787).port());
    }

    public int port() { return server.getAddress().getPort(); }
    public void stop() { server.stop(0); }

    public synchronized String[] call(String method, String path, String body) {
        System.out.println("[gateway] " + method + " " + path + " " + body);
        JsonElement in = JsonParser.parseString(body.isEmpty() ? "{}" : body);
        String[] parts = (path + "/-/-").split("/");
        JsonElement answer = in;
        switch (method + " " + parts[1] + "/" + parts[2]) {
            case "POST v1/ingest" -> state.add("snapshot", in);
            case "POST v1/bridge" -> state.getAsJsonArray("bridge_events").add(in);
            case "POST v1/commands" -> state.getAsJsonObject("command_results").add(parts[3], in);
            case "GET v1/commands" -> {
                answer = state.remove("commands");
                state.add("commands", new JsonArray());
            }
            case "GET v1/whitelist", "GET v1/teams" -> answer = state.get(parts[2]);
            case "GET admin/state" -> answer = state;
            case "PUT admin/whitelist", "PUT admin/teams" -> state.add(parts[2], in);
            case "POST admin/commands" -> {
                in.getAsJsonObject().addProperty("id", String.valueOf(nextCommandId++));
                state.getAsJsonArray("commands").add(in);
            }
            case "GET v1/auth" -> in.getAsJsonObject().addProperty("registered", state.getAsJsonObject("pin_hashes").has(parts[3]));
            case "POST v1/auth" -> {
                JsonElement stored = state.getAsJsonObject("pin_hashes").get(parts[3]);
                boolean register = parts[4].equals("register");
                if (register ? stored != null : stored == null || !stored.getAsString().equals(hash(parts[3], in, parts[4].equals("pin") ? "old" : "pin"))) {
                    return new String[] {register ? "409" : "403", "{}"};
                }
                state.getAsJsonObject("pin_hashes").addProperty(parts[3], hash(parts[3], in, register || parts[4].equals("login") ? "pin" : "new"));
            }
            default -> {
                return new String[] {"404", "{}"};
            }
        }
        return new String[] {"200", answer.toString()};
    }

    private static String hash(String uuid, JsonElement in, String field) {
        return UUID.nameUUIDFromBytes((uuid + ":" + in.getAsJsonObject().get(field).getAsString()).getBytes()).toString();
    }
}
