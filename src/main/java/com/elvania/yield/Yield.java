/*
 * Wires the plug-in together. On enable it writes the default config, builds the language, skill
 * and menu objects, and registers the menu listener and itself for events. Joining players get
 * their skills loaded and their tab-list entry refreshed. /yield opens the skills menu for players
 * only, and disabling saves all skill data.
 */
package com.elvania.yield;

import com.elvania.yield.listener.MenuListener;
import com.elvania.yield.manager.LanguageManager;
import com.elvania.yield.manager.SkillManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: sets up the texts, the skills and the menus, loads each joining player's
 * skills and opens the skills overview on /yield.
 */
public class Yield extends JavaPlugin implements Listener {

    private LanguageManager languageManager;
    private SkillManager skillManager;
    private MenuListener menuListener;

    @Override
    public void onEnable() {
        this.saveDefaultConfig();
        this.languageManager = new LanguageManager(this);
        this.skillManager = new SkillManager(this);
        this.menuListener = new MenuListener(this);
        Bukkit.getPluginManager().registerEvents(this.menuListener, this);
        // Registration happens only after all three fields are assigned, so onJoin and the menu
        // handlers never meet an unset manager.
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        // The null check covers a disable that comes before onEnable assigned the manager.
        if (this.skillManager != null) {
            this.skillManager.saveAllData();
        }
    }

    @EventHandler
    public void onJoin(final PlayerJoinEvent event) {
        this.skillManager.loadPlayer(event.getPlayer().getUniqueId());
        // This runs after loadPlayer, so the tab-list name is built from the skills just loaded.
        this.skillManager.updateTabList(event.getPlayer());
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {
        if (!(sender instanceof Player player)) {
            String message = this.languageManager.getMessage("players-only");
            // getMessage returns an empty string for a missing key, so this built-in text is sent
            // instead.
            if (message.isEmpty()) message = "§cOnly players can open the skills menu.";
            sender.sendMessage(message);
            return true;
        }
        this.menuListener.getYieldMenu().open(player);
        return true;
    }

    public LanguageManager getLanguageManager() {
        return this.languageManager;
    }

    public SkillManager getSkillManager() {
        return this.skillManager;
    }
}
