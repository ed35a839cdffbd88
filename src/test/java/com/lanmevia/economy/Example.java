/*
 * Runs the economy end to end outside a server. StandInServer.enable starts the plug-in from
 * plugins/, and setupEconomy connects using the optional connection arguments. Two accounts are
 * then created and funded, followed by a withdrawal and a transfer, and both balances are printed
 * after each step.
 */
package com.lanmevia.economy;

import java.io.File;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.StandInServer;

/**
 * Enables the plug-in in plugins/ as a server does, then calls the economy as another plug-in would.
 * Arguments: sender receiver amount [host] [port] [user] [password].
 */
public class Example {

	public static void main(String[] args) throws Exception {
		StandInServer.enable(new File("plugins"));
		// The argument positions differ from the parameter order: index 3 is the host, 4 the port,
		// 5 the user and 6 the password, but they are passed as host, user, password, port.
		PocketEconomyAPI.setupEconomy(arg(args, 3, "localhost"), arg(args, 5, "root"), arg(args, 6, ""), arg(args, 4, "3306"), new File(PocketEconomyAPI.getFolder(), "config.json"));
		Player sender = new Player(args[0]);
		Player receiver = new Player(args[1]);
		// With an amount of 10, the sender is funded with 30, then withdraws 10 and sends 10.
		int amount = Integer.parseInt(args[2]);
		PocketEconomyAPI.createAccount(sender);
		PocketEconomyAPI.createAccount(receiver);
		show("createAccount", sender, receiver);
		PocketEconomyAPI.addBalance(sender, 3 * amount);
		show("addBalance " + 3 * amount, sender, receiver);
		PocketEconomyAPI.withdrawPlayer(sender, amount);
		show("withdrawPlayer " + amount, sender, receiver);
		PocketEconomyAPI.moneyTransfer(sender, receiver, amount);
		show("moneyTransfer " + amount, sender, receiver);
	}

	private static String arg(String[] args, int index, String otherwise) {
		return args.length > index ? args[index] : otherwise;
	}

	private static void show(String job, Player sender, Player receiver) {
		System.out.println("after " + job + ": " + sender.getDisplayName() + "=" + PocketEconomyAPI.getBalance(sender) + ", " + receiver.getDisplayName() + "=" + PocketEconomyAPI.getBalance(receiver));
	}
}
