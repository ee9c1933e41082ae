// Stand-in for the Paper API (not the real thing): a player known by UUID; the name is null when unknown.
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}
