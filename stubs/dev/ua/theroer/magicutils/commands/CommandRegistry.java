// Stand-in for MagicUtils: registers commands; admin ones need the op level.
package dev.ua.theroer.magicutils.commands;

import java.util.*;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer.CommandSource;

public record CommandRegistry(String permissionPrefix, int opLevel, Map<String, MagicCommand> commands) {
    public void registerAllCommands(Map<String, BiConsumer<CommandSource, List<String>>> dispatcher, MagicCommand... toRegister) {
        for (MagicCommand command : toRegister) {
            commands.put(command.name(), command);
            dispatcher.put(command.name(), (source, args) -> {
                MagicSender sender = new MagicSender(source);
                if (command.adminOnly() && source.opLevel() < opLevel) {
                    sender.send("You lack the permission " + permissionPrefix + "." + command.name() + ".");
                } else {
                    command.execute(sender, args);
                }
            });
        }
    }

    public Collection<MagicCommand> commandManager() { return commands.values(); }
}
