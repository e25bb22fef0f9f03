package jae.datamining.health;

import app.database.DbUtil;
import app.ui.BaseForm;
import app.ui.Dialogs;

import com.codename1.r.af;
import com.codename1.r.g_2;
import com.codename1.r.i.k;
import com.codename1.r.m;
import com.codename1.r.q;

import jae.datamining.session.HealthSession;

import java.util.Calendar;
import java.util.Date;

/**
 * Settings screen where users configure date/time and the "use current"
 * preference before continuing to the home screen.
 */
public class SettingsForm extends BaseForm {

    /**
     * Kept as fields so the OK handler can read the chosen values when it fires.
     */
    private k dateField;
    private k timeField;
    private m useCurrentSelect;
    private boolean ready = true;

    /**
     * Creates the settings form.
     */
    public SettingsForm() {
        super("Data", true, true);

        buildContent();
        J();
    }

    @Override
    protected void buildContent() {
        a(new com.codename1.r.e.a_2());

        q mainPanel = new q(new com.codename1.r.e.b(2));
        mainPanel.D(true);
        
        q contentPanel = new q(new com.codename1.r.e.b(2));
        contentPanel.D(true);
        
        // Use current section
        q useCurrentRow = new q(new com.codename1.r.e.g(2));        
        af latestLabel = new af("Latest");
        latestLabel.a_("LabelLEFT");
        useCurrentSelect = new m();
        useCurrentSelect.c("Yes");
        useCurrentSelect.c("No");
        
                
        // Any stored value other than "yes", in any case, preselects "No".
        if (HealthSession.useCurrent.equalsIgnoreCase("yes")){
            useCurrentSelect.a("Yes");
        }
        else {
            useCurrentSelect.a("No");
        }
        
        useCurrentRow.r(latestLabel);
        useCurrentRow.r(useCurrentSelect);
        contentPanel.r(useCurrentRow);
        
        // Date selection
        q dateRow = new q(new com.codename1.r.e.g(2));        
        af dateLabel = new af("Date");
        dateLabel.a_("LabelLEFT");        
        dateField = new k();
        // picker type 1: date
        dateField.z(1);
        // A stored date is parsed only when atDate is non-empty; otherwise the field keeps its own
        // initial value.
        if (!HealthSession.atDate.equalsIgnoreCase("")) {
            Date initialDate = DbUtil.parseDate(HealthSession.atDate);
            dateField.a(initialDate);
        } 
        
        dateRow.r(dateLabel);
        dateRow.r(dateField);
        contentPanel.r(dateRow);
        
        // Time selection
        q timeRow = new q(new com.codename1.r.e.g(2));        
        af timeLabel = new af("Time");
        timeLabel.a_("LabelLEFT");        
        timeField = new k();
        // picker type 2: time
        timeField.z(2);
        if (!HealthSession.atTime.equalsIgnoreCase("")) {
            // The stored time is split into 24-hour hour and minute, e.g. a time of 14:30 gives
            // [14, 30].
            int[] initialTime = toHourMinutes(DbUtil.parseTime(HealthSession.atTime));
            timeField.e(initialTime[0], initialTime[1]);
        }        
        timeRow.r(timeLabel);
        timeRow.r(timeField);
        contentPanel.r(timeRow);
        
        mainPanel.r(contentPanel);
        
        q buttonPanel = new q(new com.codename1.r.e.b(2));
        
        // OK Button        
        g_2 okButton = new g_2("OK");
        okButton.a(DbUtil.scaleImage(resources.e("BackGreen.png"), Z() / 10, 0));
        okButton.a(new com.codename1.r.b.b() {
            @Override
            public void a(com.codename1.r.b.a_2 ev) {
                String date = DbUtil.formatDate(dateField.cn());
                // The time field's value is taken as minutes past midnight and placed on today's
                // date before formatting.
                Date time = minutesToDate((Integer) timeField.cq());
                String timeStr = DbUtil.formatTime(time);
                // Normalises the selection to exactly "Yes" or "No", the two values saveSettings
                // and the session compare against.
                String useCurrent = useCurrentSelect.F().toString().equalsIgnoreCase("Yes") ? "Yes" : "No";
                // The home screen opens after a successful save, and after a failed one only if
                // the user confirms.
                if (saveSettings(date, timeStr,useCurrent)) 
                    new HomeForm();
                else{
                    if (Dialogs.askConfirm("Warning","Failed to save selcted settings, Do you want to proceed?"))
                        new HomeForm();
                }
            }
        });
        buttonPanel.r(okButton);
        
        b("Center", mainPanel);
        b("South", buttonPanel);
    }

