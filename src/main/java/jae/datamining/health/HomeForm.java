/*
 * Fetches the factory list from the server through a getFactories request, keeps each factory as a
 * fixed-order Object array, and renders a header with the shift and read time plus one card per
 * factory. The constructor calls loadFactories and builds and shows the form only when at least
 * one record was loaded. The request parameters come from the shared HealthSession date, time and
 * useCurrent values, and loadFactories fills these with the current time when no date is stored.
 * Tapping a card opens MachineListForm for that record, and the Refresh button reloads under the
 * backup lock and rebuilds the content.
 */
package jae.datamining.health;

import app.database.DbUtil;
import app.remote.WebServiceRequest;
import app.ui.BaseForm;
import app.ui.Dialogs;

import com.codename1.r.ab;
import com.codename1.r.af;
import com.codename1.r.g_2;
import com.codename1.r.q;

import jae.datamining.session.HealthSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main landing page that lists all available factories and summarizes their
 * status. Users can navigate to the machine level from here.
 */
public class HomeForm extends BaseForm {

    /**
     * Each entry holds fourteen values in the order filled by loadFactories: 0 factory, 1
     * description, 2 meters, 3 tonnes, 4 style colour, 5 fault count, 6 current shift, 7 last read
     * date, 8 last read time, 9 machine count, 10 factory status, 11 portal status, 12 last KPI,
     * 13 last TLM; buildContent and addFactoryCard read by these positions.
     */
    private List<Object[]> factories;
    /**
     * Set true when a non-error record is added and false on an error row or a failed request; the
     * constructor checks it to decide whether to build the form.
     */
    private boolean loaded = false;
    
    /**
     * Loads factory information and kicks off UI rendering.
     */
    public HomeForm() {
        super("HOME", true, false);
        
        // Load factories
        loadFactories(true);       
        
        // An empty result list also leaves loaded false, so the form is neither built nor
        // initialized, the same as after a connection failure.
        if (loaded) {
            buildContent();                        
            // Initialize form
            J();
        }
   }

    /**
     * With acquireLock false the caller must already hold the backup lock, as the Refresh button
     * does. The list is replaced rather than appended to, so repeated calls do not duplicate
     * cards.
     */
    public void loadFactories(boolean acquireLock) {        
        factories = new ArrayList<>();
        if (acquireLock) 
            DbUtil.acquireBackupLock();
        try {
            Map<String, Object> params = new HashMap<>();
            
            // Send the stored date/time settings, or default to the current time
            if (!HealthSession.atDate.equalsIgnoreCase("")) {
                params.put("useCurrent", HealthSession.useCurrent);
                params.put("atDate", HealthSession.atDate);
                params.put("atTime", HealthSession.atTime);            
            }
            else {
                // With no stored date, the session is set to the current moment with useCurrent
                // "Yes"; these values stay in HealthSession and later prefill the SettingsForm
                // fields.
                Date timestamp = Calendar.getInstance().getTime();
                HealthSession.atDate = DbUtil.formatDate(timestamp);
                HealthSession.atTime = DbUtil.formatTime(timestamp);
                HealthSession.useCurrent = "Yes";
                params.put("useCurrent", HealthSession.useCurrent);
                params.put("atDate", HealthSession.atDate);
                params.put("atTime", HealthSession.atTime);            
            }
            // A millisecond value that differs on each call is sent along with the date settings.
            params.put("TimeStamp", String.valueOf(System.currentTimeMillis()));
            WebServiceRequest request = WebServiceRequest.create(true);                    
            // Each map in the result is either one factory or an entry carrying an "error" key.
            List<Map<String, Object>> result = request.execute("getFactories", true, params);
            // Only status 1 with a non-null result counts as a reply; any other status, or a null
            // result, shows the connectivity message instead.
            if (request.getStatus() == 1 && (result != null)) {                
                for (Map<String, Object> factory : result)  {
                    // An error entry shows its message and sets loaded to false, but the loop
                    // continues, and a later good record sets loaded back to true.
                    if (factory.containsKey("error")) {
                        if (acquireLock) DbUtil.releaseBackupLock();
                        loaded = false; 
                        Dialogs.showMessage("Failed to get mines/shafts", (String) factory.get("error"));
                    }   
                    else {
                        // These positions must match the indexes read in buildContent and
                        // addFactoryCard.
                        Object[] data = new Object[] {
                            factory.get("factory"),
                            factory.get("description"),                        
                            factory.get("meters"),                            
                            factory.get("tonnes"),                                                
                            factory.get("styleColor"),
                            factory.get("faultCount"),
                            factory.get("currentShift"),
                            factory.get("lastReadDate"),
                            factory.get("lastReadTime"),
                            factory.get("numMachines"),
                            factory.get("factoryStatus"),
                            factory.get("portalStatus"),
                            factory.get("lastKPI"),
                            factory.get("lastTLM")
                        };
                        factories.add(data);                                            
                        loaded = true;
                    }   
                }
                if (acquireLock) DbUtil.releaseBackupLock();
            }
            else {
                if (acquireLock) DbUtil.releaseBackupLock();
                loaded = false;
                 Dialogs.showMessage("Failed to get mines", "Unable to connect to the server. Please check your device connectivity.");
            }      
        }
        finally {
            // Also runs when the request throws, so a lock taken here is released on every exit path.
            if (acquireLock) DbUtil.releaseBackupLock();
        }
    }
    
