// Stand-in for a Minecraft server: loads plug-ins from their plugin.yml and keeps players, events, services and a scheduler whose time moves one tick at a time.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    /** Every line that players and the console received, in order. */
    public final List<String> output = new ArrayList<String>();
    PrintStream echo;
    private final File folder;
    private final World world = new World() {
        @Override
        public String getName() {
            return "world";
        }
    };
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
    private final List<Handler> handlers = new ArrayList<Handler>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<Class<?>, RegisteredServiceProvider<?>>();
    private final List<Task> tasks = new ArrayList<Task>();
    private long currentTick;

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Loads the plug-in that the loader's plugin.yml names, as from a jar in plugins/, and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        InputStream in = loader.getResourceAsStream("plugin.yml");
        if (in == null) throw new IllegalArgumentException("no plugin.yml");
        Map<?, ?> description = (Map<?, ?>) new Yaml().load(in);
        in.close();
        JavaPlugin plugin = Class.forName(String.valueOf(description.get("main")), true, loader).asSubclass(JavaPlugin.class).newInstance();
        List<String> commands = new ArrayList<String>();
        if (description.get("commands") instanceof Map) {
            for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) commands.add(String.valueOf(name));
        }
        enable(plugin, String.valueOf(description.get("name")), commands, loader);
        return plugin;
    }

    public void enable(JavaPlugin plugin, String name, Collection<String> commands, ClassLoader loader) {
        plugin.init(this, name, new File(folder, "plugins/" + name), loader, commands);
        plugins.add(plugin);
        plugin.setEnabled(true);
    }

    void loadPlugins() {
        File[] jars = new File(folder, "plugins").listFiles();
        if (jars == null) return;
        Arrays.sort(jars);
        for (File jar : jars) {
            if (!jar.getName().endsWith(".jar")) continue;
            try {
                JavaPlugin plugin = load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader()));
                print("Loaded " + plugin.getName() + " from plugins/" + jar.getName() + (plugin.isEnabled() ? "" : ", but it disabled itself"));
            } catch (Exception error) {
                print("Could not load plugins/" + jar.getName() + ": " + error);
            }
        }
    }

    public void shutdown() {
        for (int i = plugins.size() - 1; i >= 0; i--) disablePlugin(plugins.get(i));
    }

    void print(String line) {
        output.add(line);
        if (echo != null) echo.println(line);
    }

    static String strip(String text) {
        return text.replaceAll("(?i)\u00A7[0-9A-FK-ORX]", "");
    }

    /**
     * Fires no PlayerJoinEvent, unlike a Bukkit server, so listeners first hear of a player
     * through later events.
     */
    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name, op, new Location(world, 10 * players.size() + 0.5, 64, 0.5));
        players.put(name.toLowerCase(Locale.ROOT), player);
        print(name + " joined the game");
        return player;
    }

    public void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        player.online = false;
        print(player.getName() + " left the game");
    }

    /** Runs a typed command line such as "/tpa bob" for the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ", -1);
        PluginCommand command = command(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** What the sender's tab key offers for the last word of a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.substring(1).split(" ", -1);
        PluginCommand command = command(words[0]);
        return command == null ? Collections.<String>emptyList() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Matches the plugin.yml name only; Bukkit also resolves aliases and labels prefixed with the
     * plug-in's name.
     */
    private PluginCommand command(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.isEnabled() ? plugin.getCommand(label) : null;
            if (command != null) return command;
        }
        return null;
    }

    /**
     * Handlers run in registration order, and one that throws stops the rest. Bukkit orders
     * handlers by EventPriority, honours ignoreCancelled, and logs a handler's exception before
     * going on.
     */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<Handler>(handlers)) {
            if (!handler.plugin.isEnabled() || !handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException error) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), error.getCause());
            } catch (IllegalAccessException error) {
                throw new IllegalStateException(error);
            }
        }
    }

    public void tick(long count) {
        for (long i = 0; i < count; i++) {
            currentTick++;
            for (Task task : new ArrayList<Task>(tasks)) {
                if (task.due <= currentTick && tasks.remove(task)) task.runnable.run();
            }
        }
    }

    public StandInPlayer player(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<StandInPlayer>(players.values());
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandInPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    @Override
    public Player getPlayerExact(String name) {
        return player(name);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) return plugin;
        }
        return null;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, while Bukkit also registers the class's own
        // non-public @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /**
     * Only clears the enabled flag, so the plug-in's queued tasks still run on later ticks and its
     * services stay registered. Bukkit cancels its tasks and unregisters its listeners and
     * services.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        RegisteredServiceProvider<?> current = services.get(service);
        // Keeps one provider per service, and an equal or higher priority replaces it. Bukkit
        // keeps every provider, and getRegistration gives the highest.
        if (current == null || current.getPriority().compareTo(priority) <= 0) {
            services.put(service, new RegisteredServiceProvider<T>(provider, priority));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1L);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        Task task = new Task(plugin, runnable, currentTick + Math.max(1L, delay));
        tasks.add(task);
        return task;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Iterator<Task> iterator = tasks.iterator(); iterator.hasNext(); ) {
            if (iterator.next().plugin == plugin) iterator.remove();
        }
    }

    private static final class Handler {
        private final Plugin plugin;
        private final Listener listener;
        private final Method method;

        private Handler(Plugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
        }
    }

    private final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long due;

        private Task(Plugin plugin, Runnable runnable, long due) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }
}
