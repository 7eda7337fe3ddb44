/*
 * Robolectric tests of the surfer beach screen. They cover the forecast and crowd values it shows
 * for two beaches, an empty forecast when the forecast hosts cannot be reached, and which forecast
 * it picks for the current time. They also cover its options menu and the back-twice exit. Screens
 * are started with the extras MapDisplay would send, or from remembered preferences. Asynchronous
 * loading is awaited by polling with waitFor.
 */
package com.elsarex.seau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

public class SurferTest extends ScreenTest {

    @Test
    public void showsTheBeachAndItsSurfForecast() throws Exception {
        final Surfer activity = Robolectric.buildActivity(Surfer.class, chosen(Surfer.class, 0)).setup().get();
        assertEquals("חוף הילטון", text(activity, R.id.surfer_beach_title));
        assertEquals("תל אביב", text(activity, R.id.text_view_beach_location));
        final RoundCornerProgressBar surfers = activity.findViewById(R.id.surfers_crowd_progres_bar);
        final RoundCornerProgressBar jellyfish = activity.findViewById(R.id.jellyfish_crowd_progress_bar);
        // Waits on the wind direction field and both bars, so that both the forecast and the crowd
        // values have arrived before the exact checks.
        waitFor(() -> !text(activity, R.id.wind_direction).isEmpty() && surfers.getProgress() >= 70
                && jellyfish.getProgress() >= 20);
        assertEquals("0.8 - 1.5 מ׳", text(activity, R.id.wave_height_tv));
        assertEquals("9 שניות", text(activity, R.id.wave_freq_tv));
        assertEquals("22 מעלות", text(activity, R.id.water_temp_tv));
        assertEquals("290.0°", text(activity, R.id.wave_direction));
        assertEquals("10.6 קשר", text(activity, R.id.wind_power));
        assertEquals("270 מעלות", text(activity, R.id.wind_direction));
        assertEquals(70, surfers.getProgress(), 0);
        assertEquals(20, jellyfish.getProgress(), 0);
        // Beach 0 is expected to leave lr_surfer1 without a background, unlike beach 3 below.
        assertNull(activity.findViewById(R.id.lr_surfer1).getBackground());

        activity.findViewById(R.id.beach_camera_button).performClick();
        Intent camera = nextStarted();
        assertEquals(Intent.ACTION_VIEW, camera.getAction());
        // The camera button must open beach 0's stream through an ACTION_VIEW intent with an
        // explicit mp4 type.
        assertEquals("http://cams.example.org/hilton.mp4", camera.getDataString());
        assertEquals("video/mp4", camera.getType());
    }

    @Test
    public void readsTheMetServiceFeedsForTheKineret() throws Exception {
        final Surfer activity = Robolectric.buildActivity(Surfer.class, chosen(Surfer.class, 3)).setup().get();
        waitFor(() -> !text(activity, R.id.wind_direction).isEmpty()
                && activity.findViewById(R.id.lr_surfer1).getBackground() != null);
        assertEquals("0.3 - 0.6 מ׳", text(activity, R.id.wave_height_tv));
        // For beach 3 the swell period field is expected to stay empty.
        assertEquals("", text(activity, R.id.wave_freq_tv));
        assertEquals("18 מעלות", text(activity, R.id.water_temp_tv));
        assertEquals("6.63 קשר", text(activity, R.id.wind_power));
        assertEquals("250 מעלות", text(activity, R.id.wind_direction));
        // no camera on this beach
        assertFalse(activity.findViewById(R.id.beach_camera_button).isEnabled());
        // The background of lr_surfer1 for beach 3 must come from the x_shape drawable.
        assertEquals(R.drawable.x_shape,
                shadowOf(activity.findViewById(R.id.lr_surfer1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aMetServiceFeedThatCannotBeReachedLeavesTheForecastEmpty() {
        // openWithFeedsDown points the HTTP proxy at an unusable port while the forecast task runs
        // synchronously, so the height field is expected to stay empty.
        assertEquals("", text(openWithFeedsDown(Surfer.class, 3), R.id.wave_height_tv));
    }

    @Test
    public void choosesTheForecastForNowInIsrael() throws Exception {
        // findBestOption is not public, so the test reaches it by reflection and calls it on an
        // activity that was only built, not set up.
        Method findBestOption = Surfer.class.getDeclaredMethod("findBestOption", JSONArray.class);
        findBestOption.setAccessible(true);
        // forecastsAroundNow builds three entries, and only the last carries the current time
        // shifted two hours ahead as Israel time, so index 2 is expected.
        assertEquals(2, findBestOption.invoke(Robolectric.buildActivity(Surfer.class).get(), forecastsAroundNow()));
    }

    @Test
    public void menuSwitchesViewChoosesBeachAndNavigates() {
        remember("surfer", 0);
        Surfer activity = Robolectric.buildActivity(Surfer.class).setup().get();
        assertEquals("חוף הילטון", text(activity, R.id.surfer_beach_title));

        // The coordinates are BEACHES[0]'s latitude and longitude joined by a comma.
        assertNavigatesWithWaze(activity, R.id.navigateWithGps, "32.0893,34.7702");
        chooseFromMenu(activity, R.id.action_connect_us_in_menu_surf);
        assertEquals(ContactUs.class.getName(), nextStarted().getComponent().getClassName());
        chooseFromMenu(activity, R.id.action_vacationer_in_menu_surf);
        assertEquals(Vacationer.class.getName(), nextStarted().getComponent().getClassName());
        // Choose beach must clear only the beach keys: the user type stays and the screen
        // finishes.
        chooseFromMenu(activity, R.id.action_choose_beach_in_menu_surf);
        assertEquals(MapDisplay.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(prefs().getString("beachTitle", null));
        assertNull(prefs().getString("beachSubtitle", null));
        assertEquals("surfer", prefs().getString("userType", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeUserAsksThenForgetsEverything() {
        remember("surfer", 0);
        Surfer activity = Robolectric.buildActivity(Surfer.class).setup().get();
        chooseFromMenu(activity, R.id.action_change_user_in_menu_surf);
        // The negative button must leave the preferences untouched and start nothing; the positive
        // one must clear every key and return to UserType.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets any work posted by the dialog click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("surfer", prefs().getString("userType", null));
        assertNull(nextStarted());

        chooseFromMenu(activity, R.id.action_change_user_in_menu_surf);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(UserType.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        // Beach 0's extras are enough here; the shared helper checks the toast and the 2 s window.
        assertBackTwiceLeaves(Robolectric.buildActivity(Surfer.class, chosen(Surfer.class, 0)).setup().get());
    }
}
