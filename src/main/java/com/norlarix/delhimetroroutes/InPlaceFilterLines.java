/*
 * Lets the user exclude lines from the current route results only, without touching the saved
 * settings or the database. onStart builds Global.linefiltration once, from the
 * Global.lineinclusion rows whose line is in Global.routesLines. The click handlers flip "include"
 * in those copies and keep Global.routesLinesExcl in step. Reset clears the exclusions, turns
 * every row back ON and finishes.
 */
package com.norlarix.delhimetroroutes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class InPlaceFilterLines extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inplacefilter_lines);
		TextView filterHeader = (TextView) findViewById(R.id.filterHeader);
		filterHeader.setText(this.getResources().getString(R.string.inPlacefilterHeader));
		filterHeader.setBackgroundColor(this.getResources().getColor(R.color.whiteBack));
		final ListView list = (ListView) findViewById(R.id.listLines);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);
				// A checked box means the line is currently included, so a tap on a checked row
				// sets it OFF and a tap on an unchecked row sets it back ON.
				String onoff = cb.isChecked() ? "OFF" : "ON";
				if (Global.linefiltration != null && Global.linefiltration.size() > 0) {
					// The list position is used as an index into Global.linefiltration; this works
					// because the adapter built in onStart shows that list in the same order.
					HashMap<String, String> map = Global.linefiltration.get(position);
					map.put("include", onoff);
					String line = map.get("line");
					// The contains checks keep routesLinesExcl free of duplicates, so a single
					// remove is enough to include a line again.
					if (onoff.equals("OFF") && !Global.routesLinesExcl.contains(line)) Global.routesLinesExcl.add(line);
					if (onoff.equals("ON") && Global.routesLinesExcl.contains(line)) Global.routesLinesExcl.remove(line);
					list.invalidateViews();
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Works like the tap, but applies to every row whose line code shares the pressed
			// row's first character; the new state comes from the pressed row alone, so a group
			// with mixed states ends up all the same.
			public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
				TextView name = (TextView) v.findViewById(R.id.fnam);
				CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);
				String str = name.getText().toString();
				String strf = str.substring(0, 1);
				String onoff = cb.isChecked() ? "ON" : "OFF";
				String onoffnew = onoff.equals("ON") ? "OFF" : "ON";
				if (Global.linefiltration != null && Global.linefiltration.size() > 0) {
					int size = Global.linefiltration.size();
					for (int i = 0; i < size; i++) {
						HashMap<String, String> map = Global.linefiltration.get(i);
						String line = map.get("line");
						String ftl = line.substring(0, 1);
						if (ftl.equals(strf)) {
							map.put("include", onoffnew);
							if (onoffnew.equals("OFF") && !Global.routesLinesExcl.contains(line)) Global.routesLinesExcl.add(line);
							if (onoffnew.equals("ON") && Global.routesLinesExcl.contains(line)) Global.routesLinesExcl.remove(line);
						}
					}
				}
				list.invalidateViews();
				// Returning true consumes the long press, so the tap handler does not also flip
				// the pressed row.
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list is built only when empty, so returning to this screen keeps earlier per-route
		// choices; if routesLines is empty the list stays empty and the screen shows no rows.
		if (Global.linefiltration.size() == 0){
			if (Global.routesLines != null && Global.routesLines.size() > 0) {
				// Each row is a fresh map copying the current include state, so toggles here never
				// change lineinclusion, and routesLinesExcl gains only the lines toggled on this
				// screen.
				Global.linefiltration = new ArrayList<HashMap<String, String>>();
				int size = Global.lineinclusion.size();
				for (int i = 0; i < size; i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					HashMap<String, String> temp = Global.lineinclusion.get(i);
					String line = temp.get("line");
					if (Global.routesLines.contains(line)) {
						map.put("line", line);
						map.put("linename", temp.get("linename"));
						map.put("branch", temp.get("branch"));
						map.put("include", temp.get("include"));
						Global.linefiltration.add(map);
					}
				}
			}
		}
		final ListView list = (ListView) findViewById(R.id.listLines);
		Global.SpAdapterCallingActivity = "InPlaceFilterLines";
		SpAdapter lAdapter = new SpAdapter(InPlaceFilterLines.this, Global.linefiltration, R.layout.listlinesforfilter,
			new String[] { "linename", "line", "branch", "include" },
			new int[] { R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext });
		list.setAdapter(lAdapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.inplacefilter_lines, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == R.id.filterRes) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getResources().getString(R.string.filterReset));
			builder.setMessage(this.getResources().getString(R.string.messageReset));
			builder.setPositiveButton(this.getResources().getString(R.string.yesButton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Nothing is written to the database here, unlike Reset in FilterLines.
					Global.routesLinesExcl.clear();
					int size = Global.linefiltration.size();
					for (int i = 0; i < size; i++) {
						HashMap<String, String> map = Global.linefiltration.get(i);
						String onoff = map.get("include");
						if (onoff.equals("OFF")) {
							map.put("include", "ON");
						}
					}
					ListView list = (ListView) findViewById(R.id.listLines);
					list.invalidateViews();
					finish();
				}
			});
			builder.setNegativeButton(this.getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
