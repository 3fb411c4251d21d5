/*
 * Plays a normal player through /yield: the overview of four skills, each skill's details, and the
 * rebirth confirmation with its level and count limits. It also checks that clicks and drags never
 * move menu items. Item texts are compared as "material | name | lore" strings with colours
 * removed.
 */
package com.elvania.yield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvania.yield.menu.holder.ConfirmRebirthMenuHolder;
import com.elvania.yield.menu.holder.SkillDetailMenuHolder;
import com.elvania.yield.menu.holder.YieldMainMenuHolder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class PlayerMenuTest extends PluginTestBase {

    @Test
    void yieldOpensTheOverviewWithTheAdminItemForOperatorsOnly() throws Exception {
        start();
        Player steve = server.join("Steve");
        // Two rebirths show as two stars and a +40% boost, which is 20% for each rebirth.
        skill(steve, "mining").setRebirths(2);
        command(steve);
        assertInstanceOf(YieldMainMenuHolder.class, menu(steve));
        assertEquals("GOLDEN_AXE | Woodcutting | Level: 1 | XP: 0.0 / 100.0 | Rebirths: 0/5 | XP Boost: +0% |  | Click for details »",
            item(steve, 10));
        assertTrue(item(steve, 11).startsWith("DIAMOND_PICKAXE | Mining [★★] | Level: 1"), item(steve, 11));
        assertTrue(item(steve, 11).contains("Rebirths: 2/5 | XP Boost: +40%"), item(steve, 11));
        assertTrue(item(steve, 15).startsWith("DIAMOND_HOE | Farming"));
        assertTrue(item(steve, 16).startsWith("DIAMOND_SWORD | Combat"));
        assertTrue(item(steve, 13).startsWith("NETHER_STAR | Yield"));
        // Without operator rights, slot 4 holds a plain pane that does nothing when clicked; after
        // setOp the same slot holds the admin panel.
        assertTrue(item(steve, 4).startsWith("GRAY_STAINED_GLASS_PANE"));
        click(steve, 4);
        assertInstanceOf(YieldMainMenuHolder.class, menu(steve));
        click(steve, 22);
        assertNull(menu(steve));

        steve.setOp(true);
        command(steve);
        assertTrue(item(steve, 4).startsWith("COMMAND_BLOCK | Admin Panel"));

        List<String> consoleMessages = new ArrayList<>();
        // A method reference serves as the console sender and collects what it is sent, colour
        // codes included.
        server.command((CommandSender) consoleMessages::add, "yield");
        assertEquals(List.of("§cOnly players can open the skills menu."), consoleMessages);
    }

    @Test
    void overviewSlotsOpenEachSkillsDetails() throws Exception {
        start();
        Player steve = server.join("Steve");
        int[] slots = {10, 11, 15, 16};
        String[] titles = {"Woodcutting Details", "Mining Details", "Farming Details", "Combat Details"};
        for (int i = 0; i < slots.length; i++) {
            // The overview is reopened on each pass because opening a skill's details replaces it.
            command(steve);
            click(steve, slots[i]);
            assertEquals(titles[i], title(steve));
        }
        assertEquals("combat", ((SkillDetailMenuHolder) menu(steve)).getSkillKey());
        assertTrue(item(steve, 4).contains("Progress: [||||||||||||||||||||]"), item(steve, 4));
        // A fresh combat skill at level 1 is short of the level 50 that the first rebirth needs
        // here.
        assertEquals("RED_WOOL | Not Ready | Required Level: 50 | Current Level: 1", item(steve, 13));
        click(steve, 18);
        assertInstanceOf(YieldMainMenuHolder.class, menu(steve));
        // Slot 16 reopens combat's details and slot 26 closes them.
        click(steve, 16, 26);
        assertNull(menu(steve));
    }

    @Test
    void rebirthGoesThroughTheConfirmationAndIsSaved() throws Exception {
        start();
        Player steve = server.join("Steve");
        command(steve);
        // Slot 11 opens Mining's details and slot 13 asks for a rebirth, which is refused below
        // level 50 with a sound and a chat line.
        click(steve, 11, 13);
        assertTrue(shown(steve).contains("sound: ENTITY_VILLAGER_NO pitch 1.0\nchat: You need level 50 in Mining to rebirth."));

        skill(steve, "mining").setLevel(50);
        skill(steve, "mining").setXp(20);
        // Changing the data directly does not redraw an open menu, so back (18) and Mining (11)
        // reopen it with the new state.
        click(steve, 18, 11);
        assertEquals("LIME_WOOL | Rebirth Available! | Click to perform a Rebirth! | Your level will reset to 1"
            + " | but you gain a permanent XP boost. |  | Click to proceed »", item(steve, 13));
        click(steve, 13);
        assertInstanceOf(ConfirmRebirthMenuHolder.class, menu(steve));
        // In the confirmation, slot 15 goes back to the details without a rebirth. The following
        // 13, 11 opens it again and confirms.
        click(steve, 15);
        assertInstanceOf(SkillDetailMenuHolder.class, menu(steve));
        click(steve, 13, 11);
        shown(steve);

        // A rebirth resets level to 1 and XP to 0, adds one rebirth and writes it to data.yml at
        // once.
        assertEquals(1, skill(steve, "mining").getLevel());
        assertEquals(0.0, skill(steve, "mining").getXp());
        assertEquals(1, skill(steve, "mining").getRebirths());
        assertEquals(1, data().getInt("players." + steve.getUniqueId() + ".mining.rebirths", -1));
        assertEquals("Mining Details", title(steve));
        assertTrue(item(steve, 4).startsWith("DIAMOND_PICKAXE | Mining [★] | Level: 1"), item(steve, 4));

        skill(steve, "mining").setLevel(50);
        click(steve, 13, 11);
        String shown = shown(steve);
        assertTrue(shown.contains("chat: REBIRTH! Your Mining was reborn [★★]. You gain +20% XP boost per rebirth."), shown);
        assertTrue(shown.contains("sound: UI_TOAST_CHALLENGE_COMPLETE pitch 1.3"), shown);
        assertTrue(shown.contains("particles: TOTEM_OF_UNDYING x30"), shown);
        // With every skill back at level 1, the tab entry shows the woodcutting icon, as for a
        // fresh player.
        assertTrue(shown.contains("tab list name: Steve 🪓 1"), shown);

        skill(steve, "mining").setRebirths(5);
        click(steve, 18, 11);
        // At five rebirths the button reports the maximum, and clicking it only sends a chat line.
        assertEquals("PURPLE_WOOL | Max Rebirths! | You've reached the maximum | rebirth count (5/5)!", item(steve, 13));
        click(steve, 13);
        assertTrue(shown(steve).contains("chat: You have reached the maximum Rebirth limit (5) for Mining!"));
        assertInstanceOf(SkillDetailMenuHolder.class, menu(steve));
    }

    @Test
    void menusKeepTheirItemsOnClickAndDrag() throws Exception {
        start();
        Player steve = server.join("Steve");
        command(steve);
        Inventory overview = steve.getOpenInventory();
        steve.takeMenuChanged();
        // Slot 40 lies past the 27 slots of the overview. All three clicks are cancelled, with a
        // tick after each for any delayed work.
        for (int slot : new int[] {0, 13, 40}) {
            assertTrue(server.click(steve, slot).isCancelled());
            server.tick();
        }
        assertTrue(server.drag(steve).isCancelled());
        assertSame(overview, steve.getOpenInventory());
        // The same inventory object stays open and no menu change is recorded, so the cancelled
        // clicks neither redraw nor reopen the menu.
        assertFalse(steve.takeMenuChanged());
        assertTrue(item(steve, 13).startsWith("NETHER_STAR"));
        assertNull(steve.getItemOnCursor());
    }
}
