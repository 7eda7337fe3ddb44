/*
 * Robolectric test of ContactUs against the Parse backend. An empty send must show the refusal
 * toast and start nothing. A real message must be saved with the remembered beach and lead to the
 * vacationer screen.
 */
package com.elsarex.seau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ContactUsTest extends ScreenTest {

    @Test
    public void aMessageIsSavedWithTheBeachAndAnEmptyOneRefused() throws Exception {
        // Beach 1 of BEACHES supplies the title and subtitle that the saved object's beach columns
        // are checked against.
        remember("vacationer", 1);
        ContactUs activity = Robolectric.buildActivity(ContactUs.class).setup().get();
        activity.findViewById(R.id.contact_us_send).performClick();
        assertEquals("נא לכתוב הודעה", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        ((EditText) activity.findViewById(R.id.contact_us_message)).setText("חסר מציל בחוף");
        activity.findViewById(R.id.contact_us_send).performClick();
        final Intent[] next = new Intent[1];
        // The save is asynchronous, so the test polls until the next screen starts before querying
        // the saved object.
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(Vacationer.class.getName(), next[0].getComponent().getClassName());
        ParseObject saved = ParseQuery.getQuery("contactUs").whereEqualTo("message", "חסר מציל בחוף").getFirst();
        assertEquals("חוף בית ינאי", saved.getString("beachTitle"));
        assertEquals("עמק חפר", saved.getString("beachSubtitle"));
    }
}
