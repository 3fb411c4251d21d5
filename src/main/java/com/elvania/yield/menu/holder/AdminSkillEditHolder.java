/*
 * Marks an inventory as the admin edit menu for one skill of one player; the target player and
 * skill key are set once in the constructor and exposed through getters.
 */
package com.elvania.yield.menu.holder;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class AdminSkillEditHolder implements InventoryHolder {
    private final Player targetPlayer;
    private final String skillKey;

    public AdminSkillEditHolder(Player targetPlayer, String skillKey) {
        this.targetPlayer = targetPlayer;
        this.skillKey = skillKey;
    }

    public Player getTargetPlayer() { return targetPlayer; }
    public String getSkillKey() { return skillKey; }

    @Override
    public Inventory getInventory() {
        return null;
    }
}
