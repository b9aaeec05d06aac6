/*
 * Drives CurrentActivity through Robolectric and checks its output. It sends fake
 * ACTION_BATTERY_CHANGED broadcasts and compares the formatted TextViews, including that updates
 * stop after pause. It forces SDK_INT below 21 to hit the dashes fallback for the charge counter.
 * It also selects the share, info and other menu items and inspects the intents or dialog each one
 * produces.
 */
package co.an.batterychargingcurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CurrentActivityTest {

	/**
	 * The launch intent is resolved from the manifest; the first test asserts that it points at
	 * CurrentActivity, so the activity is the launcher entry.
	 */
	private final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage("co.an.batterychargingcurrent");
	/**
	 * setup() runs create, start, resume and visible, so the activity's battery receiver is
	 * already registered before any test sends a broadcast.
	 */
	private final ActivityController<CurrentActivity> controller = Robolectric
			.buildActivity(CurrentActivity.class, launch).setup();
	private final CurrentActivity activity = controller.get();
	private final Application app = activity.getApplication();

	/**
	 * Scale is fixed at 100, so the level doubles as the percent: 45 shows as "45 %".
	 */
	private void sendBattery(int status, int health, int plugged, int level, int voltage,
			int temperature, String technology) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", status)
				.putExtra("health", health).putExtra("plugged", plugged)
				.putExtra("level", level).putExtra("scale", 100).putExtra("voltage", voltage)
				.putExtra("temperature", temperature).putExtra("present", true)
				.putExtra("technology", technology)
				.putExtra("icon-small", android.R.drawable.star_on));
		// Broadcasts are delivered through the main looper, so it must be idled before the
		// assertions or the views would still hold their old text.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void batteryBroadcastsFillTheScreenUntilPause() {
		assertEquals(CurrentActivity.class.getName(), launch.getComponent().getClassName());
		BatteryManager manager = (BatteryManager) app
				.getSystemService(Application.BATTERY_SERVICE);
		// The shadowed BatteryManager returns this value for the charge counter, and it is shown
		// unchanged with a μAh unit.
		shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER,
				2500000);
		sendBattery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD,
				BatteryManager.BATTERY_PLUGGED_USB, 45, 4123, 315, "Li-ion");

		assertEquals("Charging", text(R.id.Statustxt));
		assertEquals("Good", text(R.id.Healthtxt));
		assertEquals("Plugged USB", text(R.id.Pluggedtxt));
		assertEquals("45 %", text(R.id.Leveltxt));
		// Voltage arrives in millivolts and is shown in volts with trailing zeros dropped: 4123
		// gives 4.12V, and 3700 gives 3.7V.
		assertEquals("4.12V", text(R.id.Voltagetxt));
		// Temperature arrives in tenths of a degree, so 315 gives 31.5°C.
		assertEquals("31.5\u00B0C", text(R.id.Temperaturetxt));
		assertEquals("true", text(R.id.Presenttxt));
		assertEquals("Li-ion", text(R.id.Technologytxt));
		assertEquals("2500000 \u03BCAh", text(R.id.CCapacitytxt));
		// the AOSP power profile's battery.capacity
		assertEquals("1000.0 mAh", text(R.id.Capacitytxt));
		assertNotNull(((TextView) activity.findViewById(R.id.Statusicon))
				.getCompoundDrawables()[0]);

		// An unlisted status shows nothing, and no plug shows "Not Plugged".
		sendBattery(99, BatteryManager.BATTERY_HEALTH_OVERHEAT, 0, 80, 3700, 402, "Li-poly");
		assertEquals("", text(R.id.Statustxt));
		assertEquals("Overheat", text(R.id.Healthtxt));
		assertEquals("Not Plugged", text(R.id.Pluggedtxt));
		assertEquals("80 %", text(R.id.Leveltxt));
		assertEquals("3.7V", text(R.id.Voltagetxt));
		assertEquals("40.2\u00B0C", text(R.id.Temperaturetxt));
		assertEquals("Li-poly", text(R.id.Technologytxt));

		// After pause the receiver no longer updates the screen, so the level stays at the 80 sent
		// earlier instead of 100.
		controller.pause();
		sendBattery(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_GOOD,
				BatteryManager.BATTERY_PLUGGED_AC, 100, 4200, 300, "Li-ion");
		assertEquals("80 %", text(R.id.Leveltxt));
		controller.stop().destroy();
	}

	@Test
	public void chargeCounterBeforeApi21ShowsDashesWithoutTheAttributeFile() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static field shared by every test in the run, so it is restored in finally
		// even if sending the broadcast throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		try {
			sendBattery(BatteryManager.BATTERY_STATUS_CHARGING,
					BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_PLUGGED_AC, 50,
					4000, 300, "Li-ion");
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// With the SDK below 21 and no sysfs attribute file under Robolectric, the charge counter
		// falls back to "---".
		assertEquals("---", text(R.id.CCapacitytxt));
	}

	@Test
	public void shareOpensAChooserForTheStoreAddress() {
		// Robolectric records the menu built in onCreateOptionsMenu, so its items can be looked up
		// by id.
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertTrue(MenuItemCompat.getActionProvider(
				menu.findItem(R.id.action_share)) instanceof ShareActionProvider);
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_share)));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("details?id=co.an.batterychargingcurrent"));
		// Masks out the other flags and requires both the read and the write URI grants to be set
		// on the send intent.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION, send.getFlags()
				& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
	}

	@Test
	public void infoOpensTheAboutScreen() {
		// A RoboMenuItem carries only an id, which is enough for onOptionsItemSelected to choose
		// its branch.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_info)));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(About.class.getName(), started.getComponent().getClassName());

		About about = Robolectric.buildActivity(About.class, started).setup().get();
		TextView aboutText = (TextView) ((ViewGroup) about.findViewById(android.R.id.content))
				.getChildAt(0);
		// The about layout's root is its first child under android.R.id.content, and its text is
		// expected to start with the app name.
		assertTrue(aboutText.getText().toString().startsWith(about.getString(R.string.app_name)));
	}

	@Test
	public void otherItemsShowThePlayServicesErrorDialog() {
		// The home id matches neither the share nor the info item, so it falls through to the
		// branch that shows the Play Services error dialog.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