    /**
     * The first record's shift, date and time (indexes 6 to 8) stand in for all factories in the
     * header. With an empty list the header is skipped, leaving only the factory cards and the
     * Refresh button.
     */
    @Override
    protected void buildContent() {
        a(new com.codename1.r.e.a_2());
        
        q mainPanel = new q(new com.codename1.r.e.b(2));
        mainPanel.D(true);
        
        // Add the current date and time shift
        Object[] currentRecord = factories.isEmpty() ? null : factories.get(0);
        if (currentRecord!=null) {
            String currentShift = (String) currentRecord[6];
            String currentDate = (String) currentRecord[7];
            String currentTime = (String) currentRecord[8];
            
            af shiftLbl = new af("SHIFT: " + currentShift.toUpperCase());
            af lblDate  = new af(currentDate);
            af lblTime  = new af(currentTime);
            
            // Set the style to color code the labels
            if (HealthSession.useCurrent.equalsIgnoreCase("No")) {
                // When useCurrent is "No", a chosen date and time is shown, so the header uses the
                // yellow style; any other value uses the normal small style.
                shiftLbl.a_("LabelYellowSmall");
                lblDate.a_("LabelYellowSmall");
                lblTime.a_("LabelYellowSmall");
            }
            else {
                shiftLbl.a_("LabelSmall");
                lblDate.a_("LabelSmall");
                lblTime.a_("LabelSmall");
            }
                        
            q headerPanel = new q(new com.codename1.r.e.g(3));            
            headerPanel.r(lblDate);
            headerPanel.r(lblTime);
            headerPanel.r(shiftLbl);
            // Opens SettingsForm, whose OK button saves the session date and time and then opens a
            // new HomeForm with them.
            g_2 settingsButton = new g_2();
            settingsButton.a(new com.codename1.r.b.b() {
                @Override
                public void a(com.codename1.r.b.a_2 ev) {
                    new SettingsForm();
                }
            });
            headerPanel.s(settingsButton);            
            mainPanel.r(headerPanel);
        }
        
        for (final Object[] record : factories) {
            q mineControl = new q(new com.codename1.r.e.a_2());
            addFactoryCard(mineControl, record);
            af lblMineTitle     = new af((String) record[1]);
            // Tonnes and meters arrive as Double values and print with their decimal part, so 1250
            // appears as "Tonnes: 1250.0".
            af lblMineTonnes    = new af("Tonnes: " + (Double) record[3]);
            af lblMineMeters    = new af("Meters: " + (Double) record[2]);
            af lblMineActivity  = new af((String) record[10]);

            lblMineTitle.a_("ButtonTitle");
            lblMineTonnes.a_("ButtonContent");
            lblMineMeters.a_("ButtonContent");
            lblMineActivity.a_("ButtonSummary");

            q infoPanel = new q(new com.codename1.r.e.b(2));
            infoPanel.r(lblMineTitle);
            infoPanel.r(lblMineTonnes);
            infoPanel.r(lblMineMeters);

            af lblKPIHead = new af("KPI");
            af lblTLMHead = new af("TLM");
            lblKPIHead.a_("ButtonSummary");
            lblTLMHead.a_("ButtonSummary");

            // KPI and TLM sit at indexes 12 and 13 and appear under their headings on the left and
            // right of the lower row, with the factory status from index 10 between them.
            af lblKPIValue = new af((String) record[12]); 
            af lblTLMValue = new af((String) record[13]);
            lblKPIValue.a_("ButtonSummary");
            lblTLMValue.a_("ButtonSummary");

            q lowerPanel = new q(new com.codename1.r.e.a_2());
            lowerPanel.b("West", com.codename1.r.e.b.a(lblKPIHead, lblKPIValue));
            lowerPanel.b("Center", lblMineActivity);
            lowerPanel.b("East", com.codename1.r.e.b.a(lblTLMHead, lblTLMValue));

            mineControl.b("Center", infoPanel);
            mineControl.b("South", lowerPanel);

            mainPanel.r(mineControl);
        }
        
        q buttonPanel = new q(new com.codename1.r.e.b(2));
        // Refresh Button        
        g_2 refreshButton = new g_2("Refresh");
        refreshButton.a(new com.codename1.r.b.b() {
            @Override
            public void a(com.codename1.r.b.a_2 ev) {
                 // The lock is taken here and loadFactories(false) does not take it again, so the
                 // whole reload and rebuild runs while the lock is held.
                 DbUtil.acquireBackupLock();
                 loadFactories(false);
                 h();
                 buildContent();
                J();
                 DbUtil.releaseBackupLock();                
            }
        });
        buttonPanel.r(refreshButton);

        b("Center", mainPanel);
        b("South", buttonPanel);
    }

