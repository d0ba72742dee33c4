// Stand-in for PlaceholderAPI's PlaceholderExpansion: answers %identifier_params% once registered.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;

import me.clip.placeholderapi.PlaceholderAPI;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() { return false; }

    public String onRequest(OfflinePlayer player, String params) { return null; }

    /**
     * Always true in this stub; in PlaceholderAPI, register fails and returns false when
     * canRegister() is false.
     */
    public boolean register() { return PlaceholderAPI.registerExpansion(this); }

    public boolean unregister() { return PlaceholderAPI.unregisterExpansion(this); }
}
