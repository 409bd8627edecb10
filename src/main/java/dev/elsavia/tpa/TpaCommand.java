// The player commands /tpa, /tpahere, /tpaccept, /tpdeny, /tpacancel and /tpatoggle, handed to TpaService.
package dev.elsavia.tpa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * One instance serves all six commands and tells them apart by the command's registered name, not
 * the typed label. The label only shapes the usage text.
 */
final class TpaCommand implements CommandExecutor, TabCompleter {
    private final TpaService service;

    TpaCommand(TpaService service) {
        this.service = service;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Applies to every command, toggle included, so the console always gets the players-only
        // message.
        if (!(sender instanceof Player)) {
            sender.sendMessage(service.messageText("players-only"));
            return true;
        }
        Player player = (Player) sender;
        String name = command.getName().toLowerCase(Locale.ROOT);
        // Only the first argument is read and extra words are ignored. For tpaccept and tpdeny a
        // missing name is passed on as null, leaving the choice to the service.
        String argument = args.length > 0 ? args[0] : null;
        if (name.equals("tpa") || name.equals("tpahere")) {
            if (argument == null) {
                player.sendMessage(service.messageText("usage", "usage", "/" + label + " <player>"));
                return true;
            }
            // Needs the whole name, without prefix matching; "bo" does not find "Bob".
            Player target = Bukkit.getPlayerExact(argument);
            if (target == null) {
                player.sendMessage(service.messageText("player-not-found", "player", argument));
                return true;
            }
            service.request(player, target, name.equals("tpa") ? TpaService.Type.TO_TARGET : TpaService.Type.TARGET_HERE);
        } else if (name.equals("tpaccept")) {
            service.accept(player, argument);
        } else if (name.equals("tpdeny")) {
            service.deny(player, argument);
        } else if (name.equals("tpacancel")) {
            service.cancel(player);
        } else if (name.equals("tpatoggle")) {
            service.toggle(player);
        }
        // Always true, so Bukkit never answers with the plugin.yml usage line. Every error reply
        // comes from the messages above.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument gets suggestions; "/tpa bob x" offers nothing.
        if (!(sender instanceof Player) || args.length != 1) return Collections.emptyList();
        String name = command.getName().toLowerCase(Locale.ROOT);
        if (name.equals("tpaccept") || name.equals("tpdeny")) return service.incomingNames((Player) sender, args[0]);
        if (!name.equals("tpa") && !name.equals("tpahere")) return Collections.emptyList();
        // Matching ignores case but keeps each name's own case: a prefix of "BO" offers "Bob" and
        // "bobby".
        String prefix = args[0].toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<String>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) names.add(online.getName());
        }
        return names;
    }
}
