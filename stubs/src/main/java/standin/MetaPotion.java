package standin;

// Stand-in for the server API: the PotionMeta of potions (base type, custom effects, colour).

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Color;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class MetaPotion extends MetaImpl implements PotionMeta {
    private PotionType baseType;
    private List<PotionEffect> effects = new ArrayList<>();
    private Color color;

    @Override
    protected MetaImpl blank() {
        return new MetaPotion();
    }

    @Override
    public MetaPotion clone() {
        MetaPotion copy = (MetaPotion) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }

    @Override
    public PotionType getBasePotionType() {
        return baseType;
    }

    @Override
    public void setBasePotionType(PotionType type) {
        baseType = type;
    }

    @Override
    public boolean hasCustomEffects() {
        return !effects.isEmpty();
    }

    @Override
    public List<PotionEffect> getCustomEffects() {
        return List.copyOf(effects);
    }

    /**
     * This stub returns true when overwrite replaces an effect of the same type, even if the new
     * effect has the same amplifier, duration and ambient flag. CraftBukkit's PotionMeta returns
     * false in that case and leaves the list as it is.
     */
    @Override
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getType().equals(effect.getType())) {
                if (!overwrite) {
                    return false;
                }
                effects.set(i, effect);
                return true;
            }
        }
        effects.add(effect);
        return true;
    }

    @Override
    public boolean hasColor() {
        return color != null;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (baseType != null) {
            map.put("potion-type", baseType.name());
        }
        if (color != null) {
            map.put("color", color.asRGB());
        }
        if (!effects.isEmpty()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (PotionEffect e : effects) {
                Map<String, Object> one = new LinkedHashMap<>();
                one.put("effect", e.getType().getName());
                one.put("duration", e.getDuration());
                one.put("amplifier", e.getAmplifier());
                one.put("ambient", e.isAmbient());
                one.put("particles", e.hasParticles());
                list.add(one);
            }
            map.put("custom-effects", list);
        }
        return map;
    }

    @Override
    public void readFrom(Map<?, ?> map) {
        super.readFrom(map);
        if (map.get("potion-type") != null) {
            baseType = PotionType.valueOf(String.valueOf(map.get("potion-type")));
        }
        if (map.get("color") instanceof Number n) {
            color = Color.fromRGB(n.intValue());
        }
        if (map.get("custom-effects") instanceof List<?> list) {
            for (Object o : list) {
                Map<?, ?> one = asMap(o);
                effects.add(new PotionEffect(PotionEffectType.getByName(String.valueOf(one.get("effect"))),
                        ((Number) one.get("duration")).intValue(), ((Number) one.get("amplifier")).intValue(),
                        Boolean.TRUE.equals(one.get("ambient")), !Boolean.FALSE.equals(one.get("particles"))));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof MetaPotion m && baseType == m.baseType && effects.equals(m.effects)
                && Objects.equals(color, m.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), baseType, effects, color);
    }
}
