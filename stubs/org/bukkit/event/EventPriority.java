// Stand-in for Bukkit's EventPriority, in calling order.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, NORMAL
}
