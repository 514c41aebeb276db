/*
 * Drives Main and the screens it opens against the bundled database: the first start, both ways of
 * choosing stations, line and station details with the map, a partly open line, the
 * nearest-station search, saved settings in Hindi, the guard on Search, and saving and resetting
 * the line filter. Each test starts from the state AppTest's newProcess sets up, so the picker is
 * on unless a test turns it off. Most steps go through shadow helpers: menu clicks, the next
 * started activity, toasts and dialogs.
 */
package com.norlarix.delhimetroroutes;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MainTest extends AppTest {

    @Test
    public void startCopiesDatabaseAndListsLiveStations() {
        Main main = Robolectric.setupActivity(Main.class);
        // The first start leaves a database file named delhi11 in the app's database folder.
        assertTrue(main.getDatabasePath("delhi11").exists());
        Spinner source = (Spinner) main.findViewById(R.id.spinnerS);
        assertEquals("select", source.getItemAtPosition(0));
        // 52 entries: the "select" placeholder plus 51 stations. A station that is not open yet,
        // like Dhansa Bus Stand, is left out.
        assertEquals(52, source.getCount());
        assertTrue(Global.stations.contains("Rajiv Chowk"));
        assertFalse(Global.stations.contains("Dhansa Bus Stand"));
    }

    /** Touches a spinner, types into the picker, taps the single match and returns to Main. */
    private static void pick(ActivityController<Main> main, int spinner, String typed, String station) throws InterruptedException {
        // With the picker on, a synthetic ACTION_UP reaches Main's touch listener, which opens
        // LineDetails.
        main.get().findViewById(spinner).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Main goes to the background here. The restart, start and resume at the end run onResume,
        // which selects the picked name from Global.
        main.pause().stop();
        LineDetails picker = next(main.get(), LineDetails.class).get();
        ListView list = (ListView) picker.findViewById(R.id.lineDetails);
        ((EditText) picker.findViewById(R.id.lineEditText)).setText(typed);
        // The filter runs on its own thread and hands its result to the main looper.
        for (int i = 0; i < 200 && list.getCount() != 1; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(asList(station), names(list));
        shadowOf(list).performItemClick(0);
        // Tapping a match closes the picker, sending the user back to Main.
        assertTrue(picker.isFinishing());
        main.restart().start().resume();
        idle();
    }

    @Test
    public void chooseBothStationsThroughThePicker() throws InterruptedException {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        Global.linesExcluded.add("b1");
        pick(main, R.id.spinnerS, "Rajiv", "Rajiv Chowk");
        pick(main, R.id.spinnerD, "hauz", "Hauz Khas");
        assertEquals("Rajiv Chowk", ((Spinner) main.get().findViewById(R.id.spinnerS)).getSelectedItem());
        assertEquals("Hauz Khas", ((Spinner) main.get().findViewById(R.id.spinnerD)).getSelectedItem());
        assertEquals(asList("y1"), Global.sline);
        assertEquals(asList("y1", "m1"), Global.dline);
    }

    private static LineDetails openLine(Main main, int line) {
        // The dialog index follows lineinclusion order; in these tests index 2 is Blue, 12 the
        // partly open line and 13 Aqua.
        shadowOf(main).clickMenuItem(R.id.lines);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(line);
        return next(main, LineDetails.class).get();
    }

    @Test
    public void linesThenStationDetailsAndMap() {
        Main main = Robolectric.setupActivity(Main.class);
        LineDetails blue = openLine(main, 2);
        TextView header = (TextView) blue.findViewById(R.id.lineHeader);
        assertEquals("Blue Line (Dwarka Sector 21 -> Noida Electronic City)", header.getText().toString());
        // The header's background takes the line's own colour.
        assertEquals(blue.getResources().getColor(R.color.blue), ((ColorDrawable) header.getBackground()).getColor());
        // Noida Sector 51 shares Noida Sector 52's Blue number and is reached through it.
        assertEquals(asList("Dwarka Sector 21", "Dwarka", "Janakpuri West", "Rajouri Garden", "Kirti Nagar", "Rajiv Chowk",
                "Mandi House", "Yamuna Bank", "Botanical Garden", "Noida Sector 52", "Noida Electronic City"),
                names((ListView) blue.findViewById(R.id.lineDetails)));

        LineDetails aqua = openLine(main, 13);
        ListView stations = (ListView) aqua.findViewById(R.id.lineDetails);
        // Position 0 is LineDetails' blank first row, so position 1 is the first station.
        shadowOf(stations).performItemClick(1);
        StationDetails details = next(aqua, StationDetails.class).get();
        assertEquals("Noida Sector 51", details.getTitle().toString());
        assertEquals(asList("Lines at Noida Sector 51", "Blue | via Noida Sector 52", "Aqua"),
                rows((ListView) details.findViewById(R.id.listStationDetails)));

        ConnectivityManager cm = (ConnectivityManager) details.getSystemService(Main.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the map is refused with a toast and no activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        details.googMap(null);
        assertEquals("Internet OFF, Map cannot be shown", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(network);
        ComponentName maps = new ComponentName("maps.app", "maps.app.Map");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(maps, geo);
        details.googMap(null);
        // The geo URI carries the station's latitude and longitude.
        assertEquals("geo:28.583,77.375", shadowOf(details).getNextStartedActivity().getDataString());

        // With no station chosen the screen closes before reading it.
        Global.stationMap = null;
        assertTrue(Robolectric.setupActivity(StationDetails.class).isFinishing());
    }

    @Test
    public void partOpenLineGreysItsUnbuiltStation() {
        Main main = Robolectric.setupActivity(Main.class);
        LineDetails grey = openLine(main, 12);
        assertEquals("This line is partly open", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) grey.findViewById(R.id.lineDetails);
        assertEquals(asList("Dwarka", "Nangli", "Najafgarh", "Dhansa Bus Stand"), names(list));
        // Position 0 is blank, so positions 3 and 4 are Najafgarh and Dhansa Bus Stand.
        TextView dhansa = (TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.nam);
        TextView najafgarh = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.nam);
        assertEquals(Color.LTGRAY, dhansa.getCurrentTextColor());
        assertFalse(najafgarh.getCurrentTextColor() == Color.LTGRAY);
    }

    @Test
    public void nearestStationWithAndWithoutKnownLocation() {
        // Granted before Main starts, so nearestStation skips the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Main main = Robolectric.setupActivity(Main.class);
        shadowOf(main).clickMenuItem(R.id.nearest);
        // No known location from either provider ends in the toast.
        assertEquals("Location unknown, nearest station cannot be found", ShadowToast.getTextOfLatestToast());

        // Only the network provider has a fix, so the search takes the fallback path after GPS
        // returns null.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(28.545);
        here.setLongitude(77.205);
        shadowOf((LocationManager) main.getSystemService(Main.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        shadowOf(main).clickMenuItem(R.id.nearest);
        idle();
        assertEquals("Hauz Khas", ((Spinner) main.findViewById(R.id.spinnerS)).getSelectedItem());
        // The spinner's selection listener has written the station back to Global.sname.
        assertEquals("Hauz Khas", Global.sname);
        // A second run opens a fresh connection for its temporary table. A distance under 0.001
        // still sorts as a number.
        here.setLatitude(28.6331);
        here.setLongitude(77.219);
        shadowOf(main).clickMenuItem(R.id.nearest);
        idle();
        assertEquals("Rajiv Chowk", Global.sname);
    }

    @Test
    public void settingsSavedAndReadBackWithHindiNames() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Menu menu = new RoboMenu(controller.get());
        // Builds the menu directly, so each check comes from the current Global values.
        controller.get().onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.vibration).isChecked());
        controller.get().onOptionsItemSelected(menu.findItem(R.id.vibration));
        // Turning on Hindi saves langset "hi", clears the cached lists and recreates Main. idle
        // lets the recreated screen load its names.
        controller.get().onOptionsItemSelected(menu.findItem(R.id.hindi));
        idle();
        assertTrue(Global.stations.contains("राजीव चौक"));

        // Resets Global as a new process would, so everything below can only come from the
        // settings saved in the database.
        newProcess();
        Robolectric.setupActivity(Main.class);
        assertEquals("ON", Global.toggleVibration);
        assertEquals("hi", Global.language);
        assertTrue(Global.stations.contains("राजीव चौक"));
        // lineinclusion was emptied by the reset and fetched again, now with Hindi line names.
        assertEquals("लाल", Global.lineinclusion.get(0).get("linename"));
    }

    @Test
    public void searchWithoutDestinationAsksForIt() {
        // Set before Main is created, so choose works on the drop-down and the destination stays
        // on the placeholder.
        Global.toggleEnhStationSearch = "N";
        Main main = Robolectric.setupActivity(Main.class);
        choose((Spinner) main.findViewById(R.id.spinnerS), "Rithala");
        main.findViewById(R.id.searchButton).performClick();
        assertEquals("Choose a source and a destination station", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static List<String> excludedInDatabase(Main main) {
        // Reads the lines table straight from the file, read-only, to see what FilterLines
        // actually saved.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("delhi11").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> lines = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT line FROM lines WHERE include = 'OFF'", null);
        while (c.moveToNext()) lines.add(c.getString(0));
        c.close();
        db.close();
        return lines;
    }

    private static ActivityController<FilterLines> openFilterLines(Main main) {
        shadowOf(main).clickMenuItem(R.id.filterLines);
        return next(main, FilterLines.class);
    }

    @Test
    public void filterLinesFromMainSavesAndRebuildsMain() {
        Main main = Robolectric.setupActivity(Main.class);
        ActivityController<FilterLines> filter = openFilterLines(main);
        ListView lines = (ListView) filter.get().findViewById(R.id.listLines);
        // The first row's toggle; performClick runs SpAdapter's listener, which adds r1 to
        // Global.linesExcluded.
        ToggleButton red = (ToggleButton) lines.getChildAt(0).findViewById(R.id.onoff);
        assertTrue(red.isChecked());
        red.performClick();
        // A long press on row 2 switches off the whole group, adding b1 and b2.
        lines.getOnItemLongClickListener().onItemLongClick(lines, lines.getChildAt(2), 2, 2);
        assertEquals(asList("r1", "b1", "b2"), Global.linesExcluded);
        // Until this save, the exclusions live only in Global.linesExcluded.
        shadowOf(filter.get()).clickMenuItem(R.id.filterSav);
        assertEquals(asList("r1", "b1", "b2"), excludedInDatabase(main));
        filter.pause().stop();

        // Stopping FilterLines starts Main with FLAG_ACTIVITY_CLEAR_TOP. Building Main from that
        // intent shows the saved filter: Rithala and Vaishali are no longer listed, while Kashmere
        // Gate still is.
        Intent reopened = shadowOf(filter.get()).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reopened.getFlags());
        Robolectric.buildActivity(Main.class, reopened).setup();
        assertFalse(Global.stations.contains("Rithala"));
        assertFalse(Global.stations.contains("Vaishali"));
        assertTrue(Global.stations.contains("Kashmere Gate"));
    }

    @Test
    public void filterLinesResetSwitchesEveryLineBackOn() {
        Main main = Robolectric.setupActivity(Main.class);
        ActivityController<FilterLines> filter = openFilterLines(main);
        ListView lines = (ListView) filter.get().findViewById(R.id.listLines);
        // A long press on row 4 excludes the group g1 and g2.
        lines.getOnItemLongClickListener().onItemLongClick(lines, lines.getChildAt(4), 4, 4);
        shadowOf(filter.get()).clickMenuItem(R.id.filterSav);
        assertEquals(asList("g1", "g2"), excludedInDatabase(main));

        // A fresh FilterLines, built without an intent, reads the saved exclusions.
        filter = Robolectric.buildActivity(FilterLines.class).setup();
        shadowOf(filter.get()).clickMenuItem(R.id.filterRes);
        // Confirms the reset dialog. idle lets the posted work finish, after which no line is OFF
        // in the database, linesExcluded is empty and the screen is closing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(asList(), excludedInDatabase(main));
        assertTrue(Global.linesExcluded.isEmpty());
        assertTrue(filter.get().isFinishing());
    }
}
