/*
 * Finds the battery attribute file in sysfs and passes it, with the discharge and charge key
 * names, to BattAttrTextReader, which does the parsing.
 */
package co.an.batterychargingcurrent;

import java.io.File;

public class CurrentReaderFactory {

	/**
	 * Returns the charge value read from the battery's attribute text file, or null when the
	 * file does not exist.
	 */
	public static Long getValue() {
		File f = new File("/sys/class/power_supply/battery/batt_attr_text");
		if (!f.exists())
			return null;
		return BattAttrTextReader.getValue(f, "batt_discharge_current", "batt_current");
	}

}
