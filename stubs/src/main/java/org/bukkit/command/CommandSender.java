// Stand-in for Paper's CommandSender: an Adventure Audience that may hold permissions.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String permission);

    @Override
    void sendMessage(Component message);
}
