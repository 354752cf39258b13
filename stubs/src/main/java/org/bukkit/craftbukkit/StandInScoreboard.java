// Stand-in for CraftBukkit's scoreboards (the real server is not served here).
package org.bukkit.craftbukkit;

import java.util.*;
import org.bukkit.scoreboard.*;

public final class StandInScoreboard implements Scoreboard {
    final Map<String, Obj> objectives = new LinkedHashMap<>();
    final Map<DisplaySlot, Obj> slots = new EnumMap<>(DisplaySlot.class);

    /**
     * The criteria argument is dropped in this stub, whereas CraftBukkit keeps it on the new
     * objective.
     */
    @Override public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Obj o = new Obj(Objects.requireNonNull(displayName));
        objectives.put(name, o);
        return o;
    }

    /** What a client shows in the sidebar: the title, then "entry score" lines, highest score first. */
    public List<String> sidebarLines() {
        Obj o = slots.get(DisplaySlot.SIDEBAR);
        List<String> lines = new ArrayList<>();
        if (o == null) return lines;
        lines.add(o.displayName);
        o.scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> lines.add(e.getKey() + " " + e.getValue()));
        return lines;
    }

    final class Obj implements Objective {
        String displayName;
        final Map<String, Integer> scores = new LinkedHashMap<>();

        Obj(String displayName) { this.displayName = displayName; }
        @Override public void setDisplaySlot(DisplaySlot slot) { slots.values().remove(this); if (slot != null) slots.put(slot, this); }
        @Override public Score getScore(String entry) {
            return new Score() {
                @Override public void setScore(int score) { scores.put(entry, score); }
            };
        }
    }
}
