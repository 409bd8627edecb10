/*
 * Keeps teleport requests between online players in memory and carries each accepted one through
 * an optional warmup to the actual teleport. request() checks self-requests, the recipient's
 * toggle and the sender's cooldown, then records the request in both incoming (per recipient) and
 * outgoing (per sender) and schedules expire(). accept() and deny() go through take(); accept()
 * then runs beginTeleport, beginTeleportOwned and finishTeleport, while onMove and onQuit cancel
 * warmups and requests. All shared maps are guarded by the service's monitor, and chat and sound
 * output is routed through PlatformScheduler's entity tasks when isFolia() is true. Players who
 * opt out are persisted as UUID strings in toggles.yml.
 */
package dev.elsavia.tpa;

import dev.elsavia.common.PlatformScheduler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

final class TpaService implements Listener {

    /**
     * TO_TARGET moves the sender to the recipient; TARGET_HERE moves the recipient to the sender,
     * as chosen in accept().
     */
    enum Type {
        TO_TARGET,
        TARGET_HERE
    }

    private final ElsaViaTpaPlugin plugin;
    private final PlatformScheduler scheduler;
    private final TpaSounds sounds;
    private final TpaMessages messages;
    /**
     * Recipient UUID to its pending requests keyed by sender UUID, in insertion order, so the
     * first entry is the oldest and the last the newest; emptied inner maps are removed.
     */
    private final Map<UUID, LinkedHashMap<UUID, Request>> incoming = new LinkedHashMap<UUID, LinkedHashMap<UUID, Request>>();
    /**
     * Sender UUID to that sender's single live request; request() drops the previous one, so a
     * sender never has two entries here.
     */
    private final Map<UUID, Request> outgoing = new LinkedHashMap<UUID, Request>();
    /**
     * Absolute epoch millis before which the sender may not send again; entries are overwritten,
     * never removed.
     */
    private final Map<UUID, Long> cooldownUntil = new LinkedHashMap<UUID, Long>();
    /**
     * Mover UUID to the warmup task that will teleport them; at most one per mover because
     * beginTeleportOwned cancels any earlier one first.
     */
    private final Map<UUID, PendingTeleport> pendingTeleports = new LinkedHashMap<UUID, PendingTeleport>();
    private final List<UUID> disabled = new ArrayList<UUID>();
    private final File togglesFile;
    private final YamlConfiguration toggles;

    private long tpaLifetimeMillis;
    private long tpaHereLifetimeMillis;
    private long cooldownMillis;
    private long tpaWarmupTicks;
    private long tpaHereWarmupTicks;
    private boolean cancelOnMove;
    private int maxIncoming;

