/*
 * Runs the start screen: onCreate prepares the database, loads the saved settings, picks the
 * display language and reads the station list, then binds that one list to both the source and the
 * destination spinner. A choice of station, whether from the drop-down, the LineDetails picker or
 * the nearest-station search, ends in Global.sname or Global.dname plus Global.spinner, which
 * spinnerStationSelect then reads. The menu opens the line list, the line filter and the
 * nearest-station search, and flips four toggles that are saved to the database at once. After
 * createDataBase, each database call runs between openDB and close.
 */
package com.norlarix.delhimetroroutes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Start screen: source and destination spinners, the route search and the menu with the lines,
 * the line filter, the nearest station and the settings.
 */
public class Main extends AppCompatActivity {
	/**
	 * Built once with this activity. Each later use is opened and closed around a single group of
	 * calls rather than held open.
	 */
	DBOps db = new DBOps(this);
	Context myContext = this;
	/**
	 * Used only for a 100 ms buzz on Search, and only when the vibration setting is "ON".
	 */
	Vibrator Vib;
	Spinner sSpinner;
	Spinner dSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Runs before openDB so there is a database file to open; if it fails, the IOException
		// becomes an Error and the start ends there.
		try {
			db.createDataBase();
		}
		catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		openDB();
		// Must come before the language choice below, which reads the Global.langset it loads.
		db.getUserSettings();
		// For example, langset "Default" on a device set to Hindi gives "hi", while any other
		// device language gives "en"; a saved "hi" or "en" is used as it is.
		if (Global.langset.equals("Default"))
			Global.language = Locale.getDefault().getLanguage().equals("hi") ? "hi" : "en";
		else
			Global.language = Global.langset;
		// fetchLineInclusion appends to linesAll and would drop unsaved FilterLines toggles, so it
		// runs only while the line list is empty.
		if (Global.lineinclusion.isEmpty()) db.fetchLineInclusion();
		// An empty caller makes lineDetails run its case for Main's start, not one of the
		// LineDetails screens.
		Global.lineDetailsCallingActivity = "";
		Global.stnlineslist.clear();
		db.lineDetails();
		db.close();

