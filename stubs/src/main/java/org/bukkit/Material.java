// Stand-in for Paper's Material: the item types SimpleBounties uses.
package org.bukkit;

public enum Material {
    PLAYER_HEAD, ARROW, HOPPER, BOOK, GRAY_STAINED_GLASS_PANE
}
