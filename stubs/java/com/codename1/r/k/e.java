// Stand-in for Codename One's UITimer (com.codename1.ui.util.UITimer), on javax.swing.Timer.
package com.codename1.r.k;

import com.codename1.r.i_2;
import com.codename1.r.y;
import javax.swing.Timer;

public class e {

    private final Runnable task;
    private Timer timer;

    public e(Runnable task) {
        this.task = task;
    }

    /** Runs the task on the event thread after ms (again every ms if repeat) while that form is current. */
    public void a(int ms, boolean repeat, final y form) {
        if (timer != null) {
            timer.stop();
        }
        final Timer started = new Timer(ms, null);
        started.addActionListener(ev -> {
            if (i_2.b() != form) {
                started.stop();
                return;
            }
            task.run();
        });
        started.setRepeats(repeat);
        timer = started;
        started.start();
    }
}
