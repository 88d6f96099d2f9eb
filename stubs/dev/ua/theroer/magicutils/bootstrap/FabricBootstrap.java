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
    public FabricBootstrap slf4j(org.slf4j.Logger slf4j) { return with(() -> logger = new LoggerCore(slf4j)); }
    public FabricBootstrap configDir(Path dir) { return with(() -> configDir = dir); }
    public FabricBootstrap translations(Consumer<Map<String, String>> callback) { return with(() -> translations = callback); }
    public FabricBootstrap enableCommands() { return with(() -> commands = true); }
    public FabricBootstrap permissionPrefix(String prefix) { return with(() -> permissionPrefix = prefix); }
    public FabricBootstrap opLevel(int level) { return with(() -> opLevel = level); }
    public FabricBootstrap enableDiagnostics() { return with(() -> diagnostics = new DiagnosticsService(new ConcurrentHashMap<>())); }
    public FabricBootstrap configureDiagnostics(Consumer<DiagnosticsService> configurer) { return with(() -> configurer.accept(diagnostics)); }
    // Accepted without use, and named once at build.
    public FabricBootstrap initLanguage(boolean value) { return with(() -> ignored.add("initLanguage")); }
    public FabricBootstrap bindLoggerLanguage(boolean value) { return with(() -> ignored.add("bindLoggerLanguage")); }
    public FabricBootstrap setMessagesManager(boolean value) { return with(() -> ignored.add("setMessagesManager")); }
    public FabricBootstrap registerMessages(boolean value) { return with(() -> ignored.add("registerMessages")); }
    public FabricBootstrap addMagicUtilsMessages(boolean value) { return with(() -> ignored.add("addMagicUtilsMessages")); }

    public RuntimeResult buildRuntime() {
        logger.info("Bootstrap options without use here, ignored: " + ignored);
        Platform platform = new Platform(server, new CopyOnWriteArrayList<>());
        ConfigManager configManager = new ConfigManager(configDir.resolve(modId + "/config.json"), logger, new ConcurrentHashMap<>(), new CopyOnWriteArrayList<>());
        translations.accept(new ConcurrentHashMap<>());
        return new RuntimeResult(new MagicRuntime(platform, configManager, logger, new ArrayDeque<>()), platform, configManager, new Logger(logger),
            commands ? new CommandRegistry(permissionPrefix, opLevel, new ConcurrentSkipListMap<>()) : null, diagnostics);
    }

    private FabricBootstrap with(Runnable option) {
        option.run();
        return this;
    }

    public record RuntimeResult(MagicRuntime runtime, Platform platform, ConfigManager configManager, Logger logger,
                                CommandRegistry commandRegistry, DiagnosticsService diagnosticsService) {
    }
}
