/*
 * Runs the bounty workflow on a Bukkit server: placing bounties paid through the economy bridge,
 * paying them out on PvP kills, admin removal, lookups, the hunter leaderboard, expiry sweeps and
 * a paged chest-style board. All money is held as long cents. The constructor calls reloadConfig
 * first, so every other method sees bounded limits. Bounty rows live in the SQLite storage, and
 * each lookup passes in the current time. The service itself keeps only the per-setter cooldown
 * timestamps in memory. All player-facing text goes through the message utility's keys,
 * placeholders and GUI parser.
 */
package ua.brabetro.simplebounties.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

import ua.brabetro.simplebounties.SimpleBountiesPlugin;
import ua.brabetro.simplebounties.model.BountyModels;
import ua.brabetro.simplebounties.storage.SqliteBountyStorage;
import ua.brabetro.simplebounties.util.MessageUtil;

public final class BountyService {

    private static final int GUI_SIZE = 54;
    /**
     * The first 45 slots (five rows of nine) hold bounty heads. The bottom row, slots 45 to 53,
     * holds filler and the controls below.
     */
    private static final int ITEMS_PER_PAGE = 45;
    /**
     * Control slots in the bottom row: previous at its left end, info in its middle, sort just
     * right of info, next at its right end.
     */
    public static final int SLOT_PREV = 45;
    public static final int SLOT_INFO = 49;
    public static final int SLOT_SORT = 50;
    public static final int SLOT_NEXT = 53;

    private final SimpleBountiesPlugin plugin;
    private final SqliteBountyStorage storage;
    private final VaultBridge vault;
    private final MessageUtil messages;

    /**
     * Holds the last successful setBounty time, in epoch millis, for each setter. It is written
     * only after a bounty is stored, so a rejected attempt never starts the cooldown. Nothing in
     * this class removes entries.
     */
    private final ConcurrentHashMap<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    /**
     * These defaults match the config fallbacks and are replaced by reloadConfig. Volatile makes a
     * reload on one thread visible to readers on other threads. Amounts are in cents, so 5_000
     * means 50.00.
     */
    private volatile String currencySymbol = "$";
    private volatile long minBountyCents = 5_000L;
    private volatile long maxBountyCents = 100_000_000L;
    private volatile double creationTaxPercent = 5.0;
    private volatile double claimTaxPercent = 0.0;
    private volatile long expiryMillis = TimeUnit.HOURS.toMillis(168L);
    private volatile long cooldownMillis = TimeUnit.SECONDS.toMillis(30L);
    private volatile boolean antiFarmSameIp = true;
    private volatile boolean dropVictimHead = true;
    private volatile boolean broadcastSet = true;
    private volatile boolean broadcastClaim = true;

    private volatile String guiTitleTemplate = "<dark_gray><bold>Bounty Board</bold> <gray>(Page {page})</gray>";
    private volatile String soundSet = "entity.player.levelup";
    private volatile String soundClaim = "entity.player.levelup";
    private volatile String soundClick = "ui.button.click";

    public BountyService(SimpleBountiesPlugin plugin, SqliteBountyStorage storage, VaultBridge vault, MessageUtil messages) {
        this.plugin = plugin;
        this.storage = storage;
        this.vault = vault;
        this.messages = messages;
        reloadConfig();
    }

