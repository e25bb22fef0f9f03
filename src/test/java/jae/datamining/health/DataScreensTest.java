/*
 * Drives the logged-in app through AppDriver and reads each form's Swing tree: the texts shown,
 * component names as styles, and the URL a report page loads. fromStart logs in on its first call
 * and afterwards only restarts the app, clearing HealthSession first. The helpers find a component
 * by its exact text, climb to the nearest named ancestor for a style, press toolbar or side menu
 * buttons, and reach the settings form's pickers through reflection. watchRebuilds and
 * refreshUnderBusyIndicator record, for each component added to a form's content, whether it came
 * on the event thread while an InfiniteProgress was shown.
 */
package jae.datamining.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.database.DbUtil;
import com.codename1.r.i.k;
import com.codename1.r.i_2;
import com.codename1.r.t;
import jae.datamining.session.HealthSession;

import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Home, machine list, machine health, reports, data settings and the side menu, each
 * from the app's start; then the rules of report URLs and data settings that those do not reach.
 * Now the backend has NORTH Red (over limit and a fault) and SOUTH Yellow; on 2026-12-13 NORTH
 * Green and SOUTH Red.
 */
class DataScreensTest extends AppDriver {

    /**
     * Prefix that every expected report URL starts with.
     */
    static final String PORTAL = "https://portal.example/WebPortal/faces/reports/";
    /**
     * Shared by the tests of this class: after the first login, later tests only restart the app
     * and wait for home.
     */
    static boolean loggedIn;

    /** A new run of the app (its session of a moment empty, as in a new process), at home. */
    static void fromStart() throws Exception {
        // Static fields outlive a restart in the same JVM, so they are cleared by hand to look
        // like a new process.
        HealthSession.atDate = HealthSession.atTime = HealthSession.useCurrent = "";
        if (loggedIn) {
            AppDriver.start();
            AppDriver.waitFor(HomeForm.class);
        } else {
            AppDriver.logIn("ann.miner@acme.example", "acme-pass-1");
            loggedIn = true;
        }
    }

    /**
     * Gives the first component, in depth-first order from the form, whose whole shown text is
     * this one string; a container holding nothing but that label would match before the label
     * itself.
     */
    static Component label(String text) {
        return AppDriver.find(i_2.b().swing(), c -> c instanceof JComponent && AppDriver.texts(c).equals(List.of(text)));
    }

    /** The style of the card or tile that shows the text. */
    static String style(String text) {
        // Starts at the parent, skipping the label's own name, and climbs to the first named
        // ancestor.
        Component c = label(text).getParent();
        while (c.getName() == null) {
            c = c.getParent();
        }
        return c.getName();
    }

    static void click(Component button) throws Exception {
        // invokeAndWait returns only after the click has run on the event thread.
        SwingUtilities.invokeAndWait(((AbstractButton) button)::doClick);
    }

    static void toolbarBack() throws Exception {
        // Takes the first TitleCommand in tree order, which these tests use as Back.
        click(AppDriver.find(i_2.b().swing(), c -> "TitleCommand".equals(c.getName())));
    }

    static void menu(String entry) throws Exception {
        // Only buttons whose direct parent is named SideMenu match, so a form button with the same
        // text, such as Refresh, is not pressed instead.
        click(AppDriver.find(i_2.b().swing(), c -> c instanceof AbstractButton && c.getParent() != null
                && "SideMenu".equals(c.getParent().getName()) && entry.equals(((AbstractButton) c).getText())));
    }

    /** Waits for the report page with that title, and gives its URL. */
    static String report(String title) throws Exception {
        JEditorPane page = (JEditorPane) AppDriver.find(AppDriver.waitFor(ReportForm.class).swing(), c -> c instanceof JEditorPane);
        // The page may still be loading: polls up to 50 times, 100 ms apart, about 5 s, for the
        // title.
        for (int n = 0; n < 50 && !page.getText().contains(title); n++) {
            Thread.sleep(100);
        }
        assertTrue(page.getText().contains(title), page.getText());
        // The URL the pane loaded, which the tests compare in full.
        return page.getPage().toString();
    }

    /** In the data settings: Latest "No", 2026-12-13 13:45, OK. */
    static void chooseEarlierMoment() throws Exception {
        SettingsForm form = AppDriver.waitFor(SettingsForm.class);
        ((JComboBox<?>) AppDriver.find(form.swing(), c -> c instanceof JComboBox)).setSelectedItem("No");
        // GregorianCalendar counts months from 0, so 11 gives December.
        picker(form, "dateField").a(new GregorianCalendar(2026, 11, 13).getTime());
        picker(form, "timeField").e(13, 45);
        AppDriver.press("OK");
        // OK always leads back to home, even when settings were opened from the machine list.
        AppDriver.waitFor(HomeForm.class);
    }

