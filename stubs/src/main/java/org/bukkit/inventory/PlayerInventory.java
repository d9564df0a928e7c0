// Stand-in for the game server's API.
package org.bukkit.inventory;

// Holds no items: nothing reads them
public class PlayerInventory {
    public void clear() {
    }

    public void setHelmet(ItemStack item) {
    }

    public void setChestplate(ItemStack item) {
    }

    public void setLeggings(ItemStack item) {
    }

    public void setBoots(ItemStack item) {
    }
}
