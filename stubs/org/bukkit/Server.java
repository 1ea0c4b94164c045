// Stand-in for a Minecraft server: loads the plugin, then plays it console lines (see README).
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	List<Listener> listeners = new ArrayList<>();

	// The server is its own plugin manager.
	public Server getPluginManager() {
		return this;
	}

	/**
	 * The plugin argument is ignored.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	// To each handler of the event's type; only the plugin has any.
	void call(Object event) throws ReflectiveOperationException {
		// Handlers run in getMethods order and the priority element is never read, while Bukkit
		// calls LOWEST handlers before NORMAL ones.
		for (Listener listener : listeners)
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass())
					method.invoke(listener, event);
	}

	public static void main(String[] args) throws Exception {
		Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		Map<String, Player> players = Bukkit.players = new HashMap<>();
		Server server = new Server();
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).newInstance();
		plugin.init(server, new File("plugins", (String) yml.get("name")));
		plugin.onEnable();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			String[] words = line.split(" ", 2);
			if (words[0].equals("join")) {
				players.put(words[1], new Player(words[1], players));
				server.call(new PlayerJoinEvent(players.get(words[1])));
			}
			else if (words[0].equals("quit"))
				server.call(new PlayerQuitEvent(players.remove(words[1])));
			else if (players.containsKey(words[0])) {
				PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(players.get(words[0]), words[1]);
				server.call(event);
				if (event.isCancelled())
					continue;
				String[] command = words[1].substring(1).split(" ");
				// The name is matched exactly against plugin.yml, without the aliases or
				// lower-casing of Bukkit's command map.
				if (((Map<?, ?>) yml.get("commands")).containsKey(command[0]))
					plugin.onCommand(event.getPlayer(), () -> command[0], command[0], Arrays.copyOfRange(command, 1, command.length));
				else
					System.out.println(words[0] + " issued server command: " + words[1]);
			}
		}
	}
}
