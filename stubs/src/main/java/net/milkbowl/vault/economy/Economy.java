// Stand-in for Vault's net.milkbowl.vault.economy.Economy (the real API is not served here).
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** The player-balance calls; Vault's name-based, per-world and bank calls are left out. */
public interface Economy {
    boolean isEnabled();
    String getName();
    boolean hasBankSupport();
    int fractionalDigits();
    String format(double amount);
    String currencyNamePlural();
    String currencyNameSingular();
    boolean hasAccount(OfflinePlayer player);
    double getBalance(OfflinePlayer player);
    boolean has(OfflinePlayer player, double amount);
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
    boolean createPlayerAccount(OfflinePlayer player);
}
