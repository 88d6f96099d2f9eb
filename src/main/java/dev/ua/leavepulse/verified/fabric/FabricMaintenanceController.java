/*
 * Adapts the shared MOTD maintenance controller to Fabric. It renders messages as class_2561
 * through FabricComponentSerializer.nativeParseSmart, lists online class_3222 players, kicks them
 * through their connection, and reads or writes the server MOTD by reflection. The server is taken
 * from the supplier on every call, so while none is available the methods return empty results or
 * false.
 */
package dev.ua.leavepulse.verified.fabric;

import dev.ua.leavepulse.verified.maintenance.AbstractMotdMaintenanceController;
import dev.ua.theroer.magicutils.platform.Platform;
import dev.ua.theroer.magicutils.platform.fabric.FabricComponentSerializer;
import dev.ua.theroer.magicutils.reflect.ReflectiveAccess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class FabricMaintenanceController extends AbstractMotdMaintenanceController<class_3222, class_2561> {
    private final Supplier<MinecraftServer> serverSupplier;

    public FabricMaintenanceController(Platform platform, Supplier<MinecraftServer> serverSupplier) {
        // The default kick text is parsed once, at construction, and handed to the base class.
        super(platform, FabricComponentSerializer.nativeParseSmart("Server is under maintenance."));
        // Unlike the other Fabric classes here, this one requires a non-null supplier.
        this.serverSupplier = Objects.requireNonNull(serverSupplier, "serverSupplier");
    }

    @Override
    protected class_2561 renderMessage(String message) {
        return FabricComponentSerializer.nativeParseSmart(message);
    }

    @Override
    protected Iterable<class_3222> onlinePlayers() {
        MinecraftServer server = serverSupplier.get();
        if (server == null || server.method_3760() == null) {
            return List.of();
        }
        // Copied into a new list, so the returned collection does not change when the server's own
        // list does.
        return new ArrayList<>(server.method_3760().method_14571());
    }

    @Override
    protected void disconnect(class_3222 player, class_2561 message) {
        if (player == null || player.field_13987 == null) {
            return;
        }
        player.field_13987.method_52396(message);
    }

    @Override
    protected String readServerMotd() {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return null;
        }
        // Tries getMotd, and falls back to getServerMotd when the first is missing or returns
        // null. A class_2561 result is flattened with getString; any other object uses toString.
        Object motd = ReflectiveAccess.publicMethod(server.getClass(), "getMotd")
                .flatMap(method -> ReflectiveAccess.invoke(method, server))
                .orElse(null);
        if (motd == null) {
            motd = ReflectiveAccess.publicMethod(server.getClass(), "getServerMotd")
                    .flatMap(method -> ReflectiveAccess.invoke(method, server))
                    .orElse(null);
        }
        if (motd instanceof class_2561 text) {
            return text.getString();
        }
        return motd != null ? motd.toString() : null;
    }

    @Override
    protected boolean applyServerMotd(String rawMotd) {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return false;
        }
        class_2561 text = FabricComponentSerializer.nativeParseSmart(rawMotd);
        // Uses the same name order as FabricGatewayCommandHandler.trySetMotd, and the first method
        // found decides; here a throwing invoke returns false without logging.
        for (String methodName : new String[]{"setMotd", "setServerMotd"}) {
            Method method = ReflectiveAccess.publicMethod(server.getClass(), methodName, class_2561.class).orElse(null);
            if (method == null) {
                continue;
            }
            try {
                method.invoke(server, text);
                return true;
            } catch (Exception ignored) {
                return false;
            }
        }
        return false;
    }
}
