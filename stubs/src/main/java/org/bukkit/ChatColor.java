package org.bukkit;

// Stand-in for the server API: ChatColor, the legacy § formatting codes the plug-in uses.

import java.util.regex.Pattern;

public enum ChatColor {
    DARK_BLUE('1'),
    DARK_GREEN('2'),
    DARK_AQUA('3'),
    DARK_RED('4'),
    DARK_PURPLE('5'),
    GOLD('6'),
    GRAY('7'),
    DARK_GRAY('8'),
    BLUE('9'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    LIGHT_PURPLE('d'),
    YELLOW('e'),
    WHITE('f'),
    MAGIC('k'),
    BOLD('l');

    public static final char COLOR_CHAR = '\u00A7';
    /** Any legacy code: colours 0-f, formats k-o, reset r, and the x of hex colours. */
    private static final Pattern CODE = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9a-fk-orx]");

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[] {COLOR_CHAR, code});
    }

    /** The text without any § code; null stays null. */
    public static String stripColor(String text) {
        return text == null ? null : CODE.matcher(text).replaceAll("");
    }
}
