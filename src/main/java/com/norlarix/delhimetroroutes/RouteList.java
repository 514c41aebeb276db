package com.norlarix.delhimetroroutes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The routes from Global.sname to Global.dname. A tap on a leg lists that leg's stations in
 * LineDetails; the menu filters and sorts the routes.
 */
public class RouteList extends AppCompatActivity {
	/**
	 * Made again for every search: dupCheck and the temporary route tables live per instance and
	 * connection.
	 */
	DBOps db;
	Context myContext = this;
	ArrayList<HashMap<String, String>> routes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_list);
		final ListView list = (ListView) findViewById(R.id.listRoutes);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) list.getItemAtPosition(position);
				// Only leg rows carry a line code; headings, totals and blank rows do nothing.
				if (map.get("6").equals("")) return;
				// "4" and "5" are the leg's station numbers, and a leg can run either way. For
				// example, from 12 to 7 gives stnrf "7", stnrt "12" and "DESC".
				int from = Integer.parseInt(map.get("4"));
				int to = Integer.parseInt(map.get("5"));
				Global.line = map.get("6");
				Global.stnrf = Integer.toString(Math.min(from, to));
				Global.stnrt = Integer.toString(Math.max(from, to));
				Global.ascdesc = from < to ? "ASC" : "DESC";
				Global.stnrfnam = map.get("2");
				Global.stnrtnam = map.get("3");
				Global.lineDetailsCallingActivity = "RouteList";
				Global.stnlineslist.clear();
				openDB();
				db.lineDetails();
				db.close();
				startActivity(new Intent(myContext, LineDetails.class));
			}
		});
		searchRoutes();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from InPlaceFilterLines: its exclusions apply to the routes already found.
		showRoutes();
	}

	private void openDB() {
		try {
			db.openDataBase();
		}
		catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	private void searchRoutes() {
		db = new DBOps(this);
		openDB();
		// The stations' lines are read again, so that a line filter changed meanwhile counts.
		Global.spinner = "S";
		db.spinnerStationSelect();
		Global.spinner = "D";
		db.spinnerStationSelect();
		// The route tables are made empty before searchRoutes fills them, so earlier results never
		// mix in.
		db.createEmptyRoutetables();
		routes = db.searchRoutes();
		db.close();
		// Global.counter is set by the search, so the title is built only after it.
		setTitle(String.format(getResources().getString(R.string.RLTitle), Global.counter));
		showRoutes();
	}

	/**
	 * Lists every row but those of routes using a line in Global.routesLinesExcl. Each row's "rL"
	 * holds its route's line codes, comma-separated; the header row's is empty.
	 */
	private void showRoutes() {
		ArrayList<HashMap<String, String>> shown = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> row : routes) {
			// An empty "rL" splits to [""], which matches no line code, so the header row always
			// shows. For example, "r1,b1" with b1 excluded keeps [b1] and is hidden. retainAll
			// works on a copy, so Global.routesLinesExcl stays unchanged.
			ArrayList<String> rowLines = new ArrayList<String>(Arrays.asList(row.get("rL").split(",")));
			rowLines.retainAll(Global.routesLinesExcl);
			if (rowLines.isEmpty()) shown.add(row);
		}
		ListView list = (ListView) findViewById(R.id.listRoutes);
		// This must be set before the adapter is made, because SpAdapter reads it once on
		// construction.
		Global.SpAdapterCallingActivity = "RouteList";
		list.setAdapter(new SpAdapter(this, shown, R.layout.liststndet,
			new String[] { "1", "2", "3" },
			new int[] { R.id.line, R.id.fnam, R.id.tnam }));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.route_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.inPlaceFilter) {
			startActivity(new Intent(this, InPlaceFilterLines.class));
			return true;
		}
		if (id == R.id.filterLines) {
			Global.FilterLineCallingActivity = "RouteList";
			startActivity(new Intent(this, FilterLines.class));
			return true;
		}
		if (id == R.id.sortChanges || id == R.id.sortStops) {
			// The two sorts exclude each other. The order comes from a new search, not from
			// re-sorting the rows held here.
			Global.sortByChanges = (id == R.id.sortChanges) ? "Y" : "N";
			Global.sortByStops = (id == R.id.sortStops) ? "Y" : "N";
			searchRoutes();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
