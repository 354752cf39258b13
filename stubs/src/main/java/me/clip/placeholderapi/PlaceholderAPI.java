// Stand-in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderAPI (the real API is not served here).
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private static final Pattern PERCENT = Pattern.compile("%([^%_\\s]+)_([^%]+)%");
    /** The stand-in's registry by lower-case identifier (PlaceholderAPI keeps it in its expansion manager). */
    public static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();
    private PlaceholderAPI() {}

    /** Replaces each %identifier_params% with the expansion's answer; unknown ones and null answers stay as they are. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null) return null;
        Matcher m = PERCENT.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion e = EXPANSIONS.get(m.group(1).toLowerCase());
            String value = e == null ? null : e.onRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }
}
