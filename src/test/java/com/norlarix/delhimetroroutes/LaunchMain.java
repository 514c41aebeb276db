package com.norlarix.delhimetroroutes;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and prints what the main screen shows. Not a
 * test: run it with mvn -q test -Dtest=LaunchMain.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMain {
    @Test
    public void launch() {
        // Runs create, start and resume. Nothing is asserted, so it passes whatever it prints,
        // placeholder entry included.
        Main main = Robolectric.setupActivity(Main.class);
        Spinner source = (Spinner) main.findViewById(R.id.spinnerS);
        System.out.println(main.getTitle());
        for (int i = 0; i < source.getCount(); i++) {
            System.out.println("  " + source.getItemAtPosition(i));
        }
    }
}
