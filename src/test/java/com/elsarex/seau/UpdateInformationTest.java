/*
 * Checks the report screen end to end. A tap on a level bar on Surfer or Vacationer starts
 * UpdateInformation, carrying the current sum, voter count, average and the column to report. The
 * test sets the seek bar, presses send, and then reads the beach back from the Parse "beaches"
 * class to see that the sum, voter and average columns moved. The report helper returns the intent
 * the report screen starts, which the tests expect to lead back to the screen that opened the bar.
 */
package com.elsarex.seau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateInformationTest extends ScreenTest {

    /**
     * Queries the backend anew on each call, matching the title from the shared BEACHES table, so
     * the asserts see what the report just saved; ParseQuery.getFirst throws if no row matches.
     */
    private static ParseObject beach(int index) throws Exception {
        return ParseQuery.getQuery("beaches").whereEqualTo("title", BEACHES[index][0]).getFirst();
    }

    // reports a level on the screen that a bar opened, and gives the screen it goes back to
    private Intent report(Intent fromBar, int level) throws Exception {
        UpdateInformation activity = Robolectric.buildActivity(UpdateInformation.class, fromBar).setup().get();
        ((SeekBar) activity.findViewById(R.id.update_information_level)).setProgress(level);
        activity.findViewById(R.id.update_information_send).performClick();
        // A one-slot array, because the lambda below may only capture effectively final locals yet
        // must hand the intent out.
        final Intent[] next = new Intent[1];
        // Waits until the report screen starts its next screen; the beach asserts that follow rely
        // on the save being done by then.
        waitFor(() -> (next[0] = nextStarted()) != null);
        // The report screen must also finish itself, so going back never lands on it again.
        assertTrue(activity.isFinishing());
        return next[0];
    }

    @Test
    public void aSurfersReportGoesToTheBeachAndItsBar() throws Exception {
        remember("surfer", 4);
        // Built with no intent, so Surfer shows the beach remembered just above, index 4.
        final Surfer surfer = Robolectric.buildActivity(Surfer.class).setup().get();
        final RoundCornerProgressBar bar = surfer.findViewById(R.id.surfers_crowd_progres_bar);
        // The bar gets its listener only once the screen has its data; clicking before that would
        // start nothing.
        waitFor(bar::hasOnClickListeners);
        bar.performClick();
        Intent fromBar = nextStarted();
        assertEquals(UpdateInformation.class.getName(), fromBar.getComponent().getClassName());
        // A sum of 180 over 3 voters gives the average of 60 sent as "crowd".
        assertEquals(180, fromBar.getDoubleExtra("sum", 0), 0);
        assertEquals(3, fromBar.getIntExtra("voters", 0));
        assertEquals(60, fromBar.getDoubleExtra("crowd", 0), 0);
        assertEquals("surfers", fromBar.getStringExtra("reportValue"));
        assertEquals("Surfer", fromBar.getStringExtra("activityName"));

        Intent back = report(fromBar, 100);
        ParseObject beach = beach(4);
        // Reporting 100 adds to the sum and one voter: 180 + 100 = 280 over 4 voters, an average
        // of 280 / 4 = 70.
        assertEquals(280, beach.getNumber("SurfersCrowdSum").doubleValue(), 0);
        assertEquals(4, beach.getNumber("SurfersCrowdVoter").intValue());
        assertEquals(70, beach.getNumber("SurfersCrowd").doubleValue(), 0);
        assertEquals(Surfer.class.getName(), back.getComponent().getClassName());

        // Reopened with the intent the report screen started, Surfer must read the new average
        // from the backend.
        final RoundCornerProgressBar shown = Robolectric.buildActivity(Surfer.class, back).setup().get()
                .findViewById(R.id.surfers_crowd_progres_bar);
        // The bar counts up to its level, so the test waits for it to reach 70 before checking
        // that it stops there exactly.
        waitFor(() -> shown.getProgress() >= 70);
        assertEquals(70, shown.getProgress(), 0);
    }

    @Test
    public void eachReportGoesToItsOwnColumns() throws Exception {
        remember("vacationer", 1);
        final Activity vacationer = Robolectric.buildActivity(Vacationer.class).setup().get();
        waitFor(() -> vacationer.findViewById(R.id.jellyfish_pb).hasOnClickListeners());
        vacationer.findViewById(R.id.crowd_pb).performClick();
        Intent crowd = nextStarted();
        vacationer.findViewById(R.id.jellyfish_pb).performClick();
        Intent jellyfish = nextStarted();
        // The "reportValue" extra picks the columns: "vacationer" the beachCrowd ones,
        // "Jellyfishes" the jellyfishesCrowd ones, "surfers" the SurfersCrowd ones.
        assertEquals("vacationer", crowd.getStringExtra("reportValue"));
        assertEquals("Jellyfishes", jellyfish.getStringExtra("reportValue"));

        assertEquals(Vacationer.class.getName(), report(crowd, 0).getComponent().getClassName());
        ParseObject beach = beach(1);
        // A level of 0 leaves the sum at 120 but still counts a voter, so the average falls to 120
        // / 5 = 24.
        assertEquals(120, beach.getNumber("beachCrowdSum").doubleValue(), 0);
        assertEquals(5, beach.getNumber("beachCrowdVoter").intValue());
        assertEquals(24, beach.getNumber("beachCrowd").doubleValue(), 0);

        report(jellyfish, 50);
        beach = beach(1);
        assertEquals(250, beach.getNumber("jellyfishesCrowdSum").doubleValue(), 0);
        assertEquals(5, beach.getNumber("jellyfishesCrowdVoter").intValue());
        // After the jellyfish report, the crowd average and the surfers' sum keep their values:
        // each report writes only its own three columns.
        assertEquals(24, beach.getNumber("beachCrowd").doubleValue(), 0);
        assertEquals(90, beach.getNumber("SurfersCrowdSum").doubleValue(), 0);
    }
}
