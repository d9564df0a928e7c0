/*
 * Drives the DeathSwap plugin end to end on the stub server, checking its console log, player
 * states and what each player was shown. Each test writes config.yml, loads the plugin through the
 * test class loader, adds, kills and removes players with console commands, and moves time on only
 * through ticks(), so every wait is a whole number of ticks. A round is announced when minPlayers
 * have joined, starts 20 ticks later and ends when one survivor is left; anyone joining after the
 * announcement only watches.
 */
package max0987.deathswap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeathSwapTest {
    /**
     * JUnit gives each test a fresh empty folder, so no config.yml from another test is read.
     */
    @TempDir
    File folder;
    Server server;

    // Loads the plugin through its plugin.yml as the server does
    void start(String config) throws Exception {
        File data = new File(folder, "plugins/DeathSwap");
        data.mkdirs();
        // The file has to exist before load, because the plugin reads its config while it is being
        // constructed.
        Files.writeString(new File(data, "config.yml").toPath(), config);
        // The constructor also makes this Bukkit's current server, which the plugin's config and
        // logger read during load.
        server = new Server(folder);
        server.load(getClass().getClassLoader());
    }

    Player join(String name) {
        server.command("join " + name);
        // A successful join appends the new player, so the last entry is the one just created; a
        // name already online would return whoever joined last instead.
        return server.players.get(server.players.size() - 1);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            // Calls the scheduler directly, without the main loop's sleep or console reading, so
            // 20 calls make one second and timing is exact.
            server.getScheduler().tick();
        }
    }

    boolean logged(String line) {
        // The server strips color codes before storing console lines, so plain text matches.
        return server.console.contains(line);
    }

    static void assertOnDryLand(Location at) {
        int x = (int) at.x();
        int z = (int) at.z();
        int top = at.world().getHighestBlockYAt(x, z);
        // Standing on the surface means y is exactly one above the highest block: 63 over a water
        // column, 65 to 67 on land in this world.
        assertEquals(top + 1, at.y());
        // Over water, for example x 8 and z 0, the top block is 62 and liquid, so such a spot
        // fails.
        assertFalse(at.world().getBlockAt(x, top, z).isLiquid() || at.world().getBlockAt(x, top - 1, z).isLiquid());
    }

    @Test
    void enableWritesConfigAndPreparesWorld() throws Exception {
        start("minPlayers: 3\n");
        // save keeps the defaults' key order, with the written minPlayers value in its place; the
        // other keys appear only if the plugin saved with copyDefaults set.
        assertEquals("minPlayers: 3\nbeforeSwap: 120\nbeforeSwapMaxRandom: 60\nlobbyServerName: lobby\n",
                Files.readString(folder.toPath().resolve("plugins/DeathSwap/config.yml")));
        assertOnDryLand(server.world.spawn);
        // The world starts with PVP and storm on at time 6000, so these checks pass only once the
        // plugin has changed them.
        assertFalse(server.world.pvp || server.world.storm);
        assertEquals(0, server.world.time);
        assertTrue(logged("[DeathSwap] has been enabled!"));
    }

    @Test
    void lobbyJoinPutsPlayerOnDryLand() throws Exception {
        // An empty file loads as no values, so every setting comes from the jar's defaults.
        start("");
        Player a = join("A");
        assertTrue(a.gameMode == GameMode.ADVENTURE && a.invulnerable && logged("A 1 / 2 Has joined!"));
        assertOnDryLand(a.getLocation());
    }

    @Test
    void roundStartsAtMinPlayers() throws Exception {
        start("beforeSwap: 3\nbeforeSwapMaxRandom: 1000000\n");
        Player a = join("A");
        join("B");
        assertTrue(logged("Game Started!"));
        // The round is announced on the second join, but players stay in adventure mode until the
        // 20th tick.
        ticks(19);
        assertEquals(GameMode.ADVENTURE, a.gameMode);
        ticks(1);
        for (Player p : server.players) {
            assertOnDryLand(p.getLocation());
            assertTrue(p.gameMode == GameMode.SURVIVAL && !p.invulnerable);
            assertTrue(p.shown.contains("title Game Started! / Good Luck Have Fun!"));
            assertEquals("Safe!", p.actionBar);
        }
        // Tick 60, where beforeSwap's 3 seconds end, lies between the Safe! check at tick 59 and
        // the Unsafe check at tick 65; the gap allows for the bar being sent only every few ticks.
        ticks(39);
        assertEquals("Safe!", a.actionBar);
        ticks(6);
        assertEquals("Unsafe", a.actionBar);
    }

    @Test
    void swapMovesEachSurvivorToTheNextOnesPlace() throws Exception {
        // With beforeSwapMaxRandom at 0, the test expects one swap by tick 40 and a second, but no
        // third, by tick 80.
        start("minPlayers: 3\nbeforeSwap: 2\nbeforeSwapMaxRandom: 0\n");
        Player a = join("A");
        Player b = join("B");
        Player c = join("C");
        Location la = a.getLocation();
        Location lb = b.getLocation();
        Location lc = c.getLocation();
        ticks(40);
        // Places rotate in join order: A takes B's place, B takes C's, and C, the last, wraps
        // round to A's; the second swap therefore brings A to C's first place.
        assertEquals(lb, a.getLocation());
        assertEquals(la, c.getLocation());
        assertTrue(a.shown.contains("title Swap! / "));
        assertTrue(a.shown.contains("chat You have been swapped places with B !"));
        assertTrue(c.shown.contains("chat You have been swapped places with A !"));
        ticks(40);
        assertEquals(lc, a.getLocation());
    }

    @Test
    void lateJoinerWatchesAndIsNeverSwappedNorWinner() throws Exception {
        start("beforeSwap: 2\nbeforeSwapMaxRandom: 0\n");
        Player a = join("A");
        join("B");
        Player d = join("D");
        ticks(20);
        // The round was announced on B's join, so D, joining during the countdown, and C, joining
        // after it, both become spectators.
        Player c = join("C");
        assertTrue(c.gameMode == GameMode.SPECTATOR && d.gameMode == GameMode.SPECTATOR);
        assertEquals(a.getLocation(), c.getLocation());
        assertTrue(logged("C Has joined as spectator!"));
        ticks(20);
        assertTrue(a.shown.contains("title Swap! / "));
        assertFalse(c.shown.contains("title Swap! / "));
        // With A dead only B survives; C, a spectator, must not be named winner.
        server.command("die A");
        assertTrue(logged("B Won!"));
        assertFalse(logged("C Won!"));
    }

    @Test
    void deathLeavingOneSurvivorEndsTheRound() throws Exception {
        start("lobbyServerName: hub\n");
        Player a = join("A");
        Player b = join("B");
        ticks(20);
        server.command("die B");
        assertEquals(GameMode.SPECTATOR, b.gameMode);
        assertTrue(b.shown.contains("title You DIED! / Good luck nex time!"));
        assertTrue(logged("B Died!") && logged("1 / 2 Players left") && logged("A Won!"));
        assertTrue(a.shown.contains("title You WON! / Good job"));
        // Twenty ticks after the death, the spectator B is expected at A's place.
        ticks(20);
        assertEquals(a.getLocation(), b.getLocation());
        // The move to the hub comes exactly 200 ticks after the death, as a BungeeCord Connect
        // message whose argument is lobbyServerName.
        ticks(179);
        assertFalse(a.shown.contains("plugin message BungeeCord Connect hub"));
        ticks(1);
        assertTrue(a.shown.contains("plugin message BungeeCord Connect hub"));
        assertTrue(b.shown.contains("plugin message BungeeCord Connect hub"));
        // Stop comes 40 ticks after the hub message; B quits first so the test can check that a
        // quit after the round names no second winner.
        server.command("quit B");
        ticks(39);
        assertFalse(server.stopped);
        ticks(1);
        assertTrue(server.stopped && logged("[DeathSwap] has been disabled!"));
        assertEquals(1, server.console.stream().filter("A Won!"::equals).count());
    }

    @Test
    void quitAnnouncesTheSurvivorNotTheQuitter() throws Exception {
        start("");
        join("A");
        Player b = join("B");
        ticks(20);
        join("C");
        // A spectator's quit prints its leave message but reports no survivor count.
        server.command("quit C");
        assertTrue(logged("C Left the game!"));
        assertFalse(server.console.stream().anyMatch(line -> line.endsWith("Players left")));
        server.command("quit A");
        assertTrue(logged("1 / 2 Players left"));
        // The quit event runs before the server drops A from the online list; the win is expected
        // exactly 10 ticks after the quit.
        ticks(9);
        assertFalse(logged("B Won!"));
        ticks(1);
        assertTrue(logged("B Won!") && b.shown.contains("title You WON! / Good job"));
        assertFalse(logged("A Won!"));
    }
}
