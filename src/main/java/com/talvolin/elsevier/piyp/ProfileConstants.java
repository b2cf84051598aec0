/*
 * Runtime profile flags with built-in defaults. ElsevierApplication.onCreate calls
 * initProfileVariables to replace them with values read from string resources, so code that reads
 * them earlier sees the defaults.
 */
package com.talvolin.elsevier.piyp;

import android.content.Context;
import android.util.Log;

public abstract class ProfileConstants {
    private static String IN_PRODUCTION = "In Production";
    private static String IN_DEVELOPMENT = "In Development";

    public static String DEPLOYMENT_STAGE = IN_PRODUCTION;
    public static boolean DEBUG_COMMUNICATION = false;
    public static boolean DEBUG_SERVER = false;
    public static boolean DEBUG_DATABASE = false;
    /**
     * The initializer runs while DEBUG_SERVER is still false, so the default is always the release
     * URL.
     */
    public static String  REMOTE_API_URL = DEBUG_SERVER ? Constants.API_URL_DEBUG : Constants.API_URL_RELEASE;
    public static boolean FLURRY_ENABLED = false;

    /**
     * Initialize constants from the string resources.
     * @param context Android context
     */
    public static void initProfileVariables(Context context) {
        DEPLOYMENT_STAGE = context.getString(R.string.deployment_stage);
        // parseBoolean returns true only for the text "true" in any letter case; any other
        // resource text, such as "yes" or "1", gives false.
        DEBUG_COMMUNICATION = Boolean.parseBoolean(context.getString(R.string.debug_communication));
        DEBUG_SERVER = Boolean.parseBoolean(context.getString(R.string.debug_server));
        DEBUG_DATABASE = Boolean.parseBoolean(context.getString(R.string.debug_database));
        // Recomputed here because the field initializer ran once and does not follow the new
        // DEBUG_SERVER value.
        REMOTE_API_URL = DEBUG_SERVER ? Constants.API_URL_DEBUG : Constants.API_URL_RELEASE;
        FLURRY_ENABLED = Boolean.parseBoolean(context.getString(R.string.flurry_enabled));

        // Logging happens after all fields are assigned, so the output shows the values loaded
        // from resources.
        logVariables();
    }

    /**
     * Show variable values used in logcat.
     */
    private static void logVariables() {
        Log.d(ProfileConstants.class.getSimpleName(), "Dynamic Variables: " +
                "DEPLOYMENT_STAGE: " + DEPLOYMENT_STAGE +
                " DEBUG_COMMUNICATION: " + DEBUG_COMMUNICATION +
                " DEBUG_SERVER: " + DEBUG_SERVER +
                " DEBUG_DATABASE: " + DEBUG_DATABASE +
                " REMOTE_API_URL: " + REMOTE_API_URL +
                " FLURRY_ENABLED: " + FLURRY_ENABLED +
                " BuildConfig.DEBUG: " + BuildConfig.DEBUG);
    }
}
