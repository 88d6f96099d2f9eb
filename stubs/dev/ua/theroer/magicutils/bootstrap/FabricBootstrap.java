// Stand-in for MagicUtils: builds a Fabric mod's runtime.
package dev.ua.theroer.magicutils.bootstrap;

import dev.ua.theroer.magicutils.Logger;
import dev.ua.theroer.magicutils.commands.CommandRegistry;
import dev.ua.theroer.magicutils.config.ConfigManager;
import dev.ua.theroer.magicutils.diagnostics.DiagnosticsService;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.platform.Platform;

import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;

import net.minecraft.server.MinecraftServer;

/** Options go into a map; those that the build does not take are named once as ignored. */
@SuppressWarnings("unchecked")
public final class FabricBootstrap {
    private final Map<String, Object> options = new TreeMap<>();
    private final Supplier<MinecraftServer> server;

    private FabricBootstrap(String modId, Supplier<MinecraftServer> server) {
        this.server = server;
        options.put("modId", modId);
    }

    public static FabricBootstrap forMod(String modId, Supplier<MinecraftServer> server) { return new FabricBootstrap(modId, server); }
    public FabricBootstrap slf4j(org.slf4j.Logger logger) { return set("slf4j", logger); }
    public FabricBootstrap configDir(Path dir) { return set("configDir", dir); }
    public FabricBootstrap initLanguage(boolean value) { return set("initLanguage", value); }
    public FabricBootstrap bindLoggerLanguage(boolean value) { return set("bindLoggerLanguage", value); }
    public FabricBootstrap setMessagesManager(boolean value) { return set("setMessagesManager", value); }
    public FabricBootstrap registerMessages(boolean value) { return set("registerMessages", value); }
    public FabricBootstrap addMagicUtilsMessages(boolean value) { return set("addMagicUtilsMessages", value); }
    public FabricBootstrap translations(Consumer<Map<String, String>> callback) { return set("translations", callback); }
    public FabricBootstrap enableCommands() { return set("enableCommands", true); }
    public FabricBootstrap permissionPrefix(String prefix) { return set("permissionPrefix", prefix); }
    public FabricBootstrap opLevel(int level) { return set("opLevel", level); }
    public FabricBootstrap enableDiagnostics() { return set("enableDiagnostics", true); }
    public FabricBootstrap configureDiagnostics(Consumer<DiagnosticsService> configurer) { return set("configureDiagnostics", configurer); }

    public RuntimeResult buildRuntime() {
        LoggerCore core = new LoggerCore((org.slf4j.Logger) options.remove("slf4j"));
        Platform platform = new Platform(server, new CopyOnWriteArrayList<>());
        ConfigManager configManager = new ConfigManager(((Path) options.remove("configDir")).resolve(options.remove("modId") + "/config.json"), core,
            new ConcurrentHashMap<>(), new CopyOnWriteArrayList<>());
        ((Consumer<Map<String, String>>) options.remove("translations")).accept(new ConcurrentHashMap<>());
        CommandRegistry commands = options.remove("enableCommands") == null ? null
            : new CommandRegistry((String) options.remove("permissionPrefix"), (int) options.remove("opLevel"), new ConcurrentSkipListMap<>());
        DiagnosticsService diagnostics = options.remove("enableDiagnostics") == null ? null : new DiagnosticsService();
        Object configurer = options.remove("configureDiagnostics");
        if (diagnostics != null) {
            ((Consumer<DiagnosticsService>) configurer).accept(diagnostics);
        }
        core.info("Bootstrap options without use here, ignored: " + options.keySet());
        return new RuntimeResult(new MagicRuntime(platform, configManager, core, new ArrayDeque<>()), platform, configManager, new Logger(core), commands, diagnostics);
    }

    private FabricBootstrap set(String option, Object value) {
        options.put(option, value);
        return this;
    }

    public record RuntimeResult(MagicRuntime runtime, Platform platform, ConfigManager configManager, Logger logger,
                                CommandRegistry commandRegistry, DiagnosticsService diagnosticsService) {
    }
}
