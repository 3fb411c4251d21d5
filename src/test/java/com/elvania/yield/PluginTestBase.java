package com.elvania.yield;

import com.elvania.yield.model.SkillData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

/** Starts the plug-in in the stand-in server with a fresh data folder, and acts as its players. */
abstract class PluginTestBase {

    @TempDir
    Path dir;
    Server server;
    Yield plugin;

    /** Starts a new server; the data folder keeps what earlier starts left. */
    void start() throws Exception {
        server = new Server(dir.toFile());
        plugin = (Yield) server.load(getClass().getClassLoader());
    }

    /** Writes a file of the data folder, such as config.yml, before the start. */
    void write(String name, String yaml) throws IOException {
        Files.createDirectories(dataFile(name).getParentFile().toPath());
        Files.writeString(dataFile(name).toPath(), yaml);
    }

    File dataFile(String name) {
        return new File(dir.toFile(), "plugins/Yield/" + name);
    }

    YamlConfiguration data() {
        return YamlConfiguration.loadConfiguration(dataFile("data.yml"));
    }

    Player op(String name) {
        Player player = server.join(name);
        player.setOp(true);
        return player;
    }

    void command(Player player) {
        server.command(player, "yield");
        server.tick();
    }

    void click(Player player, int... slots) {
        for (int slot : slots) {
            server.click(player, slot);
            server.tick();
        }
    }

    void say(Player player, String text) {
        server.chat(player, text);
        server.tick();
    }

    /** What the player was shown since the last call, without colour codes. */
    String shown(Player player) {
        return String.join("\n", player.takeShown()).replaceAll("§.", "");
    }

    InventoryHolder menu(Player player) {
        return player.getOpenInventory() == null ? null : player.getOpenInventory().getHolder();
    }

    String title(Player player) {
        return plain(player.getOpenInventory().getTitle());
    }

    /** Material, name and lore of a slot of the open menu, as plain text. */
    String item(Player player, int slot) {
        ItemStack item = player.getOpenInventory().getItem(slot);
        ItemMeta meta = item.getItemMeta();
        List<String> parts = new ArrayList<>(List.of(item.getType().name(), plain(meta.displayName())));
        if (meta.lore() != null) {
            meta.lore().forEach(line -> parts.add(plain(line)));
        }
        return String.join(" | ", parts);
    }

    SkillData skill(Player player, String key) {
        return plugin.getSkillManager().getSkills(player.getUniqueId()).get(key);
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
