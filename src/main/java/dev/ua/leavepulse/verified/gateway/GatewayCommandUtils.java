/*
 * Static helper that passes a URL and a target path to the given MagicHttpClient's download and
 * returns its future.
 */
package dev.ua.leavepulse.verified.gateway;

import dev.ua.theroer.magicutils.http.MagicHttpClient;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public final class GatewayCommandUtils {
    private GatewayCommandUtils() {
    }

    public static CompletableFuture<Path> downloadToFile(MagicHttpClient client, String url, Path target) { return client.download(url, target); }
}
