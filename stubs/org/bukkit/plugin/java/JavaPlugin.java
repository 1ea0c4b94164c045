// Stand-in for Bukkit's JavaPlugin and FileConfiguration.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.HashMap;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements CommandExecutor {
	static JavaPlugin plugin;
	Server server;
	File dataFolder;
	FileConfiguration config = new FileConfiguration();

	public void init(Server server, File dataFolder) {
		plugin = this;
		this.server = server;
		this.dataFolder = dataFolder;
	}

	public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
		return type.cast(plugin);
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public abstract void onEnable();

	public FileConfiguration getConfig() {
		return config;
	}

	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		dataFolder.mkdirs();
		try (InputStream packed = getClass().getResourceAsStream("/config.yml")) {
			if (!file.exists())
				Files.copy(packed, file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void reloadConfig() {
		// A missing config.yml throws here, where Bukkit leaves the config empty.
		try (InputStream packed = getClass().getResourceAsStream("/config.yml");
				InputStream in = new FileInputStream(new File(dataFolder, "config.yml"))) {
			config = new FileConfiguration();
			config.putAll(new Yaml().load(packed));
			config.putAll(new Yaml().load(in));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static class FileConfiguration extends HashMap<String, Object> {

		public FileConfiguration options() {
			return this;
		}

		// Defaults are always read beneath the values.
		public FileConfiguration copyDefaults(boolean value) {
			return this;
		}

		/**
		 * getInt and getBoolean throw on a missing key where Bukkit gives 0 or false; paths are
		 * flat keys, not dotted.
		 */
		public int getInt(String path) {
			return ((Number) get(path)).intValue();
		}

		public boolean getBoolean(String path) {
			return (Boolean) get(path);
		}

		public String getString(String path) {
			return (String) get(path);
		}
	}
}
