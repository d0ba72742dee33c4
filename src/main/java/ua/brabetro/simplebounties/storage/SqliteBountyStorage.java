/*
 * Keeps active bounties and hunter stats in concurrent maps that answer every read, and copies
 * each change to SQLite by queueing a statement on one background writer thread. init loads both
 * tables into the maps and starts the writer; until it finishes, and after shutdown begins,
 * submitWrite drops tasks, so changes stay in memory only. A read-write lock orders the lifecycle:
 * submissions hold the read lock, while init and shutdown hold the write lock, so a task is never
 * handed to an executor that is being created or shut down. shutdown lets queued writes finish for
 * up to ten seconds and then closes the connection.
 */
package ua.brabetro.simplebounties.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import ua.brabetro.simplebounties.model.BountyModels.BountyEntry;
import ua.brabetro.simplebounties.model.BountyModels.HunterStats;
import ua.brabetro.simplebounties.model.BountyModels.SortMode;

/**
 * Thread-safe SQLite-backed state store with in-memory indexes.
 */
public final class SqliteBountyStorage {

    private final File dbFile;
    private final Logger logger;

    /**
     * Keyed by target UUID. Expired entries stay here until a claim, removeBounty or purgeExpired
     * takes them out, so readers check expiresMs themselves.
     */
    private final ConcurrentHashMap<UUID, BountyEntry> activeBounties = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, HunterStats> hunterStats = new ConcurrentHashMap<>();
    /**
     * Exclusive for init and shutdown, shared for submitWrite, so many threads can queue writes at
     * once but never while the writer is being replaced or stopped.
     */
    private final ReentrantReadWriteLock lifecycleLock = new ReentrantReadWriteLock();

    /**
     * Opened by init, used afterwards by tasks on the writer thread, and set to null by shutdown
     * after it is closed.
     */
    private Connection connection;
    private ExecutorService writer;
    /**
     * Set to true only as the last step of init and cleared first in shutdown, so writes are
     * accepted only while the executor and connection are both ready.
     */
    private volatile boolean acceptingWrites = false;

    public SqliteBountyStorage(File dbFile, Logger logger) {
        this.dbFile = dbFile;
        this.logger = logger;
    }

    public void init() throws SQLException {
        lifecycleLock.writeLock().lock();
        try {
            File parent = dbFile.getParentFile();
            // A data directory that cannot be created is reported as an SQLException, so callers
            // handle a single exception type.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new SQLException("Failed to create data directory: " + parent.getAbsolutePath());
            }

            try {
                // Loads the driver explicitly, so a missing driver fails here with a clear message
                // instead of failing later at getConnection.
                Class.forName("org.sqlite.JDBC");
            } catch (ClassNotFoundException ex) {
                throw new SQLException("SQLite JDBC driver missing", ex);
            }

            connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                // WAL journaling with NORMAL sync keeps writes cheap, and busy_timeout makes
                // SQLite wait up to 5000 ms for a lock instead of failing at once.
                st.execute("PRAGMA journal_mode=WAL;");
                st.execute("PRAGMA synchronous=NORMAL;");
                st.execute("PRAGMA busy_timeout=5000;");
                // Amounts are stored as integer cents and times as millisecond longs, matching the
                // fields of BountyEntry.
                st.execute("""
                        CREATE TABLE IF NOT EXISTS bounties (
                            target_uuid TEXT PRIMARY KEY,
                            target_name TEXT NOT NULL,
                            total_cents INTEGER NOT NULL,
                            contributors INTEGER NOT NULL,
                            updated_ms INTEGER NOT NULL,
                            expires_ms INTEGER NOT NULL
                        );
                        """);
                st.execute("""
                        CREATE TABLE IF NOT EXISTS hunter_stats (
                            player_uuid TEXT PRIMARY KEY,
                            player_name TEXT NOT NULL,
                            claimed_count INTEGER NOT NULL,
                            total_earned_cents INTEGER NOT NULL
                        );
                        """);
            }

            // Cleared before loading, so calling init again replaces the map contents instead of
            // merging with them.
            activeBounties.clear();
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT target_uuid, target_name, total_cents, contributors, updated_ms, expires_ms FROM bounties;");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // A row whose UUID text does not parse throws IllegalArgumentException and is
                    // skipped. It stays in the table but never reaches memory.
                    try {
                        UUID uuid = UUID.fromString(rs.getString("target_uuid"));
                        BountyEntry entry = new BountyEntry(
                                uuid,
                                rs.getString("target_name"),
                                rs.getLong("total_cents"),
                                rs.getInt("contributors"),
                                rs.getLong("updated_ms"),
                                rs.getLong("expires_ms")
                        );
                        activeBounties.put(uuid, entry);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }

