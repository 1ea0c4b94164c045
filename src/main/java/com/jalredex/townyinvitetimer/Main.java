/*
 * Blocks Towny invites aimed at players who joined recently, using command interception rather
 * than a Towny API. On join, each player gets a long deadline (minutes from config) and, if
 * kicking is enabled, a short deadline (seconds), both stored as Unix seconds in maps keyed by
 * Player. Both entries are cleared when the player quits. The preprocess listener reads "/t add
 * <name>" or "/town add <name>", kicks the inviter while the target's short deadline runs, and
 * otherwise refuses with the expiry date while the long deadline runs. Expired entries are dropped
 * only when checked, attempts may be appended to tit.log, and "/tit reload" rereads the config.
 */
package com.jalredex.townyinvitetimer;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.TownyUniverse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener, CommandExecutor{	
	
	/**
	 * Deadline in Unix seconds before which the player cannot be invited; removed on quit or when
	 * found expired.
	 */
	Map<Player, Long> longTimer = new HashMap<Player, Long>();
	/**
	 * Kick-window deadline in Unix seconds, filled only when kick-enable is true at join time.
	 */
	Map<Player, Long> shortTimer = new HashMap<Player, Long>(); 
	
	
	public void onEnable() {
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		// Writes defaults only if config.yml is missing, then rereads the file from disk.
		reloadCustomConfig();
		getServer().getPluginManager().registerEvents(this, this);
	}

	public void reloadCustomConfig() {
		File file = new File(this.getDataFolder() + File.separator + "config.yml");
		if (!file.exists()) {
			this.getConfig().options().copyDefaults(true);
			this.saveDefaultConfig();
		}
		
		this.reloadConfig();
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player player = e.getPlayer();
		// For example, joining at 1000 s with no-invite-time 30 gives a long deadline of 1000 +
		// 1800 = 2800.
		long currUnixTime = System.currentTimeMillis() / 1000L;
		//get current time in seconds, then add the number of minutes the timer is for.
		longTimer.put(player, currUnixTime + (getConfig().getInt("no-invite-time") * 60));
		if (getConfig().getBoolean("kick-enable")) //only enter if we have the kick option as true
			shortTimer.put(player, (currUnixTime + getConfig().getInt("kick-seconds")));
	}
	
	//make sure to remove the player from the hash map, so we dont mess up.
	@EventHandler
	public void onPlayerDisconnect(PlayerQuitEvent e) {
		if (longTimer.containsKey(e.getPlayer()))
			longTimer.remove(e.getPlayer());
		if (shortTimer.containsKey(e.getPlayer()))
			shortTimer.remove(e.getPlayer());
	}
	
	/**
	 * LOWEST priority runs before other listeners, and cancelling keeps the command from being
	 * dispatched.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPreProcess(PlayerCommandPreprocessEvent e)  {
		Player sender = e.getPlayer();
		Resident resident;
		try {
			resident = TownyUniverse.getDataSource().getResident(sender.getName());
		} catch (NotRegisteredException ex) {
			resident = null;
		}
		// Splits on single spaces, so "/t add Bob" gives ["/t", "add", "Bob"].
		String[] args = e.getMessage().split(" ");
		
		if ((args[0].equalsIgnoreCase("/t") || args[0].equalsIgnoreCase("/town")) && args.length > 1){
			// The target must resolve to an online player, otherwise the command passes through
			// unchecked.
			if (args[1].equalsIgnoreCase("add") && args.length > 2 && (Bukkit.getPlayer(args[2]) != null)) {
				Player otherGuy = Bukkit.getPlayer(args[2]); //get the player we are wanting to add.
				SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy 'at' h:mm a"); //used to format the date
				//check if the player is in the short hash map still.
				if (shortTimer.containsKey(otherGuy)) {
					// A deadline equal to the current second already counts as expired.
					if (shortTimer.get(otherGuy) <= System.currentTimeMillis() / 1000L) {
						//currTime is finished, remove it from hashmap.
						shortTimer.remove(otherGuy);
					}
					else {
						if (getConfig().getBoolean("log-attempts")) //see if we want to log the kicks
							addKickToTitLog(sender, otherGuy, sdf.format(System.currentTimeMillis()));
						// The inviter is kicked, not the target.
						sender.kickPlayer(getConfig().getString("kick-message"));
						e.setCancelled(true);
					}
				}
				// Because the short entry is still present after a kick, this check is skipped and
				// no second message is sent.
				if (!shortTimer.containsKey(otherGuy) && longTimer.containsKey(otherGuy)) { //make sure that the player exists in the player hash map
					if (longTimer.get(otherGuy) <= System.currentTimeMillis() / 1000L) {
						//the player has passed the timer limit, so remove them from the new player hash map
						longTimer.remove(otherGuy);
					}
					else {
						if (getConfig().getBoolean("log-attempts")) //see if we should log the attempt
							addAttemptToTitLog(sender, otherGuy, sdf.format(System.currentTimeMillis()));
						
						// SimpleDateFormat expects milliseconds, so a stored deadline of 2800 is
						// formatted from 2800000.
						String date = sdf.format(longTimer.get(otherGuy) * 1000L); //multiply by 1000 so we can get the date
						// Replaces every {time} placeholder, then translates & colour codes.
						String formattedString = getConfig().getString("no-invite-msg").replace("{time}", date);
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', formattedString));
						e.setCancelled(true);
					}
				}
			}
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// Every path returns true, so Bukkit never prints the command's usage text.
		if (cmd.getName().equalsIgnoreCase("tit")) {
			if (args.length > 0) {
				if (args[0].equalsIgnoreCase("reload")) {
					// The message is read before reloading, so it comes from the previous config.
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("reload-message")));
					this.reloadCustomConfig();
					return true;
				}
				else
					return true;
			}
			else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&f[&bxP//&f] &f/tit reload"));
				return true;
			}
		}

		return true;
	}

	/**
	 * Opens tit.log in append mode for each entry and closes it afterwards. I/O errors are only
	 * printed, so a failed write never blocks the invite check.
	 */
	public void addAttemptToTitLog(Player sender, Player target, String time) {
		File file = new File(this.getDataFolder() + File.separator + "tit.log");
		if (!file.exists()) {
			try {
				file.createNewFile();
				PrintWriter out = new PrintWriter(new FileWriter(file, true));
				out.println("[" + time + "] " + sender.getName() + " attempted to invite " + target.getName() + " before the timer was up!");
				out.close();
			} catch (IOException e) {
				e.printStackTrace();	
			}
		}
		else {
			try {
				PrintWriter out = new PrintWriter(new FileWriter(file, true));
				out.println("[" + time + "] " + sender.getName() + " attempted to invite " + target.getName() + " before the timer was up!");
				out.close();
			} catch (IOException e) {
				e.printStackTrace();	
			}
		}
	}
	
	/**
	 * Same append-and-close logging as addAttemptToTitLog, recording a kick during the short
	 * window.
	 */
	public void addKickToTitLog(Player sender, Player target, String time) {
		File file = new File(this.getDataFolder() + File.separator + "tit.log");
		if (!file.exists()) {
			try {
				file.createNewFile();
				PrintWriter out = new PrintWriter(new FileWriter(file, true));
				out.println("[" + time + "] " + sender.getName() + " was kicked for attempting to invite " + target.getName() + " within the short timer!");
				out.close();
			} catch (IOException e) {
				e.printStackTrace();	
			}
		}
		else {
			try {
				PrintWriter out = new PrintWriter(new FileWriter(file, true));
				out.println("[" + time + "] " + sender.getName() + " was kicked for attempting to invite " + target.getName() + " within the short timer!");
				out.close();
			} catch (IOException e) {
				e.printStackTrace();	
			}
		}
	}
}
