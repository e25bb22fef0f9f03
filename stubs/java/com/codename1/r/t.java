// Stand-in for Codename One's Display (com.codename1.ui.Display): one 480x800 JFrame showing the current form
// (none when headless), the event thread, and the app's paths and properties.
package com.codename1.r;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class t {

    private static final t INSTANCE = new t();

    private final List<y> shown = new ArrayList<y>();
    private JFrame frame;

    private t() {
    }

    /** The instance. */
    public static t c() {
        return INSTANCE;
    }

    /** Display width. */
    public int D() {
        return 480;
    }

    /** Exits the app (the same as closing the window): see standin.Launcher. */
    public void O() {
        standin.Launcher.exit();
    }

    /** Runs later on the event thread. */
    public void a(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Runs on a background thread. */
    public void c(Runnable r) {
        Thread thread = new Thread(r, "background");
        thread.setDaemon(true);
        thread.start();
    }

    /** Invoke and block: runs it on another thread while the event thread keeps dispatching; returns when it ends. */
    public void e(final Runnable r) {
        if (!SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        final SecondaryLoop[] loop = new SecondaryLoop[1];
        final RuntimeException[] failure = new RuntimeException[1];
        Thread thread = new Thread(() -> {
            try {
                r.run();
            } catch (RuntimeException ex) {
                failure[0] = ex;
            } finally {
                done.countDown();
                // Posted, so a loop is left only once it has been entered.
                EventQueue.invokeLater(() -> {
                    synchronized (loop) {
                        if (loop[0] != null) {
                            loop[0].exit();
                        }
                    }
                });
            }
        }, "invokeAndBlock");
        thread.setDaemon(true);
        thread.start();
        // A secondary loop can end early (headless, AWT's auto-shutdown stops an idle event thread after a
        // second), so enter again until the task has ended.
        while (done.getCount() > 0) {
            SecondaryLoop next = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            synchronized (loop) {
                loop[0] = next;
            }
            if (done.getCount() == 0) {
                break;
            }
            long start = System.nanoTime();
            next.enter();
            if (System.nanoTime() - start < 10_000_000L) {
                try {
                    done.await(20, java.util.concurrent.TimeUnit.MILLISECONDS);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Is this the event thread. */
    public boolean g() {
        return SwingUtilities.isEventDispatchThread();
    }

    /** Database path: a file in the folder "database" of the app home. */
    public String e(String name) {
        return com.codename1.i.j.a().c() + "database" + File.separator + name;
    }

    /** App property: the JVM system property of that name, else the default. */
    public String a(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    /** Device UDID: none here. */
    public String ai() {
        return null;
    }

    /** Simulator. */
    public boolean ak() {
        return true;
    }

    /** Platform name. */
    public String Z() {
        return "javase";
    }

    /** Framerate: Swing repaints on demand, so there is none to set. */
    public void k(int rate) {
    }

    // --- current form and window ---

    synchronized y current() {
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    void show(final y form) {
        synchronized (this) {
            shown.remove(form);
            if (!(form instanceof s)) {
                shown.removeIf(other -> !(other instanceof s));
            }
            shown.add(form);
        }
        if (form instanceof s || GraphicsEnvironment.isHeadless()) {
            return;
        }
        Runnable update = () -> {
            if (lastForm() != form) {
                return; // another form was shown since
            }
            JFrame f = frame();
            f.setTitle(form.title);
            f.setContentPane(form.c);
            f.validate();
            f.repaint();
            f.setVisible(true);
        };
        // later, so that what the caller adds after showing is laid out too
        SwingUtilities.invokeLater(update);
    }

    /** The forms and dialogs shown and not disposed, oldest first: tests read the open dialogs here. */
    public synchronized List<y> shown() {
        return new ArrayList<y>(shown);
    }

    private synchronized y lastForm() {
        for (int n = shown.size() - 1; n >= 0; n--) {
            if (!(shown.get(n) instanceof s)) {
                return shown.get(n);
            }
        }
        return null;
    }

    synchronized void dispose(y dialog) {
        shown.remove(dialog);
    }

    synchronized JFrame frame() {
        if (frame == null && !GraphicsEnvironment.isHeadless()) {
            frame = new JFrame();
            frame.setSize(480, 800);
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    O();
                }
            });
            frame.setLocationRelativeTo(null);
        }
        return frame;
    }
}
