// Stand-in for Minecraft's Scoreboard (see README: stubs/).
package net.minecraft.world.scores;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    private final Map<Objective, Map<String, int[]>> scores = new HashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    /**
     * Minecraft throws when the name is already in use and keeps criteria, render type and number
     * format; this stub replaces the objective silently and ignores those arguments.
     */
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
            ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, NumberFormat numberFormat) {
        Objective objective = new Objective(name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public void removeObjective(Objective objective) {
        objectives.remove(objective.getName());
        scores.remove(objective);
        displayed.values().remove(objective);
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) { displayed.put(slot, objective); }
    public Objective getDisplayObjective(DisplaySlot slot) { return displayed.get(slot); }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        int[] score = scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).computeIfAbsent(holder.getScoreboardName(), k -> new int[1]);
        return new ScoreAccess() {
            @Override public int get() { return score[0]; }
            @Override public void set(int value) { score[0] = value; }
        };
    }

    public List<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return scores.getOrDefault(objective, Map.of()).entrySet().stream().map(e -> new PlayerScoreEntry(e.getKey(), e.getValue()[0])).toList();
    }
}
