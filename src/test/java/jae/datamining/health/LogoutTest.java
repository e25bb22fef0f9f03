/*
 * Logs in, presses Log Out and checks the results. The login form appears, and the backend's ended
 * sessions are exactly the token saved at login. The remember-login flag and the token are both
 * cleared.
 */
package jae.datamining.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import app.settings.AppSettings;

import org.junit.jupiter.api.Test;

/** Log Out ends the session at the server, forgets the login and shows the login form. */
class LogoutTest extends AppDriver {

    @Test
    void endsTheSessionAndTheNextStartShowsLogin() throws Exception {
        AppDriver.logIn("ann.miner@acme.example", "acme-pass-1");
        // Read before logout clears it. Long.valueOf fails the test if the token is not a number.
        Long session = Long.valueOf(AppSettings.getAuthToken());

        AppDriver.press("Log Out");
        AppDriver.waitFor(LoginForm.class);
        assertEquals(java.util.Collections.singletonList(session), AppDriver.backend.endedSessions());
        assertFalse(AppSettings.isRememberLogin());
        assertEquals(null, AppSettings.getAuthToken());

        AppDriver.startAtLogin();
    }
}