    public void reloadConfig() {
        FileConfiguration cfg = plugin.getConfig();

        currencySymbol = cfg.getString("currency-symbol", "$");
        // min-bounty is in whole currency units and is converted to cents, e.g. 50.0 becomes 5000.
        // A non-positive or non-finite value falls back to 5000, and the result is never below 1
        // cent.
        minBountyCents = Math.max(1L, toCentsOrDefault(cfg.getDouble("min-bounty", 50.0), 5_000L));
        // If the configured max is lower than the min, it is raised to the min, so the range
        // checked in setBounty is never empty.
        maxBountyCents = Math.max(minBountyCents, toCentsOrDefault(cfg.getDouble("max-bounty", 1_000_000.0), 100_000_000L));
        // Both tax percentages are clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        creationTaxPercent = Math.max(0.0, Math.min(100.0, cfg.getDouble("creation-tax-percent", 5.0)));
        claimTaxPercent = Math.max(0.0, Math.min(100.0, cfg.getDouble("claim-tax-percent", 0.0)));

        // Expiry is at least one hour.
        long hours = Math.max(1L, cfg.getLong("expiry-hours", 168L));
        expiryMillis = TimeUnit.HOURS.toMillis(hours);

        // Zero is allowed and switches the cooldown check off in setBounty.
        long cdSec = Math.max(0L, cfg.getLong("set-cooldown-seconds", 30L));
        cooldownMillis = TimeUnit.SECONDS.toMillis(cdSec);

        antiFarmSameIp = cfg.getBoolean("anti-farm-same-ip", true);
        dropVictimHead = cfg.getBoolean("drop-victim-head", true);
        broadcastSet = cfg.getBoolean("broadcast-set", true);
        broadcastClaim = cfg.getBoolean("broadcast-claim", true);

        guiTitleTemplate = cfg.getString("gui-title", "<dark_gray><bold>Bounty Board</bold> <gray>(Page {page})</gray>");
        soundSet = cfg.getString("sounds.bounty-set", "entity.player.levelup");
        soundClaim = cfg.getString("sounds.bounty-claim", "entity.player.levelup");
        soundClick = cfg.getString("sounds.gui-click", "ui.button.click");
    }

    /**
     * Checks, in this order, the economy, the target, the amount, the minimum, the cooldown and
     * the combined maximum, all before any money moves. It then charges the amount plus creation
     * tax and adds only the amount to the target's stored total. Each rejection sends one message
     * key and returns false.
     */
    public boolean setBounty(Player setter, OfflinePlayer target, String rawAmount) {
        if (!vault.isReady()) {
            messages.send(setter, "economy-unavailable");
            return false;
        }

        if (target == null || target.getUniqueId() == null) {
            messages.send(setter, "invalid-player", Map.of("target", "Unknown"));
            return false;
        }
        if (target.getUniqueId().equals(setter.getUniqueId())) {
            messages.send(setter, "cannot-bounty-self");
            return false;
        }

        // parsePositiveCents returns -1 for any unusable text, so one check covers blanks, bad
        // formats and non-positive values.
        long amountCents = parsePositiveCents(rawAmount);
        if (amountCents <= 0) {
            messages.send(setter, "invalid-amount");
            return false;
        }
        if (amountCents < minBountyCents) {
            messages.send(setter, "amount-below-min", Map.of("amount", formatMoney(minBountyCents)));
            return false;
        }

        long now = System.currentTimeMillis();
        if (cooldownMillis > 0L) {
            Long lastUsed = cooldowns.get(setter.getUniqueId());
            if (lastUsed != null && (now - lastUsed) < cooldownMillis) {
                // Rounds the remaining time up for display. For example, with a 30000 ms cooldown
                // and 12500 ms elapsed, 17500 ms remain; toSeconds gives 17, plus 1 makes 18.
                long remainSec = Math.max(1L, TimeUnit.MILLISECONDS.toSeconds(cooldownMillis - (now - lastUsed)) + 1L);
                messages.send(setter, "cooldown-active", Map.of("seconds", String.valueOf(remainSec)));
                return false;
            }
        }

        BountyModels.BountyEntry existing = storage.getBounty(target.getUniqueId(), now);
        long currentTotal = existing == null ? 0L : existing.totalCents();
        // The cap applies to the target's combined total. With a max of 1,000,000.00 and
        // 999,990.00 already set, at most 10.00 more is accepted. Writing it as a subtraction
        // avoids overflowing amount + total.
        if (amountCents > (maxBountyCents - currentTotal)) {
            messages.send(setter, "amount-above-max", Map.of("amount", formatMoney(maxBountyCents)));
            return false;
        }

        // Tax is rounded to the nearest cent. For example, 10000 cents at 5% gives 500 tax and a
        // 10500 charge. If amount + tax would exceed Long.MAX_VALUE, the charge becomes -1 and is
        // rejected.
        long taxCents = Math.round(amountCents * (creationTaxPercent / 100.0));
        long totalChargeCents = (amountCents > (Long.MAX_VALUE - taxCents)) ? -1L : (amountCents + taxCents);
        if (totalChargeCents <= 0L) {
            messages.send(setter, "invalid-amount");
            return false;
        }

        // A failed balance check or a failed withdrawal both end here. The message shows the full
        // charge and its tax part.
        if (!vault.has(setter, totalChargeCents) || !vault.withdraw(setter, totalChargeCents)) {
            messages.send(setter, "not-enough-money", Map.of(
                    "total", formatMoney(totalChargeCents),
                    "tax", formatMoney(taxCents)
            ));
            return false;
        }

        // Players the server has no name for are shown by the first 8 characters of their UUID.
        String targetName = target.getName() != null ? target.getName() : target.getUniqueId().toString().substring(0, 8);
        // The cap is passed again so storage can check it against the total at the moment of
        // writing. A null result is treated as a rejection below.
        BountyModels.BountyEntry updated = storage.addBounty(
                target.getUniqueId(),
                targetName,
                amountCents,
                now,
                now + expiryMillis,
                maxBountyCents
        );

        if (updated == null) {
            vault.deposit(setter, totalChargeCents); // Refund if storage rejected due to max limit
            messages.send(setter, "amount-above-max", Map.of("amount", formatMoney(maxBountyCents)));
            return false;
        }

        // The cooldown starts only once the bounty is stored.
        cooldowns.put(setter.getUniqueId(), now);
        playSound(setter, soundSet);

        // Here "total" is the target's new combined bounty. In the not-enough-money message above,
        // "total" means the setter's charge.
        Map<String, String> placeholders = Map.of(
                "player", setter.getName(),
                "target", targetName,
                "amount", formatMoney(amountCents),
                "tax", formatMoney(taxCents),
                "total", formatMoney(updated.totalCents())
        );
        messages.send(setter, "bounty-placed-self", placeholders);
        if (broadcastSet) {
            messages.broadcast("bounty-placed-broadcast", placeholders);
        }
        return true;
    }

