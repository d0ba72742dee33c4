// Stand-in for Paper's Player: an online player of the stand-in server; what reaches it is printed as [Name] ...
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements OfflinePlayer, CommandSender, HumanEntity {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private boolean op;
    private Player killer;
    private Inventory openInventory;

    /** The UUID is the offline-mode one, made from the name. */
    public Player(Server server, String name, InetSocketAddress address) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = address;
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() { return name; }
    public InetSocketAddress getAddress() { return address; }
    public World getWorld() { return server.getWorld(); }
    public Location getLocation() { return new Location(getWorld()); }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public void setOp(boolean op) { this.op = op; }
    public Inventory getOpenTopInventory() { return openInventory; }

    @Override
    public boolean hasPermission(String permission) {
        // An op holds every permission here, even one declared with default false, which Paper
        // grants to nobody without an explicit grant.
        return op || server.isDefaultPermission(permission);
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + name + "] " + Server.plain(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored here; Paper plays the sound at that point with
        // that volume and pitch.
        server.print("[" + name + "] sound " + sound.getKey());
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        server.print("[" + name + "] opened " + Server.plain(inventory.getTitle()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) server.print("[" + name + "]   " + slot + ": " + Server.describe(item));
        }
    }
}
