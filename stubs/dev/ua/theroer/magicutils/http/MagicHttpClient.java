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

    public static Builder builder(Platform platform, ConfigManager configManager) { return new Builder(); }

    /** A non-2xx answer fails the future and leaves the file as it was. */
    public CompletableFuture<Path> download(String url, Path target) {
        return http.sendAsync(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray()).thenApply(response -> {
            try {
                if (response.statusCode() / 100 != 2) {
                    throw new IOException("download answered HTTP " + response.statusCode());
                }
                return Files.write(target, response.body());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public static final class Builder {
        public MagicHttpClient build() { return new MagicHttpClient(); }
    }
}
