// Stand-in for the game server's API.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerDeathEvent extends PlayerEvent {
    /**
     * Carries no drops or exp, unlike Bukkit's.
     */
    public PlayerDeathEvent(Player player, String message) {
        super(player, message);
    }

    public Player getEntity() {
        return getPlayer();
    }

    public void setDeathMessage(String message) {
        this.message = message;
    }
}
