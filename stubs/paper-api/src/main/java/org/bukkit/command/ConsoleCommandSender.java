// Stand-in for the Paper API (not the real thing).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
