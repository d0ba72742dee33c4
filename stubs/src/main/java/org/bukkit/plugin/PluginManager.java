// Stand-in for Paper's PluginManager: holds the plug-ins, enables and disables them, and passes
// fired events to the @EventHandler methods of their listeners while they are enabled.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method) { }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public JavaPlugin getPlugin(String name) { return plugins.get(name); }
    public List<JavaPlugin> getPlugins() { return List.copyOf(plugins.values()); }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.setEnabled(true);
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned here; Bukkit also registers non-public @EventHandler
        // methods the listener class declares.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    public void callEvent(Object event) {
        // Handlers run in registration order; Bukkit's EventPriority ordering and ignoreCancelled
        // are not applied.
        for (Handler handler : List.copyOf(handlers)) {
            if (handler.plugin().isEnabled() && handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException ex) {
                    Throwable cause = ex instanceof InvocationTargetException ite ? ite.getCause() : ex;
                    Bukkit.getServer().print("Could not pass " + event.getClass().getSimpleName() + " to "
                            + handler.plugin().getName() + ": " + cause);
                }
            }
        }
    }
}
