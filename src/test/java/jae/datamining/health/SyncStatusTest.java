/*
 * Logs in, then uses the status button's dialog while the backend runs and after it stops. While
 * running, the status is online with nothing awaiting and no messages, and a backup upload yields
 * a zip holding the database entry. After the stop, the refreshes and the backup fail, the status
 * shows Offline, and the logged request messages are listed newest first.
 */
package jae.datamining.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/** The status button's dialog, its messages and the backup, with the server up and stopped. */
class SyncStatusTest extends AppDriver {

    @Test
    void statusMessagesAndBackupOnlineThenOffline() throws Exception {
        AppDriver.logIn("ann.miner@acme.example", "acme-pass-1");
        AppDriver.pressStatus();
        List<String> status = AppDriver.texts();
        assertTrue(status.contains("Online") && !status.contains("Awaiting Download") && !status.contains("Awaiting Upload"));
        AppDriver.press("View Messages");
        assertTrue(AppDriver.texts().contains("You have no new messages"));
        AppDriver.closeMessages();

        AppDriver.pressStatus();
        AppDriver.press("Backup Data");
        assertEquals(Collections.singletonList("Your data has been backed up."), AppDriver.closeMessages());
        // The uploaded file is opened as a zip, and try-with-resources closes it even when the
        // entry assert fails.
        try (ZipFile backup = new ZipFile(AppDriver.backend.lastUpload().toFile())) {
            assertNotNull(backup.getEntry("JAEHealth_emc_db_file"));
        }

        AppDriver.stopBackend();
        AppDriver.press("Refresh");
        AppDriver.closeMessages();
        // The one-second pause between the two refreshes makes their first texts differ, so the
        // newest-first order can be checked.
        Thread.sleep(1000);
        AppDriver.press("Refresh");
        AppDriver.closeMessages();
        AppDriver.pressStatus();
        AppDriver.press("Backup Data");
        assertEquals(Collections.singletonList("Failed to upload your backup. Please try again later."),
                AppDriver.closeMessages());
        AppDriver.pressStatus();
        assertTrue(AppDriver.texts().contains("Offline"));
        AppDriver.press("View Messages");
        List<String> messages = AppDriver.texts();
        // Each logged entry takes three texts with the request name second. The two failed
        // refreshes therefore show at 1 and 4, and their first texts at 0 and 3 compare newest
        // first.
        assertEquals("WS Request: getFactories", messages.get(1));
        assertEquals("WS Request: getFactories", messages.get(4));
        assertTrue(messages.get(0).compareTo(messages.get(3)) > 0, "newest first: " + messages);
    }
}
