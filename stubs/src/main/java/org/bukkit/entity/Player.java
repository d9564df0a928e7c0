// Stand-in for the game server's API.
package org.bukkit.entity;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

// A player keeps all it is shown, and the console prints it with the player's name.
public class Player extends Entity {
    final String name;
    public final List<String> shown = new ArrayList<>();
    public String actionBar = "";
    public GameMode gameMode = GameMode.SURVIVAL;
    public boolean invulnerable;
    final PlayerInventory inventory = new PlayerInventory();

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    void show(String what) {
        shown.add(what.replaceAll("\u00a7.", ""));
        Bukkit.getServer().print(name + ": " + what);
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public void teleport(Location to) {
        super.teleport(to);
        show("teleported to " + to);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
        show("game mode " + mode);
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    // Food, health and exp are not kept: nothing reads them
    public void setFoodLevel(int foodLevel) {
    }

    /**
     * Accepts any value; Bukkit throws IllegalArgumentException for health below zero or above the
     * maximum.
     */
    public void setHealth(double health) {
    }

    public void setExp(float exp) {
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Ignores the fade and stay times that the real title uses.
        show("title " + title + " / " + subtitle);
    }

    public void sendMessage(String message) {
        show("chat " + message);
    }

    // Shows the subchannel and its argument
    public void sendPluginMessage(JavaPlugin plugin, String channel, byte[] data) {
        if (!Bukkit.getServer().getMessenger().isOutgoingChannelRegistered(plugin, channel)) {
            throw new IllegalArgumentException("Channel " + channel + " is not registered");
        }
        ByteArrayDataInput in = ByteStreams.newDataInput(data);
        show("plugin message " + channel + " " + in.readUTF() + " " + in.readUTF());
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void respawn() {
            // Moves the player to spawn even while alive; Spigot's respawn acts only on a dead
            // player.
            teleport(Bukkit.getServer().getWorlds().get(0).spawn);
        }

        // Sent for the action bar, every few ticks: shown when its text changes
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toPlainText(components);
            if (!text.equals(actionBar)) {
                actionBar = text;
                show("action bar " + text);
            }
        }
    }
}
