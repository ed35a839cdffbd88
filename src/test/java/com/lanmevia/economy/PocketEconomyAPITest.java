/*
 * Checks the economy against a live database. The class rule provides a temporary plugins folder,
 * and the plug-in is enabled and set up once per class. Before each test, the accounts table is
 * emptied and a fixed message set is loaded. Test players record every message they receive in
 * sent, and account() clears it, so each test asserts only the messages of the calls it checks,
 * with colour codes and placeholders already filled in.
 */
package com.lanmevia.economy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.StandInServer;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs against the MariaDB named by the system properties db.host, db.port, db.user and db.password
 * (defaults: localhost, 3306, root, empty), and empties pocketeconomy.accounts before each test.
 */
public class PocketEconomyAPITest {

	/**
	 * JUnit creates this folder before the BeforeClass method runs, so enable can use it.
	 */
	@ClassRule
	public static TemporaryFolder plugins = new TemporaryFolder();

	/**
	 * This is a new list for every test, since JUnit makes a fresh instance for each test method.
	 */
	private final List<String> sent = new ArrayList<>();
	private final Player alice = player("Alice");
	private final Player bob = player("Bob");

	@BeforeClass
	public static void enableAndSetupEconomy() throws Exception {
		StandInServer.enable(plugins.getRoot());
		setupEconomy();
	}

	private static void setupEconomy() {
		PocketEconomyAPI.setupEconomy(System.getProperty("db.host", "localhost"), System.getProperty("db.user", "root"), System.getProperty("db.password", ""), System.getProperty("db.port", "3306"), new File(PocketEconomyAPI.getFolder(), "config.json"));
	}

	@Before
	public void emptyAccountsAndLoadMessages() throws Exception {
		// Runs before reload so that each test starts with no rows. It needs the pocketeconomy
		// database, which setupEconomyCreatesTheDatabaseAndTable drops and recreates.
		PocketEconomyAPI.con.prepareStatement("DELETE FROM pocketeconomy.accounts").executeUpdate();
		reload("{\"ACCOUNT_CREATED\":\"&aCreated\",\"ALREADY_HAVE_ACCOUNT\":\"&eAlready\",\"BALANCE_ADDED\":\"&a+{amount}\",\"INSUFFICIENT_BALANCE\":\"&cShort\",\"MONEY_TRANSFER_SUCCEED\":\"&6{amount} to {receiver}\",\"GLOBAL_ERROR_MESSAGE\":\"&cError\"}");
	}

	private Player player(String name) {
		return new Player(name) {
			@Override
			public void sendMessage(String message) {
				sent.add(name + ": " + message);
			}
		};
	}

