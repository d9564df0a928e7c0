// Stand-in for the game server's API.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
    @Override
    public String toString() {
        return String.format("%.1f %.1f %.1f", x, y, z);
    }
}
