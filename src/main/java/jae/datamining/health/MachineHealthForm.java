/*
 * Builds a health dashboard for one mine or shaft by asking a web service for per-machine
 * readings, keeping one row per health type in fields, and laying out a grid of tiles from those
 * rows. The constructor loads once, builds the view if the load worked or else creates a
 * MachineListForm, then starts a shared timer that reloads and rebuilds every 15 seconds while
 * this form is current. loadHealth fills the eleven row fields and the loaded flag, and
 * buildContent reads them, so each row must have been filled before it runs. HealthSession's date,
 * time and useCurrent values go into each request and into every ReportForm opened from a tile.
 * The Refresh button repeats the reload at once and restarts the timer.
 */
package jae.datamining.health;

import app.core.AppBase;
import app.database.DbUtil;
import app.remote.WebServiceRequest;
import app.ui.BaseForm;
import app.ui.Dialogs;
import jae.datamining.session.HealthSession;

import com.codename1.r.af;
import com.codename1.r.g_2;
import com.codename1.r.q;
import com.codename1.r.t;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends BaseForm, passing the title HEALTH and two true flags to its constructor; buildContent
 * and goBack override hooks declared there.
 */
public class MachineHealthForm extends BaseForm {

    /**
     * This field is static, so one refresh timer is shared by every instance of this form. The
     * constructor cancels a running one, whose task reloads only its own instance, and starts a
     * new timer.
     */
    private static Timer refreshTimer;
    /**
     * Each of the eleven rows below holds one service map as an 18-slot array: 0 factory, 1 wc, 2
     * active1, 3 heading1, 4 value1, 5 uom1, 6 active2, 7 heading2, 8 uom2, 9 value2, 10
     * styleColor, 11 reportType, 12 healthType, 13 shift, 14 lastDate, 15 lastTime, 16 lastTLM, 17
     * lastFault. Note that uom2 comes before value2. The fields are never cleared, so a type
     * missing from a later response keeps its earlier row.
     */
    private Object[] ch4Row;
    private Object[] tractionRow;
    private Object[] conveyorRow;
    private Object[] cutterRow;
    private Object[] pumpRow;
    private Object[] fanRow;
    private Object[] voltRow;
    private Object[] gatherRow;
    private Object[] dustRow;
    private Object[] waterPressRow;
    private Object[] waterFlowRow;
    private List<Object[]> rows = new ArrayList();
    /**
     * Set true when a non-error map is stored and false on a failed call or an error map. It is
     * not reset when loadHealth starts, so an empty but successful result keeps the previous
     * value, which is false before the first load.
     */
    private boolean loaded = false;
    /**
     * Indices 0 and 1 are also sent to the service as factory and wc; the other indices read are
     * listed in buildContent.
     */
    private Object[] mineInfo;
    /**
     * cardStyle, cardImage and factoryRow are only stored here and handed on unchanged to
     * MachineListForm and ReportForm.
     */
    private String cardStyle;
    private String cardImage;
    private Object[] factoryRow;

    /**
     * The first load lets loadHealth take and release the backup lock itself. The timer below is
     * scheduled whether or not that load worked, and its task checks the current form on every
     * tick.
     */
    public MachineHealthForm(Object[] mineInfo, String cardStyle, String cardImage, Object[] factoryRow) {
        super("HEALTH", true, true);
        this.mineInfo = mineInfo;
        this.cardStyle = cardStyle;
        this.cardImage = cardImage;
        this.factoryRow = factoryRow;
        loadHealth(true);
        // buildContent indexes every row field, so the view is built only when loaded is true;
        // otherwise a MachineListForm is created with the same three values this form received.
        if (loaded) {
            buildContent();
            J();
        } else {
            new MachineListForm(factoryRow, cardStyle, cardImage);
        }

        // Reload the health data every 15 seconds while this form is on screen
        if (refreshTimer != null) {
            // Cancelling a java.util.Timer ends its thread and drops any queued tasks, so a timer
            // left by an earlier instance stops firing.
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // Both the delay and the period are 15000 ms, so the first reload comes 15 seconds
            // after construction and then repeats. This schedule overload is fixed-delay, so each
            // run is timed from the actual start of the one before.
            refreshTimer.schedule(new TimerTask() {
                public void run() {
                    // The reload runs on the event thread, where the form is built.
                    t.c().a(new Runnable() {
                        public void run() {
                            // The task stops itself as soon as another form is current. The
                            // shared field is left to the form that set it.
                            if (AppBase.getCurrentForm() == MachineHealthForm.this) {
                                // The lock is taken here and loadHealth(false) leaves it alone, so
                                // this block must release it itself, and it does so on both
                                // branches.
                                DbUtil.acquireBackupLock();
                                loadHealth(false);
                                if (loaded) {
                                    h();
                                    // buildContent starts from scratch on each tick and reads the
                                    // row fields that loadHealth has just replaced.
                                    buildContent();
                                    J();
                                    DbUtil.releaseBackupLock();
                                } else {
                                    // The lock is released before the MachineListForm is created,
                                    // so the new form is built without it held.
                                    DbUtil.releaseBackupLock();
                                    new MachineListForm(factoryRow, cardStyle, cardImage);
                                }
                            } else {
                                // Inside the Runnable, cancel resolves to the enclosing
                                // TimerTask's cancel. This stops future runs of this task only,
                                // and refreshTimer keeps its value.
                                cancel();
                            }
                        }
                    });
                }
            }, 15000, 15000);
        }
    }

