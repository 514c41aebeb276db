/*
 * Lets the user switch whole groups of metro lines on or off for route search and saves the choice
 * to the database. The rows come from Global.lineinclusion, which DBOps loads in onStart when the
 * list is empty. A long press edits those shared maps and Global.linesExcluded in place. Save and
 * Reset write the rows back through updLineOnOff and then finish. On finishing, onStop compares
 * Global.linesExcluded with the copy taken when the activity was created; if they differ, it
 * clears the station cache, restarts Main, and also opens RouteList when that screen had opened
 * this one.
 */
package com.norlarix.delhimetroroutes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterLines extends AppCompatActivity {
	DBOps db = new DBOps(this);
	private final Context myContext = this;
	/**
	 * Copied when the activity object is built, before onCreate, so later edits to the shared list
	 * do not reach it; onStop compares the live list against this copy.
	 */
	List<String> linesExcludedBeforeActivity = new ArrayList<String>(Global.linesExcluded);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_lines);
		TextView filterHeader = (TextView) findViewById(R.id.filterHeader);
		filterHeader.setText(this.getResources().getString(R.string.filterHeader));
		filterHeader.setBackgroundColor(this.getResources().getColor(R.color.whiteBack));
		final ListView list = (ListView) findViewById(R.id.listLines);
		// Toggling works by group: every row whose line code starts with the same character as the
		// pressed row flips to the opposite of the pressed row's toggle. For example, a long press
		// on an ON row showing "b1" sets each "b..." row to OFF and adds each one to
		// Global.linesExcluded.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> a, View v, int position,
								long id) {
				TextView name = (TextView) v.findViewById(R.id.fnam);
				ToggleButton toggle = (ToggleButton) v.findViewById(R.id.onoff);
				// The pressed row's R.id.fnam shows the "line" value (see the adapter mapping in
				// onStart), so its first character matches the prefixes tested below; an empty
				// text would make substring throw.
				String str = name.getText().toString();
				String strf = str.substring(0, 1);
				String onoff = toggle.isChecked() ? "ON" : "OFF";
				String onoffnew = onoff.equals("ON") ? "OFF" : "ON";
				if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {
					int size = Global.lineinclusion.size();
					for (int i = 0; i < size; i++) {
						HashMap<String, String> map = Global.lineinclusion.get(i);
						String line = map.get("line");
						String ftl = line.substring(0, 1);
						if (ftl.equals(strf)) {
							map.put("include", onoffnew);
							map.put("changed", "Y");						
							// The contains checks keep Global.linesExcluded free of duplicates, so
							// a single remove is enough to include a line again.
							if (onoffnew.equals("OFF") && !Global.linesExcluded.contains(line)) Global.linesExcluded.add(line);
							if (onoffnew.equals("ON") && Global.linesExcluded.contains(line)) Global.linesExcluded.remove(line);
						}
					}
				}
				// The hint shows at most once per process, because toastFilterOnce is static and
				// is set to "done" after the first showing.
				if (Global.toggleToast.equals("ON") && Global.toastFilterOnce.equals("")) {
					Toast.makeText(myContext, (myContext.getResources().getString(R.string.filterToast1)) + (String.format(myContext.getResources().getString(R.string.filterToast2),
															myContext.getResources().getString(R.string.filterSave))),Toast.LENGTH_SHORT).show();
					Global.toastFilterOnce = "done";
				}
				// The adapter holds these same maps, so redrawing the rows is enough to show the
				// new states.
				list.invalidateViews();
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The database is read only when the shared list is empty; a list already loaded in this
		// process, including unsaved edits, is reused.
		if (Global.lineinclusion == null || Global.lineinclusion.size() <= 0) {
			try {
				db.openDataBase();
			}
			catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			db.fetchLineInclusion();
			db.close();
		}
		final ListView list = (ListView) findViewById(R.id.listLines);
		// InPlaceFilterLines writes its own name to this shared field before building its adapter,
		// so each screen sets it again on every start.
		Global.SpAdapterCallingActivity = "FilterLines";
		SpAdapter lAdapter = new SpAdapter(this, Global.lineinclusion, R.layout.listlinesforfilter,
			new String[] { "linename", "line", "branch", "include" },
			new int[] { R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext });
		list.setAdapter(lAdapter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// List equality depends on order as well as content. Excluding and then re-including lines
		// in a different order still counts as a change. Only leaving the screen counts, not a stop
		// such as Home.
		if (isFinishing() && !linesExcludedBeforeActivity.equals(Global.linesExcluded)) {
			Global.stnlineslist.clear();
			// Main is started first with CLEAR_TOP and RouteList after it, so RouteList ends up on
			// top of a fresh Main.
			Intent intent = new Intent(getApplicationContext(), Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// The caller name is cleared once it has been used, so a later exit from this screen
			// reopens RouteList only if the caller sets the name again.
			if(Global.FilterLineCallingActivity.equals("RouteList")) {
				Global.FilterLineCallingActivity = "";
				startActivity(new Intent(this, RouteList.class));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filter_lines, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == R.id.filterSav) {
			// finish() after saving leads to onStop with isFinishing() true, and that is where a
			// changed exclusion list restarts Main.
			updLineOnOff();
			finish();
			return true;
		}
		if (id == R.id.filterRes) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.filterReset));
			builder.setMessage(getResources().getString(R.string.messageReset));
			builder.setPositiveButton(getResources().getString(R.string.yesButton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {
						int size = Global.lineinclusion.size();
						for (int i = 0; i < size; i++) {
							HashMap<String, String> map = Global.lineinclusion.get(i);
							String onoff = map.get("include");
							if (onoff.equals("OFF")) {
								map.put("include", "ON");
								map.put("changed", "Y");
							}
						}
					}
					updLineOnOff();
					// The list is cleared after the rows are written, so the onStop comparison
					// sees an empty list and restarts Main whenever any line was excluded when
					// this screen opened.
					Global.linesExcluded.clear();
					ListView list = (ListView) findViewById(R.id.listLines);
					list.invalidateViews();
					finish();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the database, writes Global.lineinclusion through updateLineInclusion, closes the
	 * database, and shows a confirmation toast when toasts are on.
	 */
	private void updLineOnOff() {
		try {
			db.openDataBase();
		}
		catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		db.updateLineInclusion();
		db.close();
		if (Global.toggleToast.equals("ON")) Toast.makeText(getBaseContext(), (FilterLines.this.getResources().getString(R.string.filterToast3)), Toast.LENGTH_SHORT).show();
	}

}
