// The economy bridge through the stand-in server: no economy, the Vault stand-in, the ElsaViaEconomy stand-in, and the choice between them.
package dev.elsavia.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ElsaViaEconomy;
import standin.MemoryEconomy;
import standin.StandInServer;

/**
 * Each provider must keep its own balances: both helper calls expect alice to end at 30 from a
 * zero start in that provider.
 */
class VaultEconomyHookTest {
    @TempDir
    File folder;

    @Test
    void findsVaultOrElsaViaEconomyAndMovesMoneyThroughIt() throws Exception {
        StandInServer server = new StandInServer(folder);
        server.load(getClass().getClassLoader());
        OfflinePlayer alice = server.join("alice", false);
        // No Economy service is registered and ElsaViaEconomy is not enabled yet, so find() gives
        // null, and callers must allow for having no economy.
        assertNull(VaultEconomyHook.find());

        // MemoryEconomy is registered as the Economy service, owned by the ElsaViaTPA plug-in that
        // load() brought up.
        server.register(Economy.class, new MemoryEconomy(), server.getPlugin("ElsaViaTPA"), ServicePriority.Normal);
        VaultEconomyHook vault = VaultEconomyHook.find("vault");
        assertEquals("MemoryEconomy", vault.providerName());
        assertMovesMoney(vault, alice, "30.00 coins");

        server.enable(new ElsaViaEconomy(), "ElsaViaEconomy", Collections.<String>emptyList(), getClass().getClassLoader());
        VaultEconomyHook direct = VaultEconomyHook.find("elsavia");
        assertEquals("ElsaViaEconomy", direct.providerName());
        assertMovesMoney(direct, alice, "30.00 coins");
        // With both providers present, "auto" still resolves to the registered MemoryEconomy
        // service rather than ElsaViaEconomy.
        assertEquals("MemoryEconomy", VaultEconomyHook.find("auto").providerName());
    }

    /**
     * Traced from zero: depositing 50 and withdrawing 20 leaves 30, which the remaining checks
     * build on.
     */
    private static void assertMovesMoney(VaultEconomyHook hook, OfflinePlayer player, String formatted) {
        assertTrue(hook.deposit(player, 50.0D));
        assertTrue(hook.withdraw(player, 20.0D));
        // A withdrawal of 100 is more than the 30 held, so it must be refused, and the later
        // balance check shows it took nothing.
        assertFalse(hook.withdraw(player, 100.0D));
        // A negative amount is refused, not treated as a withdrawal.
        assertFalse(hook.deposit(player, -5.0D));
        assertTrue(hook.has(player, 30.0D));
        // 30.5 is above the 30 held, so has() must be false.
        assertFalse(hook.has(player, 30.5D));
        assertEquals(30.0D, hook.balance(player), 0.0001D);
        assertEquals(formatted, hook.format(hook.balance(player)));
    }
}
