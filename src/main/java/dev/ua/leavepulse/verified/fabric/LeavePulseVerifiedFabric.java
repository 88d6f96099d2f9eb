/*
 * Boots the LeavePulse Fabric mod. onInitialize builds a MagicUtils runtime, then creates the
 * gateway, metrics, bridge, maintenance, whitelist and game-auth parts and wires them through lazy
 * suppliers, because the MinecraftServer only exists later. serverRef is the shared server handle:
 * it is empty during initialization, set on SERVER_STARTING and cleared on SERVER_STOPPED, so
 * every component given serverRef::get must tolerate null. Order matters here. The service is
 * started before its config is read, and services passed to runtime.manage are registered with the
 * runtime that SERVER_STOPPED closes.
 */
package dev.ua.leavepulse.verified.fabric;

import dev.ua.leavepulse.verified.LeavePulseService;
import dev.ua.leavepulse.verified.auth.GameAuthService;
import dev.ua.leavepulse.verified.bridge.DiscordBridgeState;
import dev.ua.leavepulse.verified.bridge.MinecraftToDiscordBridgeRelay;
import dev.ua.leavepulse.verified.commands.ChangePinCommand;
import dev.ua.leavepulse.verified.commands.GameAuthCommand;
import dev.ua.leavepulse.verified.commands.LeavePulseCommand;
import dev.ua.leavepulse.verified.commands.MaintenanceCommand;
import dev.ua.leavepulse.verified.commands.RegisterCommand;
import dev.ua.leavepulse.verified.commands.VerifiedCommandSupport;
import dev.ua.leavepulse.verified.commands.WhitelistCommand;
import dev.ua.leavepulse.verified.config.VerifiedConfig;
import dev.ua.leavepulse.verified.diagnostics.VerifiedDiagnosticsSupport;
import dev.ua.leavepulse.verified.lang.VerifiedMessages;
import dev.ua.leavepulse.verified.lifecycle.PlatformPlayerLifecycleRelay;
import dev.ua.leavepulse.verified.metrics.BStatsConfigReader;
import dev.ua.leavepulse.verified.metrics.BStatsSnapshot;
import dev.ua.leavepulse.verified.metrics.PlaytimeTracker;
import dev.ua.leavepulse.verified.placeholders.VerifiedPlaceholders;
import dev.ua.leavepulse.verified.team.LuckPermsTeamSyncService;
import dev.ua.leavepulse.verified.whitelist.WhitelistService;
import dev.ua.theroer.magicutils.Logger;
import dev.ua.theroer.magicutils.bootstrap.FabricBootstrap;
import dev.ua.theroer.magicutils.bootstrap.MagicRuntime;
import dev.ua.theroer.magicutils.commands.CommandRegistry;
import dev.ua.theroer.magicutils.config.ConfigManager;
import dev.ua.theroer.magicutils.diagnostics.DiagnosticsService;
import dev.ua.theroer.magicutils.http.MagicHttpClient;
import dev.ua.theroer.magicutils.platform.ManagedScheduler;
import dev.ua.theroer.magicutils.platform.Platform;
import dev.ua.theroer.magicutils.platform.TaskSchedulers;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

import org.slf4j.LoggerFactory;

public final class LeavePulseVerifiedFabric implements ModInitializer {
    /**
     * Stays empty until SERVER_STARTING and is reset to null on SERVER_STOPPED. Components read it
     * through suppliers rather than copying it, so they always see the current server.
     */
    private final AtomicReference<MinecraftServer> serverRef = new AtomicReference<>();
    /**
     * Starts false and is overwritten from the ingest config at startup and on every config
     * change. The metrics provider reads it through a supplier, so a change takes effect without
     * rebuilding the provider.
     */
    private final AtomicBoolean includeFavicon = new AtomicBoolean(false);
    private final PlaytimeTracker playtime = new PlaytimeTracker();
    private final DiscordBridgeState bridgeState = new DiscordBridgeState();
    private MagicRuntime runtime;
    private ConfigManager configManager;
    private Logger magicLogger;

