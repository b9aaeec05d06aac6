/*
 * Shows live battery details from ACTION_BATTERY_CHANGED broadcasts in text views looked up in
 * onCreate. The receiver is registered in onResume and unregistered in onPause, so the views only
 * update while the activity is in the foreground. Each broadcast also refreshes the charge reading
 * and the design capacity. On API 21 and later the charge reading comes from BatteryManager;
 * earlier versions use CurrentReaderFactory. The menu offers sharing a store link, an About screen
 * preceded by an interstitial ad, and a Play services availability check for any other item. The
 * banner ad is paused, resumed and destroyed along with the activity.
 */
package co.an.batterychargingcurrent;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.DecimalFormat;

public class CurrentActivity extends AppCompatActivity {

	/**
	 * Passed as the request code to the Play services error dialog.
	 */
	private static int DIALOG_GET_GOOGLE_PLAY_SERVICES = 0;
	private final String TAG = "SDP_BATTERY";
	private final String DEGREE_UNICODE = "\u00B0";
	private TextView BatteryStatusIcon;
	private TextView StatusTextView;
	private TextView LevelTextView;
	private TextView HealthTextView;
	private TextView VoltageTextView;
	private TextView TemperatureTextView;
	private TextView PresentTextView;
	private TextView TechnologyTextView;
	private TextView PluggedTextView;
	private TextView CCapacityTextView;
	private TextView CapacityTextView;
	private AdView mAdView;
	private InterstitialAd interstitial;
	private ShareActionProvider mShareActionProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current);
		BatteryStatusIcon = findViewById(R.id.Statusicon);
		StatusTextView = findViewById(R.id.Statustxt);
		CapacityTextView = findViewById(R.id.Capacitytxt);
		CCapacityTextView = findViewById(R.id.CCapacitytxt);
		PluggedTextView = findViewById(R.id.Pluggedtxt);
		LevelTextView = findViewById(R.id.Leveltxt);
		HealthTextView = findViewById(R.id.Healthtxt);
		VoltageTextView = findViewById(R.id.Voltagetxt);
		TemperatureTextView = findViewById(R.id.Temperaturetxt);
		PresentTextView = findViewById(R.id.Presenttxt);
		TechnologyTextView = findViewById(R.id.Technologytxt);
		mAdView = findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		Log.d(TAG, "Register battery status receiver.");
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
		// right after registering instead of waiting for the next change.
		registerReceiver(batteryStatusReceiver, intentFilter);

		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
		Log.d(TAG, "Unegister battery status receiver.");
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws, so the two calls must stay balanced.
		unregisterReceiver(batteryStatusReceiver);

	}

	/**
	 * Reads the design capacity by reflection on the hidden PowerProfile class, built with this
	 * activity as its Context, and writes it to CapacityTextView. If construction fails,
	 * mPowerProfile stays null, the invoke throws and is caught, and the view keeps its previous
	 * text.
	 */
	public void getBatteryCapacity() {
		Object mPowerProfile = null;
		try {
			mPowerProfile = Class
					.forName("com.android.internal.os.PowerProfile")
					.getConstructor(Context.class).newInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// getAveragePower returns a boxed Double, which the cast unboxes; the key
			// "battery.capacity" selects the capacity entry in mAh.
			double batteryCapacity = (double) Class
					.forName("com.android.internal.os.PowerProfile")
					.getMethod("getAveragePower", java.lang.String.class)
					.invoke(mPowerProfile, "battery.capacity");
			CapacityTextView.setText(batteryCapacity + " mAh");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Each call builds a new interstitial and shows it once its asynchronous load completes.
	 */
	public void displayInterstitial() {
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Create ad request.
		AdRequest adintRequest = new AdRequest.Builder().build();

		// Show ad only when ads have been cached
		final InterstitialAd ad = interstitial;
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				ad.show();
			}
		});

		// Begin loading your interstitial.
		interstitial.loadAd(adintRequest);

	}

	private BroadcastReceiver batteryStatusReceiver = new BroadcastReceiver() {

		// set once a good health report is received and kept afterwards
		private boolean isHealth = false;

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context ctx, Intent intent) {
			DecimalFormat cf = new DecimalFormat();
			String value = intent.getAction();
			String Status = "";
			String Health = "";
			String Plugged = "";
			String Level = "";
			String Voltage = "";
			String Temperature = "";

			if (value.equals(Intent.ACTION_BATTERY_CHANGED)) {

				Log.d(TAG, "Received battery status information.");
				// Any missing extra falls back to 0 or false, and the switches below map those
				// fallbacks like any other value.
				int status = intent.getIntExtra("status", 0);
				int health = intent.getIntExtra("health", 0);
				boolean present = intent.getBooleanExtra("present", false);
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 0);
				int icon_small = intent.getIntExtra("icon-small", 0);
				int plugged = intent.getIntExtra("plugged", 0);
				int voltage = intent.getIntExtra("voltage", 0);
				int temperature = intent.getIntExtra("temperature", 0);
				String technology = intent.getStringExtra("technology");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

					BatteryManager mBatteryManager = (BatteryManager) ctx
							.getSystemService(BATTERY_SERVICE);
					// BATTERY_PROPERTY_CHARGE_COUNTER is reported in microampere-hours, which
					// matches the label.
					int chargeCounter = mBatteryManager
							.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
					CCapacityTextView.setText(chargeCounter + " \u03BCAh");
				}

				else {
					// Devices before API 21 use the file-based reader; a null result means nothing
					// was readable and is shown as "---".
					Long current = CurrentReaderFactory.getValue();

					if (current == null)
						CCapacityTextView.setText("---");
					else
						CCapacityTextView.setText(current.toString() + " \u03BCAh");
				}
				// icon-small is a drawable resource id; 0 clears the left drawable.
				BatteryStatusIcon.setCompoundDrawablesWithIntrinsicBounds(
						icon_small, 0, 0, 0);

				// A status outside these cases leaves Status as an empty string, so the view is
				// blanked.
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					Status = "Charging";
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					Status = "Discharging";
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					Status = "Full";
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					Status = "Not Charging";
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					Status = "Unknown";
					break;
				}

				switch (health) {
				case BatteryManager.BATTERY_HEALTH_DEAD:
					Health = "Dead";
					break;
				case BatteryManager.BATTERY_HEALTH_GOOD:
					Health = "Good";
					isHealth = true;
					break;
				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					Health = "Overheat";
					break;
				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					Health = "Over Voltage";
					break;
				case BatteryManager.BATTERY_HEALTH_UNKNOWN:
					Health = "Unknown";
					break;
				case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
					Health = "Unspecified Failure";
					break;
				}

				// Any plug type other than AC or USB, including 0, is shown as "Not Plugged".
				switch (plugged) {
				case BatteryManager.BATTERY_PLUGGED_AC:
					Plugged = "Plugged AC";
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					Plugged = "Plugged USB";
					break;
				default:
					Plugged = "Not Plugged";
					break;
				}

				// The capacity is read again by reflection on every broadcast.
				getBatteryCapacity();

				cf.applyPattern("#");
				// Float division gives a percentage; for example level 45 and scale 100 give 45.0,
				// formatted as "45".
				Level = cf.format((float) level / scale * 100);
				cf.applyPattern(".##");
				// Voltage arrives in millivolts; for example 4123 becomes 4.123, shown as "4.12".
				Voltage = cf.format((float) voltage / 1000);
				cf.applyPattern(".#");
				// Temperature arrives in tenths of a degree Celsius; for example 305 becomes 30.5.
				Temperature = cf.format((float) temperature / 10);

				StatusTextView.setText(Status.toString());
				PluggedTextView.setText(Plugged.toString());
				LevelTextView.setText(Level.toString() + " %");
				HealthTextView.setText(Health.toString());
				VoltageTextView.setText(Voltage.toString() + "V");
				TemperatureTextView.setText(Temperature.toString() + DEGREE_UNICODE + "C");
				PresentTextView.setText(String.valueOf(present).toString());
				TechnologyTextView.setText(String.valueOf(technology)
						.toString());

				// Because isHealth is never cleared, later broadcasts log success even after
				// health leaves "Good".
				if (isHealth) {
					Log.d(TAG, "Battery health: " + Health);
					Log.d(TAG, "UMSE_BATTERY_SUCCESSFULLY");
				} else
					Log.d(TAG, "UMSE_BATTERY_FAILED");
				Log.d(TAG, Status.toString());
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.current, menu);
		MenuItem shareItem = menu.findItem(R.id.action_share);
		// The provider is kept so that setShareIntent can hand it the intent when the share item
		// is chosen.
		mShareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(shareItem);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Builds a plain-text ACTION_SEND intent carrying the store link, opens a chooser with it at
	 * once, and returns the same intent for the share provider.
	 */
	private Intent getDefaultIntent() {
		String AppUrl = "https://play.google.com/store/apps/details?id=co.an.batterychargingcurrent";

		Intent sendintent = new Intent(Intent.ACTION_SEND);
		// addFlags keeps the read-permission flag, so both permission flags are set.
		sendintent
				.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendintent
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		sendintent.putExtra(Intent.EXTRA_TEXT, AppUrl);
		sendintent.setType("text/plain");
		startActivity(Intent.createChooser(sendintent,
				"Share this App with Friends"));

		return sendintent;

	}

	private void setShareIntent(Intent shareIntent) {
		// The provider is null until onCreateOptionsMenu has run.
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(shareIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_share) {
			setShareIntent(getDefaultIntent());
			return true;
		}

		else if (id == R.id.action_info) {
			displayInterstitial();
			Intent myIntent = new Intent(getApplicationContext(), About.class);
			startActivity(myIntent);
			return true;
		}

		else {
			// Any other item first checks Play services availability and shows the error dialog
			// when it is not available, then falls through to the default handling.
			int resultCode = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getApplicationContext());

			if (resultCode != ConnectionResult.SUCCESS) {

				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						resultCode, this,
						DIALOG_GET_GOOGLE_PLAY_SERVICES);
				dialog.show();
			}

			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		// The banner ad is destroyed before super.onDestroy tears down the activity.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}
}
