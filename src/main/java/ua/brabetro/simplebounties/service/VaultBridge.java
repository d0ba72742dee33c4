/*
 * Converts the service's long cents into the double amounts Vault's Economy uses. It looks up the
 * registered Economy provider on every call, so a provider registered or replaced later is used.
 * Non-positive amounts succeed without touching the economy. With no provider, every check and
 * transfer reports failure.
 */
package ua.brabetro.simplebounties.service;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

public final class VaultBridge {

    public boolean isReady() {
        return getEconomy() != null;
    }

    public boolean has(OfflinePlayer player, long cents) {
        if (cents <= 0L) {
            return true;
        }
        Economy econ = getEconomy();
        if (econ == null) {
            return false;
        }
        return econ.has(player, cents / 100.0d);
    }

    public boolean withdraw(OfflinePlayer player, long cents) {
        if (cents <= 0L) {
            return true;
        }
        Economy econ = getEconomy();
        if (econ == null) {
            return false;
        }
        // Success needs a non-null response with transactionSuccess set. For example, 1050 cents
        // is sent as 10.5.
        EconomyResponse resp = econ.withdrawPlayer(player, cents / 100.0d);
        return resp != null && resp.transactionSuccess();
    }

    public boolean deposit(OfflinePlayer player, long cents) {
        if (cents <= 0L) {
            return true;
        }
        Economy econ = getEconomy();
        if (econ == null) {
            return false;
        }
        EconomyResponse resp = econ.depositPlayer(player, cents / 100.0d);
        return resp != null && resp.transactionSuccess();
    }

    private Economy getEconomy() {
        RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
        return provider == null ? null : provider.getProvider();
    }
}
