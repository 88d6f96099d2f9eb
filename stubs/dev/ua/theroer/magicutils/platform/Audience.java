// Stand-in for MagicUtils: whoever can be sent a message.
package dev.ua.theroer.magicutils.platform;

import net.kyori.adventure.text.Component;

public interface Audience {
    void send(Component message);
}
