/*
 * Builds the two chest menus for a single skill: a detail view and a rebirth confirmation, both 27
 * slots. `open` shows the skill's level, XP, progress bar and rebirth state, and
 * `openConfirmation` shows the yes/no choice for a rebirth. Each inventory is created with a
 * holder that carries the skill key. Every label is looked up through the language manager under a
 * "gui." or "skills." key and falls back to a built-in English string when the lookup comes back
 * empty. All text passes through `c`, which turns section-sign color codes into components.
 */
package com.elvania.yield.menu;

import com.elvania.yield.Yield;
import com.elvania.yield.menu.holder.ConfirmRebirthMenuHolder;
import com.elvania.yield.menu.holder.SkillDetailMenuHolder;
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

public class SkillDetailMenu {

    /**
     * Three rows of nine, so slot indices run 0–26; both fill loops walk exactly this range.
     */
    private static final int SIZE = 27;
    private final Yield plugin;

    public SkillDetailMenu(Yield plugin) {
        this.plugin = plugin;
    }

    /**
     * Minecraft shows custom item names and lore in italics by default, so italic is switched off
     * explicitly after the legacy "§" codes are parsed.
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

    /**
     * Gives the inventory a `SkillDetailMenuHolder` carrying `skillKey`, so the skill can be read
     * back from the inventory's holder instead of from the title.
     */
    public void open(Player player, String skillKey) {
        String title = getTitle(skillKey);

        Inventory inv = Bukkit.createInventory(
            new SkillDetailMenuHolder(skillKey),
            SIZE,
            c(title)
        );

        // Runs while the inventory is still empty, so every slot gets a pane; the `setItem` calls
        // below then overwrite slots 4, 13, 18 and 26.
        fillBorders(inv);

        Map<String, SkillData> skills = plugin.getSkillManager().getSkills(player.getUniqueId());
        SkillData data = skills.get(skillKey);
        // If the player has no data for this key, the method returns before `openInventory`, so no
        // menu appears at all.
        if (data == null) return;

        // With nine slots per row, 4 is top-center, 13 is the exact center, 18 is bottom-left and
        // 26 is bottom-right.
        inv.setItem(4,  buildDetailItem(skillKey, data));
        inv.setItem(13, buildRebirthItem(skillKey, data));
        inv.setItem(18, buildBackItem());
        inv.setItem(26, buildCloseItem());

        player.openInventory(inv);
    }

    /**
     * Needs no skill data; the key travels in the `ConfirmRebirthMenuHolder` and in the slot-0
     * marker name.
     */
    public void openConfirmation(Player player, String skillKey) {
        String title = getConfirmTitle();

        Inventory inv = Bukkit.createInventory(
            new ConfirmRebirthMenuHolder(skillKey),
            SIZE,
            c(title)
        );

        fillBordersConfirm(inv, skillKey);

        inv.setItem(11, buildConfirmYes(skillKey));
        inv.setItem(15, buildConfirmNo());

        player.openInventory(inv);
    }

    /**
     * The skill name is color-translated and substituted first, and the whole title is translated
     * afterwards. A configured value such as "&8%skill%" with skill "mining" therefore ends up
     * with both sets of color codes converted.
     */
    public String getTitle(String skillKey) {
        // Leer formato del título y reemplazar %skill%
        String raw = plugin.getLanguageManager().getRawMessage("gui.detail-title");
        if (raw.isEmpty()) raw = "§8%skill% Details";
        String skillName = plugin.getLanguageManager().getRawMessage("skills." + skillKey);
        if (skillName.isEmpty()) skillName = skillKey;
        String translated = plugin.getLanguageManager().translateColor(skillName);
        return plugin.getLanguageManager().translateColor(raw.replace("%skill%", translated));
    }

    public String getConfirmTitle() {
        String raw = plugin.getLanguageManager().getRawMessage("gui.confirm-title");
        // The fallback already uses "§" codes, so it is returned without passing through
        // `translateColor`.
        if (raw.isEmpty()) return "§8Confirm Rebirth";
        return plugin.getLanguageManager().translateColor(raw);
    }

    private void fillBorders(Inventory inv) {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        if (meta != null) {
            meta.displayName(c(" "));
            pane.setItemMeta(meta);
        }
        // Fills only slots that are still empty, so calling this after items are placed would not
        // cover them.
        for (int i = 0; i < SIZE; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, pane.clone());
        }
    }

    private void fillBordersConfirm(Inventory inv, String skillKey) {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        if (meta != null) {
            meta.displayName(c(" "));
            pane.setItemMeta(meta);
        }
        // Unlike `fillBorders`, this overwrites every slot unconditionally; `openConfirmation`
        // calls it before placing the yes and no buttons.
        for (int i = 0; i < SIZE; i++) {
            inv.setItem(i, pane.clone()); // fill ALL
        }

        // En slot 0, poner el marcador con el skill
        ItemStack marker = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta markerMeta = marker.getItemMeta();
        if (markerMeta != null) {
            markerMeta.displayName(c("§r§8" + skillKey));
            marker.setItemMeta(markerMeta);
        }
        inv.setItem(0, marker);
    }

