package dev.ua.leavepulse.verified.lifecycle;

import dev.ua.leavepulse.verified.LeavePulseService;
import dev.ua.leavepulse.verified.bridge.DiscordBridgeState;
import dev.ua.leavepulse.verified.metrics.PlaytimeTracker;
import dev.ua.theroer.magicutils.platform.Platform;

/** Feeds the playtime tracker and, while the bridge is enabled, posts joins and leaves. */
public final class PlatformPlayerLifecycleRelay implements AutoCloseable {
    private final Platform platform;
    private final LeavePulseService service;
    private final PlaytimeTracker playtime;
    private final DiscordBridgeState bridgeState;
    private AutoCloseable joins;
    private AutoCloseable quits;

    public PlatformPlayerLifecycleRelay(Platform platform, LeavePulseService service, PlaytimeTracker playtime, DiscordBridgeState bridgeState) {
        this.platform = platform;
        this.service = service;
        this.playtime = playtime;
        this.bridgeState = bridgeState;
    }

    public void start() {
        this.joins = this.platform.subscribe("join", player -> {
            this.playtime.join(player.uuid());
            relay("join", player);
        });
        this.quits = this.platform.subscribe("quit", player -> {
            this.playtime.quit(player.uuid());
            relay("leave", player);
        });
    }

    @Override
    public void close() throws Exception {
        this.joins.close();
        this.quits.close();
    }

    private void relay(String type, Platform.PlayerEvent player) {
        if (this.bridgeState.isEnabled()) {
            this.service.postBridgeEvent(type, player.uuid(), player.name(), null);
        }
    }
}
