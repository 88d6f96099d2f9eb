// Stand-in for MagicUtils: the HTTP client (downloads).
package dev.ua.theroer.magicutils.http;

import dev.ua.theroer.magicutils.config.ConfigManager;
import dev.ua.theroer.magicutils.platform.Platform;

import java.io.*;
import java.net.URI;
import java.net.http.*;
import java.nio.file.*;
import java.util.concurrent.CompletableFuture;

public final class MagicHttpClient {
    private final HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

    public static MagicHttpClient builder(Platform platform, ConfigManager configManager) { return new MagicHttpClient(); }
    public MagicHttpClient build() { return this; }

    public CompletableFuture<Path> download(String url, Path target) {
        return http.sendAsync(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray()).thenApply(response -> {
            if (response.statusCode() / 100 != 2) {
                throw new IllegalStateException("download answered HTTP " + response.statusCode());
            }
            try {
                return Files.write(target, response.body());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
