package com.elsarex.seau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.parse.ParseQuery;
import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void resetParse() {
        ParseTestReset.destroy();
    }

    @Test
    public void launcherOpensWithTheBackendSetUp() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elsarex.seau");
        assertEquals(UserType.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(UserType.class, launch).setup().get();
        assertTrue(((AppCompatActivity) activity).getSupportActionBar() != null);
        assertEquals("גולש", ((Button) activity.findViewById(R.id.user_type_surfer)).getText().toString());
        assertEquals(5, ParseQuery.getQuery("beaches").count());
    }
}
