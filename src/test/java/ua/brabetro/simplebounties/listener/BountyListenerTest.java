/*
 * Checks the event side of the plugin. A kill pays the bounty to the killer once, drops the
 * victim's head, announces the claim and records the hunter for the top list. A kill between two
 * players on the same address claims nothing and leaves the bounty in place. The board turns pages
 * with its arrows, switches sorting with the hopper and cancels every click.
 */
package ua.brabetro.simplebounties.listener;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ua.brabetro.simplebounties.ServerTestBase;

class BountyListenerTest extends ServerTestBase {

    @Test
    void killClaimsBountyOnce() throws Exception {
        startWithPlayers();
        run("as Alice bounty set Bob 100");
        // Carol starts with no money, so her 100.00 is the whole reward, with no tax taken on a
        // claim.
        List<String> out = run("kill Bob Carol", "money Carol", "bounty top");
        assertPrinted(out,
                "[world] dropped PLAYER_HEAD \"Bob's Bounty Head\" (Claimed by: Carol | Bounty Value: $100.00)",
                "[Alice] [Bounty] Carol claimed the bounty on Bob and earned $100.00!",
                "[Economy] Carol: 100.00",
                "[Console] #1 Carol $100.00 (1 claimed)");
        // The second kill finds no bounty, and Carol's balance stays the same.
        assertPrinted(run("kill Bob Carol", "money Carol"), "[Economy] Carol: 100.00");
    }

    @Test
    void sameAddressKillIsBlocked() throws Exception {
        startWithPlayers();
        // Eve joins on Carol's address, 10.0.0.3.
        run("join Eve 10.0.0.3", "as Alice bounty set Carol 100");
        assertPrinted(run("kill Carol Eve", "money Eve"),
                "[Eve] [Bounty] Killing Carol from the same address claims no bounty.", "[Economy] Eve: 0.00");
        assertPrinted(run("bounty check Carol"), "[Console] [Bounty] Carol has a bounty of $100.00 from 1 contributor(s).");
    }

    @Test
    void boardPagesAndSorts() throws Exception {
        startWithPlayers();
        long now = System.currentTimeMillis();
        // 46 bounties of $100.00 to $100.45, all expiring in an hour; T100 has the latest update
        // time. Page 1 starts with T145 and page 2 with T100, which fits 45 heads per page and
        // needs no page 3.
        for (int i = 0; i < 46; i++) {
            plugin.getStorage().addBounty(UUID.randomUUID(), "T" + (100 + i), 10_000 + i, now - i, now + 3_600_000, 100_000_000);
        }
        run("as Alice bounty");
        // Slot 53 is the next-page arrow.
        List<String> out = run("click Alice 53");
        assertPrinted(out, "[Alice] opened Bounty Board (Page 2)",
                "[Alice]   0: PLAYER_HEAD \"T100\" (Reward: $100.00 | Contributors: 1 | Expires in: ~1h)",
                "[Alice]   45: ARROW \"Previous Page\" (Click to view page 1)",
                "[Alice] sound minecraft:ui.button.click", "[Alice] clicked slot 53 (cancelled)");
        assertNotPrinted(out, "[Alice]   53: ARROW \"Next Page\" (Click to view page 3)");
        assertPrinted(run("click Alice 45"), "[Alice] opened Bounty Board (Page 1)",
                "[Alice]   0: PLAYER_HEAD \"T145\" (Reward: $100.45 | Contributors: 1 | Expires in: ~1h)");
        // The hopper in slot 50 switches to Newest Updated and returns to page 1, where T100 comes
        // first because its update time, now - 0, is the latest.
        assertPrinted(run("click Alice 50"), "[Alice]   50: HOPPER \"Sort: Newest Updated\" (Click to toggle sorting)",
                "[Alice]   0: PLAYER_HEAD \"T100\" (Reward: $100.00 | Contributors: 1 | Expires in: ~1h)");
        // A second click on the hopper brings back Highest Bounty.
        assertPrinted(run("click Alice 50"), "[Alice]   50: HOPPER \"Sort: Highest Bounty\" (Click to toggle sorting)");
        // A click on a head is only cancelled: no page opens and no sound plays.
        assertEquals(List.of("[Alice] clicked slot 3 (cancelled)"), run("click Alice 3"));
    }
}
