/*
 * Goes from login, with server ACME set, to the forgot-password form and presses Send Password
 * three times: with no name, an unknown address and a known one. Each press is answered by one
 * message dialog, closed and read before the next. Only the known address leads back to login and
 * is recorded by the backend.
 */
package jae.datamining.health;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.ui.login.ForgotPasswordForm;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The server mails a known user's login details; an unknown or empty name is told. */
class ForgotPasswordTest extends AppDriver {

    @Test
    void mailsAKnownUsersDetails() throws Exception {
        AppDriver.startAtLogin();
        AppDriver.setServer("ACME");
        AppDriver.press("Forgot Password");
        AppDriver.waitFor(ForgotPasswordForm.class);

        AppDriver.press("Send Password");
        assertEquals(Collections.singletonList("Please enter your Username"), AppDriver.closeMessages());
        AppDriver.fill("nobody@acme.example");
        AppDriver.press("Send Password");
        assertEquals(Collections.singletonList("Invalid username. Please check your username and try again."),
                AppDriver.closeMessages());

        AppDriver.fill("bob.shift@acme.example");
        AppDriver.press("Send Password");
        assertEquals(Collections.singletonList("Your login details have been emailed to you."), AppDriver.closeMessages());
        AppDriver.waitFor(LoginForm.class);
        // passwordNotes holds only this address, so the rejected attempts recorded nothing.
        assertEquals(Collections.singletonList("bob.shift@acme.example"), AppDriver.backend.passwordNotes());
    }
}
