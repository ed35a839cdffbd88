/*
 * Helpers shared by the economy class: one turns a player's UUID into the key stored in
 * player_uuid, the other turns ampersand color codes in config messages into chat colors.
 */
package com.lanmevia.economy;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Util {

	public static String getUID(Player player) {
		String uid = String.valueOf(player.getUniqueId());
		// A 36-character UUID becomes 32 hex characters.
		uid = uid.replaceAll("-", ""); //Removing '-' parts from the UUID
		return uid;
	}
	
	public static String formatText(String text) {
		String[] colors = {"&c","&4","&a","&b","&e","&0","&6","&7","&d"};
		return StringUtils.replaceEach(text, colors, new String[] {ChatColor.RED + "", 
														ChatColor.DARK_RED + "", 
														ChatColor.GREEN + "", 
														ChatColor.AQUA + "", 
														ChatColor.YELLOW + "", 
														ChatColor.BLACK + "", 
														ChatColor.GOLD + "", 
														ChatColor.GRAY + "", 
														ChatColor.LIGHT_PURPLE + ""});
	}
}
