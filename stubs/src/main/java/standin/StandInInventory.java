// Stand-in for a server's inventory: a titled row of slots that a player can open.
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * One object is both the inventory and its view; Bukkit's openInventory returns a separate
 * InventoryView.
 */
final class StandInInventory implements Inventory, InventoryView {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItem(int index) {
        return index >= 0 && index < items.length ? items[index] : null;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