		sSpinner = (Spinner) findViewById(R.id.spinnerS);
		dSpinner = (Spinner) findViewById(R.id.spinnerD);
		// One adapter over Global.stations feeds both spinners, so both show the same entries in
		// the same positions, with the placeholder at position 0.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Global.stations);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sSpinner.setAdapter(adapter);
		dSpinner.setAdapter(adapter);
		AdapterView.OnItemSelectedListener stationSelected = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Entry 0 is the "select" placeholder.
				if (position == 0) return;
				// One listener serves both spinners; the parent view decides whether the source or
				// the destination globals are set.
				if (parent == sSpinner) {
					Global.sname = Global.stations.get(position);
					Global.sspinnerpos = position;
					Global.spinner = "S";
				} else {
					Global.dname = Global.stations.get(position);
					Global.dspinnerpos = position;
					Global.spinner = "D";
				}
				// spinnerStationSelect reads Global.spinner, so the "S" or "D" above must be set
				// first.
				openDB();
				db.spinnerStationSelect();
				db.close();
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		};
		// With the station picker on, a touch opens LineDetails as a searchable list instead of
		// the drop-down. The choice comes back in Global.sname or Global.dname.
		View.OnTouchListener stationTouched = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// With the picker off, false hands the touch back to the spinner's own drop-down.
				// With it on, every touch event is consumed, and only ACTION_UP opens the picker,
				// so one tap opens it once.
				if (!Global.toggleEnhStationSearch.equals("E")) return false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Global.spinner = (v == sSpinner) ? "S" : "D";
					openLineDetails("MainSpinnerTouch");
				}
				return true;
			}
		};
		sSpinner.setOnItemSelectedListener(stationSelected);
		dSpinner.setOnItemSelectedListener(stationSelected);
		sSpinner.setOnTouchListener(stationTouched);
		dSpinner.setOnTouchListener(stationTouched);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the stations held in Global again, for example a name chosen in the picker. Moving
		// a spinner fires onItemSelected, which repeats the station lookup.
		selectStation(sSpinner, Global.sname);
		selectStation(dSpinner, Global.dname);
	}

	private void selectStation(Spinner spinner, String name) {
		int position = Global.stations.indexOf(name);
		// An empty or unknown name gives -1 and the placeholder gives 0; both leave the spinner as
		// it is.
		if (position > 0) spinner.setSelection(position);
	}

	/**
	 * The caller tag and the cleared stnlineslist must be in place before lineDetails reads them.
	 */
	private void openLineDetails(String callingActivity) {
		Global.lineDetailsCallingActivity = callingActivity;
		Global.stnlineslist.clear();
		openDB();
		db.lineDetails();
		db.close();
		startActivity(new Intent(myContext, LineDetails.class));
	}

	/**
	 * A failed open is only printed and not rethrown, so the caller goes on to its DBOps calls.
	 */
	private void openDB() {
		try {
			db.openDataBase();
		}
		catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	public void searchRoutes(View v) {
		// Position 0 is the placeholder, so each spinner must be past it before RouteList opens.
		if (sSpinner.getSelectedItemPosition() > 0 && dSpinner.getSelectedItemPosition() > 0) {
			if (Global.toggleVibration.equals("ON")) Vib.vibrate(100);
			startActivity(new Intent(this, RouteList.class));
		}
		else {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.chooseStations), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Each check mirrors its Global value: vibration "ON", toasts "ON", picker "E", language
		// "hi".
		menu.findItem(R.id.vibration).setChecked(Global.toggleVibration.equals("ON"));
		menu.findItem(R.id.toasts).setChecked(Global.toggleToast.equals("ON"));
		menu.findItem(R.id.stationPicker).setChecked(Global.toggleEnhStationSearch.equals("E"));
		menu.findItem(R.id.hindi).setChecked(Global.language.equals("hi"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.lines) {
			showLines();
			return true;
		}
		if (id == R.id.filterLines) {
			Global.FilterLineCallingActivity = "Main";
			startActivity(new Intent(this, FilterLines.class));
			return true;
		}
		if (id == R.id.nearest) {
			nearestStation();
			return true;
		}
		// The lines, filter and nearest items returned above and are never flipped. For the four
		// toggles, the new state is the opposite of the current check. Any other id goes to the
		// superclass without a save.
		boolean on = !item.isChecked();
		if (id == R.id.vibration) Global.toggleVibration = on ? "ON" : "OFF";
		else if (id == R.id.toasts) Global.toggleToast = on ? "ON" : "OFF";
		else if (id == R.id.stationPicker) Global.toggleEnhStationSearch = on ? "E" : "N";
		else if (id == R.id.hindi) Global.langset = on ? "hi" : "en";
		else return super.onOptionsItemSelected(item);
		// saveUserSettings writes all toggles together, so one change saves the current value of
		// each.
		item.setChecked(on);
		openDB();
		db.saveUserSettings();
		db.close();
		if (id == R.id.hindi) {
			// Names are read in the new language: the cached line lists are dropped, the chosen
			// stations cleared, and the screen built again.
			Global.lineinclusion.clear();
			Global.linesAll.clear();
			Global.linenames.clear();
			Global.sname = "";
			Global.dname = "";
			// recreate runs onCreate again; with lineinclusion now empty it fetches the lines
			// afresh, in the new language.
			recreate();
		}
		return true;
	}

	private void showLines() {
		// Labels read "linename (branch)" in lineinclusion order, so the dialog's index maps back
		// to the same entry in the click handler.
		int size = Global.lineinclusion.size();
		String[] lines = new String[size];
		for (int i = 0; i < size; i++) {
			lines[i] = Global.lineinclusion.get(i).get("linename") + " (" + Global.lineinclusion.get(i).get("branch") + ")";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.menuLines));
		builder.setItems(lines, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Global.line = Global.lineinclusion.get(which).get("line");
				// Cleared so that no leg direction left over from RouteList carries into this full
				// line.
				Global.ascdesc = "";
				openLineDetails("Main");
			}
		});
		builder.show();
	}

	private void nearestStation() {
		// Without permission the request goes out with code 1 and this run stops.
		// onRequestPermissionsResult calls this method again once access is granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
			return;
		}
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// The GPS fix is preferred; the network fix is the fallback, and with neither a toast is
		// shown.
		if (location == null) location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.noLocation), Toast.LENGTH_SHORT).show();
			return;
		}
		Global.lastKnownLat = location.getLatitude();
		Global.lastKnownLon = location.getLongitude();
		// searchStationNearby's temporary table allows one run per connection, so each run opens
		// its own.
		openDB();
		db.searchStationNearby();
		db.close();
		// searchStationNearby leaves its answer in Global.nearbystation, which becomes the source
		// station when it is in the list.
		selectStation(sSpinner, Global.nearbystation);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only one permission is ever requested, so checking the first result is enough; the
		// request code is not checked.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) nearestStation();
	}
}
