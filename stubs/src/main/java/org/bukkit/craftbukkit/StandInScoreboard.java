// Stand-in for CraftBukkit's scoreboards (the real server is not served here).
package org.bukkit.craftbukkit;

import java.util.*;
import org.bukkit.scoreboard.*;

public final class StandInScoreboard implements Scoreboard {
    final Map<String, Obj> objectives = new LinkedHashMap<>();
    final Map<DisplaySlot, Obj> slots = new EnumMap<>(DisplaySlot.class);

    @Override public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Obj o = new Obj(name, Objects.requireNonNull(displayName));
        objectives.put(name, o);
        return o;
    }
    @Override public Objective getObjective(String name) { return objectives.get(name); }
    @Override public Objective getObjective(DisplaySlot slot) { return slots.get(slot); }
    @Override public void resetScores(String entry) { for (Obj o : objectives.values()) o.scores.remove(entry); }
    @Override public Set<String> getEntries() {
        Set<String> out = new LinkedHashSet<>();
        for (Obj o : objectives.values()) out.addAll(o.scores.keySet());
        return out;
    }
    @Override public void clearSlot(DisplaySlot slot) { slots.remove(slot); }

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
        final String name;
        String displayName;
        final Map<String, Integer> scores = new LinkedHashMap<>();

        Obj(String name, String displayName) { this.name = name; this.displayName = displayName; }
        @Override public String getName() { return name; }
        @Override public String getDisplayName() { return displayName; }
        @Override public void setDisplayName(String displayName) { this.displayName = displayName; }
        @Override public void setDisplaySlot(DisplaySlot slot) { slots.values().remove(this); if (slot != null) slots.put(slot, this); }
        @Override public DisplaySlot getDisplaySlot() {
            for (Map.Entry<DisplaySlot, Obj> e : slots.entrySet()) if (e.getValue() == this) return e.getKey();
            return null;
        }
        @Override public Score getScore(String entry) {
            return new Score() {
                @Override public String getEntry() { return entry; }
                @Override public int getScore() { return scores.getOrDefault(entry, 0); }
                @Override public void setScore(int score) { scores.put(entry, score); }
                @Override public boolean isScoreSet() { return scores.containsKey(entry); }
            };
        }
        @Override public void unregister() { objectives.remove(name); slots.values().remove(this); }
    }
}
