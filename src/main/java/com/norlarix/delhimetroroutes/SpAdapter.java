package com.norlarix.delhimetroroutes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the two-column rows of RouteList and StationDetails, and for the line rows of
 * FilterLines and InPlaceFilterLines, where it shows each line's include flag on the row's toggle
 * or checkbox. The screen is read from Global.SpAdapterCallingActivity when the adapter is made.
 */
public class SpAdapter extends SimpleAdapter {
    /**
     * Read once per adapter, so set Global.SpAdapterCallingActivity before creating one. Rows of
     * any other screen get neither branch below.
     */
    private final String callingActivity = Global.SpAdapterCallingActivity;

    public SpAdapter(Context context, ArrayList<HashMap<String, String>> data,
                     int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The check state and listener are set on every call, since a reused view would otherwise
        // show another row's state.
        View v = super.getView(position, view, parent);
        @SuppressWarnings("unchecked")
        final HashMap<String, String> map = (HashMap<String, String>) getItem(position);
        if (callingActivity.equals("FilterLines")) {
            v.findViewById(R.id.checkBox).setVisibility(View.GONE);
            ToggleButton toggle = (ToggleButton) v.findViewById(R.id.onoff);
            // Rows on both filter screens must hold "include"; a missing key would throw here.
            toggle.setChecked(map.get("include").equals("ON"));
            // A tap on the toggle switches this one line, as the long press in FilterLines does
            // for a whole group.
            toggle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View t) {
                    String line = map.get("line");
                    String onoffnew = ((ToggleButton) t).isChecked() ? "ON" : "OFF";
                    // The row map itself is updated, so the new state survives scrolling and view
                    // reuse.
                    map.put("include", onoffnew);
                    map.put("changed", "Y");
                    // The contains checks keep linesExcluded free of duplicates.
                    if (onoffnew.equals("OFF") && !Global.linesExcluded.contains(line)) Global.linesExcluded.add(line);
                    if (onoffnew.equals("ON") && Global.linesExcluded.contains(line)) Global.linesExcluded.remove(line);
                }
            });
        }
        if (callingActivity.equals("InPlaceFilterLines")) {
            v.findViewById(R.id.onoff).setVisibility(View.GONE);
            ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(map.get("include").equals("ON"));
        }
        return v;
    }
}
