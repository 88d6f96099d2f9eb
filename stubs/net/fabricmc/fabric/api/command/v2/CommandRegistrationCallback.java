// Stand-in for Fabric API: command registration; the dispatcher is a command map.
package net.fabricmc.fabric.api.command.v2;

import java.util.*;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer.CommandSource;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>();

    void register(Map<String, BiConsumer<CommandSource, List<String>>> dispatcher, Object registryAccess, Object environment);
}
