// Stand-in for Paper's org.bukkit.plugin.PluginDescriptionFile (the real API is not served here).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.*;
import org.yaml.snakeyaml.Yaml;

/** plugin.yml, read with SnakeYAML as Bukkit does. */
public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        map = Map.of("name", pluginName, "version", pluginVersion, "main", mainClass);
    }
    /** Paper throws InvalidDescriptionException; the stand-in throws IllegalArgumentException. */
    public PluginDescriptionFile(InputStream stream) {
        map = new Yaml().load(stream);
        if (map == null || !map.containsKey("name") || !map.containsKey("main") || !map.containsKey("version"))
            throw new IllegalArgumentException("plugin.yml needs name, main and version");
    }
    private String get(String key) { return map.get(key) == null ? null : map.get(key).toString(); }
    public String getName() { return get("name"); }
    public String getMain() { return get("main"); }
    public String getVersion() { return get("version"); }
    public String getFullName() { return getName() + " v" + getVersion(); }
    /** Each command's name and its settings (description, usage, aliases...). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map<?, ?> c) c.forEach((k, v) -> out.put(k.toString(), v instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of()));
        return out;
    }
}
