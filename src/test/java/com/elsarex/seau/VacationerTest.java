/*
 * Drives the Vacationer screen under Robolectric for several beaches by index. It checks the beach
 * name and place, the facility buttons and crossed-out boxes, the crowd and jellyfish bars, the
 * water and air temperatures, the flag chosen by wave height and the camera link. It also covers
 * what the screen shows when the forecast cannot be had, the forecast picked for the current time,
 * the options menu and leaving with back. Each test opens its own screen; open waits for both the
 * backend beach and the forecast to arrive before any check runs.
 */
package com.elsarex.seau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class VacationerTest extends ScreenTest {

    // the screen, once the backend's beach and the forecast are shown
    private Vacationer open(int beach) throws InterruptedException {
        final Vacationer activity = Robolectric.buildActivity(Vacationer.class, chosen(Vacationer.class, beach)).setup().get();
        // Ready means two things: the crowd bar has its click listener, which the backend beach
        // brings, and the big water temperature is no longer empty, which the forecast brings.
        waitFor(() -> activity.findViewById(R.id.crowd_pb).hasOnClickListeners()
                && !text(activity, R.id.water_temp_big).isEmpty());
        return activity;
    }

    @Test
    public void showsFacilitiesCrowdAndTemperatures() throws Exception {
        final Vacationer activity = open(0);
        final RoundCornerProgressBar crowd = activity.findViewById(R.id.crowd_pb);
        final RoundCornerProgressBar jellyfish = activity.findViewById(R.id.jellyfish_pb);
        // the temperatures count up to their values, the bars to their levels
        waitFor(() -> text(activity, R.id.water_temp_big).equals("22") && text(activity, R.id.weather_temp_big).equals("19")
                && crowd.getProgress() >= 60 && jellyfish.getProgress() >= 20);
        // Beach 0 is shown by its Hebrew title and city, as the backend holds them.
        assertEquals("חוף הילטון", text(activity, R.id.vaca_beach_name));
        assertEquals("תל אביב", text(activity, R.id.vaca_beach_location));
        assertEquals("22", text(activity, R.id.water_temp_big));
        assertEquals("19", text(activity, R.id.weather_temp_big));
        assertEquals(60, crowd.getProgress(), 0);
        assertEquals(20, jellyfish.getProgress(), 0);
        // Beach 0 has all four facilities, so no box gets a background; a missing facility gets
        // the x_shape cross, as the next test shows.
        for (int box : new int[]{R.id.lr_attraction, R.id.lr_food, R.id.lr_parking, R.id.lr_camera}) {
            assertNull(activity.findViewById(box).getBackground());
        }
        activity.findViewById(R.id.vaca_attraction_ib).performClick();
        // Each attraction is on its own line, with a newline after the last one too.
        assertEquals("בית ספר לגלישה\nמגרש כדורעף\nמסעדת חוף\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.findViewById(R.id.vaca_beach_cam_ib).performClick();
        // The camera button starts an outside player with the stream URL as data and the MP4 type.
        Intent camera = nextStarted();
        assertEquals("http://cams.example.org/hilton.mp4", camera.getDataString());
        assertEquals("video/mp4", camera.getType());
    }

    @Test
    public void missingFacilitiesAreCrossedOutAndTheMetServiceFeedsRead() throws Exception {
        final Vacationer eilat = open(2);
        waitFor(() -> text(eilat, R.id.water_temp_big).equals("23") && text(eilat, R.id.weather_temp_big).equals("24"));
        assertEquals("23", text(eilat, R.id.water_temp_big));
        assertEquals("24", text(eilat, R.id.weather_temp_big));
        // At beach 2 both attractions and parking are missing, so their buttons are disabled; food
        // is present and stays enabled.
        assertFalse(eilat.findViewById(R.id.vaca_attraction_ib).isEnabled());
        assertFalse(eilat.findViewById(R.id.vaca_parking_ib).isEnabled());
        // The parking box itself carries the cross drawable.
        assertEquals(R.drawable.x_shape, shadowOf(eilat.findViewById(R.id.lr_parking).getBackground()).getCreatedFromResId());
        assertTrue(eilat.findViewById(R.id.vaca_food_ib).isEnabled());

        Vacationer kineret = open(3);
        // Beach 3 lacks food and a camera but has attractions, so only those two buttons are
        // turned off.
        assertFalse(kineret.findViewById(R.id.vaca_food_ib).isEnabled());
        assertFalse(kineret.findViewById(R.id.vaca_beach_cam_ib).isEnabled());
        assertTrue(kineret.findViewById(R.id.vaca_attraction_ib).isEnabled());

        // an empty name is no attraction
        assertFalse(open(4).findViewById(R.id.vaca_attraction_ib).isEnabled());
    }

    @Test
    public void theFlagFollowsTheMaximumBreakingHeight() throws Exception {
        int[] beaches = {4, 1, 0}; // 0.4 m, 0.8 m, 1.5 m
        String[] texts = {"צבע הדגל כרגע: לבן", "צבע הדגל כרגע: אדום", "צבע הדגל כרגע: שחור"};
        int[] flags = {R.drawable.white_flag_icon_final, R.drawable.red_flag, R.drawable.black_flag_icon_final};
        // Each beach is opened in turn: 0.4 m gives the white flag, 0.8 m red, 1.5 m black, with
        // the text naming the same colour.
        for (int i = 0; i < beaches.length; i++) {
            Vacationer activity = open(beaches[i]);
            assertEquals(texts[i], text(activity, R.id.textViewFlagColor));
            ImageView flag = activity.findViewById(R.id.imageViewFlag);
            // The flag text is the assert message, so a failure shows which beach went wrong.
            assertEquals(texts[i], flags[i], shadowOf(flag.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aForecastThatCannotBeHadOrLacksValuesLeavesThemOut() throws Exception {
        // With the feeds unreachable, the water temperature stays empty at both beach 0 and beach
        // 2, so nothing is written.
        Vacationer activity = openWithFeedsDown(Vacationer.class, 0);
        assertEquals("", text(activity, R.id.water_temp_big));
        assertEquals("", text(openWithFeedsDown(Vacationer.class, 2), R.id.water_temp_big));

        // Feeds the task's result step a forecast parsed from an empty JSON object: the missing
        // values come out as "-" for water and "-" followed by three spaces for the weather.
        activity.new JSONTask().onPostExecute(activity.getJSONBeachDetails(new JSONObject("{}")));
        assertEquals("-", text(activity, R.id.water_temp_big));
        assertEquals("-   ", text(activity, R.id.weather_temp_big));
    }

    @Test
    public void choosesTheForecastForNowInIsrael() throws Exception {
        // The activity is only built, not set up, because findBestOption needs an instance and not
        // a created screen; of the forecasts around now, it must pick index 2.
        assertEquals(2, Robolectric.buildActivity(Vacationer.class).get().findBestOption(forecastsAroundNow()));
    }

    @Test
    public void menuSwitchesViewChoosesBeachNavigatesAndChangesUser() {
        remember("vacationer", 2);
        Vacationer activity = Robolectric.buildActivity(Vacationer.class).setup().get();
        // The remembered index 2 alone chooses the beach, with no intent.
        assertEquals("חוף המגדלור", text(activity, R.id.vaca_beach_name));

        assertNavigatesWithWaze(activity, R.id.navigateWithGpsVac, "29.5475,34.964");
        chooseFromMenu(activity, R.id.action_connect_us_in_menu_vac);
        assertEquals(ContactUs.class.getName(), nextStarted().getComponent().getClassName());
        chooseFromMenu(activity, R.id.action_surfer_in_menu_vac);
        assertEquals(Surfer.class.getName(), nextStarted().getComponent().getClassName());
        chooseFromMenu(activity, R.id.action_choose_beach_in_menu_vac);
        assertEquals(MapDisplay.class.getName(), nextStarted().getComponent().getClassName());
        // Choosing a beach from the menu drops the remembered title but keeps the remembered
        // index, "2".
        assertNull(prefs().getString("beachTitle", null));
        assertEquals("2", prefs().getString("dataIndex", null));

        chooseFromMenu(activity, R.id.action_change_user_in_menu_vac);
        // Changing user asks for confirmation first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming clears every preference and sends the person back to the user-type screen.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(UserType.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        assertBackTwiceLeaves(Robolectric.buildActivity(Vacationer.class, chosen(Vacationer.class, 0)).setup().get());
    }
}
