/*
 * Logs in and logs out, then reads the login form's username field through reflection. It checks
 * that typing the saved email brings up the password as the next visible text.
 */
package jae.datamining.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codename1.r.c_2;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

/** After a logout the login form offers the saved email, and picking it fills the password. */
class SavedLoginsTest extends AppDriver {

    @Test
    void pickingTheSavedEmailFillsThePassword() throws Exception {
        AppDriver.logIn("ann.miner@acme.example", "acme-pass-1");
        AppDriver.press("Log Out");
        LoginForm login = AppDriver.waitFor(LoginForm.class);

        // getDeclaredField finds the field only on app.ui.login.LoginForm itself, and get throws
        // unless login is an instance of that class.
        Field username = app.ui.login.LoginForm.class.getDeclaredField("usernameField");
        username.setAccessible(true);
        assertTrue(username.get(login) instanceof c_2);
        AppDriver.fill("ann.miner@acme.example");
        List<String> texts = AppDriver.texts();
        assertEquals("acme-pass-1", texts.get(texts.indexOf("ann.miner@acme.example") + 1));
    }
}
