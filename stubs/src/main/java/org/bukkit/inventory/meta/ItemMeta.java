// Stand-in for Paper's ItemMeta: an item's name, lore and flags.
package org.bukkit.inventory.meta;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;

public class ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean hideTooltip;

    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public List<Component> lore() { return lore; }
    public void lore(List<? extends Component> lines) { lore = lines == null ? null : List.copyOf(lines); }
    /**
     * Flags and hideTooltip are only stored; nothing here reads them, while Paper applies both to
     * the item's tooltip.
     */
    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }
    public void setHideTooltip(boolean hide) { hideTooltip = hide; }
}
