/*
 * Tests the market bot's timed update and its balance analysis. Tests force the next update due
 * and then advance server ticks. They read the median, totals, inflation level and smoothed
 * figures the bot computes from player balances.
 */
package tamir.simpleeco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class MarketBotTest extends ServerTest {
    /**
     * Sets the private static next-update time to one second ago through reflection, so the next
     * batch of ticks finds an update due.
     */
    private static void makeUpdateDue() throws ReflectiveOperationException {
        Field next = EconomyBotManager.class.getDeclaredField("nextUpdateMillis");
        next.setAccessible(true);
        next.setLong(null, System.currentTimeMillis() - 1000);
    }

    private int historySize() throws Exception {
        // Counts saved snapshots, one entry in the history file's JSON array per applied update.
        return JsonParser.parseString(Files.readString(data("economy-history.json"))).getAsJsonArray().size();
    }

    /**
     * Assigns amounts in join order; more than four amounts would run past the names array.
     */
    private void balances(long... amounts) {
        String[] names = {"alice", "bob", "carol", "dave"};
        for (int i = 0; i < amounts.length; i++) run("console /eco set " + names[i] + " " + amounts[i]);
    }

    @Test
    void dueUpdateOnServerTicksChangesPricesAndSavesHistory() throws Exception {
        run("join alice", "join bob", "join carol");
        makeUpdateDue();
        run("tick 20");
        assertEquals(1225, PriceManager.getPrice(Material.DIAMOND)); // down 2% toward the bot's $500 base at $1k balances
        assertEquals(1, historySize());
        run("tick 40");
        // Another 40 ticks add nothing, because the run rescheduled the next update.
        assertEquals(1, historySize());
        makeUpdateDue();
        run("tick 20");
        assertEquals(2, historySize());
    }

    @Test
    void fewerPlayersThanMinimumSkipTheUpdate() throws Exception {
        run("join alice", "join bob");
        makeUpdateDue();
        // Two players fall below the three needed, so prices stay put and no history file is
        // written.
        assertTrue(run("tick 20").contains("Skipped economy update. Players in balance data: 2/3"));
        assertEquals(1250, PriceManager.getPrice(Material.DIAMOND));
        assertFalse(Files.exists(data("economy-history.json")));
    }

    @Test
    void medianCountsOnlyActivePlayers() {
        run("join alice", "join bob", "join carol", "join dave");
        balances(100, 200, 301, 1000);
        // With four balances the median averages 200 and 301 to 250.5, kept as 250.
        assertEquals(250, EconomyBotManager.analyzeCurrent().medianBalance);
        // Marking dave last seen 31 days ago drops him from the active set: 100 + 200 + 301 = 601,
        // and the median becomes 200.
        SimpleEco.DATA.lastSeen.put(server.player("dave").getUniqueId().toString(), System.currentTimeMillis() - 31 * 86_400_000L);
        EconomySnapshot active = EconomyBotManager.analyzeCurrent();
        assertEquals(3, active.playerCount);
        assertEquals(601, active.totalMoney);
        assertEquals(200, active.medianBalance);
    }

    @Test
    void inflationLevelComparesMedianWithTarget() {
        run("join alice", "join bob", "join carol");
        // The median of these balances is 1000; only the target changes between the checks below.
        balances(1000, 1000, 4000);
        EconomyBotConfig config = EconomyBotManager.config();
        config.targetAverageBalance = 2000;
        assertEquals("LOW", EconomyBotManager.analyzeCurrent().inflationLevel);
        config.targetAverageBalance = 1000;
        assertEquals("NORMAL", EconomyBotManager.analyzeCurrent().inflationLevel);
        config.targetAverageBalance = 500;
        assertEquals("HIGH", EconomyBotManager.analyzeCurrent().inflationLevel);
    }

    @Test
    void secondRunMovesSmoothedMedianTowardNewFigureWhateverWasViewedBetween() {
        run("join alice op", "join bob", "join carol");
        assertEquals(1000, EconomyBotManager.runNow().smoothedMedianBalance);
        balances(11000, 11000, 11000);
        run("alice /eco market", "alice /eco market", "alice /eco admin", "alice click 21", "alice click 20");
        EconomySnapshot second = EconomyBotManager.runNow();
        // Viewing menus and simulating between runs leaves the smoothing alone: the second run
        // moves a fifth of the way from 1000 to 11000, giving 3000.
        assertEquals(3000, second.smoothedMedianBalance);
        assertEquals(3000, second.smoothedAverageBalance);
    }
}
