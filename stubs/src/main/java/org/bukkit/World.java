// Stand-in for the game server's API.
package org.bukkit;

import org.bukkit.block.Block;

// One world of dry land and water three blocks deep, in stripes.
public class World {
    public Location spawn = new Location(this, 0, 65, 0);
    public boolean pvp = true;
    public long time = 6000;
    public boolean storm = true;
    final WorldBorder border = new WorldBorder();

    boolean water(int x, int z) {
        return Math.floorMod(x / 8 + z / 8, 3) != 0;
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    // The y of the highest block that is not air, water included.
    public int getHighestBlockYAt(int x, int z) {
        return water(x, z) ? 62 : 64 + Math.floorMod(x + z, 3);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(water(x, z) && y >= 60 && y <= 62);
    }

    public void setSpawnLocation(int x, int y, int z) {
        spawn = new Location(this, x, y, z);
        Bukkit.server.print("World spawn set to " + spawn);
    }

    public void setPVP(boolean pvp) {
        this.pvp = pvp;
        Bukkit.server.print("World PVP " + pvp);
    }

    public void setTime(long time) {
        this.time = time;
        Bukkit.server.print("World time " + time);
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
        Bukkit.server.print("World storm " + storm);
    }
}
