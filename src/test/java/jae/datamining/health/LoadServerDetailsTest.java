/*
 * Reaches the server details form by pressing Log In with no server set and closing whatever
 * message that raises, then tries Load Sever Details with no company, an unknown one, "beta" and
 * "AC". The "beta" lookup fills the form, whose texts are read by position: company ID at index 1,
 * host at 5 and port at 7.
 */
package jae.datamining.health;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.ui.ServerDetailsForm;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The host and port of a company loaded from config.example. */
class LoadServerDetailsTest extends AppDriver {

    @Test
    void loadsTheCompanysHostAndPort() throws Exception {
        AppDriver.startAtLogin();
        AppDriver.press("Log In");
        AppDriver.closeMessages();
        AppDriver.waitFor(ServerDetailsForm.class);

        AppDriver.press("Load Sever Details");
        assertEquals(Collections.singletonList("Please enter your Company ID first."), AppDriver.closeMessages());
        AppDriver.fill("NOSUCH");
        AppDriver.press("Load Sever Details");
        assertEquals(Collections.singletonList("No server details found for your compny."), AppDriver.closeMessages());

        AppDriver.fill("beta");
        AppDriver.press("Load Sever Details");
        List<String> texts = AppDriver.texts();
        // The company ID is shown as BETA though typed in lower case, and the port is the
        // backend's own.
        assertEquals(Arrays.asList("BETA", "127.0.0.1", String.valueOf(AppDriver.backend.port())),
                Arrays.asList(texts.get(1), texts.get(5), texts.get(7)));
        assertEquals(Collections.emptyList(), AppDriver.closeMessages());

        // "AC" is no company, though ACME starts with it; BETA's host and port do not stay as if found
        AppDriver.fill("AC");
        AppDriver.press("Load Sever Details");
        assertEquals(Collections.singletonList("No server details found for your compny."), AppDriver.closeMessages());
    }
}
