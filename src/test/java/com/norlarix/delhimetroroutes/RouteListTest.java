/*
 * Robolectric tests of the route search screen, each starting from a station pair searched through
 * the base class helpers. They check the title count, the leg rows and totals row of a chosen
 * route, and sorting by stops or changes. They also cover excluding a line, and the leg detail
 * screen opened by tapping a leg. The two filter flows are covered as well: the in-place filter
 * returns to the same RouteList after a lifecycle restart, while FilterLines starts Main and a
 * fresh RouteList on back.
 */
package com.norlarix.delhimetroroutes;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class RouteListTest extends AppTest {

    @Test
    public void directRoute() {
        RouteList routes = searchRoutes("Rajiv Chowk", "Hauz Khas").get();
        // The title carries the number of routes found for the pair, seven here.
        assertEquals("Routes: 7", routes.getTitle().toString());
        // A route is expected as one "Line | from | to" row per leg, followed by a totals row.
        assertEquals(asList("Yellow | Rajiv Chowk | Hauz Khas", "Changes: 0 | Stops: 2"), route(routes, 1));
    }

    @Test
    public void oneChange() {
        RouteList routes = searchRoutes("Rithala", "Rajiv Chowk").get();
        // Each leg ends where the next begins, and the change count is legs minus one: two legs
        // give one change.
        assertEquals(asList("Red | Rithala | Kashmere Gate", "Yellow | Kashmere Gate | Rajiv Chowk", "Changes: 1 | Stops: 4"),
                route(routes, 1));
    }

    @Test
    public void twoChanges() {
        RouteList routes = searchRoutes("Mundka", "Hauz Khas").get();
        // Only one route exists for this pair, and its three legs give two changes.
        assertEquals("Routes: 1", routes.getTitle().toString());
        assertEquals(asList("Green | Mundka | Inderlok", "Red | Inderlok | Kashmere Gate", "Yellow | Kashmere Gate | Hauz Khas",
                "Changes: 2 | Stops: 7"), route(routes, 1));
    }

    @Test
    public void rapidMetroSwitchLegBothWays() {
        // The reverse search expects the same legs in reverse order with from and to swapped, and
        // identical totals.
        assertEquals(asList("Rapid Metro | Cyber City | Sikanderpur", "Yellow | Sikanderpur | Kashmere Gate",
                "Red | Kashmere Gate | Inderlok", "Green | Inderlok | Mundka", "Changes: 3 | Stops: 10"),
                route(searchRoutes("Cyber City", "Mundka").get(), 1));
        assertEquals(asList("Green | Mundka | Inderlok", "Red | Inderlok | Kashmere Gate", "Yellow | Kashmere Gate | Sikanderpur",
                "Rapid Metro | Sikanderpur | Cyber City", "Changes: 3 | Stops: 10"),
                route(searchRoutes("Mundka", "Cyber City").get(), 1));
    }

    @Test
    public void aquaSwitchLegBothWays() {
        // On the Blue line Noida Sector 51 is reached through Noida Sector 52.
        assertEquals(asList("Aqua | Pari Chowk | Noida Sec 51", "Blue | Noida Sector 52 | Mandi House",
                "Violet | Mandi House | Kashmere Gate", "Red | Kashmere Gate | Rithala", "Changes: 3 | Stops: 8"),
                route(searchRoutes("Pari Chowk", "Rithala").get(), 1));
        // The reverse is not a plain mirror: Aqua meets Blue at Noida Sec 52 here, while the
        // forward route leaves Aqua at Noida Sec 51 and boards Blue at Noida Sector 52.
        assertEquals(asList("Red | Rithala | Kashmere Gate", "Violet | Kashmere Gate | Mandi House",
                "Blue | Mandi House | Noida Sec 52", "Aqua | Noida Sec 52 | Pari Chowk", "Changes: 3 | Stops: 8"),
                route(searchRoutes("Rithala", "Pari Chowk").get(), 1));
    }

    @Test
    public void greySwitchLegBothWays() {
        // As with the Rapid Metro case, both directions keep the same three changes and ten stops.
        assertEquals(asList("Grey | Najafgarh | Dwarka", "Blue | Dwarka | Rajiv Chowk", "Yellow | Rajiv Chowk | Kashmere Gate",
                "Red | Kashmere Gate | Rithala", "Changes: 3 | Stops: 10"),
                route(searchRoutes("Najafgarh", "Rithala").get(), 1));
        assertEquals(asList("Red | Rithala | Kashmere Gate", "Yellow | Kashmere Gate | Rajiv Chowk", "Blue | Rajiv Chowk | Dwarka",
                "Grey | Dwarka | Najafgarh", "Changes: 3 | Stops: 10"),
                route(searchRoutes("Rithala", "Najafgarh").get(), 1));
    }

    @Test
    public void excludedLineRoutesGone() {
        // Main is set up before the exclusion is added to the static Global.linesExcluded, and the
        // test itself never removes it.
        Main main = Robolectric.setupActivity(Main.class);
        Global.linesExcluded.add("y1");
        RouteList routes = searchRoutes(main, "Rajiv Chowk", "Hauz Khas").get();
        // Excluding y1 cuts the count from seven to three, and the best route becomes Blue then
        // Magenta.
        assertEquals("Routes: 3", routes.getTitle().toString());
        assertEquals(asList("Blue | Rajiv Chowk | Janakpuri West", "Magenta | Janakpuri West | Hauz Khas", "Changes: 1 | Stops: 4"),
                route(routes, 1));
        // No remaining row of the list may mention Yellow.
        assertFalse(rows((ListView) routes.findViewById(R.id.listRoutes)).toString().contains("Yellow"));
    }

    @Test
    public void sortByStopsAgainstChanges() {
        RouteList routes = searchRoutes("Rithala", "Hauz Khas").get();
        // Default order is by changes, then stops: (1,6), (2,5), (2,7).
        assertEquals(asList("Changes: 1 | Stops: 6", "Changes: 2 | Stops: 5", "Changes: 2 | Stops: 7"), totals(routes));
        shadowOf(routes).clickMenuItem(R.id.sortStops);
        // Sorting by stops moves the five-stop route ahead of the six-stop one, although it has
        // one more change.
        assertEquals(asList("Changes: 2 | Stops: 5", "Changes: 1 | Stops: 6", "Changes: 2 | Stops: 7"), totals(routes));
        shadowOf(routes).clickMenuItem(R.id.sortChanges);
        // Sorting by changes restores the default order.
        assertEquals(asList("Changes: 1 | Stops: 6", "Changes: 2 | Stops: 5", "Changes: 2 | Stops: 7"), totals(routes));
    }

    @Test
    public void legTapListsItsStationsInTravelOrder() {
        RouteList routes = searchRoutes("Pari Chowk", "Rithala").get();
        ListView list = (ListView) routes.findViewById(R.id.listRoutes);
        // The leg row is located by its text, so the click does not depend on a fixed position.
        int leg = rows(list).indexOf("Blue | Noida Sector 52 | Mandi House");
        shadowOf(list).performItemClick(leg);
        // The click is expected to start LineDetails for that leg.
        LineDetails line = next(routes, LineDetails.class).get();
        // The title joins the leg's endpoints with "to".
        assertEquals("Noida Sector 52 to Mandi House", line.getTitle().toString());
        // Noida Sector 51, on the same Blue number, is only reached through Noida Sector 52.
        assertEquals(asList("Noida Sector 52", "Botanical Garden", "Yamuna Bank", "Mandi House"),
                names((ListView) line.findViewById(R.id.lineDetails)));
    }

    @Test
    public void filterTheseRoutesAndReset() {
        // The controller is kept so RouteList's lifecycle can be driven once the filter screen
        // closes.
        ActivityController<RouteList> controller = searchRoutes("Rithala", "Hauz Khas");
        RouteList routes = controller.get();
        shadowOf(routes).clickMenuItem(R.id.inPlaceFilter);
        ActivityController<InPlaceFilterLines> filter = next(routes, InPlaceFilterLines.class);
        ListView lines = (ListView) filter.get().findViewById(R.id.listLines);
        // The filter lists the codes of the lines these routes use, in this order.
        assertEquals(asList("r1", "y1", "v1", "m1"), asList(item(lines, 0).get("line"), item(lines, 1).get("line"),
                item(lines, 2).get("line"), item(lines, 3).get("line")));
        // Tapping the third row (v1) leaves only the one-change, six-stop route.
        lines.performItemClick(lines.getChildAt(2), 2, 2);
        filter.pause().stop().destroy();
        // The list is checked only after restart and resume, as when returning from the filter
        // screen.
        controller.pause().stop().restart().resume();
        assertEquals(asList("Changes: 1 | Stops: 6"), totals(routes));

        shadowOf(routes).clickMenuItem(R.id.inPlaceFilter);
        filter = next(routes, InPlaceFilterLines.class);
        // Reset asks for confirmation in a dialog, and confirming runs its work only once the
        // looper is idled.
        shadowOf(filter.get()).clickMenuItem(R.id.filterRes);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        filter.pause().stop().destroy();
        controller.pause().stop().restart().resume();
        // After reset, all three routes are back.
        assertEquals(3, totals(routes).size());
    }

    @Test
    public void filterLinesReopensRouteListWithNewRoutes() {
        RouteList routes = searchRoutes("Rithala", "Hauz Khas").get();
        // Unlike the in-place filter, this filter is expected to start new screens rather than
        // return to this one.
        shadowOf(routes).clickMenuItem(R.id.filterLines);
        ActivityController<FilterLines> filter = next(routes, FilterLines.class);
        ListView lines = (ListView) filter.get().findViewById(R.id.listLines);
        ((ToggleButton) lines.getChildAt(1).findViewById(R.id.onoff)).performClick();
        // Home stops the screen without leaving it: nothing is reopened.
        filter.pause().stop();
        // Pausing and stopping alone must not start any activity.
        assertNull(shadowOf(filter.get()).getNextStartedActivity());
        filter.restart().resume();
        // Back followed by stop is expected to start two activities: first RouteList, then Main.
        filter.get().onBackPressed();
        filter.pause().stop();
        // Main is reopened with CLEAR_TOP, and RouteList on top of it.
        Intent routeList = shadowOf(filter.get()).getNextStartedActivity();
        Intent main = shadowOf(filter.get()).getNextStartedActivity();
        // The Main intent must carry CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        // Main is built before RouteList, rebuilding the stack the intents describe.
        Robolectric.buildActivity(Main.class, main).setup();
        RouteList again = Robolectric.buildActivity(RouteList.class, routeList).setup().get();
        // With the second line toggled off, a single route through Violet remains, with two
        // changes and seven stops.
        assertEquals(asList("Red | Rithala | Kashmere Gate", "Violet | Kashmere Gate | Kalkaji Mandir",
                "Magenta | Kalkaji Mandir | Hauz Khas", "Changes: 2 | Stops: 7"), route(again, 1));
        assertEquals(1, totals(again).size());
    }
}
