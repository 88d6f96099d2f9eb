// Stand-in for Minecraft's player (class_3222), offline; also its connection (method_32311, field_13987).
package net.minecraft;

import java.net.*;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class class_3222 extends class_1657 {
    public final class_3222 field_13987 = this;
    public final int opLevel;
    private final MinecraftServer server;
    private final String name;
    private volatile boolean disconnected;

    public class_3222(MinecraftServer server, String name, int opLevel) {
        this.server = server;
        this.name = name;
        this.opLevel = opLevel;
    }

    /**
     * Always the offline-mode UUID derived from the name; a real player's UUID comes from its
     * profile, which differs in online mode.
     */
    public UUID method_5667() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()); }
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public boolean method_14239() { return disconnected; }
    public class_3222 method_32311() { return this; }
    public SocketAddress method_48107() { return new InetSocketAddress("127.0.0.1", 25565); }
    public void method_43496(class_2561 message) { server.print("[to " + name + "] " + message.getString()); }

    public void method_52396(class_2561 reason) {
        if (!disconnected) {
            server.print("[kick " + name + "] " + reason.getString());
            quit();
        }
    }

    public void quit() {
        disconnected = true;
        server.disconnect(this);
    }
}
