/*
 * Subscribes to platform player events in start. Join and leave events update playtime tracking.
 * While the bridge is enabled, events without a message are also posted to the gateway as bridge
 * events of the same kind.
 */
package dev.ua.leavepulse.verified.lifecycle;

import dev.ua.leavepulse.verified.LeavePulseService;
import dev.ua.leavepulse.verified.bridge.DiscordBridgeState;
import dev.ua.leavepulse.verified.metrics.PlaytimeTracker;
import dev.ua.theroer.magicutils.platform.Platform;

public final class PlatformPlayerLifecycleRelay implements AutoCloseable {
    private final Platform platform;
    private final LeavePulseService service;
    private final PlaytimeTracker playtime;
    private final DiscordBridgeState bridgeState;
    private AutoCloseable subscription;

    public PlatformPlayerLifecycleRelay(Platform platform, LeavePulseService service, PlaytimeTracker playtime, DiscordBridgeState bridgeState) {
        this.platform = platform;
        this.service = service;
        this.playtime = playtime;
        this.bridgeState = bridgeState;
    }

    public void start() {
        this.subscription = this.platform.subscribe(player -> {
            if (player.kind().equals("join")) {
                this.playtime.join(player.uuid());
            } else if (player.kind().equals("leave")) {
                this.playtime.quit(player.uuid());
            }
            // Applies to every event kind, not only join and leave, whenever the message is null.
            // The kind becomes the bridge event type.
            if (this.bridgeState.isEnabled() && player.message() == null) {
                this.service.postBridgeEvent(player.kind(), player.uuid(), player.name(), null);
            }
        });
    }

    /**
     * Call only after start, because subscription is assigned there.
     */
    @Override
    public void close() throws Exception { this.subscription.close(); }
}
