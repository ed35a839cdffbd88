// A stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

/**
 * Prints as the section sign followed by its code, as a server sends it.
 */
public enum ChatColor {
	RED('c'), DARK_RED('4'), GREEN('a'), AQUA('b'), YELLOW('e'), BLACK('0'), GOLD('6'), GRAY('7'), LIGHT_PURPLE('d');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