    /**
     * Pays the victim's active bounty to the killer. It returns false with no payout for a missing
     * player, a self-kill, no active bounty, a same-IP pair, a failed claim or a failed deposit.
     */
    public boolean handlePvpKill(Player victim, Player killer) {
        if (victim == null || killer == null) {
            return false;
        }
        if (victim.getUniqueId().equals(killer.getUniqueId())) {
            return false;
        }

        long now = System.currentTimeMillis();
        BountyModels.BountyEntry active = storage.getBounty(victim.getUniqueId(), now);
        if (active == null) {
            return false;
        }

        // This runs only after an active bounty is found, so the blocked message is sent only when
        // there was something to claim.
        if (antiFarmSameIp && isSameIp(victim, killer)) {
            messages.send(killer, "bounty-same-ip-blocked", Map.of("target", victim.getName()));
            return false;
        }

        BountyModels.BountyEntry claimed = storage.claimBountyAtomically(victim.getUniqueId(), now);
        // A null claim means no bounty was taken from storage, so nothing is paid.
        if (claimed == null) {
            return false;
        }

        // Example: a 20000-cent bounty at 10% claim tax gives 2000 tax and an 18000 payout. At
        // 100% the net is 0, so the deposit is skipped but the claim still counts.
        long claimTax = Math.round(claimed.totalCents() * (claimTaxPercent / 100.0));
        long netPayout = Math.max(0L, claimed.totalCents() - claimTax);

        if (netPayout > 0L) {
            if (!vault.isReady() || !vault.deposit(killer, netPayout)) {
                // The bounty has already been taken out of storage, so it is put back when the
                // killer cannot be paid.
                storage.restoreBounty(claimed);
                plugin.getLogger().warning("Failed to deposit bounty payout to " + killer.getName() + "; bounty restored.");
                return false;
            }
        }

        // The hunter's record gets the net payout, which can be 0.
        storage.recordHunterClaim(killer.getUniqueId(), killer.getName(), netPayout);
        playSound(killer, soundClaim);

        if (dropVictimHead) {
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            if (head.getItemMeta() instanceof SkullMeta skullMeta) {
                skullMeta.setOwningPlayer(victim);
                // The head's lore shows the net payout, not the gross bounty.
                skullMeta.displayName(messages.parseGui("<gold>" + victim.getName() + "'s Bounty Head</gold>"));
                skullMeta.lore(List.of(
                        messages.parseGui("<gray>Claimed by: <white>" + killer.getName() + "</white></gray>"),
                        messages.parseGui("<gray>Bounty Value: <green>" + formatMoney(netPayout) + "</green></gray>")
                ));
                head.setItemMeta(skullMeta);
            }
            victim.getWorld().dropItemNaturally(victim.getLocation(), head);
        }

        if (broadcastClaim) {
            messages.broadcast("bounty-claimed-broadcast", Map.of(
                    "killer", killer.getName(),
                    "target", victim.getName(),
                    "amount", formatMoney(netPayout)
            ));
        }
        return true;
    }

