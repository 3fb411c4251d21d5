/*
 * Marks an inventory as the rebirth confirmation menu and records which skill key it concerns, set
 * once at construction.
 */
package com.elvania.yield.menu.holder;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ConfirmRebirthMenuHolder implements InventoryHolder {

    private final String skillKey;

    public ConfirmRebirthMenuHolder(String skillKey) {
        this.skillKey = skillKey;
    }

    public String getSkillKey() {
        return skillKey;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }
}
