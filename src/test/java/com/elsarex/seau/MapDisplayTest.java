/*
 * Checks that the map shows a marker for each beach, and that tapping one stores it and opens the
 * surfer screen with matching extras.
 */
package com.elsarex.seau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapDisplayTest extends ScreenTest {

    @Test
    public void choosingABeachRemembersItAndOpensTheUsersScreen() throws Exception {
        prefs().edit().putString("userType", "surfer").apply();
        final MapDisplay activity = Robolectric.buildActivity(MapDisplay.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        // The info window text is title and subtitle joined by a newline; the awaited beach is the
        // last in creation order, so its marker is added last.
        waitFor(() -> withText(root, "חוף בת גלים\nחיפה") != null);
        for (String[] beach : BEACHES) {
            assertTrue(beach[0], withText(root, beach[0] + "\n" + beach[1]) != null);
        }

        withText(root, "חוף המגדלור\nאילת").performClick();
        assertEquals("חוף המגדלור", prefs().getString("beachTitle", null));
        assertEquals("אילת", prefs().getString("beachSubtitle", null));
        // BEACHES[2] is the third beach, so its stored dataIndex is the string "2" and the extra
        // is the int 2.
        assertEquals("2", prefs().getString("dataIndex", null));
        assertEquals(29.5475, Double.parseDouble(prefs().getString("lat", null)), 1e-9);
        assertEquals(34.964, Double.parseDouble(prefs().getString("lng", null)), 1e-9);
        Intent next = nextStarted();
        assertEquals(Surfer.class.getName(), next.getComponent().getClassName());
        assertEquals("חוף המגדלור", next.getStringExtra("title"));
        assertEquals("אילת", next.getStringExtra("subtitle"));
        assertEquals(2, next.getIntExtra("dataIndex", -1));
        assertEquals("surfer", next.getStringExtra("userType"));
        assertTrue(activity.isFinishing());
    }
}
