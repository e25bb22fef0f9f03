package jae.datamining.session;

/**
 * The moment whose data the screens show: "Yes" in useCurrent for now, "No" for atDate and atTime.
 * Empty until a screen first loads or the data settings are saved.
 */
public class HealthSession {

    public static String atDate = "";
    public static String atTime = "";
    public static String useCurrent = "";
}
