/*
 * Shows which metro lines serve the station chosen elsewhere in the app, reading that station from
 * shared state in Global, and opens the station's location in a map app. onStart rebuilds the list
 * each time the screen becomes visible. It takes the line table from Global's cache, or loads it
 * from the database and caches it. It then adds one row per line for which the station map holds a
 * non-empty value under that line's code, naming the interchange route from Global.vialist when
 * one matches. googMap relies on the connectivity and vibrator services that onCreate fetches.
 */
package com.norlarix.delhimetroroutes;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class StationDetails extends AppCompatActivity {
    DBOps db=new DBOps(this);
    Vibrator Vib;
    ConnectivityManager cm;
    NetworkInfo ni;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_details);
        Vib=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // finish() only marks the activity to close, so onStart returns before the stationMap
        // lookups below.
        if(Global.stationMap ==null) {
            finish();
            return;
        }

        // The title and the header row both format a string resource with Global.station.
        setTitle(String.format(getResources().getString(R.string.SDTitle),Global.station));
        ArrayList<HashMap<String, String>> linenames;
        if (Global.linenames !=null&&Global.linenames.size()>0) {
            linenames = Global.linenames;
        }
        else {
            // If opening the database fails, the stack trace is printed and fetchLines is still
            // called.
            try {
                db.openDataBase();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            linenames = db.fetchLines();
            db.close();
            // Only a non-null result is cached, so a failed load is tried again on the next start.
            if (linenames != null) {
                Global.linenames = linenames;
            }
        }

        ArrayList<HashMap<String, String>> listData1= new ArrayList<>();
        HashMap<String,String> item1 = new HashMap<>();
        item1.put("1",String.format(getResources().getString(R.string.SDLines),Global.station));
        // The header is the first row and uses key "1", the same key as the line names, so it
        // appears in the line column.
        listData1.add(item1);

        if (linenames != null) {
            int lineNamesCount = linenames.size();
            for (int y = 0; y < lineNamesCount; y++) {
                HashMap<String, String> station = linenames.get(y);
                String lnm = station.get("name");
                String cde=station.get("lincode");
                cde = cde.toLowerCase(Locale.UK);
                String via_name = "";
                int vialistCount=Global.vialist.size();

                for (int v = 0; v < vialistCount; v++) {
                    item1 = Global.vialist.get(v);
                    String vstn = item1.get("stn");
                    String vline = item1.get("line");
                    // Example: a vialist line of "yb" becomes "y" and matches the lowercased line
                    // code "Y". Only cde is lowercased, so vialist codes must already be lowercase
                    // to match.
                    if(vline.length()>1) // compare only the first letter of the line code
                    {vline=vline.substring(0,1);}

                    if (vstn.equals(Global.stationMap.get("stn")) && vline.equals(cde)) {
                        via_name = "via "+item1.get("vianame");
                        // The first matching vialist entry wins.
                        break;
                    }
                }

                // The lookup uses the line code as stored in the table, not the lowercased copy. A
                // null or empty value means the station is not on that line, and no row is added.
                String livestat = Global.stationMap.get(station.get("lincode"));
                if (livestat != null) {
                    if (!livestat.equals("")) {
                        HashMap<String, String> linenm = new HashMap<>();
                        linenm.put("1",lnm);
                        linenm.put("2", via_name);
                        linenm.put("3", "");
                        listData1.add(linenm);

                    }
                }

            }
        }

        ListView linesList =  (ListView)findViewById(R.id.listStationDetails);
        // Set before the adapter is built, naming this screen as the caller.
        Global.SpAdapterCallingActivity="StationDetails";
        SpAdapter adapter=new SpAdapter(StationDetails.this, listData1,R.layout.liststndet,
                new String[] {"1","2","3"}, new int[] {R.id.line,R.id.fnam, R.id.tnam});

        linesList.setAdapter(adapter);

        // A "live" value of "N" marks the station as not yet open, and a toast reports this after
        // the list is set up.
        if (Global.stationMap.get("live").equals("N")) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.underconsS), Toast.LENGTH_SHORT).show();
        }

    }

    public void googMap(View v)
    {
        String latt=Global.stationMap.get("lat");
        String lon=Global.stationMap.get("lon");
        // Without both coordinates nothing happens, not even the vibration.
        if(latt==null || lon==null)
        {
            return;
        }
        // Example: lat "28.6" and lon "77.2" give "geo:28.6,77.2".
        String uri = "geo:"+latt+","+lon;
        ni = cm.getActiveNetworkInfo();
        // With no active network the map is not opened.
        if(ni==null)
        {Toast.makeText(getBaseContext(),"Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT).show();
            return;
        }

        if(Global.toggleVibration.equals("ON")) {
            Vib.vibrate(100);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // The intent is started only when some app can handle geo URIs, which avoids an
        // ActivityNotFoundException on devices without a map app.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }

    }


    @Override
    protected void onResume() {
        // The list is built in onStart rather than here, so it is refreshed every time the screen
        // becomes visible again.
        super.onResume();
    }
}
