// Stand-in for the Paper API (not the real thing): the attributes the plug-in sets.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH, GENERIC_SCALE
}
