// Stand-in for the Paper API (not the real thing): a command as handed to executors and completers.
package org.bukkit.command;

public abstract class Command {
}