    public boolean removeBounty(CommandSender admin, OfflinePlayer target) {
        if (target == null || target.getUniqueId() == null) {
            messages.send(admin, "invalid-player", Map.of("target", "Unknown"));
            return false;
        }

        // This fallback name is used only in the not-found message. On success the stored target
        // name is shown.
        String name = target.getName() != null ? target.getName() : target.getUniqueId().toString().substring(0, 8);
        BountyModels.BountyEntry removed = storage.removeBounty(target.getUniqueId());
        if (removed == null) {
            messages.send(admin, "bounty-not-found", Map.of("target", name));
            return false;
        }
        messages.send(admin, "bounty-removed", Map.of(
                "target", removed.targetName(),
                "amount", formatMoney(removed.totalCents())
        ));
        return true;
    }

    public void checkBounty(CommandSender sender, OfflinePlayer target) {
        if (target == null || target.getUniqueId() == null) {
            messages.send(sender, "invalid-player", Map.of("target", "Unknown"));
            return;
        }

        // As in removeBounty, the stored name is preferred once an entry is found.
        String name = target.getName() != null ? target.getName() : target.getUniqueId().toString().substring(0, 8);
        BountyModels.BountyEntry entry = storage.getBounty(target.getUniqueId(), System.currentTimeMillis());
        if (entry == null) {
            messages.send(sender, "bounty-check-none", Map.of("target", name));
            return;
        }

        messages.send(sender, "bounty-check-active", Map.of(
                "target", entry.targetName(),
                "amount", formatMoney(entry.totalCents()),
                "count", String.valueOf(entry.contributors())
        ));
    }

    public void sendTopHunters(CommandSender sender) {
        // The leaderboard is capped at ten entries. Ranks are numbered from 1 in the order storage
        // returns them.
        List<BountyModels.HunterStats> top = storage.getTopHunters(10);
        if (top.isEmpty()) {
            messages.send(sender, "top-empty");
            return;
        }

        messages.send(sender, "top-header");
        for (int i = 0; i < top.size(); i++) {
            BountyModels.HunterStats stats = top.get(i);
            messages.sendUnprefixed(sender, "top-entry", Map.of(
                    "rank", String.valueOf(i + 1),
                    "player", stats.playerName(),
                    "amount", formatMoney(stats.totalEarnedCents()),
                    "count", String.valueOf(stats.claimedCount())
            ));
        }
    }

    public void sweepExpired() {
        storage.purgeExpired(System.currentTimeMillis());
    }

    /**
     * Builds one page of the board from a fresh, sorted read of the active bounties. Clicks can
     * find the page and sort mode through the holder.
     */
    public void openBountyGui(Player player, int requestedPage, BountyModels.SortMode sortMode) {
        long now = System.currentTimeMillis();
        List<BountyModels.BountyEntry> active = storage.getActiveBounties(sortMode, now);

        // The page is clamped to the range that exists. For example, 100 bounties give
        // ceil(100/45) = 3 pages, so a request for 7 shows page 3 and a request for 0 shows page
        // 1. An empty list still gives one page.
        int totalPages = Math.max(1, (int) Math.ceil((double) active.size() / ITEMS_PER_PAGE));
        int page = Math.max(1, Math.min(requestedPage, totalPages));

        // The holder is created before the inventory and linked to it afterwards, so the holder's
        // getInventory returns this board.
        BountyGuiHolder holder = new BountyGuiHolder(page, totalPages, sortMode);
        Component title = messages.parseGui(guiTitleTemplate, Map.of("page", String.valueOf(page)));
        Inventory inv = Bukkit.createInventory(holder, GUI_SIZE, title);
        holder.setInventory(inv);

        // For page 2, start is 45 and end is min(90, size). Subtracting start maps those entries
        // to slots 0..44.
        int start = (page - 1) * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, active.size());

