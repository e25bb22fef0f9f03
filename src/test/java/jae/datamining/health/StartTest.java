/*
 * Starts the app twice. The first start shows the splash for at least 2.9 seconds before the login
 * form. After a log in, the second start goes from the splash straight to home.
 */
package jae.datamining.health;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codename1.r.i_2;

import org.junit.jupiter.api.Test;

/** The start shows the splash, then the login form, or home with a remembered login. */
class StartTest extends AppDriver {

    @Test
    void splashThenLoginThenHomeOnceLoggedIn() throws Exception {
        long started = System.currentTimeMillis();
        AppDriver.start();
        assertTrue(i_2.b() instanceof SplashForm);
        AppDriver.waitFor(LoginForm.class);
        assertTrue(System.currentTimeMillis() - started >= 2900);

        AppDriver.setServer("ACME");
        AppDriver.fill("ann.miner@acme.example", "acme-pass-1");
        AppDriver.press("Log In");
        AppDriver.waitFor(HomeForm.class);

        // There is no logout in between, so this start reaches home from what the login stored.
        AppDriver.start();
        assertTrue(i_2.b() instanceof SplashForm);
        AppDriver.waitFor(HomeForm.class);
    }
}
