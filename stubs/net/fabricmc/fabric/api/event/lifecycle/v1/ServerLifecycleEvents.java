// Stand-in for Fabric API: the server lifecycle events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric API gives these events dedicated listener interfaces and an invoker, not plain consumers
 * as this stub does.
 */
public interface ServerLifecycleEvents {
    Event<Consumer<MinecraftServer>> SERVER_STARTING = new Event<>();
    Event<Consumer<MinecraftServer>> SERVER_STARTED = new Event<>();
    Event<Consumer<MinecraftServer>> SERVER_STOPPING = new Event<>();
    Event<Consumer<MinecraftServer>> SERVER_STOPPED = new Event<>();
}
