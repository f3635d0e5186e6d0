/*
 * Checks how ParseXml reads an update descriptor: parseXml reads a stream into a map,
 * getValueByPathAndKey reads one element from a file, exists tests a file, and getApiUrl reads the
 * api value from the file at getXmlPath. The same local path is written, emptied and deleted,
 * showing each method's answer in each state.
 */
package velrazo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseXmlTest {
	private final ParseXml parseXml = new ParseXml(Robolectric.buildActivity(Activity.class).get());
	/**
	 * The sample has six elements, with version appearing twice, and five distinct tag names.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version>2</version>"
			+ "<name>社区</name><size>9</size><url>http://h/a.apk</url><api>http://h/api</api>"
			+ "<version>3</version></update>";

	@Test
	public void parseXmlKeepsTheFourKnownKeys() throws Exception {
		// Five distinct tags, yet the map holds only four entries.
		HashMap<String, String> map = parseXml.parseXml(new ByteArrayInputStream(XML.getBytes("UTF-8")));
		assertEquals(4, map.size());
		assertEquals("社区", map.get("name"));
		assertEquals("http://h/a.apk", map.get("url"));
		assertEquals("http://h/api", map.get("api"));
	}

	@Test
	public void valueByPathAndKeyAndExists() throws Exception {
		// getApiUrl reads this same path, which is why writing the file here changes its answer.
		File file = new File(parseXml.getXmlPath());
		Files.write(file.toPath(), XML.getBytes("UTF-8"));
		// the first of two elements wins
		assertEquals("2", parseXml.getValueByPathAndKey(file.getPath(), "version"));
		// A tag that is absent gives null, not "".
		assertNull(parseXml.getValueByPathAndKey(file.getPath(), "missing"));
		assertEquals("http://h/api", parseXml.getApiUrl());
		// an empty file counts as missing for exists(File), not for exists(String)
		Files.write(file.toPath(), new byte[0]);
		assertFalse(parseXml.exists(file));
		assertTrue(parseXml.exists(file.getPath()));
		assertNull(parseXml.getValueByPathAndKey(file.getPath(), "version"));
		// With an empty version.xml there is no API address, which is what makes Traffic's
		// requests return null.
		assertNull(parseXml.getApiUrl());
		file.delete();
		// Once deleted, exists(String) is false as well.
		assertFalse(parseXml.exists(file.getPath()));
	}
}
