// Stand-in for an economy plug-in's Vault service: keeps each player's balance in memory.
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * Keeps balances in memory by player UUID. Unknown players read as 0. Negative amounts fail, and
 * so do withdrawals larger than the balance.
 */
public final class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<UUID, Double>();

    @Override
    public String getName() {
        return "MemoryEconomy";
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        Double balance = balances.get(player.getUniqueId());
        return balance == null ? 0.0D : balance;
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0.0D || !has(player, amount)) return new EconomyResponse(false);
        balances.put(player.getUniqueId(), getBalance(player) - amount);
        return new EconomyResponse(true);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0.0D) return new EconomyResponse(false);
        balances.put(player.getUniqueId(), getBalance(player) + amount);
        return new EconomyResponse(true);
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "%.2f coins", amount);
    }
}
