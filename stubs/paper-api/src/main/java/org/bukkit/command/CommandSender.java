// Stand-in for the Paper API (not the real thing): a sender is an Adventure audience with a name.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    String getName();
}
