// Stand-in for the Minecraft server: loads the mod, fires the host's events, runs the console verbs of README.md.
package net.minecraft.server;

import dev.ua.theroer.magicutils.placeholders.PlaceholderRegistry;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.stream.Stream;

import luckperms.LuckPermsStandIn;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.*;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;

public class MinecraftServer {
    public final List<String> output = new CopyOnWriteArrayList<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final Map<String, BiConsumer<CommandSource, List<String>>> commands = new ConcurrentHashMap<>();
    private volatile class_2561 motd = class_2561.method_43470("A Minecraft Server");

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        server.start();
        new BufferedReader(new InputStreamReader(System.in)).lines().takeWhile(line -> !line.strip().equals("stop")).forEach(server::run);
        server.stop();
    }

    public void start() throws Exception {
        Event.clearAll();
        LuckPermsStandIn.install();
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        CommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(commands, null, null));
        onThread(() -> fire(ServerLifecycleEvents.SERVER_STARTING, ServerLifecycleEvents.SERVER_STARTED));
    }

    public void stop() {
        onThread(() -> fire(ServerLifecycleEvents.SERVER_STOPPING, ServerLifecycleEvents.SERVER_STOPPED));
        thread.shutdown();
    }

    public void run(String line) { onThread(() -> handle(line.strip().split("\\s+", 3))); }
    public void execute(Runnable task) { thread.execute(task); }
    /**
     * The server itself serves as the player manager here, so the player list and lookups are
     * answered by this class.
     */
    public MinecraftServer method_3760() { return this; }
    public List<class_3222> method_14571() { return players; }
    public class_3222 method_14602(UUID uuid) { return find(player -> player.method_5667().equals(uuid)); }
    /**
     * Fixed at 20 here, where a real server reads its max-players setting.
     */
    public int method_3802() { return 20; }
    /**
     * Fixed here; a real server reports the version of the game it runs.
     */
    public String getVersion() { return "1.21.1"; }
    public class_2561 getMotd() { return motd; }
    public void setMotd(class_2561 motd) { this.motd = motd; }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    private void handle(String[] words) {
        class_3222 player = words.length > 1 ? find(online -> online.method_5477().getString().equals(words[1])) : null;
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "join" -> {
                class_3222 joined = new class_3222(this, words[1], rest.equals("op") ? 4 : 0);
                players.add(joined);
                print(words[1] + " joined the game");
                // Later join listeners are skipped once one has disconnected the player, whereas
                // Fabric's event calls every registered listener.
                ServerPlayConnectionEvents.JOIN.listeners().stream().takeWhile(listener -> !joined.method_14239()).forEach(listener -> listener.onPlayReady(joined, null, this));
            }
            case "status" -> print("Players online (" + players.size() + "/" + method_3802() + "): "
                + String.join(", ", players.stream().map(online -> online.method_5477().getString()).toList()) + " | MOTD: " + motd.getString());
            case "placeholders" -> print(PlaceholderRegistry.resolve(String.join(" ", Arrays.copyOfRange(words, 1, words.length))));
            case "quit" -> player.quit();
            case "chat" -> {
                class_2561 message = class_2561.method_43470(rest);
                if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.listeners().stream().allMatch(listener -> listener.allowChatMessage(message, player, null))) {
                    print("<" + player.method_5477().getString() + "> " + rest);
                    ServerMessageEvents.CHAT_MESSAGE.listeners().forEach(listener -> listener.accept(message, player));
                } else {
                    print("(blocked)");
                }
            }
            case "cmd" -> {
                CommandSource source = new CommandSource(this, player, player.opLevel);
                if (ServerMessageEvents.ALLOW_COMMAND_MESSAGE.listeners().stream().allMatch(listener -> listener.allowCommandMessage(class_2561.method_43470(rest), source, null))) {
                    dispatch(source, rest);
                } else {
                    print("(blocked)");
                }
            }
            case "use" -> print("attack block, use block, use item, attack entity, use entity: " + Stream.of(
                AttackBlockCallback.EVENT.listeners().stream().map(listener -> listener.interact(player, null, null, null, null)),
                UseBlockCallback.EVENT.listeners().stream().map(listener -> listener.interact(player, null, null, null)),
                UseItemCallback.EVENT.listeners().stream().map(listener -> listener.interact(player, null, null)),
                AttackEntityCallback.EVENT.listeners().stream().map(listener -> listener.interact(player, null, null, null, null)),
                UseEntityCallback.EVENT.listeners().stream().map(listener -> listener.interact(player, null, null, null, null))
            ).map(results -> results.anyMatch(result -> result != class_1269.field_5811) ? "FAIL" : "PASS").toList());
            default -> dispatch(new CommandSource(this, null, 4), String.join(" ", words));
        }
    }

    private void dispatch(CommandSource source, String line) {
        List<String> words = Arrays.asList(line.replaceFirst("^/", "").split("\\s+"));
        commands.getOrDefault(words.get(0), (ignored, args) -> source.reply(class_2561.method_43470("Unknown command: " + words.get(0))))
            .accept(source, words.subList(1, words.size()));
    }

    public void disconnect(class_3222 player) {
        players.remove(player);
        print(player.method_5477().getString() + " left the game");
        execute(() -> ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(player, this)));
    }

    private class_3222 find(Predicate<class_3222> test) { return players.stream().filter(test).findFirst().orElse(null); }

    @SafeVarargs
    private void fire(Event<Consumer<MinecraftServer>>... events) {
        Stream.of(events).forEach(event -> event.listeners().forEach(listener -> listener.accept(this)));
    }

    private void onThread(Runnable task) {
        try {
            thread.submit(task).get();
        } catch (Exception e) {
            print("Error: " + e);
        }
    }

    public record CommandSource(MinecraftServer server, class_3222 player, int opLevel) {
        public class_3222 method_44023() { return player; }

        public void reply(class_2561 message) { server.print((player != null ? "[to " + player.method_5477().getString() + "] " : "[console] ") + message.getString()); }
    }
}
