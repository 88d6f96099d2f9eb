/*
 * HTTP client for the gateway's JSON API, built on java.net.http. Each request reads the current
 * config for the base URL and bearer token, is sent asynchronously, and updates connected. Most
 * calls require a 2xx status through requireOk; auth returns the status as it is. Bodies are
 * converted with Gson.
 */
package dev.ua.leavepulse.verified.gateway;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;

import dev.ua.leavepulse.verified.config.VerifiedConfig;
import dev.ua.leavepulse.verified.metrics.MetricsSnapshot;

import java.net.URI;
import java.net.http.*;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public final class GatewayClient {
    /**
     * Maps camelCase field names to snake_case JSON names in both directions; for example, fooBar
     * becomes foo_bar.
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final HttpClient http = HttpClient.newHttpClient();
    private final Supplier<VerifiedConfig> config;
    /**
     * Reflects only the last completed request: true for a 2xx answer, false for an error or any
     * other status.
     */
    private volatile boolean connected;

    public GatewayClient(Supplier<VerifiedConfig> config) { this.config = config; }
    public boolean isConnected() { return connected; }

    public CompletableFuture<Void> ingest(MetricsSnapshot snapshot, String pluginVersion, String platform) {
        // The two extra properties sit beside the snapshot's own fields. The snapshot must
        // serialize to an object, or getAsJsonObject throws.
        JsonObject body = GSON.toJsonTree(snapshot).getAsJsonObject();
        body.addProperty("plugin_version", pluginVersion);
        body.addProperty("platform", platform);
        return post("/v1/ingest", body);
    }

    /**
     * A non-2xx status fails the future with IllegalStateException.
     */
    public CompletableFuture<Void> post(String path, Object body) { return send("POST", path, body).thenAccept(GatewayClient::requireOk); }

    public <T> CompletableFuture<List<T>> fetchList(String path, Class<T> entryType) {
        // TypeToken builds the List<T> type, because a Class alone would lose the element type.
        return send("GET", path, null).thenApply(response -> GSON.fromJson(requireOk(response).body(), TypeToken.getParameterized(List.class, entryType).getType()));
    }

    public CompletableFuture<Boolean> isRegistered(UUID player) {
        // Expects a JSON object with a boolean "registered". A missing key throws, which fails the
        // future.
        return send("GET", "/v1/auth/" + player, null).thenApply(response -> GSON.fromJson(requireOk(response).body(), JsonObject.class).get("registered").getAsBoolean());
    }

    public CompletableFuture<Integer> auth(UUID player, String action, Map<String, String> body) {
        // The status is returned unchecked, so GameAuthService can map 403 and 409 itself.
        return send("POST", "/v1/auth/" + player + "/" + action, body).thenApply(HttpResponse::statusCode);
    }

    private CompletableFuture<HttpResponse<String>> send(String method, String path, Object body) {
        VerifiedConfig current = config.get();
        // Without a config, the request fails at once and connected is not touched.
        if (current == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("the config is not loaded"));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(current.getGateway().getUrl() + path))
            .header("Authorization", "Bearer " + current.getGateway().getToken())
            .header("Content-Type", "application/json")
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
            .build();
        return http.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .whenComplete((response, error) -> connected = error == null && response.statusCode() / 100 == 2);
    }

    private static HttpResponse<String> requireOk(HttpResponse<String> response) {
        if (response.statusCode() / 100 != 2) {
            throw new IllegalStateException("gateway answered HTTP " + response.statusCode());
        }
        return response;
    }

    public record GatewayCommand(String id, String type, Map<String, Object> payload) {
    }

    public record BridgeEvent(String type, String platform, String uuid, String name, String message) {
    }
}
