/*
 * Tests that a Plist built from an in-memory XML plist gives each dict value by key with its node
 * type, and that malformed bodies make construction throw IOException.
 */
package com.fenneren.basics.PlistParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import org.junit.Test;

public class PlistTest {

	/**
	 * Wraps the body in a fixed XML declaration, DOCTYPE and plist root, as UTF-8 bytes.
	 */
	private static Plist read(String dict) throws IOException {
		return new Plist(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://localhost:9/none.dtd\">"
				+ "<plist version=\"1.0\">" + dict + "</plist>").getBytes("UTF-8")));
	}

	@Test
	public void givesEachValueWithItsKindByKey() throws IOException {
		Plist plist = read("<dict><key>IdPromotion</key><string>abc</string>"
				+ "<key>Count</key><integer>3</integer><key>On</key><true/></dict>");

		assertEquals(PlistNodeType.String, plist.get("IdPromotion").getType());
		assertEquals("abc", plist.get("IdPromotion").getStringValue());
		assertEquals(PlistNodeType.Integer, plist.get("Count").getType());
		assertEquals(PlistNodeType.Boolean, plist.get("On").getType());
		// A missing key gives null, not an exception.
		assertNull(plist.get("Server_link"));
	}

	@Test
	public void malformedInputThrowsIOException() {
		for (String dict : new String[] { "<dict><key>A</key><string>x</dict>",
				"<dict><key>A</key></dict>", "<array><string>x</string></array>",
				"<dict><key>A</key><unknown/></dict>" }) {
			try {
				read(dict);
				// Reached only if parsing succeeded; fails with the offending body as message.
				fail(dict);
			}
			catch (IOException expected) {
			}
		}
	}
}
