package standin;

// Stand-in for the server API: a scoreboard with its objectives, display slots and scores per entry.

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

public class ScoreboardImpl implements Scoreboard {
    private final Map<String, ObjectiveImpl> objectives = new LinkedHashMap<>();
    private final Map<DisplaySlot, ObjectiveImpl> slots = new EnumMap<>(DisplaySlot.class);

    @Override
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        // The criteria argument is ignored and not kept on the objective, unlike Bukkit, where the
        // objective keeps the criteria it was registered with.
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("objective " + name + " already exists");
        }
        ObjectiveImpl o = new ObjectiveImpl(displayName);
        objectives.put(name, o);
        return o;
    }

    /** Every entry that has a score in some objective. */
    @Override
    public Set<String> getEntries() {
        Set<String> entries = new LinkedHashSet<>();
        for (ObjectiveImpl o : objectives.values()) {
            entries.addAll(o.scores.keySet());
        }
        return entries;
    }

    @Override
    public void resetScores(String entry) {
        for (ObjectiveImpl o : objectives.values()) {
            o.scores.remove(entry);
        }
    }

    /** The sidebar as shown: its title, then "entry: score" from the highest score down (empty if no sidebar). */
    public List<String> sidebarLines() {
        List<String> lines = new ArrayList<>();
        ObjectiveImpl o = slots.get(DisplaySlot.SIDEBAR);
        if (o == null) {
            return lines;
        }
        lines.add(o.displayName);
        o.scores.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> lines.add(e.getKey() + ": " + e.getValue()));
        return lines;
    }

    private class ObjectiveImpl implements Objective {
        private final String displayName;
        private final Map<String, Integer> scores = new LinkedHashMap<>();
        private DisplaySlot slot;

        ObjectiveImpl(String displayName) {
            this.displayName = displayName;
        }

        /** A slot shows one objective: taking it moves the previous one out. */
        @Override
        public void setDisplaySlot(DisplaySlot newSlot) {
            if (slot != null) {
                slots.remove(slot);
            }
            slot = newSlot;
            if (newSlot != null) {
                ObjectiveImpl previous = slots.put(newSlot, this);
                if (previous != null && previous != this) {
                    previous.slot = null;
                }
            }
        }

        @Override
        public Score getScore(String entry) {
            return new Score() {
                @Override
                public void setScore(int score) {
                    scores.put(entry, score);
                }
            };
        }
    }
}
