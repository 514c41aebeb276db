/*
 * Shows the stations in Global.stnlineslist with one column per line, in one of three modes chosen
 * by Global.lineDetailsCallingActivity. When opened from "RouteList" or "Main", it shows a fixed
 * header coloured by the current line, and a tap opens StationDetails. When opened from
 * "MainSpinnerTouch", it becomes a station picker with a filter box, and a tap stores the station
 * as the source or destination name and closes the screen. In any mode, a long press opens the
 * station's coordinates in a map app when a network is active.
 */
package com.norlarix.delhimetroroutes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public class LineDetails extends AppCompatActivity {
	DBOps db = new DBOps(this);
	Context myContext = this;
	NetworkInfo ni;
	ConnectivityManager cm;
	Vibrator Vib;
	SpLineAdapter rAdapter;
	InputMethodManager imm;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_details);
		Vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// finish() only schedules the close, so the rest of onCreate still runs with the empty
		// list.
		if (Global.stnlineslist.isEmpty()) {
			Log.i(getClass().getSimpleName(), "Global.stnlineslist is empty, closing LineDetails activity to avoid crashes");
			finish();
		}
		if (Global.lineDetailsCallingActivity.equals("RouteList")) setTitle(String.format(getResources().getString(R.string.LDTitle), Global.stnrfnam, Global.stnrtnam));
		TextView lineHeader = (TextView) findViewById(R.id.lineHeader);
		final EditText lineEditText = (EditText) findViewById(R.id.lineEditText);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) {
			lineHeader.setVisibility(View.VISIBLE);
			lineEditText.setVisibility(View.GONE);
			lineHeader.setText(Global.linenam);
			lineHeader.setTextColor(Color.WHITE);
			// The first character of the line code picks the header colour through the chain
			// below, and any unmatched prefix stays white; for example "b2" gives R.color.blue,
			// while the default "  " gives " " and so white. An empty Global.line would make
			// substring throw.
			String linepf = Global.line.substring(0,1);
			int color = (linepf.equals("r")) ? this.getResources().getColor(R.color.red) : Color.WHITE;
			color = (linepf.equals("y")) ? this.getResources().getColor(R.color.yellow) : color;
			color = (linepf.equals("b")) ? this.getResources().getColor(R.color.blue) : color;
			color = (linepf.equals("g")) ? this.getResources().getColor(R.color.green) : color;
			color = (linepf.equals("v")) ? this.getResources().getColor(R.color.violet) : color;
			color = (linepf.equals("o")) ? this.getResources().getColor(R.color.orange) : color;
			color = (linepf.equals("p")) ? this.getResources().getColor(R.color.rapid) : color;
			color = (linepf.equals("m")) ? this.getResources().getColor(R.color.magenta) : color;
			color = (linepf.equals("i")) ? this.getResources().getColor(R.color.pink) : color;
			color = (linepf.equals("e")) ? this.getResources().getColor(R.color.grey) : color;
			color = (linepf.equals("n")) ? this.getResources().getColor(R.color.aqua) : color;
			lineHeader.setBackgroundColor(color);
			// The same partop notice appears for each of these three line codes.
			if (Global.line.equals("i1") || Global.line.equals("i2")) Toast.makeText(getBaseContext(), this.getResources().getString(R.string.partop), Toast.LENGTH_SHORT).show();
			if (Global.line.equals("e1")) Toast.makeText(getBaseContext(), this.getResources().getString(R.string.partop), Toast.LENGTH_SHORT).show();	
		}
		// Picker mode hides the header and shows the text box; Global.spinner "S" or "D" chooses
		// the title and hint, and any other value leaves the defaults.
		if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
			lineHeader.setVisibility(View.GONE);
			lineEditText.setVisibility(View.VISIBLE);
			if (Global.spinner.equals("S")) {
				setTitle(this.getResources().getString(R.string.MainTypeSelectS));
				lineEditText.setHint(this.getResources().getString(R.string.MainTypeS));		
			}
			if (Global.spinner.equals("D")) {
				setTitle(this.getResources().getString(R.string.MainTypeSelectD));
				lineEditText.setHint(this.getResources().getString(R.string.MainTypeD));		
			}
		}
		final ListView list = (ListView) findViewById(R.id.lineDetails);
		// Each key of a row map fills the view with the matching id, giving one column per line
		// letter plus "live".
		rAdapter = new SpLineAdapter(this, Global.stnlineslist, R.layout.listrowd,
				new String[] { "name", "R", "Y", "B", "G", "V", "O", "P", "M", "I", "E", "N", "live"},
				new int[] { R.id.nam, R.id.R, R.id.Y, R.id.B, R.id.G, R.id.V, R.id.O, R.id.P, R.id.M, R.id.I, R.id.E, R.id.N, R.id.live });
		list.setAdapter(rAdapter);
		if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
			// Selects the row one before the spinner's index; for instance sspinnerpos 5 selects
			// row 4, and positions 0 or 1 leave the list at the top.
			if (Global.spinner.equals("S") && Global.sspinnerpos > 1) {
				list.setSelection(Global.sspinnerpos - 1);
			}
			if (Global.spinner.equals("D") && Global.dspinnerpos > 1) {
				list.setSelection(Global.dspinnerpos - 1);
			}
		}
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> a, View v, int position,
									long id) {
				HashMap<String, String> map = (HashMap<String, String>) list.getItemAtPosition(position);
				String slat = map.get("lat");
				String slon = map.get("lon");
				// The network state is read again on each long press instead of being kept from
				// onCreate.
				ni = cm.getActiveNetworkInfo();
				if (Global.toggleVibration.equals("ON")) Vib.vibrate(100);
				// An empty "lat" and a missing active network both lead to the same toast.
				if (slat.equals("") || ni == null) {
					Toast.makeText(getBaseContext(), ("Internet OFF, Map cannot be shown"),Toast.LENGTH_SHORT).show(); 
				}
				else {
					// Builds a geo URI from the row's strings, such as "geo:1.5,2.5" for lat "1.5"
					// and lon "2.5".
					Intent gintent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + slat + "," + slon));
					// resolveActivity returns null when no installed app handles geo URIs, and in
					// that case nothing starts.
					if (gintent.resolveActivity(getPackageManager()) != null)
						startActivity(gintent);
				}
				return false;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The row map itself is stored, not a copy, so StationDetails sees the same map
				// the list shows.
				Global.stationMap = (HashMap<String, String>) list.getItemAtPosition(position);
				String stnlat = Global.stationMap.get("lat");
				Global.station = Global.stationMap.get("name");
				// In the header modes only rows with a non-empty latitude open StationDetails, so
				// a tap on a row without coordinates does nothing.
				if ((Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) 
						&& stnlat != null && !stnlat.equals("")) {
					Intent intent = new Intent(myContext, StationDetails.class);
					startActivity(intent);
				}
				// In picker mode the chosen name goes to sname or dname according to
				// Global.spinner, and the screen closes only when the row has a non-empty name.
				if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") && !Global.station.equals("")) {
					if (Global.spinner.equals("S")) {
						Global.sname = Global.station;
					}
					if (Global.spinner.equals("D")) {
						Global.dname = Global.station;
					}
				finish();
				}
			}
		});
		
		// These listeners exist only in picker mode: typing narrows the rows through the adapter's
		// filter, and any change of scroll state hides the keyboard so it does not cover the
		// results.
		if (lineEditText.getVisibility() == View.VISIBLE) {
			lineEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				rAdapter.getFilter().filter(s);  
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			});
		}
		if (lineEditText.getVisibility() == View.VISIBLE) {
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					imm.hideSoftInputFromWindow(lineEditText.getWindowToken(), 0);
				}
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
				});
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true without inflating a menu, so the action bar shows no items beyond the Up button
	 * handled above.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(db!= null)
			db.close();
	}
}
