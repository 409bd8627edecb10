/*
 * Wraps whichever economy provider is available behind one set of balance, check, withdraw,
 * deposit and format calls, all made through reflection so neither API is needed at compile time.
 * The find methods pick the backend from a preference string and return null when nothing usable
 * is found. An instance holds either the Vault Economy interface with its registered service
 * provider, or the ElsaViaEconomy plugin object with elsaViaDirect set. Each public method
 * branches on that flag. A failed reflective call yields null, and the callers turn that into 0,
 * false or a default formatted string instead of throwing.
 */
package dev.elsavia.common;

import java.lang.reflect.Method;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Tiny reflection bridge so ElsaViaTPA can use either ElsaViaEconomy or Vault
 * without requiring either jar during compilation.
 */
public final class VaultEconomyHook {
    /**
     * Vault Economy interface whose methods are looked up and invoked on provider; null in direct
     * mode, where lookups use the provider's own class instead.
     */
    private final Class<?> economyClass;
    private final Object provider;
    /**
     * True when provider is the ElsaViaEconomy plugin itself rather than a Vault service, which
     * decides the branch in every public method.
     */
    private final boolean elsaViaDirect;

    private VaultEconomyHook(Class<?> economyClass, Object provider, boolean elsaViaDirect) {
        this.economyClass = economyClass;
        this.provider = provider;
        this.elsaViaDirect = elsaViaDirect;
    }

    public static VaultEconomyHook find() {
        return find("auto");
    }

    public static VaultEconomyHook find(String preference) {
        // Trimmed and lowercased, so " Vault " matches "vault"; null behaves like "auto".
        String mode = preference == null ? "auto" : preference.trim().toLowerCase(Locale.ROOT);
        if (mode.equals("elsavia") || mode.equals("craftviaeconomy")) {
            return findElsaVia();
        }
        if (mode.equals("vault")) {
            return findVault();
        }
        // Any other string, including "auto" or a typo, tries Vault first and then falls back to
        // the plugin.
        VaultEconomyHook vault = findVault();
        return vault != null ? vault : findElsaVia();
    }

