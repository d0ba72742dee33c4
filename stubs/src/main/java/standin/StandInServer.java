// The stand-in Paper server: loads the plug-in jars in plugins/, enables them, and runs one console
// command a line from standard input until `stop` or the end of input. Vault's economy is a
// MemoryEconomy, and a plug-in named PlaceholderAPI is present.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import io.papermc.paper.plugin.configuration.PluginMeta;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer extends Server {
    private final File folder;
    private final MemoryEconomy economy = new MemoryEconomy();

    public StandInServer(File folder, Consumer<String> out) {
        super(out);
        this.folder = folder;
        getServicesManager().register(Economy.class, economy);
        JavaPlugin placeholderApi = new JavaPlugin() { };
        placeholderApi.init(this, new PluginMeta("PlaceholderAPI", "stand-in"), new File(folder, "plugins/PlaceholderAPI"));
        getPluginManager().enablePlugin(placeholderApi);
        try {
            if (userCache().isFile()) {
                // Paper keeps its user cache as usercache.json with UUIDs and expiry dates; this
                // stub keeps a plain list of names in usercache.txt.
                Files.readAllLines(userCache().toPath()).forEach(name ->
                        seenBefore.put(key(name), new Player(this, name, null)));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** The names of all players who ever joined, a line each. */
    private File userCache() { return new File(folder, "usercache.txt"); }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("."), System.out::println);
        server.loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("stop")) {
            server.run(line);
        }
        server.stop();
    }

    public MemoryEconomy getEconomy() { return economy; }

    public void loadPlugins() throws IOException {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Jars load in file-name order; Paper orders plug-ins by depend, softdepend and loadbefore
        // from plugin.yml.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                // Each jar gets its own loader whose parent is the server's, so one plug-in cannot
                // see another's classes, which Paper's plug-in class loaders allow.
                loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
            } catch (ReflectiveOperationException | RuntimeException ex) {
                print("Could not load " + jar.getName() + ": " + ex);
            }
        }
    }

    /** Reads plugin.yml through the loader, creates the main class in it, wires its commands and permissions, and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<?, ?> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        PluginMeta meta = new PluginMeta(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(yml.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(this, meta, new File(folder, "plugins/" + meta.getName()));
        // Only command names are read; aliases, permission and usage from plugin.yml are ignored,
        // so no permission check runs before the executor, unlike Paper.
        section(yml, "commands").keySet().forEach(name ->
                commands.put(key(String.valueOf(name)), new PluginCommand(String.valueOf(name), plugin)));
        section(yml, "permissions").forEach((permission, spec) -> {
            // Only default: true is honoured here; Paper also applies op, not op and false, and
            // gives op when no default is declared.
            if (spec instanceof Map<?, ?> map && Boolean.TRUE.equals(map.get("default"))) {
                defaultPermissions.add(String.valueOf(permission));
            }
        });
        getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    private static Map<?, ?> section(Object node, String key) {
        Object value = node instanceof Map<?, ?> map ? map.get(key) : null;
        return value instanceof Map<?, ?> map ? map : Map.of();
    }

    public void stop() {
        List<JavaPlugin> plugins = getPluginManager().getPlugins();
        for (int i = plugins.size() - 1; i >= 0; i--) {
            getPluginManager().disablePlugin(plugins.get(i));
        }
    }

    /** Runs one console line; a line that is no console command runs as a command of the console. */
    public void run(String line) {
        String[] w = line.stripLeading().split(" +", 3);
        try {
            switch (w[0]) {
                case "join" -> {
                    String address = w.length > 2 ? w[2].strip() : "127.0.0.1";
                    Player player = new Player(this, w[1], new InetSocketAddress(InetAddress.getByName(address), 25565));
                    players.put(key(w[1]), player);
                    if (seenBefore.putIfAbsent(key(w[1]), player) == null) {
                        Files.writeString(userCache().toPath(), w[1] + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    }
                    print(w[1] + " joined the game");
                }
                case "op" -> {
                    player(w[1]).setOp(true);
                    print("Made " + w[1] + " a server operator");
                }
                case "as" -> dispatch(player(w[1]), w[2]);
                case "tab" -> {
                    String[] parts = w[2].split(" +", -1);
                    PluginCommand command = getPluginCommand(parts[0]);
                    List<String> found = command == null ? List.of()
                            : command.tabComplete(player(w[1]), parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                    print("[" + w[1] + "] completions: " + String.join(" ", found));
                }
                case "kill" -> {
                    Player victim = player(w[1]);
                    victim.setKiller(w.length > 2 ? player(w[2].strip()) : null);
                    print(victim.getName() + (w.length > 2 ? " was slain by " + w[2].strip() : " died"));
                    getPluginManager().callEvent(new PlayerDeathEvent(victim));
                }
                case "click" -> {
                    Player who = player(w[1]);
                    Inventory top = who.getOpenTopInventory();
                    if (top == null) throw new IllegalStateException(w[1] + " has no inventory open");
                    InventoryClickEvent event = new InventoryClickEvent(who, top, Integer.parseInt(w[2].strip()));
                    getPluginManager().callEvent(event);
                    print("[" + w[1] + "] clicked slot " + event.getRawSlot() + (event.isCancelled() ? " (cancelled)" : ""));
                }
                case "tick" -> {
                    int ticks = w.length > 1 ? Integer.parseInt(w[1].strip()) : 1;
                    for (int i = 0; i < ticks; i++) getScheduler().tick();
                }
                case "money" -> {
                    Player who = player(w[1]);
                    if (w.length > 2) economy.setBalance(who, Double.parseDouble(w[2].strip()));
                    print("[Economy] " + who.getName() + ": " + String.format(Locale.ROOT, "%.2f", economy.getBalance(who)));
                }
                case "papi" -> print(PlaceholderAPI.setPlaceholders(player(w[1]), w[2]));
                default -> dispatch(console, line);
            }
        } catch (Exception ex) {
            print("Error: " + ex);
        }
    }

    /** Runs a command line (without the slash) as the sender. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.strip().split(" +");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage(Component.text("Unknown command: " + parts[0]));
            return;
        }
        // A false result from the executor is dropped; Paper would send the command's usage text
        // from plugin.yml.
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private Player player(String name) {
        Player player = getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " has joined");
        return player;
    }
}
