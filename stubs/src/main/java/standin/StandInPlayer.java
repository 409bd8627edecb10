// Stand-in for a connected player: what they receive is printed as "[name] ...", and they move, click and drag as the console tells them.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final boolean op;
    private Location location;
    private StandInInventory view;
    boolean online = true;

    StandInPlayer(StandInServer server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        // The same id on every join, as an offline-mode server derives it from the name.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.location = location;
    }

    private void receive(String text) {
        server.print("[" + name + "] " + StandInServer.strip(text));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /**
     * Every permission follows op status alone; on Bukkit a non-op also has permissions whose
     * default is true.
     */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        receive(message);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                StringBuilder line = new StringBuilder(component.toPlainText());
                if (component.getClickEvent() != null) line.append(" [click: ").append(component.getClickEvent().getValue()).append(']');
                HoverEvent hover = component.getHoverEvent();
                if (hover != null && hover.getContents().get(0) instanceof Text) {
                    Object value = ((Text) hover.getContents().get(0)).getValue();
                    line.append(" [hover: ").append(value instanceof BaseComponent[] ? BaseComponent.toPlainText((BaseComponent[]) value) : value).append(']');
                }
                receive(line.toString());
            }
        };
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        receive("(sound " + sound + " " + volume + " " + pitch + ")");
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    /**
     * Always returns true and fires no PlayerTeleportEvent. In Bukkit a listener can cancel the
     * teleport and make it return false.
     */
    @Override
    public boolean teleport(Location destination) {
        location = destination.clone();
        receive("(teleported to " + location + ")");
        return true;
    }

    /**
     * The move happens even if a listener cancels the event; Bukkit sends a cancelled move back to
     * its start.
     */
    void move(double x, double y, double z) {
        Location to = new Location(location.getWorld(), x, y, z);
        server.callEvent(new PlayerMoveEvent(this, to));
        location = to;
    }

    /**
     * Fires no InventoryOpenEvent, and closeInventory fires no InventoryCloseEvent, unlike Bukkit.
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        view = (StandInInventory) inventory;
        receive("(opened " + view.getTitle() + ")");
        for (int slot = 0; slot < view.getSize(); slot++) {
            ItemStack item = view.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder line = new StringBuilder("  " + slot + " " + item.getType() + ": " + meta.getDisplayName());
            for (String lore : meta.getLore()) line.append(" | ").append(lore);
            receive(line.toString());
        }
        return view;
    }

    @Override
    public void closeInventory() {
        view = null;
        receive("(closed inventory)");
    }

    /** Clicks a slot of the open inventory; unless a listener cancels it, the click takes the item out. */
    void click(int slot, boolean right, boolean shift) {
        StandInInventory clicked = view;
        if (!fire(new InventoryClickEvent(this, clicked, slot, right, shift)) || clicked.getItem(slot) == null) return;
        receive("(took " + clicked.getItem(slot).getType() + " from slot " + slot + ")");
        clicked.setItem(slot, null);
    }

    /** Drags the cursor over a slot of the open inventory; unless a listener cancels it, the drag goes through. */
    void drag(int slot) {
        if (fire(new InventoryDragEvent(this, view))) receive("(dragged into slot " + slot + ")");
    }

    private boolean fire(InventoryInteractEvent event) {
        if (view == null) throw new IllegalStateException(name + " has no inventory open");
        server.callEvent(event);
        return !event.isCancelled();
    }
}
