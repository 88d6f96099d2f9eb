// Stand-in for MagicUtils: a command with sub-commands.
package dev.ua.theroer.magicutils.commands;

import java.util.*;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.BiConsumer;

public abstract class MagicCommand {
    private final String name;
    private final boolean adminOnly;
    private final Map<String, BiConsumer<MagicSender, List<String>>> subCommands = new ConcurrentSkipListMap<>();

    protected MagicCommand(String name, boolean adminOnly) {
        this.name = name;
        this.adminOnly = adminOnly;
    }

    public String name() { return name; }
    public boolean adminOnly() { return adminOnly; }
    public String usage() { return String.join("|", subCommands.keySet()); }
    public void subCommand(String name, BiConsumer<MagicSender, List<String>> handler) { subCommands.put(name, handler); }

    public void execute(MagicSender sender, List<String> args) {
        BiConsumer<MagicSender, List<String>> handler = args.isEmpty() ? null : subCommands.get(args.get(0).toLowerCase());
        if (handler != null) {
            handler.accept(sender, args.subList(1, args.size()));
        } else {
            subCommands.getOrDefault("", (ignored, all) -> sender.send("Usage: /" + name + " " + usage())).accept(sender, args);
        }
    }
}
