// Stand-in for Paper's NamespacedKey: a namespace:key pair, such as minecraft:ui.button.click.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {

    /** Parses "namespace:key" or "key" (namespace minecraft); null when either part has a character keys may not hold. */
    public static NamespacedKey fromString(String string) {
        String[] parts = string.split(":", -1);
        if (parts.length > 2) return null;
        String namespace = parts.length == 2 && !parts[0].isEmpty() ? parts[0] : "minecraft";
        String key = parts[parts.length - 1];
        return namespace.matches("[a-z0-9._-]+") && key.matches("[a-z0-9/._-]+") ? new NamespacedKey(namespace, key) : null;
    }

    @Override
    public String toString() { return namespace + ":" + key; }
}
