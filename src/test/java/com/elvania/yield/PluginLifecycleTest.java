/*
 * Covers the plug-in's start and stop: files written on first start, skills saved on stop, and
 * skills read back from data.yml on join or for players already online at load. It also checks the
 * tab-list name and its config switch, and how messages.yml texts are coloured or fall back to
 * built-in ones.
 */
package com.elvania.yield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvania.yield.manager.LanguageManager;

import java.nio.file.Files;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.Server;

class PluginLifecycleTest extends PluginTestBase {

    @Test
    void firstStartWritesTheFilesAndStopSavesEveryone() throws Exception {
        start();
        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("messages.yml").isFile());
        // On first start data.yml exists but is empty.
        assertEquals("", Files.readString(dataFile("data.yml").toPath()));
        Player steve = server.join("Steve");
        skill(steve, "combat").setLevel(9);
        // Stopping the server runs onDisable, which saves Steve's changed level.
        server.stop();
        assertEquals(9, data().getInt("players." + steve.getUniqueId() + ".combat.level", 0));
        assertEquals(0.0, data().getDouble("players." + steve.getUniqueId() + ".combat.xp", -1));
    }

    @Test
    void skillsAreReadBackOnJoinAndForPlayersOnlineAtStart() throws Exception {
        // A Player is built only to get Steve's id, which the test expects to equal the id of the
        // Steve who joins.
        write("data.yml", "players:\n  " + new Player("Steve", null).getUniqueId()
            + ":\n    farming:\n      level: 7\n      xp: 12.5\n      rebirths: 2\n    fishing:\n      level: 3\n");
        start();
        Player steve = server.join("Steve");
        assertEquals(7, skill(steve, "farming").getLevel());
        assertEquals(12.5, skill(steve, "farming").getXp());
        assertEquals(2, skill(steve, "farming").getRebirths());
        // Skills absent from the file start fresh at level 1. Fishing, which has no menu slot, is
        // still read from the file.
        assertEquals(1, skill(steve, "mining").getLevel());
        assertEquals(3, skill(steve, "fishing").getLevel());
        assertEquals("Steve 🌾 7", plain(steve.playerListName()));

        // Here Steve joins before the plug-in loads, so his skills must be read at load rather
        // than on join.
        server = new Server(dir.toFile());
        steve = server.join("Steve");
        plugin = (Yield) server.load(getClass().getClassLoader());
        assertEquals(7, skill(steve, "farming").getLevel());
    }

    @Test
    void tabListShowsTheHighestSkillUnlessDisabled() throws Exception {
        start();
        Player steve = server.join("Steve");
        assertEquals("Steve 🪓 1", plain(steve.playerListName()));
        skill(steve, "combat").setLevel(4);
        plugin.getSkillManager().addXp(steve, "combat", 10);
        // Ten XP at level 4 does not level up, so the name is not refreshed and still shows the
        // axe at 1.
        assertEquals("Steve 🪓 1", plain(steve.playerListName()), "no level-up, no update");
        plugin.getSkillManager().addXp(steve, "combat", 2000);
        assertEquals("Steve ⚔ 5", plain(steve.playerListName()));

        write("config.yml", "tab-list-format:\n  enabled: false\n");
        start();
        // With the format disabled, no name is ever set for a joining player.
        assertNull(server.join("Alex").playerListName());
    }

    @Test
    void textsComeFromMessagesWithColoursAndBuiltInFallbacks() throws Exception {
        write("messages.yml", "skills:\n  mining: \"&bMine\"\n");
        start();
        LanguageManager language = plugin.getLanguageManager();
        // &z is not a colour code, so it is left as typed.
        assertEquals("§aGo §lnow&z", language.translateColor("&aGo &lnow&z"));
        // Worked example over three letters (steps = 2): the middle letter gets red 255 + (0 −
        // 255) × 1/2 = 127.5, which rounds to 0x80. Green stays 0 and blue rounds to 0x80, giving
        // 800080.
        assertEquals("§x§f§f§0§0§0§0a§x§8§0§0§0§8§0b§x§0§0§0§0§f§fc §cX",
            language.translateColor("<g:#FF0000:#0000FF>abc</g> &cX"));
        assertEquals("", language.getRawMessage("gui.main-title"));
        assertTrue(language.getRawMessageList("gui.info-lore").isEmpty());

        Player steve = op("Steve");
        command(steve);
        // The test messages.yml lacks gui.main-title, yet the menu still has a title. The built-in
        // text is used when the key is empty.
        assertEquals("§8Skills Overview", legacyTitle(steve));
        assertTrue(item(steve, 11).startsWith("DIAMOND_PICKAXE | Mine | Level: 1"));
        assertTrue(item(steve, 13).startsWith("NETHER_STAR | Yield | Advanced survival skills plugin"));
        click(steve, 4, 18);
        // The raw lines keep their colour codes, showing that the search prompt starts with a
        // gradient.
        assertTrue(steve.takeShown().stream().anyMatch(line -> line.startsWith("chat: §x§f§f§8§c§0§0Y§x§f§f§9§2§0§0i")));
    }

    private static String legacyTitle(Player player) {
        return LegacyComponentSerializer.legacySection().serialize(player.getOpenInventory().getTitle());
    }
}
