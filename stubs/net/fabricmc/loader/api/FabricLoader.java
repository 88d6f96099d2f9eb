// Stand-in for Fabric Loader: the mod of fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.*;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final JsonObject mod;

    private FabricLoader() {
        this.mod = JsonParser.parseReader(new InputStreamReader(
            FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static FabricLoader getInstance() { return INSTANCE; }
    /**
     * Relative here, where Fabric Loader resolves it inside the game directory.
     */
    public Path getConfigDir() { return Path.of("config"); }

    public Optional<ModContainer> getModContainer(String id) {
        // Only this mod's id is found here; Fabric Loader finds every loaded mod.
        return id.equals(mod.get("id").getAsString()) ? Optional.of(new ModContainer(mod.get("version").getAsString())) : Optional.empty();
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) throws ReflectiveOperationException {
        List<T> entrypoints = new ArrayList<>();
        for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
            entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
        }
        return entrypoints;
    }

    public record ModContainer(String version) {
        public ModContainer getMetadata() { return this; }
        public ModContainer getVersion() { return this; }
        public String getFriendlyString() { return version; }
    }
}
