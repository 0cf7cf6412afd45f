package com.me.hypixelmod;

import java.util.List;
import java.util.Map;

/**
 * A map's configuration, read by Gson from data/hypixelmod/maps/*.json. Positions are [x, y, z]
 * lists; the team offsets are relative to the team's bed and usually given for "RED" alone.
 */
public class MapConfig {
    public String mapName;
    public String structurePath;
    /**
     * Gson leaves any field missing from the JSON as null.
     */
    public List<Integer> spawnStructurePos;
    public Map<String, List<Integer>> teamSpawnOffsets;
    public Map<String, List<Integer>> teamGenOffsets;
    public List<List<Integer>> diamondGenTargets;
    public List<List<Integer>> emeraldGenTargets;
    /** "RED": [shop offset, upgrades offset], read untyped by spawnProtectedVillagersForBed. */
    public Map<String, Object> npcs;
}
