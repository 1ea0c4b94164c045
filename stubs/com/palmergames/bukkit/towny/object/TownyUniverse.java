// Stand-in for Towny's TownyUniverse: each player online is a resident.
package com.palmergames.bukkit.towny.object;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;

import org.bukkit.Bukkit;

public class TownyUniverse {

	public static TownyUniverse getDataSource() {
		return new TownyUniverse();
	}

	public Resident getResident(String name) throws NotRegisteredException {
		if (Bukkit.getPlayer(name) == null)
			throw new NotRegisteredException();
		return new Resident();
	}
}
