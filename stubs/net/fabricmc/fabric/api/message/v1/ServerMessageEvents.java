// Stand-in for Fabric API: the server message events.
package net.fabricmc.fabric.api.message.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer.CommandSource;

public interface ServerMessageEvents {
    Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>();
    Event<AllowCommandMessage> ALLOW_COMMAND_MESSAGE = new Event<>();
    /**
     * Listeners here get only the message and sender; Fabric's chat listeners also get the message
     * parameters.
     */
    Event<BiConsumer<class_2561, class_3222>> CHAT_MESSAGE = new Event<>();

    interface AllowChatMessage {
        boolean allowChatMessage(class_2561 message, class_3222 sender, Object params);
    }

    interface AllowCommandMessage {
        boolean allowCommandMessage(class_2561 message, CommandSource source, Object params);
    }
}
