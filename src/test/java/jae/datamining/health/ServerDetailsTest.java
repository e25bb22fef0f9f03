/*
 * Walks the server details form reached from Log In. Each Save with a field missing gives one
 * message naming that field, in the order IP, port, Company ID. A full Save returns to the login
 * form. The saved values then survive clearing AppBase and restarting, trimmed and with the
 * Company ID in upper case.
 */
package jae.datamining.health;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.AppBase;
import app.ui.ServerDetailsForm;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The server details, asked for at Log In, checked field by field and kept in the database. */
class ServerDetailsTest extends AppDriver {

    @Test
    void askedAtLoginCheckedAndKeptAcrossARestart() throws Exception {
        AppDriver.startAtLogin();
        AppDriver.press("Log In");
        assertEquals(Collections.singletonList("Please set host details first."), AppDriver.closeMessages());
        AppDriver.waitFor(ServerDetailsForm.class);

        AppDriver.press("Save");
        assertEquals(Arrays.asList("Please set your Server IP"), AppDriver.closeMessages());
        // The arguments fill the fields in the order Company ID, IP, port, as the later asserts
        // show, so the blank first one leaves the Company ID empty.
        AppDriver.fill("", "127.0.0.1");
        AppDriver.press("Save");
        assertEquals(Arrays.asList("Please set your Server Port"), AppDriver.closeMessages());
        AppDriver.fill("", "127.0.0.1", "8080");
        AppDriver.press("Save");
        assertEquals(Arrays.asList("Please set your Company ID"), AppDriver.closeMessages());

        AppDriver.press("Back");
        AppDriver.waitFor(LoginForm.class);
        AppDriver.press("Log In");
        AppDriver.closeMessages();
        AppDriver.waitFor(ServerDetailsForm.class);
        AppDriver.fill(" acme ", " 127.0.0.1 ", "8080");
        AppDriver.press("Save");
        AppDriver.waitFor(LoginForm.class);

        // The in-memory values are cleared first, so the asserts after the restart can only pass
        // if startAtLogin reads them back from storage.
        AppBase.setCompanyId(null);
        AppBase.setServerHost(null);
        AppBase.setServerPort(null);
        AppDriver.startAtLogin();
        assertEquals("ACME", AppBase.getCompanyId());
        assertEquals("127.0.0.1", AppBase.getServerHost());
        assertEquals("8080", AppBase.getServerPort());
    }
}
