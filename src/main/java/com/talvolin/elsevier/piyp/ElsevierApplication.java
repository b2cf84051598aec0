/*
 * Application subclass that stores itself as a static singleton in onCreate, loads profile flags
 * from resources first, and forces an English locale. init opens the database and starts
 * StorageManager once, skipping repeat calls; getDb opens the database lazily through
 * DatabaseManager.
 */
package com.talvolin.elsevier.piyp;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvolin.app.ApplicationEx;

import java.util.Locale;

public class ElsevierApplication extends ApplicationEx {

    private static final String TAG = "ElsevierApplication";
    private boolean isInitialized = false;

    private static ElsevierApplication instance;

	private SQLiteDatabase db;

    /**
     * Returns null until onCreate has run.
     */
    public static ElsevierApplication single() {
        return instance;
    }

	@Override
	public void onCreate() {
		super.onCreate();

        // Must run before any DatabaseManager is built, because the database path reads
        // DEBUG_DATABASE.
        ProfileConstants.initProfileVariables(this);

        ElsevierApplication.instance = this;

        changeLocale();
    }

    private void changeLocale(){
        Locale l = new Locale("en");
        Locale.setDefault(l);
        Configuration config = new Configuration();
        config.locale = l;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    public void init() {
        if (isInitialized) {
            Log.w(TAG, "ElsevierApplication already initialized. Skipping second initialization request.");
        } else {
            getDb();

            StorageManager.single();

            isInitialized = true;
        }
    }

    public SQLiteDatabase getDb() {
        // If initDatabase returned null, db stays null, so each later call tries again.
        if (db == null) {
            db = new DatabaseManager(this).initDatabase(false);
        }
        return db;
    }
}
