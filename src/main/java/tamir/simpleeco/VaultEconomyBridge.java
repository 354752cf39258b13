/*
 * Offers SimpleEco balances to other plugins through Vault's Economy service. tryRegister
 * registers a Provider with Bukkit's services manager when Vault is loaded and returns a bridge
 * holding it, or null otherwise. The bridge is what unregister later needs. Provider maps Vault
 * calls onto SimpleEco.balance, take, add and DATA, treats every world as one economy and resolves
 * names through offline-player lookup. Every bank call answers NOT_IMPLEMENTED.
 */
package tamir.simpleeco;

import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Optional Vault hook. Only the nested Provider names Vault types, and it is created only when Vault is
 * installed, so without Vault no Vault class is ever loaded.
 */
public final class VaultEconomyBridge {
    /**
     * The field is typed Object, so this outer class names no Vault type. The services manager's
     * unregister accepts any Object.
     */
    private final Object provider;

    private VaultEconomyBridge(Object provider) {
        this.provider = provider;
    }

    public static VaultEconomyBridge tryRegister(JavaPlugin plugin) {
        // A null result means Vault is absent, and callers then have no bridge to unregister.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return null;
        Provider provider = new Provider();
        // Registered at Normal priority, so a provider registered at a higher priority is the one
        // Vault lookups return.
        Bukkit.getServicesManager().register(Economy.class, provider, plugin, ServicePriority.Normal);
        SimpleEco.LOGGER.info("Registered SimpleEco as the Vault economy provider.");
        return new VaultEconomyBridge(provider);
    }

    public void unregister() {
        // Removes every registration of this provider object.
        Bukkit.getServicesManager().unregister(provider);
    }

    /** Vault economy backed by SimpleEco. Amounts are whole coins (rounded down); negative amounts are refused. */
    static final class Provider implements Economy {
        /**
         * Vault users see the economy as disabled until SimpleEco reports that it is ready.
         */
        public boolean isEnabled() { return SimpleEco.isReady(); }
        public String getName() { return "SimpleEco"; }
        public boolean hasBankSupport() { return false; }
        /**
         * Zero fractional digits tells Vault users that amounts are whole coins.
         */
        public int fractionalDigits() { return 0; }
        /**
         * The cast truncates toward zero, so 12.9 is formatted as 12 and -1.5 as -1.
         */
        public String format(double amount) { return MoneyUtil.money((long) amount); }
        public String currencyNamePlural() { return EcoConfig.current().currencyName; }
        public String currencyNameSingular() { return EcoConfig.current().currencyName; }

