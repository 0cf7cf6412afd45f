// Stand-in for Fabric Loader (see README: stubs/): reads each fabric.mod.json on the class path
// and calls its main entrypoints' onInitialize, once per process.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import net.fabricmc.api.ModInitializer;

public final class FabricLoaderImpl {
    private static boolean initialized;

    public static synchronized void initMods() {
        if (initialized) return;
        initialized = true;
        try {
            for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    System.out.println("Loading mod " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
                    JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                    if (entrypoints == null || !entrypoints.has("main")) continue;
                    for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
                        // Each entry is built through its no-argument constructor and any adapter
                        // field is ignored, while Fabric Loader uses the named language adapter
                        // and also accepts Class::member entries.
                        String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                        ((ModInitializer) Class.forName(className).getDeclaredConstructor().newInstance()).onInitialize();
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }
}
