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

public final class FabricBootstrap {
    private final List<String> ignored = new ArrayList<>();
    private final String modId;
    private final Supplier<MinecraftServer> server;
    private LoggerCore logger;
    private Path configDir;
    private Consumer<Map<String, String>> translations;
    private boolean commands;
    private String permissionPrefix;
    private int opLevel;
    private DiagnosticsService diagnostics;

    private FabricBootstrap(String modId, Supplier<MinecraftServer> server) {
        this.modId = modId;
        this.server = server;
    }

    public static FabricBootstrap forMod(String modId, Supplier<MinecraftServer> server) { return new FabricBootstrap(modId, server); }
    public FabricBootstrap slf4j(org.slf4j.Logger slf4j) { logger = new LoggerCore(slf4j); return this; }
    public FabricBootstrap configDir(Path dir) { configDir = dir; return this; }
    public FabricBootstrap translations(Consumer<Map<String, String>> callback) { translations = callback; return this; }
    public FabricBootstrap enableCommands() { commands = true; return this; }
    public FabricBootstrap permissionPrefix(String prefix) { permissionPrefix = prefix; return this; }
    public FabricBootstrap opLevel(int level) { opLevel = level; return this; }
    public FabricBootstrap enableDiagnostics() { diagnostics = new DiagnosticsService(new ConcurrentHashMap<>()); return this; }
    public FabricBootstrap configureDiagnostics(Consumer<DiagnosticsService> configurer) { configurer.accept(diagnostics); return this; }
    public FabricBootstrap initLanguage(boolean value) { ignored.add("initLanguage"); return this; }
    public FabricBootstrap bindLoggerLanguage(boolean value) { ignored.add("bindLoggerLanguage"); return this; }
    public FabricBootstrap setMessagesManager(boolean value) { ignored.add("setMessagesManager"); return this; }
    public FabricBootstrap registerMessages(boolean value) { ignored.add("registerMessages"); return this; }
    public FabricBootstrap addMagicUtilsMessages(boolean value) { ignored.add("addMagicUtilsMessages"); return this; }

    public RuntimeResult buildRuntime() {
        logger.info("Ignored bootstrap options: " + ignored);
        Platform platform = new Platform(server, new CopyOnWriteArrayList<>());
        ConfigManager configManager = new ConfigManager(configDir.resolve(modId + "/config.json"), logger, new ConcurrentHashMap<>(), new CopyOnWriteArrayList<>());
        translations.accept(new ConcurrentHashMap<>());
        return new RuntimeResult(new MagicRuntime(platform, configManager, logger, new ArrayDeque<>()), platform, configManager, new Logger(logger),
            commands ? new CommandRegistry(permissionPrefix, opLevel, new ConcurrentSkipListMap<>()) : null, diagnostics);
    }

    public record RuntimeResult(MagicRuntime runtime, Platform platform, ConfigManager configManager, Logger logger,
                                CommandRegistry commandRegistry, DiagnosticsService diagnosticsService) {
    }
}
