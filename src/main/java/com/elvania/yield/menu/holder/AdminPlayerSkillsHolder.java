/*
 * Marks an inventory as the admin view of one player's skills, keeping that target player
 * unchanged from construction for getTargetPlayer.
 */
package com.elvania.yield.menu.holder;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class AdminPlayerSkillsHolder implements InventoryHolder {
    private final Player targetPlayer;

    public AdminPlayerSkillsHolder(Player targetPlayer) {
        this.targetPlayer = targetPlayer;
    }

    public Player getTargetPlayer() { return targetPlayer; }

    @Override
    public Inventory getInventory() {
        return null;
    }
}
