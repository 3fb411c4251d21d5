/*
 * Builds the 27-slot skills overview for a player, with four skill items, an info item, a close
 * button and, for operators or holders of "yield.admin", an admin entry. Each skill item's name,
 * stars and lore come from the player's skill data and the rebirth boost setting. The lore
 * template can be overridden through the language file, and its placeholders are filled in
 * `buildSkillLore`. Labels fall back to built-in English text when the language lookup returns an
 * empty string.
 */
package com.elvania.yield.menu;

import com.elvania.yield.Yield;
import com.elvania.yield.menu.holder.YieldMainMenuHolder;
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

public class YieldMenu {

    /**
     * Used only when "gui.main-title" is empty; it already holds "§" codes and is returned without
     * translation.
     */
    private static final String MENU_TITLE = "§8Skills Overview";
    private static final int    SIZE        = 27;

    private final Yield plugin;

    public YieldMenu(Yield plugin) {
        this.plugin = plugin;
    }

    /**
     * Same conversion as in `SkillDetailMenu`: legacy "§" codes become a component, with the
     * client's default italics switched off.
     */
    private Component c(String text) {
        return LegacyComponentSerializer.legacySection().deserialize(text)
            .decoration(TextDecoration.ITALIC, false);
    }

    private List<Component> cList(List<String> textList) {
        List<Component> list = new ArrayList<>();
        for (String line : textList) list.add(c(line));
        return list;
    }

    public void open(Player player) {
        // `YieldMainMenuHolder` carries no data; it only marks the inventory as this menu.
        Inventory inv = Bukkit.createInventory(new YieldMainMenuHolder(), SIZE, c(getTitle()));
        
        // The inventory is new and empty here, so every slot becomes a pane before the items below
        // replace seven of them, or eight for admins.
        fillBorders(inv);

        Map<String, SkillData> skills = plugin.getSkillManager().getSkills(player.getUniqueId());

        // `buildSkillItem` calls `data.getRebirths()` without a null check, so the map must hold
        // an entry for each of these four keys.
        inv.setItem(10, buildSkillItem(Material.GOLDEN_AXE,    "woodcutting", "§6", skills.get("woodcutting")));
        inv.setItem(11, buildSkillItem(Material.DIAMOND_PICKAXE, "mining",    "§b", skills.get("mining")));
        inv.setItem(13, buildInfoItem());
        inv.setItem(15, buildSkillItem(Material.DIAMOND_HOE,   "farming",     "§a", skills.get("farming")));
        inv.setItem(16, buildSkillItem(Material.DIAMOND_SWORD, "combat",      "§c", skills.get("combat")));
        inv.setItem(22, buildCloseItem());

        // Slot 4 is top-center; for other players it keeps its filler pane.
        if (player.isOp() || player.hasPermission("yield.admin")) {
            inv.setItem(4, buildAdminItem());
        }

        player.openInventory(inv);
    }

    private ItemStack buildAdminItem() {
        ItemStack item = new ItemStack(Material.COMMAND_BLOCK);
        ItemMeta meta  = item.getItemMeta();
        if (meta == null) return item;
        meta.displayName(c("§cAdmin Panel"));
        List<String> lore = new ArrayList<>();
        lore.add("§7Click to manage players' skills.");
        meta.lore(cList(lore));
        item.setItemMeta(meta);
        return item;
    }

    public String getTitle() {
        String raw = plugin.getLanguageManager().getRawMessage("gui.main-title");
        if (raw.isEmpty()) return MENU_TITLE;
        return plugin.getLanguageManager().translateColor(raw);
    }

