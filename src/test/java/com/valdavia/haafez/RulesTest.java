/*
 * Checks two rules. First, AESHelper.defaultCostumeEncrypt maps each character on its own, so
 * stored text can be joined, searched by substring and decoded back. Second, dbNumFor splits poem
 * ids over numbered database files at fixed bounds.
 */
package com.valdavia.haafez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that the lists, the search and the poem screen rest on. */
public class RulesTest extends AppTest {

	@Test
	public void scramblingIsReversibleCharacterByCharacterAndMakesNoWildcard() {
		String verse = "مرغ جان از قفس تن پر کشید، 12 بار";
		String stored = AESHelper.defaultCostumeEncrypt(verse);
		assertNotEquals(verse, stored);
		assertEquals(verse, AESHelper.defaultCostumeDecrypt(stored));
		// Decoding a separately encrypted prefix joined to the stored verse must give the joined
		// plain text, which holds only if no character's code depends on its position or
		// neighbours.
		assertEquals("3- " + verse, AESHelper.defaultCostumeDecrypt(AESHelper.defaultCostumeEncrypt("3- ") + stored));
		// So an encrypted phrase appears inside the encrypted verse, and a query can be encrypted
		// and matched against stored text as it is.
		assertTrue(stored.contains(AESHelper.defaultCostumeEncrypt("قفس تن")));
		// No character from 0x600 to 0x6FF may encode to "%" or "_", the two wildcards of SQL LIKE
		// patterns.
		for (char c = 0x600; c < 0x700; c++) {
			String one = AESHelper.defaultCostumeEncrypt("" + c);
			assertTrue(!one.equals("%") && !one.equals("_"));
		}
	}

	@Test
	public void poemIdsPickTheirDatabaseFile() {
		// Each pair pins one bound: 249 and 250 fall in files 2 and 3 for "ms", and 499 and 500 do
		// the same for "sh". 780 and 6000 check later files.
		assertEquals(2, MasnaviManaviPoemCatListActivity.dbNumFor("ms", 249));
		assertEquals(3, MasnaviManaviPoemCatListActivity.dbNumFor("ms", 250));
		assertEquals(5, MasnaviManaviPoemCatListActivity.dbNumFor("ms", 780));
		assertEquals(2, MasnaviManaviPoemCatListActivity.dbNumFor("sh", 499));
		assertEquals(3, MasnaviManaviPoemCatListActivity.dbNumFor("sh", 500));
		assertEquals(9, MasnaviManaviPoemCatListActivity.dbNumFor("sh", 6000));
	}
}