	private static void reload(String json) throws Exception {
		// newFile picks a fresh name on each call, so successive reloads never overwrite an
		// earlier file.
		File file = plugins.newFile();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(json);
		}
		PocketEconomyAPI.reloadConfiguration(file);
	}

	private static int rows() throws Exception {
		ResultSet result = PocketEconomyAPI.con.prepareStatement("SELECT count(*) FROM pocketeconomy.accounts").executeQuery();
		result.next();
		return result.getInt(1);
	}

	/**
	 * Clearing sent here keeps the creation and deposit messages out of the test's assertions.
	 */
	private void account(Player player, int balance) {
		PocketEconomyAPI.createAccount(player);
		PocketEconomyAPI.addBalance(player, balance);
		sent.clear();
	}

	@Test
	public void enableWritesEmptyMessagesOnceThenLoadsTheEditedFile() throws Exception {
		// A new folder holds no config.json, so enable must write one with six keys, all set to
		// empty strings.
		File pluginsFolder = plugins.newFolder();
		StandInServer.enable(pluginsFolder);
		File config = new File(pluginsFolder, "PocketEconomyAPI/config.json");
		JSONObject written = (JSONObject) new JSONParser().parse(new FileReader(config));
		assertEquals(6, written.size());
		for (Object message : written.values()) {
			assertEquals("", message);
		}
		try (FileWriter writer = new FileWriter(config)) {
			writer.write("{\"ACCOUNT_CREATED\":\"&bWelcome\"}");
		}
		// The second enable finds the edited file and loads it instead of writing defaults.
		StandInServer.enable(pluginsFolder);
		assertEquals("&bWelcome", PocketEconomyAPI.ACCOUNT_CREATED);
	}

	@Test
	public void reloadLeavesAMissingKeyNull() throws Exception {
		reload("{\"BALANCE_ADDED\":\"&a+\"}");
		assertEquals("&a+", PocketEconomyAPI.BALANCE_ADDED);
		assertNull(PocketEconomyAPI.ACCOUNT_CREATED);
	}

	@Test
	public void setupEconomyCreatesTheDatabaseAndTable() throws Exception {
		// If setupEconomy did not recreate both the database and the table, the count query in
		// rows() would fail instead of returning 0.
		PocketEconomyAPI.con.prepareStatement("DROP DATABASE pocketeconomy").executeUpdate();
		setupEconomy();
		assertEquals(0, rows());
	}

	@Test
	public void createAccountStartsAtZeroOnce() throws Exception {
		PocketEconomyAPI.createAccount(alice);
		PocketEconomyAPI.createAccount(alice);
		assertEquals(1, rows());
		assertEquals(0, PocketEconomyAPI.getBalance(alice));
		// The codes &a and &e reach the player as the section sign followed by the code.
		assertEquals(Arrays.asList("Alice: \u00A7aCreated", "Alice: \u00A7eAlready"), sent);
	}

	@Test
	public void getBalanceReadsTheStoredBalanceAndZeroWithoutAccount() throws Exception {
		PocketEconomyAPI.createAccount(alice);
		// No WHERE clause is needed here, because Alice's is the only row.
		PocketEconomyAPI.con.prepareStatement("UPDATE pocketeconomy.accounts SET player_balance=70").executeUpdate();
		assertEquals(70, PocketEconomyAPI.getBalance(alice));
		assertEquals(0, PocketEconomyAPI.getBalance(bob));
	}

	@Test
	public void addBalanceStoresTheSumAndNothingWithoutAccount() throws Exception {
		account(alice, 20);
		PocketEconomyAPI.addBalance(alice, 30);
		PocketEconomyAPI.addBalance(bob, 30);
		assertEquals(50, PocketEconomyAPI.getBalance(alice));
		assertEquals(1, rows());
		// Bob has no account, so his deposit yields the error message and rows() stays at 1.
		assertEquals(Arrays.asList("Alice: \u00A7a+30", "Bob: \u00A7cError"), sent);
	}

	@Test
	public void withdrawTakesTheWholeBalanceButNoMore() {
		account(alice, 50);
		account(bob, 20);
		PocketEconomyAPI.withdrawPlayer(alice, 50);
		// A withdrawal may leave exactly zero. One that exceeds the balance changes nothing and
		// sends the shortfall message, which is sent[1] after Alice's message.
		PocketEconomyAPI.withdrawPlayer(bob, 30);
		assertEquals(0, PocketEconomyAPI.getBalance(alice));
		assertEquals(20, PocketEconomyAPI.getBalance(bob));
		assertEquals("Bob: \u00A7cShort", sent.get(1));
	}

	@Test
	public void moneyTransferMovesTheAmount() {
		account(alice, 50);
		account(bob, 0);
		PocketEconomyAPI.moneyTransfer(alice, bob, 20);
		assertEquals(30, PocketEconomyAPI.getBalance(alice));
		assertEquals(20, PocketEconomyAPI.getBalance(bob));
		assertEquals("Alice: \u00A7620 to Bob", sent.get(sent.size() - 1));
	}

	@Test
	public void moneyTransferShortOfMoneyOrToNoAccountMovesNothing() throws Exception {
		account(alice, 10);
		account(bob, 5);
		PocketEconomyAPI.moneyTransfer(alice, bob, 20);
		// Carol has no account, so the transfer fails with the error message and creates no row
		// for her, which keeps rows() at 2.
		PocketEconomyAPI.moneyTransfer(alice, player("Carol"), 5);
		assertEquals(10, PocketEconomyAPI.getBalance(alice));
		assertEquals(5, PocketEconomyAPI.getBalance(bob));
		assertEquals(2, rows());
		assertEquals(Arrays.asList("Alice: \u00A7cShort", "Alice: \u00A7cError"), sent);
	}

	@Test
	public void balanceCallsCloseTheirStatements() {
		account(alice, 50);
		account(bob, 0);
		// Counted after account() so that only the four calls below are measured; each of them
		// must close what it opens.
		int open = PocketEconomyAPI.con.getActiveStatementCount();
		PocketEconomyAPI.getBalance(alice);
		PocketEconomyAPI.addBalance(alice, 10);
		PocketEconomyAPI.withdrawPlayer(alice, 10);
		PocketEconomyAPI.moneyTransfer(alice, bob, 10);
		assertEquals(open, PocketEconomyAPI.con.getActiveStatementCount());
	}
}
