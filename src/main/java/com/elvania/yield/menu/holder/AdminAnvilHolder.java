/*
 * Marks an inventory as an admin anvil menu and carries its context: the target player, a skill
 * key and an action type, all fixed at construction and read back through getters.
 */
package com.elvania.yield.menu.holder;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class AdminAnvilHolder implements InventoryHolder {

    private final Player targetPlayer;
    private final String skillKey;
    private final String actionType;

    public AdminAnvilHolder(Player targetPlayer, String skillKey, String actionType) {
        this.targetPlayer = targetPlayer;
        this.skillKey = skillKey;
        this.actionType = actionType;
    }

    public Player getTargetPlayer() { return targetPlayer; }
    public String getSkillKey() { return skillKey; }
    public String getActionType() { return actionType; }

    @Override
    public Inventory getInventory() {
        // Returns null, because the holder keeps no reference to an inventory of its own.
        return null;
    }
}
