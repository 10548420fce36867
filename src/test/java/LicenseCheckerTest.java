/*
 * Checks that a ScrollingText page frames its lines as unregistered unless a licence key fits the
 * host, and that LicenseChecker's cipher round-trips a string.
 */
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LicenseCheckerTest extends PageTest {

	@Test
	public void withoutAKeyTheTextIsFramedAsUnregistered() throws Exception {
		load(tag("ScrollingText", "s", 200, 60, "TEXT", "hello"));
		// With no licence file readable, the text gets the banner and a blank line above and below
		// it, and the failed read is printed.
		assertEquals(Arrays.asList("UNREGISTERED VERSION", " ", "hello", " ", "UNREGISTERED VERSION"),
			lines("s"));
		assertTrue(printed().contains("Error : java.io.FileNotFoundException"));
	}

	@Test
	public void aLicenceThatIsNoKeyForTheHostLeavesItUnregistered() throws Exception {
		write("lib/registered.lic", "this is no licence key".getBytes("UTF-8"));
		// The file is found because codebase is lib, yet its content leaves the banner.
		load("<applet code=\"ScrollingText.class\" codebase=\"lib\" name=\"s\" width=\"200\" height=\"60\"></applet>");
		assertFalse("the file at the code base is read", printed().contains("Exception"));
		assertEquals("UNREGISTERED VERSION", lines("s").get(0));
	}

	@Test
	public void decryptCipherReversesEncryptString() {
		LicenseChecker checker = new LicenseChecker(null);
		assertEquals(12, checker.EncryptString("round trip").split("=").length);
		assertEquals("round trip", checker.decryptCipher(checker.getCipher()));
	}
}
