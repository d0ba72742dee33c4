/*
 * End-to-end checks of the plugin's life cycle. Enabling creates config.yml and bounties.db and
 * answers /bounty, and an active bounty is read back after a restart. The periodic sweep deletes
 * an expired row. A database path that cannot be opened leaves the plugin disabled, reload applies
 * an edited config, and the simplebounties placeholders answer after a set and a claim.
 */
package ua.brabetro.simplebounties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class SimpleBountiesPluginTest extends ServerTestBase {

    @Test
    void enablesWithConfigDatabaseAndCommand() throws Exception {
        start();
        File data = new File(folder, "plugins/SimpleBounties");
        assertPrinted(output, "[SimpleBounties] SimpleBounties enabled (active bounties=0)");
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "bounties.db").isFile());
        assertPrinted(run("bounty top"), "[Console] [Bounty] No bounties have been claimed yet.");
    }

    @Test
    void bountyOutlivesRestart() throws Exception {
        startWithPlayers();
        run("as Alice bounty set Bob 100");
        server.stop();
        start();
        assertPrinted(output, "[SimpleBounties] SimpleBounties enabled (active bounties=1)");
        assertPrinted(run("bounty check Bob"), "[Console] [Bounty] Bob has a bounty of $100.00 from 1 contributor(s).");
    }

    @Test
    void expiredBountyIsSweptAfter1200Ticks() throws Exception {
        start();
        long now = System.currentTimeMillis();
        // The row goes straight into storage with an expiry an hour in the past; amounts are in
        // cents, as boardPagesAndSorts shows 10000 printed as $100.00.
        plugin.getStorage().addBounty(UUID.randomUUID(), "Gone", 5000, now - 7_200_000, now - 3_600_000, 100_000_000);
        // 1200 ticks give the sweep its chance to run.
        run("tick 1200");
        // The server is stopped first, so the file is read only after the plugin has stopped
        // running.
        server.stop();
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "plugins/SimpleBounties/bounties.db"));
             ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM bounties")) {
            assertEquals(0, rs.getInt(1));
        }
    }

    @Test
    void disablesItselfWhenTheDatabaseCannotOpen() throws Exception {
        // A directory in place of bounties.db makes the database fail to open, so the plugin must
        // log SEVERE, disable itself and leave /bounty unknown.
        Files.createDirectories(folder.toPath().resolve("plugins/SimpleBounties/bounties.db"));
        start();
        assertFalse(plugin.isEnabled());
        assertTrue(output.stream().anyMatch(l -> l.startsWith("[SimpleBounties] SEVERE: Failed to initialize")), output::toString);
        assertPrinted(run("bounty top"), "[Console] Unknown command: bounty");
    }

    @Test
    void reloadPicksUpEditedMessageAndSetting() throws Exception {
        startWithPlayers();
        Path config = folder.toPath().resolve("plugins/SimpleBounties/config.yml");
        // Both the message text and min-bounty are edited on disk, so one reload is shown to pick
        // up texts and settings alike.
        Files.writeString(config, Files.readString(config)
                .replace("No bounties have been claimed yet.", "Nobody has hunted yet.")
                .replace("min-bounty: 50.0", "min-bounty: 500.0"));
        assertPrinted(run("bounty reload"), "[Console] [Bounty] SimpleBounties configuration reloaded.");
        assertPrinted(run("bounty top"), "[Console] [Bounty] Nobody has hunted yet.");
        // With min-bounty at 500, a bounty of 100 is refused.
        assertPrinted(run("as Alice bounty set Bob 100"), "[Alice] [Bounty] The smallest bounty is $500.00.");
    }

    @Test
    void placeholdersAnswerAfterSetAndClaim() throws Exception {
        startWithPlayers();
        run("as Alice bounty set Bob 100");
        // The first placeholder gives the plain amount with two decimals and the second the
        // formatted amount; active_count counts bounties on the server.
        assertPrinted(run("papi Bob %simplebounties_bounty% %simplebounties_bounty_formatted% %simplebounties_active_count%"),
                "100.00 $100.00 1");
        run("kill Bob Carol");
        // After the claim, Carol has earned $100.00 from 1 claim, and the bounty placeholder for a
        // player without a bounty gives 0.00.
        assertPrinted(run("papi Carol %simplebounties_earned% %simplebounties_claimed% %simplebounties_bounty%"), "$100.00 1 0.00");
        // An unknown parameter is left in the text as written.
        assertPrinted(run("papi Bob %simplebounties_nope%"), "%simplebounties_nope%");
    }
}
