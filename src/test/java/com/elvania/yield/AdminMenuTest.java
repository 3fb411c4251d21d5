/*
 * Drives the admin side of /yield as an operator. The admin picks a player from a menu of heads or
 * by a name typed in chat, opens that player's skill list and per-skill editor, then types values
 * that add XP or set level, XP and rebirths. Each test checks the admin's open menu, the target's
 * skill data and what both players were shown. Refused input and a target who leaves mid-edit are
 * covered as well.
 */
package com.elvania.yield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvania.yield.menu.holder.AdminPlayerSelectHolder;
import com.elvania.yield.menu.holder.AdminPlayerSkillsHolder;
import com.elvania.yield.menu.holder.AdminSkillEditHolder;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AdminMenuTest extends PluginTestBase {

    private Player admin;
    private Player alex;

    /** The admin and Alex are online; the admin opens Alex's editor for one skill slot. */
    private void openEditor(int skillSlot) throws Exception {
        start();
        admin = op("Steve");
        alex = server.join("Alex");
        command(admin);
        // Slot 4 of the overview is the admin item and slot 10 of the selection is Alex's head.
        // skillSlot then picks a skill in Alex's list: 10 woodcutting, 11 mining, 15 farming, 16
        // combat.
        click(admin, 4, 10, skillSlot);
        // Draining both players' output here means later shown checks see only what the step under
        // test produced.
        shown(admin);
        shown(alex);
    }

    @Test
    void playerSelectionSearchesByTypedName() throws Exception {
        start();
        admin = op("Steve");
        alex = server.join("Alex");
        Player bob = server.join("Bob");
        command(admin);
        click(admin, 4);
        assertInstanceOf(AdminPlayerSelectHolder.class, menu(admin));
        assertEquals("PLAYER_HEAD | Alex | Manage skills for this player.", item(admin, 10));
        assertTrue(item(admin, 11).startsWith("PLAYER_HEAD | Bob"));
        assertTrue(item(admin, 18).startsWith("COMPASS | Search Player"));

        click(admin, 18);
        // The compass closes the menu; the next chat line from the admin is read as the search
        // text.
        assertNull(menu(admin));
        assertTrue(shown(admin).contains("Yield Admin » Type a player name to search for."));
        // "AL" matches Alex but not Bob, so the filtered menu is titled with the search and lists
        // only Alex.
        say(admin, "AL");
        assertEquals("Search: AL", title(admin));
        assertTrue(item(admin, 9).startsWith("PLAYER_HEAD | Alex"));
        assertTrue(item(admin, 10).startsWith("RED_STAINED_GLASS_PANE"));
        assertTrue(item(admin, 26).startsWith("REDSTONE_BLOCK | Clear Filter"));
        // Bob sees nothing of the typed name, so the admin's search line never reaches public
        // chat.
        assertFalse(shown(bob).contains("AL"), "the typed name stays out of public chat");

        click(admin, 26);
        assertEquals("Select Player", title(admin));
        click(admin, 18);
        // Typing "cancel" abandons the search and reopens the unfiltered selection.
        say(admin, "cancel");
        assertTrue(shown(admin).contains("Action cancelled."));
        assertEquals("Select Player", title(admin));

        server.quit(alex);
        // Alex's head is still drawn after he left, so clicking it reports that he was not found
        // instead of opening his skills.
        click(admin, 10);
        assertTrue(shown(admin).contains("chat: Yield Admin » That player was not found."));
        click(admin, 22);
        assertNull(menu(admin));
    }

    @Test
    void headOpensThePlayersSkillsAndBackReturns() throws Exception {
        start();
        admin = op("Steve");
        alex = server.join("Alex");
        command(admin);
        click(admin, 4, 10);
        // The skills menu holder keeps the selected Player object, which later edits act on.
        assertSame(alex, ((AdminPlayerSkillsHolder) menu(admin)).getTargetPlayer());
        assertEquals("Alex Skills", title(admin));
        assertEquals("PLAYER_HEAD | Alex | Managing skills for this player.", item(admin, 13));
        assertTrue(item(admin, 15).endsWith("XP Boost: +0% |  | Click to edit stats »"), item(admin, 15));
        click(admin, 15);
        assertEquals("farming", ((AdminSkillEditHolder) menu(admin)).getSkillKey());
        assertEquals("Edit: Farming", title(admin));
        // Slot 22 is the back button in both the editor and the skill list, so two clicks climb
        // back to the selection.
        click(admin, 22, 22);
        assertInstanceOf(AdminPlayerSelectHolder.class, menu(admin));
    }

    @Test
    void addXpLevelsTheTargetWithCarriedOverXp() throws Exception {
        openEditor(10);
        assertEquals("LAPIS_LAZULI | Add XP | Adds XP as if the player earned it. |  | Click to type value in Chat »",
            item(admin, 10));
        click(admin, 10);
        // Worked example from level 1: 100 XP reaches level 2 and 348.2 more reaches level 3. That
        // leaves 500 − 100 − 348.2 = 51.8 toward the 722.5 needed at level 3.
        say(admin, "500");
        assertEquals(3, skill(alex, "woodcutting").getLevel());
        assertEquals(51.8, skill(alex, "woodcutting").getXp(), 0.05);
        String target = shown(alex);
        assertTrue(target.contains("action bar: Woodcutting Lv.3 | 51.8/722.5 XP"), target);
        assertTrue(target.contains("chat: LEVEL UP! Woodcutting is now level 3."), target);
        assertTrue(target.contains("sound: ENTITY_PLAYER_LEVELUP pitch 1.2"), target);
        assertTrue(target.contains("tab list name: Alex 🪓 3"), target);
        assertTrue(shown(admin).contains("chat: Yield Admin » Added 500.0 XP to Alex's Woodcutting."));
        assertInstanceOf(AdminPlayerSkillsHolder.class, menu(admin));
    }

    @Test
    void setLevelXpAndRebirthsAreAppliedAndSaved() throws Exception {
        // The target also gets the level-up chat, sound and tab-list update, as if the XP had been
        // earned.
        openEditor(11);
        click(admin, 14);
        // 12.9 becomes level 12, cut down rather than rounded.
        say(admin, "12.9");
        assertEquals(12, skill(alex, "mining").getLevel());
        assertTrue(shown(admin).contains("Set Alex's Mining level to 12."));
        assertTrue(shown(alex).contains("tab list name: Alex ⛏ 12"));
        // Each applied value returns to the skill list, so slot 11 reopens Mining's editor. In the
        // editor, slot 12 sets XP and slot 16 sets rebirths.
        click(admin, 11, 12);
        say(admin, "40");
        assertEquals(40.0, skill(alex, "mining").getXp());
        click(admin, 11, 16);
        say(admin, "3");
        assertEquals(3, skill(alex, "mining").getRebirths());
        assertTrue(shown(admin).contains("Set Alex's Mining rebirths to 3."));
        assertInstanceOf(AdminPlayerSkillsHolder.class, menu(admin));
        // The values are already in data.yml while Alex is still online, so every edit is saved
        // straight away.
        String path = "players." + alex.getUniqueId() + ".mining.";
        assertEquals(12, data().getInt(path + "level", 0));
        assertEquals(40.0, data().getDouble(path + "xp", 0));
        assertEquals(3, data().getInt(path + "rebirths", 0));
    }

    @Test
    void typedValuesThatAreRefused() throws Exception {
        openEditor(16);
        click(admin, 12);
        // Each refused value keeps the editor open. The checks that follow confirm that combat is
        // left at its starting values.
        say(admin, "-5");
        assertTrue(shown(admin).contains("The value cannot be negative."));
        assertInstanceOf(AdminSkillEditHolder.class, menu(admin));
        click(admin, 14);
        say(admin, "ten");
        assertTrue(shown(admin).contains("Please type a valid number."));
        assertInstanceOf(AdminSkillEditHolder.class, menu(admin));
        click(admin, 16);
        say(admin, "6");
        // Six is refused because rebirths are limited to 0 through 5.
        assertTrue(shown(admin).contains("Rebirths must be between 0 and 5."));
        click(admin, 16);
        say(admin, "cancel");
        assertTrue(shown(admin).contains("Action cancelled."));
        assertInstanceOf(AdminSkillEditHolder.class, menu(admin));
        assertEquals(1, skill(alex, "combat").getLevel());
        assertEquals(0.0, skill(alex, "combat").getXp());
        assertEquals(0, skill(alex, "combat").getRebirths());

        click(admin, 14);
        // Alex quits between the click and the typed value, so the value is dropped and his level
        // stays 1.
        server.quit(alex);
        say(admin, "20");
        assertTrue(shown(admin).contains("That player is no longer online."));
        assertEquals(1, skill(alex, "combat").getLevel());
    }
}
