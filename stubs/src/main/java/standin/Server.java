// The stand-in server: not a Minecraft server, only its part towards one plug-in. It loads the plug-in
// from its plugin.yml, enables and disables it, lets players join, leave, be made operator, type
// commands, chat, click and drag in menus, and runs the scheduler's ticks.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File root;
    private final World world = new World();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private Collection<String> commands = new ArrayList<>();
    private JavaPlugin plugin;

    /** root is the server's folder: the plug-in's data folder is plugins/NAME/ beneath it. */
    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    /** Loads the plug-in from a built jar. */
    public JavaPlugin loadJar(File jar) throws Exception {
        return load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
    }

    /** Reads plugin.yml through the loader, creates the main class, gives it its data folder and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("no plugin.yml");
            }
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        if (description.get("commands") instanceof Map<?, ?> declared) {
            commands = declared.keySet().stream().map(String::valueOf).toList();
        }
        plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
            .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name));
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
    }

    public Player join(String name) {
        Player player = new Player(name, world);
        players.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        player.setOnline(false);
        players.remove(player.getName().toLowerCase());
    }

    /** A command line typed without its "/"; a command that plugin.yml does not declare is unknown. */
    public void command(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        if (!commands.contains(words[0].toLowerCase())) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0],
            Arrays.copyOfRange(words, 1, words.length));
    }

    /** The chat event fires; unless a listener cancels it, every player sees the line. */
    public void chat(Player player, String text) {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            players.values().forEach(p -> p.show("chat: <" + player.getName() + "> " + text));
        }
    }

    /**
     * A click on a slot of the open menu; a slot at or past the menu's size is in the player's own
     * inventory below it. Unless cancelled, the item is picked up onto the cursor. Null when no
     * menu is open.
     */
    public InventoryClickEvent click(Player player, int slot) {
        Inventory top = player.getOpenInventory();
        if (top == null) {
            return null;
        }
        Inventory clicked = slot < top.getSize() ? top : player.getInventory();
        int index = slot < top.getSize() ? slot : slot - top.getSize();
        InventoryClickEvent event = new InventoryClickEvent(player, top, clicked, index);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            player.show("click cancelled");
        } else {
            ItemStack item = clicked.getItem(index);
            clicked.setItem(index, null);
            player.setItemOnCursor(item);
            player.show("click allowed");
        }
        return event;
    }

    /** A drag across the open menu. Null when no menu is open. */
    public InventoryDragEvent drag(Player player) {
        if (player.getOpenInventory() == null) {
            return null;
        }
        InventoryDragEvent event = new InventoryDragEvent(player, player.getOpenInventory());
        pluginManager.callEvent(event);
        player.show(event.isCancelled() ? "drag cancelled" : "drag allowed");
        return event;
    }

    /** Runs ticks until no task is left, at most 100. */
    public void tick() {
        for (int i = 0; i < 100 && scheduler.tick(); i++) {
            // each pass is one tick
        }
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
