// Stand-in for MagicUtils: a Fabric player as audience.
package dev.ua.theroer.magicutils.platform.fabric;

import dev.ua.theroer.magicutils.platform.Audience;

import net.kyori.adventure.text.Component;
import net.minecraft.class_3222;

public record FabricAudience(class_3222 player) implements Audience {
    @Override
    public void send(Component message) { player.method_43496(FabricComponentSerializer.toNative(message)); }
}
