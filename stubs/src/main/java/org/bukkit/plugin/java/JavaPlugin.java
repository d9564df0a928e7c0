// Stand-in for the game server's API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

// The config is ready for field initialisers: the server names the plugin before constructing it.
public class JavaPlugin {
    final Server server = Bukkit.getServer();
    final String name = server.loadingName;
    /**
     * A jar without config.yml fails here at construction; the real getConfig loads lazily and
     * works without defaults.
     */
    final FileConfiguration config = new FileConfiguration(
            new File(server.folder, "plugins/" + name + "/config.yml"), server.loadingLoader.getResource("config.yml"));
    final Logger logger = new Logger(name, null) {
        @Override
        public void log(LogRecord record) {
            server.print("[" + name + "] " + record.getMessage());
        }
    };

    public FileConfiguration getConfig() {
        return config;
    }

    public void saveConfig() {
        try {
            config.save();
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
