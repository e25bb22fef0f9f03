// Stand-in for Codename One's Picker (com.codename1.ui.spinner.Picker): a JButton showing the value; in a window a
// press asks for a new value (yyyy-MM-dd or HH:mm) in a JOptionPane.
package com.codename1.r.i;

import com.codename1.r.g_2;
import java.awt.GraphicsEnvironment;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public class k extends g_2 {

    private int type = 1;
    private Date date;
    private int minutes;

    public k() {
        Calendar now = Calendar.getInstance();
        date = now.getTime();
        minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        show();
        ((JButton) swing()).addActionListener(ev -> ask());
    }

    /** Type: 1 date, 2 time. */
    public void z(int type) {
        this.type = type;
        show();
    }

    /** Sets the date. */
    public void a(Date date) {
        this.date = date;
        show();
    }

    /** Sets the time. */
    public void e(int hour, int minute) {
        minutes = hour * 60 + minute;
        show();
    }

    /** The date. */
    public Date cn() {
        return date;
    }

    /** The value: for a time, an Integer of minutes after midnight; else the date. */
    public Object cq() {
        return type == 2 ? (Object) Integer.valueOf(minutes) : date;
    }

    private String pattern() {
        return type == 2 ? "HH:mm" : "yyyy-MM-dd";
    }

    private void show() {
        if (type == 2) {
            a(String.format("%02d:%02d", minutes / 60, minutes % 60));
        } else {
            a(date == null ? "" : new SimpleDateFormat(pattern()).format(date));
        }
    }

    private void ask() {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        String answer = JOptionPane.showInputDialog(swing(), pattern(), ((JButton) swing()).getText());
        if (answer == null) {
            return;
        }
        try {
            Date parsed = new SimpleDateFormat(pattern()).parse(answer.trim());
            if (type == 2) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(parsed);
                e(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            } else {
                a(parsed);
            }
        } catch (ParseException ex) {
            // not a value: keep the old one
        }
    }
}
