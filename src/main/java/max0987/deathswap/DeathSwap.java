/*
 * Runs a Death Swap round on one server. Players who join before the start are counted, held in
 * adventure mode at random dry surface spots, and the round starts once the configured minimum is
 * reached. During the round, every survival player is moved into the next one's position on a
 * timer that reschedules itself, while a repeating task shows a shared safe or unsafe text on the
 * action bar. Deaths and quits lower the shared count. When it drops below two after the start,
 * survival players are announced as winners, everyone is sent to the lobby over the BungeeCord
 * channel, and the server shuts down. The gameStarted, gameEnded, players and message fields carry
 * this state between the event handlers and the scheduled tasks, which all run on the main server
 * thread.
 */
package max0987.deathswap;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class is both the plugin and its own event listener, and onEnable registers it with itself.
 */
@SuppressWarnings({"deprecation", "CodeBlock2Expr"})
public final class DeathSwap extends JavaPlugin implements Listener {

    // Once this is true, new joiners become spectators and the win check can fire.
    boolean gameStarted = false;
    // Set on the win, so later deaths and quits do not end the round again.
    boolean gameEnded = false;

    // This is read once, when the plugin object is constructed, and is not read again.
    int minPlayers = getConfig().getInt("minPlayers");
    // Counts joined participants still in the round. It rises only on counted lobby joins, falls
    // on quits and deaths by non-spectators, and is clamped at zero.
    int players = 0;

    // The repeating task in start reads this text. swap sets it back to safe, and a delayed task
    // flips it to unsafe beforeSwap seconds later.
    String message = ChatColor.GREEN + "Safe!";

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();

        // Late joiners cannot take part, so they watch from beside an online player instead.
        if (gameStarted) {
            // Set game mode to spectator & join message
            p.setGameMode(GameMode.SPECTATOR);
            event.setJoinMessage(p.getDisplayName() + ChatColor.YELLOW + " Has joined as spectator!");

            // Teleport to the first online player
            p.teleport((Entity) this.getServer().getOnlinePlayers().toArray()[0]);
            return;
        }

