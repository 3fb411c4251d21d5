package com.elvania.yield.manager;

import com.elvania.yield.Yield;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads the texts of messages.yml in the data folder, saved there from the jar on first start, and
 * turns their colour codes into § codes.
 */
public class LanguageManager {

    /** <g:#RRGGBB:#RRGGBB>text</g>: the text coloured letter by letter from the first colour to the second. */
    private static final Pattern GRADIENT = Pattern.compile("<g:#([0-9A-Fa-f]{6}):#([0-9A-Fa-f]{6})>(.*?)</g>");

    private final FileConfiguration messages;

    public LanguageManager(final Yield plugin) {
        final File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        this.messages = YamlConfiguration.loadConfiguration(file);
    }

    /** The text as written, or "" when the key is missing. */
    public String getRawMessage(final String key) {
        return this.messages.getString(key, "");
    }

    /** The list as written, or an empty list when the key is missing. */
    public List<String> getRawMessageList(final String key) {
        return this.messages.getStringList(key);
    }

    public String getMessage(final String key) {
        return this.translateColor(this.getRawMessage(key));
    }

    /** Gradients become per-letter §x§R§R§G§G§B§B colours, then & codes become § codes. */
    public String translateColor(final String text) {
        final Matcher matcher = GRADIENT.matcher(text);
        final StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            final int from = Integer.parseInt(matcher.group(1), 16);
            final int to = Integer.parseInt(matcher.group(2), 16);
            matcher.appendReplacement(result, Matcher.quoteReplacement(this.gradient(matcher.group(3), from, to)));
        }
        matcher.appendTail(result);
        return result.toString().replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    private String gradient(final String text, final int from, final int to) {
        final StringBuilder result = new StringBuilder();
        final int steps = Math.max(text.length() - 1, 1);
        for (int i = 0; i < text.length(); i++) {
            int rgb = 0;
            for (int shift = 16; shift >= 0; shift -= 8) {
                final int start = (from >> shift) & 0xFF;
                final int end = (to >> shift) & 0xFF;
                rgb |= Math.round(start + (end - start) * (float) i / steps) << shift;
            }
            result.append("§x");
            for (final char digit : String.format(Locale.US, "%06x", rgb).toCharArray()) {
                result.append('§').append(digit);
            }
            result.append(text.charAt(i));
        }
        return result.toString();
    }
}
