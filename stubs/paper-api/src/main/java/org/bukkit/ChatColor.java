// Stand-in for the Paper API (not the real thing): only the colour-stripping helper.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    private static final Pattern CODE = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");

    private ChatColor() {
    }

    public static String stripColor(String input) {
        return input == null ? null : CODE.matcher(input).replaceAll("");
    }
}
