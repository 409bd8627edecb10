// Stand-in for the Bukkit API's InventoryView: what a player sees of an inventory they opened.
package org.bukkit.inventory;

public interface InventoryView {
    String getTitle();
}