    /**
     * Builds the request from mineInfo and HealthSession, calls getMachineHealth, and sorts each
     * returned map into the row field for its healthType. With acquireLock true it takes the
     * backup lock itself. Callers that pass false must already hold the lock and must release it
     * themselves, as the timer task and the Refresh button do.
     */
    public void loadHealth(boolean acquireLock) {
        if (acquireLock) {
            DbUtil.acquireBackupLock();
        }
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // Both casts expect Strings at mineInfo[0] and mineInfo[1]; any other type throws
            // ClassCastException before a request is made.
            params.put("factory", (String) mineInfo[0]);
            params.put("wc", (String) mineInfo[1]);
            // An empty atDate means no moment has been chosen yet. Once this branch stores one,
            // later calls send that stored date and time instead of the current clock for as long
            // as atDate stays non-empty.
            if (HealthSession.atDate.equalsIgnoreCase("")) {
                // No date chosen yet: use the current date and time
                Date dToday = Calendar.getInstance().getTime();
                HealthSession.atDate = DbUtil.formatDate(dToday);
                HealthSession.atTime = DbUtil.formatTime(dToday);
                // buildContent compares useCurrent with No to choose the style name
                // LabelYellowSmall over LabelSmall for the shift labels, so storing Yes here
                // selects LabelSmall.
                HealthSession.useCurrent = "Yes";
                params.put("useCurrent", HealthSession.useCurrent);
                params.put("atDate", HealthSession.atDate);
                params.put("atTime", HealthSession.atTime);
            } else {
                // The stored values go out unchanged, including whatever useCurrent holds for a
                // moment chosen earlier.
                params.put("useCurrent", HealthSession.useCurrent);
                params.put("atDate", HealthSession.atDate);
                params.put("atTime", HealthSession.atTime);
            }
            // The value is the wall-clock time in milliseconds as text, so it is different on
            // every call.
            params.put("TimeStamp", String.valueOf(System.currentTimeMillis()));
            WebServiceRequest req = WebServiceRequest.create(true);
            List<Map<String, Object>> result = req.execute("getMachineHealth", true, params);
            // Status 1 is the only status treated as success. Any other status, or a null result
            // even with status 1, marks the load failed and brings up the connection message.
            if (req.getStatus() != 1 || result == null) {
                loaded = false;
                if (acquireLock) DbUtil.releaseBackupLock();
                Dialogs.showMessage("Failed to get shaft/mine health details", "Unable to connect to the server. Please check your device connectivity.");
            } else {
                // The loop keeps going after an error map, so a later good map sets loaded back to
                // true and loaded ends up as the last map decided. For example, error then CH4
                // gives true, and CH4 then error gives false.
                for (Map<String, Object> map : result) {
                    if (map.containsKey("error")) {
                        loaded = false;
                        if (acquireLock) DbUtil.releaseBackupLock();
                        // The service's own error text is passed to showMessage, once for each
                        // error map in the list.
                        Dialogs.showMessage("Failed to get shaft/mine health details", (String) map.get("error"));
                    } else {
                        // The 18 keys are copied in the fixed order described at the row fields; a
                        // missing key leaves null in its slot.
                        Object[] row = new Object[]{map.get("factory"),
                            map.get("wc"),
                            map.get("active1"),
                            map.get("heading1"),
                            map.get("value1"),
                            map.get("uom1"),
                            map.get("active2"),
                            map.get("heading2"),
                            map.get("uom2"),
                            map.get("value2"),
                            map.get("styleColor"),
                            map.get("reportType"),
                            map.get("healthType"),
                            map.get("shift"),
                            map.get("lastDate"),
                            map.get("lastTime"),
                            map.get("lastTLM"),
                            map.get("lastFault")};
                        // healthType is matched against eleven names without regard to case. When
                        // a type appears twice, only its last map is kept. An unknown type stores
                        // nothing but still sets loaded to true below. Slot 12 must hold a String
                        // because it is cast before the comparison.
                        if (((String) row[12]).equalsIgnoreCase("CH4")) {
                            ch4Row = row;
                        } else if (((String) row[12]).equalsIgnoreCase("Traction")) {
                            tractionRow = row;
                            // Every type except CH4 has value1 and value2 turned into Integer
                            // here, so buildContent shows them as whole numbers. CH4 stays
                            // Double and keeps its fraction. intValue truncates toward zero: 12.9
                            // becomes 12 and -3.9 becomes -3. Null or empty-string values are
                            // left untouched, and buildContent shows them as they are.
                            if (tractionRow[4] != null && !tractionRow[4].equals("")) {
                                // When value1 is neither null nor empty it must arrive as a
                                // Double, because the cast happens before intValue; the same holds
                                // for value2 and for every type handled below.
                                tractionRow[4] = ((Double) tractionRow[4]).intValue();
                            }
                            if (tractionRow[9] != null && !tractionRow[9].equals("")) {
                                tractionRow[9] = ((Double) tractionRow[9]).intValue();
                            }
                        } else if (((String) row[12]).equalsIgnoreCase("Conveyor")) {
                            conveyorRow = row;
                            if (conveyorRow[4] != null && !conveyorRow[4].equals("")) {
                                conveyorRow[4] = ((Double) conveyorRow[4]).intValue();
                            }
                            if (conveyorRow[9] != null && !conveyorRow[9].equals("")) {
                                conveyorRow[9] = ((Double) conveyorRow[9]).intValue();
                            }
                        } else if (((String) row[12]).equalsIgnoreCase("Cutter")) {
                            cutterRow = row;
                            if (cutterRow[4] != null && !cutterRow[4].equals("")) {
                                cutterRow[4] = ((Double) cutterRow[4]).intValue();
                            }
                            if (cutterRow[9] != null && !cutterRow[9].equals("")) {
                                cutterRow[9] = ((Double) cutterRow[9]).intValue();
                            }
                        } else if (((String) row[12]).equalsIgnoreCase("Pump")) {
                            pumpRow = row;
                            if (pumpRow[4] != null && !pumpRow[4].equals("")) {
                                pumpRow[4] = ((Double) pumpRow[4]).intValue();
                            }
                            if (pumpRow[9] != null && !pumpRow[9].equals("")) {
                                pumpRow[9] = ((Double) pumpRow[9]).intValue();
                            }
                        } else if (((String) row[12]).equalsIgnoreCase("Fan")) {
                            fanRow = row;
                            if (fanRow[4] != null && !fanRow[4].equals("")) {
                                fanRow[4] = ((Double) fanRow[4]).intValue();
                            }
                            if (fanRow[9] != null && !fanRow[9].equals("")) {
                                fanRow[9] = ((Double) fanRow[9]).intValue();
                            }
                        } else if (((String) row[12]).equalsIgnoreCase("M-Volt")) {
                            voltRow = row;
                            if (voltRow[4] != null && !voltRow[4].equals("")) {
                                voltRow[4] = ((Double) voltRow[4]).intValue();
                            }
                            if (voltRow[9] != null && !voltRow[9].equals("")) {
                                voltRow[9] = ((Double) voltRow[9]).intValue();
                            }
                        } else if (((String) row[12]).equalsIgnoreCase("Gather")) {
                            gatherRow = row;
                            if (gatherRow[4] != null && !gatherRow[4].equals("")) {
                                gatherRow[4] = ((Double) gatherRow[4]).intValue();
                            }
                            if (gatherRow[9] != null && !gatherRow[9].equals("")) {
                                gatherRow[9] = ((Double) gatherRow[9]).intValue();
                            }
                        } else if (((String) row[12]).equalsIgnoreCase("Water Pres")) {
                            waterPressRow = row;
                            if (waterPressRow[4] != null && !waterPressRow[4].equals("")) {
                                waterPressRow[4] = ((Double) waterPressRow[4]).intValue();
                            }
                            if (waterPressRow[9] != null && !waterPressRow[9].equals("")) {
                                waterPressRow[9] = ((Double) waterPressRow[9]).intValue();
                            }
                        } else if (((String) row[12]).equalsIgnoreCase("Water Flow")) {
                            waterFlowRow = row;
                            if (waterFlowRow[4] != null && !waterFlowRow[4].equals("")) {
                                waterFlowRow[4] = ((Double) waterFlowRow[4]).intValue();
                            }
                            if (waterFlowRow[9] != null && !waterFlowRow[9].equals("")) {
                                waterFlowRow[9] = ((Double) waterFlowRow[9]).intValue();
                            }
                        } else if (((String) row[12]).equalsIgnoreCase("Dust")) {
                            dustRow = row;
                            if (dustRow[4] != null && !dustRow[4].equals("")) {
                                dustRow[4] = ((Double) dustRow[4]).intValue();
                            }
                            if (dustRow[9] != null && !dustRow[9].equals("")) {
                                dustRow[9] = ((Double) dustRow[9]).intValue();
                            }
                        }
                        loaded = true;
                    }
                }
                if (acquireLock) DbUtil.releaseBackupLock();
            }
        } finally {
            if (acquireLock) DbUtil.releaseBackupLock();
        }
    }

    /**
     * Rebuilds the whole view from the row fields each time it runs: a shift strip, the mine tile,
     * then four rows of indicator tiles, then the Refresh panel. Each of the eleven rows and
     * mineInfo is indexed without a null check, so every one must have been filled by an earlier
     * successful load.
     */
    @Override
    protected void buildContent() {
        a(new com.codename1.r.e.a_2());
        q containerMain = new q(new com.codename1.r.e.b(2));

        // mineInfo indices used here: 9 shift, 10 and 11 the last date and time, 0 and 2 the title, 8
        // status, and 7 a number that turns the mine tile red when above zero.
        String shift = (String) mineInfo[9];
        String lastDate = (String) mineInfo[10];
        String lastTime = (String) mineInfo[11];
        // toUpperCase turns a shift of day into SHIFT: DAY; a null mineInfo[9] throws at this
        // point.
        af labelShiftDet1 = new af("SHIFT: " + shift.toUpperCase());
        af labelShiftDet2 = new af(lastDate);
        af labelShiftDet3 = new af(lastTime);
        // The comparison ignores case, so no or NO also pick the yellow style; any other value,
        // including Yes, picks LabelSmall.
        if (HealthSession.useCurrent.equalsIgnoreCase("No")) {
            labelShiftDet1.a_("LabelYellowSmall");
            labelShiftDet2.a_("LabelYellowSmall");
            labelShiftDet3.a_("LabelYellowSmall");
        } else {
            labelShiftDet1.a_("LabelSmall");
            labelShiftDet2.a_("LabelSmall");
            labelShiftDet3.a_("LabelSmall");
        }
        // The labels are added in the order date, time, shift.
        q cont_shift = new q(new com.codename1.r.e.g(3));
        cont_shift.r(labelShiftDet2);
        cont_shift.r(labelShiftDet3);
        cont_shift.r(labelShiftDet1);
        g_2 butShowSettings = new g_2();
        // The listener built here creates a SettingsForm with no arguments.
        butShowSettings.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
                new SettingsForm();
            }
        });
        cont_shift.s(butShowSettings);

        containerMain.r(cont_shift);

        q containerMine = new q(new com.codename1.r.e.b(2));
        containerMine.D(true);

        q container1 = new q(new com.codename1.r.e.b(2));
        // The title joins mineInfo[0] and mineInfo[2] with a space, so F1 and Shaft 3 give F1
        // Shaft 3.
        af labelMine = new af((String) mineInfo[0] + " " + (String) mineInfo[2]);
        labelMine.a_("ButtonTitle");
        af labelMineStatus = new af("(" + (String) mineInfo[8] + ")");
        labelMineStatus.a_("ButtonContent");
        af labelFaults = new af("Tap here to see the machine faults");
        labelFaults.a_("ButtonContent");
        // The summary line is lastFault taken from the CH4 row rather than from mineInfo, so it
        // changes with every load.
        af labelSummary = new af((String) ch4Row[17]);
        labelSummary.a_("ButtonSummary");
        container1.r(labelMine);
        container1.r(labelMineStatus);
        container1.r(labelFaults);
        container1.r(labelSummary);
        if (((Double) mineInfo[7]).doubleValue() > 0) {
            container1.a_("ContainerRed");
        } else {
            container1.a_("ContainerGreen");
        }
        g_2 butCont1 = new g_2();
        butCont1.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
                // The mine tile always asks for the Fault report, using mineInfo[0] and
                // mineInfo[1] as factory and wc. The HealthSession values are read when the tile
                // is tapped, not when it is built.
                new ReportForm(mineInfo, cardStyle, cardImage, "MachineHealthForm", (String) mineInfo[0], (String) mineInfo[1], "Fault", factoryRow, HealthSession.atDate, HealthSession.atTime, HealthSession.useCurrent);
            }
        });
        container1.s(butCont1);
        containerMine.r(container1);

        q containerIndicators = new q(new com.codename1.r.e.g(2));

        // The CH4 tile holds three parts, heading1 with value1 and uom1, then the CH4 image, then
        // heading2 with value2 and uom2, followed by the healthType name and the lastTLM text.
        q containerCH4 = new q(new com.codename1.r.e.b(2));

        q cont_CH4_1 = new q(new com.codename1.r.e.g(3));
        af labelCH4 = new af((String) ch4Row[12]);
        labelCH4.a_("LabelGreen");
        af labelCH4Time = new af((String) ch4Row[16]);
        labelCH4Time.a_("ButtonSummary");
        q cont_CH4_1_1 = new q(new com.codename1.r.e.b(2));
        cont_CH4_1_1.i((String) ch4Row[3]);
        // CH4 keeps its Double, so String.valueOf gives text such as 0.45; a null slot gives the
        // text null.
        af labelCH4CurValue = new af(String.valueOf(ch4Row[4]));
        labelCH4CurValue.R().a(3, false);
        af labelCH4CurUoM = new af((String) ch4Row[5]);
        labelCH4CurUoM.a_("LabelGreen");
        labelCH4CurUoM.R().a(1, false);
        q cont_CH4_1_1_1 = new q(new com.codename1.r.e.b(1));
        cont_CH4_1_1_1.r(labelCH4CurValue);
        cont_CH4_1_1_1.r(labelCH4CurUoM);
        cont_CH4_1_1.r(cont_CH4_1_1_1);
        q cont_CH4_1_2 = new q(new com.codename1.r.e.b(2));
        // The image is scaled to one eleventh of Z() with 0 as the last argument, the same call
        // used for every tile image.
        cont_CH4_1_2.b(DbUtil.scaleImage(resources.e("CH4Green.png"), Z() / 11, 0));
        q cont_CH4_1_3 = new q(new com.codename1.r.e.b(2));
        cont_CH4_1_3.i((String) ch4Row[7]);
        af labelCH4HighValue = new af(String.valueOf(ch4Row[9]));
        labelCH4HighValue.R().a(3, false);
        af labelCH4HighUoM = new af((String) ch4Row[8]);
        labelCH4HighUoM.a_("LabelGreen");
        labelCH4HighUoM.R().a(1, false);
        q cont_CH4_1_3_1 = new q(new com.codename1.r.e.b(1));
        cont_CH4_1_3_1.r(labelCH4HighValue);
        cont_CH4_1_3_1.r(labelCH4HighUoM);
        cont_CH4_1_3.r(cont_CH4_1_3_1);

        cont_CH4_1.r(cont_CH4_1_1);
        cont_CH4_1.r(cont_CH4_1_2);
        cont_CH4_1.r(cont_CH4_1_3);
        containerCH4.r(cont_CH4_1);

        containerCH4.r(labelCH4);
        containerCH4.r(labelCH4Time);
        g_2 butCH4 = new g_2();
        butCH4.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
                // The listener reads ch4Row when it is tapped, not when it is built, because it
                // goes through the field; after a timed reload it sees the newest row. A null or
                // empty reportType brings up Functionality Not Available instead of a report.
                if (ch4Row[11] == null || ((String) ch4Row[11]).equals("")) {
                    Dialogs.showMessage("Functionality Not Available", "Requested functionality not available yet");
                } else {
                    // Factory and wc come from the row itself, reportType chooses the report, and
                    // the text MachineHealthForm is passed as the caller name.
                    new ReportForm(mineInfo, cardStyle, cardImage, "MachineHealthForm", (String) ch4Row[0], (String) ch4Row[1], (String) ch4Row[11], factoryRow, HealthSession.atDate, HealthSession.atTime, HealthSession.useCurrent);
                }
            }
        });
        containerCH4.s(butCH4);
        // Only a styleColor of Green, in any case, gives ContainerWhite; any other text, such as
        // Amber, gives ContainerRed. A null styleColor throws before either is chosen.
        if (((String) ch4Row[10]).equalsIgnoreCase("Green")) {
            containerCH4.a_("ContainerWhite");
        } else {
            containerCH4.a_("ContainerRed");
        }
        containerIndicators.r(containerCH4);

        q containerTraction = new q(new com.codename1.r.e.b(2));

        q cont_Traction_1 = new q(new com.codename1.r.e.g(3));
        // Traction uses the same three-part layout as CH4, but loadHealth made its values Integer,
        // so a value1 of 40.0 from the service appears as 40 rather than 40.0.
        af labelTraction = new af((String) tractionRow[12]);
        labelTraction.a_("LabelGreen");
        af labelTractionTime = new af((String) tractionRow[16]);
        labelTractionTime.a_("ButtonSummary");
        q cont_Traction_1_1 = new q(new com.codename1.r.e.b(2));
        cont_Traction_1_1.i((String) tractionRow[3]);
        q cont_Traction_1_1_1 = new q(new com.codename1.r.e.b(1));
        af labelTractionCurValue = new af(String.valueOf(tractionRow[4]));
        labelTractionCurValue.R().a(3, false);
        af labelTractionCurUoM = new af((String) tractionRow[5]);
        labelTractionCurUoM.a_("LabelGreen");
        labelTractionCurUoM.R().a(1, false);
        cont_Traction_1_1_1.r(labelTractionCurValue);
        cont_Traction_1_1_1.r(labelTractionCurUoM);
        cont_Traction_1_1.r(cont_Traction_1_1_1);
        q cont_Traction_1_2 = new q(new com.codename1.r.e.b(2));
        cont_Traction_1_2.b(DbUtil.scaleImage(resources.e("TractionGreen.png"), Z() / 11, 0));
        q cont_Traction_1_3 = new q(new com.codename1.r.e.b(2));
        cont_Traction_1_3.i((String) tractionRow[7]);
        q cont_Traction_1_3_1 = new q(new com.codename1.r.e.b(1));
        af labelTractionHighValue = new af(String.valueOf(tractionRow[9]));
        labelTractionHighValue.R().a(3, false);
        af labelTractionHighUoM = new af((String) tractionRow[8]);
        labelTractionHighUoM.a_("LabelGreen");
        labelTractionHighUoM.R().a(1, false);
        cont_Traction_1_3_1.r(labelTractionHighValue);
        cont_Traction_1_3_1.r(labelTractionHighUoM);
        cont_Traction_1_3.r(cont_Traction_1_3_1);

        cont_Traction_1.r(cont_Traction_1_1);
        cont_Traction_1.r(cont_Traction_1_2);
        cont_Traction_1.r(cont_Traction_1_3);
        containerTraction.r(cont_Traction_1);

        containerTraction.r(labelTraction);
        containerTraction.r(labelTractionTime);
        g_2 butTraction = new g_2();
        butTraction.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
                if (tractionRow[11] == null || ((String) tractionRow[11]).equals("")) {
                    Dialogs.showMessage("Functionality Not Available", "Requested functionality not available yet");
                } else {
                    new ReportForm(mineInfo, cardStyle, cardImage, "MachineHealthForm", (String) tractionRow[0], (String) tractionRow[1], (String) tractionRow[11], factoryRow, HealthSession.atDate, HealthSession.atTime, HealthSession.useCurrent);
                }
            }
        });
        containerTraction.s(butTraction);
        if (((String) tractionRow[10]).equalsIgnoreCase("Green")) {
            containerTraction.a_("ContainerWhite");
        } else {
            containerTraction.a_("ContainerRed");
        }
        containerIndicators.r(containerTraction);

        containerMine.r(containerIndicators);

        // The second row holds Pump, Fan and M-Volt. Each shows only value1 and uom1 under its
        // image and never reads its heading or value2 slots.
        q containerIndicators1 = new q(new com.codename1.r.e.g(3));

        q containerPump = new q(new com.codename1.r.e.b(2));
        containerPump.b(DbUtil.scaleImage(resources.e("Pump green.png"), Z() / 11, 0));
        af labelPump = new af((String) pumpRow[12]);
        labelPump.a_("LabelGreen");
        containerPump.r(labelPump);
        af labelPumpTime = new af((String) pumpRow[16]);
        labelPumpTime.a_("ButtonSummary");
        q cont_Pump_1_1_1 = new q(new com.codename1.r.e.g(2));
        af labelPumpCurValue = new af(String.valueOf(pumpRow[4]));
        labelPumpCurValue.R().a(3, false);
        af labelPumpCurUoM = new af((String) pumpRow[5]);
        labelPumpCurUoM.a_("LabelGreen");
        labelPumpCurUoM.R().a(1, false);
        cont_Pump_1_1_1.r(labelPumpCurValue);
        cont_Pump_1_1_1.r(labelPumpCurUoM);
        containerPump.r(cont_Pump_1_1_1);
        containerPump.r(labelPumpTime);
        g_2 butPump = new g_2();
        butPump.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
                if (pumpRow[11] == null || ((String) pumpRow[11]).equals("")) {
                    Dialogs.showMessage("Functionality Not Available", "Requested functionality not available yet");
                } else {
                    new ReportForm(mineInfo, cardStyle, cardImage, "MachineHealthForm", (String) pumpRow[0], (String) pumpRow[1], (String) pumpRow[11], factoryRow, HealthSession.atDate, HealthSession.atTime, HealthSession.useCurrent);
                }
            }
        });
        containerPump.s(butPump);
        if (((String) pumpRow[10]).equalsIgnoreCase("Green")) {
            containerPump.a_("ContainerWhite");
        } else {
            containerPump.a_("ContainerRed");
        }

        q containerFan = new q(new com.codename1.r.e.b(2));
        af labelFanTime = new af((String) fanRow[16]);
        labelFanTime.a_("ButtonSummary");
        containerFan.b(DbUtil.scaleImage(resources.e("FanGreen.png"), Z() / 11, 0));
        af labelFan = new af((String) fanRow[12]);
        labelFan.a_("LabelGreen");
        containerFan.r(labelFan);
        q cont_Fan_1_1_1 = new q(new com.codename1.r.e.g(2));
        af labelFanCurValue = new af(String.valueOf(fanRow[4]));
        labelFanCurValue.R().a(3, false);
        af labelFanCurUoM = new af((String) fanRow[5]);
        labelFanCurUoM.a_("LabelGreen");
        labelFanCurUoM.R().a(1, false);
        cont_Fan_1_1_1.r(labelFanCurValue);
        cont_Fan_1_1_1.r(labelFanCurUoM);
        containerFan.r(cont_Fan_1_1_1);
        containerFan.r(labelFanTime);
        g_2 butFan = new g_2();
        butFan.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
                if (fanRow[11] == null || ((String) fanRow[11]).equals("")) {
                    Dialogs.showMessage("Functionality Not Available", "Requested functionality not available yet");
                } else {
                    new ReportForm(mineInfo, cardStyle, cardImage, "MachineHealthForm", (String) fanRow[0], (String) fanRow[1], (String) fanRow[11], factoryRow, HealthSession.atDate, HealthSession.atTime, HealthSession.useCurrent);
                }
            }
        });
        containerFan.s(butFan);
        if (((String) fanRow[10]).equalsIgnoreCase("Green")) {
            containerFan.a_("ContainerWhite");
        } else {
            containerFan.a_("ContainerRed");
        }

        // The M-Volt row is kept in voltRow and uses the CurrentGreen.png image.
        q containerVolt = new q(new com.codename1.r.e.b(2));
        af labelVoltTime = new af((String) voltRow[16]);
        labelVoltTime.a_("ButtonSummary");
        containerVolt.b(DbUtil.scaleImage(resources.e("CurrentGreen.png"), Z() / 11, 0));
        af labelVolt = new af((String) voltRow[12]);
        labelVolt.a_("LabelGreen");
        containerVolt.r(labelVolt);
        q cont_Volt_1_1_1 = new q(new com.codename1.r.e.g(2));
        af labelVoltCurValue = new af(String.valueOf(voltRow[4]));
        labelVoltCurValue.R().a(3, false);
        af labelVoltCurUoM = new af((String) voltRow[5]);
        labelVoltCurUoM.a_("LabelGreen");
        labelVoltCurUoM.R().a(1, false);
        cont_Volt_1_1_1.r(labelVoltCurValue);
        cont_Volt_1_1_1.r(labelVoltCurUoM);
        containerVolt.r(cont_Volt_1_1_1);
        containerVolt.r(labelVoltTime);
        g_2 butVolt = new g_2();
        butVolt.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
                if (voltRow[11] == null || ((String) voltRow[11]).equals("")) {
                    Dialogs.showMessage("Functionality Not Available", "Requested functionality not available yet");
                } else {
                    new ReportForm(mineInfo, cardStyle, cardImage, "MachineHealthForm", (String) voltRow[0], (String) voltRow[1], (String) voltRow[11], factoryRow, HealthSession.atDate, HealthSession.atTime, HealthSession.useCurrent);
                }
            }
        });
        containerVolt.s(butVolt);
        if (((String) voltRow[10]).equalsIgnoreCase("Green")) {
            containerVolt.a_("ContainerWhite");
        } else {
            containerVolt.a_("ContainerRed");
        }

        containerIndicators1.r(containerPump);
        containerIndicators1.r(containerFan);
        containerIndicators1.r(containerVolt);

        containerMine.r(containerIndicators1);

        // The third row holds Conveyor, the combined water tile and Dust.
        q containerIndicators2 = new q(new com.codename1.r.e.g(3));

        q containerConveyor = new q(new com.codename1.r.e.b(2));
        af labelConveyorTime = new af((String) conveyorRow[16]);
        labelConveyorTime.a_("ButtonSummary");
        containerConveyor.b(DbUtil.scaleImage(resources.e("ConveyerGreen.png"), Z() / 11, 0));
        af labelConveyor = new af((String) conveyorRow[12]);
        labelConveyor.a_("LabelGreen");
        containerConveyor.r(labelConveyor);
        q cont_Conveyor_1_1_1 = new q(new com.codename1.r.e.g(2));
        af labelConveyorCurValue = new af(String.valueOf(conveyorRow[4]));
        labelConveyorCurValue.R().a(3, false);
        af labelConveyorCurUoM = new af((String) conveyorRow[5]);
        labelConveyorCurUoM.a_("LabelGreen");
        labelConveyorCurUoM.R().a(1, false);
        cont_Conveyor_1_1_1.r(labelConveyorCurValue);
        cont_Conveyor_1_1_1.r(labelConveyorCurUoM);
        containerConveyor.r(cont_Conveyor_1_1_1);
        containerConveyor.r(labelConveyorTime);
        g_2 butConveyor = new g_2();
        butConveyor.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
                if (conveyorRow[11] == null || ((String) conveyorRow[11]).equals("")) {
                    Dialogs.showMessage("Functionality Not Available", "Requested functionality not available yet");
                } else {
                    new ReportForm(mineInfo, cardStyle, cardImage, "MachineHealthForm", (String) conveyorRow[0], (String) conveyorRow[1], (String) conveyorRow[11], factoryRow, HealthSession.atDate, HealthSession.atTime, HealthSession.useCurrent);
                }
            }
        });
        containerConveyor.s(butConveyor);
        if (((String) conveyorRow[10]).equalsIgnoreCase("Green")) {
            containerConveyor.a_("ContainerWhite");
        } else {
            containerConveyor.a_("ContainerRed");
        }
        containerIndicators2.r(containerConveyor);

        // Water Pres and Water Flow share containerWaterPres, and each adds its healthType, value1
        // with uom1, and lastTLM in turn. This tile gets no image, no listener and no style from
        // styleColor, so slots 10 and 11 of both water rows are never read.
        q containerWaterPres = new q(new com.codename1.r.e.b(2));
        af labelWaterPresTime = new af((String) waterPressRow[16]);
        labelWaterPresTime.a_("ButtonSummary");
        af labelWaterPres = new af((String) waterPressRow[12]);
        labelWaterPres.a_("LabelGreen");
        containerWaterPres.r(labelWaterPres);
        q cont_WaterPres_1_1_1 = new q(new com.codename1.r.e.g(2));
        af labelWaterPresCurValue = new af(String.valueOf(waterPressRow[4]));
        labelWaterPresCurValue.R().a(3, false);
        af labelWaterPresCurUoM = new af((String) waterPressRow[5]);
        labelWaterPresCurUoM.a_("LabelGreen");
        labelWaterPresCurUoM.R().a(1, false);
        cont_WaterPres_1_1_1.r(labelWaterPresCurValue);
        cont_WaterPres_1_1_1.r(labelWaterPresCurUoM);
        containerWaterPres.r(cont_WaterPres_1_1_1);
        containerWaterPres.r(labelWaterPresTime);
        af labelWaterFlow = new af((String) waterFlowRow[12]);
        af labelWaterFlowTime = new af((String) waterFlowRow[16]);
        labelWaterFlowTime.a_("ButtonSummary");
        labelWaterFlow.a_("LabelGreen");
        containerWaterPres.r(labelWaterFlow);
        q cont_WaterFlow_1_1_1 = new q(new com.codename1.r.e.g(2));
        af labelWaterFlowCurValue = new af(String.valueOf(waterFlowRow[4]));
        labelWaterFlowCurValue.R().a(3, false);
        af labelWaterFlowCurUoM = new af((String) waterFlowRow[5]);
        labelWaterFlowCurUoM.a_("LabelGreen");
        labelWaterFlowCurUoM.R().a(1, false);
        cont_WaterFlow_1_1_1.r(labelWaterFlowCurValue);
        cont_WaterFlow_1_1_1.r(labelWaterFlowCurUoM);
        containerWaterPres.r(cont_WaterFlow_1_1_1);
        containerWaterPres.r(labelWaterFlowTime);

        q containerDust = new q(new com.codename1.r.e.b(2));
        af labelDustTime = new af((String) dustRow[16]);
        labelDustTime.a_("ButtonSummary");
        containerDust.b(DbUtil.scaleImage(resources.e("DustGreen.png"), Z() / 11, 0));
        af labelDust = new af((String) dustRow[12]);
        labelDust.a_("LabelGreen");
        containerDust.r(labelDust);
        af labelDustCurValue = new af(String.valueOf(dustRow[4]));
        labelDustCurValue.R().a(3, false);
        af labelDustCurUoM = new af((String) dustRow[5]);
        // Dust's unit takes the style name LabelGreenSmall, while every other unit in this method
        // takes LabelGreen.
        labelDustCurUoM.a_("LabelGreenSmall");
        labelDustCurUoM.R().a(1, false);
        q cont_Dust_1_1_1 = new q(new com.codename1.r.e.g(2));
        cont_Dust_1_1_1.r(labelDustCurValue);
        cont_Dust_1_1_1.r(labelDustCurUoM);
        containerDust.r(cont_Dust_1_1_1);
        containerDust.r(labelDustTime);
        g_2 butDust = new g_2();
        butDust.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
                if (dustRow[11] == null || ((String) dustRow[11]).equals("")) {
                    Dialogs.showMessage("Functionality Not Available", "Requested functionality not available yet");
                } else {
                    new ReportForm(mineInfo, cardStyle, cardImage, "MachineHealthForm", (String) dustRow[0], (String) dustRow[1], (String) dustRow[11], factoryRow, HealthSession.atDate, HealthSession.atTime, HealthSession.useCurrent);
                }
            }
        });
        containerDust.s(butDust);
        if (((String) dustRow[10]).equalsIgnoreCase("Green")) {
            containerDust.a_("ContainerWhite");
        } else {
            containerDust.a_("ContainerRed");
        }

        containerIndicators2.r(containerWaterPres);
        containerIndicators2.r(containerDust);

        containerMine.r(containerIndicators2);

        // The last row holds Gather and Cutter, both built with the same three-part layout as CH4.
        q containerIndicators3 = new q(new com.codename1.r.e.g(2));

        q containerGather = new q(new com.codename1.r.e.b(2));

        q cont_Gather_1 = new q(new com.codename1.r.e.g(3));
        af labelGather1 = new af((String) gatherRow[12]);
        af labelGather2 = new af((String) gatherRow[16]);
        labelGather2.a_("ButtonSummary");
        labelGather1.a_("LabelGreen");
        q cont_Gather_1_1 = new q(new com.codename1.r.e.b(2));
        cont_Gather_1_1.i((String) gatherRow[3]);
        af labelGatherCurValue = new af(String.valueOf(gatherRow[4]));
        labelGatherCurValue.R().a(3, false);
        af labelGatherCurUoM = new af((String) gatherRow[5]);
        labelGatherCurUoM.a_("LabelGreen");
        labelGatherCurUoM.R().a(1, false);
        q cont_Gather_1_1_1 = new q(new com.codename1.r.e.b(1));
        cont_Gather_1_1_1.r(labelGatherCurValue);
        cont_Gather_1_1_1.r(labelGatherCurUoM);
        cont_Gather_1_1.r(cont_Gather_1_1_1);
        q cont_Gather_1_2 = new q(new com.codename1.r.e.b(2));
        cont_Gather_1_2.b(DbUtil.scaleImage(resources.e("GathGreen.png"), Z() / 11, 0));
        q cont_Gather_1_3 = new q(new com.codename1.r.e.b(2));
        cont_Gather_1_3.i((String) gatherRow[7]);
        af labelGatherHighValue = new af(String.valueOf(gatherRow[9]));
        labelGatherHighValue.R().a(3, false);
        af labelGatherHighUoM = new af((String) gatherRow[8]);
        labelGatherHighUoM.a_("LabelGreen");
        labelGatherHighUoM.R().a(1, false);
        q cont_Gather_1_3_1 = new q(new com.codename1.r.e.b(1));
        cont_Gather_1_3_1.r(labelGatherHighValue);
        cont_Gather_1_3_1.r(labelGatherHighUoM);
        cont_Gather_1_3.r(cont_Gather_1_3_1);

        cont_Gather_1.r(cont_Gather_1_1);
        cont_Gather_1.r(cont_Gather_1_2);
        cont_Gather_1.r(cont_Gather_1_3);
        containerGather.r(cont_Gather_1);

        containerGather.r(labelGather1);
        containerGather.r(labelGather2);
        g_2 butGather = new g_2();
        // butGather gets a listener and is passed to containerGather.s only when reportType is
        // non-empty at build time. The same test inside runs again at tap time against whatever
        // gatherRow holds then.
        if ((gatherRow[11] != null) && (!((String) gatherRow[11]).equals(""))) {
            butGather.a(new com.codename1.r.b.b() {
                public void a(com.codename1.r.b.a_2 evt) {
                    if (gatherRow[11] == null || ((String) gatherRow[11]).equals("")) {
                        Dialogs.showMessage("Functionality Not Available", "Requested functionality not available yet");
                    } else {
                        new ReportForm(mineInfo, cardStyle, cardImage, "MachineHealthForm", (String) gatherRow[0], (String) gatherRow[1], (String) gatherRow[11], factoryRow, HealthSession.atDate, HealthSession.atTime, HealthSession.useCurrent);
                    }
                }
            });
            containerGather.s(butGather);
        }
        if (((String) gatherRow[10]).equalsIgnoreCase("Green")) {
            containerGather.a_("ContainerWhite");
        } else {
            containerGather.a_("ContainerRed");
        }

        q containerCutter = new q(new com.codename1.r.e.b(2));

        q cont_Cutter_1 = new q(new com.codename1.r.e.g(3));
        af labelCutter1 = new af((String) cutterRow[12]);
        af labelCutter2 = new af((String) cutterRow[16]);
        labelCutter2.a_("ButtonSummary");
        labelCutter1.a_("LabelGreen");
        q cont_Cutter_1_1 = new q(new com.codename1.r.e.b(2));
        cont_Cutter_1_1.i((String) cutterRow[3]);
        af labelCutterCurValue = new af(String.valueOf(cutterRow[4]));
        labelCutterCurValue.R().a(3, false);
        af labelCutterCurUoM = new af((String) cutterRow[5]);
        labelCutterCurUoM.a_("LabelGreen");
        labelCutterCurUoM.R().a(1, false);
        q cont_Cutter_1_1_1 = new q(new com.codename1.r.e.b(1));
        cont_Cutter_1_1_1.r(labelCutterCurValue);
        cont_Cutter_1_1_1.r(labelCutterCurUoM);
        cont_Cutter_1_1.r(cont_Cutter_1_1_1);
        q cont_Cutter_1_2 = new q(new com.codename1.r.e.b(2));
        cont_Cutter_1_2.b(DbUtil.scaleImage(resources.e("CutterGreen.png"), Z() / 11, 0));
        q cont_Cutter_1_3 = new q(new com.codename1.r.e.b(2));
        cont_Cutter_1_3.i((String) cutterRow[7]);
        af labelCutterHighValue = new af(String.valueOf(cutterRow[9]));
        labelCutterHighValue.R().a(3, false);
        af labelCutterHighUoM = new af((String) cutterRow[8]);
        labelCutterHighUoM.a_("LabelGreen");
        labelCutterHighUoM.R().a(1, false);
        q cont_Cutter_1_3_1 = new q(new com.codename1.r.e.b(1));
        cont_Cutter_1_3_1.r(labelCutterHighValue);
        cont_Cutter_1_3_1.r(labelCutterHighUoM);
        cont_Cutter_1_3.r(cont_Cutter_1_3_1);

        cont_Cutter_1.r(cont_Cutter_1_1);
        cont_Cutter_1.r(cont_Cutter_1_2);
        cont_Cutter_1.r(cont_Cutter_1_3);
        containerCutter.r(cont_Cutter_1);

        containerCutter.r(labelCutter1);
        containerCutter.r(labelCutter2);
        g_2 butCutter = new g_2();
        // Cutter uses the same build-time test on reportType as Gather.
        if ((cutterRow[11] != null) && (!((String) cutterRow[11]).equals(""))) {
            butCutter.a(new com.codename1.r.b.b() {
                public void a(com.codename1.r.b.a_2 evt) {
                    if (cutterRow[11] == null || ((String) cutterRow[11]).equals("")) {
                        Dialogs.showMessage("Functionality Not Available", "Requested functionality not available yet");
                    } else {
                        new ReportForm(mineInfo, cardStyle, cardImage, "MachineHealthForm", (String) cutterRow[0], (String) cutterRow[1], (String) cutterRow[11], factoryRow, HealthSession.atDate, HealthSession.atTime, HealthSession.useCurrent);
                    }
                }
            });
            containerCutter.s(butCutter);
        }
        if (((String) cutterRow[10]).equalsIgnoreCase("Green")) {
            containerCutter.a_("ContainerWhite");
        } else {
            containerCutter.a_("ContainerRed");
        }

        containerIndicators3.r(containerGather);
        containerIndicators3.r(containerCutter);

        containerMine.r(containerIndicators3);

        containerMain.r(containerMine);

        q buttonPanel = new q(new com.codename1.r.e.b(2));
        g_2 butRefresh = new g_2("Refresh");
        butRefresh.a(new com.codename1.r.b.b() {
            public void a(com.codename1.r.b.a_2 evt) {
                // refreshTimer is static, so this cancels whichever timer was started last, even
                // if another instance started it.
                refreshTimer.cancel();
                refreshTimer = null;
                // The lock covers both the load and the rebuild, and loadHealth(false) does not
                // take it again.
                DbUtil.acquireBackupLock();
                loadHealth(false);
                // Unlike the timed task, this path rebuilds without testing loaded, so after a
                // failed call buildContent uses whatever rows the fields still hold.
                h();
                buildContent();
                J();
                DbUtil.releaseBackupLock();
                // A new timer starts with the same 15-second schedule, so the next automatic
                // reload comes 15 seconds after the tap rather than on the old cadence.
                refreshTimer = new Timer();
                refreshTimer.schedule(new TimerTask() {
                    public void run() {
                        t.c().a(new Runnable() {
                            public void run() {
                                // Same body as the task started in the constructor: reload while
                                // this form is current, create a MachineListForm when nothing
                                // loaded, and cancel itself otherwise.
                                if (AppBase.getCurrentForm() == MachineHealthForm.this) {
                                    DbUtil.acquireBackupLock();
                                    loadHealth(false);
                                    if (loaded) {
                                        h();
                                        buildContent();
                                        J();
                                        DbUtil.releaseBackupLock();
                                    } else {
                                        DbUtil.releaseBackupLock();
                                        new MachineListForm(factoryRow, cardStyle, cardImage);
                                    }
                                } else {
                                    cancel();
                                }
                            }
                        });
                    }
                }, 15000, 15000);
            }
        });
        buttonPanel.r(butRefresh);

        b("Center", containerMain);
        b("South", buttonPanel);
    }

    @Override
    public void goBack() {
        // Going back creates a MachineListForm from the values this form was given. The refresh
        // timer is left alone here, and its task cancels itself on the first tick after another
        // form becomes current.
        new MachineListForm(factoryRow, cardStyle, cardImage);
    }
}
