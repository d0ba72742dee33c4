// Stand-in for Paper's Location: a place in a world (the stand-in keeps no coordinates).
package org.bukkit;

public class Location {
    private final World world;

    public Location(World world) { this.world = world; }

    public World getWorld() { return world; }
}
