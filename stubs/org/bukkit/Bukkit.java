// Stand-in for Bukkit's Bukkit.
package org.bukkit;

import java.util.Map;

import org.bukkit.entity.Player;

public class Bukkit {
	static Map<String, Player> players;

	public static Player getPlayer(String name) {
		// Exact, case-sensitive lookup; Bukkit's getPlayer also matches a name prefix.
		return players.get(name);
	}
}
