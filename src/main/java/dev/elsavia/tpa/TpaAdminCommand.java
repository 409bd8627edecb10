/*
 * Runs the plugin's admin command and a chest-style settings menu, both of which edit the plugin
 * configuration. Command arguments are checked for permission and dispatched by their second word
 * to handlers that write a config path, persist it with saveConfigSnapshot, and usually call
 * service.reloadSettings so the service's getters report the new value. The menu is built by open
 * and recognised by its AdminHolder; clicks are mapped from fixed slot numbers to setting keys and
 * adjusted in steps. Slot numbers in open, onClick and keyForSlot must stay in agreement, and
 * reloading always reads the config before the service reloads from it.
 */
package dev.elsavia.tpa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One instance acts as command executor, tab completer and event listener, so the command handlers
 * and the menu click handlers share the same plugin and service references.
 */
final class TpaAdminCommand implements CommandExecutor, TabCompleter, Listener {
    /**
     * Used only to offer tab completions for "set"; set itself validates keys through pathFor, so
     * the two lists must be kept in step by hand.
     */
    private static final String[] SETTING_KEYS = {"tpa-lifetime", "tpahere-lifetime", "cooldown", "tpa-warmup", "tpahere-warmup", "max-incoming"};
    /**
     * Menu item keys accepted by "name" and "lore" and offered as completions; they form part of
     * the config path admin-menu.items.<key>.
     */
    private static final String[] ITEM_KEYS = {"tpa-lifetime", "tpahere-lifetime", "cooldown", "tpa-warmup", "tpahere-warmup", "cancel-on-move", "max-incoming", "reload", "help"};
    /**
     * Event names accepted by "sfx"; each becomes the config section sounds.<event>.
     */
    private static final String[] SFX_KEYS = {"request-sent", "request-received", "cooldown", "accepted", "denied", "movement-cancelled", "expired", "cancelled", "teleport-success"};

    private final ElsaViaTpaPlugin plugin;
    private final TpaService service;