    private void fillBorders(Inventory inv) {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta   = pane.getItemMeta();
        if (meta != null) {
            meta.displayName(c(" "));
            pane.setItemMeta(meta);
        }
        for (int i = 0; i < SIZE; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, pane.clone());
        }
    }

    private ItemStack buildSkillItem(Material material, String skillKey, String colorPrefix, SkillData data) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta  = item.getItemMeta();
        if (meta == null) return item;

        String skillName = plugin.getLanguageManager().getRawMessage("skills." + skillKey);
        if (skillName.isEmpty()) skillName = skillKey;
        String translatedName = plugin.getLanguageManager().translateColor(skillName);

        String stars = buildStars(data.getRebirths());
        meta.displayName(c(colorPrefix + translatedName + stars));

        int    level    = data.getLevel();
        double xp       = data.getXp();
        double maxXp    = plugin.getSkillManager().getRequiredXp(level);
        int    rebirths = data.getRebirths();
        // Same boost formula as the detail menu: the fraction per rebirth (0.20 if unset) × 100 ×
        // rebirths, so 2 rebirths give 40.
        double boost    = plugin.getConfig().getDouble("rebirth-settings.xp-boost-per-rebirth", 0.20) * 100 * rebirths;

        List<String> lore = buildSkillLore(level, xp, maxXp, rebirths, boost);
        meta.lore(cList(lore));

        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return item;
    }

    private List<String> buildSkillLore(int level, double xp, double maxXp, int rebirths, double boost) {
        // An empty list from the language manager selects the built-in six-line template, which
        // ends with a blank line and a click hint.
        List<String> configLore = plugin.getLanguageManager().getRawMessageList("gui.skill-lore");

        if (configLore.isEmpty()) {
            configLore = new ArrayList<>();
            configLore.add("§7Level: §e%level%");
            configLore.add("§7XP: §e%xp% §7/ §e%max_xp%");
            configLore.add("§7Rebirths: §e%rebirths%§7/§e5");
            configLore.add("§7XP Boost: §a+%boost%%");
            configLore.add("");
            configLore.add("§eClick for details »");
        }

        List<String> result = new ArrayList<>();
        for (String line : configLore) {
            // In the template "+%boost%%", replacing `%boost%` with "40" leaves "+40%", so the
            // trailing percent sign is literal text. Placeholders are filled before color
            // translation.
            String replaced = line
                .replace("%level%",    String.valueOf(level))
                .replace("%xp%",      String.format(Locale.US, "%.1f", xp))
                .replace("%max_xp%",  String.format(Locale.US, "%.1f", maxXp))
                .replace("%rebirths%", String.valueOf(rebirths))
                .replace("%boost%",    String.format(Locale.US, "%.0f", boost));
            result.add(plugin.getLanguageManager().translateColor(replaced));
        }
        return result;
    }

    private ItemStack buildInfoItem() {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta  = item.getItemMeta();
        if (meta == null) return item;

        String name = plugin.getLanguageManager().getRawMessage("gui.info-name");
        if (name.isEmpty()) name = "§eYield";
        meta.displayName(c(plugin.getLanguageManager().translateColor(name)));

        List<String> configLore = plugin.getLanguageManager().getRawMessageList("gui.info-lore");
        if (configLore.isEmpty()) {
            configLore = new ArrayList<>();
            configLore.add("§7Advanced survival skills plugin");
            configLore.add("§7Gather, fight, and grow stronger!");
        }

        List<String> lore = new ArrayList<>();
        for (String line : configLore) lore.add(plugin.getLanguageManager().translateColor(line));

        meta.lore(cList(lore));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildCloseItem() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta  = item.getItemMeta();
        if (meta == null) return item;

        String name = plugin.getLanguageManager().getRawMessage("gui.close");
        if (name.isEmpty()) name = "§cClose";
        meta.displayName(c(plugin.getLanguageManager().translateColor(name)));

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Duplicates `SkillDetailMenu.buildStars`: one star per rebirth in a gray bracket, and an
     * empty string for zero or fewer.
     */
    private String buildStars(int rebirths) {
        if (rebirths <= 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rebirths; i++) sb.append("★");
        return " §7[§e" + sb + "§7]";
    }
}
