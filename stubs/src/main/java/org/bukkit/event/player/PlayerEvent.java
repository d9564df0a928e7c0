// Stand-in for the game server's API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

// A player's event, with the message that the server prints for it.
public class PlayerEvent {
    final Player player;
    public String message;

    public PlayerEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }
}
