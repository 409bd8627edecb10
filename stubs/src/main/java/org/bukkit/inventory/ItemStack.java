// Stand-in for the Bukkit API's ItemStack: an item type with a display name and lore.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final Meta meta = new Meta();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        Meta copy = new Meta();
        copy.setDisplayName(meta.name);
        copy.setLore(meta.lore);
        return copy;
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta.setDisplayName(itemMeta.getDisplayName());
        meta.setLore(itemMeta.getLore());
        return true;
    }

    private static final class Meta implements ItemMeta {
        private String name;
        private List<String> lore = new ArrayList<String>();

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public void setDisplayName(String name) {
            this.name = name;
        }

        /**
         * An item without lore gives an empty list here, where Bukkit gives null.
         */
        @Override
        public List<String> getLore() {
            return new ArrayList<String>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = new ArrayList<String>(lore);
        }
    }
}