        // Each counted joiner is held in a lobby state until the delayed task in start releases
        // them: adventure mode, invulnerable, full food and health, no experience and an empty
        // inventory.
        if (players < minPlayers) {
            players++;
            // Set game mode to adventure
            p.setGameMode(GameMode.ADVENTURE);

            // Heal player
            p.setInvulnerable(true);
            p.setFoodLevel(20);
            p.setHealth(20);
            p.setExp(0);

            // Clear Inventory
            PlayerInventory inv = p.getInventory();
            inv.clear();
            inv.setHelmet(new ItemStack(Material.AIR));
            inv.setChestplate(new ItemStack(Material.AIR));
            inv.setLeggings(new ItemStack(Material.AIR));
            inv.setBoots(new ItemStack(Material.AIR));

            // Get world
            World world = this.getServer().getWorlds().get(0);
            double size = world.getWorldBorder().getSize();

            // Set random position
            double x = Math.random() * size / 2;
            double z = Math.random() * size / 2;
            double y = world.getHighestBlockYAt((int) x, (int) z);

            // Rerolls until neither the top block nor the block beneath it is liquid. x and z each
            // fall in [0, size/2), so a 1000-block border gives values from 0 to just under 500,
            // always on the positive side of the origin.
            while (world.getBlockAt((int) x, (int) y, (int) z).isLiquid() || world.getBlockAt((int) x, (int) y - 1, (int) z).isLiquid()) {
                x = Math.random() * size / 2;
                z = Math.random() * size / 2;
                y = world.getHighestBlockYAt((int) x, (int) z);
            }

            // Teleport to a random position
            p.teleport(new Location(world, x, y + 1, z));

            event.setJoinMessage(p.getDisplayName() + ChatColor.GREEN + " " + players + " / " + minPlayers + " Has joined!");
        }
        // The counting join that reaches the minimum starts the round. For example, with
        // minPlayers 3 the third joiner raises players to 3 and triggers start; start does not
        // read gameStarted, so setting it afterwards is enough.
        if (!gameStarted) {
            if (players >= minPlayers) {
                event.setJoinMessage(p.getDisplayName() + ChatColor.GREEN + " " + players + " / " + minPlayers + " Has joined!");
                start();
                gameStarted = true;
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();

        // Quit message
        event.setQuitMessage(p.getDisplayName() + ChatColor.RED + " Left the game!");

        // Remove 1 from the players variable
        if (p.getGameMode() != GameMode.SPECTATOR) {
            // Spectators are late joiners or players already counted out at death, so only
            // participants lower the count here.
            players--;

            // Keep the count from going negative
            if (players < 0) {
                players = 0;
            }
            Bukkit.broadcastMessage(ChatColor.YELLOW + String.valueOf(players) + " / " + minPlayers + " Players left");
        }

        // Win
        if (players < 2 && gameStarted && !gameEnded) {
            // This is set before the tasks are scheduled, so a later quit or death does not queue
            // a second set of transfers and another shutdown.
            gameEnded = true;
            // Waits 10 ticks, so the survival scan runs after this quit has finished. Anyone still
            // in survival mode is then named a winner.
            this.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
                for (Player player : this.getServer().getOnlinePlayers()) {
                    if (player.getGameMode() == GameMode.SURVIVAL) {

                        // Message to all players
                        Bukkit.broadcastMessage(ChatColor.GREEN + player.getDisplayName() + " Won!");

                        // Win Title message
                        player.sendTitle(ChatColor.GREEN + "You WON!", ChatColor.YELLOW + "Good job", 20, 60, 20);
                    }
                }
            }, 10L);

            // Send everyone to the lobby server
            this.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
                // Runs 200 ticks (10 seconds at 20 ticks per second) after the win. Each player
                // gets a Connect request naming the configured lobby server, written with writeUTF
                // in the BungeeCord messaging format. The shutdown follows at 240 ticks.
                this.getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
                for (Player player : this.getServer().getOnlinePlayers()) {
                    ByteArrayDataOutput out = ByteStreams.newDataOutput();
                    out.writeUTF("Connect");
                    out.writeUTF(getConfig().getString("lobbyServerName"));

                    player.sendPluginMessage(this, "BungeeCord", out.toByteArray());
                }
            }, 200L);
            // After 12 seconds close the server
            this.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> this.getServer().shutdown(),
                    20 * 12L);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player p = event.getEntity();

        // Remove 1 from the players variable
        if (p.getGameMode() != GameMode.SPECTATOR) {
            // The mode is read before the player is switched to spectator below, so a survival
            // player counts down once and a spectator does not.
            players--;
        }

        // Keep the count from going negative
        if (players < 0) {
            players = 0;
        }

        // Reset Death Screen and message
        p.spigot().respawn();
        // The respawn call above skips the death screen, and this message replaces the default
        // death message.
        event.setDeathMessage(ChatColor.RED + p.getDisplayName() + " Died!");

        // set Title
        p.sendTitle(ChatColor.RED + "You DIED!", ChatColor.RED + "Good luck nex time!", 20, 60, 20);

        // Set dead player to spectator
        p.setGameMode(GameMode.SPECTATOR);

        // Teleport to the first online player
        this.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
            // Runs one second later. The target is whichever player comes first in the online
            // list.
            p.teleport((Entity) this.getServer().getOnlinePlayers().toArray()[0]);
        }, 20L);
        Bukkit.broadcastMessage(ChatColor.YELLOW + String.valueOf(players) + " / " + minPlayers + " Players left");

        // Win
        if (players < 2 && gameStarted && !gameEnded) {
            // Unlike the quit path, the winner scan runs at once. The dead player has already been
            // switched to spectator, so they are not named; the titles here stay 20 ticks instead
            // of 60.
            gameEnded = true;
            for (Player player : this.getServer().getOnlinePlayers()) {
                if (player.getGameMode() == GameMode.SURVIVAL) {

                    // Message to all players
                    Bukkit.broadcastMessage(ChatColor.GREEN + player.getDisplayName() + " Won!");

                    // Win Title message
                    player.sendTitle(ChatColor.GREEN + "You WON!", ChatColor.YELLOW + "Good job", 20, 20, 20);
                }
            }
            // Send everyone to the lobby server
            this.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
                // Same lobby transfer and 12-second shutdown as the quit path.
                this.getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
                for (Player player : this.getServer().getOnlinePlayers()) {
                    ByteArrayDataOutput out = ByteStreams.newDataOutput();
                    out.writeUTF("Connect");
                    out.writeUTF(getConfig().getString("lobbyServerName"));

                    player.sendPluginMessage(this, "BungeeCord", out.toByteArray());
                }
            }, 200L);
            // After 12 seconds close the server
            this.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> this.getServer().shutdown(),
                    20 * 12L);
        }
    }

    @Override
    public void onEnable() {
        // setup runs before the listener is registered, so the world settings are in place before
        // any handler receives events.
        setup();

        // Register events
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        getLogger().info(ChatColor.RED + "has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info(ChatColor.RED + "has been disabled!");
    }

    public void setup() {
        // Make config file
        this.getConfig().options().copyDefaults(true);
        // Merges the plugin's default values into the saved config file, so the keys read
        // elsewhere can be edited there.
        saveConfig();

        // Get world
        World world = this.getServer().getWorlds().get(0);
        double size = world.getWorldBorder().getSize();

        // Set a random spawnPoint
        double x = Math.random() * size / 2;
        double z = Math.random() * size / 2;
        double y = world.getHighestBlockYAt((int) x, (int) z);

        while (world.getBlockAt((int) x, (int) y, (int) z).isLiquid() || world.getBlockAt((int) x, (int) y - 1, (int) z).isLiquid()) {
            x = Math.random() * size / 2;
            z = Math.random() * size / 2;
            y = world.getHighestBlockYAt((int) x, (int) z);
        }
        // Uses the same dry-spot rule as joining; the spawn is set one block above the found
        // block, with coordinates truncated to ints.
        world.setSpawnLocation((int) x, (int) y + 1, (int) z);

        // Disable PVP
        world.setPVP(false);

        // Set world time
        world.setTime(0);

        // PVP off means players cannot hurt each other directly. Time 0 starts the day, and the
        // storm is cleared.
        world.setStorm(false);

    }

    // Teleports every online player, starts the action-bar task and schedules the first unsafe
    // flip and the first swap. One second later it releases everyone into the round.
    public void start() {
        Bukkit.broadcastMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "Game Started!");

        teleport();

        // All Players will have a action Message that says whether they are safe
        this.getServer().getScheduler().scheduleSyncRepeatingTask(this, () -> {
            // Send a message to all players
            for (Player p : this.getServer().getOnlinePlayers()) {
                // Runs every 5 ticks (four times a second) for each online player, spectators
                // included. Nothing in this class cancels it.
                p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
            }
        }, 0L, 5L);

        // After beforeSwap seconds mark all players as unsafe
        this.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
            // For example, with beforeSwap 60 and beforeSwapMaxRandom 30, the text turns unsafe at
            // 1200 ticks. The swap lands at 1200 plus 20 times a whole number from 0 to 29, so
            // between 60 and 89 seconds, and never before the unsafe flip.
            message = ChatColor.RED + "Unsafe";
        }, getConfig().getInt("beforeSwap") * 20);

        // After a certain time + a random sec swap players
        this.getServer().getScheduler().scheduleSyncDelayedTask(this, this::swap,
                 getConfig().getInt("beforeSwap") * 20 +
                        20 * (int) (Math.random() * getConfig().getInt("beforeSwapMaxRandom")));
        
        // After a small delay start the game
        this.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
            // Participants move from adventure to survival and every online player loses
            // invulnerability. The heal and clear are repeated so nothing gathered in the lobby
            // carries into the round.
            for (Player p : this.getServer().getOnlinePlayers()) {
                // Set game mode to survival; spectators stay spectators
                if (p.getGameMode() != GameMode.SPECTATOR) {
                    p.setGameMode(GameMode.SURVIVAL);
                }

                // Set Title to alert the beginning of the game
                p.sendTitle(ChatColor.GREEN + "" + ChatColor.BOLD + "Game Started!",
                        ChatColor.GREEN + "Good Luck Have Fun!", 20, 60, 20);

                // Heal player
                p.setInvulnerable(false);
                p.setFoodLevel(20);
                p.setHealth(20);
                p.setExp(0);

                // Clear Inventory
                PlayerInventory inv = p.getInventory();
                inv.clear();
                inv.setHelmet(new ItemStack(Material.AIR));
                inv.setChestplate(new ItemStack(Material.AIR));
                inv.setLeggings(new ItemStack(Material.AIR));
                inv.setBoots(new ItemStack(Material.AIR));
            }
        }, 20L);
    }

    public void teleport() {
        // Get world
        World world = this.getServer().getWorlds().get(0);
        double size = world.getWorldBorder().getSize();

        // Each online player gets an independently rolled spot under the same liquid rule; the
        // border size is read only once, before the loop.
        for (Player p : this.getServer().getOnlinePlayers()) {

            // Set random position
            double x = Math.random() * size / 2;
            double z = Math.random() * size / 2;
            double y = world.getHighestBlockYAt((int) x, (int) z);

            //If block is a liquid or the block below is a liquid reroll position
            while (world.getBlockAt((int) x, (int) y, (int) z).isLiquid() ||
                    world.getBlockAt((int) x, (int) y - 1, (int) z).isLiquid()) {
                x = Math.random() * size / 2;
                z = Math.random() * size / 2;
                y = world.getHighestBlockYAt((int) x, (int) z);
            }

            p.teleport(new Location(world, x, y + 1, z));
        }
    }


    // Rotates positions among survival players, then schedules the next unsafe flip and the next
    // swap. Each swap therefore chains the one after it.
    public void swap() {

        // Resets the text at every swap, so the action bar reads safe until beforeSwap seconds
        // later.
        message = ChatColor.GREEN + "Safe!";

        // Only survival players take part in the swap; spectators keep their place.
        ArrayList<Player> survivors = new ArrayList<>();
        for (Player p : this.getServer().getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SURVIVAL) {
                survivors.add(p);
            }
        }
        ArrayList<Location> loc = new ArrayList<>();

        // Swap logic
        for (int i = 0; i < survivors.size(); i++) {

            // Send Title
            survivors.get(i).sendTitle(ChatColor.RED + "Swap!",
                    "", 10, 20, 10);

            // All locations are captured before any teleport. Reading them while moving players
            // would give later players a position that had already changed.
            loc.add(i, survivors.get(i).getLocation());
        }

        for (int i = 0; i < survivors.size(); i++) {
            // This is true only for the last index, which wraps around to the first location. With
            // A, B and C, A goes to B's spot, B to C's and C to A's. A single survivor is sent to
            // its own location, and an empty list does nothing.
            if (survivors.size() - 1 < i + 1) {
                survivors.get(i).teleport(loc.get(0));
                survivors.get(i).sendMessage(ChatColor.YELLOW + "You have been swapped places with "
                        + survivors.get(0).getDisplayName() + " !");
            } else {
                // Swap Locations
                survivors.get(i).teleport(loc.get(i + 1));
                survivors.get(i).sendMessage(ChatColor.YELLOW + "You have been swapped places with " +
                        survivors.get(i + 1).getDisplayName() + " !");
            }
        }

        // After beforeSwap seconds mark all players as unsafe
        this.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
            // Same timing as in start, measured from this swap.
            message = ChatColor.RED + "Unsafe";
        }, getConfig().getInt("beforeSwap") * 20);

        // After a certain time + a random sec swap players
        this.getServer().getScheduler().scheduleSyncDelayedTask(this, this::swap,
                getConfig().getInt("beforeSwap") * 20 +
                        20 * (int) (Math.random() * getConfig().getInt("beforeSwapMaxRandom")));

    }
}