    private static VaultEconomyHook findVault() {
        try {
            // Throws when Vault is not loaded; the catch turns that into null so the auto mode can
            // fall back.
            Class<?> economy = Class.forName("net.milkbowl.vault.economy.Economy");
            RegisteredServiceProvider<?> registration = Bukkit.getServicesManager().getRegistration(economy);
            if (registration == null || registration.getProvider() == null) return null;
            return new VaultEconomyHook(economy, registration.getProvider(), false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static VaultEconomyHook findElsaVia() {
        try {
            Plugin plugin = Bukkit.getPluginManager().getPlugin("ElsaViaEconomy");
            if (plugin == null || !plugin.isEnabled()) return null;
            // Verify the expected ElsaViaEconomy methods exist before enabling this bridge.
            plugin.getClass().getMethod("getBalance", OfflinePlayer.class);
            plugin.getClass().getMethod("hasBalance", OfflinePlayer.class, double.class);
            plugin.getClass().getMethod("withdraw", OfflinePlayer.class, double.class);
            plugin.getClass().getMethod("deposit", OfflinePlayer.class, double.class);
            plugin.getClass().getMethod("format", double.class);
            // Reached only when all five lookups succeed; a NoSuchMethodException from any of them
            // lands in the catch and leaves no hook.
            return new VaultEconomyHook(null, plugin, true);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public String providerName() {
        if (elsaViaDirect) return "ElsaViaEconomy";
        Object value = invokeVault("getName", new Class<?>[0], new Object[0]);
        return value == null ? "Unknown" : String.valueOf(value);
    }

    public double balance(OfflinePlayer player) {
        if (elsaViaDirect) {
            Object value = invokeDirect("getBalance", new Class<?>[]{OfflinePlayer.class}, new Object[]{player});
            // A non-number or a failed call reads as a balance of 0.0.
            return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
        }
        // A null amount selects the one-argument getBalance overload.
        Object value = invokeVaultPlayer("getBalance", player, null);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    public boolean has(OfflinePlayer player, double amount) {
        if (elsaViaDirect) {
            Object value = invokeDirect("hasBalance", new Class<?>[]{OfflinePlayer.class, double.class}, new Object[]{player, amount});
            return value instanceof Boolean && (Boolean) value;
        }
        Object value = invokeVaultPlayer("has", player, amount);
        // When has cannot be invoked, this compares the balance instead: balance 50 and amount 20
        // gives true. A failed balance call reads as 0, so any positive amount then gives false.
        return value instanceof Boolean ? (Boolean) value : balance(player) >= amount;
    }

    public boolean withdraw(OfflinePlayer player, double amount) {
        // Negative amounts are refused before any provider is called; zero is passed through.
        if (amount < 0.0D) return false;
        if (elsaViaDirect) {
            Object value = invokeDirect("withdraw", new Class<?>[]{OfflinePlayer.class, double.class}, new Object[]{player, amount});
            return value instanceof Boolean && (Boolean) value;
        }
        // Vault returns a response object here rather than a Boolean, so success inspects it.
        return success(invokeVaultPlayer("withdrawPlayer", player, amount));
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        if (amount < 0.0D) return false;
        if (elsaViaDirect) {
            Object value = invokeDirect("deposit", new Class<?>[]{OfflinePlayer.class, double.class}, new Object[]{player, amount});
            return value instanceof Boolean && (Boolean) value;
        }
        return success(invokeVaultPlayer("depositPlayer", player, amount));
    }

    public String format(double amount) {
        if (elsaViaDirect) {
            Object value = invokeDirect("format", new Class<?>[]{double.class}, new Object[]{amount});
            // Fallback uses the default locale, so 1234.5 typically becomes "$1,234.50".
            return value == null ? String.format("$%,.2f", amount) : String.valueOf(value);
        }
        Object value = invokeVault("format", new Class<?>[]{double.class}, new Object[]{amount});
        return value == null ? String.format("$%,.2f", amount) : String.valueOf(value);
    }

    private Object invokeDirect(String name, Class<?>[] types, Object[] values) {
        try {
            // getMethod finds only public methods, matching the public lookups done in
            // findElsaVia.
            Method method = provider.getClass().getMethod(name, types);
            return method.invoke(provider, values);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A null amount selects the one-argument form. The OfflinePlayer overload is tried first, and
     * the String player-name overload is tried second.
     */
    private Object invokeVaultPlayer(String name, OfflinePlayer player, Double amount) {
        try {
            if (amount == null) {
                Method method = economyClass.getMethod(name, OfflinePlayer.class);
                return method.invoke(provider, player);
            }
            Method method = economyClass.getMethod(name, OfflinePlayer.class, double.class);
            return method.invoke(provider, player, amount);
        } catch (Throwable ignored) {
            // Runs when the OfflinePlayer overload is missing or its call throws. A player with no
            // known name returns null without trying the name-based overload.
            try {
                String playerName = player.getName();
                if (playerName == null) return null;
                if (amount == null) {
                    Method method = economyClass.getMethod(name, String.class);
                    return method.invoke(provider, playerName);
                }
                Method method = economyClass.getMethod(name, String.class, double.class);
                return method.invoke(provider, playerName, amount);
            } catch (Throwable ignoredAgain) {
                return null;
            }
        }
    }

    private Object invokeVault(String name, Class<?>[] types, Object[] values) {
        try {
            Method method = economyClass.getMethod(name, types);
            return method.invoke(provider, values);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Accepts a plain Boolean, or any object exposing transactionSuccess(), such as Vault's
     * EconomyResponse; a null response, or one without that method, counts as failure.
     */
    private boolean success(Object response) {
        if (response == null) return false;
        if (response instanceof Boolean) return (Boolean) response;
        try {
            Method method = response.getClass().getMethod("transactionSuccess");
            Object value = method.invoke(response);
            return value instanceof Boolean && (Boolean) value;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