    /**
     * Sets the card's colour style, status image and tap action from the style colour at index 4,
     * and places the machine count under a machine icon on the right.
     */
    private void addFactoryCard(q mineControl, final Object[] record) {
        ab mineIcon = DbUtil.scaleImage(resources.e("machine.png"), Z() / 5, 0);
        String style;
        ab mainImage;
        com.codename1.r.b.b onClick;
        // Red, Green and Yellow each pick their own style and images, and any other value, such as
        // "Blue", falls to the green look. Within each case, a fault count at index 5 above zero,
        // for example 2.0, selects the Fault image, while 0.0 keeps the plain one.
        switch ((String) record[4]) {
            case "Red":
                style = "MultiButtonRed";
                // Check if there are faults
                mainImage = ((Double) record[5] > 0) ?
                            DbUtil.scaleImage(resources.e("MineHeadRedFault.png"), Z() / 5, 0) : 
                            DbUtil.scaleImage(resources.e("MineHeadred.png"), Z() / 5, 0);
                onClick = new com.codename1.r.b.b() {
                    @Override
                    public void a(com.codename1.r.b.a_2 ev) {
                        // MachineListForm receives the plain image name for the colour rather than
                        // the fault variant, along with the card's own style name.
                        new MachineListForm(record, "MultiButtonRed", "MineHeadred.png");
                    }
                };
                break;
            case "Green":
                style = "MultiButtongGreen";
                // Check if there are faults
                mainImage = ((Double) record[5] > 0) ?
                            DbUtil.scaleImage(resources.e("MineHeadGreenFault.png"), Z() / 5, 0) : 
                            DbUtil.scaleImage(resources.e("MineHeadgreen.png"), Z() / 5, 0);
                onClick = new com.codename1.r.b.b() {
                    @Override
                    public void a(com.codename1.r.b.a_2 ev) {
                        new MachineListForm(record, "MultiButtongGreen", "MineHeadgreen.png");
                    }
                };
                break;
            case "Yellow":
                style = "MultiButtongYellow";
                // Check if there are faults
                mainImage = ((Double) record[5] > 0) ?
                            DbUtil.scaleImage(resources.e("MineHeadYellowFault.png"), Z() / 5, 0) : 
                            DbUtil.scaleImage(resources.e("MineHeadyellow.png"), Z() / 5, 0);
                onClick = new com.codename1.r.b.b() {
                    @Override
                    public void a(com.codename1.r.b.a_2 ev) {
                        new MachineListForm(record, "MultiButtongYellow", "MineHeadyellow.png");
                    }
                };
                break;
            default:
                style = "MultiButtongGreen";
                // Check if there are faults
                mainImage = ((Double) record[5] > 0) ?
                            DbUtil.scaleImage(resources.e("MineHeadGreenFault.png"), Z() / 5, 0) : 
                            DbUtil.scaleImage(resources.e("MineHeadgreen.png"), Z() / 5, 0);
                onClick = new com.codename1.r.b.b() {
                    @Override
                    public void a(com.codename1.r.b.a_2 ev) {
                        new MachineListForm(record, "MultiButtongGreen", "MineHeadgreen.png");
                    }
                };
                break;
        }
        
        g_2 mineButton = new g_2();
        mineButton.a(onClick);
        
        // Create the number of machines label
        af lblNumMachines = new af("" + ((Double) record[9]).intValue());
        lblNumMachines.a_("ButtonSummary");
        
        q eastPanel = new q(new com.codename1.r.e.a_2());
            eastPanel.a("Center", mineIcon);
            eastPanel.b("South", lblNumMachines);
        
        mineControl.a_(style);
        mineControl.a("West", mainImage);
        mineControl.b("East", eastPanel);
        mineControl.s(mineButton);
    }
   
}
