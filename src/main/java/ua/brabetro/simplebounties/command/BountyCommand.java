/*
 * Handles /bounty and its tab completion, handing each sub-command to the BountyService. With no
 * argument a player gets the board. Targets are the players the server knows by name (online or
 * seen before); an unknown name reaches the service as null. remove and reload need
 * simplebounties.admin, and set and the board need a player.
 */
package ua.brabetro.simplebounties.command;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import ua.brabetro.simplebounties.SimpleBountiesPlugin;
import ua.brabetro.simplebounties.model.BountyModels;
import ua.brabetro.simplebounties.service.BountyService;
import ua.brabetro.simplebounties.util.MessageUtil;

public final class BountyCommand implements CommandExecutor, TabCompleter {

    private static final String ADMIN_PERMISSION = "simplebounties.admin";
    /**
     * Order counts: tab completion lists the allowed entries in this order, so a player without
     * admin rights who has typed nothing is offered "set check top".
     */
    private static final List<String> SUB_COMMANDS = List.of("set", "check", "top", "remove", "reload");

    private final SimpleBountiesPlugin plugin;
    private final BountyService bountyService;
    private final MessageUtil messages;

    public BountyCommand(SimpleBountiesPlugin plugin, BountyService bountyService, MessageUtil messages) {
        this.plugin = plugin;
        this.bountyService = bountyService;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /bounty opens page 1 of the board sorted by highest bounty; the console cannot
        // view it and gets players-only.
        if (args.length == 0) {
            if (sender instanceof Player player) {
                bountyService.openBountyGui(player, 1, BountyModels.SortMode.HIGHEST);
            } else {
                messages.send(sender, "players-only");
            }
            return true;
        }

        // Locale.ROOT makes "SET" match on any machine locale; only the sub-command is
        // lower-cased, while names and amounts go on as typed.
        String sub = args[0].toLowerCase(Locale.ROOT);
        // An unknown word gets usage before any permission check, so "fly" is answered with usage.
        if (!SUB_COMMANDS.contains(sub)) {
            messages.send(sender, "usage");
            return true;
        }
        if (!mayUse(sender, sub)) {
            // mayUse refuses set only to a non-player, and remove or reload only for a missing
            // permission, so the sub-command alone picks the message.
            messages.send(sender, sub.equals("set") ? "players-only" : "no-permission");
            return true;
        }
        // set takes a player and an amount, check and remove a player, top and reload nothing.
        int needed = switch (sub) {
            case "set" -> 3;
            case "check", "remove" -> 2;
            default -> 1;
        };
        // The count includes the sub-command itself: "set Bob" has 2 of 3 arguments and gets usage
        // before the service is reached.
        if (args.length < needed) {
            messages.send(sender, "usage");
            return true;
        }

        switch (sub) {
            // The cast holds because mayUse lets set through only for a Player; the amount stays a
            // string for the service to parse and check.
            case "set" -> bountyService.setBounty((Player) sender, Bukkit.getOfflinePlayerIfCached(args[1]), args[2]);
            case "check" -> bountyService.checkBounty(sender, Bukkit.getOfflinePlayerIfCached(args[1]));
            case "top" -> bountyService.sendTopHunters(sender);
            case "remove" -> bountyService.removeBounty(sender, Bukkit.getOfflinePlayerIfCached(args[1]));
            case "reload" -> {
                plugin.reloadPluginConfig();
                messages.send(sender, "reloaded");
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first argument offers the allowed sub-commands that start with what was typed,
        // ignoring case: "re" offers nothing to a non-admin and "remove reload" to an admin.
        if (args.length == 1) {
            return SUB_COMMANDS.stream()
                    .filter(sub -> mayUse(sender, sub) && startsWith(sub, args[0]))
                    .toList();
        }
        String sub = args[0].toLowerCase(Locale.ROOT);
        // Names are offered only for sub-commands that take a player, and only online names,
        // though onCommand also accepts players seen before.
        if (args.length == 2 && List.of("set", "check", "remove").contains(sub) && mayUse(sender, sub)) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> startsWith(name, args[1]))
                    .toList();
        }
        // An empty list rather than null, since Bukkit fills in online player names when a
        // completer returns null.
        return List.of();
    }

    /**
     * onCommand and onTabComplete share this check, so completion never offers a sub-command that
     * the command would refuse.
     */
    private static boolean mayUse(CommandSender sender, String sub) {
        return switch (sub) {
            case "set" -> sender instanceof Player;
            case "remove", "reload" -> sender.hasPermission(ADMIN_PERMISSION);
            default -> true;
        };
    }

    private static boolean startsWith(String candidate, String typed) {
        return candidate.toLowerCase(Locale.ROOT).startsWith(typed.toLowerCase(Locale.ROOT));
    }
}
