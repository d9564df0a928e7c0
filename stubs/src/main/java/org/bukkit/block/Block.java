// Stand-in for the game server's API.
package org.bukkit.block;

public record Block(boolean liquid) {
    public boolean isLiquid() {
        return liquid;
    }
}
