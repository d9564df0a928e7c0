// Stand-in for the game server's API.
package org.bukkit.inventory;

import org.bukkit.Material;

public record ItemStack(Material type) {
}
