/*
 * Stores per-player integer balances in a MySQL table and sends players configurable chat messages
 * about account changes. setupEconomy must run first: it opens the shared static connection that
 * every balance method uses and creates the pocketeconomy database and accounts table. onEnable
 * writes a default config.json when the data folder is missing, then loads the message strings
 * through reloadConfiguration. Accounts are keyed by the dash-free UUID from Util.getUID.
 * moneyTransfer composes withdrawPlayer and addBalance, and each of those reads the current
 * balance through getBalance before writing the new one.
 */
package com.lanmevia.economy;

import com.mysql.jdbc.Connection;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PocketEconomyAPI extends JavaPlugin implements Listener {

	/**
	 * Opened by setupEconomy and shared by all query methods; it stays null until that call
	 * succeeds.
	 */
	public static Connection con;
	
	/**
	 * The URL names only host and port, so every statement qualifies its table with the
	 * pocketeconomy schema.
	 */
	private static String url = "";

	private static JSONParser configParser = new JSONParser();
	private static File CONFIG;
	private static File pluginFolder;
	
	/**
	 * Message templates filled by reloadConfiguration; a key missing from config.json leaves its
	 * field null, and a freshly generated config sets each one to an empty string.
	 */
	public static String ACCOUNT_CREATED;
	public static String INSUFFICIENT_BALANCE;
	public static String MONEY_TRANSFER_SUCCEED;
	public static String BALANCE_ADDED;
	public static String GLOBAL_ERROR_MESSAGE;
	public static String ALREADY_HAVE_ACCOUNT;
	
	/**
	 * The schema is created before the table because the table statement refers to
	 * pocketeconomy.accounts; if the connection fails, the exception is printed and con keeps its
	 * previous value.
	 */
	public static void setupEconomy(String MYSQL_HOST, String MYSQL_USERNAME, String MYSQL_PASSWORD, String MYSQL_PORT, File configFile) {
		CONFIG = configFile;
		url = "jdbc:mysql://" + MYSQL_HOST + ":" + MYSQL_PORT;
		try {
			con = (Connection) DriverManager.getConnection(url,MYSQL_USERNAME,MYSQL_PASSWORD);
			PreparedStatement checkDBStat = con.prepareStatement("CREATE DATABASE IF NOT EXISTS pocketeconomy");
			PreparedStatement createAccountTableStat = con.prepareStatement("CREATE TABLE IF NOT EXISTS pocketeconomy.accounts (id int auto_increment,player_uuid varchar(100) not null,player_balance int not null,PRIMARY KEY (id))");
			checkDBStat.executeUpdate();
			createAccountTableStat.executeUpdate();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onEnable() {
		Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "[PocketEconomy API/" + ChatColor.GREEN + "INFO]: " + ChatColor.GREEN + "Economy has been activated!");
		// The default config is written only when the whole data folder is absent; an existing
		// folder without config.json is left as is, and the reload below then prints its
		// exception.
		if(!getDataFolder().exists()) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "[PocketEconomy API/" + ChatColor.YELLOW + "WARN]: " + ChatColor.YELLOW + "Plugin folder not found. Creating new one...");
			getDataFolder().mkdirs();
			File configFile = new File(getDataFolder(),"config.json");
			try {
				configFile.createNewFile();
				JSONObject configObj = new JSONObject();
				configObj.put("ACCOUNT_CREATED","");
				configObj.put("INSUFFICIENT_BALANCE","");
				configObj.put("MONEY_TRANSFER_SUCCEED","");
				configObj.put("BALANCE_ADDED","");
				configObj.put("GLOBAL_ERROR_MESSAGE","");
				configObj.put("ALREADY_HAVE_ACCOUNT","");
				FileWriter configWrite = new FileWriter(configFile);
				configWrite.write(configObj.toJSONString());
				configWrite.close();
				CONFIG = configFile;
			} catch (IOException e) {
				e.printStackTrace();
				}
			}
		// getFolder returns this field, so it is assigned before the reload builds the config path
		// from it.
		pluginFolder = getDataFolder();
		reloadConfiguration(new File(getFolder(),"config.json"));
		}
	
	public static void reloadConfiguration(File cfg) {
		try (FileReader cfgReader = new FileReader(cfg)) {
			// Each value is cast to String, so a non-string JSON value throws a ClassCastException
			// that the catch prints; fields assigned before that point keep their new values.
			JSONObject config = (JSONObject) configParser.parse(cfgReader);
			ACCOUNT_CREATED = (String) config.get("ACCOUNT_CREATED");
			INSUFFICIENT_BALANCE = (String) config.get("INSUFFICIENT_BALANCE");
			MONEY_TRANSFER_SUCCEED = (String) config.get("MONEY_TRANSFER_SUCCEED");
			BALANCE_ADDED = (String) config.get("BALANCE_ADDED");
			GLOBAL_ERROR_MESSAGE = (String) config.get("GLOBAL_ERROR_MESSAGE");
			ALREADY_HAVE_ACCOUNT = (String) config.get("ALREADY_HAVE_ACCOUNT");		
			Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "[PocketEconomy API/" + ChatColor.GREEN + "INFO]: " + ChatColor.GREEN + "Configuration file reloaded.");
		}catch(Exception ex) {ex.printStackTrace();}
	}

    public static void createAccount(Player player) {	
		try {
			// count(*) always yields one row, so next() is true and the count tells whether this
			// UUID is already stored.
			PreparedStatement getAccStat = con.prepareStatement("SELECT count(*) FROM pocketeconomy.accounts WHERE player_uuid=?");
			getAccStat.setString(1, Util.getUID(player));
			ResultSet getAccResult = getAccStat.executeQuery();
			if(getAccResult.next()) {
				int count = getAccResult.getInt(1);
				getAccStat.close();
				if(count >= 1) {
					player.sendMessage(Util.formatText(ALREADY_HAVE_ACCOUNT));
					return;
				} else {
					// New accounts start at balance 0.
					PreparedStatement caStat = con.prepareStatement("INSERT INTO pocketeconomy.accounts (player_uuid, player_balance) VALUES(?,0)");
					caStat.setString(1, Util.getUID(player));
					caStat.execute();
					caStat.close();
					player.sendMessage(Util.formatText(ACCOUNT_CREATED));
					return;
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
    }
    
    public static void addBalance(Player player, int amount) {
    	int final_balance;
    	try {
			// The UPDATE only changes an existing row, so createAccount has to have run for the
			// new sum to be stored; without it the player is sent GLOBAL_ERROR_MESSAGE.
			final_balance = PocketEconomyAPI.getBalance(player) + amount;
			String query = "UPDATE pocketeconomy.accounts SET player_balance=? WHERE player_uuid=?";
			PreparedStatement abStat = con.prepareStatement(query);
			// For a stored balance of 50 and an amount of 20 the row is set to 70, and {amount} in
			// BALANCE_ADDED becomes 20.
			abStat.setInt(1, final_balance);
			abStat.setString(2, Util.getUID(player));
			int updated = abStat.executeUpdate();
			abStat.close();
			// executeUpdate returns the number of matched rows, so 0 means no row exists for this
			// UUID.
			if(updated == 0) {
				player.sendMessage(Util.formatText(GLOBAL_ERROR_MESSAGE));
				return;
			}
			player.sendMessage(Util.formatText(BALANCE_ADDED).replace("{amount}", String.valueOf(amount)));
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
    }
    
    public static int getBalance(Player player) {
    	int balance = 0;
    	try {
			// If no row matches or the query throws, balance stays 0, so a missing account reads
			// the same as an empty one; with duplicate rows the first returned row is used.
			PreparedStatement getBalanceStatement = con.prepareStatement("SELECT * FROM pocketeconomy.accounts WHERE player_uuid=?");
			getBalanceStatement.setString(1, Util.getUID(player));
			ResultSet getBalanceResult = getBalanceStatement.executeQuery();
			if(getBalanceResult.next()) {
				balance = getBalanceResult.getInt("player_balance");
			}
			getBalanceStatement.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
    	return balance;
    }
    
    public static void withdrawPlayer(Player player, int amount) {
    	int final_balance;
    	try {
			// An amount equal to the balance passes the check, so 30 minus 30 stores 0; the
			// balance is read again below rather than reused.
			if(getBalance(player) < amount) {
				player.sendMessage(Util.formatText(INSUFFICIENT_BALANCE));
				return;
			} else {
				final_balance = getBalance(player) - amount;
				String query = "UPDATE pocketeconomy.accounts SET player_balance=? WHERE player_uuid=?";
				PreparedStatement wpStat = con.prepareStatement(query);
				wpStat.setInt(1, final_balance);
				wpStat.setString(2, Util.getUID(player));
				wpStat.executeUpdate();
				wpStat.close();
				player.sendMessage("Hesabınızdan şu kadar para alındı.");
			}  
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
    	
    }
    
    public static void moneyTransfer(Player sender, Player receiver, int amount) {
    	// Both checks run before any write, first the sender's funds and then the receiver's row,
    	// so a failed check changes nothing.
    	if(getBalance(sender) < amount) {
    		sender.sendMessage(Util.formatText(INSUFFICIENT_BALANCE));
    		return;
    	} else if(!hasAccount(receiver)) {
    		// Without the receiver's row the credit would store nothing after the debit.
    		sender.sendMessage(Util.formatText(GLOBAL_ERROR_MESSAGE));
    		return;
    	} else {
    		// withdrawPlayer repeats the funds check, and addBalance sends BALANCE_ADDED to the
    		// receiver; the success message below is sent to the sender whatever those two calls
    		// report.
    		withdrawPlayer(sender,amount);
    		addBalance(receiver,amount);
    		// {receiver} becomes the receiver's display name and {amount} the number, so a
    		// template such as "Sent {amount} to {receiver}" with 25 reads "Sent 25 to " followed
    		// by that name.
    		sender.sendMessage(StringUtils.replaceEach(Util.formatText(MONEY_TRANSFER_SUCCEED), new String[] {"{receiver}","{amount}"}, new String[] {receiver.getDisplayName(),String.valueOf(amount)}));
    	}
    }
    
    private static boolean hasAccount(Player player) {
    	try {
			PreparedStatement hasAccStat = con.prepareStatement("SELECT count(*) FROM pocketeconomy.accounts WHERE player_uuid=?");
			hasAccStat.setString(1, Util.getUID(player));
			ResultSet hasAccResult = hasAccStat.executeQuery();
			// Returns false both when no row is stored and when the query throws, and
			// moneyTransfer treats either case as a missing receiver account.
			boolean found = hasAccResult.next() && hasAccResult.getInt(1) >= 1;
			hasAccStat.close();
			return found;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
    }
    
    /**
     * Null until onEnable has run.
     */
    public static File getFolder() {
		return pluginFolder;
	}
}
