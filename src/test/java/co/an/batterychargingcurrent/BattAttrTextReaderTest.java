/*
 * Checks BattAttrTextReader against small temporary files. The first nonzero batt_current value is
 * returned as is, a batt_discharge_current line is returned negated and stops the scan, and a file
 * that cannot be read gives null.
 */
package co.an.batterychargingcurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattAttrTextReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes each argument as one line of a fresh temporary file, which the rule deletes after the
	 * test, then reads it with the same two keys CurrentReaderFactory passes.
	 */
	private Long read(String... lines) throws IOException {
		File f = folder.newFile();
		Files.write(f.toPath(), Arrays.asList(lines));
		return BattAttrTextReader.getValue(f, "batt_discharge_current", "batt_current");
	}

	@Test
	public void chargeValues() throws IOException {
		// The batt_vol line matches neither key, and the 300 after 120 is never reached because
		// the scan stops at the first nonzero value.
		assertEquals(Long.valueOf(120), read("batt_vol: 4100", "batt_current: 120",
				"batt_current: 300"));
		// A zero charge value does not count as a result, so the scan moves on to 250.
		assertEquals(Long.valueOf(250), read("batt_current: 0", "batt_current: 250"));
	}

	@Test
	public void dischargeValueIsNegativeAndEndsTheScan() throws IOException {
		// The earlier zero is skipped and the 90 after 180 is ignored, so the result is -180.
		assertEquals(Long.valueOf(-180), read("batt_current: 0", "batt_discharge_current: 180",
				"batt_current: 90"));
	}

	@Test
	public void unreadableFileGivesNull() {
		assertNull(BattAttrTextReader.getValue(new File(folder.getRoot(), "missing"),
				"batt_discharge_current", "batt_current"));
	}
}
