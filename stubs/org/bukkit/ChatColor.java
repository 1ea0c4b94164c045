// Stand-in for Bukkit's ChatColor.
package org.bukkit;

public class ChatColor {

	public static String translateAlternateColorCodes(char code, String message) {
		char[] text = message.toCharArray();
		for (int i = 0; i < text.length - 1; i++)
			if (text[i] == code && "0123456789abcdefklmnor".indexOf(Character.toLowerCase(text[i + 1])) >= 0) {
				text[i] = '\u00a7';
				text[i + 1] = Character.toLowerCase(text[i + 1]);
			}
		return new String(text);
	}
}
