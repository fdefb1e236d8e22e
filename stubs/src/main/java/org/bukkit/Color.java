/*
 * Holds the colour as one 0xRRGGBB int. Unlike Bukkit's Color, it has no per-channel getters and
 * only five named colours.
 */
package org.bukkit;

// Stand-in for the server API: Color, an RGB colour (leather armour, potions, particles).

public final class Color {
    public static final Color RED = fromRGB(0xFF0000);
    public static final Color BLUE = fromRGB(0x0000FF);
    public static final Color GRAY = fromRGB(0x808080);
    public static final Color AQUA = fromRGB(0x00FFFF);
    public static final Color TEAL = fromRGB(0x008080);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    /** From 0xRRGGBB; bits above 24 are not allowed. */
    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) {
            throw new IllegalArgumentException("Extraneous data in: " + rgb);
        }
        return new Color(rgb);
    }

    public static Color fromRGB(int red, int green, int blue) {
        if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
            throw new IllegalArgumentException("Colour component out of range: " + red + ", " + green + ", " + blue);
        }
        return new Color((red << 16) | (green << 8) | blue);
    }

    public int asRGB() {
        return rgb;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color other && other.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }

    @Override
    public String toString() {
        return String.format("Color[#%06X]", rgb);
    }
}