// Material por skill key
    private Material getSkillMaterial(String skillKey) {
        // Covers the four skill keys also used in `YieldMenu`; any other key shows as stone.
        return switch (skillKey) {
            case "woodcutting" -> Material.GOLDEN_AXE;
            case "mining"      -> Material.DIAMOND_PICKAXE;
            case "farming"     -> Material.DIAMOND_HOE;
            case "combat"      -> Material.DIAMOND_SWORD;
            default            -> Material.STONE;
        };
    }

// Color por skill key
    private String getSkillColor(String skillKey) {
        // Same four keys as `getSkillMaterial`, with white for unknown keys. Under `YieldMenu`'s
        // fixed assignments, these colors match its name prefixes.
        return switch (skillKey) {
            case "woodcutting" -> "§6";
            case "mining"      -> "§b";
            case "farming"     -> "§a";
            case "combat"      -> "§c";
            default            -> "§f";
        };
    }
    
    private ItemStack buildDetailItem(String skillKey, SkillData data) {
        ItemStack item = new ItemStack(getSkillMaterial(skillKey));
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        String skillName = plugin.getLanguageManager().getRawMessage("skills." + skillKey);
        if (skillName.isEmpty()) skillName = skillKey;
        String translatedName = plugin.getLanguageManager().translateColor(skillName);

        // Stars are appended after the translated name, so a name and the star bracket can carry
        // different colors.
        String stars = buildStars(data.getRebirths());
        meta.displayName(c(getSkillColor(skillKey) + translatedName + stars));

        int    level    = data.getLevel();
        double xp       = data.getXp();
        double maxXp    = plugin.getSkillManager().getRequiredXp(level);
        int    rebirths = data.getRebirths();
        // The configured value is a fraction per rebirth, 0.20 if unset. With 3 rebirths this
        // gives 0.20 × 100 × 3 = 60, shown as "+60%".
        double boost    = plugin.getConfig().getDouble("rebirth-settings.xp-boost-per-rebirth", 0.20) * 100 * rebirths;
        String bar      = buildProgressBar(xp, maxXp);

        List<String> lore = new ArrayList<>();
        lore.add("§7Level: §e" + level);
        // `Locale.US` keeps the decimal separator a dot whatever the server locale; 12.345 XP
        // prints as "12.3".
        lore.add("§7XP: §e" + String.format(Locale.US, "%.1f", xp) + " §7/ §e" + String.format(Locale.US, "%.1f", maxXp));
        lore.add("§7Progress: " + bar);
        // The cap of 5 is hard-coded in the text and must stay in step with the `rebirths >= 5`
        // check in `buildRebirthItem`.
        lore.add("§7Rebirths: §e" + rebirths + "§7/§e5");
        lore.add("§7XP Boost: §a+" + String.format(Locale.US, "%.0f", boost) + "%");

        meta.lore(cList(lore));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildRebirthItem(String skillKey, SkillData data) {
        int rebirths = data.getRebirths();

        // At 5 or more rebirths the maxed item is shown without asking the skill manager for a
        // required level.
        if (rebirths >= 5) {
            return buildRebirthMaxed();
        }

        int requiredLevel = plugin.getSkillManager().getRequiredRebirthLevel(skillKey, rebirths);
        // The level requirement depends on both the skill and the current rebirth count. A player
        // who meets it exactly, for example level 50 against a required 50, counts as eligible.
        boolean eligible = data.getLevel() >= requiredLevel;

        if (eligible) {
            return buildRebirthAvailable(skillKey);
        } else {
            return buildRebirthNotReady(requiredLevel, data.getLevel());
        }
    }

    private ItemStack buildRebirthAvailable(String skillKey) {
        ItemStack item = new ItemStack(Material.LIME_WOOL);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        String name = plugin.getLanguageManager().getRawMessage("gui.rebirth-available");
        if (name.isEmpty()) name = "§aRebirth Available!";
        meta.displayName(c(plugin.getLanguageManager().translateColor(name)));

        List<String> configLore = plugin.getLanguageManager().getRawMessageList("gui.rebirth-available-lore");
        if (configLore.isEmpty()) {
            configLore = new ArrayList<>();
            configLore.add("§7Click to perform a Rebirth!");
            configLore.add("§7Your level will reset to 1");
            configLore.add("§7but you gain a permanent XP boost.");
        }
        List<String> lore = new ArrayList<>();
        for (String line : configLore) lore.add(plugin.getLanguageManager().translateColor(line));
        // The blank line and the "proceed" hint are always added after the configured lore, even
        // when the lore comes from the language file.
        lore.add("");
        lore.add("§eClick to proceed »");

        meta.lore(cList(lore));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildRebirthNotReady(int requiredLevel, int currentLevel) {
        ItemStack item = new ItemStack(Material.RED_WOOL);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        String name = plugin.getLanguageManager().getRawMessage("gui.rebirth-not-ready");
        if (name.isEmpty()) name = "§cNot Ready";
        meta.displayName(c(plugin.getLanguageManager().translateColor(name)));

        List<String> configLore = plugin.getLanguageManager().getRawMessageList("gui.rebirth-not-ready-lore");
        if (configLore.isEmpty()) {
            configLore = new ArrayList<>();
            configLore.add("§7Required Level: §c%level%");
            configLore.add("§7Current Level: §e%current%");
        }
        List<String> lore = new ArrayList<>();
        for (String line : configLore) {
            // Placeholders are replaced before color translation, so configured lore may put color
            // codes right next to `%level%` or `%current%`.
            String replaced = line
                .replace("%level%",   String.valueOf(requiredLevel))
                .replace("%current%", String.valueOf(currentLevel));
            lore.add(plugin.getLanguageManager().translateColor(replaced));
        }

        meta.lore(cList(lore));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildRebirthMaxed() {
        ItemStack item = new ItemStack(Material.PURPLE_WOOL);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        String name = plugin.getLanguageManager().getRawMessage("gui.rebirth-maxed-gui");
        if (name.isEmpty()) name = "§dMax Rebirths!";
        meta.displayName(c(plugin.getLanguageManager().translateColor(name)));

        List<String> configLore = plugin.getLanguageManager().getRawMessageList("gui.rebirth-maxed-lore");
        if (configLore.isEmpty()) {
            configLore = new ArrayList<>();
            configLore.add("§7You've reached the maximum");
            configLore.add("§7rebirth count (5/5)!");
        }
        List<String> lore = new ArrayList<>();
        for (String line : configLore) lore.add(plugin.getLanguageManager().translateColor(line));

        meta.lore(cList(lore));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildConfirmYes(String skillKey) {
        ItemStack item = new ItemStack(Material.LIME_WOOL);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        String name = plugin.getLanguageManager().getRawMessage("gui.confirm-yes");
        if (name.isEmpty()) name = "§aConfirm Rebirth";
        meta.displayName(c(plugin.getLanguageManager().translateColor(name)));

        List<String> lore = new ArrayList<>();
        String skillName = plugin.getLanguageManager().getRawMessage("skills." + skillKey);
        if (skillName.isEmpty()) skillName = skillKey;
        lore.add("§7Rebirth: §e" + plugin.getLanguageManager().translateColor(skillName));
        lore.add("§7Level will be reset to §c1");

        meta.lore(cList(lore));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildConfirmNo() {
        ItemStack item = new ItemStack(Material.RED_WOOL);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        String name = plugin.getLanguageManager().getRawMessage("gui.confirm-no");
        if (name.isEmpty()) name = "§cCancel";
        meta.displayName(c(plugin.getLanguageManager().translateColor(name)));

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildBackItem() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        String name = plugin.getLanguageManager().getRawMessage("gui.back");
        if (name.isEmpty()) name = "§7« Back";
        meta.displayName(c(plugin.getLanguageManager().translateColor(name)));

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildCloseItem() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        String name = plugin.getLanguageManager().getRawMessage("gui.close");
        if (name.isEmpty()) name = "§cClose";
        meta.displayName(c(plugin.getLanguageManager().translateColor(name)));

        item.setItemMeta(meta);
        return item;
    }

    private String buildStars(int rebirths) {
        // Zero or negative rebirths produce no bracket at all rather than an empty "[]".
        if (rebirths <= 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rebirths; i++) sb.append("★");
        // For 3 rebirths this yields " §7[§e★★★§7]": a leading space, gray brackets and yellow
        // stars.
        return " §7[§e" + sb + "§7]";
    }

    private String buildProgressBar(double current, double max) {
        int totalBars  = 20;
        // A required XP of zero or less gives a ratio of 0, which avoids division by zero and
        // shows an empty bar.
        double ratio   = max > 0 ? current / max : 0;
        // The cast truncates. For 45 of 100 XP, 0.45 × 20 = 9, giving 9 green and 11 dark
        // segments; 99 of 100 still shows only 19. Negative XP gives a value at or below 0, so no
        // segment is green.
        int filledBars = (int) (ratio * totalBars);
        // Clamps XP that exceeds the requirement, e.g. 150/100 → 30, back to a full bar of 20.
        if (filledBars > totalBars) filledBars = totalBars;

        StringBuilder bar = new StringBuilder("§7[");
        for (int i = 0; i < totalBars; i++) {
            bar.append(i < filledBars ? "§a|" : "§8|");
        }
        bar.append("§7]");
        return bar.toString();
    }
}
