/*
 * Enforces login-state restrictions for Fabric server players by wiring Fabric events into the
 * shared AbstractGameAuthListener logic. Join and disconnect events feed handleJoin and handleQuit
 * with the player's id, name and address. Chat, commands and block, item and entity interactions
 * are checked with shouldRestrict and refused while the player is restricted, and chat and
 * commands also trigger a reminder. The subclass hooks supply ids, liveness, messaging and
 * scheduling. Scheduled tasks and the timeout kick run through server.execute on a server read
 * from the supplier at call time.
 */
package dev.ua.leavepulse.verified.fabric;

import dev.ua.leavepulse.verified.auth.AbstractGameAuthListener;
import dev.ua.leavepulse.verified.auth.GameAuthFlow;
import dev.ua.leavepulse.verified.auth.GameAuthService;
import dev.ua.leavepulse.verified.lang.VerifiedMessages;
import dev.ua.theroer.magicutils.platform.Audience;
import dev.ua.theroer.magicutils.platform.fabric.FabricAudience;
import dev.ua.theroer.magicutils.platform.fabric.FabricComponentSerializer;

import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class FabricGameAuthListener extends AbstractGameAuthListener<class_3222> {
    private static final MiniMessage MINI = MiniMessage.miniMessage();
    /**
     * Read at each use instead of caching a server, so calls made while it returns null simply do
     * nothing.
     */
    private final Supplier<MinecraftServer> serverSupplier;

    public FabricGameAuthListener(Supplier<MinecraftServer> serverSupplier, GameAuthService authService) {
        super(authService);
        this.serverSupplier = serverSupplier;
    }

    /**
     * Each call adds another full set of listeners, so calling it twice makes every check and
     * reminder run twice.
     */
    public void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            if (handler == null) {
                return;
            }
            class_3222 player = handler.method_32311();
            // A join with a null player still reaches handleJoin, with null id, name and address.
            handleJoin(
                    player,
                    player != null ? player.method_5667() : null,
                    player != null ? player.method_5477().getString() : null,
                    resolveIpAddress(player)
            );
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            if (handler == null || handler.method_32311() == null) {
                return;
            }
            handleQuit(handler.method_32311().method_5667());
        });

        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // Returning false cancels the chat message; unrestricted senders pass through
            // unchanged.
            if (!shouldRestrict(sender)) {
                return true;
            }
            sendAuthReminder(sender);
            return false;
        });

        ServerMessageEvents.ALLOW_COMMAND_MESSAGE.register((message, source, params) -> {
            // Sources that yield no player are always allowed.
            class_3222 player = source.method_44023();
            if (player == null) {
                return true;
            }
            if (!shouldRestrict(player)) {
                return true;
            }
            // Restricted players may still run the commands GameAuthFlow allows, judged by the
            // command text.
            if (GameAuthFlow.isAllowedCommand(message.method_46291().getString())) {
                return true;
            }
            sendAuthReminder(player);
            return false;
        });

        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> restrictIfNeeded(player));
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> restrictIfNeeded(player));
        // This uses the same guard as the other interaction events, but registers it through
        // FabricEventCompat's proxy.
        FabricEventCompat.registerUseItem(this::restrictIfNeeded);
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> restrictIfNeeded(player));
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> restrictIfNeeded(player));
    }

    /**
     * The player lookup and the kick are queued onto the server thread; a player already gone, or
     * one for whom method_14239 is true, is skipped, so a late timeout has no effect.
     */
    public void onAuthTimeout(UUID playerId) {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        server.execute(() -> {
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player == null || player.method_14239()) {
                return;
            }
            player.field_13987.method_52396(FabricComponentSerializer.toNative(
                    MINI.deserialize(VerifiedMessages.raw(audience(player), GameAuthFlow.timeoutKickKey()))
            ));
        });
    }

    /**
     * Null, anything that is not a class_3222, and any unrestricted player get field_5811; only a
     * restricted class_3222 gets field_5814, which FabricEventCompat turns into its method_22431
     * holder.
     */
    private class_1269 restrictIfNeeded(class_1657 player) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }
        if (!shouldRestrict(serverPlayer)) {
            return class_1269.field_5811;
        }
        return class_1269.field_5814;
    }

    @Override
    protected UUID playerId(class_3222 player) {
        return player != null ? player.method_5667() : null;
    }

    @Override
    protected void schedulePlayerTask(class_3222 player, Runnable task) {
        MinecraftServer server = serverSupplier.get();
        // A missing server or a null task drops the task silently, and nothing retries it.
        if (server == null || task == null) {
            return;
        }
        server.execute(task);
    }

    @Override
    protected boolean isPlayerActive(class_3222 player) {
        return player != null && !player.method_14239();
    }

    @Override
    protected void sendKey(class_3222 player, String key) {
        Audience audience = audience(player);
        if (audience == null || key == null) {
            return;
        }
        // The raw text is looked up by key for this player's audience and parsed as MiniMessage
        // before it is sent.
        audience.send(MINI.deserialize(VerifiedMessages.raw(audience, key)));
    }

    private Audience audience(class_3222 player) {
        return player != null ? new FabricAudience(player) : null;
    }

    private String resolveIpAddress(class_3222 player) {
        if (player == null || player.field_13987 == null || player.field_13987.method_48107() == null) {
            return null;
        }
        return player.field_13987.method_48107().toString().replace("/", "").replaceAll("^\\[|]?:\\d+$", "");
    }
}
