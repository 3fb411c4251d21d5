// The stand-in server's console: loads the built plug-in jar, enables it, and lets a person act as
// players, one line at a time. After each line it runs the ticks and prints what each player was shown.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Reads lines from standard input until input ends or a line is "stop", and hands each non-blank
 * line to handle, which calls the Server. After each line it runs the scheduler's ticks and prints
 * what each online player was shown. When a player's menu has opened or closed since the last
 * line, it also prints the menu's slots, skipping empty slots and glass panes without a name. §
 * colour codes are dropped from all printed text.
 */
public final class Console {

    private static final String HELP = "Lines: join NAME | quit NAME | op NAME | /COMMAND (as the console) | "
        + "NAME /COMMAND | NAME click SLOT | NAME drag | NAME say TEXT | stop";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("Usage: Console PLUGIN.jar");
            return;
        }
        Server server = new Server(new File("."));
        CommandSender console = message -> System.out.println("[console] chat: " + plain(message));
        server.loadJar(new File(args[0]));
        System.out.println("Plug-in enabled from " + args[0] + ". " + HELP);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            line = line.trim();
            if (!line.isEmpty()) {
                handle(server, console, line);
                server.tick();
                for (Player player : server.getOnlinePlayers()) {
                    print(player);
                }
            }
        }
        server.stop();
        System.out.println("Plug-in disabled; server stopped.");
    }

    private static void handle(Server server, CommandSender console, String line) {
        if (line.startsWith("/")) {
            server.command(console, line.substring(1));
            return;
        }
        String[] words = line.split("\\s+", 3);
        if (words.length == 2 && words[0].equals("join")) {
            server.join(words[1]);
            return;
        }
        Player player = server.getPlayerExact(words.length == 2 && List.of("quit", "op").contains(words[0])
            ? words[1] : words[0]);
        if (words.length < 2) {
            System.out.println("Not understood: " + line + ". " + HELP);
        } else if (player == null) {
            System.out.println("Not online: " + line);
        } else if (words[0].equals("quit")) {
            server.quit(player);
        } else if (words[0].equals("op")) {
            player.setOp(true);
        } else if (words[1].startsWith("/")) {
            server.command(player, line.substring(line.indexOf('/') + 1));
        } else if (words.length == 3 && words[1].equals("say")) {
            server.chat(player, words[2]);
        } else if (words.length == 2 && words[1].equals("drag")) {
            if (server.drag(player) == null) {
                System.out.println(player.getName() + " has no menu open.");
            }
        } else if (words.length == 3 && words[1].equals("click") && words[2].matches("\\d{1,4}")) {
            if (server.click(player, Integer.parseInt(words[2])) == null) {
                System.out.println(player.getName() + " has no menu open.");
            }
        } else {
            System.out.println("Not understood: " + line + ". " + HELP);
        }
    }

    private static void print(Player player) {
        String tag = "[" + player.getName() + "] ";
        for (String shown : player.takeShown()) {
            System.out.println(tag + plain(shown));
        }
        if (!player.takeMenuChanged()) {
            return;
        }
        Inventory menu = player.getOpenInventory();
        if (menu == null) {
            System.out.println(tag + "menu closed");
            return;
        }
        System.out.println(tag + "menu open: " + plain(menu.getTitle()));
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            String name = plain(meta.displayName());
            if (item.getType().name().endsWith("GLASS_PANE") && name.isBlank()) {
                continue;
            }
            List<String> lore = new ArrayList<>();
            if (meta.lore() != null) {
                meta.lore().forEach(l -> lore.add(plain(l)));
            }
            System.out.println("  slot " + slot + ": " + item.getType() + " \"" + name + "\""
                + (lore.isEmpty() ? "" : " | " + String.join(" | ", lore)));
        }
    }

    private static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Drops § colour codes, including each part of the §x§R§R§G§G§B§B hex form. */
    private static String plain(String text) {
        return text.replaceAll("§.", "");
    }
}
