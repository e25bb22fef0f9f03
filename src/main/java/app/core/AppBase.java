/*
 * Holds the app's global state in static fields and drives startup, the choice of first form,
 * logout and background data sync. startApp runs first: it calls the subclass's configure, loads
 * the theme resources, registers the table classes and rebuilds the storage folders when no marker
 * exists for the current app version. It then opens the database and reads the saved connection
 * details. showCurrentForm either re-shows a stored form and resumes syncing, or picks the splash,
 * onboarding, first-run, home or login form. syncDown and syncUp wrap the database session calls
 * behind running flags that the timers, forceSync and isSyncInProgress all share, and a syncMode
 * of 0 turns all of that off.
 */
package app.core;

import app.settings.AppSettings;
import app.billing.SubscriptionManager;
import app.entity.ConnectionDetails;
import app.entity.Messages;
import app.entity.PermissionRequests;
import app.entity.Receipt;
import app.data.table.AbstractTable;
import app.data.table.GeneratorTable;
import app.data.table.PropertiesTable;
import app.data.table.StoredPasswordsTable;
import app.database.DatabaseHelper;
import app.database.DbUtil;
import app.database.QueryBuilder;
import app.db.exception.DataException;
import app.db.exception.WrappedDataException;
import app.db.query.SortDirection;
import app.db.query.StatementType;
import app.remote.WebServiceRequest;
import app.ui.Dialogs;

