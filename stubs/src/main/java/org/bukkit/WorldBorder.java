// Stand-in for the game server's API.
package org.bukkit;

public class WorldBorder {
    public double getSize() {
        return 200;
    }
}
