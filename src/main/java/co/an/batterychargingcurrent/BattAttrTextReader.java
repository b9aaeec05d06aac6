/*
 * Reads a text file of "key: value" lines and returns one signed reading from it. Lines are
 * scanned in order until a charge line gives a nonzero number or a discharge line is reached. A
 * charge value is returned as parsed, and a discharge value is returned negated. Unparseable
 * values are logged and skipped. If the file cannot be read or no line parses, the result is null.
 */
package co.an.batterychargingcurrent;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class BattAttrTextReader {

	public static Long getValue(File f, String dischargeKey, String chargeKey) {
		Long result = null;
		FileReader txtReader = null;
		try {
			txtReader = new FileReader(f);
			BufferedReader io = new BufferedReader(txtReader);
			String inString = io.readLine();
			String cHead = chargeKey + ": ";
			String dHead = dischargeKey + ": ";
			while (inString != null) {
				// Charge is tested first, so a line holding both keys with a zero or unparseable
				// charge value falls through to the discharge test.
				if (inString.contains(chargeKey)) {
					// The value is the rest of the line after "key: ", so "chg: 350" yields "350".
					String data = inString.substring(inString.indexOf(cHead)
							+ cHead.length());
					try {
						result = Long.parseLong(data);
						if (result != 0) //  NOTE stop at first non empty value
							break;
					} catch (NumberFormatException nfe) {
						Log.e("CurrentWidget", nfe.getMessage(), nfe);
					}
				}
				if (inString.contains(dischargeKey)) {
					String data = inString.substring(inString.indexOf(dHead)
							+ dHead.length());

					try {
						// discharge values are always reported as negative
						result = -1l * java.lang.Math.abs(Long.parseLong(data));
					} catch (NumberFormatException nfe) {
						Log.e("CurrentWidget", nfe.getMessage(), nfe);
					}
					// Stops at the first discharge line even if it failed to parse, leaving any
					// earlier zero charge value or null as the result.
					break;
				}
				inString = io.readLine();
			}
			io.close();
		} catch (Exception ex) {
			Log.e("CurrentWidget", ex.getMessage(), ex);
		} finally {
			// Closing here releases the file also when a read or substring throws.
			try {
				if (txtReader != null)
					txtReader.close();
			} catch (Exception ex) {
				Log.e("CurrentWidget", ex.getMessage(), ex);
			}
		}
		return result;
	}

}
