package jae.datamining.health;

import app.database.DbUtil;
import app.ui.BaseForm;

import com.codename1.i.w;
import com.codename1.r.g_2;
import com.codename1.r.q;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the page built by buildReportUrl. set_params, set_factory and set_workCenter only rebuild
 * the calling form on Back; factory, workCenter, type and the date fields feed the report query.
 */
public class ReportForm extends BaseForm {
private List<Object[]> rows = new ArrayList<>();

        private Object [] params; 
        private String formName; 

        private String factory; 
        private String workCenter; 
        private String type; 
private String useCurrent;
private String atDate;
private String atTime;
private Object [] set_params; 
private String set_factory; 
private String set_workCenter; 

    /**
     * fn names the calling form ("MachineDetailsForm" or "MachineHealthForm"). paramsfixed is
     * handed back to MachineHealthForm.
     */
    public ReportForm(final Object [] p,final String f,final String w,final String fn     ,final String fa, final String wc, String ty, Object [] paramsfixed, String dat, String tim, String needNow) {
        super("Report", true, true);
        set_params=p;
        this.set_factory=f;
        this.set_workCenter=w;
        this.formName = fn;
        this.factory = fa;
        this.workCenter = wc;
        this.type = ty;
        this.params = paramsfixed;
        this.useCurrent = needNow;
        this.atDate = dat;
        this.atTime = tim;

        buildContent();
        J();
    }
    
    @Override
    protected void buildContent() {
        
        a(new com.codename1.r.e.a_2());
        // The fields are trimmed in place, so a rebuild sees the trimmed values.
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
        browser.c(buildReportUrl(factory, workCenter, type, atDate, atTime, useCurrent));
        q formatEnd = new q(new com.codename1.r.e.b(2));

        g_2 btnBack = new g_2("Back");
        btnBack.a(DbUtil.scaleImage(resources.e("BackGreen.png"), Z() / 10, 0));
        btnBack.a(new com.codename1.r.b.b() {
            @Override
            public void a(com.codename1.r.b.a_2 evt) {
            // formName must be non-null and is matched ignoring case; any other name leaves Back
            // doing nothing. Keep this in step with goBack.
            if(formName.equalsIgnoreCase("MachineDetailsForm")){
               new MachineListForm(set_params, set_factory, set_workCenter);
            }else  if(formName.equalsIgnoreCase("MachineHealthForm")){
               new MachineHealthForm(set_params, set_factory, set_workCenter, params);
            }    
        }
        });

        formatEnd.r(btnBack);

        b("Center", browser);
        b("South", formatEnd);

    }
    
    /**
     * fn here is the report type, not formName. Null arguments stay null in the query.
     */
    public String buildReportUrl(String f, String dc, String fn, String dt, String tm, String nw) {
        String prmfactory = null;
        String prmWorkCenter = null;
        String prmType = null;
        String prmAtDate = null;
        String prmAtTime = null;
        String prmuseCurrent = null;

        if (f != null) {
            f = f.trim();
            prmfactory = f.trim();
        }
        if (dc != null) {
            dc = dc.trim();
            prmWorkCenter = dc.trim();
        }
        if (fn != null) {
            prmType = fn.trim();
        }
        if (dt != null) {
            dt = dt.trim();
            prmAtDate = dt.trim();
        }
        if (tm != null) {
            tm = tm.trim();
            prmAtTime = tm.trim();
        }
        // "Yes" in any case becomes "true", and any other non-null value becomes "false": " yes "
        // gives "true", "No" gives "false".
        if (nw != null) {
            nw = nw.trim();
            nw = (nw.equalsIgnoreCase("Yes"))?"true":"false";
            prmuseCurrent = nw.trim();
        }

        String Url;
        // No type gives the production report. "Fault" gives the fault report without a type
        // parameter; anything else gives the current report with it.
        if (fn != null) {
            if (fn.equalsIgnoreCase("Fault")) {
                Url = "https://portal.example/WebPortal/faces/reports/FaultReport.xhtml?"
                        + "factory=" + w.a(prmfactory) + "&"
                        + "workCenter=" + w.a(prmWorkCenter) + "&"
                        + "atDate=" + w.a(prmAtDate) + "&"
                        + "atTime=" + w.a(prmAtTime) + "&"
                        + "useCurrent=" + w.a(prmuseCurrent) + "&"
                        + "mobile=true";
                System.out.println(Url);
            } else {
                Url = "https://portal.example/WebPortal/faces/reports/CurrentReport.xhtml?"
                        + "factory=" + w.a(prmfactory) + "&"
                        + "workCenter=" + w.a(prmWorkCenter) + "&"
                        + "type=" + w.a(prmType) + "&"
                        + "atDate=" + w.a(prmAtDate) + "&"
                        + "atTime=" + w.a(prmAtTime) + "&"
                        + "useCurrent=" + w.a(prmuseCurrent) + "&"
                        + "mobile=true";
                System.out.println(Url);
            }
        } else {
            Url = "https://portal.example/WebPortal/faces/reports/ProductionReport.xhtml?"
                    + "factory=" + w.a(prmfactory) + "&"
                    + "workCenter=" + w.a(prmWorkCenter) + "&"
                    + "atDate=" + w.a(prmAtDate) + "&"
                    + "atTime=" + w.a(prmAtTime) + "&"
                    + "useCurrent=" + w.a(prmuseCurrent) + "&"
                    + "mobile=true";
            System.out.println(Url);
        }
        return Url;
    }

    @Override
    public void goBack() {
            // Same routing as the Back button.
            if(formName.equalsIgnoreCase("MachineDetailsForm")){
               new MachineListForm(set_params, set_factory, set_workCenter);
            }else  if(formName.equalsIgnoreCase("MachineHealthForm")){
               new MachineHealthForm(set_params, set_factory, set_workCenter, params);
            } 
    }

}
