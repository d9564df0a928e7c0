// Stand-in for the game server, not the real one: loads plugins/*.jar, ticks 20 times a second and
// reads join NAME, quit NAME, die NAME and stop from the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final File folder;
    public final World world = new World();
    public final List<Player> players = new ArrayList<>();
    public final List<String> console = new ArrayList<>();
    final List<JavaPlugin> plugins = new ArrayList<>();
    public boolean stopped;
    // The plugin being constructed
    public String loadingName;
    public ClassLoader loadingLoader;
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Messenger messenger = new Messenger();
    final PluginManager pluginManager = new PluginManager();

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        Queue<String> lines = new ConcurrentLinkedQueue<>();
        Thread console = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add));
        console.start();

        // Each tick runs the due tasks, then the console lines
        while (!server.stopped) {
            long next = System.currentTimeMillis() + 50;
            try {
                server.scheduler.tick();
                for (String line; !server.stopped && (line = lines.poll()) != null; ) {
                    server.command(line);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
        System.exit(0);
    }

    public void print(String line) {
        line = line.replaceAll("\u00a7.", "");
        console.add(line);
        System.out.println(line);
    }

    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        loadingName = (String) description.get("name");
        loadingLoader = loader;
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugins.add(plugin);
        // Enables the plugin straight after constructing it; the real server calls onLoad first
        // and enables plugins later.
        plugin.onEnable();
    }

    public void command(String line) {
        String[] words = line.trim().split("\\s+");
        String name = words.length == 2 ? words[1] : "";
        Player player = players.stream().filter(p -> p.getDisplayName().equals(name)).findFirst().orElse(null);
        String known = player == null ? "join" : "quit|die";
        if (line.trim().equals("stop")) {
            shutdown();
        } else if (name.isEmpty() || !words[0].matches("join|quit|die")) {
            print("Usage: join NAME, quit NAME, die NAME or stop");
        } else if (!words[0].matches(known)) {
            print(name + (player == null ? " is not online" : " is online already"));
        } else if (player == null) {
            player = new Player(name, world.spawn);
            players.add(player);
            fire(new PlayerJoinEvent(player, name + " joined the game"));
        } else if (words[0].equals("quit")) {
            fire(new PlayerQuitEvent(player, name + " left the game"));
            players.remove(player);
        } else {
            fire(new PlayerDeathEvent(player, name + " died"));
        }
    }

    void fire(PlayerEvent event) {
        pluginManager.callEvent(event);
        if (event.message != null) {
            // The event's message only reaches the console here; the real server also sends join,
            // quit and death messages to players' chat.
            print(event.message);
        }
    }

    public List<Player> getOnlinePlayers() {
        // Returns the live list itself, where the real server returns an unmodifiable view.
        return players;
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void broadcastMessage(String message) {
        print(message);
        for (Player player : players) {
            player.shown.add("chat " + console.get(console.size() - 1));
        }
    }

    public void shutdown() {
        if (!stopped) {
            stopped = true;
            // Only sets the flag and disables plugins; the real shutdown also kicks players and
            // saves worlds.
            plugins.forEach(JavaPlugin::onDisable);
        }
    }
}
