/*
 * Keeps each player's skill levels, XP and rebirth counts in memory, stores them in a data.yml
 * file in the plugin data folder, and handles level-ups, rebirths, action-bar and chat feedback
 * and the tab-list suffix. The constructor reads the XP settings, then loads the YAML file and the
 * stored skills of any players already online. The base XP, exponent, max level and custom-levels
 * switch are cached until loadConfigValues runs again, while every other setting is read from the
 * live config on each call. addXp and performRebirth change SkillData objects taken from
 * getSkills; performRebirth saves at once, while addXp leaves saving to savePlayer or saveAllData.
 */
package com.elvania.yield.manager;

import com.elvania.yield.Yield;
import com.elvania.yield.model.SkillData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class SkillManager {

    private final Yield plugin;
    /**
     * The outer map is concurrent, but each per-player map is a plain HashMap built by getSkills,
     * so looking up any UUID creates default entries for it.
     */
    private final Map<UUID, Map<String, SkillData>> playerData;
    private final File dataFile;
    /**
     * Load and save methods do nothing while this is null; loadAllData sets it.
     */
    private FileConfiguration dataConfig;

    private double baseXp;
    private double exponent;
    /**
     * A skill at or above this level gains no more XP and has its XP held at zero.
     */
    private int maxLevel;

    private boolean customLevelsEnabled;

    public SkillManager(final Yield plugin) {
        this.plugin = plugin;
        this.playerData = new ConcurrentHashMap<>();
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
        this.loadConfigValues();
        this.loadAllData();
    }

    public void loadConfigValues() {
        this.baseXp = this.plugin.getConfig().getDouble("xp-settings.base-xp", 100.0);
        this.exponent = this.plugin.getConfig().getDouble("xp-settings.exponent", 1.8);
        this.maxLevel = this.plugin.getConfig().getInt("xp-settings.max-level", 50);
        this.customLevelsEnabled = this.plugin.getConfig().getBoolean("custom-levels.enabled", false);
    }

    /**
     * Returns the XP needed to go from the given level to the next. With defaults, level 1 needs
     * 100 and level 2 needs 100 * 2^1.8, about 348.2. When custom levels are on, a
     * "custom-levels.levels.<level>" entry overrides this, and levels with no entry fall back to
     * the formula.
     */
    public double getRequiredXp(final int level) {
        if (this.customLevelsEnabled) {
            return this.plugin.getConfig().getDouble("custom-levels.levels." + level, this.baseXp * Math.pow(level, this.exponent));
        }
        return this.baseXp * Math.pow(level, this.exponent);
    }

    public Map<String, SkillData> getSkills(final UUID uuid) {
        // Every new player starts with the four built-in skills.
        return this.playerData.computeIfAbsent(uuid, k -> {
            final Map<String, SkillData> skills = new HashMap<>();
            skills.put("woodcutting", new SkillData("woodcutting"));
            skills.put("mining", new SkillData("mining"));
            skills.put("farming", new SkillData("farming"));
            skills.put("combat", new SkillData("combat"));
            return skills;
        });
    }

    /**
     * Looks up the level needed for the next rebirth; with 2 rebirths done it reads key "3". If
     * "3" is missing but keys 1 and 2 exist, the value under 2 is used.
     */
    public int getRequiredRebirthLevel(final String skillName, final int currentRebirths) {
        final int nextRebirthNumber = currentRebirths + 1;
        
        if (this.plugin.getConfig().contains("rebirth-settings.requirements")) {
            final int req = this.plugin.getConfig().getInt("rebirth-settings.requirements." + nextRebirthNumber, -1);
            if (req != -1) {
                return req;
            }
            // No entry for this rebirth: fall back to the highest configured one
            final ConfigurationSection section = this.plugin.getConfig().getConfigurationSection("rebirth-settings.requirements");
            // If "requirements" holds a plain value instead of a section, this is null and the
            // min-level-required lookup below applies.
            if (section != null) {
                // Starting at 1 means that with no numeric key above 1, key "1" is read, giving 70
                // if it is absent.
                int highestKey = 1;
                for (final String keyStr : section.getKeys(false)) {
                    try {
                        final int keyVal = Integer.parseInt(keyStr);
                        if (keyVal > highestKey) {
                            highestKey = keyVal;
                        }
                    } catch (NumberFormatException ignored) {}
                }
                return section.getInt(String.valueOf(highestKey), 70);
            }
        }
        
        // min-level-required may be a section keyed by skill name or one number for all skills;
        // either way the default is 50.
        if (this.plugin.getConfig().isConfigurationSection("rebirth-settings.min-level-required")) {
            return this.plugin.getConfig().getInt("rebirth-settings.min-level-required." + skillName, 50);
        }
        return this.plugin.getConfig().getInt("rebirth-settings.min-level-required", 50);
    }

    /**
     * Returns false for an unknown skill, a skill already at the rebirth cap, or a level below the
     * requirement. On success it resets level and XP and counts the rebirth.
     */
    public boolean performRebirth(final Player player, final String skillName) {
        final UUID uuid = player.getUniqueId();
        final Map<String, SkillData> skills = this.getSkills(uuid);
        final SkillData skill = skills.get(skillName);
        if (skill == null) {
            return false;
        }

        // The cap of five rebirths is fixed here and not read from config.
        if (skill.getRebirths() >= 5) {
            return false;
        }

        final int requiredLevel = this.getRequiredRebirthLevel(skillName, skill.getRebirths());
        if (skill.getLevel() < requiredLevel) {
            return false;
        }

        skill.setLevel(1);
        skill.setXp(0.0);
        skill.setRebirths(skill.getRebirths() + 1);

        this.savePlayer(uuid);
        this.updateTabList(player);
        return true;
    }

    /**
     * Skill names not yet in the map are added with a new SkillData, so any name creates a new
     * skill.
     */
    public void addXp(final Player player, final String skillName, final double amount) {
        final UUID uuid = player.getUniqueId();
        final Map<String, SkillData> skills = this.getSkills(uuid);
        SkillData skill = skills.get(skillName);
        if (skill == null) {
            skill = new SkillData(skillName);
            skills.put(skillName, skill);
        }

        if (skill.getLevel() >= this.maxLevel) {
            skill.setXp(0.0);
            return;
        }

        final int rebirths = skill.getRebirths();
        final double boostMultiplier = this.plugin.getConfig().getDouble("rebirth-settings.xp-boost-per-rebirth", 0.2);
        // Each rebirth adds the configured boost to the multiplier; 10 XP with 2 rebirths and the
        // default 0.2 gives 10 * 1.4 = 14.
        final double finalAmount = amount * (1.0 + (rebirths * boostMultiplier));

        skill.setXp(skill.getXp() + finalAmount);

        double required = this.getRequiredXp(skill.getLevel());
        boolean leveledUp = false;

        // One award can pass several levels, and leftover XP carries over. With defaults, 450 XP
        // at level 1 takes away 100 (level 2, 350 left), then 348.2 (level 3, about 1.8 left),
        // then stops because level 3 needs about 722.5.
        while (skill.getLevel() < this.maxLevel && skill.getXp() >= required) {
            skill.setXp(skill.getXp() - required);
            skill.setLevel(skill.getLevel() + 1);
            
            // Reaching the cap drops any leftover XP. required still holds the amount for the
            // level just finished, and the action bar shows that as %max_xp%.
            if (skill.getLevel() >= this.maxLevel) {
                skill.setXp(0.0);
                leveledUp = true;
                break;
            }
            required = this.getRequiredXp(skill.getLevel());
            leveledUp = true;
        }

        final StringBuilder stars = new StringBuilder();
        for (int i = 0; i < skill.getRebirths(); i++) {
            stars.append("★");
        }
        // The &-style codes here stay raw until translateColor runs on the whole formatted line.
        final String starsStr = skill.getRebirths() > 0 ? " &7[&e" + stars + "&7]" : "";

        // Each skill has its own format; an empty message means no action bar is sent for that
        // skill.
        final String rawFormat = this.plugin.getLanguageManager().getRawMessage("actionbar-formats." + skillName);
        if (!rawFormat.isEmpty()) {
            // Locale.US makes the decimal separator a dot whatever the server locale.
            final String xpStr = String.format(Locale.US, "%.1f", skill.getXp());
            final String maxStr = String.format(Locale.US, "%.1f", required);
            final String text = rawFormat
                .replace("%lvl%", String.valueOf(skill.getLevel()))
                .replace("%stars%", starsStr)
                .replace("%xp%", xpStr)
                .replace("%max_xp%", maxStr);
            // The translated text is parsed as section-sign legacy formatting into a Component.
            player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(this.plugin.getLanguageManager().translateColor(text)));
        }

        if (leveledUp) {
            final String rawLevelUp = this.plugin.getLanguageManager().getRawMessage("level-up-formats." + skillName);
            if (!rawLevelUp.isEmpty()) {
                final String replaced = rawLevelUp
                    .replace("%level%", String.valueOf(skill.getLevel()))
                    .replace("%stars%", starsStr);
                player.sendMessage(this.plugin.getLanguageManager().translateColor(replaced));
            }
            
            // The configured sound name is matched in upper case. If it is not a valid name, the
            // default level-up sound plays at pitch 1.2 and the configured pitch is ignored.
            final String soundName = this.plugin.getConfig().getString("xp-settings.level-up-sound", "ENTITY_PLAYER_LEVELUP");
            final double soundPitch = this.plugin.getConfig().getDouble("xp-settings.level-up-pitch", 1.2);
            try {
                final Sound sound = Sound.valueOf(soundName.toUpperCase(Locale.US));
                player.playSound(player.getLocation(), sound, 1.0f, (float) soundPitch);
            } catch (final IllegalArgumentException e) {
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
            }
            
            // 25 totem particles spawn one block above the player's feet.
            player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, player.getLocation().add(0, 1, 0), 25, 0.5, 0.5, 0.5, 0.2);
            this.updateTabList(player);
        }
    }

    /**
     * Does nothing when the player has no stored entry. getSkills first fills in the defaults,
     * then stored skills overwrite them, with missing fields read as level 1, 0 XP and 0 rebirths.
     */
    public void loadPlayer(final UUID uuid) {
        if (this.dataConfig == null) {
            return;
        }

        final String path = "players." + uuid;
        if (!this.dataConfig.contains(path)) {
            return;
        }

        // Every skill stored for the player is read, including names outside the built-in four.
        final Map<String, SkillData> skills = this.getSkills(uuid);
        for (final String skillName : this.dataConfig.getConfigurationSection(path).getKeys(false)) {
            final String skillPath = path + "." + skillName;
            if (this.dataConfig.contains(skillPath)) {
                final int level = this.dataConfig.getInt(skillPath + ".level", 1);
                final double xp = this.dataConfig.getDouble(skillPath + ".xp", 0.0);
                final int rebirths = this.dataConfig.getInt(skillPath + ".rebirths", 0);
                skills.put(skillName, new SkillData(skillName, level, xp, rebirths));
            }
        }
    }

    /**
     * Only players with an in-memory map are written. Every skill is written under players.<uuid>,
     * and the whole file is saved on each call.
     */
    public void savePlayer(final UUID uuid) {
        if (this.dataConfig == null) {
            return;
        }

        final Map<String, SkillData> skills = this.playerData.get(uuid);
        if (skills == null) {
            return;
        }

        final String path = "players." + uuid;
        for (final Map.Entry<String, SkillData> entry : skills.entrySet()) {
            final String skillPath = path + "." + entry.getKey();
            this.dataConfig.set(skillPath + ".level", entry.getValue().getLevel());
            this.dataConfig.set(skillPath + ".xp", entry.getValue().getXp());
            this.dataConfig.set(skillPath + ".rebirths", entry.getValue().getRebirths());
        }

        try {
            this.dataConfig.save(this.dataFile);
        } catch (IOException e) {
            this.plugin.getLogger().severe("Could not save data for player: " + uuid + " -> " + e.getMessage());
        }
    }

    /**
     * Creates an empty data file if none exists, then replaces the in-memory YAML with the file's
     * contents. Online players' stored values then overwrite their cached skills, which lets this
     * method serve as a reload.
     */
    public void loadAllData() {
        if (!this.dataFile.exists()) {
            try {
                this.dataFile.getParentFile().mkdirs();
                this.dataFile.createNewFile();
            } catch (IOException e) {
                this.plugin.getLogger().severe("Could not create data.yml -> " + e.getMessage());
            }
        }
        this.dataConfig = YamlConfiguration.loadConfiguration(this.dataFile);

        for (final Player player : Bukkit.getOnlinePlayers()) {
            this.loadPlayer(player.getUniqueId());
        }
    }

    /**
     * Shows only the highest of the four built-in skills; other skill names are ignored. Ties go
     * to the earlier skill in the list because the comparison is strict, so woodcutting 5 and
     * mining 5 shows woodcutting. A missing skill counts as level 1.
     */
    public void updateTabList(final Player player) {
        if (!this.plugin.getConfig().getBoolean("tab-list-format.enabled", true)) return;

        final UUID uuid = player.getUniqueId();
        final Map<String, SkillData> skills = this.getSkills(uuid);

        String highestSkill = "woodcutting";
        // Starting at -1 makes sure the first skill checked always takes the lead.
        int highestLevel = -1;

        for (final String key : new String[]{"woodcutting", "mining", "farming", "combat"}) {
            final int lvl = skills.containsKey(key) ? skills.get(key).getLevel() : 1;
            if (lvl > highestLevel) {
                highestLevel = lvl;
                highestSkill = key;
            }
        }

        String icon = "";
        String color = "";
        switch (highestSkill) {
            case "woodcutting":
                icon = "🪓";
                color = "§6";
                break;
            case "mining":
                icon = "⛏";
                color = "§b";
                break;
            case "farming":
                icon = "🌾";
                color = "§a";
                break;
            case "combat":
                icon = "⚔";
                color = "§c";
                break;
            default:
                break;
        }

        String suffixText = " " + color + icon + " §e" + highestLevel;
        final Component suffixComponent = LegacyComponentSerializer.legacySection().deserialize(suffixText);
        // The suffix is added to the current display name, so the tab entry is rebuilt from that
        // name each time.
        player.playerListName(player.displayName().append(suffixComponent));
    }

    /**
     * savePlayer writes the whole file on each call, so the file is saved once for each cached
     * player.
     */
    public void saveAllData() {
        if (this.dataConfig == null) {
            return;
        }
        for (final UUID uuid : this.playerData.keySet()) {
            this.savePlayer(uuid);
        }
    }
}
