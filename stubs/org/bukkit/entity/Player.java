// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import java.util.Map;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	String name;
	Map<String, Player> online;

	public Player(String name, Map<String, Player> online) {
		this.name = name;
		this.online = online;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		System.out.println("[to " + name + "] " + message);
	}

	public void kickPlayer(String message) {
		System.out.println(name + " was kicked: " + message);
		// Leaves the map without firing PlayerQuitEvent, which a Bukkit kick does.
		online.remove(name);
	}
}
