/*
 * Tests the launch path through UserType: the launcher activity, choosing a type on first start,
 * and skipping the choice when preferences already hold one. Each test checks the "userInfo"
 * preferences and the next started activity through the ScreenTest helpers.
 */
package com.elsarex.seau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ScreenTest {

    @Test
    public void launcherOpensWithTheBackendSetUp() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(UserType.class.getName(), launch.getComponent().getClassName());
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(UserType.class, launch).setup().get();
        assertNotNull(activity.getSupportActionBar());
        assertEquals("גולש", ((Button) activity.findViewById(R.id.user_type_surfer)).getText().toString());
        // Five is the number of rows in BEACHES, so the count shows that the backend answers with
        // the seeded beaches.
        assertEquals(5, ParseQuery.getQuery("beaches").count());
    }

    @Test
    public void choosingATypeRemembersItAndOpensTheMap() {
        UserType activity = Robolectric.buildActivity(UserType.class).setup().get();
        activity.findViewById(R.id.user_type_vacationer).performClick();
        assertEquals("vacationer", prefs().getString("userType", null));
        assertEquals(MapDisplay.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRememberedChoiceOpensItsScreenStraightAway() {
        remember("surfer", 1);
        // A remembered type and beach make UserType finish at once and open that type's screen.
        assertTrue(Robolectric.buildActivity(UserType.class).setup().get().isFinishing());
        assertEquals(Surfer.class.getName(), nextStarted().getComponent().getClassName());

        remember("vacationer", 1);
        // Each setup leaves one started intent, which nextStarted reads off and removes before the
        // next check.
        Robolectric.buildActivity(UserType.class).setup();
        assertEquals(Vacationer.class.getName(), nextStarted().getComponent().getClassName());

        // "choose beach" forgets the beach
        prefs().edit().remove("beachTitle").remove("beachSubtitle").apply();
        // With the type kept but no beach title, UserType falls back to the map.
        Robolectric.buildActivity(UserType.class).setup();
        assertEquals(MapDisplay.class.getName(), nextStarted().getComponent().getClassName());
    }
}
