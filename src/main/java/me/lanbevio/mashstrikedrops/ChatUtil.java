package me.lanbevio.mashstrikedrops;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers for '&' colour codes and display input typed in chat.
 */
public final class ChatUtil {
    private static final Pattern COLOR_CODE = Pattern.compile("&([0-9a-fk-orxA-FK-ORX])");
    private static final Pattern LINE_BREAK = Pattern.compile(Pattern.quote("\\n"));

    private ChatUtil() {
    }

    /**
     * '&' followed by a colour or format code becomes the section-sign code, e.g. "&cBoss" gives
     * "\u00a7cBoss". Any other '&' is kept.
     */
    public static String color(String text) {
        return COLOR_CODE.matcher(text).replaceAll(match -> "\u00a7" + match.group(1).toLowerCase(Locale.ROOT));
    }

    /**
     * Splits at each "\n" typed as a backslash and an n, one display line per part, e.g.
     * "&cBig\nBoss" gives "&cBig" and "Boss".
     */
    public static List<String> parseDisplayInput(String text) {
        return List.of(LINE_BREAK.split(text));
    }
}
