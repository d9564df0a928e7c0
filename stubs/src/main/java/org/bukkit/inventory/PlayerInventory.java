// Stand-in for the game server's API.
package org.bukkit.inventory;

public class PlayerInventory {
    public ItemStack helmet, chestplate, leggings, boots;

    public void clear() {
        helmet = chestplate = leggings = boots = null;
    }

    public void setHelmet(ItemStack item) {
        helmet = item;
    }

    public void setChestplate(ItemStack item) {
        chestplate = item;
    }

    public void setLeggings(ItemStack item) {
        leggings = item;
    }

    public void setBoots(ItemStack item) {
        boots = item;
    }
}
