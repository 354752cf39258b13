/*
 * Bukkit entry point: onEnable publishes the instance, routes logging through the plugin logger
 * and initializes the economy from the data folder. It then starts a task running the economy and
 * teleport ticks every server tick and registers listeners, commands, the Vault bridge and
 * placeholders. onDisable saves through shutdown before unregistering the bridge and clearing the
 * instance.
 */
package tamir.simpleeco;

import org.bukkit.plugin.java.JavaPlugin;

public final class SimpleEcoPlugin extends JavaPlugin {
    private static SimpleEcoPlugin instance;
    private VaultEconomyBridge vaultBridge;

    public static SimpleEcoPlugin get() { return instance; }

    @Override
    public void onEnable() {
        instance = this;
        SimpleEco.LOGGER = new PluginLogger(getLogger());
        if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
            getLogger().warning("Could not create the plugin data folder; using defaults.");
        }
        SimpleEco.init(getDataFolder().toPath());

        // The first run comes after one tick, then one run every tick.
        getServer().getScheduler().runTaskTimer(this, () -> {
            SimpleEco.serverTick();
            TeleportManager.tick();
        }, 1L, 1L);

        getServer().getPluginManager().registerEvents(new EcoListeners(), this);
        EcoCommands.register(this);
        FeatureCommands.register(this);
        vaultBridge = VaultEconomyBridge.tryRegister(this);
        EcoPlaceholders.tryRegister(this);
        getLogger().info("SimpleEco enabled.");
    }

    @Override
    public void onDisable() {
        SimpleEco.shutdown();
        if (vaultBridge != null) {
            vaultBridge.unregister();
            vaultBridge = null;
        }
        getLogger().info("SimpleEco disabled.");
        instance = null;
    }
}
