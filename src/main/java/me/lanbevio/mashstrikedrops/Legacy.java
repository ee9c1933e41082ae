/*
 * Converts text to an Adventure component: the result of ChatUtil.color is parsed as legacy
 * section-sign formatting.
 */
package me.lanbevio.mashstrikedrops;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public final class Legacy {
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.legacySection();

    private Legacy() {
    }

    public static Component component(String text) {
        return SERIALIZER.deserialize(ChatUtil.color(text));
    }
}
