// Stand-in for Paper's Server: the host's players, plug-ins, services, scheduler and command map,
// and the one place that prints what happens (a line each).
package org.bukkit;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Consumer<String> out;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    /** Every player who joined, by lower-case name; none leaves in the stand-in. */
    protected final Map<String, Player> players = new LinkedHashMap<>();
    /** Players who joined in an earlier run, by lower-case name. */
    protected final Map<String, Player> seenBefore = new LinkedHashMap<>();
    protected final Map<String, PluginCommand> commands = new HashMap<>();
    /** Permissions that plugin.yml gives to everyone (default: true). */
    protected final Set<String> defaultPermissions = new HashSet<>();
    protected final CommandSender console = new CommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public void sendMessage(Component message) { print("[Console] " + plain(message)); }
    };

    public Server(Consumer<String> out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld() { return world; }
    public Collection<Player> getOnlinePlayers() { return players.values(); }
    public Player getPlayerExact(String name) { return players.get(key(name)); }
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player online = getPlayerExact(name);
        return online != null ? online : seenBefore.get(key(name));
    }
    public PluginCommand getPluginCommand(String name) { return commands.get(key(name)); }
    public boolean isDefaultPermission(String permission) { return defaultPermissions.contains(permission); }

    /**
     * Only players who joined in this run are found; any other id, even one in seenBefore, gets a
     * player with a null name, whereas Paper gives the last known name of anyone who played
     * before.
     */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return new OfflinePlayer() {
            @Override public UUID getUniqueId() { return id; }
            @Override public String getName() { return null; }
        };
    }

    /**
     * Every joined player gets the message with no permission check, whereas Paper sends it only
     * to senders holding bukkit.broadcast.user.
     */
    public int broadcast(Component message) {
        players.values().forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size() + 1;
    }

    public void print(String line) { out.accept(line); }

    /** How player and command names are keyed: case-insensitive, whatever the machine's locale. */
    protected static String key(String name) { return name.toLowerCase(Locale.ROOT); }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** An item as printed: material, "name" and (lore | lines). */
    public static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String text = item.getType().name();
        if (meta.displayName() != null) text += " \"" + plain(meta.displayName()) + "\"";
        List<Component> lore = meta.lore();
        if (lore != null) text += " (" + String.join(" | ", lore.stream().map(Server::plain).toList()) + ")";
        return text;
    }
}