        for (int i = start; i < end; i++) {
            BountyModels.BountyEntry entry = active.get(i);
            int slot = i - start;
            inv.setItem(slot, createBountyHeadItem(entry, now));
        }

        // The bottom row is filled first, and the controls then overwrite single slots. The arrows
        // appear only when a neighbouring page exists.
        ItemStack filler = createFillerGlass();
        for (int slot = ITEMS_PER_PAGE; slot < GUI_SIZE; slot++) {
            inv.setItem(slot, filler);
        }

        if (page > 1) {
            inv.setItem(SLOT_PREV, createControlItem(
                    Material.ARROW,
                    "<yellow>Previous Page</yellow>",
                    List.of("<gray>Click to view page " + (page - 1) + "</gray>")
            ));
        }
        if (page < totalPages) {
            inv.setItem(SLOT_NEXT, createControlItem(
                    Material.ARROW,
                    "<yellow>Next Page</yellow>",
                    List.of("<gray>Click to view page " + (page + 1) + "</gray>")
            ));
        }

        // Every sort mode other than HIGHEST is labelled as newest updated.
        String sortLabel = sortMode == BountyModels.SortMode.HIGHEST ? "Highest Bounty" : "Newest Updated";
        inv.setItem(SLOT_SORT, createControlItem(
                Material.HOPPER,
                "<aqua>Sort: " + sortLabel + "</aqua>",
                List.of("<gray>Click to toggle sorting</gray>")
        ));

        inv.setItem(SLOT_INFO, createControlItem(
                Material.BOOK,
                "<gold>Bounty Guide</gold>",
                List.of(
                        "<gray>Active Bounties: <white>" + active.size() + "</white></gray>",
                        "<gray>Place a bounty: <yellow>/bounty set <player> <amount></yellow></gray>",
                        "<gray>Kill a hunted player in PvP to claim!</gray>"
                )
        ));

