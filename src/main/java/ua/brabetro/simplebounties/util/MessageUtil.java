/*
 * Turns the texts of config.yml into Adventure components for players, the console and the board.
 * Each message lives under messages.<key> and goes out after the prefix; every {name} in it is
 * replaced by its value before the MiniMessage tags are parsed. reload reads the texts again
 * from the plugin's current config.
 */
package ua.brabetro.simplebounties.util;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

import ua.brabetro.simplebounties.SimpleBountiesPlugin;

public final class MessageUtil {

    private final SimpleBountiesPlugin plugin;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    private volatile FileConfiguration config;
    private volatile String prefix;

    public MessageUtil(SimpleBountiesPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        config = plugin.getConfig();
        prefix = config.getString("prefix", "");
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(parseGui(prefix + message(key), placeholders));
    }

    public void sendUnprefixed(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(parseGui(message(key), placeholders));
    }

    /** Sends the prefixed message to every online player and the console. */
    public void broadcast(String key, Map<String, String> placeholders) {
        Bukkit.broadcast(parseGui(prefix + message(key), placeholders));
    }

    public Component parseGui(String text) {
        return miniMessage.deserialize(text);
    }

    public Component parseGui(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return parseGui(text);
    }

    /** A key missing from config.yml is shown by its name, so the gap is visible. */
    private String message(String key) {
        return config.getString("messages." + key, key);
    }
}
