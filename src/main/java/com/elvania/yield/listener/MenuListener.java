/*
 * Routes clicks in the plugin's six chest menus (main, skill detail, rebirth confirmation and
 * three admin screens) to one handler per menu, chosen by the inventory holder type and then by
 * slot number. Every click and drag inside those menus is cancelled, and menu changes go through
 * openMenuNextTick, so the next inventory opens in a later main-thread task with the cursor
 * cleared. Admin edits take two steps. A click stores an AdminSession under the admin's UUID and
 * closes the menu; the admin's next chat message consumes that session and is read as "cancel", a
 * search query, or a number that handleAdminChatInput applies on the main thread. Rebirths are
 * checked against a cap of five and a required level before the confirmation menu opens, and
 * checked again on confirm.
 */
package com.elvania.yield.listener;

import com.elvania.yield.Yield;
import com.elvania.yield.menu.AdminMenu;
import com.elvania.yield.menu.SkillDetailMenu;
import com.elvania.yield.menu.YieldMenu;
import com.elvania.yield.menu.holder.AdminPlayerSelectHolder;
import com.elvania.yield.menu.holder.AdminPlayerSkillsHolder;
import com.elvania.yield.menu.holder.AdminSkillEditHolder;
import com.elvania.yield.menu.holder.ConfirmRebirthMenuHolder;
import com.elvania.yield.menu.holder.SkillDetailMenuHolder;
import com.elvania.yield.menu.holder.YieldMainMenuHolder;
import com.elvania.yield.model.SkillData;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * The constructor builds one YieldMenu, one SkillDetailMenu and one AdminMenu, and every handler
 * opens menus through these same instances.
 */
public class MenuListener implements Listener {

    private final Yield plugin;
    private final YieldMenu yieldMenu;

    // Session inner class to track chat inputs
    public static class AdminSession {
        /**
         * Null for "search_player" sessions, as is skillKey; onPlayerChat handles that action
         * before reading either field.
         */
        private final Player targetPlayer;
        private final String skillKey;
        private final String actionType; // "add_xp", "set_xp", "set_level", "set_rebirth" or "search_player"

        public AdminSession(Player targetPlayer, String skillKey, String actionType) {
            this.targetPlayer = targetPlayer;
            this.skillKey = skillKey;
            this.actionType = actionType;
        }

        public Player getTargetPlayer() { return targetPlayer; }
        public String getSkillKey() { return skillKey; }
        public String getActionType() { return actionType; }
    }

    /**
     * Holds at most one pending chat input per admin: a new put replaces the old session, and the
     * admin's next chat message removes it. The map is concurrent because puts happen in
     * main-thread click handlers, while the remove runs in AsyncChatEvent, which Paper can fire
     * off the main thread.
     */
    private final Map<UUID, AdminSession> activeSessions = new ConcurrentHashMap<>();
    private final SkillDetailMenu skillDetailMenu;
    private final AdminMenu adminMenu;

    public MenuListener(Yield plugin) {
        this.plugin = plugin;
        this.yieldMenu = new YieldMenu(plugin);
        this.skillDetailMenu = new SkillDetailMenu(plugin);
        this.adminMenu = new AdminMenu(plugin);
    }

    public YieldMenu getYieldMenu() {
        return yieldMenu;
    }

    public SkillDetailMenu getSkillDetailMenu() {
        return skillDetailMenu;
    }