    /**
     * Settings are read before toggles.yml is loaded; UUID strings that fail to parse are skipped,
     * so a bad line only loses that entry.
     */
    TpaService(ElsaViaTpaPlugin plugin) {
        this.plugin = plugin;
        scheduler = new PlatformScheduler(plugin);
        sounds = new TpaSounds(plugin);
        messages = new TpaMessages(plugin);
        reloadSettings();
        togglesFile = new File(plugin.getDataFolder(), "toggles.yml");
        toggles = YamlConfiguration.loadConfiguration(togglesFile);
        for (String raw : toggles.getStringList("disabled")) {
            try {
                disabled.add(UUID.fromString(raw));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Legacy keys serve as defaults for the per-type keys, so a config with only
     * request-lifetime-seconds: 30 gives both lifetimes 30000 ms. Clamps apply after the lookup: a
     * lifetime of 2 becomes 5 s (5000 ms), and a warmup of 3 s becomes 60 ticks at 20 ticks per
     * second.
     */
    synchronized void reloadSettings() {
        long legacyLifetime = Math.max(5, plugin.getConfig().getLong("request-lifetime-seconds", 60));
        long legacyWarmup = Math.max(0, plugin.getConfig().getLong("teleport-warmup-seconds", 3));
        tpaLifetimeMillis = Math.max(5, plugin.getConfig().getLong("tpa-request-lifetime-seconds", legacyLifetime)) * 1000L;
        tpaHereLifetimeMillis = Math.max(5, plugin.getConfig().getLong("tpahere-request-lifetime-seconds", legacyLifetime)) * 1000L;
        cooldownMillis = Math.max(0, plugin.getConfig().getLong("request-cooldown-seconds", 15)) * 1000L;
        tpaWarmupTicks = Math.max(0, plugin.getConfig().getLong("tpa-teleport-warmup-seconds", legacyWarmup)) * 20L;
        tpaHereWarmupTicks = Math.max(0, plugin.getConfig().getLong("tpahere-teleport-warmup-seconds", legacyWarmup)) * 20L;
        cancelOnMove = plugin.getConfig().getBoolean("cancel-on-move", true);
        maxIncoming = Math.max(1, plugin.getConfig().getInt("max-incoming-requests", 10));
    }

    /**
     * Integer division back to whole seconds, e.g. 90000 ms gives 90.
     */
    synchronized long tpaLifetimeSeconds() {
        return tpaLifetimeMillis / 1000L;
    }

    synchronized long tpaHereLifetimeSeconds() {
        return tpaHereLifetimeMillis / 1000L;
    }

    synchronized long cooldownSeconds() {
        return cooldownMillis / 1000L;
    }

    /**
     * Ticks back to seconds at 20 per second, e.g. 60 ticks gives 3.
     */
    synchronized long tpaWarmupSeconds() {
        return tpaWarmupTicks / 20L;
    }

    synchronized long tpaHereWarmupSeconds() {
        return tpaHereWarmupTicks / 20L;
    }

    synchronized boolean cancelOnMove() {
        return cancelOnMove;
    }

    synchronized int maxIncoming() {
        return maxIncoming;
    }

    synchronized List<String> messageKeys() {
        return messages.keys();
    }

    synchronized String messageRaw(String key) {
        return messages.raw(key);
    }

    synchronized String messageText(String key, String... replacements) {
        return messages.text(key, replacements);
    }

    synchronized boolean setMessage(String key, String value) {
        return messages.set(key, value);
    }

    synchronized boolean resetMessage(String key) {
        return messages.reset(key);
    }

    synchronized void reloadMessages() {
        messages.load();
    }

    /**
     * Rejections return early without touching any state or the cooldown; only a request that is
     * actually stored starts a new cooldown.
     */
    synchronized void request(Player sender, Player recipient, Type type) {
        if (sender.getUniqueId().equals(recipient.getUniqueId())) {
            sender.sendMessage(messages.text("self-request"));
            return;
        }
        if (disabled.contains(recipient.getUniqueId()) && !sender.hasPermission("elsavia.tpa.bypass-toggle")) {
            sender.sendMessage(messages.text("not-accepting", "player", recipient.getName()));
            return;
        }
        long now = System.currentTimeMillis();
        Long until = cooldownUntil.get(sender.getUniqueId());
        if (until != null && until > now && !sender.hasPermission("elsavia.tpa.bypass-cooldown")) {
            // Rounds the remaining time up to whole seconds: 1500 ms left gives (1500 + 999) /
            // 1000 = 2.
            long seconds = Math.max(1L, (until - now + 999L) / 1000L);
            sender.sendMessage(messages.text("cooldown", "seconds", String.valueOf(seconds)));
            playFeedback(sender, Feedback.COOLDOWN);
            return;
        }

        // Replacing an earlier request removes it from its old recipient too; its expiry timer
        // still fires later but finds nothing, because removeIncoming checks object identity.
        Request old = outgoing.remove(sender.getUniqueId());
        if (old != null) {
            removeIncoming(old);
        }
        long lifetimeMillis = type == Type.TARGET_HERE ? tpaHereLifetimeMillis : tpaLifetimeMillis;
        final Request request = new Request(
                sender.getUniqueId(),
                sender.getName(),
                recipient.getUniqueId(),
                recipient.getName(),
                type,
                now + lifetimeMillis
        );

        LinkedHashMap<UUID, Request> requests = incoming.get(recipient.getUniqueId());
        if (requests == null) {
            requests = new LinkedHashMap<UUID, Request>();
            incoming.put(recipient.getUniqueId(), requests);
        }
        // Removing before putting moves a repeat sender to the end; a plain put on an existing key
        // would keep the old position and make the newer request look older to eviction and
        // take().
        requests.remove(sender.getUniqueId());
        requests.put(sender.getUniqueId(), request);
        // Drop the oldest requests once the recipient's limit is exceeded.
        while (requests.size() > maxIncoming) {
            Iterator<Map.Entry<UUID, Request>> iterator = requests.entrySet().iterator();
            if (!iterator.hasNext()) {
                break;
            }
            Request removed = iterator.next().getValue();
            iterator.remove();
            outgoing.remove(removed.senderId);
            Player removedSender = Bukkit.getPlayer(removed.senderId);
            if (removedSender != null) {
                sendMessage(removedSender, messages.text("request-replaced"));
            }
        }
        // Stored in outgoing only after eviction, so an evicted older request never removes this
        // new one.
        outgoing.put(sender.getUniqueId(), request);
        cooldownUntil.put(sender.getUniqueId(), now + cooldownMillis);

        sender.sendMessage(messages.text("request-sent", "player", recipient.getName()));
        playFeedback(sender, Feedback.REQUEST_SENT);
        sendClickableRequest(recipient, request);
        // Milliseconds to ticks.
        long delay = Math.max(1L, lifetimeMillis / 50L);
        scheduler.runGlobalDelayed(new Runnable() {
            @Override
            public void run() {
                expire(request);
            }
        }, delay);
    }

    /**
     * take() has already removed the request and sent any error, so an offline sender leaves the
     * request consumed.
     */
    synchronized void accept(Player recipient, String senderName) {
        Request request = take(recipient, senderName);
        if (request == null) {
            return;
        }
        Player sender = Bukkit.getPlayer(request.senderId);
        if (sender == null || !sender.isOnline()) {
            recipient.sendMessage(messages.text("player-offline"));
            return;
        }

        // The mover is teleported to the anchor's position, so the request type only decides who
        // travels.
        Player mover;
        Player anchor;
        if (request.type == Type.TO_TARGET) {
            mover = sender;
            anchor = recipient;
        } else {
            mover = recipient;
            anchor = sender;
        }
        recipient.sendMessage(messages.text("accepted-recipient"));
        sendMessage(sender, messages.text("accepted-sender", "player", recipient.getName()));
        playFeedback(recipient, Feedback.ACCEPTED);
        playFeedback(sender, Feedback.ACCEPTED);
        beginTeleport(mover, anchor, request.type);
    }

    /**
     * The sender is notified only while still online; take() has already removed the request from
     * both maps.
     */
    synchronized void deny(Player recipient, String senderName) {
        Request request = take(recipient, senderName);
        if (request == null) {
            return;
        }
        recipient.sendMessage(messages.text("denied-recipient"));
        playFeedback(recipient, Feedback.DENIED);
        Player sender = Bukkit.getPlayer(request.senderId);
        if (sender != null) {
            sendMessage(sender, messages.text("denied-sender", "player", recipient.getName()));
            playFeedback(sender, Feedback.DENIED);
        }
    }

    /**
     * Reports no-outgoing as well when the stored request is no longer in the recipient's map,
     * after it has been removed from outgoing anyway.
     */
    synchronized void cancel(Player sender) {
        Request request = outgoing.remove(sender.getUniqueId());
        if (request == null || !removeIncoming(request)) {
            sender.sendMessage(messages.text("no-outgoing"));
            return;
        }
        sender.sendMessage(messages.text("cancelled-sender"));
        playFeedback(sender, Feedback.CANCELLED);
        Player recipient = Bukkit.getPlayer(request.recipientId);
        if (recipient != null) {
            sendMessage(recipient, messages.text("cancelled-recipient", "player", sender.getName()));
            playFeedback(recipient, Feedback.CANCELLED);
        }
    }

    /**
     * Removal succeeding means the player was opted out, so the same command flips between the two
     * states and is written to disk each time.
     */
    synchronized void toggle(Player player) {
        UUID id = player.getUniqueId();
        if (disabled.remove(id)) {
            player.sendMessage(messages.text("requests-enabled"));
        } else {
            disabled.add(id);
            player.sendMessage(messages.text("requests-disabled"));
        }
        saveToggles();
    }

    /**
     * Used for name completion: filters case-insensitively by prefix (null acts as an empty
     * prefix) and hides requests already past expiresAt whose timer has not yet run.
     */
    synchronized List<String> incomingNames(Player recipient, String prefix) {
        List<String> result = new ArrayList<String>();
        LinkedHashMap<UUID, Request> requests = incoming.get(recipient.getUniqueId());
        if (requests == null) {
            return result;
        }
        String lower = prefix == null ? "" : prefix.toLowerCase();
        for (Request request : requests.values()) {
            if (request.senderName.toLowerCase().startsWith(lower) && request.expiresAt >= System.currentTimeMillis()) {
                result.add(request.senderName);
            }
        }
        return result;
    }

    /**
     * Selects by exact case-insensitive sender name, or the last-inserted request when the name is
     * null or blank. The chosen request leaves both maps even when expired, so an expired pick is
     * consumed and answered with expired-on-accept instead of being returned.
     */
    private synchronized Request take(Player recipient, String senderName) {
        LinkedHashMap<UUID, Request> requests = incoming.get(recipient.getUniqueId());
        if (requests == null || requests.isEmpty()) {
            recipient.sendMessage(messages.text("no-pending"));
            return null;
        }
        Request selected = null;
        if (senderName == null || senderName.trim().isEmpty()) {
            // Without a name, the most recent request is chosen.
            for (Request request : requests.values()) {
                selected = request;
            }
        } else {
            for (Request request : requests.values()) {
                if (request.senderName.equalsIgnoreCase(senderName)) {
                    selected = request;
                    break;
                }
            }
        }
        if (selected == null) {
            recipient.sendMessage(messages.text("no-request-from"));
            return null;
        }
        requests.remove(selected.senderId);
        if (requests.isEmpty()) {
            incoming.remove(recipient.getUniqueId());
        }
        outgoing.remove(selected.senderId);
        if (selected.expiresAt < System.currentTimeMillis()) {
            recipient.sendMessage(messages.text("expired-on-accept"));
            return null;
        }
        return selected;
    }

    /**
     * Hands the start of the warmup to the mover's entity task, where the mover's location is read
     * for the origin.
     */
    private void beginTeleport(final Player mover, final Player anchor, final Type type) {
        scheduler.runEntity(mover, new Runnable() {
            @Override
            public void run() {
                beginTeleportOwned(mover, anchor, type);
            }
        });
    }

    private synchronized void beginTeleportOwned(final Player mover, final Player anchor, Type type) {
        // A second accepted request for the same mover replaces the earlier warmup silently,
        // without movement messages.
        cancelPendingTeleport(mover.getUniqueId(), false);
        long warmupTicks = type == Type.TARGET_HERE ? tpaHereWarmupTicks : tpaWarmupTicks;
        // A warmup of zero ticks teleports at once and records no pending entry, so movement
        // cannot cancel it.
        if (warmupTicks <= 0L) {
            finishTeleport(mover, anchor);
            return;
        }
        final UUID moverId = mover.getUniqueId();
        // The origin snapshot is what onMove compares against; the mover's later location has no
        // effect on it.
        final Location origin = mover.getLocation().clone();
        // Both callbacks clear the pending entry under the service monitor because they run from
        // scheduled tasks outside the synchronized method; only the first goes on to teleport.
        PlatformScheduler.TaskHandle handle = scheduler.runEntityDelayed(mover, new Runnable() {
            @Override
            public void run() {
                synchronized (TpaService.this) {
                    pendingTeleports.remove(moverId);
                }
                finishTeleport(mover, anchor);
            }
        }, new Runnable() {
            @Override
            public void run() {
                synchronized (TpaService.this) {
                    pendingTeleports.remove(moverId);
                }
            }
        }, warmupTicks);
        // Registered right after scheduling and still under the monitor, so the callbacks' removal
        // cannot run before this entry exists.
        pendingTeleports.put(moverId, new PendingTeleport(handle, origin, anchor.getUniqueId(), mover.getName()));
        // The seconds shown are the tick count divided by 20, e.g. 60 ticks shows 3.
        mover.sendMessage(messages.text("warmup", "seconds", String.valueOf(warmupTicks / 20L)));
    }

    /**
     * The anchor is checked before scheduling and again inside the anchor's task, since it may
     * leave in between; the destination is read only in that task.
     */
    private void finishTeleport(final Player mover, Player anchor) {
        if (!anchor.isOnline()) {
            sendMessage(mover, messages.text("anchor-left"));
            return;
        }
        scheduler.runEntity(anchor, new Runnable() {
            @Override
            public void run() {
                if (!anchor.isOnline()) {
                    sendMessage(mover, messages.text("anchor-left"));
                    return;
                }
                Location destination = anchor.getLocation().clone();
                // The callback's Boolean may be null, which Boolean.TRUE.equals treats as failure;
                // success sounds play for both players, failure only sends a message to the mover.
                scheduler.teleport(mover, destination, new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                        if (!mover.isOnline()) {
                            return;
                        }
                        boolean ok = Boolean.TRUE.equals(success);
                        mover.sendMessage(ok ? messages.text("teleport-success") : messages.text("teleport-failed"));
                        if (ok) {
                            playFeedback(mover, Feedback.TELEPORTED);
                            playFeedback(anchor, Feedback.TELEPORTED);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only block coordinates and the world are compared, so turning the head or moving inside the
     * same block does not cancel a warmup.
     */
    @EventHandler
    public synchronized void onMove(PlayerMoveEvent event) {
        // A null destination or disabled cancel-on-move skips the check entirely.
        if (!cancelOnMove || event.getTo() == null) {
            return;
        }
        PendingTeleport pending = pendingTeleports.get(event.getPlayer().getUniqueId());
        if (pending == null) {
            return;
        }
        Location from = pending.origin;
        Location to = event.getTo();
        if (from.getWorld() != to.getWorld()
                || from.getBlockX() != to.getBlockX()
                || from.getBlockY() != to.getBlockY()
                || from.getBlockZ() != to.getBlockZ()) {
            cancelPendingTeleport(event.getPlayer().getUniqueId(), true);
        }
    }

    /**
     * Clears what the quitting player owns: their warmup, their outgoing request and every request
     * addressed to them, telling each waiting sender. A warmup in which they are the anchor stays
     * scheduled and ends in finishTeleport's anchor-left message.
     */
    @EventHandler
    public synchronized void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        cancelPendingTeleport(id, false);
        Request outgoingRequest = outgoing.remove(id);
        if (outgoingRequest != null) {
            removeIncoming(outgoingRequest);
        }
        LinkedHashMap<UUID, Request> received = incoming.remove(id);
        if (received != null) {
            for (Request request : received.values()) {
                outgoing.remove(request.senderId);
                Player sender = Bukkit.getPlayer(request.senderId);
                if (sender != null) {
                    sendMessage(sender, messages.text("player-left-request-cancelled", "player", event.getPlayer().getName()));
                }
            }
        }
    }

    /**
     * Iterates over a copy so that a cancel callback removing entries cannot disturb the loop;
     * toggles are saved one more time on the way out.
     */
    synchronized void shutdown() {
        for (PendingTeleport pending : new ArrayList<PendingTeleport>(pendingTeleports.values())) {
            pending.task.cancel();
        }
        pendingTeleports.clear();
        scheduler.cancelAll();
        saveToggles();
    }

    /**
     * Runs from the timer scheduled in request(); if the exact request object is gone (accepted,
     * denied, cancelled, evicted or replaced), nothing happens.
     */
    private synchronized void expire(Request request) {
        if (!removeIncoming(request)) {
            return;
        }
        outgoing.remove(request.senderId);
        Player sender = Bukkit.getPlayer(request.senderId);
        if (sender != null) {
            sendMessage(sender, messages.text("expired-sender", "player", request.recipientName));
            playFeedback(sender, Feedback.EXPIRED);
        }
        Player recipient = Bukkit.getPlayer(request.recipientId);
        if (recipient != null) {
            sendMessage(recipient, messages.text("expired-recipient", "player", request.senderName));
            playFeedback(recipient, Feedback.EXPIRED);
        }
    }

    /**
     * Compares by identity, not by sender, so a newer request from the same sender is left alone;
     * callers hold the monitor, which is why it needs no synchronized keyword.
     */
    private boolean removeIncoming(Request request) {
        LinkedHashMap<UUID, Request> requests = incoming.get(request.recipientId);
        if (requests == null) {
            return false;
        }
        if (requests.get(request.senderId) != request) {
            return false;
        }
        requests.remove(request.senderId);
        if (requests.isEmpty()) {
            incoming.remove(request.recipientId);
        }
        return true;
    }

    /**
     * With notify false (new warmup, quit) the task is just cancelled; with notify true both mover
     * and anchor are told, skipping the anchor when it is the mover.
     */
    private synchronized void cancelPendingTeleport(UUID playerId, boolean notify) {
        PendingTeleport pending = pendingTeleports.remove(playerId);
        if (pending == null) {
            return;
        }
        pending.task.cancel();
        if (notify) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null) {
                sendMessage(player, messages.text("movement-cancelled"));
                playFeedback(player, Feedback.MOVEMENT_CANCELLED);
            }
            Player anchor = Bukkit.getPlayer(pending.anchorId);
            if (anchor != null && (player == null || !anchor.getUniqueId().equals(player.getUniqueId()))) {
                sendMessage(anchor, messages.text("movement-cancelled-other", "player", pending.moverName));
                playFeedback(anchor, Feedback.MOVEMENT_CANCELLED);
            }
        }
    }

    /**
     * Clicking the line runs /tpaccept with the sender's name, the name that take() matches; the
     * sound is played here directly, not through playFeedback.
     */
    private void sendClickableRequest(final Player recipient, final Request request) {
        Runnable send = new Runnable() {
            @Override
            public void run() {
                String text = request.type == Type.TO_TARGET
                        ? messages.text("request-to-you", "player", request.senderName)
                        : messages.text("request-here", "player", request.senderName);
                TextComponent root = new TextComponent(text);
                root.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept " + request.senderName));
                root.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder(messages.text("request-hover")).create()));
                recipient.spigot().sendMessage(root);
                sounds.requestReceived(recipient);
            }
        };
        if (scheduler.isFolia()) {
            scheduler.runEntity(recipient, send);
        } else {
            send.run();
        }
    }

    /**
     * Translates '&' colour codes; outside Folia it sends immediately, otherwise it defers to the
     * player's entity task and re-checks that the player is still online.
     */
    private void sendMessage(final Player player, final String message) {
        if (!scheduler.isFolia()) {
            player.sendMessage(color(message));
            return;
        }
        scheduler.runEntity(player, new Runnable() {
            @Override
            public void run() {
                if (player.isOnline()) {
                    player.sendMessage(color(message));
                }
            }
        });
    }

    /**
     * Checks online status both before scheduling and when the task runs, since a deferred task
     * may run after the player left.
     */
    private void playFeedback(final Player player, final Feedback feedback) {
        if (player == null || !player.isOnline()) {
            return;
        }
        Runnable play = new Runnable() {
            @Override
            public void run() {
                if (!player.isOnline()) {
                    return;
                }
                if (feedback == Feedback.REQUEST_SENT) {
                    sounds.requestSent(player);
                } else if (feedback == Feedback.REQUEST_RECEIVED) {
                    sounds.requestReceived(player);
                } else if (feedback == Feedback.COOLDOWN) {
                    sounds.cooldown(player);
                } else if (feedback == Feedback.ACCEPTED) {
                    sounds.accepted(player);
                } else if (feedback == Feedback.DENIED) {
                    sounds.denied(player);
                } else if (feedback == Feedback.MOVEMENT_CANCELLED) {
                    sounds.movementCancelled(player);
                } else if (feedback == Feedback.EXPIRED) {
                    sounds.expired(player);
                } else if (feedback == Feedback.CANCELLED) {
                    sounds.cancelled(player);
                } else if (feedback == Feedback.TELEPORTED) {
                    sounds.teleported(player);
                }
            }
        };
        if (scheduler.isFolia()) {
            scheduler.runEntity(player, play);
        } else {
            play.run();
        }
    }

    /**
     * Rewrites the whole list each time; a failed save is only logged, so the in-memory toggle
     * still applies until restart.
     */
    private void saveToggles() {
        List<String> values = new ArrayList<String>();
        for (UUID id : disabled) {
            values.add(id.toString());
        }
        toggles.set("disabled", values);
        try {
            toggles.save(togglesFile);
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not save toggles.yml: " + exception.getMessage());
        }
    }

    private static String color(String value) {
        return ChatColor.translateAlternateColorCodes('&', value);
    }

    private enum Feedback {
        REQUEST_SENT,
        REQUEST_RECEIVED,
        COOLDOWN,
        ACCEPTED,
        DENIED,
        MOVEMENT_CANCELLED,
        EXPIRED,
        CANCELLED,
        TELEPORTED
    }

    /**
     * expiresAt is absolute epoch millis (send time plus the type's lifetime); names are captured
     * at send time for messages and name matching.
     */
    private static final class Request {
        private final UUID senderId;
        private final String senderName;
        private final UUID recipientId;
        private final String recipientName;
        private final Type type;
        private final long expiresAt;

        private Request(UUID senderId, String senderName, UUID recipientId, String recipientName, Type type, long expiresAt) {
            this.senderId = senderId;
            this.senderName = senderName;
            this.recipientId = recipientId;
            this.recipientName = recipientName;
            this.type = type;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * origin is the mover's block position at warmup start, and moverName is used for the anchor's
     * cancellation message after the mover may be gone.
     */
    private static final class PendingTeleport {
        private final PlatformScheduler.TaskHandle task;
        private final Location origin;
        private final UUID anchorId;
        private final String moverName;

        private PendingTeleport(PlatformScheduler.TaskHandle task, Location origin, UUID anchorId, String moverName) {
            this.task = task;
            this.origin = origin;
            this.anchorId = anchorId;
            this.moverName = moverName;
        }
    }
}
