/*
 * Answers PlaceholderAPI requests for bounty figures by reading storage and formatting through the
 * plugin's BountyService on every call, with no caching. Each request reads the current time once,
 * so the storage calls it makes share the same timestamp. Player-specific keys fall back to a zero
 * value when no player is given or storage returns nothing, and unrecognized keys return null.
 */
package ua.brabetro.simplebounties.hook;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

import ua.brabetro.simplebounties.SimpleBountiesPlugin;
import ua.brabetro.simplebounties.model.BountyModels;

/**
 * PlaceholderAPI expansion exposing bounty statistics.
 *
 * <p>Identifier: <code>%simplebounties_&lt;param&gt;%</code>
 * <ul>
 *   <li>{@code bounty} — total active bounty on the context player (plain amount).</li>
 *   <li>{@code bounty_formatted} — {@code bounty} formatted as money.</li>
 *   <li>{@code active_count} — total number of currently active bounties server-wide.</li>
 *   <li>{@code earned} — total money earned by the context player from claimed bounties.</li>
 *   <li>{@code claimed} — number of bounties the context player has claimed.</li>
 * </ul>
 */
public final class BountyPlaceholderExpansion extends PlaceholderExpansion {

    private final SimpleBountiesPlugin plugin;

    public BountyPlaceholderExpansion(SimpleBountiesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "simplebounties";
    }

    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true asks PlaceholderAPI to keep this expansion registered when PlaceholderAPI
        // itself reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // A null params string yields an empty result rather than null, unlike an unknown key.
        if (params == null) return "";

        long now = System.currentTimeMillis();
        // Matching is case-insensitive under the root locale, so BOUNTY and bounty give the same
        // value whatever the server's language settings are.
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "active_count" -> String.valueOf(plugin.getStorage().getActiveCount(now));
            case "bounty"       -> {
                // Without a player the plain form is a literal zero string; a target with no
                // stored entry becomes 0 cents before formatting.
                if (player == null) yield "0.00";
                BountyModels.BountyEntry entry = plugin.getStorage().getBounty(player.getUniqueId(), now);
                long cents = entry == null ? 0L : entry.totalCents();
                yield plugin.getBountyService().formatPlainAmount(cents);
            }
            case "bounty_formatted" -> {
                if (player == null) yield plugin.getBountyService().formatMoney(0L);
                BountyModels.BountyEntry entry = plugin.getStorage().getBounty(player.getUniqueId(), now);
                long cents = entry == null ? 0L : entry.totalCents();
                yield plugin.getBountyService().formatMoney(cents);
            }
            case "earned"       -> {
                if (player == null) yield plugin.getBountyService().formatMoney(0L);
                // Hunter stats are fetched by UUID alone, without the request timestamp, so
                // earnings and claim counts are not filtered by the current time.
                BountyModels.HunterStats stats = plugin.getStorage().getHunterStats(player.getUniqueId());
                long cents = stats == null ? 0L : stats.totalEarnedCents();
                yield plugin.getBountyService().formatMoney(cents);
            }
            case "claimed"      -> {
                if (player == null) yield "0";
                BountyModels.HunterStats stats = plugin.getStorage().getHunterStats(player.getUniqueId());
                yield stats == null ? "0" : String.valueOf(stats.claimedCount());
            }
            // Null tells PlaceholderAPI the key is not handled, which leaves the placeholder text
            // as written.
            default -> null;
        };
    }
}
