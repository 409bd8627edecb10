// Stand-in for the Bukkit API's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final boolean rightClick;
    private final boolean shiftClick;

    /**
     * Flags here; Bukkit derives right and shift clicks from a ClickType.
     */
    public InventoryClickEvent(HumanEntity who, Inventory inventory, int rawSlot, boolean rightClick, boolean shiftClick) {
        super(who, inventory);
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
        this.shiftClick = shiftClick;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }
}