    /** For each part the current form's content gets from now on: was it added on the event thread, under the busy indicator. */
    static List<Boolean> watchRebuilds() {
        // The listener adds entries on whatever thread adds components while the test thread reads
        // them, hence a thread-safe list.
        List<Boolean> rebuilds = new CopyOnWriteArrayList<Boolean>();
        i_2.b().q().swing().addContainerListener(new ContainerAdapter() {
            @Override
            public void componentAdded(ContainerEvent e) {
                // An entry is true only when both hold: on the event thread, and an element named
                // InfiniteProgress is among those shown.
                rebuilds.add(SwingUtilities.isEventDispatchThread()
                        && t.c().shown().stream().anyMatch(shown -> "InfiniteProgress".equals(shown.swing().getName())));
            }
        });
        return rebuilds;
    }

    /** Refresh reloads the current form, rebuilding it on the event thread under the busy indicator. */
    static void refreshUnderBusyIndicator() throws Exception {
        // The first child before the press; once the form is reloaded it must no longer be under
        // the form.
        Component shown = i_2.b().q().swing().getComponent(0);
        List<Boolean> rebuilds = watchRebuilds();
        AppDriver.press("Refresh");
        assertFalse(SwingUtilities.isDescendingFrom(shown, i_2.b().swing()));
        // Needs at least one addition and none made off the event thread or without the busy
        // indicator; the list is printed on failure.
        assertTrue(!rebuilds.isEmpty() && !rebuilds.contains(false), rebuilds.toString());
    }

    static k picker(SettingsForm form, String name) throws Exception {
        // getDeclaredField finds only fields declared in SettingsForm itself; setAccessible lets a
        // private one be read.
        Field field = SettingsForm.class.getDeclaredField(name);
        field.setAccessible(true);
        return (k) field.get(form);
    }

    @Test
    void homeShowsACardPerFactoryAndRefreshReloads() throws Exception {
        fromStart();
        List<String> shown = AppDriver.texts();
        assertTrue(shown.containsAll(List.of("2026-12-15", "10:00:00", "North Shaft", "Tonnes: 570.0", "Meters: 15.5",
                "73%", "2 of 2 running, 1 fault, 1 over limit", "10:00", "South Shaft", "Tonnes: 520.0", "1 of 2 running")), shown.toString());
        // LabelSmall marks the live moment; an earlier one shows LabelYellowSmall instead.
        assertEquals("LabelSmall", label("2026-12-15").getName());
        assertEquals("MultiButtonRed", style("North Shaft"));
        assertEquals("MultiButtongYellow", style("South Shaft"));

        refreshUnderBusyIndicator();
        // Reloading the same backend data must give exactly the same texts.
        assertEquals(shown, AppDriver.texts());
    }

    @Test
    void aCardOpensItsMachineList() throws Exception {
        fromStart();
        AppDriver.tap("North Shaft");
        AppDriver.waitFor(MachineListForm.class);
        List<String> shown = AppDriver.texts();
        assertTrue(shown.containsAll(List.of("North Shaft", "NORTH Longwall 1", "(Shearer SH-1)", "(Over limit: CH4)", "340.0",
                "9.0", "17", "NORTH Section 2", "(Fault)")), shown.toString());
        // One Production and one "  Health" button for each of NORTH's two machines; the leading
        // spaces are part of the text press matches.
        assertEquals(2, shown.stream().filter("Production"::equals).count());
        assertEquals(2, shown.stream().filter("  Health"::equals).count());
        assertEquals("ContainerRed", style("NORTH Section 2"));

        refreshUnderBusyIndicator();
        // From the machine list the toolbar's back leads home.
        toolbarBack();
        AppDriver.waitFor(HomeForm.class);
    }

