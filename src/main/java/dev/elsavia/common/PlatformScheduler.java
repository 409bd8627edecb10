// Runs the plug-in's tasks on Folia's region schedulers, reached by reflection so no Folia jar is needed to compile, or on the Bukkit scheduler.
package dev.elsavia.common;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Picks one backend at construction and keeps it. Every public method branches on that flag. On
 * Folia each call goes through invoke, which turns any reflective failure into null, so a method
 * that cannot be found leaves the task unscheduled without an error.
 */
public final class PlatformScheduler {
    /**
     * Package prefix of Folia's scheduler interfaces. A simple name such as "EntityScheduler" is
     * appended to it to name the type that invoke looks the method up on.
     */
    private static final String FOLIA = "io.papermc.paper.threadedregions.scheduler.";

    private final Plugin plugin;
    private final boolean folia;

    public PlatformScheduler(Plugin plugin) {
        this.plugin = plugin;
        boolean regionised;
        // Folia's regionised server class marks the platform. Throwable is caught rather than only
        // ClassNotFoundException, so a linkage or initialisation error also falls back to the
        // Bukkit scheduler.
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            regionised = true;
        } catch (Throwable ignored) {
            regionised = false;
        }
        this.folia = regionised;
    }

    public boolean isFolia() {
        return folia;
    }

    /**
     * On Bukkit the entity is ignored and the task runs on the main thread on the next tick. On
     * Folia it runs on the region that owns the entity, after one tick.
     */
    public void runEntity(Entity entity, Runnable task) {
        if (!folia) {
            Bukkit.getScheduler().runTask(plugin, task);
            return;
        }
        // The retired callback is null, so if the entity is removed before the delay ends, nothing
        // runs at all.
        invoke(FOLIA + "EntityScheduler", entityScheduler(entity), "execute",
                new Class<?>[]{Plugin.class, Runnable.class, Runnable.class, long.class}, plugin, task, null, 1L);
    }

    /**
     * The retired callback is used only on Folia and is dropped on Bukkit. If the Folia lookup
     * fails, the handle wraps null and cancel on it does nothing. A delayTicks of 60 is three
     * seconds at the nominal 20 ticks per second.
     */
    public TaskHandle runEntityDelayed(Entity entity, Runnable task, Runnable retired, long delayTicks) {
        if (!folia) {
            return new TaskHandle(Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks));
        }
        // Folia's runDelayed takes a Consumer that receives the ScheduledTask, so the Runnable is
        // adapted by consumer().
        return new TaskHandle(invoke(FOLIA + "EntityScheduler", entityScheduler(entity), "runDelayed",
                new Class<?>[]{Plugin.class, Consumer.class, Runnable.class, long.class}, plugin, consumer(task), retired, delayTicks));
    }

    /**
     * Runs on the global region, for work that is not tied to one entity. On Bukkit this is the
     * same main-thread delay as any other task.
     */
    public void runGlobalDelayed(Runnable task, long delayTicks) {
        if (!folia) {
            Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
            return;
        }
        invoke(FOLIA + "GlobalRegionScheduler", globalScheduler(), "runDelayed",
                new Class<?>[]{Plugin.class, Consumer.class, long.class}, plugin, consumer(task), delayTicks);
    }

    /**
     * On Bukkit the callback runs synchronously, before this method returns. On Folia
     * teleportAsync finishes later, and the callback may run on another thread after this method
     * has returned.
     */
    public void teleport(Player player, Location destination, final Consumer<Boolean> callback) {
        if (!folia) {
            callback.accept(player.teleport(destination));
            return;
        }
        // The method is looked up on the Entity interface, so it resolves for a Player too.
        Object future = invoke("org.bukkit.entity.Entity", player, "teleportAsync", new Class<?>[]{Location.class}, destination);
        // invoke gives null when the reflective call fails, so anything other than a future means
        // no teleport was started.
        if (!(future instanceof CompletableFuture)) {
            callback.accept(false);
            return;
        }
        ((CompletableFuture<?>) future).whenComplete(new BiConsumer<Object, Throwable>() {
            @Override
            public void accept(Object result, Throwable error) {
                // An exceptional completion or a non-TRUE result both report false.
                // Boolean.TRUE.equals also covers a null result.
                callback.accept(error == null && Boolean.TRUE.equals(result));
            }
        });
    }

    public void cancelAll() {
        // On Bukkit every task this class creates sits in the one Bukkit scheduler, so a single
        // call clears entity, delayed and global tasks alike.
        if (!folia) {
            Bukkit.getScheduler().cancelTasks(plugin);
            return;
        }
        // Folia's entity tasks cannot be cancelled in bulk; their owners cancel them through TaskHandle.
        invoke(FOLIA + "GlobalRegionScheduler", globalScheduler(), "cancelTasks", new Class<?>[]{Plugin.class}, plugin);
    }

    /**
     * Returns null when the reflective call fails. The following invoke then sees a null target
     * and also returns null, so scheduling is skipped rather than throwing.
     */
    private Object entityScheduler(Entity entity) {
        return invoke("org.bukkit.entity.Entity", entity, "getScheduler", new Class<?>[0]);
    }

    private Object globalScheduler() {
        return invoke("org.bukkit.Server", Bukkit.getServer(), "getGlobalRegionScheduler", new Class<?>[0]);
    }

    /**
     * Discards the ScheduledTask that Folia passes in and just runs the task.
     */
    private static Consumer<Object> consumer(final Runnable task) {
        return new Consumer<Object>() {
            @Override
            public void accept(Object scheduledTask) {
                task.run();
            }
        };
    }

    // Looks the method up on the public API type, since the server's implementing classes may not be accessible.
    private static Object invoke(String owner, Object target, String name, Class<?>[] types, Object... values) {
        // A null target short-circuits to null. This lets a failure in one step of a scheduler
        // lookup carry through the whole chain as null.
        if (target == null) return null;
        try {
            // getMethod matches exact parameter types, so tick counts must be declared as
            // long.class and not Long.class. Method.invoke unboxes the Long value to fit.
            Method method = Class.forName(owner).getMethod(name, types);
            return method.invoke(target, values);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Wraps whatever the scheduler returned: a BukkitTask, a Folia ScheduledTask, or null.
     */
    public static final class TaskHandle {
        private final Object task;

        private TaskHandle(Object task) {
            this.task = task;
        }

        public void cancel() {
            // A null task falls to the else branch. There invoke returns null at once, so
            // cancelling a failed schedule does nothing.
            if (task instanceof BukkitTask) {
                ((BukkitTask) task).cancel();
            } else {
                invoke(FOLIA + "ScheduledTask", task, "cancel", new Class<?>[0]);
            }
        }
    }
}
