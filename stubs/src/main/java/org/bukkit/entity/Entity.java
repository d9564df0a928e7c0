// Stand-in for the game server's API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
    Location location;

    /**
     * Returns nothing, unlike Bukkit's boolean teleport.
     */
    public void teleport(Location to) {
        location = to;
    }

    public void teleport(Entity entity) {
        teleport(entity.location);
    }

    public Location getLocation() {
        return location;
    }
}
