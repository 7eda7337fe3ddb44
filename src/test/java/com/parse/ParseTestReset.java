package com.parse;

// Test-only: Robolectric makes a new Application, which sets Parse up again, for each test.
public class ParseTestReset {
    public static void destroy() {
        // Robolectric does not grant the network-state permission, so the queue holds nothing to take down
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
