/*
 * Fetches the work-center rows for one factory from the getWorkCenterDetails service and turns
 * each into a card with KPI, TLM, tonnes, meters, cars and a machine image, topped by the date,
 * time and shift of the first row. The constructor loads under the backup lock and builds the
 * screen only if loaded ends true; otherwise it opens HomeForm. The date values come from
 * HealthSession, which loadRows fills with the current moment when atDate is empty, so reports
 * opened from a card use that same moment. Refresh repeats the load and rebuild while holding the
 * lock itself.
 */
package jae.datamining.health;

import app.database.DbUtil;
import app.remote.WebServiceRequest;
import app.ui.BaseForm;
import app.ui.Dialogs;
import jae.datamining.session.HealthSession;

import com.codename1.r.af;
import com.codename1.r.g_2;
import com.codename1.r.q;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists one card per entry returned by getWorkCenterDetails for factory params[0], headed by
 * params[1]. params needs at least two entries; cardStyle and cardImage are only carried through to
 * the forms opened from here.
 */
public class MachineListForm extends BaseForm {

    /**
     * Each entry holds 16 values in a fixed order: 0 factory, 1 wc, 2 description, 3 meters, 4
     * tonnes, 5 styleColor, 6 cars, 7 faultCount, 8 machine, 9 shift, 10 lastDate, 11 lastTime, 12
     * fault, 13 machineStatus, 14 lastKPI, 15 lastTLM; buildContent reads them by these indexes,
     * so a reorder must change both methods.
     */
    private List<Object[]> rows;
    /**
     * Set by loadRows from the entries it reads; the constructor builds this form only when it is
     * true.
     */
    private boolean loaded = false;
    /**
     * params[0] is the factory sent to the service and on to the reports; params[1] is the heading
     * text. The same array goes to ReportForm and MachineHealthForm.
     */
    private Object[] params;

    private String cardStyle;
    private String cardImage;

    public MachineListForm(Object[] params, String cardStyle, String cardImage) {
        super("MACHINES", true, true);
        this.params = params;
        this.cardStyle = cardStyle;
        this.cardImage = cardImage;
        // Passing true makes loadRows take and release the backup lock itself.
        loadRows(true);
        if (loaded) {
            buildContent();
            J();
        } else {
            // Reached on a failed request, an empty result or a last entry carrying an error; any
            // dialog from loadRows has already been raised.
            new HomeForm();
        }
    }

