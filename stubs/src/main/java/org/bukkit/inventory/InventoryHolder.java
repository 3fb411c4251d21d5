// Stand-in of the Paper server API: what an inventory belongs to; menus use it to tell themselves apart.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
