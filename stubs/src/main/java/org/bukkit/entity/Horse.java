package org.bukkit.entity;

// Stand-in for the server API: Horse, with coat colour and markings.

public interface Horse extends AbstractHorse {
    enum Color {
        WHITE
    }

    enum Style {
        WHITE
    }

    void setColor(Color color);

    void setStyle(Style style);
}
