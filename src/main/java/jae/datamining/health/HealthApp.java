/*
 * Passes Codename One's lifecycle calls on to AppBase: init starts the app, start shows the
 * current form, stop refreshes the form and destroy calls onPause. configure names the local
 * database and the splash, login and home forms, the side menu, the sync settings and the web
 * service name and path.
 */
package jae.datamining.health;

import app.core.AppBase;
import app.database.DatabaseHelper;
import app.db.exception.WrappedDataException;

/**
 * The application's main class: Codename One's lifecycle handed on to AppBase.
 */
public class HealthApp extends AppBase {

    public void init(Object context) {
        startApp(context);
    }

    public void start() {
        showCurrentForm();
    }

    public void stop() {
        refreshForm();
    }

    public void destroy() {
        onPause();
    }

    @Override
    public void configure() {
        try {
            setDatabase(new DatabaseHelper("JAEHealth") {
            });
        } catch (WrappedDataException ex) {
        }
        // The three forms are given as classes, not instances.
        setSplashForm(SplashForm.class);
        setLoginForm(LoginForm.class);
        setHomeForm(HomeForm.class);
        setMenuProvider(new SideMenu());
        setSyncMode(1);
        setStartAtHome(true);
        setClearOnLogout(false);
        setServiceName("WebPortal");
        setServicePath("faces");
    }
}