    /**
     * Validates and saves the user's chosen settings to the session.
     *
     * @param date formatted date
     * @param time formatted time
     * @param useCurrent "Yes" to use current date/time
     * @return {@code true} if the settings were saved, {@code false} if a
     *         required date or time is missing
     */
    public boolean saveSettings(String date, String time, String useCurrent) {
   
        //if user choose "No" option check date and time     
        boolean status = false;
        // Only "No" triggers the date and time checks; any other value takes the current-clock
        // branch.
        if (useCurrent.equalsIgnoreCase("No")) {
            // Check if date and time are selected
            if (date==null) {
                Dialogs.showMessage("Please select the date","Please select the date");
                return status;
            }
            else if (time==null) {
                Dialogs.showMessage("Please select the time","Please select the time");     
                return status;
            }
            else {
                // useCurrent and atDate must be set before resolveTimestamp runs: it returns the
                // current time while useCurrent is "Yes" and reads the date from atDate.
                HealthSession.useCurrent = "No";
                HealthSession.atDate = date;
                HealthSession.atTime = DbUtil.formatTime(resolveTimestamp(time));
            }
        }
        else {
            // Choosing "Yes" still stores a concrete date and time, so later requests always carry
            // values.
            Date timeStamp = Calendar.getInstance().getTime();
            HealthSession.useCurrent = "Yes";
            HealthSession.atDate = DbUtil.formatDate(timeStamp);
            HealthSession.atTime = DbUtil.formatTime(timeStamp);
        }
        status = true;
        return status;
    }

    /**
     * Combines the formatted date stored in the session with a supplied time.
     *
     * @param timeField formatted time string
     * @return merged timestamp resolved to date+time, or current time if the
     *         session is configured to use the device clock
     */
    private Date resolveTimestamp(String timeField) {
        // Starts from now, so a missing date keeps today and a missing time keeps the current hour
        // and minute.
        Calendar calendar = Calendar.getInstance();

        // A null useCurrent counts as "No" here.
        boolean useCurrent = HealthSession.useCurrent != null && HealthSession.useCurrent.equalsIgnoreCase("Yes");
        if (useCurrent) {
            return calendar.getTime();
        }

        if (HealthSession.atDate != null) {
            calendar.setTime(DbUtil.parseDate(HealthSession.atDate));
        }

        if (timeField != null) {
            Date parsedTime = DbUtil.parseTime(timeField);
            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(parsedTime);

            // Only hour and minute are copied; the date part of the parsed time is ignored.
            calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        }

        // Seconds and milliseconds are zeroed so the result depends only on the chosen date, hour
        // and minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Converts a time stored as minutes-of-day to a {@link Date}.
     *
     * @param timeMinutes minutes past midnight
     * @return resolved {@link Date} containing the hour/minute combination
     */
    private Date minutesToDate(Integer timeMinutes) {
        // E.g. 870 minutes gives 14 hours and 30 minutes; seconds and milliseconds keep the
        // current clock's values.
        int hours = timeMinutes / 60;
        int minutes = timeMinutes- (hours * 60);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }
    
    /**
     * Extracts hour and minute values from a {@link Date} as a simple int array.
     *
     * @param time time to split
     * @return array containing {@code [hours, minutes]}
     */
    private int[] toHourMinutes(Date time) {
        int[] result = new int[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        result[0] = calendar.get(Calendar.HOUR_OF_DAY);
        result[1] = calendar.get(Calendar.MINUTE);
        return result;
    }
}
