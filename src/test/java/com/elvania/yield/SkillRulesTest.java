/*
 * Checks the skill rules through SkillManager directly. It covers the XP each level needs, from
 * the formula or a custom table, and the level a rebirth needs, from per-rebirth requirements or a
 * minimum. It also checks how added XP is boosted by rebirths and capped at the max level, and
 * when a rebirth is refused.
 */
package com.elvania.yield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvania.yield.manager.SkillManager;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class SkillRulesTest extends PluginTestBase {

    @Test
    void requiredXpFollowsTheFormulaOrTheCustomTable() throws Exception {
        start();
        assertEquals(100.0, plugin.getSkillManager().getRequiredXp(1), 1e-9);
        assertEquals(348.2, plugin.getSkillManager().getRequiredXp(2), 0.05);

        write("config.yml", "xp-settings:\n  base-xp: 10\n  exponent: 2\n"
            + "custom-levels:\n  enabled: true\n  levels:\n    2: 75\n");
        start();
        assertEquals(75.0, plugin.getSkillManager().getRequiredXp(2), 1e-9);
        // Level 3 is missing from the table, so it falls back to the formula settings; the
        // expected 90 equals 10 × 3².
        assertEquals(90.0, plugin.getSkillManager().getRequiredXp(3), 1e-9, "a level missing from the table");
    }

    @Test
    void rebirthLevelComesFromRequirementsOrMinLevel() throws Exception {
        write("config.yml", "rebirth-settings:\n  min-level-required: 10\n"
            + "  requirements:\n    1: 40\n    2: 60\n    3: 75\n    note: 99\n");
        start();
        SkillManager skills = plugin.getSkillManager();
        // The requirement is looked up by the next rebirth: 0 done gives entry 1 (40), and 1 done
        // gives entry 2 (60). With 4 done, beyond the highest entry, the test expects the last
        // value, 75.
        assertEquals(40, skills.getRequiredRebirthLevel("mining", 0));
        assertEquals(60, skills.getRequiredRebirthLevel("mining", 1));
        assertEquals(75, skills.getRequiredRebirthLevel("mining", 4), "past the highest number");

        write("config.yml", "rebirth-settings:\n  min-level-required: 30\n");
        start();
        assertEquals(30, plugin.getSkillManager().getRequiredRebirthLevel("combat", 2));

        // The minimum can also be set per skill. Farming is not listed, so it gets 50, the same
        // default as with no setting.
        write("config.yml", "rebirth-settings:\n  min-level-required:\n    mining: 35\n");
        start();
        assertEquals(35, plugin.getSkillManager().getRequiredRebirthLevel("mining", 0));
        assertEquals(50, plugin.getSkillManager().getRequiredRebirthLevel("farming", 0));
    }

    @Test
    void addXpAppliesTheRebirthBoostAndTheMaxLevelCap() throws Exception {
        write("config.yml", "xp-settings:\n  max-level: 3\n");
        start();
        Player steve = server.join("Steve");
        shown(steve);
        SkillManager skills = plugin.getSkillManager();

        skill(steve, "mining").setRebirths(2);
        // Two rebirths at 20% each: 10 × 1.4 = 14 XP.
        skills.addXp(steve, "mining", 10);
        assertEquals(14.0, skill(steve, "mining").getXp(), 1e-9);
        assertEquals("action bar: Mining Lv.1 [★★] | 14.0/100.0 XP", shown(steve));

        skills.addXp(steve, "combat", 100000);
        assertEquals(3, skill(steve, "combat").getLevel());
        // The cap stops at level 3 and drops the leftover XP instead of keeping it.
        assertEquals(0.0, skill(steve, "combat").getXp());
        assertTrue(shown(steve).contains("chat: LEVEL UP! Combat is now level 3."));
        skills.addXp(steve, "combat", 50);
        assertEquals(0.0, skill(steve, "combat").getXp());
        // At the cap, further XP is discarded and not even the action bar is shown.
        assertEquals("", shown(steve), "nothing shown at max level");

        skills.addXp(steve, "fishing", 30);
        assertEquals(30.0, skill(steve, "fishing").getXp());
        // Fishing has no menu slot but still gains XP, and savePlayer writes it for this one
        // player.
        skills.savePlayer(steve.getUniqueId());
        assertEquals(30.0, data().getDouble("players." + steve.getUniqueId() + ".fishing.xp", 0));
    }

    @Test
    void performRebirthRefusesBelowTheLevelAndAtFiveRebirths() throws Exception {
        start();
        Player steve = server.join("Steve");
        SkillManager skills = plugin.getSkillManager();
        skill(steve, "farming").setLevel(49);
        assertFalse(skills.performRebirth(steve, "farming"));
        // A refused rebirth changes nothing; a skill key the manager does not know is refused too.
        assertEquals(49, skill(steve, "farming").getLevel());

        skill(steve, "farming").setLevel(50);
        skill(steve, "farming").setRebirths(5);
        assertFalse(skills.performRebirth(steve, "farming"));
        assertEquals(50, skill(steve, "farming").getLevel());
        assertFalse(skills.performRebirth(steve, "unknown"));
    }
}
