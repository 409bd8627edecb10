// Stand-in for the Bukkit API's InventoryDragEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

/**
 * Carries no slots or cursor items, unlike Bukkit's.
 */
public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(HumanEntity who, Inventory inventory) {
        super(who, inventory);
    }
}