            hunterStats.clear();
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT player_uuid, player_name, claimed_count, total_earned_cents FROM hunter_stats;");
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    try {
                        UUID uuid = UUID.fromString(rs.getString("player_uuid"));
                        HunterStats stats = new HunterStats(
                                uuid,
                                rs.getString("player_name"),
                                rs.getInt("claimed_count"),
                                rs.getLong("total_earned_cents")
                        );
                        hunterStats.put(uuid, stats);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }

            // One thread runs every write in submission order, so an upsert and a later delete for
            // the same key reach the database in that order. The daemon flag keeps the thread from
            // holding the JVM open.
            writer = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "SimpleBounties-SQLite-Writer");
                t.setDaemon(true);
                return t;
            });
            acceptingWrites = true;
        } finally {
            lifecycleLock.writeLock().unlock();
        }
    }

    /**
     * Returns the resulting entry, or null when addCents is not positive or the cap would be
     * exceeded. compute runs atomically per key, and the one-element array carries the result out
     * of the lambda. The upsert is queued inside compute, so writes for one key reach the
     * database in the order the map took them.
     */
    public BountyEntry addBounty(UUID targetUuid, String targetName, long addCents, long nowMs, long expiresMs, long maxTotalCents) {
        if (addCents <= 0L) return null;

        BountyEntry[] holder = new BountyEntry[1];
        activeBounties.compute(targetUuid, (uuid, existing) -> {
            // An expired entry counts as absent: a fresh entry replaces it with contributors reset
            // to 1, and its old total is dropped.
            if (existing == null || existing.expiresMs() <= nowMs) {
                // Returning existing leaves the map unchanged. When existing is null, the key
                // stays absent.
                if (addCents > maxTotalCents) {
                    holder[0] = null;
                    return existing;
                }
                BountyEntry created = new BountyEntry(uuid, targetName, addCents, 1, nowMs, expiresMs);
                holder[0] = created;
                upsertBountyAsync(created);
                return created;
            }
            // Written as a subtraction so the check cannot overflow. With max 10000, total 9000
            // and add 1500, 9000 > 8500, so the add is rejected.
            if (existing.totalCents() > maxTotalCents - addCents) {
                holder[0] = null;
                return existing;
            }
            long newTotal = existing.totalCents() + addCents;
            // The contributor count saturates at Integer.MAX_VALUE instead of wrapping negative.
            int newContributors = existing.contributors() == Integer.MAX_VALUE
                    ? Integer.MAX_VALUE
                    : existing.contributors() + 1;
            // Expiry can only move later. With existing 5000 and a requested 3000, the entry keeps
            // 5000.
            long newExpires = Math.max(existing.expiresMs(), expiresMs);
            // The name is replaced with the caller's value, and updatedMs moves to now, which is
            // the key for the NEWEST sort.
            BountyEntry updated = new BountyEntry(uuid, targetName, newTotal, newContributors, nowMs, newExpires);
            holder[0] = updated;
            upsertBountyAsync(updated);
            return updated;
        });

        // Only accepted changes are queued, so rejected adds cause no database write.
        return holder[0];
    }

    /**
     * Removes the entry in one atomic step whether or not it has expired, so two concurrent claims
     * cannot both receive it. Returns null when no entry exists or it has expired.
     */
    public BountyEntry claimBountyAtomically(UUID targetUuid, long nowMs) {
        BountyEntry[] removed = new BountyEntry[1];
        activeBounties.computeIfPresent(targetUuid, (uuid, existing) -> {
            removed[0] = existing;
            deleteBountyAsync(uuid);
            return null;
        });
        BountyEntry entry = removed[0];
        if (entry == null) return null;

        // An expired entry is still deleted from memory and the database, but nothing is paid out
        // for it.
        if (entry.expiresMs() <= nowMs) {
            return null;
        }
        return entry;
    }

    /**
     * Overwrites any entry made for the same target in the meantime. The upsert is queued after
     * any earlier delete, so the row ends up present.
     */
    public void restoreBounty(BountyEntry entry) {
        if (entry == null) return;
        activeBounties.compute(entry.targetUuid(), (uuid, existing) -> {
            upsertBountyAsync(entry);
            return entry;
        });
    }

    public BountyEntry removeBounty(UUID targetUuid) {
        BountyEntry[] removed = new BountyEntry[1];
        activeBounties.computeIfPresent(targetUuid, (uuid, existing) -> {
            removed[0] = existing;
            deleteBountyAsync(uuid);
            return null;
        });
        return removed[0];
    }

    /**
     * Iterates a weakly consistent view of the map. The key is taken out, and its delete queued,
     * in one atomic step and only while it still maps to the expired entry seen, so an entry
     * removed or replaced by another thread first is neither reported nor deleted.
     */
    public List<BountyEntry> purgeExpired(long nowMs) {
        List<BountyEntry> expired = new ArrayList<>();
        for (BountyEntry entry : activeBounties.values()) {
            if (entry.expiresMs() <= nowMs) {
                activeBounties.computeIfPresent(entry.targetUuid(), (uuid, current) -> {
                    if (current != entry) return current;
                    expired.add(current);
                    deleteBountyAsync(uuid);
                    return null;
                });
            }
        }
        return expired;
    }

    /**
     * Negative earnings are clamped to 0. The claim count saturates at Integer.MAX_VALUE, and
     * total earnings saturate at Long.MAX_VALUE: with an existing total of Long.MAX_VALUE - 5 and
     * an add of 10, the result is Long.MAX_VALUE. The stored name follows the latest claim.
     */
    public HunterStats recordHunterClaim(UUID killerUuid, String killerName, long earnedCents) {
        return hunterStats.compute(killerUuid, (uuid, existing) -> {
            if (existing == null) {
                HunterStats created = new HunterStats(uuid, killerName, 1, Math.max(0L, earnedCents));
                upsertHunterStatsAsync(created);
                return created;
            }
            int nextCount = existing.claimedCount() == Integer.MAX_VALUE
                    ? Integer.MAX_VALUE
                    : existing.claimedCount() + 1;
            long safeAdd = Math.max(0L, earnedCents);
            long nextEarned = existing.totalEarnedCents() > Long.MAX_VALUE - safeAdd
                    ? Long.MAX_VALUE
                    : existing.totalEarnedCents() + safeAdd;
            HunterStats next = new HunterStats(uuid, killerName, nextCount, nextEarned);
            // Queued inside compute on every call, so the row always mirrors the last computed stats.
            upsertHunterStatsAsync(next);
            return next;
        });
    }

    /**
     * An expired entry is reported as missing but is left in the map.
     */
    public BountyEntry getBounty(UUID targetUuid, long nowMs) {
        BountyEntry entry = activeBounties.get(targetUuid);
        if (entry == null || entry.expiresMs() <= nowMs) return null;
        return entry;
    }

    public List<BountyEntry> getActiveBounties(SortMode sortMode, long nowMs) {
        List<BountyEntry> result = new ArrayList<>();
        for (BountyEntry entry : activeBounties.values()) {
            if (entry.expiresMs() > nowMs) {
                result.add(entry);
            }
        }

        // Every mode other than NEWEST sorts by total descending.
        Comparator<BountyEntry> cmp = (sortMode == SortMode.NEWEST)
                ? Comparator.comparingLong(BountyEntry::updatedMs).reversed()
                : Comparator.comparingLong(BountyEntry::totalCents).reversed();

        // Ties are broken by target name, ignoring case, so the order is stable for equal keys.
        result.sort(cmp.thenComparing(BountyEntry::targetName, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /**
     * Counts with the same expiry test as getActiveBounties, but without building a list.
     */
    public int getActiveCount(long nowMs) {
        int count = 0;
        for (BountyEntry entry : activeBounties.values()) {
            if (entry.expiresMs() > nowMs) {
                count++;
            }
        }
        return count;
    }

    public HunterStats getHunterStats(UUID playerUuid) {
        return hunterStats.get(playerUuid);
    }

    public List<HunterStats> getTopHunters(int limit) {
        // The limit is clamped to 1..50: a limit of 0 or less yields 1, and 100 yields 50.
        int safeLimit = Math.max(1, Math.min(limit, 50));
        List<HunterStats> all = new ArrayList<>(hunterStats.values());
        // Sorted by earnings descending, then claim count descending, then name ignoring case.
        all.sort(Comparator
                .comparingLong(HunterStats::totalEarnedCents).reversed()
                .thenComparing(Comparator.comparingInt(HunterStats::claimedCount).reversed())
                .thenComparing(HunterStats::playerName, String.CASE_INSENSITIVE_ORDER));
        // subList is a view of the freshly built list, not of the map.
        return all.size() <= safeLimit ? all : all.subList(0, safeLimit);
    }

    /**
     * The entry's values are written as a whole row with insert-or-update, so the task works
     * whether or not the row exists. A failure is only logged, which leaves memory ahead of the
     * database.
     */
    private void upsertBountyAsync(BountyEntry entry) {
        submitWrite(() -> {
            try (PreparedStatement ps = connection.prepareStatement("""
                    INSERT INTO bounties (target_uuid, target_name, total_cents, contributors, updated_ms, expires_ms)
                    VALUES (?, ?, ?, ?, ?, ?)
                    ON CONFLICT(target_uuid) DO UPDATE SET
                        target_name = excluded.target_name,
                        total_cents = excluded.total_cents,
                        contributors = excluded.contributors,
                        updated_ms = excluded.updated_ms,
                        expires_ms = excluded.expires_ms;
                    """)) {
                ps.setString(1, entry.targetUuid().toString());
                ps.setString(2, entry.targetName());
                ps.setLong(3, entry.totalCents());
                ps.setInt(4, entry.contributors());
                ps.setLong(5, entry.updatedMs());
                ps.setLong(6, entry.expiresMs());
                ps.executeUpdate();
            } catch (SQLException ex) {
                logger.log(Level.WARNING, "Failed to persist bounty for " + entry.targetName(), ex);
            }
        });
    }

    /**
     * Deleting a row that is not there affects nothing and raises no error.
     */
    private void deleteBountyAsync(UUID targetUuid) {
        submitWrite(() -> {
            try (PreparedStatement ps = connection.prepareStatement(
                    "DELETE FROM bounties WHERE target_uuid = ?;")) {
                ps.setString(1, targetUuid.toString());
                ps.executeUpdate();
            } catch (SQLException ex) {
                logger.log(Level.WARNING, "Failed to delete bounty " + targetUuid, ex);
            }
        });
    }

    /**
     * Uses the same insert-or-update pattern as upsertBountyAsync, keyed by player UUID.
     */
    private void upsertHunterStatsAsync(HunterStats stats) {
        submitWrite(() -> {
            try (PreparedStatement ps = connection.prepareStatement("""
                    INSERT INTO hunter_stats (player_uuid, player_name, claimed_count, total_earned_cents)
                    VALUES (?, ?, ?, ?)
                    ON CONFLICT(player_uuid) DO UPDATE SET
                        player_name = excluded.player_name,
                        claimed_count = excluded.claimed_count,
                        total_earned_cents = excluded.total_earned_cents;
                    """)) {
                ps.setString(1, stats.playerUuid().toString());
                ps.setString(2, stats.playerName());
                ps.setInt(3, stats.claimedCount());
                ps.setLong(4, stats.totalEarnedCents());
                ps.executeUpdate();
            } catch (SQLException ex) {
                logger.log(Level.WARNING, "Failed to persist hunter stats for " + stats.playerName(), ex);
            }
        });
    }

    /**
     * Drops the task without notice when writes are not accepted. Holding the read lock keeps
     * shutdown from stopping the executor between the check and execute.
     */
    private void submitWrite(Runnable task) {
        lifecycleLock.readLock().lock();
        try {
            if (!acceptingWrites || writer == null || writer.isShutdown()) {
                return;
            }
            writer.execute(task);
        } finally {
            lifecycleLock.readLock().unlock();
        }
    }

    /**
     * Clears the flag first so new submissions are dropped, then waits up to 10 seconds for queued
     * writes. On timeout or interrupt, shutdownNow discards tasks still waiting, and an interrupt
     * is re-flagged on the thread. The connection is closed only after that, while the in-memory
     * maps are kept.
     */
    public void shutdown() {
        lifecycleLock.writeLock().lock();
        try {
            acceptingWrites = false;
            if (writer != null) {
                writer.shutdown();
                try {
                    if (!writer.awaitTermination(10, TimeUnit.SECONDS)) {
                        writer.shutdownNow();
                    }
                } catch (InterruptedException ex) {
                    writer.shutdownNow();
                    Thread.currentThread().interrupt();
                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Error closing SQLite connection", ex);
                }
                connection = null;
            }
        } finally {
            lifecycleLock.writeLock().unlock();
        }
    }
}