    @Test
    void healthShowsTheTilesAndReloadsItself() throws Exception {
        fromStart();
        AppDriver.tap("North Shaft");
        AppDriver.waitFor(MachineListForm.class);
        AppDriver.press("  Health");
        AppDriver.waitFor(MachineHealthForm.class);
        toolbarBack();
        AppDriver.waitFor(MachineListForm.class);
        // Opening health a second time, after going back, checks that the screen still works when
        // it is re-entered.
        AppDriver.press("  Health");
        AppDriver.waitFor(MachineHealthForm.class);
        List<String> shown = AppDriver.texts();
        assertTrue(shown.containsAll(List.of("NORTH Longwall 1", "Tap here to see the machine faults", "CH4", "Traction", "Pump", "Fan",
                "M-Volt", "Conveyor", "Water Pres", "Water Flow", "Dust", "Gather", "Cutter")), shown.toString());
        // CH4 keeps its fraction; the others are cut to whole numbers (Dust 3.6 of 5.0 shows 3 of 5)
        assertEquals(List.of("Current", "1.35", "%", "", "Limit", "1.0", "%", "CH4", "10:00"), AppDriver.texts(label("CH4").getParent()));
        // The Dust tile's reading is cut to 3.
        assertEquals(List.of("", "Dust", "3", "mg/m3", "10:00"), AppDriver.texts(label("Dust").getParent()));
        assertEquals("ContainerRed", style("CH4"));

        Component tile = label("CH4");
        List<Boolean> rebuilds = watchRebuilds();
        // Waits up to 200 times 100 ms, 20 s, for the CH4 tile to leave the form, which shows the
        // form reloaded itself without a press.
        for (int n = 0; n < 200 && SwingUtilities.isDescendingFrom(tile, i_2.b().swing()); n++) {
            Thread.sleep(100);
        }
        assertFalse(SwingUtilities.isDescendingFrom(tile, i_2.b().swing()), "not reloaded within 20 s");
        // Half a second more lets the rebuild finish adding before the record is checked.
        Thread.sleep(500);
        assertTrue(!rebuilds.isEmpty() && !rebuilds.contains(false), rebuilds.toString());
        refreshUnderBusyIndicator();

        // away in the data settings while a reload falls due, then back: Refresh still reloads
        AppDriver.tap("2026-12-15");
        AppDriver.waitFor(SettingsForm.class);
        // Stays 16 s on the settings form before going back.
        Thread.sleep(16000);
        toolbarBack();
        AppDriver.waitFor(MachineHealthForm.class);
        refreshUnderBusyIndicator();
        toolbarBack();
        AppDriver.waitFor(MachineListForm.class);
    }

    @Test
    void reportsOpenForTheWorkCenterAndGoBack() throws Exception {
        fromStart();
        // fromStart's home load filled atDate and atTime; colons are encoded, so 10:00:00 becomes
        // 10%3A00%3A00, and the live moment gives useCurrent=true.
        String moment = "&atDate=" + HealthSession.atDate + "&atTime=" + HealthSession.atTime.replace(":", "%3A") + "&useCurrent=true&mobile=true";
        AppDriver.tap("North Shaft");
        AppDriver.waitFor(MachineListForm.class);
        AppDriver.press("Production");
        // The work center is that of NORTH's first machine.
        assertEquals(PORTAL + "ProductionReport.xhtml?factory=NORTH&workCenter=N-WC1" + moment, report("Production report: NORTH N-WC1"));
        // The report form's own Back button returns like the toolbar does at the fault report
        // below.
        AppDriver.press("Back");
        AppDriver.waitFor(MachineListForm.class);

        AppDriver.press("  Health");
        AppDriver.waitFor(MachineHealthForm.class);
        AppDriver.tap("Tap here to see the machine faults");
        assertEquals(PORTAL + "FaultReport.xhtml?factory=NORTH&workCenter=N-WC1" + moment, report("Fault report: NORTH N-WC1"));
        toolbarBack();
        AppDriver.waitFor(MachineHealthForm.class);
        AppDriver.tap("Traction");
        // A tile with a current report adds its name as type.
        assertEquals(PORTAL + "CurrentReport.xhtml?factory=NORTH&workCenter=N-WC1&type=Traction" + moment,
                report("Current report - Traction: NORTH N-WC1"));
        AppDriver.press("Back");
        AppDriver.waitFor(MachineHealthForm.class);
        AppDriver.tap("Fan");
        // Fan has no report: one message is shown and the health form stays current.
        assertEquals(List.of("Requested functionality not available yet"), AppDriver.closeMessages());
        assertTrue(i_2.b() instanceof MachineHealthForm);
    }