    private LeavePulseService service;
    private CommandRegistry commandRegistry;
    private WhitelistService whitelistService;
    private GameAuthService gameAuthService;
    private ManagedScheduler authScheduler;
    private FabricWhitelistListener whitelistListener;
    private FabricMaintenanceController maintenanceController;
    private FabricMaintenanceListener maintenanceListener;
    private MinecraftToDiscordBridgeRelay minecraftToDiscordBridgeRelay;
    private Platform platform;
    private DiagnosticsService diagnosticsService;

    @Override
    public void onInitialize() {
        // The diagnostics suppliers are lambdas because service, whitelistService, gameAuthService
        // and maintenanceController are still null at this point. They are read later, and any of
        // them stays null if its creation below is skipped. The fifth supplier always yields null.
        FabricBootstrap.RuntimeResult bootstrap = FabricBootstrap.forMod("leavepulse-verified", serverRef::get)
            .slf4j(LoggerFactory.getLogger("LeavePulseAgent"))
            .configDir(FabricLoader.getInstance().getConfigDir())
            .initLanguage(true)
            .bindLoggerLanguage(true)
            .setMessagesManager(true)
            .registerMessages(true)
            .addMagicUtilsMessages(true)
            .translations(VerifiedMessages::register)
            .enableCommands()
            .permissionPrefix("leavepulse")
            .opLevel(2)
            .enableDiagnostics()
            .configureDiagnostics(VerifiedDiagnosticsSupport.registryConfigurer(
                () -> service,
                () -> whitelistService,
                () -> gameAuthService,
                () -> maintenanceController,
                () -> null
            ))
            .buildRuntime();
        this.runtime = bootstrap.runtime();
        this.platform = bootstrap.platform();
        this.configManager = bootstrap.configManager();
        this.magicLogger = bootstrap.logger();
        this.commandRegistry = bootstrap.commandRegistry();
        this.diagnosticsService = bootstrap.diagnosticsService();

        this.maintenanceController = this.runtime.manage(
            "leavepulse.maintenance",
            new FabricMaintenanceController(this.platform, this.serverRef::get)
        );
        MagicHttpClient gatewayCommandClient = this.runtime.resource(
            "leavepulse.http.gatewayCommands",
            MagicHttpClient.builder(this.platform, this.configManager).build()
        ).require();
        // The team sync and whitelist services reach this handler later through setters, so it has
        // them only if the matching branches below run.
        FabricGatewayCommandHandler commandHandler = new FabricGatewayCommandHandler(
            this.serverRef::get,
            this.platform,
            this.magicLogger.getCore(),
            this.bridgeState,
            gatewayCommandClient,
            this.maintenanceController
        );

        String pluginVersion = resolveVersion();
        this.service = this.runtime.manage("leavepulse.service", new LeavePulseService(this.runtime, this.magicLogger.getCore()));
        // Evaluated on each call, not once. The candidates go in list order: first the loader's
        // absolute config dir with "bStats" and then "bstats", followed by the same two paths
        // relative to a "config" folder in the working directory.
        Supplier<BStatsSnapshot> bStatsSupplier = () -> {
            Path configDir = FabricLoader.getInstance().getConfigDir().toAbsolutePath();
            return BStatsConfigReader.readFromCandidates(List.of(
                configDir.resolve("bStats").resolve("config.yml"),
                configDir.resolve("bstats").resolve("config.yml"),
                Path.of("config", "bStats", "config.yml"),
                Path.of("config", "bstats", "config.yml")
            ));
        };
        // The metrics provider receives suppliers and method references, so the server, favicon
        // flag and maintenance state are read when metrics are gathered rather than captured now.
        this.service.start(
            new FabricMetricsProvider(
                this.serverRef::get,
                this.includeFavicon::get,
                this.playtime,
                bStatsSupplier,
                this.maintenanceController::isEnabled,
                this.maintenanceController::currentMessageText
            ),
            commandHandler,
            pluginVersion,
            "fabric"
        );
        // The team sync service is created only when the LuckPerms API class is present. It is
        // attached to the command handler before start() is called.
        if (isLuckPermsAvailable()) {
            LuckPermsTeamSyncService teamSyncService = this.runtime.manage(
                "leavepulse.teamSync",
                new LuckPermsTeamSyncService(this.magicLogger.getCore(), this.service::getGatewayClient)
            );
            commandHandler.setTeamSyncService(teamSyncService);
            teamSyncService.start();
        }
        this.minecraftToDiscordBridgeRelay = this.runtime.manage(
            "leavepulse.bridgeRelay",
            new MinecraftToDiscordBridgeRelay(this.platform, this.service, this.bridgeState)
        );
        this.minecraftToDiscordBridgeRelay.start();
        this.runtime.manage(
            "leavepulse.playerLifecycle",
            new PlatformPlayerLifecycleRelay(this.platform, this.service, this.playtime, this.bridgeState)
        ).start();
        this.maintenanceListener = new FabricMaintenanceListener(this.maintenanceController);
        this.maintenanceListener.register();
        VerifiedPlaceholders.register(this.service, pluginVersion);
        this.runtime.onClose("leavepulse.placeholders", VerifiedPlaceholders::unregister);

        // A second chat gate, separate from the whitelist listener's. Null parts and blank text
        // pass unchecked, and text the loop guard flags returns true before the bridge filter
        // runs. A message is blocked only when shouldBlockMinecraftChat is true. The sender then
        // sees the configured block text, provided it is non-blank.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            if (sender == null || this.bridgeState == null || message == null || message.method_46291() == null) {
                return true;
            }
            String content = message.method_46291().getString();
            if (content == null || content.isBlank()) {
                return true;
            }
            if (this.bridgeState.loopGuard().shouldSuppress(sender.method_5667(), content)) {
                return true;
            }
            if (!this.bridgeState.shouldBlockMinecraftChat(content)) {
                return true;
            }
            String blockMessage = this.bridgeState.minecraftChatFilterBlockMessage();
            if (blockMessage != null && !blockMessage.isBlank()) {
                sender.method_43496(class_2561.method_43470(blockMessage));
            }
            return false;
        });

        // A null config skips this whole block, leaving whitelistService and gameAuthService null.
        // The config subscription and command registration below then see those nulls.
        VerifiedConfig initialConfig = this.service.getConfig();
        if (initialConfig != null) {
            this.includeFavicon.set(initialConfig.getIngest().isIncludeFavicon());
            // The default maintenance text is taken from the translation key here and again on
            // every config change.
            this.maintenanceController.updateDefaultMessage(VerifiedMessages.raw("leavepulse.default.maintenance_message"));
            this.whitelistService = this.runtime.manage(
                "leavepulse.whitelistService",
                new WhitelistService(this.magicLogger.getCore(), initialConfig, this.service::getGatewayClient)
            );
            this.whitelistService.start();
            commandHandler.setWhitelistService(this.whitelistService);
            // The listener is built with the startup config object, not with later updates.
            this.whitelistListener = new FabricWhitelistListener(this.whitelistService, initialConfig);
            this.whitelistListener.register();
            // Game auth is set up only when the gameAuth section exists and is enabled at startup.
            // Its timeout scheduler is managed by the runtime, while the service itself is shut
            // down explicitly in SERVER_STOPPED.
            if (initialConfig.getGameAuth() != null && initialConfig.getGameAuth().isEnabled()) {
                this.authScheduler = this.runtime.manage(
                    "leavepulse.authScheduler",
                    TaskSchedulers.newManagedScheduler("leavepulse-auth-timeout")
                );
                this.gameAuthService = new GameAuthService(
                    this.magicLogger.getCore(),
                    this.service.getGatewayClient(),
                    initialConfig,
                    this.authScheduler.executor()
                );
                FabricGameAuthListener authListener = new FabricGameAuthListener(this.serverRef::get, this.gameAuthService);
                authListener.register();
            }
        }
        // A config change refreshes the favicon flag and maintenance text, and restarts the
        // whitelist service only if one was created. It never creates the whitelist or game-auth
        // services when startup skipped them.
        this.runtime.manage("leavepulse.configSubscription", this.configManager.subscribeChanges(VerifiedConfig.class, (updatedConfig, sections) -> {
            this.includeFavicon.set(updatedConfig.getIngest().isIncludeFavicon());
            this.maintenanceController.updateDefaultMessage(VerifiedMessages.raw("leavepulse.default.maintenance_message"));
            if (this.whitelistService != null) {
                this.whitelistService.restart();
            }
        }));

        ServerLifecycleEvents.SERVER_STARTING.register(this.serverRef::set);
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            if (this.maintenanceController != null) {
                // Any failure of the MOTD capture is mapped to null and otherwise ignored.
                this.maintenanceController.captureCurrentMotd().exceptionally(ignored -> null);
            }
            this.service.notifyBridgePowerEvent("power_on", "fabric");
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> this.service.notifyBridgePowerEvent("power_off", "fabric"));
        // Shutdown runs in a fixed order. The server handle is cleared first, and game auth is
        // shut down before the runtime that owns its scheduler is closed. runtime is nulled after
        // close, so a repeated stop event does not close it again.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            this.serverRef.set(null);
            if (this.gameAuthService != null) {
                this.gameAuthService.shutdown();
            }
            if (this.runtime != null) {
                this.runtime.close();
                this.runtime = null;
            }
            this.diagnosticsService = null;
        });

        // Runs when Fabric requests commands, after onInitialize, so the fields read here hold
        // whatever initialization produced, and WhitelistCommand may receive a null
        // whitelistService. Without a commandRegistry no commands are registered at all. The auth
        // commands are added only when game auth was set up.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LeavePulseCommand command = new LeavePulseCommand(this.platform, this.service, this.magicLogger.getCore());
            MaintenanceCommand maintenanceCommand = new MaintenanceCommand(this.platform, this.maintenanceController, this.magicLogger.getCore());
            WhitelistCommand whitelistCommand = new WhitelistCommand(this.platform, this.whitelistService, this.magicLogger.getCore());
            if (this.commandRegistry != null) {
                VerifiedCommandSupport.attachRootUtilitySubCommands(
                    command,
                    this.magicLogger.getCore(),
                    this.commandRegistry::commandManager,
                    () -> this.diagnosticsService
                );
                this.commandRegistry.registerAllCommands(dispatcher, command, maintenanceCommand, whitelistCommand);
                if (this.gameAuthService != null) {
                    GameAuthCommand gameAuthCommand = new GameAuthCommand(this.platform, this.gameAuthService, this.magicLogger.getCore());
                    RegisterCommand registerCommand = new RegisterCommand(this.platform, this.gameAuthService, this.magicLogger.getCore());
                    ChangePinCommand changePinCommand = new ChangePinCommand(this.platform, this.gameAuthService, this.magicLogger.getCore());
                    this.commandRegistry.registerAllCommands(dispatcher, gameAuthCommand, registerCommand, changePinCommand);
                }
            }
        });

        this.magicLogger.info("LeavePulseAgent enabled.");
    }

    /**
     * Falls back to "dev" when no mod container with the id "leavepulse-verified" is found.
     */
    private String resolveVersion() {
        return FabricLoader.getInstance()
            .getModContainer("leavepulse-verified")
            .map(container -> container.getMetadata().getVersion().getFriendlyString())
            .orElse("dev");
    }

    /**
     * Class.forName with initialize set to false only checks that the LuckPerms API class can be
     * loaded, without running its static initializers.
     */
    private boolean isLuckPermsAvailable() {
        try {
            Class.forName("net.luckperms.api.LuckPermsProvider", false, getClass().getClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
}
