/*
 * Builds three 27-slot admin inventory screens: a picker listing online players, a view of one
 * target's four skills, and an edit panel for a single skill. Each open method creates the
 * inventory with a holder object that marks the screen and carries its context (the target, and
 * for the edit panel the skill key). It then covers every slot with red glass, overwrites fixed
 * slots with items, and opens the result for the admin. Text comes from the plugin's language
 * manager, with hardcoded fallbacks when a message is empty. Legacy section-sign color codes are
 * turned into Adventure components with italics turned off.
 */
package com.elvania.yield.menu;

import com.elvania.yield.Yield;
import com.elvania.yield.menu.holder.AdminPlayerSelectHolder;
import com.elvania.yield.menu.holder.AdminPlayerSkillsHolder;
import com.elvania.yield.menu.holder.AdminSkillEditHolder;
import com.elvania.yield.model.SkillData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class AdminMenu {

    /**
     * Three rows of nine. Slot indices run 0-26, the middle row is 9-17 and the bottom row is
     * 18-26.
     */
    private static final int SIZE = 27;
    /**
     * Gives access to the language manager, the skill manager and the config that every builder
     * below reads from.
     */
    private final Yield plugin;

    public AdminMenu(Yield plugin) {
        this.plugin = plugin;
    }

    /**
     * Parses section-sign color codes into a component and clears italic, so item names and lore
     * are not shown in the italic style custom item names get by default.
     */
    private Component c(String text) {
        return LegacyComponentSerializer.legacySection().deserialize(text)
                .decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Converts line by line in order. An empty input gives an empty lore list.
     */
    private List<Component> cList(List<String> textList) {
        List<Component> list = new ArrayList<>();
        for (String line : textList) {
            list.add(c(line));
        }
        return list;
    }

    // ─── PLAYER SELECTION SCREEN ──────────────────────────────────────────────

    public void openPlayerSelect(Player admin) {
        // A null filter means no name filtering and the plain selection title.
        openPlayerSelect(admin, null);
    }

    public void openPlayerSelect(Player admin, String filter) {
        String rawTitle;
        if (filter == null) {
            rawTitle = plugin.getLanguageManager().getMessage("gui.admin-select-title");
            if (rawTitle.isEmpty()) rawTitle = "§cSelect Player";
        } else {
            // The placeholder is replaced before the empty check. An empty message stays empty, so
            // the fallback title still applies.
            rawTitle = plugin.getLanguageManager().getMessage("gui.admin-search-title").replace("%filter%", filter);
            if (rawTitle.isEmpty()) rawTitle = "§cSearch: " + filter;
        }
        Inventory inv = Bukkit.createInventory(new AdminPlayerSelectHolder(), SIZE, c(rawTitle));

        // The new inventory is empty here, so all 27 slots get a pane. Every setItem below then
        // overwrites its slot, and unused slots keep the pane.
        fillBorders(inv, Material.RED_STAINED_GLASS_PANE);

        // Only the nine middle-row slots take heads. Further players are not shown. The slot
        // counter advances only when a head is placed, so filtered-out players leave no gaps.
        int slot = 9; // Start filling from available slots 9-17
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (slot >= 18) break;
            // Case-insensitive substring match. For filter "ab" and players Abby, Bob and Crab,
            // Abby goes to slot 9 and Crab to slot 10, and slots 11-17 keep their panes.
            if (filter != null && !online.getName().toLowerCase().contains(filter.toLowerCase())) continue;
            inv.setItem(slot++, buildPlayerHead(online));
        }

        // Bottom row: search at the left corner (18) and close in the center (22).
        inv.setItem(18, buildSearchItem());
        inv.setItem(22, buildCloseItem());

        if (filter != null) {
            // The clear button takes the right corner only while a filter is active.
            inv.setItem(26, buildClearFilterItem());
        }

        admin.openInventory(inv);
    }

    private ItemStack buildSearchItem() {
        ItemStack item = new ItemStack(Material.COMPASS);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        String name = plugin.getLanguageManager().getMessage("gui.admin-search-button");
        if (name.isEmpty()) name = "§eSearch Player";
        meta.displayName(c(name));

        // Raw lines still hold color codes, so each line goes through translateColor before
        // conversion. An empty config list falls back to one default line.
        List<String> configLore = plugin.getLanguageManager().getRawMessageList("gui.admin-search-lore");
        if (configLore.isEmpty()) {
            configLore = new ArrayList<>();
            configLore.add("§7Filter online players by name.");
        }
        List<String> lore = new ArrayList<>();
        for (String line : configLore) {
            lore.add(plugin.getLanguageManager().translateColor(line));
        }
        meta.lore(cList(lore));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildClearFilterItem() {
        ItemStack item = new ItemStack(Material.REDSTONE_BLOCK);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        String name = plugin.getLanguageManager().getMessage("gui.admin-clear-filter");
        if (name.isEmpty()) name = "§cClear Filter";
        meta.displayName(c(name));

        // Same fallback and color handling as the search button's lore.
        List<String> configLore = plugin.getLanguageManager().getRawMessageList("gui.admin-clear-filter-lore");
        if (configLore.isEmpty()) {
            configLore = new ArrayList<>();
            configLore.add("§7Show all online players.");
        }
        List<String> lore = new ArrayList<>();
        for (String line : configLore) {
            lore.add(plugin.getLanguageManager().translateColor(line));
        }
        meta.lore(cList(lore));
        item.setItemMeta(meta);
        return item;
    }

    // ─── PLAYER SKILLS MANAGEMENT SCREEN ──────────────────────────────────────

    public void openPlayerSkills(Player admin, Player target) {
        // The player name is substituted before the empty check, so an empty message falls back to
        // the red "<name> Skills" title.
        String rawTitle = plugin.getLanguageManager().getMessage("gui.admin-player-skills-title").replace("%player%", target.getName());
        if (rawTitle.isEmpty()) rawTitle = "§c" + target.getName() + " Skills";
        Inventory inv = Bukkit.createInventory(new AdminPlayerSkillsHolder(target), SIZE, c(rawTitle));

        fillBorders(inv, Material.RED_STAINED_GLASS_PANE);

        // The map is expected to hold an entry for each of the four skill keys read below, because
        // the item builder reads the data without a null check.
        Map<String, SkillData> skills = plugin.getSkillManager().getSkills(target.getUniqueId());

        // Woodcutting and mining sit left of the target's head at 13, and farming and combat sit
        // to its right. Slots 12 and 14 keep their panes.
        inv.setItem(10, buildAdminSkillItem(Material.GOLDEN_AXE, "woodcutting", "§6", skills.get("woodcutting")));
        inv.setItem(11, buildAdminSkillItem(Material.DIAMOND_PICKAXE, "mining", "§b", skills.get("mining")));
        inv.setItem(13, buildTargetPlayerHeadInfo(target));
        inv.setItem(15, buildAdminSkillItem(Material.DIAMOND_HOE, "farming", "§a", skills.get("farming")));
        inv.setItem(16, buildAdminSkillItem(Material.DIAMOND_SWORD, "combat", "§c", skills.get("combat")));

        // The back arrow takes slot 22, where the selection screen has its close button.
        inv.setItem(22, buildBackItem());

        admin.openInventory(inv);
    }

    // ─── DIRECT SKILL EDIT SCREEN ─────────────────────────────────────────────

    public void openSkillEdit(Player admin, Player target, String skillKey) {
        // The display name comes from "skills.<key>" and falls back to the key itself. Its color
        // codes are translated before it is inserted into the title.
        String skillName = plugin.getLanguageManager().getRawMessage("skills." + skillKey);
        if (skillName.isEmpty()) skillName = skillKey;
        String translatedSkill = plugin.getLanguageManager().translateColor(skillName);

        String rawTitle = plugin.getLanguageManager().getMessage("gui.admin-skill-edit-title").replace("%skill%", translatedSkill);
        if (rawTitle.isEmpty()) rawTitle = "§cEdit: " + translatedSkill;
        // The holder keeps both the target and the skill key, the context this screen's buttons
        // act on.
        Inventory inv = Bukkit.createInventory(new AdminSkillEditHolder(target, skillKey), SIZE, c(rawTitle));

        fillBorders(inv, Material.RED_STAINED_GLASS_PANE);

        // Reads the same map as the skills screen, so the same precondition applies: the key must
        // be present.
        SkillData data = plugin.getSkillManager().getSkills(target.getUniqueId()).get(skillKey);
        // The helper switches give the header the same icon and color the skill has on the skills
        // screen. An unknown key gets stone and white.
        inv.setItem(4, buildAdminSkillItem(getSkillMaterial(skillKey), skillKey, getSkillColor(skillKey), data));

        // Four action buttons on the even middle-row slots. Each action key selects both the name
        // and the lore message keys.
        inv.setItem(10, buildActionItem(Material.LAPIS_LAZULI, "add-xp"));
        inv.setItem(12, buildActionItem(Material.REDSTONE, "set-xp"));
        inv.setItem(14, buildActionItem(Material.EXPERIENCE_BOTTLE, "set-level"));
        inv.setItem(16, buildActionItem(Material.NETHER_STAR, "set-rebirth"));

        inv.setItem(22, buildBackToSkillsItem());

        admin.openInventory(inv);
    }

    // ─── HELPERS ──────────────────────────────────────────────────────────────

    private void fillBorders(Inventory inv, Material borderMaterial) {
        // The single-space name keeps the panes from showing a tooltip title.
        ItemStack pane = new ItemStack(borderMaterial);
        ItemMeta meta = pane.getItemMeta();
        if (meta != null) {
            meta.displayName(c(" "));
            pane.setItemMeta(meta);
        }
        // Each empty slot gets its own clone rather than the same stack instance. Slots that
        // already hold an item are left alone.
        for (int i = 0; i < SIZE; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, pane.clone());
        }
    }

    private ItemStack buildPlayerHead(Player player) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // A player head's meta is a SkullMeta, so the cast holds. Setting the owner makes the head
        // show that player's skin.
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(player);
            meta.displayName(c("§e" + player.getName()));
            List<String> configLore = plugin.getLanguageManager().getRawMessageList("gui.admin-player-head-lore");
            if (configLore.isEmpty()) {
                configLore = new ArrayList<>();
                configLore.add("§7Manage skills for this player.");
            }
            List<String> lore = new ArrayList<>();
            for (String line : configLore) {
                lore.add(plugin.getLanguageManager().translateColor(line));
            }
            meta.lore(cList(lore));
            head.setItemMeta(meta);
        }
        return head;
    }

    private ItemStack buildTargetPlayerHeadInfo(Player target) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(target);
            meta.displayName(c("§e" + target.getName()));
            // Uses a separate lore key from the picker heads, so this screen's head can read as an
            // info label rather than a button.
            List<String> configLore = plugin.getLanguageManager().getRawMessageList("gui.admin-player-head-lore-managing");
            if (configLore.isEmpty()) {
                configLore = new ArrayList<>();
                configLore.add("§7Managing skills for this player.");
            }
            List<String> lore = new ArrayList<>();
            for (String line : configLore) {
                lore.add(plugin.getLanguageManager().translateColor(line));
            }
            meta.lore(cList(lore));
            head.setItemMeta(meta);
        }
        return head;
    }

    private ItemStack buildAdminSkillItem(Material material, String skillKey, String colorPrefix, SkillData data) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        String skillName = plugin.getLanguageManager().getRawMessage("skills." + skillKey);
        if (skillName.isEmpty()) skillName = skillKey;
        String translatedName = plugin.getLanguageManager().translateColor(skillName);
        // Appends one star per rebirth to the name. Zero rebirths adds nothing.
        String stars = buildStars(data.getRebirths());
        meta.displayName(c(colorPrefix + translatedName + stars));

        int level = data.getLevel();
        double xp = data.getXp();
        // The XP needed for the current level is shown as the bar maximum.
        double maxXp = plugin.getSkillManager().getRequiredXp(level);
        int rebirths = data.getRebirths();
        // Config fraction times 100 times rebirths. With the default 0.20 and 3 rebirths this
        // gives 60.0, which "%.0f" prints as "60", so "+%boost%%" renders "+60%".
        double boostPercent = plugin.getConfig().getDouble("rebirth-settings.xp-boost-per-rebirth", 0.20) * 100 * rebirths;

        List<String> configLore = plugin.getLanguageManager().getRawMessageList("gui.skill-lore");
        if (configLore.isEmpty()) {
            configLore = new ArrayList<>();
            configLore.add("§7Level: §e%level%");
            configLore.add("§7XP: §e%xp% §7/ §e%max_xp%");
            configLore.add("§7Rebirths: §e%rebirths%§7/§e5");
            configLore.add("§7XP Boost: §a+%boost%%");
            configLore.add("");
            configLore.add("§eClick to edit stats »");
        }

        List<String> lore = new ArrayList<>();
        for (int i = 0; i < configLore.size(); i++) {
            String line = configLore.get(i);
            // The last lore line counts as the click prompt when it contains "»" or "details". It
            // is swapped for the admin edit prompt, so the player-facing hint is not shown here.
            if (i == configLore.size() - 1 && (line.contains("»") || line.contains("details"))) {
                String editPrompt = plugin.getLanguageManager().getMessage("gui.admin-click-to-edit");
                if (editPrompt.isEmpty()) editPrompt = "§eClick to edit stats »";
                lore.add(editPrompt);
            } else {
                // Locale.US keeps a dot as the decimal separator. For example, xp 12.345 prints as
                // "12.3" whatever the server locale is.
                String replaced = line
                        .replace("%level%", String.valueOf(level))
                        .replace("%xp%", String.format(Locale.US, "%.1f", xp))
                        .replace("%max_xp%", String.format(Locale.US, "%.1f", maxXp))
                        .replace("%rebirths%", String.valueOf(rebirths))
                        .replace("%boost%", String.format(Locale.US, "%.0f", boostPercent));
                lore.add(plugin.getLanguageManager().translateColor(replaced));
            }
        }

        meta.lore(cList(lore));
        // Hides tool attribute and enchantment lines, which would otherwise crowd the axe,
        // pickaxe, hoe and sword tooltips.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildActionItem(Material material, String actionKey) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        // Unlike the other buttons, the name has no hardcoded fallback, so it is whatever the
        // message returns.
        String name = plugin.getLanguageManager().getMessage("gui.admin-action-" + actionKey);
        meta.displayName(c(name));

        List<String> configLore = plugin.getLanguageManager().getRawMessageList("gui.admin-action-" + actionKey + "-lore");
        List<String> lore = new ArrayList<>();
        for (String line : configLore) {
            lore.add(plugin.getLanguageManager().translateColor(line));
        }
        // Blank line separating the configured description from the chat-input prompt.
        lore.add(""); // Space
        String clickPrompt = plugin.getLanguageManager().getMessage("gui.admin-click-to-type");
        if (clickPrompt.isEmpty()) clickPrompt = "§eClick to type value in Chat »";
        lore.add(clickPrompt);

        meta.lore(cList(lore));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildCloseItem() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String name = plugin.getLanguageManager().getMessage("gui.close");
            if (name.isEmpty()) name = "§cClose";
            meta.displayName(c(name));
        }
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildBackItem() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Sends the admin from a player's skills back to the picker, while the arrow built
            // below returns from the edit panel to the skills screen.
            String name = plugin.getLanguageManager().getMessage("gui.admin-back-to-selection");
            if (name.isEmpty()) name = "§7« Back to Selection";
            meta.displayName(c(name));
        }
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildBackToSkillsItem() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String name = plugin.getLanguageManager().getMessage("gui.admin-back-to-player");
            if (name.isEmpty()) name = "§7« Back to Player";
            meta.displayName(c(name));
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Mirrors the icons placed by hand in openPlayerSkills, so the edit screen header matches
     * them.
     */
    private Material getSkillMaterial(String skillKey) {
        return switch (skillKey) {
            case "woodcutting" -> Material.GOLDEN_AXE;
            case "mining" -> Material.DIAMOND_PICKAXE;
            case "farming" -> Material.DIAMOND_HOE;
            case "combat" -> Material.DIAMOND_SWORD;
            default -> Material.STONE;
        };
    }

    /**
     * Mirrors the color prefixes used in openPlayerSkills.
     */
    private String getSkillColor(String skillKey) {
        return switch (skillKey) {
            case "woodcutting" -> "§6";
            case "mining" -> "§b";
            case "farming" -> "§a";
            case "combat" -> "§c";
            default -> "§f";
        };
    }

    private String buildStars(int rebirths) {
        // Zero or negative rebirths add no brackets at all.
        if (rebirths <= 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rebirths; i++) sb.append("★");
        // For 2 rebirths this returns " §7[§e★★§7]", yellow stars inside gray brackets after the
        // skill name.
        return " §7[§e" + sb + "§7]";
    }
}