    /**
     * Replaces rows with a fresh list and fills it from one service call. Pass true to have this
     * method take and release the backup lock; pass false when the caller already holds it, as the
     * Refresh handler does.
     */
    public void loadRows(boolean acquireLock) {
        rows = new ArrayList<>();
        if (acquireLock) {
            DbUtil.acquireBackupLock();
        }
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("factory", (String) params[0]);
            // A non-empty atDate is sent as stored, together with useCurrent and atTime, so a
            // moment already chosen is kept.
            if(!HealthSession.atDate.equalsIgnoreCase("")){
                map.put("useCurrent", HealthSession.useCurrent);
                map.put("atDate", HealthSession.atDate);
                map.put("atTime", HealthSession.atTime);
            }else{
                // No date chosen yet: use the current date and time
                Date d = Calendar.getInstance().getTime();
                // The current moment is written back to HealthSession, so later loads and the
                // report URLs reuse it rather than taking a new one; useCurrent Yes marks it as
                // the live moment.
                HealthSession.atDate = DbUtil.formatDate(d);
                HealthSession.atTime = DbUtil.formatTime(d);
                HealthSession.useCurrent = "Yes";
                map.put("useCurrent", HealthSession.useCurrent);
                map.put("atDate", HealthSession.atDate);
                map.put("atTime", HealthSession.atTime);
            }
            map.put("TimeStamp", String.valueOf(System.currentTimeMillis()));
            //Ask the server for the work center details
            WebServiceRequest connectionManager = WebServiceRequest.create(true);
            List<Map<String, Object>> list = connectionManager.execute("getWorkCenterDetails", true, map);
            // Success needs both status 1 and a non-null list; anything else shows the
            // connectivity message and sets loaded to false.
            if ((connectionManager.getStatus() == 1) && (list != null)) {
                for (Map<String, Object> m : list) {
                    // Each entry sets loaded, so the last one decides: entries good then error end
                    // false, error then good end true. Each error entry raises its own dialog, and
                    // an empty list leaves loaded unchanged.
                    if (m.containsKey("error")) {
                        loaded = false;
                        if (acquireLock) DbUtil.releaseBackupLock();
                        Dialogs.showMessage("Failed to get shaft/mine details", (String) m.get("error"));
                    } else {
                        // Values are copied by key; a key missing from the entry leaves null in
                        // that slot.
                        Object [] row = new Object[16];
                        row[0]=m.get("factory");
                        row[1]=m.get("wc");
                        row[2]=m.get("description");
                        row[3]=m.get("meters");
                        row[4]=m.get("tonnes");
                        row[5]=m.get("styleColor");
                        row[6]=m.get("cars");
                        row[7]=m.get("faultCount");
                        row[8]=m.get("machine");
                        row[9]=m.get("shift");
                        row[10]=m.get("lastDate");
                        row[11]=m.get("lastTime");
                        row[12]=m.get("fault");
                        row[13]=m.get("machineStatus");
                        row[14]=m.get("lastKPI");
                        row[15]=m.get("lastTLM");
                        rows.add(row);
                        this.loaded = true;
                    }
                }
                if (acquireLock) DbUtil.releaseBackupLock();
            } else {
                loaded = false;
                if (acquireLock) DbUtil.releaseBackupLock();
                Dialogs.showMessage("Failed to get shaft/mine details",
                        "Unable to connect to the server. Please check your device connectivity.");
            }

        } finally {
            if (acquireLock) DbUtil.releaseBackupLock();
        }
    }

    @Override
    protected void buildContent() {
        a(new com.codename1.r.e.a_2());
        q mainContainer = new q(new com.codename1.r.e.b(2));
        mainContainer.D(true);

        //Row {date, time, shift}
        Object[] rowdateTime = rows.isEmpty() ? null : rows.get(0);
        // The header takes shift, date and time from the first row only; with no rows neither the
        // header nor the settings button is added.
        if (rowdateTime != null) {
            // shift must be a non-null String, since it is upper-cased.
            String shift_code = (String) rowdateTime[9];
            String lastDate = (String) rowdateTime[10];
            String lastTime = (String) rowdateTime[11];
            af lblShift = new af("SHIFT: " + shift_code.toUpperCase());
            af lblDate = new af(lastDate);
            af lblTime = new af(lastTime);
            // useCurrent No means a chosen rather than live moment, and the header then uses the
            // yellow style.
            if (HealthSession.useCurrent.equalsIgnoreCase("No")) {
                lblShift.a_("LabelYellowSmall");
                lblDate.a_("LabelYellowSmall");
                lblTime.a_("LabelYellowSmall");
            } else {
                lblShift.a_("LabelSmall");
                lblDate.a_("LabelSmall");
                lblTime.a_("LabelSmall"); 
            }
            q datetime = new q(new com.codename1.r.e.g(3));
            datetime.r(lblDate);
            datetime.r(lblTime);
            datetime.r(lblShift);

            g_2 settingsButton = new g_2();
            settingsButton.a(new com.codename1.r.b.b() {
                @Override
                public void a(com.codename1.r.b.a_2 ae) {
                    new SettingsForm();
                }
            });
            datetime.s(settingsButton);
            mainContainer.r(datetime);
        }
        // params[1] must be a String; it heads the whole list above the cards.
        af lblDescription = new af(((String) params[1] ));
        lblDescription.a_("ButtonTitle");
        mainContainer.r(lblDescription);
        // One card per row, in row order: title with KPI and TLM on either side, machine, status,
        // then tonnes, image and meters, cars, and the Production and Health buttons.
        for (final Object[] row : rows) {
            af lblboxKPI = new af("KPI");
            lblboxKPI.a_("ButtonSummary");

            // row[14] and row[15] are cast to String, so the service must return KPI and TLM as
            // text.
            af lblKPIValue = new af((String) row[14]);
            lblKPIValue.a_("ButtonSummary");

            af lblboxTLM = new af("TLM");
            lblboxTLM.a_("ButtonSummary");

            af lblTLMValue = new af((String) row[15]);
            lblTLMValue.a_("ButtonSummary");

            // c is the card, styled later from styleColor. Its title joins factory and description
            // with a space, e.g. F1 and Crusher give F1 Crusher.
            q c = new q(new com.codename1.r.e.b(2));

            //Title label
            af lblButtonTitle = new af((String) row[0]+" "+(String) row[2]);
            lblButtonTitle.a_("ButtonTitle");

            q containerKPIAndTLM = new q(new com.codename1.r.e.a_2());
            q boxKPI = com.codename1.r.e.b.a(lblboxKPI, lblKPIValue);
            q boxTLM = com.codename1.r.e.b.a(lblboxTLM, lblTLMValue);

            containerKPIAndTLM.b("West", boxKPI);
            containerKPIAndTLM.b("Center", lblButtonTitle);
            containerKPIAndTLM.b("East", boxTLM);

            c.r(containerKPIAndTLM);

            af lblMachine = new af("("+(String) row[8]+")");
            lblMachine.a_("ButtonContent");
            c.r(lblMachine);

            //machine Status
            af lblMachineStatus = new af("(" + (String) row[13] + ")");
            lblMachineStatus.a_("ButtonSummary");

            c.r(lblMachineStatus);

            //machine & faults tonnes & meters
            q containerTonnesAndFMeters = new q(new com.codename1.r.e.g(3));
            //tonnes
            q containerTonnes = new q(new com.codename1.r.e.b(2));
            af lblBoxLabelTonnes = new af("Tonnes");
            lblBoxLabelTonnes.a_("ButtonContent");

            // tonnes and meters must arrive as Double; Double.toString keeps the decimal, so 12
            // shows as 12.0.
            af lblTonnes = new af(((Double) row[4]).toString());
            lblTonnes.a_("ButtonContent");

            containerTonnes.r(lblBoxLabelTonnes);
            containerTonnes.r(lblTonnes);

            //machine: broken image when there are faults, card style from the row's colour
            q containerMAchine = new q(new com.codename1.r.e.b(2));

			// styleColor (non-null, any case) picks the card style: Red, Yellow and Green map to
			// their own containers and any other value also gets ContainerGreen. In every branch
			// faultCount above 0 shows machinebroken.png, else machine.png, scaled to a quarter of
			// Z(); e.g. Yellow with 2.0 faults gives the broken image on ContainerYellow.
			if (((String) row[5]).equalsIgnoreCase("Red")) {
                if(((Double) row[7])>0){
                    containerMAchine.b(DbUtil.scaleImage(resources.e("machinebroken.png"),Z() / 4, 0));
                }else{
                    containerMAchine.b(DbUtil.scaleImage(resources.e("machine.png"),Z() / 4, 0));
                }
                c.a_("ContainerRed");
            } else {
                if (((String) row[5]).equalsIgnoreCase("Yellow")) {
                    if(((Double) row[7])>0){
                        containerMAchine.b(DbUtil.scaleImage(resources.e("machinebroken.png"),Z() / 4, 0));
                    }else{
                        containerMAchine.b(DbUtil.scaleImage(resources.e("machine.png"),Z() / 4, 0));
                    }
                    c.a_("ContainerYellow");
                } else {
                    if (((String) row[5]).equalsIgnoreCase("Green")) {
                        if(((Double) row[7])>0){
                            containerMAchine.b(DbUtil.scaleImage(resources.e("machinebroken.png"),Z() / 4, 0));
                        }else{
                            containerMAchine.b(DbUtil.scaleImage(resources.e("machine.png"),Z() / 4, 0));
                        }
                        c.a_("ContainerGreen");
                    } else {
                        if(((Double) row[7])>0){
                            containerMAchine.b(DbUtil.scaleImage(resources.e("machinebroken.png"),Z() / 4, 0));
                        }else{
                            containerMAchine.b(DbUtil.scaleImage(resources.e("machine.png"),Z() / 4, 0));
                        }
                        c.a_("ContainerGreen");
                    }
                }
            }

            //meters
            af lblLabelBoxMeters = new af("Meters");
            lblLabelBoxMeters.a_("ButtonContent");

            af lblMeters = new af(((Double) row[3]).toString());
            lblMeters.a_("ButtonContent");

            q containerMeters = new q(new com.codename1.r.e.b(2));
            containerMeters.r(lblLabelBoxMeters);
            containerMeters.r(lblMeters);

            containerTonnesAndFMeters.r(containerTonnes);
            containerTonnesAndFMeters.r(containerMAchine);
            containerTonnesAndFMeters.r(containerMeters);

            c.r(containerTonnesAndFMeters);

            //cars
            af lblLabelBoxboxCars = new af("Cars");
            lblLabelBoxboxCars.a_("ButtonContent");

            // cars arrives as Double and is truncated to an int so it shows without a decimal,
            // e.g. 3.0 shows as 3 and 3.9 also as 3.
            Integer cars = ((Double) row[6]).intValue();
            af lblCars = new af(cars.toString());
            lblCars.a_("ButtonContent");

            c.r(lblLabelBoxboxCars);
            c.r(lblCars);

            g_2 btnProduction = new g_2("Production");
            // row is final so the listener reads this card's factory and wc; params fills both
            // callerRow and factoryRow, and formName MachineDetailsForm makes the report's Back
            // rebuild this list.
            btnProduction.a(new com.codename1.r.b.b() {
                @Override
                public void a(com.codename1.r.b.a_2 ae) {
                    // Type null selects the production report. This list's cardStyle and cardImage
                    // go along so Back can rebuild it.
                    new ReportForm(params, cardStyle, cardImage, "MachineDetailsForm", (String) row[0], (String) row[1], null, params, HealthSession.atDate, HealthSession.atTime, HealthSession.useCurrent);
                }
            });
            
            g_2 btnHealth = new g_2();
            btnHealth.a(DbUtil.scaleImage(resources.e("HealthGreen.png"), Z()/20, 0));
            btnHealth.a("  Health");
            btnHealth.a(new com.codename1.r.b.b() {         
                @Override
                public void a(com.codename1.r.b.a_2 ae) {
                    // Passes this card's whole row, the list's cardStyle, the fixed image
                    // keyGreen.png and params.
                    new MachineHealthForm(row, cardStyle, "keyGreen.png", params);
                }
            });
            
          //Production and Health Button
            q prodhealthPanel = new q(new com.codename1.r.e.g(2));

            q prodhealthPanel1 = new q(new com.codename1.r.e.b(2));
            prodhealthPanel1.r(btnProduction);

            q prodhealthPanel2 = new q(new com.codename1.r.e.b(2));
            prodhealthPanel2.r(btnHealth);

            prodhealthPanel.r(prodhealthPanel1);
            prodhealthPanel.r(prodhealthPanel2);

            c.r(prodhealthPanel);
            
            mainContainer.r(c);
        }

        q formatEnd = new q(new com.codename1.r.e.b(2));

        g_2 btnRefresh = new g_2("Refresh");
        btnRefresh.a(new com.codename1.r.b.b() {
            @Override
            public void a(com.codename1.r.b.a_2 ae) {
                        // The lock is held across both the reload and the rebuild, so loadRows
                        // gets false and leaves the lock to this handler. The rebuild runs even
                        // when the reload fails, and then draws the fresh, empty rows list: no
                        // header and no cards.
                        DbUtil.acquireBackupLock();
                        loadRows(false);
                        h();
                        buildContent();
                        J();
                        DbUtil.releaseBackupLock();
            }
        });
        formatEnd.r(btnRefresh);

        b("Center", mainContainer);
        b("South", formatEnd);
    }

    @Override
    public void goBack() {
        // Back always returns to HomeForm, whatever form opened this list.
        new HomeForm();
    }

}
