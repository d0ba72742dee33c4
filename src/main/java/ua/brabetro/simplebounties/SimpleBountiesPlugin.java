/*
 * Sets up the bounty plugin when the server starts and takes it down when the server stops.
 * onEnable builds messages and the Vault bridge, then opens the SQLite file in the data folder. It
 * passes storage, Vault and messages to one BountyService, which the command, the listener, the
 * once-a-minute expiry sweep and the optional placeholder expansion all share. Storage must
 * initialize before anything is registered, and if it fails the plugin disables itself and stops
 * early.
 */
package ua.brabetro.simplebounties;

import java.io.File;
import java.sql.SQLException;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import ua.brabetro.simplebounties.command.BountyCommand;
import ua.brabetro.simplebounties.hook.BountyPlaceholderExpansion;
import ua.brabetro.simplebounties.listener.BountyListener;
import ua.brabetro.simplebounties.service.BountyService;
import ua.brabetro.simplebounties.service.VaultBridge;
import ua.brabetro.simplebounties.storage.SqliteBountyStorage;
import ua.brabetro.simplebounties.util.MessageUtil;

/**
 * SimpleBounties — a SQLite-backed player bounty board with Vault payments
 * and optional PlaceholderAPI placeholders.
 */
public class SimpleBountiesPlugin extends JavaPlugin {

    /**
     * Read by the placeholder expansion through getStorage; it is assigned before init runs, so it
     * stays non-null even when init fails and onDisable still shuts it down.
     */
    private SqliteBountyStorage storage;
    private MessageUtil messages;
    private VaultBridge vault;
    private BountyService bountyService;

    private BukkitTask sweeperTask;
    /**
     * Set only when PlaceholderAPI is present and construction succeeded; onDisable unregisters it
     * and clears it.
     */
    private BountyPlaceholderExpansion placeholderExpansion;

    @SuppressWarnings("deprecation")
    @Override
    public void onEnable() {
        saveDefaultConfig();

        this.messages = new MessageUtil(this);
        this.vault = new VaultBridge();

        File dbFile = new File(getDataFolder(), "bounties.db");
        this.storage = new SqliteBountyStorage(dbFile, getLogger());
        try {
            storage.init();
        } catch (SQLException ex) {
            // Returning here leaves bountyService, the command, the listener and the timer unset,
            // so the null checks in onDisable and reloadPluginConfig keep those paths from
            // failing.
            getLogger().log(Level.SEVERE, "Failed to initialize SimpleBounties SQLite storage; disabling plugin.", ex);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        this.bountyService = new BountyService(this, storage, vault, messages);

        PluginCommand cmd = getCommand("bounty");
        // getCommand yields null when the command is missing from the plugin descriptor, and in
        // that case the command is not wired.
        if (cmd != null) {
            BountyCommand executor = new BountyCommand(this, bountyService, messages);
            cmd.setExecutor(executor);
            cmd.setTabCompleter(executor);
        }

        getServer().getPluginManager().registerEvents(new BountyListener(bountyService), this);

        // Sweep expired bounties every minute. 20 ticks * 60 = 1200 ticks.
        this.sweeperTask = getServer().getScheduler().runTaskTimer(this,
                bountyService::sweepExpired, 1200L, 1200L);

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                this.placeholderExpansion = new BountyPlaceholderExpansion(this);
                placeholderExpansion.register();
            } catch (Throwable t) {
                getLogger().log(Level.WARNING, "Failed to register PlaceholderAPI expansion", t);
            }
        }

        getLogger().info("SimpleBounties enabled (active bounties=" + storage.getActiveCount(System.currentTimeMillis()) + ")");
    }

    @Override
    public void onDisable() {
        if (sweeperTask != null) {
            sweeperTask.cancel();
            sweeperTask = null;
        }
        if (placeholderExpansion != null) {
            try { placeholderExpansion.unregister(); } catch (Throwable ignored) { }
            placeholderExpansion = null;
        }
        if (storage != null) {
            storage.shutdown();
        }
    }

    /**
     * Reloads config.yml first so messages and the service re-read fresh values; bountyService is
     * null if storage failed during enable.
     */
    public void reloadPluginConfig() {
        reloadConfig();
        if (messages != null) {
            messages.reload();
        }
        if (bountyService != null) {
            bountyService.reloadConfig();
        }
    }

    public SqliteBountyStorage getStorage() {
        return storage;
    }

    public BountyService getBountyService() {
        return bountyService;
    }
}
