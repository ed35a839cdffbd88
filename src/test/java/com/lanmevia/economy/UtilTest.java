/*
 * Checks Util's two helpers: colour-code conversion and the dashless player id.
 */
package com.lanmevia.economy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.bukkit.entity.Player;
import org.junit.Test;

public class UtilTest {

	@Test
	public void formatTextTurnsEachCodeIntoItsColour() {
		assertEquals("\u00A7cR\u00A74D\u00A7aG\u00A7bA\u00A7eY\u00A70B\u00A76O\u00A77R\u00A7dP", Util.formatText("&cR&4D&aG&bA&eY&0B&6O&7R&dP"));
	}

	@Test
	public void formatTextLeavesOtherCodesAndNull() {
		// The codes &9 and &l stay as typed, unlike the nine codes in the test above.
		assertEquals("&9&lbold", Util.formatText("&9&lbold"));
		assertNull(Util.formatText(null));
	}

	@Test
	public void getUIDDropsTheDashes() {
		Player player = new Player("Steve");
		assertEquals(player.getUniqueId().toString().replace("-", ""), Util.getUID(player));
		// A UUID string has 36 characters, four of which are dashes, leaving 32.
		assertEquals(32, Util.getUID(player).length());
	}
}
