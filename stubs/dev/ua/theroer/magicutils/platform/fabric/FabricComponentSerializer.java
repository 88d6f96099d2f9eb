// Stand-in for MagicUtils: components and MiniMessage to host text.
package dev.ua.theroer.magicutils.platform.fabric;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.minecraft.class_2561;

public interface FabricComponentSerializer {
    static class_2561 toNative(Component component) {
        return class_2561.method_43470(PlainTextComponentSerializer.plainText().serialize(component));
    }

    static class_2561 nativeParseSmart(String text) { return toNative(MiniMessage.miniMessage().deserialize(text)); }
}
