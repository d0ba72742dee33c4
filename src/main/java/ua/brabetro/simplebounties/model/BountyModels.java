/*
 * Groups the immutable records and the sort enum passed between storage and the service, with
 * amounts kept as whole cents; the outer class only serves as a namespace for them.
 */
package ua.brabetro.simplebounties.model;

import java.util.UUID;

/**
 * Value objects used by the storage and business layer of SimpleBounties.
 *
 * <p>All amounts are held as whole cents ({@code long}).
 */
public final class BountyModels {

    /**
     * The private constructor blocks instantiation of the holder class.
     */
    private BountyModels() { }

    /** Public-facing view of a bounty aggregated across contributors. */
    public record BountyEntry(
            UUID targetUuid,
            String targetName,
            long totalCents,
            int contributors,
            long updatedMs,
            long expiresMs
    ) { }

    /** Per-player claim statistics. */
    public record HunterStats(
            UUID playerUuid,
            String playerName,
            int claimedCount,
            long totalEarnedCents
    ) { }

    /** Sort modes; {@link #next()} toggles between them. */
    public enum SortMode {
        HIGHEST, NEWEST;

        public SortMode next() {
            // Any constant other than HIGHEST maps to HIGHEST, so HIGHEST.next() is NEWEST and
            // NEWEST.next() is HIGHEST.
            return this == HIGHEST ? NEWEST : HIGHEST;
        }
    }
}
