/*
 * Sends one named command with parameters to the server and returns the rows parsed from the
 * reply. execute stores command and params, builds the URL with buildUrl, registers a
 * ResponseHandler, passes the request on, then starts a TimeoutWatcher that loops while pending is
 * true. pending is the shared state: a(InputStream) clears it after parsing, and onComplete,
 * onTimeout and onError clear it too. After execute, status is 1 for success, 2 for an error or
 * timeout, or 3 for an incomplete request or missing server config. uploadFile posts a file
 * through a separate request object.
 */
package app.remote;

import app.settings.AppSettings;
import app.core.AppBase;
import app.database.DbUtil;
import app.ui.Dialogs;
import app.io.CharSequenceReader;

import com.codename1.i.f;
import com.codename1.i.j;
import com.codename1.i.m;
import com.codename1.i.p;
import com.codename1.i.q;
import com.codename1.i.r;
import com.codename1.i.w;
import com.codename1.r.s;
import com.codename1.r.t;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.a.a.l;

public class WebServiceRequest extends f implements RequestListener {

    /**
     * Kept as a field because the anonymous response callback in uploadFile must assign it, and a
     * local variable could not be assigned from there.
     */
    private boolean uploadSucceeded;
    private String command;
    private boolean sendParamsAsBody = false;
    private String errorPrefix = null;
    /**
     * True from construction until a reply is parsed or a callback ends the request. isBusy
     * returns it, so the TimeoutWatcher keeps polling while it holds.
     */
    protected boolean pending;
    /**
     * Null both when nothing was received and when the reply held no rows, since a(InputStream)
     * turns an empty list into null.
     */
    protected List<Map<String, Object>> results;
    /**
     * 0 means no outcome yet; the callbacks and the end of execute set 1, 2 or 3.
     */
    private int status;
    private s loadingDialog;
    private ResponseHandler responseHandler;
    private TimeoutWatcher timeoutWatcher;
    private boolean silent;
    /**
     * Static, so all instances share it; the constructor fills it from r.e() only while it is
     * still null.
     */
    private static r networkManager;

    private Map<String, Object> params;

    /**
     * pending starts true, so isBusy reports busy even before execute runs.
     */
    protected WebServiceRequest(boolean silent) {
        a("SOAPAction", " ");
        c("text/xml;charset=UTF-8");
        a(true);
        pending = true;
        status = 0;
        if (networkManager == null) {
            networkManager = r.e();
        }
        this.silent = silent;
        c(true);
    }

    public static WebServiceRequest createDefault() {
        return new WebServiceRequest(false);
    }

    public static WebServiceRequest create(boolean silent) {
        return new WebServiceRequest(silent);
    }

    protected String buildUrl() {
        StringBuilder url = new StringBuilder();
        url.append(AppBase.getProtocol());
        url.append("://");
        url.append(AppBase.getServerHost());
        url.append(":");
        url.append(AppBase.getServerPort());
        url.append("/");
        url.append(AppBase.getServiceName());
        url.append("/");
        url.append(AppBase.getServicePath());
        url.append("/");

        // In debug mode the command becomes the page name. Otherwise the fixed executeAppCMD page
        // receives it as the CMD query field.
        if (AppBase.isDebugMode()) {
            url.append(this.command);
        } else {
            url.append("executeAppCMD");
        }

        url.append(".xhtml");

        // When parameters go in the body, the URL stops at .xhtml and a(OutputStream) writes the
        // same fields instead.
        if (!sendParamsAsBody) {
            boolean queryStarted = false;
            if (!AppBase.isDebugMode()) {
                url.append("?");
                url.append("CMD");
                url.append("=");
                url.append(command);
                url.append("&");
                queryStarted = true;
            }

            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // queryStarted ensures that exactly one ? comes before the first field,
                    // whatever the mode and params hold.
                    if (!queryStarted) {
                        url.append("?");
                        queryStarted = true;
                    }
                    url.append(entry.getKey());
                    url.append("=");
                    // Only values pass through w.a, and a null value becomes an empty string. Keys
                    // and the command are appended as given.
                    url.append(w.a(entry.getValue() == null ? "" : entry.getValue().toString()));
                    url.append("&");
                }
            }
            if (!queryStarted) {
                url.append("?");
            }
            // The identity fields always come last, so each trailing & written above is followed
            // by one of them and no stray separator remains.
            url.append("userId");
            url.append("=");

