package jae.datamining.health;

import app.core.AppBase;

import com.codename1.r.i_2;
import com.codename1.r.s;
import com.codename1.r.t;
import com.codename1.r.y;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import standin.Backend;

/**
 * Runs the app headless the way a user does: starts it as the launcher does, against the backend
 * stand-in, and presses, fills and reads what the current form shows. The job tests extend it.
 */
public class AppDriver {

    static Backend backend;
    private static HealthApp app;

    /** The backend stand-in on a free HTTP port (and 443), the app's home in a new folder. */
    @BeforeAll
    public static void startBackend() throws Exception {
        System.setProperty("standin.home", Files.createTempDirectory("health-home").toString() + "/");
        backend = Backend.start(0);
    }

    @AfterAll
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** A cold start, as the launcher does it; a second call in the same run restarts the app. */
    public static void start() throws Exception {
        if (app != null) {
            final HealthApp running = app;
            onEventThread(() -> {
                running.stop();
                running.destroy();
            });
            AppBase.setCurrentForm(null);
        }
        app = new HealthApp();
        onEventThread(() -> {
            app.init(null);
            app.start();
        });
    }

    /** Waits until a form of that class is the current one, and gives it. */
    public static <T extends y> T waitFor(Class<T> type) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            y current = i_2.b();
            if (type.isInstance(current)) {
                Thread.sleep(100);
                if (i_2.b() == current) {
                    return type.cast(current);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown; current: " + i_2.b());
    }

    /** Starts the app and goes from the splash to the login form. */
    public static LoginForm startAtLogin() throws Exception {
        start();
        return waitFor(LoginForm.class);
    }

    /** Sets the server details through the form, as a user does, and returns to login. */
    public static void setServer(String companyId) throws Exception {
        press("Log In");
        closeMessages();
        waitFor(app.ui.ServerDetailsForm.class);
        fill(companyId, "127.0.0.1", String.valueOf(backend.port()));
        press("Save");
        waitFor(LoginForm.class);
    }

    /** From a new start to home, logged in as the given user. */
    public static HomeForm logIn(String email, String password) throws Exception {
        startAtLogin();
        setServer("ACME");
        fill(email, password);
        press("Log In");
        return waitFor(HomeForm.class);
    }

    /** Presses the first button with that text in the current form (side menu entries included). */
    public static void press(String text) throws Exception {
        final AbstractButton button = (AbstractButton) find(i_2.b().swing(),
                c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
        onEventThread(button::doClick);
    }

    /** Presses the toolbar's status button: the command button without text. */
    public static void pressStatus() throws Exception {
        final AbstractButton button = (AbstractButton) find(i_2.b().swing(),
                c -> "TitleCommand".equals(c.getName()) && ((AbstractButton) c).getText().isEmpty());
        onEventThread(button::doClick);
    }

    /** Taps the card or tile whose lead component is pressed by a tap: the one showing that text. */
    public static void tap(String text) throws Exception {
        final JComponent card = (JComponent) find(i_2.b().swing(),
                c -> c instanceof JComponent && ((JComponent) c).getClientProperty("lead") != null
                        && texts((JComponent) c).contains(text));
        onEventThread(((AbstractButton) card.getClientProperty("lead"))::doClick);
    }

    /** Fills the current form's text fields, in order, with these texts. */
    public static void fill(String... texts) throws Exception {
        final List<Component> fields = new ArrayList<Component>();
        collect(i_2.b().swing(), c -> c instanceof JTextComponent && ((JTextComponent) c).isEditable(), fields);
        onEventThread(() -> {
            for (int n = 0; n < texts.length; n++) {
                ((JTextComponent) fields.get(n)).setText(texts[n]);
            }
        });
    }

    /** Every text the component shows: labels, buttons and text fields, in order. */
    public static List<String> texts(Component root) {
        List<Component> found = new ArrayList<Component>();
        collect(root, c -> c instanceof JLabel || c instanceof AbstractButton || c instanceof JTextComponent, found);
        List<String> texts = new ArrayList<String>();
        for (Component c : found) {
            texts.add(c instanceof JLabel ? ((JLabel) c).getText()
                    : c instanceof AbstractButton ? ((AbstractButton) c).getText() : ((JTextComponent) c).getText());
        }
        return texts;
    }

    /** The texts of the current form. */
    public static List<String> texts() {
        return texts(i_2.b().swing());
    }

    /** The bodies of the message dialogs still open, oldest first, after closing them with OK. */
    public static List<String> closeMessages() throws Exception {
        List<String> messages = new ArrayList<String>();
        for (y shown : t.c().shown()) {
            if (shown instanceof s) {
                List<Component> bodies = new ArrayList<Component>();
                collect(shown.swing(), c -> c instanceof JTextComponent, bodies);
                if (!bodies.isEmpty()) {
                    messages.add(((JTextComponent) bodies.get(0)).getText());
                }
                onEventThread(((s) shown)::co);
            }
        }
        return messages;
    }

    public static Component find(Component root, Predicate<Component> test) {
        List<Component> found = new ArrayList<Component>();
        collect(root, test, found);
        if (found.isEmpty()) {
            throw new AssertionError("Not shown; the form shows " + texts(root));
        }
        return found.get(0);
    }

    private static void collect(Component root, Predicate<Component> test, List<? super Component> found) {
        if (test.test(root)) {
            found.add(root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                collect(child, test, found);
            }
        }
    }

    private static void onEventThread(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }
}
