package jae.datamining.health;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.database.DbUtil;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Force Sync in the side menu of a home built while the sync timers run moves the status times. */
class ForceSyncTest extends AppDriver {

    @Test
    void forceSyncMovesTheDownloadAndUploadTimes() throws Exception {
        AppDriver.logIn("ann.miner@acme.example", "acme-pass-1");
        AppDriver.press("Home");
        AppDriver.waitFor(HomeForm.class);
        Date now = new Date();
        String pressed = DbUtil.formatDate(now) + " " + DbUtil.formatTime(now);
        AppDriver.press("Force Sync");
        AppDriver.pressStatus();
        List<String> status = AppDriver.texts();
        for (String times : new String[] {"Download", "Upload"}) {
            int at = status.indexOf(times);
            assertTrue((status.get(at + 1) + " " + status.get(at + 2)).compareTo(pressed) >= 0, times + ": " + status);
        }
    }
}
