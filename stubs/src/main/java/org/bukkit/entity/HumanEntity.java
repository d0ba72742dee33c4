// Stand-in for Paper's HumanEntity: whoever clicks in an inventory.
package org.bukkit.entity;

public interface HumanEntity {
    String getName();
}
