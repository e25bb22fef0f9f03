/*
 * Sets the server to ACME, then presses Log In with each missing or wrong input and reads the
 * single message each one gives. It then stops the backend so the next try cannot connect, starts
 * it again on the same port and presses Log In with the fields still filled, which must reach home
 * listing both shafts.
 */
package jae.datamining.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import standin.Backend;

/** Logging in reaches home with the company's factories; each mistake gets its message. */
class LoginTest extends AppDriver {

    @Test
    void logsInAfterEachMistakeIsToldApart() throws Exception {
        AppDriver.startAtLogin();
        AppDriver.setServer("ACME");

        AppDriver.press("Log In");
        assertEquals(Collections.singletonList("Please enter your Email Address"), AppDriver.closeMessages());
        AppDriver.fill("ann.miner@acme.example");
        AppDriver.press("Log In");
        assertEquals(Collections.singletonList("Please enter your Password"), AppDriver.closeMessages());
        AppDriver.fill("ann.miner@acme.example", "wrong");
        AppDriver.press("Log In");
        assertEquals(Collections.singletonList("Invalid email address or password."), AppDriver.closeMessages());

        // Kept before stopping, so the backend can come back where the saved server details point.
        int port = AppDriver.backend.port();
        AppDriver.backend.stop();
        AppDriver.fill("ann.miner@acme.example", "acme-pass-1");
        AppDriver.press("Log In");
        assertEquals(Collections.singletonList(
                "Unable to connect to the server. Please check your device connectivity."), AppDriver.closeMessages());

        AppDriver.backend = Backend.start(port);
        // The fields keep their texts from the failed try, so pressing again is enough.
        AppDriver.press("Log In");
        AppDriver.waitFor(HomeForm.class);
        assertTrue(AppDriver.texts().containsAll(Arrays.asList("North Shaft", "South Shaft")));
    }
}
