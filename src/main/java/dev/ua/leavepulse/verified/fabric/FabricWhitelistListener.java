/*
 * Enforces whitelist access on a Fabric server by routing the join, chat and block, item and
 * entity interaction events into the shared checks of AbstractWhitelistListener. This subclass
 * supplies only the platform calls those checks need: player id, player name, kick and chat
 * notice. Nothing is enforced until register() installs the hooks.
 */
package dev.ua.leavepulse.verified.fabric;

import dev.ua.leavepulse.verified.config.VerifiedConfig;
import dev.ua.leavepulse.verified.whitelist.AbstractWhitelistListener;
import dev.ua.leavepulse.verified.whitelist.WhitelistAccessState;
import dev.ua.leavepulse.verified.whitelist.WhitelistService;

import java.util.UUID;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class FabricWhitelistListener extends AbstractWhitelistListener<class_3222> {
    public FabricWhitelistListener(WhitelistService whitelistService, VerifiedConfig config) {
        super(whitelistService, config);
    }

    public void register() {
        // A null handler is skipped. A non-null state from resolveJoinKickState means the player
        // is kicked with that state's kickMessage, while null lets the join stand.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            if (handler == null) return;
            class_3222 player = handler.method_32311();
            WhitelistAccessState accessState = resolveJoinKickState(player);
            if (accessState != null) {
                handler.method_52396(class_2561.method_43470(kickMessage(accessState)));
            }
        });

        // Fabric passes a chat message only when every ALLOW_CHAT_MESSAGE listener returns true,
        // so the message is blocked exactly when handleChatRestriction reports a restriction for
        // the sender.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> !handleChatRestriction(sender));

        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> restrictIfNeeded(player));
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> restrictIfNeeded(player));
        FabricEventCompat.registerUseItem(this::restrictIfNeeded);
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> restrictIfNeeded(player));
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> restrictIfNeeded(player));
    }

    /**
     * Players that are not class_3222 and players without a restriction get field_5811; field_5814
     * is returned only when handleInteractionRestriction returns true.
     */
    private class_1269 restrictIfNeeded(class_1657 player) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }
        if (!handleInteractionRestriction(serverPlayer)) {
            return class_1269.field_5811;
        }
        return class_1269.field_5814;
    }

    @Override
    protected UUID playerId(class_3222 player) {
        return player != null ? player.method_5667() : null;
    }

    @Override
    protected String playerName(class_3222 player) {
        // Returns null both for a null player and when method_5477 is null, so callers must handle
        // a missing name.
        return player != null && player.method_5477() != null ? player.method_5477().getString() : null;
    }

    @Override
    protected void disconnect(class_3222 player, WhitelistAccessState accessState) {
        // Without field_13987 there is nothing to kick through, so the call is dropped.
        if (player == null || player.field_13987 == null) {
            return;
        }
        player.field_13987.method_52396(class_2561.method_43470(kickMessage(accessState)));
    }

    @Override
    protected void notifyRestricted(class_3222 player, WhitelistAccessState accessState) {
        if (player != null) {
            player.method_43496(class_2561.method_43470(restrictMessage(accessState)));
        }
    }
}
