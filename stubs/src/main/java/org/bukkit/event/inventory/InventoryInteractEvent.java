// Stand-in for the Bukkit API's InventoryInteractEvent: a player acting on an open inventory, which a listener may cancel.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public abstract class InventoryInteractEvent extends Event {
    private final HumanEntity who;
    private final Inventory inventory;
    /**
     * A plain flag, unlike Bukkit's DENY or ALLOW Result.
     */
    private boolean cancelled;

    protected InventoryInteractEvent(HumanEntity who, Inventory inventory) {
        this.who = who;
        this.inventory = inventory;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
