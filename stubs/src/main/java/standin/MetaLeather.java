/*
 * A null colour stands for undyed. getColor then reports the undyed colour, and setting that
 * colour or null clears it, so it is not serialized or compared.
 */
package standin;

// Stand-in for the server API: the LeatherArmorMeta of leather armour (its dye colour).

import java.util.Map;
import java.util.Objects;
import org.bukkit.Color;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class MetaLeather extends MetaImpl implements LeatherArmorMeta {
    /** The undyed leather colour. */
    public static final Color DEFAULT_COLOR = Color.fromRGB(0xA06540);

    private Color color;

    @Override
    protected MetaImpl blank() {
        return new MetaLeather();
    }

    @Override
    public MetaLeather clone() {
        return (MetaLeather) super.clone();
    }

    @Override
    public Color getColor() {
        return color == null ? DEFAULT_COLOR : color;
    }

    @Override
    public void setColor(Color color) {
        this.color = DEFAULT_COLOR.equals(color) ? null : color;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (color != null) {
            map.put("color", color.asRGB());
        }
        return map;
    }

    @Override
    public void readFrom(Map<?, ?> map) {
        super.readFrom(map);
        if (map.get("color") instanceof Number n) {
            color = Color.fromRGB(n.intValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof MetaLeather m && Objects.equals(color, m.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), color);
    }
}