    @Test
    void settingsShowAnEarlierMomentInYellow() throws Exception {
        fromStart();
        AppDriver.tap("North Shaft");
        AppDriver.waitFor(MachineListForm.class);
        AppDriver.tap("2026-12-15");
        chooseEarlierMoment();
        // The chosen time is stored with seconds, and Latest No as "No".
        assertEquals(List.of("2026-12-13", "13:45:00", "No"), List.of(HealthSession.atDate, HealthSession.atTime, HealthSession.useCurrent));
        assertEquals("LabelYellowSmall", label("2026-12-12").getName());
        assertEquals("LabelYellowSmall", label("SHIFT: DAY").getName());
        // At the earlier moment the backend gives NORTH green and SOUTH red, the reverse of the
        // live colours.
        assertEquals("MultiButtongGreen", style("North Shaft"));
        assertEquals("MultiButtonRed", style("South Shaft"));
    }

    @Test
    void sideMenuHomeKeepsTheMomentAndRefreshGoesLive() throws Exception {
        fromStart();
        AppDriver.tap("2026-12-15");
        chooseEarlierMoment();
        AppDriver.tap("South Shaft");
        AppDriver.waitFor(MachineListForm.class);
        menu("Home");
        AppDriver.waitFor(HomeForm.class);
        // Home from the side menu keeps the earlier moment, so North stays green.
        assertEquals("MultiButtongGreen", style("North Shaft"));

        menu("Refresh");
        AppDriver.waitFor(HomeForm.class);
        assertEquals("LabelSmall", label("2026-12-15").getName());
        assertEquals("MultiButtonRed", style("North Shaft"));
        // Refresh from the side menu goes back to the live moment: small date label, North red and
        // useCurrent "Yes".
        assertEquals("Yes", HealthSession.useCurrent);
    }

    @Test
    void reportUrlOfEachTypeMapsYesAndNo() throws Exception {
        fromStart();
        // Built directly so buildReportUrl can be called without going through a screen.
        ReportForm form = new ReportForm(null, null, null, "", "NORTH", "N-WC1", null, null, "2026-12-13", "13:45:00", "No");
        String at = "atDate=2026-12-13&atTime=13%3A45%3A00&useCurrent=";
        // No type gives ProductionReport and "No" gives useCurrent=false.
        assertEquals(PORTAL + "ProductionReport.xhtml?factory=NORTH&workCenter=N-WC1&" + at + "false&mobile=true",
                form.buildReportUrl("NORTH", "N-WC1", null, "2026-12-13", "13:45:00", "No"));
        // " NORTH " is trimmed, "fault" gives FaultReport and " yes " is trimmed and read
        // regardless of case as true.
        assertEquals(PORTAL + "FaultReport.xhtml?factory=NORTH&workCenter=N-WC1&" + at + "true&mobile=true",
                form.buildReportUrl(" NORTH ", "N-WC1", "fault", "2026-12-13", "13:45:00", " yes "));
        // Any other type gives CurrentReport with the type encoded, "Water Pres" as Water%20Pres;
        // lower-case "no" is false.
        assertEquals(PORTAL + "CurrentReport.xhtml?factory=NORTH&workCenter=N-WC1&type=Water%20Pres&" + at + "false&mobile=true",
                form.buildReportUrl("NORTH", "N-WC1", "Water Pres", "2026-12-13", "13:45:00", "no"));
    }

    @Test
    void settingsShowTheStoredMomentKeepNowForYesAndAskForAMissingDateOrTime() throws Exception {
        fromStart();
        HealthSession.atDate = "2026-12-13";
        HealthSession.atTime = "13:45:00";
        HealthSession.useCurrent = "No";
        SettingsForm form = new SettingsForm();
        // The stored moment is read when the form is built; the time shows without seconds.
        assertTrue(AppDriver.texts().containsAll(List.of("2026-12-13", "13:45")), AppDriver.texts().toString());
        assertEquals("No", ((JComboBox<?>) AppDriver.find(form.swing(), c -> c instanceof JComboBox)).getSelectedItem());

        assertFalse(form.saveSettings(null, "13:45:00", "No"));
        assertFalse(form.saveSettings("2026-12-13", null, "No"));
        // A missing date or time makes saveSettings return false and leave a message; both
        // messages are closed here, in order.
        assertEquals(List.of("Please select the date", "Please select the time"), AppDriver.closeMessages());
        assertTrue(form.saveSettings("2026-12-13", "13:45:00", "Yes"));
        // With "Yes" the stored date becomes today's, formatted by DbUtil.
        assertEquals(List.of(DbUtil.formatDate(new Date()), "Yes"), List.of(HealthSession.atDate, HealthSession.useCurrent));
    }
}