    TpaAdminCommand(ElsaViaTpaPlugin plugin, TpaService service) {
        this.plugin = plugin;
        this.service = service;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("elsavia.tpa.admin")) {
            sender.sendMessage(color("&cYou do not have permission to configure ElsaViaTPA."));
            return true;
        }
        // The first argument must be "tpa" in any case; anything else only gets a hint.
        if (args.length == 0 || !args[0].equalsIgnoreCase("tpa")) {
            sender.sendMessage(color("&7Use &f/" + label + " tpa &7to configure ElsaViaTPA."));
            return true;
        }
        // A bare "tpa" or "tpa gui" opens the menu, which needs a Player because only players have
        // an inventory view.
        if (args.length == 1 || (args.length == 2 && args[1].equalsIgnoreCase("gui"))) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("Players only. Use /" + label + " tpa set <setting> <value> from console.");
                return true;
            }
            open((Player) sender);
            return true;
        }

        // Lower-casing with Locale.ROOT keeps matching case-insensitive without depending on the
        // server's default locale.
        String action = args[1].toLowerCase(Locale.ROOT);
        if (action.equals("set")) {
            return set(sender, label, args);
        }
        if (action.equals("toggle")) {
            return toggle(sender, label, args);
        }
        if (action.equals("sfx")) {
            return sfx(sender, label, args);
        }
        if (action.equals("message")) {
            return message(sender, label, args);
        }
        // Order matters: reloadConfig reads the file from disk first, so the following service
        // reloads see the fresh values rather than the old in-memory ones.
        if (action.equals("reload")) {
            plugin.reloadConfig();
            service.reloadSettings();
            service.reloadMessages();
            sender.sendMessage(color("&aElsaViaTPA configuration reloaded."));
            if (sender instanceof Player) open((Player) sender);
            return true;
        }
        if (action.equals("name")) {
            return setName(sender, label, args);
        }
        if (action.equals("lore")) {
            return setLore(sender, label, args);
        }
        if (action.equals("help")) {
            sendHelp(sender, label);
            return true;
        }
        // Unknown actions fall back to the help listing instead of an error.
        sendHelp(sender, label);
        return true;
    }

    /**
     * Requires exactly four words, so a value containing spaces is rejected. The value is a
     * non-negative long, then raised to a floor for some keys: "set tpa-lifetime 2" stores and
     * reports 5, "set max-incoming 0" stores 1.
     */
    private boolean set(CommandSender sender, String label, String[] args) {
        if (args.length != 4) {
            sender.sendMessage(color("&cUsage: /" + label + " tpa set <setting> <value>"));
            return true;
        }
        String key = args[2].toLowerCase(Locale.ROOT);
        long value;
        try {
            value = Long.parseLong(args[3]);
        } catch (NumberFormatException error) {
            sender.sendMessage(color("&cValue must be a whole number."));
            return true;
        }
        if (value < 0) {
            sender.sendMessage(color("&cValue cannot be negative."));
            return true;
        }
        if (key.equals("tpa-lifetime") || key.equals("tpahere-lifetime")) value = Math.max(5, value);
        if (key.equals("max-incoming")) value = Math.max(1, value);

        // pathFor returns null for any key it does not know, which is the only validation of the
        // setting name.
        String path = pathFor(key);
        if (path == null) {
            sender.sendMessage(color("&cUnknown setting. Use /" + label + " tpa help."));
            return true;
        }
        // Write, persist, then reload the service, so that the reopened menu reads the updated
        // value from the service getters.
        plugin.getConfig().set(path, value);
        plugin.saveConfigSnapshot();
        service.reloadSettings();
        sender.sendMessage(color("&aUpdated &f" + key + " &ato &f" + value + "&a."));
        if (sender instanceof Player) open((Player) sender);
        return true;
    }

    /**
     * Flips one boolean path. Only the two named keys are accepted; each selects its config path
     * and its pair of feedback messages.
     */
    private boolean toggle(CommandSender sender, String label, String[] args) {
        if (args.length != 3) {
            sender.sendMessage(color("&cUsage: /" + label + " tpa toggle <cancel-on-move|sounds>"));
            return true;
        }
        String key = args[2].toLowerCase(Locale.ROOT);
        String path;
        String enabledMessage;
        String disabledMessage;
        if (key.equals("cancel-on-move")) {
            path = "cancel-on-move";
            enabledMessage = "&aMove cancellation enabled.";
            disabledMessage = "&cMove cancellation disabled.";
        } else if (key.equals("sounds")) {
            path = "sounds.enabled";
            enabledMessage = "&aTPA sound effects enabled.";
            disabledMessage = "&cTPA sound effects disabled.";
        } else {
            sender.sendMessage(color("&cUsage: /" + label + " tpa toggle <cancel-on-move|sounds>"));
            return true;
        }
        // The default of true means a missing path counts as enabled, so the first toggle of an
        // absent sounds.enabled writes false.
        boolean next = !plugin.getConfig().getBoolean(path, true);
        plugin.getConfig().set(path, next);
        plugin.saveConfigSnapshot();
        service.reloadSettings();
        sender.sendMessage(color(next ? enabledMessage : disabledMessage));
        if (sender instanceof Player) open((Player) sender);
        return true;
    }

    /**
     * Three forms: with only an event, the current sound settings are shown; with "off", the event
     * is disabled; otherwise the sound is set, optionally followed by volume and pitch.
     */
    private boolean sfx(CommandSender sender, String label, String[] args) {
        if (args.length < 3 || !validSfxKey(args[2])) {
            sender.sendMessage(color("&cUsage: /" + label + " tpa sfx <event> [sound|off] [volume] [pitch]"));
            sender.sendMessage(color("&7Events: &f" + join(SFX_KEYS, 0)));
            return true;
        }
        String event = args[2].toLowerCase(Locale.ROOT);
        String base = "sounds." + event;
        if (args.length == 3) {
            // Defaults here are only for display: a missing section is shown as "default" at
            // volume 1.0 and pitch 1.0.
            boolean enabled = plugin.getConfig().getBoolean(base + ".enabled", true);
            String sound = plugin.getConfig().getString(base + ".sound", "default");
            double volume = plugin.getConfig().getDouble(base + ".volume", 1.0D);
            double pitch = plugin.getConfig().getDouble(base + ".pitch", 1.0D);
            sender.sendMessage(color("&e" + event + " &7-> &f" + (enabled ? sound : "OFF") + " &8(volume=" + volume + ", pitch=" + pitch + ")"));
            return true;
        }

        // "off" only clears the enabled flag and leaves the stored sound, volume and pitch, so a
        // later sound name re-enables the event with its old volume and pitch unless new ones are
        // given.
        if (args[3].equalsIgnoreCase("off")) {
            plugin.getConfig().set(base + ".enabled", false);
            plugin.saveConfigSnapshot();
            sender.sendMessage(color("&cDisabled SFX event &f" + event + "&c."));
            return true;
        }

        plugin.getConfig().set(base + ".enabled", true);
        // The sound name is upper-cased and stored as typed; nothing here checks it against the
        // platform's sound list.
        plugin.getConfig().set(base + ".sound", args[3].toUpperCase(Locale.ROOT));
        if (args.length >= 5) {
            Double volume = number(args[4]);
            // Volume is accepted from 0 to 10 inclusive and pitch from 0 to 2 inclusive; values
            // outside these ranges stop the command with a message.
            if (volume == null || volume < 0.0D || volume > 10.0D) {
                sender.sendMessage(color("&cVolume must be between 0 and 10."));
                return true;
            }
            plugin.getConfig().set(base + ".volume", volume);
        }
        if (args.length >= 6) {
            Double pitch = number(args[5]);
            if (pitch == null || pitch < 0.0D || pitch > 2.0D) {
                sender.sendMessage(color("&cPitch must be between 0 and 2."));
                return true;
            }
            plugin.getConfig().set(base + ".pitch", pitch);
        }
        plugin.saveConfigSnapshot();
        sender.sendMessage(color("&aUpdated SFX &f" + event + " &ato &f" + args[3].toUpperCase(Locale.ROOT) + "&a."));
        return true;
    }

    /**
     * Message keys come from the service, so the set of editable texts is defined there, not here.
     */
    private boolean message(CommandSender sender, String label, String[] args) {
        List<String> keys = service.messageKeys();
        if (args.length < 3) {
            sender.sendMessage(color("&cUsage: /" + label + " tpa message <key> [text...]"));
            sender.sendMessage(color("&7Reset: &f/" + label + " tpa message reset <key>"));
            sender.sendMessage(color("&7Keys: &f" + join(keys.toArray(new String[0]), 0)));
            return true;
        }
        // Reset needs exactly one key after "reset"; a false return from resetMessage is reported
        // as an unknown key.
        if (args[2].equalsIgnoreCase("reset")) {
            if (args.length != 4 || !service.resetMessage(args[3])) {
                sender.sendMessage(color("&cUnknown message key."));
                return true;
            }
            sender.sendMessage(color("&aReset message &f" + args[3] + "&a to default."));
            return true;
        }

        String key = args[2].toLowerCase(Locale.ROOT);
        if (!keys.contains(key)) {
            sender.sendMessage(color("&cUnknown message key."));
            return true;
        }
        // With no text given, the stored raw text is shown after &r, so its own colour codes
        // render rather than inheriting the prefix colour.
        if (args.length == 3) {
            sender.sendMessage(color("&e" + key + " &7-> &r" + service.messageRaw(key)));
            return true;
        }

        // Everything from the fourth word on is rejoined with single spaces, e.g. "message
        // accepted &aHi there" stores "&aHi there".
        String value = join(args, 3);
        if (!service.setMessage(key, value)) {
            sender.sendMessage(color("&cCould not update that message."));
            return true;
        }
        sender.sendMessage(color("&aUpdated message &f" + key + "&a."));
        return true;
    }

    /**
     * Stores the menu item name as raw text; colour codes and {value} are resolved only when the
     * menu is built.
     */
    private boolean setName(CommandSender sender, String label, String[] args) {
        if (args.length < 4 || !validItemKey(args[2])) {
            sender.sendMessage(color("&cUsage: /" + label + " tpa name <item> <text...>"));
            return true;
        }
        String text = join(args, 3);
        plugin.getConfig().set("admin-menu.items." + args[2].toLowerCase(Locale.ROOT) + ".name", text);
        plugin.saveConfigSnapshot();
        sender.sendMessage(color("&aMenu item name updated."));
        if (sender instanceof Player) open((Player) sender);
        return true;
    }

    /**
     * Sets one lore line of a menu item. Lines are numbered from 1 and limited to 20, and the text
     * is all words after the line number.
     */
    private boolean setLore(CommandSender sender, String label, String[] args) {
        if (args.length < 5 || !validItemKey(args[2])) {
            sender.sendMessage(color("&cUsage: /" + label + " tpa lore <item> <line> <text...>"));
            return true;
        }
        int line;
        try {
            line = Integer.parseInt(args[3]);
        } catch (NumberFormatException error) {
            sender.sendMessage(color("&cLore line must be a number starting from 1."));
            return true;
        }
        if (line < 1 || line > 20) {
            sender.sendMessage(color("&cLore line must be between 1 and 20."));
            return true;
        }

        String key = args[2].toLowerCase(Locale.ROOT);
        String path = "admin-menu.items." + key + ".lore";
        // Copied into a new list so it can be padded and edited before being written back.
        List<String> lore = new ArrayList<String>(plugin.getConfig().getStringList(path));
        // Pad with empty lines so the requested line index exists
        while (lore.size() < line) lore.add("");
        lore.set(line - 1, join(args, 4));
        plugin.getConfig().set(path, lore);
        plugin.saveConfigSnapshot();
        sender.sendMessage(color("&aMenu lore updated for &f" + key + "&a line &f" + line + "&a."));
        if (sender instanceof Player) open((Player) sender);
        return true;
    }

    /**
     * A new holder is made for every open so the click handler can tell this menu apart from any
     * other inventory by the holder's type.
     */
    private void open(Player player) {
        AdminHolder holder = new AdminHolder();
        // 45 slots give five rows of nine; the fixed slot numbers below must lie inside this size
        // and match keyForSlot and onClick.
        Inventory inventory = Bukkit.createInventory(holder, 45, color(plugin.getConfig().getString("admin-menu.title", "&8ElsaViaTPA Settings")));
        // The holder gets its inventory only after creation, because createInventory needs the
        // holder first.
        holder.inventory = inventory;
        inventory.setItem(10, settingItem("tpa-lifetime", "PAPER", service.tpaLifetimeSeconds()));
        inventory.setItem(11, settingItem("tpahere-lifetime", "PAPER", service.tpaHereLifetimeSeconds()));
        inventory.setItem(13, settingItem("cooldown", "REDSTONE", service.cooldownSeconds()));
        inventory.setItem(15, settingItem("tpa-warmup", "ENDER_PEARL", service.tpaWarmupSeconds()));
        inventory.setItem(16, settingItem("tpahere-warmup", "ENDER_PEARL", service.tpaHereWarmupSeconds()));
        inventory.setItem(29, toggleItem("cancel-on-move", service.cancelOnMove(), "LEVER"));
        inventory.setItem(31, settingItem("max-incoming", "CHEST", service.maxIncoming()));
        inventory.setItem(33, menuItem("reload", "BOOK", ""));
        inventory.setItem(40, menuItem("help", "BOOK", ""));
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof AdminHolder)) return;
        // Cancelling comes before the player and permission checks, so no one can take or place
        // items in the menu, even without permission.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        if (!player.hasPermission("elsavia.tpa.admin")) return;
        int slot = event.getRawSlot();
        // Raw slots at or beyond the menu size belong to the player's own inventory, and negative
        // ones to clicks outside the window; both are ignored.
        if (slot < 0 || slot >= event.getInventory().getSize()) return;
        if (slot == 29) {
            // The new value is the opposite of the service's current setting, not of the raw
            // config entry.
            plugin.getConfig().set("cancel-on-move", !service.cancelOnMove());
            saveAndRefresh(player);
            return;
        }
        if (slot == 33) {
            plugin.reloadConfig();
            service.reloadSettings();
            service.reloadMessages();
            open(player);
            player.sendMessage(color("&aElsaViaTPA configuration reloaded."));
            return;
        }
        if (slot == 40) {
            player.closeInventory();
            // The event carries no command label, so the help lines use "elsavia" as the label.
            sendHelp(player, "elsavia");
            return;
        }
        String key = keyForSlot(slot);
        if (key == null) return;
        // Left click raises, right click lowers; shift changes the step from 1 to 5
        long current = currentValue(key);
        long step = event.isShiftClick() ? 5L : 1L;
        boolean decrease = event.isRightClick();
        long next = decrease ? current - step : current + step;
        // These floors match those applied by set, so the menu and the command keep the same
        // minimums.
        if (key.equals("tpa-lifetime") || key.equals("tpahere-lifetime")) next = Math.max(5L, next);
        else if (key.equals("max-incoming")) next = Math.max(1L, next);
        else next = Math.max(0L, next);
        plugin.getConfig().set(pathFor(key), next);
        saveAndRefresh(player);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags are cancelled too, since a drag across slots is a separate event from a click.
        if (event.getInventory().getHolder() instanceof AdminHolder) event.setCancelled(true);
    }

    /**
     * Persists, reloads the service and reopens the menu so the item lore shows the new value.
     */
    private void saveAndRefresh(Player player) {
        plugin.saveConfigSnapshot();
        service.reloadSettings();
        open(player);
    }

    /**
     * The number is shown through the {value} placeholder of the item's name and lore.
     */
    private ItemStack settingItem(String key, String material, long value) {
        return menuItem(key, material, String.valueOf(value));
    }

    private ItemStack toggleItem(String key, boolean enabled, String material) {
        return menuItem(key, material, enabled ? "Enabled" : "Disabled");
    }

    /**
     * Builds one menu item: the material is looked up by name and falls back to STONE if unknown.
     * Name and lore come from admin-menu.items.<key> or the built-in defaults, with {value} filled
     * in before colour codes are translated.
     */
    private ItemStack menuItem(String key, String materialName, String value) {
        Material material = Material.matchMaterial(materialName);
        if (material == null) material = Material.STONE;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Some materials, such as air, have no item meta; the item is then returned without a name
        // or lore.
        if (meta == null) return item;

        String base = "admin-menu.items." + key;
        String name = plugin.getConfig().getString(base + ".name", defaultName(key));
        meta.setDisplayName(color(replace(name, value)));
        List<String> configured = plugin.getConfig().getStringList(base + ".lore");
        // An empty configured lore list falls back to the defaults, so lore cannot be cleared to
        // nothing through the config.
        if (configured.isEmpty()) configured = defaultLore(key);
        List<String> lore = new ArrayList<String>();
        for (String line : configured) lore.add(color(replace(line, value)));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Null text becomes empty and a null value inserts nothing, so a missing config entry never
     * throws here.
     */
    private static String replace(String text, String value) {
        return (text == null ? "" : text).replace("{value}", value == null ? "" : value);
    }

    /**
     * Any key not matched, including "help", gets the help item's title.
     */
    private static String defaultName(String key) {
        if (key.equals("tpa-lifetime")) return "&e/tpa Request Lifetime";
        if (key.equals("tpahere-lifetime")) return "&e/tpahere Request Lifetime";
        if (key.equals("cooldown")) return "&eRequest Cooldown";
        if (key.equals("tpa-warmup")) return "&e/tpa Warmup";
        if (key.equals("tpahere-warmup")) return "&e/tpahere Warmup";
        if (key.equals("cancel-on-move")) return "&eCancel On Move";
        if (key.equals("max-incoming")) return "&eMax Incoming Requests";
        if (key.equals("reload")) return "&aReload Config";
        return "&bCommands / Text Editing";
    }

    /**
     * Setting items share the last list, which explains the click controls handled in onClick.
     */
    private static List<String> defaultLore(String key) {
        if (key.equals("reload")) {
            return Arrays.asList("&7Reload config.yml from disk.", "", "&eClick to reload");
        }
        if (key.equals("help")) {
            return Arrays.asList("&7Exact values:", "&f/elsavia tpa set ...", "", "&7Edit item text:", "&f/elsavia tpa name/lore ...");
        }
        if (key.equals("cancel-on-move")) {
            return Arrays.asList("&7Current: &f{value}", "", "&eClick to toggle");
        }
        return Arrays.asList("&7Current: &f{value}", "", "&eLeft click: &f+1", "&eRight click: &f-1", "&eShift + click: &f+/-5");
    }

    /**
     * Returns the service's live value for a numeric setting; 0 for any other key, although
     * onClick only passes keys from keyForSlot.
     */
    private long currentValue(String key) {
        if (key.equals("tpa-lifetime")) return service.tpaLifetimeSeconds();
        if (key.equals("tpahere-lifetime")) return service.tpaHereLifetimeSeconds();
        if (key.equals("cooldown")) return service.cooldownSeconds();
        if (key.equals("tpa-warmup")) return service.tpaWarmupSeconds();
        if (key.equals("tpahere-warmup")) return service.tpaHereWarmupSeconds();
        if (key.equals("max-incoming")) return service.maxIncoming();
        return 0L;
    }

    /**
     * Only numeric setting slots are mapped; the toggle, reload and help slots are handled earlier
     * in onClick, and all other slots return null.
     */
    private static String keyForSlot(int slot) {
        if (slot == 10) return "tpa-lifetime";
        if (slot == 11) return "tpahere-lifetime";
        if (slot == 13) return "cooldown";
        if (slot == 15) return "tpa-warmup";
        if (slot == 16) return "tpahere-warmup";
        if (slot == 31) return "max-incoming";
        return null;
    }

    /**
     * Maps short setting keys to their config paths. The null return for unknown keys is what set
     * relies on to reject them.
     */
    private static String pathFor(String key) {
        if (key.equals("tpa-lifetime")) return "tpa-request-lifetime-seconds";
        if (key.equals("tpahere-lifetime")) return "tpahere-request-lifetime-seconds";
        if (key.equals("cooldown")) return "request-cooldown-seconds";
        if (key.equals("tpa-warmup")) return "tpa-teleport-warmup-seconds";
        if (key.equals("tpahere-warmup")) return "tpahere-teleport-warmup-seconds";
        if (key.equals("max-incoming")) return "max-incoming-requests";
        return null;
    }

    /**
     * Matching ignores case; callers lower-case the key themselves before building config paths.
     */
    private static boolean validItemKey(String key) {
        for (String candidate : ITEM_KEYS) if (candidate.equalsIgnoreCase(key)) return true;
        return false;
    }

    private static boolean validSfxKey(String key) {
        for (String candidate : SFX_KEYS) if (candidate.equalsIgnoreCase(key)) return true;
        return false;
    }

    /**
     * Returns null instead of throwing, so callers can report a bad number with their own message.
     */
    private static Double number(String raw) {
        try {
            return Double.valueOf(raw);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private void sendHelp(CommandSender sender, String label) {
        sender.sendMessage(color("&eElsaViaTPA Admin"));
        sender.sendMessage(color("&f/" + label + " tpa &7- open settings GUI"));
        sender.sendMessage(color("&f/" + label + " tpa set <setting> <value>"));
        sender.sendMessage(color("&7Settings: &ftpa-lifetime, tpahere-lifetime, cooldown, tpa-warmup, tpahere-warmup, max-incoming"));
        sender.sendMessage(color("&f/" + label + " tpa toggle <cancel-on-move|sounds>"));
        sender.sendMessage(color("&f/" + label + " tpa sfx <event> [sound|off] [volume] [pitch]"));
        sender.sendMessage(color("&f/" + label + " tpa message <key> [text...]"));
        sender.sendMessage(color("&f/" + label + " tpa message reset <key>"));
        sender.sendMessage(color("&f/" + label + " tpa reload"));
        sender.sendMessage(color("&f/" + label + " tpa name <item> <text...>"));
        sender.sendMessage(color("&f/" + label + " tpa lore <item> <line> <text...>"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("elsavia.tpa.admin")) return Collections.emptyList();
        if (args.length == 1) return complete(args[0], Arrays.asList("tpa"));
        if (!args[0].equalsIgnoreCase("tpa")) return Collections.emptyList();
        if (args.length == 2) return complete(args[1], Arrays.asList("gui", "set", "toggle", "sfx", "message", "reload", "name", "lore", "help"));
        if (args.length == 3 && args[1].equalsIgnoreCase("set")) return complete(args[2], Arrays.asList(SETTING_KEYS));
        if (args.length == 3 && args[1].equalsIgnoreCase("sfx")) return complete(args[2], Arrays.asList(SFX_KEYS));
        if (args.length == 4 && args[1].equalsIgnoreCase("sfx")) return complete(args[3], Arrays.asList("off"));
        // "reset" is offered alongside the message keys because both are valid as the third word.
        if (args.length == 3 && args[1].equalsIgnoreCase("message")) {
            List<String> values = new ArrayList<String>();
            values.add("reset");
            values.addAll(service.messageKeys());
            return complete(args[2], values);
        }
        if (args.length == 4 && args[1].equalsIgnoreCase("message") && args[2].equalsIgnoreCase("reset")) {
            return complete(args[3], service.messageKeys());
        }
        if (args.length == 3 && args[1].equalsIgnoreCase("toggle")) return complete(args[2], Arrays.asList("cancel-on-move", "sounds"));
        if (args.length == 3 && (args[1].equalsIgnoreCase("name") || args[1].equalsIgnoreCase("lore"))) return complete(args[2], Arrays.asList(ITEM_KEYS));
        return Collections.emptyList();
    }

    /**
     * Keeps values whose lower-cased form starts with the lower-cased prefix, in the given order
     * and original case; an empty or null prefix keeps all of them.
     */
    private static List<String> complete(String prefix, List<String> values) {
        String lower = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<String>();
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(lower)) result.add(value);
        }
        return result;
    }

    /**
     * A space is added only between words, so a start index at or past the end yields an empty
     * string.
     */
    private static String join(String[] args, int start) {
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < args.length; i++) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(args[i]);
        }
        return builder.toString();
    }

    /**
     * Null becomes an empty string, and '&' codes are turned into chat colour codes.
     */
    private static String color(String value) {
        return ChatColor.translateAlternateColorCodes('&', value == null ? "" : value);
    }

    /** Marks inventories opened as the admin settings menu. */
    private static final class AdminHolder implements InventoryHolder {
        /**
         * Set by open right after the inventory is created; it is null before that.
         */
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
