/*
 * Marks an inventory as the admin player-select menu; it carries no data.
 */
package com.elvania.yield.menu.holder;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class AdminPlayerSelectHolder implements InventoryHolder {
    @Override
    public Inventory getInventory() {
        return null;
    }
}