import com.codename1.i.w;
import com.codename1.r.ab;
import com.codename1.r.av;
import com.codename1.r.g.j;
import com.codename1.r.i_2;
import com.codename1.r.k.d;
import com.codename1.r.q;
import com.codename1.r.s;
import com.codename1.r.t;
import com.codename1.r.y;
import com.codename1.s.g;
import com.codename1.s.l;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AppBase {

    /**
     * Set only while syncUp is inside database.endSession; with localSyncRunning it makes
     * isSyncInProgress true, which is what timer ticks check before doing any work.
     */
    private static boolean remoteSyncRunning;
    private static DatabaseHelper database;
    private static String connectionKey;
    private static String serverHost;
    private static String serverPort;
    private static String secureServerHost;
    private static String secureServerPort;
    private static String serviceName;
    private static String servicePath;
    private static String companyId;
    private static d themeResources;
    private static y currentForm;
    private static String selectedLocale;
    /**
     * Last value passed to setConnectionStatus; 0, 1 and 2 select the green, yellow and red icon,
     * and a second 2 in a row may end with the no-connection dialog.
     */
    private static int connectionStatus;
    private static ab statusIcon;
    private static Date lastSync;
    private static Date lastActivity;
    /**
     * True between startBackgroundTask and stopBackgroundTask; while set, showCurrentForm takes
     * the backup lock instead of starting the sync timers.
     */
    private static boolean backgroundRunning;
    private static s backgroundTask;
    private static Class loginForm;
    private static Class registerForm;
    private static Class homeForm;
    private static Class splashForm;
    private static Class firstRunForm;
    private static Class onboardingForm;
    private static boolean skipOnboarding;
    private static boolean startAtHome;
    private static SectionProvider menuProvider;
    /**
     * 0 turns sync off entirely, 1 runs syncDown then syncUp on one timer, 2 runs them on two
     * separate timers; any other value sets timersActive in startSyncTimers but schedules nothing.
     */
    private static int syncMode;
    private static Timer syncTimer;
    private static Timer remoteSyncTimer;
    /**
     * Lets unforced syncDown and syncUp calls run; set by startSyncTimers, cleared by
     * stopSyncTimers and reported by isSyncEnabled.
     */
    private static boolean timersActive;
    private static boolean localSyncRunning;
    private static String themeFolder = "theme";
    private static boolean cacheEnabled = true;
    private static boolean clearOnLogout = true;
    private static boolean networkRequired = true;
    /**
     * Table classes handed to database.createTables in initDatabase; startApp appends the seven
     * entries before the database is opened.
     */
    private static final List<Class<? extends AbstractTable>> dbEntityClasses = new ArrayList<Class<? extends AbstractTable>>();
    private static boolean serverConfigLoaded = false;
    private static boolean serverConfigLoading = false;
    /**
     * Chooses which host and port pair getServerHost, getServerPort and their setters read and
     * write.
     */
    private static boolean useSecureServer = false;
    private static String protocol = "http";
    private static boolean debugMode = false;

    /**
     * configure runs first, so anything it assigns through the static setters, such as the
     * database or sync mode, is already in place before the version check, initDatabase and
     * loadConnectionDetails read it.
     */
    protected void startApp(Object context) {
        configure();
        //Load the theme resources
        themeResources = j.f("/" + themeFolder);

        //Build the required list of tables for the database
        dbEntityClasses.add(GeneratorTable.class);
        dbEntityClasses.add(Receipt.class);
        dbEntityClasses.add(PropertiesTable.class);
        dbEntityClasses.add(StoredPasswordsTable.class);
        dbEntityClasses.add(Messages.class);
        dbEntityClasses.add(ConnectionDetails.class);
        dbEntityClasses.add(PermissionRequests.class);

        //Ensure we have clean directories if this is a new version
        if (!isVersionRecorded()) {
            //Ensure no database leftovers
            if (database != null && database.getDatabase() != null) {
                // Closing the open database first lets clearOfflineData remove its file below; the
                // version check looks for a Version_ marker under the backup folder named after
                // the current AppVersion, so each new version string triggers one wipe and
                // rebuild.
                database.getDatabase().close();
            }

            //Clear out the caches
            clearOfflineData();

            //Recreate the cache directories
            ensureCacheDirs();

            //Record the version that the directories were created for
            recordAppVersion();
        }

        //Initialise the database
        initDatabase();

        //Load the connection details
        loadConnectionDetails();

        t.c().k(10);
    }

    /**
     * With a form already stored by refreshForm or setCurrentForm it re-shows that form and
     * resumes sync when no login form is configured or the login is remembered. With none stored
     * it loads the settings and builds the first form: splash if configured, else the home path
     * when startAtHome is on and a login is remembered, else the login form.
     */
    protected void showCurrentForm() {
        //Ensure the current form is shown
        if (currentForm != null) {
            currentForm.cm();
            //Resume syncing if the user is logged in
            if (getLoginForm() == null || AppSettings.isRememberLogin()) {
                // In the background the timers stay off and only the backup lock is taken.
                if (backgroundRunning) {
                    //Acquire the backup lock while running in the background
                    DbUtil.acquireBackupLock();
                } else {
                    //Start the synch timers
                    startSyncTimers(true);
                }
            }
        } else {
            //Load the settings from the database file
            AppSettings.loadSettings();

            //Show the splash form if one is configured
            if (getSplashForm() != null) {
                //Build a new instance of the splash form
                try {
                    // The instance is not kept or shown here; newInstance needs a public
                    // no-argument constructor, and anything it throws ends in the message below.
                    getSplashForm().newInstance();
                } catch (Exception ex) {
                    Dialogs.showMessage("Splash Screen", "Failed to build form: " + ex.getMessage());
                }
            } else if (isStartAtHome() && AppSettings.isRememberLogin()) {
                if (database != null) {
                    database.onClosed();
                }
                //Start the synch timers
                startSyncTimers(true);
                //Build a new instance of the home form
                try {
                    // Order of choice: onboarding unless skipped, then first-run when there is no
                    // subscription, otherwise home.
                    if (getOnboardingForm() != null && !isSkipOnboarding()) {
                        getOnboardingForm().newInstance();
                    } else {
                        if (getFirstRunForm() != null && !SubscriptionManager.hasSubscription()) {
                            // Dropping the remembered login and saving it means the next launch
                            // without a splash form goes to the login form instead of home.
                            AppSettings.setRememberLogin(false);
                            AppSettings.refreshSettings();
                            getFirstRunForm().newInstance();
                        } else {
                            getHomeForm().newInstance();
                        }
                    }
                } catch (Exception ex) {
                    Dialogs.showMessage("Home Screen", "Failed to build form: " + ex.getMessage());
                }
            } else {
                try {
                    // Reached when startAtHome is off or no login is remembered; a null login form
                    // makes this call throw, and the catch turns that into a message.
                    getLoginForm().newInstance();
                } catch (Exception ex) {
                    Dialogs.showMessage("Login", "Failed to build form: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Stores the form now on screen so a later showCurrentForm re-shows it instead of rebuilding a
     * first form; when that form is an s, co() is called on it and the current form is read again
     * before being kept. Sync timers stop until showCurrentForm restarts them.
     */
    public void refreshForm() {
        currentForm = i_2.b();
        if (currentForm instanceof s) {
            ((s)currentForm).co();
            currentForm = i_2.b();
        }

        //Stop the sync timers
        stopSyncTimers();
    }

    /**
     * Subclass hook called at the very start of startApp, before any other setup step.
     */
    public abstract void configure();

    public void onPause() {
    }

    /**
     * Without a database it logs out at once: server call, optional storage reset, subscription
     * and credentials cleared, settings saved, login form built. With a database it acts only when
     * backup is enabled, going through forceSync(true), which calls performLogout after a
     * successful sync; otherwise nothing happens.
     */
    public static void logout() {
        if (database == null) {
            HashMap<String, Object> requestParams = new HashMap<String, Object>();
            WebServiceRequest logoutService = WebServiceRequest.create(true);
            logoutService.execute("APP_LOGOUT", false, requestParams);

            // clearOnLogout defaults to true and is changed through setClearOnLogout; when set,
            // the offline folders are emptied and recreated.
            if (clearOnLogout) {
                clearOfflineData();
                ensureCacheDirs();
                initDatabase();
            }

            //Reset the user's subscription
            SubscriptionManager.reset();
            // Each credential and profile value is nulled in memory; the AppSettings setters
            // ignore these calls when no settings row is loaded.
            AppSettings.setRememberLogin(false);
            AppSettings.setAppUserName(null);
            AppSettings.setAppPassword(null);
            AppSettings.setUserName(null);
            AppSettings.setEmployeeNumber(null);
            AppSettings.setName(null);
            AppSettings.setSurname(null);
            AppSettings.setAuthToken(null);

            //Save the application settings
            AppSettings.refreshSettings();
            try {
                //Build a new instance of the login form if required
                getLoginForm().newInstance();
            } catch (Exception ex) {
                Dialogs.showMessage("Login", "Failed to build form: " + ex.getMessage());
            }
        } else if (database.isBackupEnabled()) {
            forceSync(true);
        }
    }

    /**
     * Reached only from forceSync after a successful sync with logout requested. Timers stop first
     * so no tick syncs while storage is reset, and the backup lock taken by forceSync is released
     * just before the login form is built.
     */
    private static void performLogout() {
        //Stop the sync timers first
        stopSyncTimers();

        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        WebServiceRequest logoutService = WebServiceRequest.create(true);
        logoutService.execute("APP_LOGOUT", false, requestParams);

        database.onOpened();

        if (clearOnLogout) {
            clearOfflineData();
            ensureCacheDirs();
            initDatabase();
        }

        //Reset the user's subscription
        SubscriptionManager.reset();
        AppSettings.setRememberLogin(false);
        AppSettings.setAppUserName(null);
        AppSettings.setAppPassword(null);
        AppSettings.setUserName(null);
        AppSettings.setEmployeeNumber(null);
        AppSettings.setName(null);
        AppSettings.setSurname(null);
        AppSettings.setAuthToken(null);

        //Save the application settings
        AppSettings.refreshSettings();
        try {
            //Release the backup lock
            DbUtil.releaseBackupLock();
            //Build a new instance of the login form if requried
            getLoginForm().newInstance();
        } catch (Exception ex) {
            Dialogs.showMessage("Login", "Failed to build form: " + ex.getMessage());
        }
    }

    /**
     * Runs database.beginSession once when sync is on, the timers are active or force is set, and
     * no syncDown is already running; otherwise it returns true without doing anything. Example:
     * with syncMode 2 and timers stopped, syncDown(false) returns true untouched while
     * syncDown(true) still runs the session.
     */
    public static synchronized boolean syncDown(boolean force) {
        boolean success = true;
        if (syncMode != 0 && (timersActive || force) && !localSyncRunning) {
            localSyncRunning = true;
            // Both sync methods are synchronized on the class, so they never run at the same time;
            // the flag exists for isSyncInProgress, which reads it without the lock, and finally
            // resets it even when beginSession throws.
            try {
                success = database.beginSession();
            } finally {
                localSyncRunning = false;
            }
        }
        return success;
    }

    /**
     * Same rules as syncDown but for database.endSession and remoteSyncRunning; returns true when
     * skipped.
     */
    public static synchronized boolean syncUp(boolean force) {
        boolean success = true;
        if (syncMode != 0 && (timersActive || force) && !remoteSyncRunning) {
            remoteSyncRunning = true;
            try {
                success = database.endSession();
            } finally {
                remoteSyncRunning = false;
            }
        }
        return success;
    }

    /**
     * Each timer is created only when its field is null, so repeated calls keep a single schedule
     * per timer; every task first fires after 10 ms and then every 5000 ms.
     */
    public static void startSyncTimers(boolean activate) {
        if (syncMode != 0) {
            timersActive = true;

            if (syncMode == 1) {
                //Local and remote sync run one after the other every 5 seconds
                if (syncTimer == null) {
                    syncTimer = new Timer();
                    // java.util.Timer runs its tasks on one thread, one at a time, with the delay
                    // counted from each previous run, so a slow tick delays the next one rather
                    // than overlapping it.
                    syncTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // syncUp runs only when syncDown reported success, so a failed
                            // syncDown skips syncUp until the next tick.
                            if (!isSyncInProgress() && syncDown(false)) {
                                syncUp(false);
                            }
                        }
                    }, 10, 5 * 1000);
                }
            } else if (syncMode == 2) {
                if (syncTimer == null) {
                    syncTimer = new Timer();
                    //Local sync runs every 5 seconds
                    syncTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Skipping while a sync runs keeps this tick from blocking on the
                            // class lock behind the other timer's run.
                            if (!isSyncInProgress()) {
                                syncDown(false);
                            }
                        }
                    }, 10, 5 * 1000);
                }
                // A separate Timer means a separate thread, so syncDown and syncUp ticks can fire
                // together; the class lock serializes them and the isSyncInProgress checks let the
                // later one skip.
                if (remoteSyncTimer == null) {
                    remoteSyncTimer = new Timer();
                    //Remote sync runs every 5 seconds
                    remoteSyncTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!isSyncInProgress()) {
                                syncUp(false);
                            }
                        }
                    }, 10, 5 * 1000);
                }
            }
        }
    }

    /**
     * Cancels and drops both timers so the next startSyncTimers builds fresh ones, since a
     * cancelled java.util.Timer cannot be scheduled again; clearing timersActive also turns
     * unforced syncDown and syncUp into no-ops. Does nothing when syncMode is 0.
     */
    public static void stopSyncTimers() {
        if (syncMode != 0) {
            timersActive = false;
            if (syncTimer != null) {
                syncTimer.cancel();
                syncTimer = null;
            }
            if (remoteSyncTimer != null) {
                remoteSyncTimer.cancel();
                remoteSyncTimer = null;
            }
        }
    }

    /**
     * Stops the timers, holds the backup lock and runs the callback given to g.a, which calls
     * syncDown(true) and, only if that succeeds, syncUp(true); either failure shows the sync error
     * dialog and makes the callback return false. The finally block restarts the timers unless
     * performLogout ran.
     */
    public static boolean forceSync(boolean logout) {
        boolean restartTimers = true;
        try {
            stopSyncTimers();
            DbUtil.acquireBackupLock();
            Boolean synced = g.a("Force Sync").a(new l<Boolean>() {
                @Override
                public Boolean a() {
                    boolean success = true;
                    if (!syncDown(true)) {
                        success = false;
                        //Lock management around sync errors
                        DbUtil.releaseBackupLock();

                        //Show an error if we failed to sync successfully
                        Dialogs.showMessage("Sync", "Failed to sync your data. Please try again later.");
                    } else {
                        if (!syncUp(true)) {
                            success = false;
                            //Lock management around sync errors
                            DbUtil.releaseBackupLock();

                            //Show an error if we failed to sync successfully
                            Dialogs.showMessage("Sync", "Failed to sync your data. Please try again later.");
                        }
                    }
                    return success;
                }
            });
            DbUtil.releaseBackupLock();
            if (synced && logout) {
                performLogout();
                // performLogout has already stopped the timers, so the finally block must not
                // start them again for a user who is now logged out.
                restartTimers = false;
            }
        } finally {
            if (restartTimers) {
                startSyncTimers(true);
            }
            DbUtil.releaseBackupLock();
        }
        return true;
    }

    public static Date getLastSync() {
        return lastSync;
    }

    public static boolean isSyncEnabled() {
        return timersActive;
    }

    public static void setLastSync(Date lastSync) {
        AppBase.lastSync = lastSync;
    }

    public static Date getLastActivity() {
        return lastActivity;
    }

    public static void setLastActivity(Date lastActivity) {
        AppBase.lastActivity = lastActivity;
    }

    /**
     * Any value other than 0, 1 or 2 keeps the previous icon but is still stored as the status.
     */
    public static void setConnectionStatus(int status) {
        switch (status) {
            case 0:
                // The icon is 25x25 on a display at least 1000 wide and 50x50 on a smaller one.
                statusIcon = themeResources.e("GreenDot.png").b(!DbUtil.isSmallDisplay() ? 25 : 50,
                        DbUtil.isSmallDisplay() ? 50 : 25);
                break;
            case 1:
                statusIcon = themeResources.e("YellowDot.png").b(!DbUtil.isSmallDisplay() ? 25 : 50,
                        DbUtil.isSmallDisplay() ? 50 : 25);
                break;
            case 2:
                statusIcon = themeResources.e("RedDot.png").b(!DbUtil.isSmallDisplay() ? 25 : 50,
                        DbUtil.isSmallDisplay() ? 50 : 25);
                // connectionStatus still holds the previous value here because it is assigned only
                // after the switch, so the dialog needs two red statuses in a row and a required
                // network. Example: 1 then 2 only shows the red dot; 2 then 2 shows the dialog.
                if (connectionStatus == 2 && isNetworkRequired()) {
                    //Display an error message
                    Dialogs.showMessage("No Internet Connection", "The app requires a working internet connection to " +
                    "function correctly. The app will now close. Please check your internet connection and try again.");
                    //No connection after 2 checks, close the app
                    t.c().O();
                }
                break;
        }
        connectionStatus = status;
    }

    public static int getConnectionStatus() {
        return connectionStatus;
    }

    public static ab getStatusIcon() {
        return statusIcon;
    }

    public static y getCurrentForm() {
        return currentForm;
    }

    public static void setCurrentForm(y aCurrentForm) {
        currentForm = aCurrentForm;
    }

    public static String getSelectedLocale() {
        return selectedLocale;
    }

    public static void setSelectedLocale(String aSelectedLocale) {
        selectedLocale = aSelectedLocale;
    }

    public static d getThemeResources() {
        return themeResources;
    }

    public static Class getLoginForm() {
        return loginForm;
    }

    public static Class getHomeForm() {
        return homeForm;
    }

    public static void setLoginForm(Class loginFormClass) {
        loginForm = loginFormClass;
    }

    public static void setHomeForm(Class homeFormClass) {
        homeForm = homeFormClass;
    }

    public static boolean isStartAtHome() {
        return startAtHome;
    }

    public static void setStartAtHome(boolean aStartAtHome) {
        startAtHome = aStartAtHome;
    }

    public static SectionProvider getMenuProvider() {
        return menuProvider;
    }

    public static void setMenuProvider(SectionProvider aMenuProvider) {
        menuProvider = aMenuProvider;
    }

    public static DatabaseHelper getDatabase() {
        return database;
    }

    public static void setDatabase(DatabaseHelper aDatabase) {
        database = aDatabase;
    }

    public static int getSyncMode() {
        return syncMode;
    }

    public static void setSyncMode(int aSyncMode) {
        syncMode = aSyncMode;
    }

    public static Class getSplashForm() {
        return splashForm;
    }

    public static void setSplashForm(Class aSplashForm) {
        splashForm = aSplashForm;
    }

    /**
     * Sets backgroundRunning, which makes showCurrentForm take the backup lock instead of starting
     * the sync timers.
     */
    public static void startBackgroundTask() {
        //Start the background task
        backgroundTask = new com.codename1.f.a_2().c_();
        backgroundTask.J();
        backgroundRunning = true;
    }

    /**
     * Clears backgroundRunning even when no task was ever started.
     */
    public static void stopBackgroundTask() {
        //Disable the background task
        if (backgroundTask != null) {
            backgroundTask.co();
            backgroundTask = null;
        }
        backgroundRunning = false;
    }

    public static Class getFirstRunForm() {
        return firstRunForm;
    }

    public static Class getOnboardingForm() {
        return onboardingForm;
    }

    public static boolean isNetworkRequired() {
        return networkRequired;
    }

    public static void setNetworkRequired(boolean networkRequired) {
        AppBase.networkRequired = networkRequired;
    }

    public static Class getRegisterForm() {
        return registerForm;
    }

    public static void setUseSecureServer(boolean useSecureServer) {
        AppBase.useSecureServer = useSecureServer;
    }

    public static String getProtocol() {
        return protocol;
    }

    public static void setProtocol(String protocol) {
        AppBase.protocol = protocol;
    }

    /**
     * Reads the secure pair when useSecureServer is set; setServerHost and setServerPort write to
     * the same side, so useSecureServer must be set before the values are.
     */
    public static String getServerHost() {
        return useSecureServer ? secureServerHost : serverHost;
    }

    public static void setServerHost(String serverHost) {
        if (useSecureServer) {
            secureServerHost = serverHost;
        } else {
            AppBase.serverHost = serverHost;
        }
    }

    public static String getServerPort() {
        return useSecureServer ? secureServerPort : serverPort;
    }

    public static void setServerPort(String serverPort) {
        if (useSecureServer) {
            secureServerPort = serverPort;
        } else {
            AppBase.serverPort = serverPort;
        }
    }

    public static String getServiceName() {
        return serviceName;
    }

    public static void setServiceName(String serviceName) {
        AppBase.serviceName = serviceName;
    }

    public static String getServicePath() {
        return servicePath;
    }

    public static void setServicePath(String servicePath) {
        AppBase.servicePath = servicePath;
    }

    public static String getCompanyId() {
        return companyId;
    }

    public static void setCompanyId(String companyId) {
        AppBase.companyId = companyId;
    }

    public static boolean isServerConfigLoaded() {
        return serverConfigLoaded;
    }

    public static boolean isServerConfigLoading() {
        return serverConfigLoading;
    }

    public static boolean isSkipOnboarding() {
        return skipOnboarding;
    }

    public static void setSecureServerHost(String secureServerHost) {
        AppBase.secureServerHost = secureServerHost;
    }

    public static void setSecureServerPort(String secureServerPort) {
        AppBase.secureServerPort = secureServerPort;
    }

    /**
     * Only for the plain server with a connection key: the request's reply fills serverHost,
     * serverPort and companyId from its three colon-separated fields and stores them through
     * saveConnectionDetails. With the secure server or no key it only marks the configuration as
     * loaded.
     */
    public static void loadServerConfig() {
        if (!useSecureServer && !DbUtil.isEmpty(connectionKey)) {
            //Load the current server configuration
            serverConfigLoading = true;
            new WebServiceRequest(true) {
                @Override
                protected String buildUrl() {
                    return "" + AppBase.connectionKey;
                }

                @Override
                protected void a(InputStream input) throws IOException {
                    //Response format is host:port:key
                    byte[] data = w.b(input);
                    String parts[] = w.b(new String(data), ":");
                    AppBase.serverHost = parts[0].trim();
                    AppBase.serverPort = parts[1].trim();
                    AppBase.companyId = parts[2].trim();

                    //Update the connection settings
                    AppBase.saveConnectionDetails();
                    // The loaded flag is set only after the new values have been saved.
                    AppBase.serverConfigLoaded = true;
                    pending = false;
                }

                @Override
                public void R() {
                    p();
                }

                @Override
                public void onError(String message) {
                    p();
                }

                @Override
                public void onComplete() {
                    p();
                }
            }.execute(null, null);

            serverConfigLoading = false;
        } else {
            serverConfigLoaded = true;
        }
    }

    /**
     * Each of the three subfolders, then the backup folder itself, is checked for existence,
     * emptied entry by entry from its listing and then handled itself; last comes the database
     * file when the database has a name. A single IOException skips every remaining step.
     */
    private static void clearOfflineData() {
        try {
            com.codename1.i.j storage = com.codename1.i.j.a();

            if (storage.d(DbUtil.getBackupFolder() + "Offline_Requests")) {
                //Ensure this directory is empty
                String content[] = storage.a(DbUtil.getBackupFolder() + "Offline_Requests");
                if (content != null) {
                    for (String fileName : content) {
                        storage.c(DbUtil.getBackupFolder() + "Offline_Requests" + storage.b() + fileName);
                    }
                }
                storage.c(DbUtil.getBackupFolder() + "Offline_Requests");
            }

            if (storage.d(DbUtil.getBackupFolder() + "Offline_Request_Uploads")) {
                //Ensure this directory is empty
                String content[] = storage.a(DbUtil.getBackupFolder() + "Offline_Request_Uploads");
                if (content != null) {
                    for (String fileName : content) {
                        storage.c(DbUtil.getBackupFolder() + "Offline_Request_Uploads" + storage.b() + fileName);
                    }
                }
                storage.c(DbUtil.getBackupFolder() + "Offline_Request_Uploads");
            }

            if (storage.d(DbUtil.getBackupFolder() + "Capture")) {
                //Ensure this directory is empty
                String content[] = storage.a(DbUtil.getBackupFolder() + "Capture");
                if (content != null) {
                    for (String fileName : content) {
                        storage.c(DbUtil.getBackupFolder() + "Capture" + storage.b() + fileName);
                    }
                }
                storage.c(DbUtil.getBackupFolder() + "Capture");
            }

            // Handled after the three subfolders, so the Version_ marker that recordAppVersion
            // places here goes with it, and startApp records it again right after the rebuild.
            if (storage.d(DbUtil.getBackupFolder())) {
                //Ensure this directory is empty
                String content[] = storage.a(DbUtil.getBackupFolder());
                if (content != null) {
                    for (String fileName : content) {
                        storage.c(DbUtil.getBackupFolder() + storage.b() + fileName);
                    }
                }
                storage.c(DbUtil.getBackupFolder());
            }

            if (database != null && !DbUtil.isEmpty(database.getDatabaseName())) {
                if (storage.d(t.c().e(database.getDatabaseName()))) {
                    storage.c(t.c().e(database.getDatabaseName()));
                }
            }
        } catch (IOException ioex) {
            //Ignore I/O errors, not many options available here
        }
    }

    /**
     * Recreates, only where absent, the folders clearOfflineData removes, parents before children
     * so each subfolder has a parent to sit in; calling it again changes nothing.
     */
    private static void ensureCacheDirs() {
        com.codename1.i.j storage = com.codename1.i.j.a();
        //Ensure we have our backup directory
        if (!storage.d(storage.c())) {
            storage.b(storage.c());
        }
        if (!storage.d(DbUtil.getBackupFolder())) {
            storage.b(DbUtil.getBackupFolder());
        }
        if (!storage.d(DbUtil.getBackupFolder() + "Offline_Requests")) {
            storage.b(DbUtil.getBackupFolder() + "Offline_Requests");
        }
        if (!storage.d(DbUtil.getBackupFolder() + "Offline_Request_Uploads")) {
            storage.b(DbUtil.getBackupFolder() + "Offline_Request_Uploads");
        }
        if (!storage.d(DbUtil.getBackupFolder() + "Capture")) {
            storage.b(DbUtil.getBackupFolder() + "Capture");
        }
    }

    /**
     * Does nothing without a database. An open failure is shown as a message, yet table creation
     * still runs afterwards.
     */
    private static void initDatabase() {
        if (database != null) {
            try {
                //Open the database
                database.open();
            } catch (WrappedDataException dex) {
                Dialogs.showMessage("Create Database", dex.getMessage());
            }

            //Create the tables
            database.createTables(dbEntityClasses);

            //Ensure the offline numbers data buffer has 1 record
            QueryBuilder qb = new QueryBuilder(StatementType.SELECT, GeneratorTable.class);
            GeneratorTable dataBuffer = null;
            try {
                dataBuffer = (GeneratorTable) database.findOne(qb, GeneratorTable.class);
            } catch (WrappedDataException dex) {}
            // Ensures a single GeneratorTable row exists after each call: a failed or empty lookup
            // leads to a new row saved with generatedRecordId 1.
            if (dataBuffer == null) {
                dataBuffer = new GeneratorTable();
                dataBuffer.generatedRecordId.value = 1;
                try {
                    database.save(dataBuffer);
                } catch (DataException dex) {
                    Dialogs.showMessage("Save", dex.getMessage());
                }
            }
        }
    }

    /**
     * Keeps one ConnectionDetails row: every existing row is deleted, then one is saved from the
     * current getters, so the secure host and port are stored when useSecureServer is on. Delete
     * errors are ignored; a save error is shown.
     */
    public static void saveConnectionDetails() {
        //Clean out any old records no matter what
        QueryBuilder qb = new QueryBuilder(StatementType.DELETE, ConnectionDetails.class);
        try {
            database.execute(qb);
        } catch (WrappedDataException dex) {}

        //Save the connection details next
        ConnectionDetails details = new ConnectionDetails();
        details.wsProtocol.value = getProtocol();
        details.wsHost.value = getServerHost();
        details.wsPort.value = getServerPort();
        details.wsName.value = getServiceName();
        details.wsPath.value = getServicePath();
        details.companyId.value = getCompanyId();
        try {
            database.save(details);
        } catch (DataException dex) {
            Dialogs.showMessage("Connection Details", "Failed to save your connection details: " + dex.getMessage());
        }
    }

    /**
     * Copies the stored row straight into the plain serverHost and serverPort fields, not through
     * the setters, so the secure pair is not filled from here. No row or a failed query leaves
     * every field as it was.
     */
    public static void loadConnectionDetails() {
        if (database != null) {
            //Attempt to read the connection details from the database file
            QueryBuilder qb = new QueryBuilder(StatementType.SELECT, ConnectionDetails.class);
            ConnectionDetails details = null;
            try {
                details = (ConnectionDetails) database.findOne(qb, ConnectionDetails.class);
            } catch (WrappedDataException dex) {}
            if (details != null) {
                protocol = (String) details.wsProtocol.getValue();
                serverHost = (String) details.wsHost.getValue();
                serverPort = (String) details.wsPort.getValue();
                serviceName = (String) details.wsName.getValue();
                servicePath = (String) details.wsPath.getValue();
                companyId = (String) details.companyId.getValue();
            }
        }
    }

    /**
     * A null or empty list saves nothing; each message becomes its own Messages row with the same
     * type and key.
     */
    public static void saveLogEntries(int messageType, String key, List<String> messages) {
        if (database != null && messages != null && !messages.isEmpty()) {
            //Persist all of our messages to the database
            for (String message : messages) {
                saveLogEntry(messageType, key, message);
            }
        }
    }

    /**
     * Without a database the entry is not stored; a DataException from the save is dropped, so
     * logging never reaches the caller as an error.
     */
    public static void saveLogEntry(int messageType, String key, String message) {
        if (database != null) {
            //Persist the details to the database
            Messages jobSyncResults = new Messages();
            jobSyncResults.messageType.value = messageType;
            jobSyncResults.messageKey.value = key;
            jobSyncResults.messageText.value = message;
            try {
                database.save(jobSyncResults);
            } catch (DataException dex) {}
        }
    }

    /**
     * Lists stored messages newest first, ordered by createdDate and then createdTime; a failed
     * query or no rows shows a single placeholder line instead.
     */
    public static void showMessages() {
        if (database != null) {
            //Load all of the current messages from the database
            QueryBuilder qb = new QueryBuilder(StatementType.SELECT, Messages.class);
            qb.addOrder(Messages.class, "createdDate", SortDirection.DESC);
            qb.addOrder(Messages.class, "createdTime", SortDirection.DESC);
            List<Messages> messages = null;
            try {
                messages = (List<Messages>) database.findAll(qb, Messages.class);
            } catch (WrappedDataException dex) {}
            q messagesContainer = new q(new com.codename1.r.e.b(2));
            messagesContainer.D(true);
            if (messages != null && !messages.isEmpty()) {
                for (Messages message : messages) {
                    q singleMessageContainer = new q(new com.codename1.r.e.b(2), "MessageContainer");
                    singleMessageContainer.r(new com.codename1.f.c(DbUtil.formatDate((Date) message.createdDate.value) +
                            " - " + DbUtil.formatTime((Date) message.createdTime.value), "MessageDatestamp"));
                    if (!DbUtil.isEmpty((String) message.messageKey.value)) {
                        singleMessageContainer.r(new com.codename1.f.c((String) message.messageKey.value, "MessageKey"));
                    }
                    av messageDetail = new av();
                    messageDetail.v(false);
                    messageDetail.a_("MessageDetail");
                    messageDetail.a((String) message.messageText.value);
                    singleMessageContainer.r(messageDetail);

                    messagesContainer.r(singleMessageContainer);
                }
            } else {
                messagesContainer.r(new com.codename1.f.c("You have no new messages"));
            }
            q detailContainer = new q(new com.codename1.r.e.a_2());
            detailContainer.b("Center", messagesContainer);
            Dialogs.showDialogWithBody("Messages", detailContainer);
        } else {
            Dialogs.showMessage("Messages", "The current app version does not support messages.");
        }
    }

    /**
     * The marker path is the backup folder plus Version_ and the AppVersion value;
     * isVersionRecorded builds the same path, so a change to one must be made in both.
     */
    private void recordAppVersion() {
        //Use the application version property as the current version
        String currentVersion = t.c().a("AppVersion", "1.0");
        com.codename1.i.j.a().b(DbUtil.getBackupFolder() + "Version_" + currentVersion);
    }

    private boolean isVersionRecorded() {
        //Use the application version property as the current version
        String currentVersion = t.c().a("AppVersion", "1.0");
        return com.codename1.i.j.a().d(DbUtil.getBackupFolder() + "Version_" + currentVersion);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Stores the value from com.codename1.p.a_2.a() as the push key and saves the settings before
     * registerDevice reads it back.
     */
    public static void registerSession() {
        AppSettings.setPushRegKey(com.codename1.p.a_2.a());
        AppSettings.refreshSettings();
        registerDevice();
    }

    public static void registerDevice() {
        //Register the device only for a remembered login with a device token
        if (AppSettings.isRememberLogin() && !DbUtil.isEmpty(AppSettings.getPushRegKey())) {
            //Send the device ID to the remote system
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("deviceId", AppSettings.getPushRegKey());
            params.put("appRef", t.c().Z());
            params.put("userID", AppSettings.getAppUserName());
            // Milliseconds since the epoch, sent as a decimal string.
            params.put("TimeStamp", String.valueOf(System.currentTimeMillis()));
            WebServiceRequest.create(true).execute("registerDevice", true, params);
        }
    }

    /**
     * Read without the class lock, so it is a snapshot that timer ticks use to decide whether to
     * skip.
     */
    public static boolean isSyncInProgress() {
        return remoteSyncRunning || localSyncRunning;
    }

    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static void setClearOnLogout(boolean clearOnLogout) {
        AppBase.clearOnLogout = clearOnLogout;
    }
}
