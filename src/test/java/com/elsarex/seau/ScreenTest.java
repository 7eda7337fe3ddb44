package com.elsarex.seau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.parse.ParseTestReset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

// What the screens' tests share: the backend's beaches in the data's order, and waiting for the backend and feeds.
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    static final String[][] BEACHES = {
            {"חוף הילטון", "תל אביב", "32.0893", "34.7702"},
            {"חוף בית ינאי", "עמק חפר", "32.387", "34.863"},
            {"חוף המגדלור", "אילת", "29.5475", "34.964"},
            {"חוף גיא", "טבריה", "32.772", "35.548"},
            {"חוף בת גלים", "חיפה", "32.835", "34.973"},
    };

    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetParse() {
        ParseTestReset.destroy();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    // what the app remembers once the user chose a type and a beach
    void remember(String userType, int beach) {
        prefs().edit().putString("userType", userType)
                .putString("beachTitle", BEACHES[beach][0]).putString("beachSubtitle", BEACHES[beach][1])
                .putString("dataIndex", String.valueOf(beach))
                .putString("lat", BEACHES[beach][2]).putString("lng", BEACHES[beach][3]).apply();
    }

    // the extras that MapDisplay starts a beach screen with
    static Intent chosen(Class<?> screen, int beach) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("title", BEACHES[beach][0]).putExtra("subtitle", BEACHES[beach][1])
                .putExtra("dataIndex", beach).putExtra("userType", screen == Surfer.class ? "surfer" : "vacationer");
    }

    // the screen, opened while the forecast hosts can't be reached; its forecast task runs at once
    static <T extends Activity> T openWithFeedsDown(Class<T> screen, int beach) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String feedsPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            T activity = Robolectric.buildActivity(screen, chosen(screen, beach)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } finally {
            System.setProperty("http.proxyPort", feedsPort);
        }
    }

    // surf forecasts by local time: 12 hours from the last on the same day, now, and two hours from now, the
    // last being now in Israel
    static JSONArray forecastsAroundNow() throws JSONException {
        Calendar inIsrael = Calendar.getInstance();
        inIsrael.add(Calendar.HOUR_OF_DAY, 2);
        long halfADay = (inIsrael.get(Calendar.HOUR_OF_DAY) < 12 ? 12 : -12) * 3600;
        long[] times = {inIsrael.getTimeInMillis() / 1000 + halfADay, System.currentTimeMillis() / 1000,
                inIsrael.getTimeInMillis() / 1000};
        JSONArray forecasts = new JSONArray();
        for (long time : times) {
            forecasts.put(new JSONObject().put("timestamp", time).put("localTimestamp", time));
        }
        return forecasts;
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    // runs the main thread until the condition holds, 20 s at most
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Waze to the remembered place, or its store page where Waze is missing
    void assertNavigatesWithWaze(Activity activity, int itemId, String place) {
        chooseFromMenu(activity, itemId);
        assertEquals("waze://?ll=" + place + "&navigate=yes", nextStarted().getDataString());
        shadowOf(app).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        chooseFromMenu(activity, itemId);
        assertEquals(store.getData(), nextStarted().getData());
        shadowOf(app).checkActivities(false);
    }

    // the first back only tells how to leave, as does one more than 2 s later; a second within 2 s leaves
    void assertBackTwiceLeaves(Activity activity) {
        activity.onBackPressed();
        assertEquals(app.getString(R.string.back_massage), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // chooses an item of the screen's options menu, as the action bar's overflow does
    static void chooseFromMenu(Activity activity, int itemId) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(itemId));
    }
}
