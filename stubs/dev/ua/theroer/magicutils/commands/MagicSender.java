// Stand-in for MagicUtils: a command sender, player or console.
package dev.ua.theroer.magicutils.commands;

import dev.ua.theroer.magicutils.platform.Audience;
import dev.ua.theroer.magicutils.platform.fabric.FabricComponentSerializer;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.minecraft.server.MinecraftServer.CommandSource;

public record MagicSender(CommandSource source) implements Audience {
    public UUID playerId() { return source.method_44023() != null ? source.method_44023().method_5667() : null; }

    @Override
    public void send(Component message) { source.reply(FabricComponentSerializer.toNative(message)); }
    public void send(String message) { source.reply(FabricComponentSerializer.nativeParseSmart(message)); }
}