    /**
     * The holder type decides whether the click belongs to one of our menus and which handler
     * receives it. Inventories with other holders are left untouched.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        
        // Is this our custom inventory?
        InventoryHolder holder = event.getInventory().getHolder();
        boolean isOurGui = holder instanceof YieldMainMenuHolder || 
                           holder instanceof SkillDetailMenuHolder || 
                           holder instanceof ConfirmRebirthMenuHolder ||
                           holder instanceof AdminPlayerSelectHolder ||
                           holder instanceof AdminPlayerSkillsHolder ||
                           holder instanceof AdminSkillEditHolder;

        if (!isOurGui) {
            return;
        }

        // Always cancel click so player cannot drag/shift-click items inside or out
        event.setCancelled(true);
        
        // Sanitize cursor item one tick later to clear any drag ghost items completely
        Bukkit.getScheduler().runTask(plugin, () -> {
            player.setItemOnCursor(null);
            player.updateInventory();
        });

        // Make sure they clicked on the top inventory (the menu slots), not their player inventory
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getInventory())) {
            return;
        }

        // This index is within the menu itself, because the check above ensured the top inventory
        // was clicked, so it matches the slot numbers used in the switch statements below.
        int slot = event.getSlot();

        // Dispatch click logic based on the active menu inventory holder
        if (holder instanceof YieldMainMenuHolder) {
            handleMainMenuClick(player, slot);
        } else if (holder instanceof SkillDetailMenuHolder) {
            SkillDetailMenuHolder dHolder = (SkillDetailMenuHolder) holder;
            handleDetailMenuClick(player, slot, dHolder.getSkillKey());
        } else if (holder instanceof ConfirmRebirthMenuHolder) {
            ConfirmRebirthMenuHolder cHolder = (ConfirmRebirthMenuHolder) holder;
            handleConfirmMenuClick(player, slot, cHolder.getSkillKey());
        } else if (holder instanceof AdminPlayerSelectHolder) {
            // Passes the clicked item because player heads in this menu identify the target by
            // their skull owner rather than by slot.
            handleAdminPlayerSelectClick(player, slot, event.getCurrentItem());
        } else if (holder instanceof AdminPlayerSkillsHolder) {
            AdminPlayerSkillsHolder sHolder = (AdminPlayerSkillsHolder) holder;
            handleAdminPlayerSkillsClick(player, slot, sHolder.getTargetPlayer());
        } else if (holder instanceof AdminSkillEditHolder) {
            AdminSkillEditHolder eHolder = (AdminSkillEditHolder) holder;
            handleAdminSkillEditClick(player, slot, eHolder.getTargetPlayer(), eHolder.getSkillKey());
        }
    }

    /**
     * Cancels the drag whenever the top inventory is one of our menus, even if the dragged slots
     * are all in the player's own inventory.
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        // Cancel any drag while one of our custom menus is open
        InventoryHolder holder = event.getInventory().getHolder();
        if (holder instanceof YieldMainMenuHolder || 
            holder instanceof SkillDetailMenuHolder || 
            holder instanceof ConfirmRebirthMenuHolder ||
            holder instanceof AdminPlayerSelectHolder ||
            holder instanceof AdminPlayerSkillsHolder ||
            holder instanceof AdminSkillEditHolder) {
            event.setCancelled(true);
        }
    }

    /**
     * Opens the next menu on the next tick, clearing the cursor item first
     * so no ghost items are carried over.
     */
    private void openMenuNextTick(Player player, Consumer<Player> openAction) {
        // Opening a new inventory from inside an inventory click handler is discouraged in Bukkit,
        // so the switch is deferred to a scheduler task. Running it on the main thread also lets
        // onPlayerChat, which may be async, reopen menus through this method.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Reset the cursor item before we open the next GUI
            player.setItemOnCursor(null);
            openAction.accept(player);
            player.updateInventory();
        });
    }

    // ==========================================
    // Clicks: Main Menu
    // ==========================================
    private void handleMainMenuClick(Player player, int slot) {
        // Slots not listed here do nothing. A click on slot 4 by a player without op or the
        // "yield.admin" permission is also silently ignored.
        switch (slot) {
            case 4: // Admin Panel
                if (player.isOp() || player.hasPermission("yield.admin")) {
                    openMenuNextTick(player, adminMenu::openPlayerSelect);
                }
                break;
            case 10: // Woodcutting
                openMenuNextTick(player, (p) -> skillDetailMenu.open(p, "woodcutting"));
                break;
            case 11: // Mining
                openMenuNextTick(player, (p) -> skillDetailMenu.open(p, "mining"));
                break;
            case 15: // Farming
                openMenuNextTick(player, (p) -> skillDetailMenu.open(p, "farming"));
                break;
            case 16: // Combat
                openMenuNextTick(player, (p) -> skillDetailMenu.open(p, "combat"));
                break;
            case 22: // Close
                player.closeInventory();
                break;
        }
    }

    // ==========================================
    // Clicks: Skill Detail Menu
    // ==========================================
    private void handleDetailMenuClick(Player player, int slot, String skillKey) {
        switch (slot) {
            case 13: // Rebirth action/diamond
                // A skill key missing from the player's map makes the click do nothing. Otherwise
                // the cap of 5 rebirths is tested before the level requirement.
                Map<String, SkillData> skills = plugin.getSkillManager().getSkills(player.getUniqueId());
                SkillData data = skills.get(skillKey);
                if (data != null) {
                    if (data.getRebirths() >= 5) {
                        // Play fail sound
                        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                        String rawMaxed = plugin.getLanguageManager().getRawMessage("rebirth-maxed");
                        // Only the maxed message has a built-in text used when the locale entry is
                        // empty.
                        if (rawMaxed.isEmpty()) {
                            rawMaxed = "§cYou have reached the maximum Rebirth limit (5) for this skill!";
                        }
                        String skillDisplayName = plugin.getLanguageManager().getMessage("skills." + skillKey);
                        player.sendMessage(plugin.getLanguageManager().translateColor(rawMaxed.replace("%skill%", skillDisplayName)));
                        return;
                    }
                    
                    // The required level depends on the current rebirth count. For example, if it
                    // returns 50 and the player is level 42, the else branch sends
                    // "rebirth-failed" with %level% replaced by 50.
                    int required = plugin.getSkillManager().getRequiredRebirthLevel(skillKey, data.getRebirths());
                    if (data.getLevel() >= required) {
                        // This level check only gates opening the confirmation screen;
                        // performRebirthFromGui repeats the checks when Confirm is clicked.
                        openMenuNextTick(player, (p) -> skillDetailMenu.openConfirmation(p, skillKey));
                    } else {
                        // Play fail sound
                        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                        
                        // Formatted locale error message
                        String rawFailed = plugin.getLanguageManager().getRawMessage("rebirth-failed");
                        String skillDisplayName = plugin.getLanguageManager().getMessage("skills." + skillKey);
                        String msg = plugin.getLanguageManager().translateColor(
                                rawFailed.replace("%skill%", skillDisplayName)
                                         .replace("%level%", String.valueOf(required))
                        );
                        player.sendMessage(msg);
                    }
                }
                break;
            case 18: // Back button
                openMenuNextTick(player, yieldMenu::open);
                break;
            case 26: // Close
                player.closeInventory();
                break;
        }
    }

    // ==========================================
    // Clicks: Confirmation Menu
    // ==========================================
    private void handleConfirmMenuClick(Player player, int slot, String skillKey) {
        // Confirm runs the rebirth directly in this click. Any slot other than 11 or 15 is
        // ignored.
        switch (slot) {
            case 11: // Confirm
                performRebirthFromGui(player, skillKey);
                break;
            case 15: // Cancel
                openMenuNextTick(player, (p) -> skillDetailMenu.open(p, skillKey));
                break;
        }
    }

    // ==========================================
    // Clicks: Admin Player Select Menu
    // ==========================================
    private void handleAdminPlayerSelectClick(Player player, int slot, ItemStack clicked) {
        // The fixed control slots 22, 18 and 26 are checked before any head lookup, so they act as
        // buttons whatever item they hold.
        if (slot == 22) {
            player.closeInventory();
            return;
        }

        if (slot == 18) {
            // Search Player — start async chat input
            startAdminSearchInput(player);
            return;
        }

        if (slot == 26) {
            // Refresh
            openMenuNextTick(player, adminMenu::openPlayerSelect);
            return;
        }

        // The target is resolved from the head's owning player name to a currently online player.
        // If that player has logged off since the menu was drawn, a "not found" message is sent
        // and the menu stays open.
        if (clicked != null && clicked.getType() == Material.PLAYER_HEAD && clicked.hasItemMeta()) {
            SkullMeta meta = (SkullMeta) clicked.getItemMeta();
            if (meta != null && meta.getOwningPlayer() != null) {
                String targetName = meta.getOwningPlayer().getName();
                if (targetName != null) {
                    Player target = Bukkit.getPlayerExact(targetName);
                    if (target != null) {
                        openMenuNextTick(player, (p) -> adminMenu.openPlayerSkills(p, target));
                    } else {
                        String prefixError = plugin.getLanguageManager().translateColor("<g:#FF8C00:#FFA500>Yield</g> &cAdmin &8» &c");
                        player.sendMessage(prefixError + plugin.getLanguageManager().getMessage("gui.admin-player-not-found"));
                    }
                }
            }
        }
    }

    // ==========================================
    // Clicks: Admin Player Specific Skills List
    // ==========================================
    private void handleAdminPlayerSkillsClick(Player player, int slot, Player target) {
        // The holder keeps a Player object that stays reachable after logout, so isOnline is
        // checked before the target is used.
        if (!target.isOnline()) {
            String prefixError = plugin.getLanguageManager().translateColor("<g:#FF8C00:#FFA500>Yield</g> &cAdmin &8» &c");
            player.sendMessage(prefixError + plugin.getLanguageManager().getMessage("gui.admin-player-offline"));
            player.closeInventory();
            return;
        }

        switch (slot) {
            case 10: // Woodcutting
                openMenuNextTick(player, (p) -> adminMenu.openSkillEdit(p, target, "woodcutting"));
                break;
            case 11: // Mining
                openMenuNextTick(player, (p) -> adminMenu.openSkillEdit(p, target, "mining"));
                break;
            case 15: // Farming
                openMenuNextTick(player, (p) -> adminMenu.openSkillEdit(p, target, "farming"));
                break;
            case 16: // Combat
                openMenuNextTick(player, (p) -> adminMenu.openSkillEdit(p, target, "combat"));
                break;
            case 22: // Back
                openMenuNextTick(player, adminMenu::openPlayerSelect);
                break;
        }
    }

    // ==========================================
    // Clicks: Admin Skill XP & Level Editor Menu
    // ==========================================
    private void handleAdminSkillEditClick(Player player, int slot, Player target, String skillKey) {
        if (!target.isOnline()) {
            String prefixError = plugin.getLanguageManager().translateColor("<g:#FF8C00:#FFA500>Yield</g> &cAdmin &8» &c");
            player.sendMessage(prefixError + plugin.getLanguageManager().getMessage("gui.admin-player-offline"));
            player.closeInventory();
            return;
        }

        // If the target has no data for this skill key, the click is ignored. Each edit slot
        // passes an actionType string that handleAdminChatInput later switches on.
        SkillData data = plugin.getSkillManager().getSkills(target.getUniqueId()).get(skillKey);
        if (data == null) return;

        switch (slot) {
            case 10: // Add XP
                startAdminChatInput(player, target, skillKey, "add_xp", plugin.getLanguageManager().getMessage("gui.admin-prompt-add-xp"));
                break;
            case 12: // Set Exact XP
                startAdminChatInput(player, target, skillKey, "set_xp", plugin.getLanguageManager().getMessage("gui.admin-prompt-set-xp"));
                break;
            case 14: // Set Exact Level
                startAdminChatInput(player, target, skillKey, "set_level", plugin.getLanguageManager().getMessage("gui.admin-prompt-set-level"));
                break;
            case 16: // Set Rebirth level
                startAdminChatInput(player, target, skillKey, "set_rebirth", plugin.getLanguageManager().getMessage("gui.admin-prompt-set-rebirth"));
                break;
            case 22: // Back to Skills list
                openMenuNextTick(player, (p) -> adminMenu.openPlayerSkills(p, target));
                break;
        }
    }

    // ==========================================
    // Async Chat Input — closes the menu and waits for the admin to type in chat.
    // Type the value and press Enter. Type "cancel" to abort.
    // ==========================================
    private void startAdminChatInput(Player admin, Player target, String skillKey, String actionType, String promptText) {
        // The session is stored before the menu closes and the prompt is sent, so the admin's next
        // chat line is already captured.
        activeSessions.put(admin.getUniqueId(), new AdminSession(target, skillKey, actionType));

        admin.closeInventory();

        String prefix = plugin.getLanguageManager().translateColor("<g:#FF8C00:#FFA500>Yield</g> &cAdmin &8» &f");
        admin.sendMessage("");
        admin.sendMessage(prefix + promptText);
        admin.sendMessage(plugin.getLanguageManager().getMessage("gui.admin-cancel-hint"));
        admin.sendMessage("");
    }

    private void startAdminSearchInput(Player admin) {
        // The target and skill are null because a search is not tied to any player or skill.
        activeSessions.put(admin.getUniqueId(), new AdminSession(null, null, "search_player"));

        admin.closeInventory();

        String prefix = plugin.getLanguageManager().translateColor("<g:#FF8C00:#FFA500>Yield</g> &cAdmin &8» &f");
        admin.sendMessage("");
        admin.sendMessage(prefix + plugin.getLanguageManager().getMessage("gui.admin-prompt-search"));
        admin.sendMessage(plugin.getLanguageManager().getMessage("gui.admin-cancel-hint"));
        admin.sendMessage("");
    }

    @EventHandler
    public void onPlayerChat(AsyncChatEvent event) {
        Player admin = event.getPlayer();
        // remove rather than get means the session is used exactly once: any message ends it, and
        // a bad number reopens the edit menu instead of waiting for another line.
        AdminSession session = activeSessions.remove(admin.getUniqueId());

        if (session == null) return;

        // Cancelled so that the typed value or search text is not broadcast as normal chat.
        event.setCancelled(true);

        // Formatting is stripped and whitespace trimmed, so "  Cancel " matches the cancel check
        // and " 250 " parses as 250.
        String message = PlainTextComponentSerializer.plainText()
                .serialize(event.message()).trim();

        if (message.equalsIgnoreCase("cancel")) {
            String prefix = plugin.getLanguageManager().translateColor("<g:#FF8C00:#FFA500>Yield</g> &cAdmin &8» &c");
            admin.sendMessage(prefix + plugin.getLanguageManager().getMessage("gui.admin-action-cancelled"));
            if (session.getActionType().equals("search_player")) {
                openMenuNextTick(admin, adminMenu::openPlayerSelect);
            } else {
                // Cancelling a value edit returns the admin to the edit menu for the same target
                // and skill, using the values saved in the session.
                openMenuNextTick(admin, (p) -> adminMenu.openSkillEdit(p, session.getTargetPlayer(), session.getSkillKey()));
            }
            return;
        }

        // Handle player search
        if (session.getActionType().equals("search_player")) {
            // The whole trimmed message is passed to the openPlayerSelect overload as the search
            // text.
            openMenuNextTick(admin, (p) -> adminMenu.openPlayerSelect(p, message));
            return;
        }

        // Process the numeric value on the main thread
        Bukkit.getScheduler().runTask(plugin, () ->
                handleAdminChatInput(admin, session.getTargetPlayer(), session.getSkillKey(),
                        session.getActionType(), message));
    }

    /**
     * Receives the value for an edit session, rechecks that the target is online, then parses,
     * validates and applies the value. On success it reopens the target's skills list; after a
     * validation error it reopens the edit menu.
     */
    private void handleAdminChatInput(Player admin, Player target, String skillKey, String actionType, String inputText) {
        String prefixSuccess = plugin.getLanguageManager().translateColor("<g:#FF8C00:#FFA500>Yield</g> &cAdmin &8» &a");
        String prefixError = plugin.getLanguageManager().translateColor("<g:#FF8C00:#FFA500>Yield</g> &cAdmin &8» &c");
        
        if (!target.isOnline()) {
            admin.sendMessage(prefixError + plugin.getLanguageManager().getMessage("gui.admin-player-offline"));
            admin.closeInventory();
            return;
        }

        try {
            // Accepts decimals and exponent notation, so "1e3" becomes 1000.0. Any non-numeric
            // text, and "NaN" or "Infinity", jumps to the NumberFormatException branch, which
            // reopens the edit menu.
            double value = Double.parseDouble(inputText);
            if (!Double.isFinite(value)) throw new NumberFormatException(inputText);
            
            // Negative values are rejected for every action before the switch, so only the upper
            // bound of the rebirth range can fail below.
            if (value < 0) {
                admin.sendMessage(prefixError + plugin.getLanguageManager().getMessage("gui.admin-value-negative"));
                openMenuNextTick(admin, (p) -> adminMenu.openSkillEdit(p, target, skillKey));
                return;
            }
            
            SkillData data = plugin.getSkillManager().getSkills(target.getUniqueId()).get(skillKey);
            // If the skill has disappeared, the method returns without sending a message or
            // reopening a menu.
            if (data == null) return;
            
            switch (actionType) {
                case "add_xp":
                    // Adding XP goes through the skill manager with the Player object, while
                    // set_xp writes the value straight into SkillData and then saves.
                    // String.valueOf prints a double such as 250 as "250.0".
                    plugin.getSkillManager().addXp(target, skillKey, value);
                    String msgAdd = plugin.getLanguageManager().getMessage("gui.admin-added-xp")
                            .replace("%xp%", String.valueOf(value))
                            .replace("%player%", target.getName())
                            .replace("%skill%", plugin.getLanguageManager().getMessage("skills." + skillKey));
                    admin.sendMessage(prefixSuccess + msgAdd);
                    break;
                case "set_xp":
                    data.setXp(value);
                    plugin.getSkillManager().savePlayer(target.getUniqueId());
                    String msgSetXp = plugin.getLanguageManager().getMessage("gui.admin-set-xp")
                            .replace("%xp%", String.valueOf(value))
                            .replace("%player%", target.getName())
                            .replace("%skill%", plugin.getLanguageManager().getMessage("skills." + skillKey));
                    admin.sendMessage(prefixSuccess + msgSetXp);
                    break;
                case "set_level":
                    // The cast truncates, so "12.7" sets level 12, and the message shows 12.
                    // Unlike set_xp, this action also refreshes the tab list.
                    data.setLevel((int) value);
                    plugin.getSkillManager().savePlayer(target.getUniqueId());
                    plugin.getSkillManager().updateTabList(target);
                    String msgSetLvl = plugin.getLanguageManager().getMessage("gui.admin-set-level")
                            .replace("%level%", String.valueOf((int) value))
                            .replace("%player%", target.getName())
                            .replace("%skill%", plugin.getLanguageManager().getMessage("skills." + skillKey));
                    admin.sendMessage(prefixSuccess + msgSetLvl);
                    break;
                case "set_rebirth":
                    // The range 0–5 is tested on the unrounded double, so "5" is accepted and
                    // "5.5" is rejected. "4.9" passes and is stored as 4.
                    if (value < 0 || value > 5) {
                        admin.sendMessage(prefixError + plugin.getLanguageManager().getMessage("gui.admin-rebirth-range"));
                        openMenuNextTick(admin, (p) -> adminMenu.openSkillEdit(p, target, skillKey));
                        return;
                    }
                    data.setRebirths((int) value);
                    plugin.getSkillManager().savePlayer(target.getUniqueId());
                    plugin.getSkillManager().updateTabList(target);
                    String msgSetRebirth = plugin.getLanguageManager().getMessage("gui.admin-set-rebirth")
                            .replace("%rebirths%", String.valueOf((int) value))
                            .replace("%player%", target.getName())
                            .replace("%skill%", plugin.getLanguageManager().getMessage("skills." + skillKey));
                    admin.sendMessage(prefixSuccess + msgSetRebirth);
                    break;
            }
            
            // Reached after every action that was applied.
            admin.playSound(admin.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
            
            // Re-open the specific skills menu
            openMenuNextTick(admin, (p) -> adminMenu.openPlayerSkills(p, target));
            
        } catch (NumberFormatException e) {
            // Reached for text that is not a number and for NaN or Infinity. The admin must click
            // an edit button again to start a new session.
            admin.sendMessage(prefixError + plugin.getLanguageManager().getMessage("gui.admin-valid-number"));
            openMenuNextTick(admin, (p) -> adminMenu.openSkillEdit(p, target, skillKey));
        }
    }

    // ==========================================
    // Logic: Perform Rebirth (triggered from GUI)
    // ==========================================
    private void performRebirthFromGui(Player player, String skillKey) {
        // Repeats the cap check because the data may have changed between opening the confirmation
        // and clicking Confirm. Each path ends by closing the inventory or reopening the skill's
        // detail menu.
        Map<String, SkillData> skills = plugin.getSkillManager().getSkills(player.getUniqueId());
        SkillData skill = skills.get(skillKey);

        if (skill == null) {
            player.closeInventory();
            return;
        }

        if (skill.getRebirths() >= 5) {
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            String rawMaxed = plugin.getLanguageManager().getRawMessage("rebirth-maxed");
            if (rawMaxed.isEmpty()) {
                rawMaxed = "§cYou have reached the maximum Rebirth limit (5) for this skill!";
            }
            String skillDisplayName = plugin.getLanguageManager().getMessage("skills." + skillKey);
            player.sendMessage(plugin.getLanguageManager().translateColor(rawMaxed.replace("%skill%", skillDisplayName)));
            
            openMenuNextTick(player, (p) -> skillDetailMenu.open(p, skillKey));
            return;
        }

        // Any other reason for refusal is reported by performRebirth returning false. The failure
        // branch below then shows the level required for the current rebirth count.
        boolean success = plugin.getSkillManager().performRebirth(player, skillKey);
        if (success) {
            // The skill is read again after success so that the star count reflects the new
            // rebirth total.
            SkillData updatedSkill = plugin.getSkillManager().getSkills(player.getUniqueId()).get(skillKey);

            // Dynamic stars formatting string in Grey [(Yellow stars)] Grey
            StringBuilder stars = new StringBuilder();
            for (int i = 0; i < updatedSkill.getRebirths(); i++) {
                stars.append("★");
            }
            // With 3 rebirths this gives " §7[§e★★★§7]". The section-sign codes go through
            // translateColor together with the rest of the message.
            String starsStr = " §7[§e" + stars + "§7]";

            // Embed xp_boost percentage and stars inside the formatted success locale message
            double boost = plugin.getConfig().getDouble("rebirth-settings.xp-boost-per-rebirth", 0.20) * 100;
            String skillDisplayName = plugin.getLanguageManager().getMessage("skills." + skillKey);
            String rawSuccess = plugin.getLanguageManager().getRawMessage("rebirth-success");
            
            String msg = plugin.getLanguageManager().translateColor(
                    rawSuccess.replace("%skill%", skillDisplayName)
                              .replace("%boost%", String.format(Locale.US, "%.0f", boost))
                              .replace("%stars%", starsStr)
            );
            
            player.sendMessage(msg);
            
            // Visual/audio effects
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.3f);
            // Spawned through the world, so nearby players see it too; the location is raised one
            // block to sit near the player's body rather than their feet.
            player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, player.getLocation().add(0, 1.0, 0), 30, 0.5, 0.5, 0.5, 0.25);

            // Re-open the detail menu of that skill
            openMenuNextTick(player, (p) -> skillDetailMenu.open(p, skillKey));
        } else {
            int requiredLvl = plugin.getSkillManager().getRequiredRebirthLevel(skillKey, skill.getRebirths());
            
            String skillDisplayName = plugin.getLanguageManager().getMessage("skills." + skillKey);
            String rawFailed = plugin.getLanguageManager().getRawMessage("rebirth-failed");
            String msg = plugin.getLanguageManager().translateColor(
                    rawFailed.replace("%skill%", skillDisplayName)
                             .replace("%level%", String.valueOf(requiredLvl))
            );
            player.sendMessage(msg);
            
            openMenuNextTick(player, (p) -> skillDetailMenu.open(p, skillKey));
        }
    }
}
