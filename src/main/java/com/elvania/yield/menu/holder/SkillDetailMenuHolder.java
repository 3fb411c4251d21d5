/*
 * Marks an inventory as the detail menu for one skill, holding that skill key unchanged after
 * construction.
 */
package com.elvania.yield.menu.holder;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class SkillDetailMenuHolder implements InventoryHolder {

    private final String skillKey;

    public SkillDetailMenuHolder(String skillKey) {
        this.skillKey = skillKey;
    }

    public String getSkillKey() {
        return skillKey;
    }

    @Override
    public Inventory getInventory() {
        // No inventory is stored here, so this always returns null.
        return null;
    }
}
