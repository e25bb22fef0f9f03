// The host's part of the Codename One stand-in: creates the app (its class named by the first argument) and, on
// the event thread, calls init(null) then start(); closing the window, or Display O() (exit), calls stop() then
// destroy() and ends the JVM.
package standin;

import java.awt.Frame;
import java.lang.reflect.Method;
import javax.swing.SwingUtilities;

public class Launcher {

    private static Object app;
    private static boolean exiting;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: standin.Launcher <app class>");
            System.exit(2);
        }
        final Object created = Class.forName(args[0]).getDeclaredConstructor().newInstance();
        SwingUtilities.invokeAndWait(() -> {
            app = created;
            call("init", new Class<?>[] {Object.class}, (Object) null);
            call("start", new Class<?>[0]);
        });
    }

    /** Ends the app launched here: stop(), destroy(), then exit. Does nothing when no app was launched (tests). */
    public static void exit() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(Launcher::exit);
            return;
        }
        if (app == null || exiting) {
            return;
        }
        exiting = true;
        try {
            call("stop", new Class<?>[0]);
            call("destroy", new Class<?>[0]);
        } finally {
            for (Frame frame : Frame.getFrames()) {
                frame.dispose();
            }
            System.exit(0);
        }
    }

    private static void call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = app.getClass().getMethod(name, types);
            method.invoke(app, args);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("The app's " + name + " failed", ex);
        }
    }
}
