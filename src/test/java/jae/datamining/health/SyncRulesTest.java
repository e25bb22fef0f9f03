/*
 * Runs sync and request rules against a local HTTP server, started once before all tests, that
 * AppBase is pointed at. The server answers by the query's first value: rows gets a two-row
 * envelope with messages, fail gets status 500, slow waits two seconds and anything else gets one
 * row. The tests check when syncDown and syncUp record their times, the status a request ends
 * with, and how the response envelope is unpacked and its messages shown.
 */
package jae.datamining.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.AppBase;
import app.data.table.PropertiesTable;
import app.database.QueryBuilder;
import app.db.query.StatementType;
import app.remote.WebServiceRequest;
import app.settings.AppSettings;

import com.codename1.r.i_2;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules under sync status and Force Sync: when a sync pass runs, a request's status, the response envelope. */
class SyncRulesTest extends AppDriver {

    static HttpServer server;

    @BeforeAll
    static void localServer() throws Exception {
        AppDriver.startAtLogin();
        // Port 0 lets the system pick a free port, which is read back below through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", ex -> {
            // Splitting on = and & makes index 1 the first parameter's value; for example
            // a=rows&b=2 gives rows.
            String command = ex.getRequestURI().getQuery().split("[=&]")[1];
            // The response field is itself a JSON string holding an array or an object, so its
            // quotes are escaped twice.
            String body = command.equals("rows") ? "{\"response\": \"[{\\\"wc\\\": \\\"W1\\\"}, {\\\"wc\\\": \\\"W2\\\"}]\","
                    + " \"messages\": [\"Pump offline\", \"Fan late\"]}" : "{\"response\": \"{\\\"wc\\\": \\\"W1\\\"}\"}";
            try {
                Thread.sleep(command.equals("slow") ? 2000 : 0);
            } catch (InterruptedException e) {
            }
            // A length of 0 makes the body chunked, so it can be written after the headers without
            // its size being known.
            ex.sendResponseHeaders(command.equals("fail") ? 500 : 200, 0);
            ex.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        // A cached pool lets a slow answer run alongside others instead of holding up the server's
        // default single dispatch thread.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        AppBase.setServerHost("127.0.0.1");
        AppBase.setServerPort(String.valueOf(server.getAddress().getPort()));
    }

    @AfterAll
    static void stopLocalServer() {
        server.stop(0);
    }

    @Test
    void syncPassesRunWithASyncModeAndActiveTimersOrForce() {
        // Without force and with no timers started, neither pass records a time.
        AppBase.syncDown(false);
        AppBase.syncUp(false);
        assertNull(AppBase.getLastSync());
        assertNull(AppBase.getLastActivity());
        // Forcing both passes sets the last sync and last activity times.
        AppBase.syncDown(true);
        AppBase.syncUp(true);
        assertNotNull(AppBase.getLastSync());
        assertNotNull(AppBase.getLastActivity());

        AppBase.setLastSync(null);
        AppBase.setLastActivity(null);
        // Sync mode 0 stops even forced passes, so both times stay null after the reset above.
        AppBase.setSyncMode(0);
        AppBase.syncDown(true);
        AppBase.syncUp(true);
        assertNull(AppBase.getLastSync());
        assertNull(AppBase.getLastActivity());

        AppBase.setSyncMode(3); // timers active, none scheduled
        // Once startSyncTimers has run under mode 3, unforced passes do record times.
        AppBase.startSyncTimers(true);
        AppBase.syncDown(false);
        AppBase.syncUp(false);
        assertNotNull(AppBase.getLastSync());
        assertNotNull(AppBase.getLastActivity());
    }

    @Test
    void statusAfterACompletedAFailedAndATimedOutRequest() throws Throwable {
        WebServiceRequest request = WebServiceRequest.create(true);
        request.execute("row", null);
        // Status 1 follows a completed request, and status 2 follows the server's 500.
        assertEquals(1, request.getStatus());
        request = WebServiceRequest.create(true);
        request.execute("fail", null);
        assertEquals(2, request.getStatus());

        PropertiesTable settings = (PropertiesTable) AppBase.getDatabase().findOne(
                new QueryBuilder(StatementType.SELECT, PropertiesTable.class), PropertiesTable.class);
        // Lowering the stored wsTimeOut to 300 and reloading the settings makes the two-second
        // slow answer end with status 2, like a failure.
        settings.wsTimeOut.value = 300;
        AppBase.getDatabase().save(settings);
        AppSettings.loadSettings();
        request = WebServiceRequest.create(true);
        request.execute("slow", null);
        assertEquals(2, request.getStatus());
        // a second failure in a row: the app, which needs the network, says it closes
        assertTrue(AppDriver.closeMessages().toString().contains("The app will now close."));
    }

    @Test
    void envelopeGivesRowsOrOneRowAndItsMessagesAreLogged() throws Exception {
        // The response string's array is unpacked into one map per element. The last argument,
        // Mine, shows up later among the messages alongside the envelope's own.
        List<Map<String, Object>> rows = WebServiceRequest.create(true).execute("rows", false, false, null, "Mine");
        assertEquals(Arrays.asList("W1", "W2"), Arrays.asList(rows.get(0).get("wc"), rows.get(1).get("wc")));
        // An object under response becomes a one-element list.
        rows = WebServiceRequest.create(true).execute("row", null);
        assertEquals(1, rows.size());
        assertEquals("W1", rows.get(0).get("wc"));

        // showMessages runs on the Swing event thread, and invokeAndWait returns only after it has
        // finished, so the texts read next include what it displayed.
        SwingUtilities.invokeAndWait(AppBase::showMessages);
        List<String> shown = AppDriver.texts(i_2.b().swing());
        assertTrue(shown.containsAll(Arrays.asList("Mine", "Pump offline", "Fan late")), shown.toString());
    }
}
