// Stand-in of the Paper server API: an online player. It records what it is shown, so the stand-in
// server's console and the tests can read it.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements OfflinePlayer, CommandSender {

    private final String name;
    private final UUID uuid;
    private final World world;
    /** The player's own inventory, below any menu it has open. */
    private final Inventory inventory = new Inventory(null, 36, Component.text("Inventory"));
    private final List<String> shown = new ArrayList<>();
    private boolean op;
    private boolean online = true;
    private Inventory openInventory;
    private boolean menuChanged;
    private ItemStack cursor;
    private Component playerListName;

    public Player(String name, World world) {
        this.name = name;
        // The same name always gets the same id, as on a server in offline mode.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.world = world;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Every permission is granted to operators alone, as plugin.yml's "default: op" asks. */
    public boolean hasPermission(String permission) {
        return op;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        menuChanged = true;
    }

    public void closeInventory() {
        openInventory = null;
        menuChanged = true;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Whether a menu was opened or closed since the last call. */
    public boolean takeMenuChanged() {
        boolean changed = menuChanged;
        menuChanged = false;
        return changed;
    }

    @Override
    public void sendMessage(String message) {
        show("chat: " + message);
    }

    public void sendActionBar(Component message) {
        show("action bar: " + LegacyComponentSerializer.legacySection().serialize(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound: " + sound + " pitch " + pitch);
    }

    public Location getLocation() {
        return new Location(0, 64, 0);
    }

    public World getWorld() {
        return world;
    }

    public Component displayName() {
        return Component.text(name);
    }

    public void playerListName(Component listName) {
        playerListName = listName;
        show("tab list name: " + LegacyComponentSerializer.legacySection().serialize(listName));
    }

    public Component playerListName() {
        return playerListName;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void updateInventory() {
        // The stand-in has no client to resend the inventory to.
    }

    /** Records one thing this player was shown, with its § colour codes. */
    public void show(String line) {
        shown.add(line);
    }

    /** What this player was shown since the last call. */
    public List<String> takeShown() {
        List<String> lines = new ArrayList<>(shown);
        shown.clear();
        return lines;
    }
}