        /**
         * An account exists only when the UUID string is a key in DATA.balances.
         */
        public boolean hasAccount(OfflinePlayer player) { return SimpleEco.DATA.balances.containsKey(player.getUniqueId().toString()); }
        public double getBalance(OfflinePlayer player) { return SimpleEco.balance(player.getUniqueId()); }
        /**
         * The balance is compared with the amount as given, before any rounding down.
         */
        public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) return response(player, 0, ResponseType.FAILURE, "Cannot withdraw a negative amount.");
            // Truncation turns 5.99 into 5. An amount below 1 becomes 0, skips SimpleEco.take and
            // succeeds with 0 taken.
            long coins = (long) amount;
            // When take returns false, the response reports 0 taken together with the unchanged
            // balance.
            if (coins > 0 && !SimpleEco.take(player.getUniqueId(), coins)) return response(player, 0, ResponseType.FAILURE, "Insufficient funds.");
            return response(player, coins, ResponseType.SUCCESS, null);
        }

        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            if (amount < 0) return response(player, 0, ResponseType.FAILURE, "Cannot deposit a negative amount.");
            // Truncated as in withdrawPlayer, so a deposit of 0.5 adds 0 but still reports
            // success.
            long coins = (long) amount;
            SimpleEco.add(player.getUniqueId(), coins);
            return response(player, coins, ResponseType.SUCCESS, null);
        }

        public boolean createPlayerAccount(OfflinePlayer player) {
            // This is evaluated before getOrCreateBalance, because afterwards the account always
            // exists. An existing account gives false, but the cache is still invalidated and the
            // data saved again.
            boolean created = !hasAccount(player);
            SimpleEco.DATA.getOrCreateBalance(player.getUniqueId(), SimpleEco.startingMoney());
            // The cache is cleared so leaderboard figures include the new account.
            LeaderboardCache.invalidate();
            SimpleEco.save();
            return created;
        }

        private EconomyResponse response(OfflinePlayer player, long amount, ResponseType type, String error) {
            // The balance is read after the change, so the response carries the new balance.
            return new EconomyResponse(amount, getBalance(player), type, error);
        }

        // One economy for every world; the name-based methods look the player up by name.
        public boolean hasAccount(OfflinePlayer player, String world) { return hasAccount(player); }
        public double getBalance(OfflinePlayer player, String world) { return getBalance(player); }
        public boolean has(OfflinePlayer player, String world, double amount) { return has(player, amount); }
        public EconomyResponse withdrawPlayer(OfflinePlayer player, String world, double amount) { return withdrawPlayer(player, amount); }
        public EconomyResponse depositPlayer(OfflinePlayer player, String world, double amount) { return depositPlayer(player, amount); }
        public boolean createPlayerAccount(OfflinePlayer player, String world) { return createPlayerAccount(player); }
        public boolean hasAccount(String name) { return hasAccount(named(name)); }
        public boolean hasAccount(String name, String world) { return hasAccount(named(name)); }
        public double getBalance(String name) { return getBalance(named(name)); }
        public double getBalance(String name, String world) { return getBalance(named(name)); }
        public boolean has(String name, double amount) { return has(named(name), amount); }
        public boolean has(String name, String world, double amount) { return has(named(name), amount); }
        public EconomyResponse withdrawPlayer(String name, double amount) { return withdrawPlayer(named(name), amount); }
        public EconomyResponse withdrawPlayer(String name, String world, double amount) { return withdrawPlayer(named(name), amount); }
        public EconomyResponse depositPlayer(String name, double amount) { return depositPlayer(named(name), amount); }
        public EconomyResponse depositPlayer(String name, String world, double amount) { return depositPlayer(named(name), amount); }
        public boolean createPlayerAccount(String name) { return createPlayerAccount(named(name)); }
        public boolean createPlayerAccount(String name, String world) { return createPlayerAccount(named(name)); }

        /**
         * Bukkit.getOfflinePlayer by name always returns an object, so an unknown name acts as a
         * player with no account.
         */
        @SuppressWarnings("deprecation")
        private static OfflinePlayer named(String name) { return Bukkit.getOfflinePlayer(name); }

        // No bank support.
        public EconomyResponse createBank(String name, String player) { return noBanks(); }
        public EconomyResponse createBank(String name, OfflinePlayer player) { return noBanks(); }
        public EconomyResponse deleteBank(String name) { return noBanks(); }
        public EconomyResponse bankBalance(String name) { return noBanks(); }
        public EconomyResponse bankHas(String name, double amount) { return noBanks(); }
        public EconomyResponse bankWithdraw(String name, double amount) { return noBanks(); }
        public EconomyResponse bankDeposit(String name, double amount) { return noBanks(); }
        public EconomyResponse isBankOwner(String name, String player) { return noBanks(); }
        public EconomyResponse isBankOwner(String name, OfflinePlayer player) { return noBanks(); }
        public EconomyResponse isBankMember(String name, String player) { return noBanks(); }
        public EconomyResponse isBankMember(String name, OfflinePlayer player) { return noBanks(); }
        public List<String> getBanks() { return List.of(); }

        private static EconomyResponse noBanks() {
            // Both the amount and the balance in these responses are 0.
            return new EconomyResponse(0, 0, ResponseType.NOT_IMPLEMENTED, "SimpleEco has no bank support.");
        }
    }
}
