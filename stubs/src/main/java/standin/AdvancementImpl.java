package standin;

// Stand-in for the server API: a loaded advancement with its criteria and each player's progress in it.

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.Player;

public class AdvancementImpl implements Advancement {
    private final NamespacedKey key;
    private final List<String> criteria;
    private final Map<UUID, Progress> progress = new HashMap<>();

    public AdvancementImpl(NamespacedKey key, List<String> criteria) {
        this.key = key;
        this.criteria = List.copyOf(criteria);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    /** The player's progress (kept per UUID, so it outlives a rejoin). */
    public AdvancementProgress progressOf(Player p) {
        return progress.computeIfAbsent(p.getUniqueId(), id -> new Progress(p.getName()));
    }

    /** The criteria awarded to the player (kept in the run folder across a restart). */
    Set<String> awarded(Player p) {
        return ((Progress) progressOf(p)).awarded;
    }

    private class Progress implements AdvancementProgress {
        private final String playerName;
        private final Set<String> awarded = new LinkedHashSet<>();

        Progress(String playerName) {
            this.playerName = playerName;
        }

        /** Done when every criterion is awarded (an advancement without criteria is never done). */
        @Override
        public boolean isDone() {
            return !criteria.isEmpty() && awarded.containsAll(criteria);
        }

        @Override
        public boolean awardCriteria(String criterion) {
            if (!criteria.contains(criterion) || !awarded.add(criterion)) {
                return false;
            }
            if (isDone()) {
                Out.println("[" + playerName + "] [advancement] " + key);
            }
            return true;
        }
    }
}
