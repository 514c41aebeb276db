/*
 * Gives each test a fresh start and shared steps. Before every test, newProcess puts each Global
 * field back to a start value, so one test's choices, filters or settings cannot reach the next.
 * The static helpers drive Main's spinners and Search button, follow the intent an activity
 * started into a newly built activity, and read the list views back as plain strings for the
 * assertions.
 */
package com.norlarix.delhimetroroutes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared set-up: Global holds process-wide state, which a new process starts without, and steps
 * that a user takes on Main.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newProcess() {
        Global.sname = "";
        Global.dname = "";
        Global.spinner = "";
        Global.line = "  ";
        Global.ascdesc = "";
        Global.lineDetailsCallingActivity = "";
        Global.FilterLineCallingActivity = "";
        Global.toastFilterOnce = "";
        Global.nearbystation = "";
        Global.sortByStops = "N";
        // The start values used here: routes sorted by changes, toasts on, vibration off and the
        // station picker on.
        Global.sortByChanges = "Y";
        Global.toggleVibration = "OFF";
        Global.toggleToast = "ON";
        Global.toggleEnhStationSearch = "E";
        Global.language = "en";
        Global.langset = "Default";
        Global.stations.clear();
        Global.stnlineslist.clear();
        Global.lineinclusion.clear();
        Global.linesExcluded.clear();
        Global.linesAll.clear();
        Global.linenames.clear();
        Global.vialist.clear();
        Global.routesLinesExcl.clear();
        Global.linefiltration.clear();
        // Assigned a new map rather than cleared, since a test may leave it null.
        Global.stationMap = new HashMap<String, String>();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as a spinner's selection callback, before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // The test fails unless the next started intent targets the expected class. The new
        // activity is built from that same intent, so its extras and flags carry over, and setup
        // takes it through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Chooses both stations in Main's drop-downs (station picker off) and presses Search. */
    static ActivityController<RouteList> searchRoutes(String from, String to) {
        // Set before Main is created, so the spinners keep their own drop-downs.
        Global.toggleEnhStationSearch = "N";
        return searchRoutes(Robolectric.setupActivity(Main.class), from, to);
    }

    static ActivityController<RouteList> searchRoutes(Main main, String from, String to) {
        choose((Spinner) main.findViewById(R.id.spinnerS), from);
        choose((Spinner) main.findViewById(R.id.spinnerD), to);
        main.findViewById(R.id.searchButton).performClick();
        return next(main, RouteList.class);
    }

    /** The rows of route n, from its first leg to its totals. */
    static List<String> route(RouteList routeList, int n) {
        List<String> rows = rows((ListView) routeList.findViewById(R.id.listRoutes));
        // For example, the rows after "Route 2" up to the first blank row. If the heading is
        // absent, indexOf gives -1 and the slice starts at the first row; if there is no blank row
        // after it, subList throws.
        List<String> rest = rows.subList(rows.indexOf("Route " + n) + 1, rows.size());
        return rest.subList(0, rest.indexOf(""));
    }

    /** The totals rows of every route shown, in order. */
    static List<String> totals(RouteList routeList) {
        List<String> totals = new ArrayList<String>();
        for (String row : rows((ListView) routeList.findViewById(R.id.listRoutes)))
            if (row.startsWith("Changes")) totals.add(row);
        return totals;
    }

    static void choose(Spinner spinner, String station) {
        // idle lets onItemSelected run, so the station lookup is done when this returns.
        spinner.setSelection(Global.stations.indexOf(station));
        idle();
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, String> item(ListView list, int position) {
        return (HashMap<String, String>) list.getItemAtPosition(position);
    }

    /** The shown rows of a list of "1", "2", "3" rows, the non-empty texts of each joined by " | ". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            HashMap<String, String> row = item(list, i);
            StringBuilder text = new StringBuilder();
            for (String key : new String[] { "1", "2", "3" }) {
                String value = row.get(key);
                // For example, {"1":"Blue","2":"","3":"Rajiv Chowk"} gives "Blue | Rajiv Chowk".
                // Null and empty values are skipped, and the separator goes only between texts.
                if (value != null && !value.equals("")) text.append(text.length() > 0 ? " | " : "").append(value);
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** The names listed by LineDetails, without its blank first and last rows. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            String name = item(list, i).get("name");
            // Drops the blank rows, so only station names remain.
            if (!name.equals("")) names.add(name);
        }
        return names;
    }
}
