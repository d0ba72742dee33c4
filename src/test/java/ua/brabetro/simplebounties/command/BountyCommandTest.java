/*
 * Drives /bounty through console lines, with "as" acting for a player, and checks the printed
 * replies and the economy balances. Placing a bounty charges a tax on top and announces it to
 * everyone, and every refusal leaves the balance as it was. check reports the total and the
 * contributors, remove and reload need op, and a bare /bounty opens the board. Bad input gets
 * usage, and tab completion offers only what the sender may run.
 */
package ua.brabetro.simplebounties.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.junit.jupiter.api.Test;

import ua.brabetro.simplebounties.ServerTestBase;

class BountyCommandTest extends ServerTestBase {

    @Test
    void setChargesTaxAndAnnounces() throws Exception {
        startWithPlayers();
        // Alice pays 100 plus 5 tax, so 1000 - 105 = 895 remains, while the bounty itself counts
        // only the 100; Carol and the console both see the announcement.
        List<String> out = run("as Alice bounty set Bob 100", "money Alice");
        assertPrinted(out,
                "[Alice] [Bounty] You put $100.00 on Bob (tax $5.00). Their bounty is now $100.00.",
                "[Carol] [Bounty] Alice put $100.00 on Bob! Total bounty: $100.00.",
                "[Console] [Bounty] Alice put $100.00 on Bob! Total bounty: $100.00.",
                "[Economy] Alice: 895.00");
    }

    @Test
    void setRejectionsChargeNothing() throws Exception {
        startWithPlayers();
        run("join Dave", "money Dave 10");
        // Dave's 10 is short of 105, the amount plus tax, so he is told the full sum and keeps his
        // 10.00.
        assertPrinted(run("as Dave bounty set Bob 100", "money Dave"),
                "[Dave] [Bounty] You need $105.00 (tax $5.00 included).", "[Economy] Dave: 10.00");
        // An unknown name reaches the service as null and is shown as "Unknown".
        assertPrinted(run("as Alice bounty set Nobody 100"), "[Alice] [Bounty] Player Unknown is not known to this server.");
        assertPrinted(run("as Alice bounty set Bob abc"), "[Alice] [Bounty] That is not a valid amount.");
        // An amount with more than two decimals is not valid.
        assertPrinted(run("as Alice bounty set Bob 12.345"), "[Alice] [Bounty] That is not a valid amount.");
        assertPrinted(run("as Alice bounty set Alice 100"), "[Alice] [Bounty] You cannot put a bounty on yourself.");
        assertPrinted(run("as Alice bounty set Bob 49.99"), "[Alice] [Bounty] The smallest bounty is $50.00.");
        // Alice has only 1000, yet she is told about the cap and not about her funds, so the cap
        // is checked before the balance.
        assertPrinted(run("as Alice bounty set Bob 1000000.01"), "[Alice] [Bounty] A bounty may not exceed $1,000,000.00 in total.");
        // None of the refusals above took any money.
        assertPrinted(run("money Alice"), "[Economy] Alice: 1000.00");
        run("as Alice bounty set Bob 100");
        Thread.sleep(5); // 29.995s left shows as 30s
        // The cooldown is per placer and holds for a different target; the balance stays at 895,
        // so only the first bounty was charged.
        assertPrinted(run("as Alice bounty set Carol 100", "money Alice"),
                "[Alice] [Bounty] Wait 30s before placing another bounty.", "[Economy] Alice: 895.00");
    }

    @Test
    void setWithoutEconomyIsRefused() throws Exception {
        startWithPlayers();
        // The economy is removed after enable, and the refusal shows that it is looked up when the
        // command runs.
        server.getServicesManager().unregister(Economy.class, server.getEconomy());
        assertPrinted(run("as Alice bounty set Bob 100"), "[Alice] [Bounty] No economy is available, so bounties cannot be paid.");
    }

    @Test
    void checkShowsTotalAndContributors() throws Exception {
        startWithPlayers();
        run("money Carol 1000", "as Alice bounty set Bob 100", "as Carol bounty set Bob 50");
        assertPrinted(run("as Alice bounty check Bob"), "[Alice] [Bounty] Bob has a bounty of $150.00 from 2 contributor(s).");
        // The console may use check, and a player without a bounty gets the no-bounty reply.
        assertPrinted(run("bounty check Carol"), "[Console] [Bounty] Carol has no active bounty.");
    }

    @Test
    void removeNeedsAdmin() throws Exception {
        startWithPlayers();
        run("as Alice bounty set Bob 100");
        // Without op, Carol is refused for both remove and reload.
        assertPrinted(run("as Carol bounty remove Bob"), "[Carol] [Bounty] You do not have permission to do that.");
        assertPrinted(run("as Carol bounty reload"), "[Carol] [Bounty] You do not have permission to do that.");
        run("op Carol");
        assertPrinted(run("as Carol bounty remove Bob"), "[Carol] [Bounty] Removed the bounty of $100.00 on Bob.");
        // A second remove finds no bounty left.
        assertPrinted(run("as Carol bounty remove Bob"), "[Carol] [Bounty] Bob has no active bounty.");
    }

    @Test
    void boardOpensWithHeads() throws Exception {
        startWithPlayers();
        run("as Alice bounty set Bob 100");
        Thread.sleep(5); // a little under 168 hours left shows as ~167h
        List<String> out = run("as Carol bounty");
        // Slot 0 holds the head of the top bounty, with its reward, contributor count and
        // remaining time in the lore.
        assertPrinted(out, "[Carol] opened Bounty Board (Page 1)",
                "[Carol]   0: PLAYER_HEAD \"Bob\" (Reward: $100.00 | Contributors: 1 | Expires in: ~167h)");
        // A single bounty fits on one page, so there is no next arrow.
        assertNotPrinted(out, "[Carol]   53: ARROW \"Next Page\" (Click to view page 2)");
    }

    @Test
    void usageAndPlayersOnly() throws Exception {
        startWithPlayers();
        String usage = "[Alice] [Bounty] Usage: /bounty [set <player> <amount> | check <player> | top | remove <player> | reload]";
        // set without an amount gets usage, and so does an unknown sub-command.
        assertPrinted(run("as Alice bounty set Bob"), usage);
        assertPrinted(run("as Alice bounty fly"), usage);
        // From the console, both set and the bare command are refused as players-only.
        assertPrinted(run("bounty set Bob 100"), "[Console] [Bounty] Only players can do that.");
        assertPrinted(run("bounty"), "[Console] [Bounty] Only players can do that.");
    }

    @Test
    void tabCompletesAllowedSubCommandsAndNames() throws Exception {
        startWithPlayers();
        assertEquals(List.of("[Alice] completions: set"), run("tab Alice bounty s"));
        // Without op, Alice is offered no remove or reload.
        assertEquals(List.of("[Alice] completions: set check top"), run("tab Alice bounty "));
        // Matching ignores case, so "b" completes to Bob.
        assertEquals(List.of("[Alice] completions: Bob"), run("tab Alice bounty check b"));
        // A sub-command the sender may not use gets no name completions at all.
        assertEquals(List.of("[Alice] completions: "), run("tab Alice bounty remove b"));
        run("op Alice");
        assertEquals(List.of("[Alice] completions: remove reload"), run("tab Alice bounty re"));
    }
}
