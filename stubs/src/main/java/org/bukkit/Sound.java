// Stand-in of the Paper server API: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO, UI_TOAST_CHALLENGE_COMPLETE
}
