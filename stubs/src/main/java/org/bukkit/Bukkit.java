// A stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

import org.bukkit.command.CommandSender;

public class Bukkit {

	public static CommandSender getConsoleSender() {
		return System.out::println;
	}
}
