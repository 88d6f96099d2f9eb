// Stand-in for Fabric API: the play connection events.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public interface ServerPlayConnectionEvents {
    Event<Join> JOIN = new Event<>();
    Event<Disconnect> DISCONNECT = new Event<>();

    /**
     * Fabric API passes a play network handler as the first argument of both callbacks, where this
     * stub passes class_3222.
     */
    interface Join {
        void onPlayReady(class_3222 handler, Object sender, MinecraftServer server);
    }

    interface Disconnect {
        void onPlayDisconnect(class_3222 handler, MinecraftServer server);
    }
}
