// Stand-in for MagicUtils: the Fabric platform.
package dev.ua.theroer.magicutils.platform;

import dev.ua.theroer.magicutils.platform.fabric.FabricAudience;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.kyori.adventure.text.Component;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public record Platform(Supplier<MinecraftServer> server, List<Consumer<PlayerEvent>> listeners) {
    public Platform {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, host) -> fire(handler.method_32311(), "join", null));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, host) -> fire(handler.method_32311(), "leave", null));
        ServerMessageEvents.CHAT_MESSAGE.register((message, sender) -> fire(sender, "chat", message.method_46291().getString()));
    }

    public <T> CompletableFuture<T> runOnMain(Supplier<T> task) {
        MinecraftServer host = server.get();
        if (host == null) {
            return CompletableFuture.completedFuture(task.get());
        }
        return CompletableFuture.supplyAsync(task, host::execute);
    }

    public void broadcast(Component message) {
        runOnMain(() -> {
            server.get().method_3760().method_14571().forEach(player -> new FabricAudience(player).send(message));
            return null;
        });
    }

    public AutoCloseable subscribe(Consumer<PlayerEvent> listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    private void fire(class_3222 player, String kind, String message) {
        PlayerEvent event = new PlayerEvent(kind, player.method_5667(), player.method_5477().getString(), message);
        listeners.forEach(listener -> listener.accept(event));
    }

    public record PlayerEvent(String kind, UUID uuid, String name, String message) {
    }
}
