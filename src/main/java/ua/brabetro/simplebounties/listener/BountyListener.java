/*
 * Feeds server events to the BountyService: a player's death claims the bounty on them for their
 * killer (the service ignores deaths it cannot pay), and clicks in an open bounty board are
 * cancelled, so nothing moves, while its arrows turn the page and its hopper switches the sort.
 */
package ua.brabetro.simplebounties.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;

import ua.brabetro.simplebounties.service.BountyService;

public final class BountyListener implements Listener {

    private final BountyService bountyService;

    public BountyListener(BountyService bountyService) {
        this.bountyService = bountyService;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        bountyService.handlePvpKill(victim, victim.getKiller());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // getInventory is the top inventory of the view, which is the board when one is open.
        if (!(event.getInventory().getHolder() instanceof BountyService.BountyGuiHolder holder)) {
            return;
        }
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        int slot = event.getRawSlot();
        if (slot == BountyService.SLOT_PREV && holder.getPage() > 1) {
            bountyService.openBountyGui(player, holder.getPage() - 1, holder.getSortMode());
        } else if (slot == BountyService.SLOT_NEXT && holder.getPage() < holder.getTotalPages()) {
            bountyService.openBountyGui(player, holder.getPage() + 1, holder.getSortMode());
        } else if (slot == BountyService.SLOT_SORT) {
            bountyService.openBountyGui(player, 1, holder.getSortMode().next());
        } else {
            return;
        }
        bountyService.playClickSound(player);
    }
}
