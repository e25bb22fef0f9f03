/*
 * Keeps the app's settings in one PropertiesTable row held in a static field and exposes its
 * values through static getters and setters. The static initializer loads the row from AppBase's
 * database and, when none is found, builds defaults and saves them if a database is set. Setters
 * change only the in-memory row, and refreshSettings writes it back. Every accessor tolerates a
 * missing row: getters return null, false or a 30 second timeout, and setters do nothing.
 */
package app.settings;

import app.core.AppBase;
import app.data.table.PropertiesTable;
import app.database.QueryBuilder;
import app.db.exception.DataException;
import app.db.exception.WrappedDataException;
import app.db.query.StatementType;

public class AppSettings {

    private static PropertiesTable settings = null;

    static {
        // Runs once, when the class is first used; AppBase.showCurrentForm calls loadSettings
        // again later, after the database has been opened.
        loadSettings();
        initSettings();
    }

    private static void initSettings() {
        if (settings == null) {
            settings = new PropertiesTable();
            settings.refreshTimer1.value = 5000;
            settings.refreshTimer2.value = 1800000;
            // In milliseconds, matching getRequestTimeout's 30000 fallback.
            settings.wsTimeOut.value = 30000;
            settings.refreshTimer1.value = 1000 * 30;
            settings.refreshTimer2.value = 1000 * 60;
            settings.geofencingRadius.value = 250;
            if (AppBase.getDatabase() != null) {
                try {
                    AppBase.getDatabase().save(settings);
                } catch (DataException dex) {}
            }
        }
    }

    public static String getAuthToken() {
        return settings == null ? null : (String) settings.sessionId.value;
    }

    public static void setAuthToken(String authToken) {
        if (settings != null) {
            settings.sessionId.value = authToken;
        }
    }

    public static boolean isRememberLogin() {
        return settings == null ? false : ((Boolean) settings.loggedIn.value).booleanValue();
    }

    public static void setRememberLogin(boolean rememberLogin) {
        if (settings != null) {
            settings.loggedIn.value = rememberLogin;
        }
    }

    public static long getRequestTimeout() {
        // Example: wsTimeOut 30000 returns 30000L; the stored value must be an Integer or the cast
        // fails.
        return settings == null ? 1000 * 30 : ((Integer) settings.wsTimeOut.value).longValue();
    }

    public static String getUserName() {
        return settings == null ? null : (String) settings.userName.value;
    }

    public static void setUserName(String userName) {
        if (settings != null) {
            settings.userName.value = userName;
        }
    }

    public static String getAppUserName() {
        return settings == null ? null : (String) settings.appUserName.value;
    }

    public static void setAppUserName(String appUserName) {
        if (settings != null) {
            settings.appUserName.value = appUserName;
        }
    }

    public static void setAppPassword(String appPassword) {
        if (settings != null) {
            settings.appPassword.value = appPassword;
        }
    }

    public static String getEmployeeNumber() {
        return settings == null ? null : (String) settings.employeeNumber.value;
    }

    public static void setEmployeeNumber(String employeeNumber) {
        if (settings != null) {
            settings.employeeNumber.value = employeeNumber;
        }
    }

    public static void setName(String name) {
        if (settings != null) {
            settings.name.value = name;
        }
    }

    public static void setSurname(String surname) {
        if (settings != null) {
            settings.surname.value = surname;
        }
    }

    public static String getPushRegKey() {
        return settings == null ? null : (String) settings.pushRegKey.value;
    }

    public static void setPushRegKey(String pushRegKey) {
        if (settings != null) {
            settings.pushRegKey.value = pushRegKey;
        }
    }

    /**
     * Writes the whole in-memory row in one save; without a database nothing is written and a
     * DataException is dropped.
     */
    public static void refreshSettings() {
        if (AppBase.getDatabase() != null) {
            try {
                AppBase.getDatabase().save(settings);
            } catch (DataException dex) {}
        }
    }

    /**
     * Replaces the in-memory row with the row the query finds; a WrappedDataException leaves the
     * current row in place because the assignment never happens.
     */
    public static void loadSettings() {
        if (AppBase.getDatabase() != null) {
            try {
                QueryBuilder qb = new QueryBuilder(StatementType.SELECT, PropertiesTable.class);
                settings = (PropertiesTable) AppBase.getDatabase().findOne(qb, PropertiesTable.class);
            } catch (WrappedDataException dex) {}
        }
    }

}
