/*
 * Marks an inventory as the main menu; it carries no data and returns no inventory.
 */
package com.elvania.yield.menu.holder;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class YieldMainMenuHolder implements InventoryHolder {

    @Override
    public Inventory getInventory() {
        return null;
    }
}
