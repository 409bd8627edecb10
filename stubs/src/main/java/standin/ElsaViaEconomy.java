// Stand-in for the ElsaViaEconomy plug-in, which can't be had here: its public balance methods, kept by a MemoryEconomy.
package standin;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public final class ElsaViaEconomy extends JavaPlugin {
    private final MemoryEconomy bank = new MemoryEconomy();

    public double getBalance(OfflinePlayer player) {
        return bank.getBalance(player);
    }

    public boolean hasBalance(OfflinePlayer player, double amount) {
        return bank.has(player, amount);
    }

    public boolean withdraw(OfflinePlayer player, double amount) {
        return bank.withdrawPlayer(player, amount).transactionSuccess();
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        return bank.depositPlayer(player, amount).transactionSuccess();
    }

    public String format(double amount) {
        return bank.format(amount);
    }
}
