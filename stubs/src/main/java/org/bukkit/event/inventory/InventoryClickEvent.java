// Stand-in for Paper's InventoryClickEvent: a click on a raw slot of an open view, top inventory first.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent {
    private final HumanEntity who;
    private final Inventory top;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity who, Inventory top, int rawSlot) {
        this.who = who;
        this.top = top;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() { return who; }
    public Inventory getInventory() { return top; }
    public int getRawSlot() { return rawSlot; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