        player.openInventory(inv);
    }

    public void playClickSound(Player player) {
        playSound(player, soundClick);
    }

    /**
     * Always uses US symbols, whatever the server locale, and groups thousands. For example,
     * 123456 cents becomes "$1,234.56" when the symbol is "$".
     */
    public String formatMoney(long cents) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("#,##0.00", symbols);
        return currencySymbol + df.format(cents / 100.0d);
    }

    /**
     * Has no symbol and no grouping. For example, 123456 becomes "1234.56".
     */
    public String formatPlainAmount(long cents) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("0.00", symbols);
        return df.format(cents / 100.0d);
    }

    /**
     * Returns -1 for null, blank, exponent notation, non-numeric text, values of zero or below,
     * more than two decimals, or anything above Long.MAX_VALUE cents. For example, "12.5" gives
     * 1250, "12.345" gives -1 and "1e3" gives -1.
     */
    public static long parsePositiveCents(String raw) {
        if (raw == null || raw.isBlank()) {
            return -1L;
        }
        String cleaned = raw.trim();
        if (cleaned.indexOf('e') >= 0 || cleaned.indexOf('E') >= 0) {
            return -1L;
        }
        try {
            BigDecimal bd = new BigDecimal(cleaned);
            if (bd.signum() <= 0) {
                return -1L;
            }
            if (bd.scale() > 2) {
                return -1L;
            }
            // A scale of 2 or less means the value is a whole number after moving the point, so
            // longValueExact only fails on range.
            BigDecimal scaled = bd.movePointRight(2);
            if (scaled.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0) {
                return -1L;
            }
            return scaled.longValueExact();
        } catch (NumberFormatException | ArithmeticException ex) {
            return -1L;
        }
    }

    /**
     * Rounds half-up to whole cents. For example, 12.345 becomes 1235. Non-finite, non-positive or
     * out-of-range values return the fallback.
     */
    private long toCentsOrDefault(double amount, long fallback) {
        if (!Double.isFinite(amount) || amount <= 0.0d) {
            return fallback;
        }
        try {
            BigDecimal bd = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
            BigDecimal scaled = bd.movePointRight(2);
            if (scaled.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0) {
                return fallback;
            }
            return scaled.longValueExact();
        } catch (ArithmeticException ex) {
            return fallback;
        }
    }

    private ItemStack createBountyHeadItem(BountyModels.BountyEntry entry, long nowMs) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (meta instanceof SkullMeta skullMeta) {
                skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(entry.targetUuid()));
            }
            // Hours are rounded down with a floor of 1. For example, 90 minutes left shows as ~1h,
            // and so does an entry whose expiry has already passed.
            long remainHours = Math.max(1L, TimeUnit.MILLISECONDS.toHours(entry.expiresMs() - nowMs));
            
            meta.displayName(messages.parseGui("<gold><bold>" + entry.targetName() + "</bold></gold>"));
            meta.lore(List.of(
                    messages.parseGui("<gray>Reward: <green>" + formatMoney(entry.totalCents()) + "</green></gray>"),
                    messages.parseGui("<gray>Contributors: <white>" + entry.contributors() + "</white></gray>"),
                    messages.parseGui("<gray>Expires in: <yellow>~" + remainHours + "h</yellow></gray>")
            ));
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createControlItem(Material material, String name, List<String> loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(messages.parseGui(name));
            List<Component> lore = new ArrayList<>(loreLines.size());
            for (String line : loreLines) {
                lore.add(messages.parseGui(line));
            }
            meta.lore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The gray pane has its tooltip hidden, so hovering over the bottom row shows nothing.
     */
    private ItemStack createFillerGlass() {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        if (meta != null) {
            meta.setHideTooltip(true);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            pane.setItemMeta(meta);
        }
        return pane;
    }

    /**
     * Compares only host addresses; ports are ignored. If either address is unknown, the pair does
     * not count as same-IP.
     */
    private boolean isSameIp(Player victim, Player killer) {
        InetSocketAddress vAddr = victim.getAddress();
        InetSocketAddress kAddr = killer.getAddress();
        if (vAddr == null || kAddr == null) {
            return false;
        }
        InetAddress vIp = vAddr.getAddress();
        InetAddress kIp = kAddr.getAddress();
        return vIp != null && vIp.equals(kIp);
    }

    /**
     * Accepts config keys with or without a namespace. For example, "entity.player.levelup"
     * becomes "minecraft:entity.player.levelup" before the lowercased registry lookup. Blank,
     * malformed or unknown keys are skipped without playing anything.
     */
    private void playSound(Player player, String soundKey) {
        if (soundKey == null || soundKey.isBlank()) {
            return;
        }
        String normalized = soundKey.contains(":") ? soundKey : "minecraft:" + soundKey;
        NamespacedKey key = NamespacedKey.fromString(normalized.toLowerCase(Locale.ROOT));
        if (key == null) {
            return;
        }
        Sound sound = Registry.SOUND_EVENT.get(key);
        if (sound != null) {
            player.playSound(player.getLocation(), sound, 0.8f, 1.0f);
        }
    }

    /**
     * Carries the page, page count and sort mode of one open board. The inventory is linked once,
     * right after it is created in openBountyGui.
     */
    public static final class BountyGuiHolder implements InventoryHolder {
        private final int page;
        private final int totalPages;
        private final BountyModels.SortMode sortMode;
        private Inventory inventory;

        public BountyGuiHolder(int page, int totalPages, BountyModels.SortMode sortMode) {
            this.page = page;
            this.totalPages = totalPages;
            this.sortMode = sortMode;
        }

        public int getPage() { return page; }
        public int getTotalPages() { return totalPages; }
        public BountyModels.SortMode getSortMode() { return sortMode; }
        public void setInventory(Inventory inventory) { this.inventory = inventory; }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
