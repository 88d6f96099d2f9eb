/*
 * Forwards in-game chat to the gateway's bridge endpoint while the Discord bridge is enabled. It
 * subscribes to platform events in start and unsubscribes in close.
 */
package dev.ua.leavepulse.verified.bridge;

import dev.ua.leavepulse.verified.LeavePulseService;
import dev.ua.theroer.magicutils.platform.Platform;

public final class MinecraftToDiscordBridgeRelay implements AutoCloseable {
    private final Platform platform;
    private final LeavePulseService service;
    private final DiscordBridgeState bridgeState;
    private AutoCloseable subscription;

    public MinecraftToDiscordBridgeRelay(Platform platform, LeavePulseService service, DiscordBridgeState bridgeState) {
        this.platform = platform;
        this.service = service;
        this.bridgeState = bridgeState;
    }

    public void start() {
        this.subscription = this.platform.subscribe(chat -> {
            // Only events of kind "chat" pass. A player and content pair remembered by the loop
            // guard within the last 10 seconds is not sent.
            if (chat.kind().equals("chat") && this.bridgeState.isEnabled() && !this.bridgeState.loopGuard().shouldSuppress(chat.uuid(), chat.message())) {
                this.service.postBridgeEvent("chat", chat.uuid(), chat.name(), chat.message());
            }
        });
    }

    /**
     * Call only after start, because subscription is assigned there.
     */
    @Override
    public void close() throws Exception { this.subscription.close(); }
}