            url.append(w.a(AppSettings.getUserName() == null ? "" : AppSettings.getUserName()));
            url.append("&");

            url.append("compId");
            url.append("=");

            url.append(w.a(AppBase.getCompanyId() == null ? "" : AppBase.getCompanyId()));
            url.append("&");

            url.append("sessionId");
            url.append("=");

            url.append(w.a(AppSettings.getAuthToken() == null ? "" : AppSettings.getAuthToken()));

        }

        return url.toString();
    }

    @Override
    public void onComplete() {
        // A request still pending here has not had its reply cleared by a(InputStream), so it is
        // logged as not completed and given status 3.
        if (this.pending) {
            AppBase.saveLogEntry(0, "WS Request: " + this.command, "Request did not complete.");
            this.status = 3;
            AppBase.setConnectionStatus(2);
        } else {
            this.status = 1;
            AppBase.setConnectionStatus(0);
        }

        if (loadingDialog != null) {
            loadingDialog.co();
        }

        // Clearing pending ends the TimeoutWatcher loop on its next poll. The two networkManager
        // calls with responseHandler repeat in onTimeout and onError and pair with the a and c
        // calls made in execute.
        this.pending = false;
        networkManager.b(this.responseHandler);
        networkManager.d(this.responseHandler);
    }

    @Override
    public void onTimeout() {
        // Called by TimeoutWatcher. It sets the same status 2 and connection status 2 as onError,
        // then runs the same teardown as onComplete.
        AppBase.saveLogEntry(0, "WS Request: " + this.command, "Request Timed Out while waiting for a response.");
        this.status = 2;
        AppBase.setConnectionStatus(2);
        p();
        if (loadingDialog != null) {
            loadingDialog.co();
        }

        this.pending = false;
        networkManager.b(this.responseHandler);
        networkManager.d(this.responseHandler);
    }

    @Override
    public void onError(String msg) {
        // Reached from ResponseHandler, from the error overrides below and from parseResponse. An
        // empty message is logged with a fixed text instead.
        AppBase.saveLogEntry(0, "WS Request: " + this.command, DbUtil.isEmpty(msg) ? "WS REquest failed" : msg);
        this.status = 2;
        AppBase.setConnectionStatus(2);
        p();
        if (loadingDialog != null) {
            loadingDialog.co();
        }

        this.pending = false;
        networkManager.b(this.responseHandler);
        networkManager.d(this.responseHandler);
    }

    @Override
    public boolean isBusy() {
        return this.pending;
    }

    /**
     * Shortcut: parameters go in the URL, with the normal timeout and no error prefix.
     */
    public List<Map<String, Object>> execute(String command, Map<String, Object> parameters) {
        return execute(command, false, false, parameters, null);
    }

    /**
     * Same as above, but lets the caller send parameters in the body.
     */
    public List<Map<String, Object>> execute(String command, boolean sendParamsAsBody, Map<String, Object> parameters) {
        return execute(command, sendParamsAsBody, false, parameters, null);
    }

    /**
     * Returns results, which can be null after both failure and an empty reply, so callers need
     * getStatus to tell them apart.
     */
    public List<Map<String, Object>> execute(String command, boolean sendParamsAsBody, boolean longTimeout, Map<String, Object> parameters, String errorPrefix) {

        // Config is loaded only when it is neither loaded nor loading. If another load is already
        // running, the request goes ahead without waiting for it.
        if (!AppBase.isServerConfigLoaded() && !AppBase.isServerConfigLoading()) {
            if (!silent) {
                loadingDialog = new com.codename1.f.a_2().c_();
            }
            AppBase.loadServerConfig();

            if (!silent) {
                loadingDialog.co();
            }

            // A failed load sets status 3 and returns before any request is sent or any handler is
            // registered.
            if (!AppBase.isServerConfigLoaded()) {
                this.status = 3;
                if (!silent)
                    Dialogs.showMessage("Properties", "Failed to read the properties file. Please check your device connectivity.");
                return results;
            }
        }

        // Must be assigned before buildUrl and a(sendParamsAsBody), because buildUrl reads
        // command, params and sendParamsAsBody.
        this.command = command;
        this.params = parameters;
        this.sendParamsAsBody = sendParamsAsBody;
        this.errorPrefix = errorPrefix;
        a(sendParamsAsBody);
        e(buildUrl());

        // loadingDialog is created only when not silent, which is why every later co() call checks
        // it for null.
        if (!silent) {
            loadingDialog = new com.codename1.f.a_2().c_();
        }

        // A fresh handler and watcher are made for each call. The handler acts only on events
        // whose owner is this request.
        this.responseHandler = new ResponseHandler(this);
        this.timeoutWatcher = new TimeoutWatcher(this, longTimeout);

        r nm = r.e();
        nm.a(this.responseHandler);
        nm.c(this.responseHandler);
        nm.b(this);

        // When t.c().g() is true, the watcher is handed to t.c().e. Otherwise run() loops on this
        // thread, polling every 25 ms until pending clears or the limit passes.
        if (t.c().g()) {
            t.c().e(this.timeoutWatcher);
        } else {
            this.timeoutWatcher.run();
        }

        // Status still 0 means no callback decided the outcome. A request still pending then
        // counts as incomplete (3), otherwise as success (1).
        if (this.status == 0) {
            if (this.pending) {
                this.status = 3;
            } else {
                this.status = 1;
            }
        }

        return results;
    }

    @Override
    protected void a(InputStream stream) throws IOException {
        String response = w.a(stream);
        if (!DbUtil.isEmpty(response)) {
            results = parseResponse(response);
        }

        // An empty row list is reported as null, the same as no reply at all.
        if (results == null || results.isEmpty()) {
            results = null;
        }

        this.pending = false;
    }

    /**
     * Returns the status of the request.
     *
     * @return 0 is pending, 1 success, 2 error, 3 error
     */
    public int getStatus() {
        return status;
    }

    @Override
    protected void a(int code, String message) {
        onError(message);
        super.a(code, message);
    }

    @Override
    protected void a(Exception e) {
        onError(e.getMessage());
        super.a(e);
    } 

    @Override
    protected void a(IOException e) {
        onError(e.getMessage());
        super.a(e);
    }

    @Override
    protected void a(RuntimeException e) {
        onError(e.getMessage());
        super.a(e);
    } 

    /**
     * The outer document holds a "response" string that is parsed a second time. Its "root" entry,
     * when present, is the row list; otherwise the whole inner map is one row. A "messages" list
     * is logged under errorPrefix. On any exception the request fails through onError, and whatever
     * ret holds at that point is returned.
     */
    private List<Map<String, Object>> parseResponse(String respStr)   {
        m parser = null;
        List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();

        if (!DbUtil.isEmpty(respStr)) {
            try {
                parser = new m();
                Map<String, Object> parsedRespObj = parser.a(new CharSequenceReader(respStr));
                // A non-string value under response fails this cast and goes to the catch as a
                // request error.
                String svcResponseStr = (String) parsedRespObj.get("response");
                if (!DbUtil.isEmpty(svcResponseStr)) {
                    Map<String, Object> svcRespObj = parser.a(new CharSequenceReader(svcResponseStr));
                    if (svcRespObj.containsKey("root")) {
                        // Unchecked cast: "root" must hold a list of maps, or the cast fails into
                        // the catch, which reports the request as failed.
                        ret = (List<Map<String, Object>>) svcRespObj.get("root");
                    }   else   {
                        ret.add(svcRespObj);
                    }
                }
                // messages is read from the outer document, so it is logged even when response is
                // empty or has no root.
                if (parsedRespObj.containsKey("messages")) {
                    List<String> msgs = (List<String>) parsedRespObj.get("messages");
                    AppBase.saveLogEntries(0, errorPrefix, msgs);
                }
            } catch (Exception e) {
                onError(e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Returns true without sending anything when storage.d(fileURI) is false. Otherwise it reads
     * the file through l into a byte array and posts it with module and fileName to
     * newUploadFile.xhtml. It returns uploadSucceeded as it stands once r.e().a(req) has returned.
     */
    public boolean uploadFile(final String fileURI, final String dir, final String fileName) {

        // Reset on every call; on the sending path only the response callback can set it to true.
        uploadSucceeded = false;
        final j storage = j.a();
        if (storage.d(fileURI)) {
            InputStream fis = null;
            ByteArrayOutputStream bos = null;
            l base64 = null;
            try {
                fis = storage.h(fileURI);

                bos = new ByteArrayOutputStream();

                base64 = new l(bos);
                base64.a(new net.a.a.j("0"));

                // The file is copied in chunks of up to 13000 bytes until read returns -1 at end
                // of stream.
                byte[] buffer = new byte[13000];
                int read = 0;
                while ((read = fis.read(buffer, 0, buffer.length)) != -1) {
                    base64.write(buffer, 0, read);
                }
                base64.c();
                base64.flush();
                byte[] rawData = bos.toByteArray();

                p req = new p();
                req.e(AppBase.getProtocol() + "://" + AppBase.getServerHost() + ":" + AppBase.getServerPort()
                        + "/" + AppBase.getServiceName() + "/" + AppBase.getServicePath() + "/newUploadFile.xhtml");

                req.a("fileUpload", rawData, "image/jpeg");
                req.c("module", dir);
                req.c("fileName", fileName);

                req.c(true);
                // The cast applies to the setting before the multiplication, so a setting of 30000
                // gives 210000.
                req.b((int) AppSettings.getRequestTimeout() * 7);
                req.a(new com.codename1.r.b.b<q>() {

                    @Override
                    public void a(q response) {
                        // A null body becomes an empty string. Any reply containing Success counts
                        // as success, and only then is storage.c(fileURI) called.
                        byte[] data = response.a().b();
                        String responseText = new String(data == null ? new byte[0] : data);
                        responseText = DbUtil.isEmpty(responseText) ? "" : responseText;
                        uploadSucceeded = responseText.indexOf("Success") != -1;
                        if (uploadSucceeded) {
                            storage.c(fileURI);
                        }
                    }
                });
                r.e().a(req);
            } catch (IOException ioe) {
                // the upload is reported as not succeeded
            } finally {
                // Each stream is closed in its own try and close failures are ignored, so one
                // failing close does not skip the others.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ioe) {
                    }
                }
                if (base64 != null) {
                    try {
                        base64.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        } else {
            uploadSucceeded = true;
        }

        return uploadSucceeded;
    }

    @Override
    protected void a(OutputStream stream) throws IOException {
        // Writes nothing unless sendParamsAsBody is set. Then it writes the fields buildUrl would
        // have put in the query, joined by & with no leading ?. For example, debug mode with no
        // params gives userId=u&compId=c&sessionId=s.
        if (this.sendParamsAsBody)   {
            StringBuilder params_sb = new StringBuilder();
            boolean params_exist = false;
            if (!AppBase.isDebugMode()) {
                params_sb.append("CMD").append("=").append(this.command);
                params_exist = true;
            }

            if (this.params != null && !this.params.isEmpty())  {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // params_exist places & between fields but never before the first one.
                    if (params_exist) {
                        params_sb.append("&");
                    }
                    params_sb.append(entry.getKey()).append("=").append(w.a(entry.getValue() == null ? "" : entry.getValue().toString()));
                    params_exist = true;
                }
            }
            // One & is needed before userId only when some field came first, so in debug mode with
            // no params the body starts with userId.
            if (params_exist) {
                params_sb.append("&");
            }
            params_sb.append("userId")
                .append("=")
                .append(w.a(AppSettings.getUserName() == null ? "" : AppSettings.getUserName()))
                .append("&")
                .append("compId")
                .append("=")
                .append(w.a(AppBase.getCompanyId() == null ? "" : AppBase.getCompanyId()))
                .append("&")
                .append("sessionId")
                .append("=")
                .append(w.a(AppSettings.getAuthToken() == null ? "" : AppSettings.getAuthToken()));

            // When o() is true the bytes go straight to the stream. Otherwise they go through a
            // UTF-8 writer that is flushed but not closed, so the stream stays open here.
            if (o()) {
                stream.write(params_sb.toString().getBytes("UTF-8"));
                stream.flush();
            } else {
                OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
                writer.write(params_sb.toString());
                writer.flush();
            }
        }
    }
}
