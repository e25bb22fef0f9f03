/*
 * Shows a web report for one work center, loaded into browser, with a Back button below it. The
 * constructor stores its arguments and builds at once; buildContent trims the query values and
 * hands them to buildReportUrl, which picks the fault, current or production report page by type
 * and appends the values as query parameters. Back, from the button or goBack, rebuilds the
 * calling form named by formName from the stored callerRow, cardStyle, cardImage and factoryRow.
 */
package jae.datamining.health;

import app.database.DbUtil;
import app.ui.BaseForm;

import com.codename1.i.w;
import com.codename1.r.g_2;
import com.codename1.r.q;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the page built by buildReportUrl. callerRow, cardStyle and cardImage only rebuild the
 * calling form on Back; factory, workCenter, type and the date fields feed the report query.
 */
public class ReportForm extends BaseForm {
private List<Object[]> rows = new ArrayList<>();

        private Object [] factoryRow; 
        /**
         * Compared case-insensitively by Back and must not be null; a value other than the two
         * known names makes Back do nothing.
         */
        private String formName; 

        private String factory; 
        private String workCenter; 
        /**
         * null selects the production report, Fault in any case the fault report, and any other
         * value the current report with type in the query.
         */
        private String type; 
private String useCurrent;
private String atDate;
private String atTime;
private Object [] callerRow; 
private String cardStyle; 
private String cardImage; 

    /**
     * formName names the calling form ("MachineDetailsForm" or "MachineHealthForm"). factoryRow is
     * handed back to MachineHealthForm.
     */
    public ReportForm(final Object [] callerRow,final String cardStyle,final String cardImage,final String formName     ,final String factory, final String workCenter, String type, Object [] factoryRow, String atDate, String atTime, String useCurrent) {
        super("Report", true, true);
        this.callerRow=callerRow;
        this.cardStyle=cardStyle;
        this.cardImage=cardImage;
        this.formName = formName;
        this.factory = factory;
        this.workCenter = workCenter;
        this.type = type;
        this.factoryRow = factoryRow;
        this.useCurrent = useCurrent;
        this.atDate = atDate;
        this.atTime = atTime;

        buildContent();
        J();
    }
    
    @Override
    protected void buildContent() {
        
        a(new com.codename1.r.e.a_2());
        // Trimmed values are stored back into the fields; null values stay null.
        if (factory != null) {
            factory = factory.trim();
        } if (workCenter != null) {
            workCenter = workCenter.trim();
        }
        if (type != null) {
            type = type.trim();
        }
        if (useCurrent != null) {
            useCurrent = useCurrent.trim();
        }
        if (atDate != null) {
            atDate = atDate.trim();
        }
        if (atTime != null) {
            atTime = atTime.trim();}

        com.codename1.f.d browser = new com.codename1.f.d();
        // The URL is built once, each time buildContent runs.
        browser.c(buildReportUrl(factory, workCenter, type, atDate, atTime, useCurrent));
        q formatEnd = new q(new com.codename1.r.e.b(2));

        g_2 btnBack = new g_2("Back");
        btnBack.a(DbUtil.scaleImage(resources.e("BackGreen.png"), Z() / 10, 0));
        btnBack.a(new com.codename1.r.b.b() {
            @Override
            public void a(com.codename1.r.b.a_2 evt) {
            // The stored arrays go back unchanged; returning to MachineListForm runs a new service
            // load.
            if(formName.equalsIgnoreCase("MachineDetailsForm")){
               new MachineListForm(callerRow, cardStyle, cardImage);
            }else  if(formName.equalsIgnoreCase("MachineHealthForm")){
               new MachineHealthForm(callerRow, cardStyle, cardImage, factoryRow);
            }    
        }
        });

        formatEnd.r(btnBack);

        b("Center", browser);
        b("South", formatEnd);

    }
    
    /**
     * Null arguments stay null in the query.
     */
    public String buildReportUrl(String factory, String workCenter, String type, String atDate, String atTime, String useCurrent) {
        String prmfactory = null;
        String prmWorkCenter = null;
        String prmType = null;
        String prmAtDate = null;
        String prmAtTime = null;
        String prmuseCurrent = null;

        // Each prm value ends as the trimmed argument, or null when the argument was null.
        if (factory != null) {
            factory = factory.trim();
            prmfactory = factory.trim();
        }
        if (workCenter != null) {
            workCenter = workCenter.trim();
            prmWorkCenter = workCenter.trim();
        }
        if (type != null) {
            prmType = type.trim();
        }
        if (atDate != null) {
            atDate = atDate.trim();
            prmAtDate = atDate.trim();
        }
        if (atTime != null) {
            atTime = atTime.trim();
            prmAtTime = atTime.trim();
        }
        if (useCurrent != null) {
            useCurrent = useCurrent.trim();
            // Only Yes in any case becomes true; any other non-null value becomes false, e.g. yes
            // gives true and No gives false.
            useCurrent = (useCurrent.equalsIgnoreCase("Yes"))?"true":"false";
            prmuseCurrent = useCurrent.trim();
        }

        String url;
        // type itself is tested, not prmType; buildContent passes it already trimmed. For example
        // fault gives the fault report, which carries no type parameter, while Health gives the
        // current report with type=Health.
        if (type != null) {
            if (type.equalsIgnoreCase("Fault")) {
                // Each value passes through w.a before being joined, and mobile=true is always
                // appended; the finished URL is also printed to standard output.
                url = "https://portal.example/WebPortal/faces/reports/FaultReport.xhtml?"
                        + "factory=" + w.a(prmfactory) + "&"
                        + "workCenter=" + w.a(prmWorkCenter) + "&"
                        + "atDate=" + w.a(prmAtDate) + "&"
                        + "atTime=" + w.a(prmAtTime) + "&"
                        + "useCurrent=" + w.a(prmuseCurrent) + "&"
                        + "mobile=true";
                System.out.println(url);
            } else {
                url = "https://portal.example/WebPortal/faces/reports/CurrentReport.xhtml?"
                        + "factory=" + w.a(prmfactory) + "&"
                        + "workCenter=" + w.a(prmWorkCenter) + "&"
                        + "type=" + w.a(prmType) + "&"
                        + "atDate=" + w.a(prmAtDate) + "&"
                        + "atTime=" + w.a(prmAtTime) + "&"
                        + "useCurrent=" + w.a(prmuseCurrent) + "&"
                        + "mobile=true";
                System.out.println(url);
            }
        } else {
            url = "https://portal.example/WebPortal/faces/reports/ProductionReport.xhtml?"
                    + "factory=" + w.a(prmfactory) + "&"
                    + "workCenter=" + w.a(prmWorkCenter) + "&"
                    + "atDate=" + w.a(prmAtDate) + "&"
                    + "atTime=" + w.a(prmAtTime) + "&"
                    + "useCurrent=" + w.a(prmuseCurrent) + "&"
                    + "mobile=true";
            System.out.println(url);
        }
        return url;
    }

    @Override
    public void goBack() {
            // Same dispatch as the Back button, so goBack and the button lead to the same form.
            if(formName.equalsIgnoreCase("MachineDetailsForm")){
               new MachineListForm(callerRow, cardStyle, cardImage);
            }else  if(formName.equalsIgnoreCase("MachineHealthForm")){
               new MachineHealthForm(callerRow, cardStyle, cardImage, factoryRow);
            } 
    }

}
