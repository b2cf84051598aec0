/*
 * Installs an SQLite database by extracting one file from a zip in the app assets, then opens it
 * read-write. A flag in private preferences records a finished install, so later runs open the
 * existing file instead of extracting again. The constructor reads that flag and resolves the file
 * path, which depends on ProfileConstants.DEBUG_DATABASE, so ProfileConstants.initProfileVariables
 * must run first for the resource value to apply. initDatabase is the only public entry point;
 * failures are logged and return null instead of throwing.
 */
package com.talvolin.elsevier.piyp;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class is used for database installation.
 * It is also used to open database connection.
 * 
 */
public class DatabaseManager implements Constants {

	private final static String TAG = DatabaseManager.class.getSimpleName();

	private final static String DATABASE_FILENAME = "else4.db";

	/**
	 * Name of the installation package
	 */
	private final static String DB_ARCHIVE_NAME = "db.zip";

	private static final String PREF_DB_INSTALLED = "db_installed";

	private static final String PREFERENCES_NAME = "db";

	/**
	 * Target path, fixed at construction and used both as the extraction output and as the path to
	 * open.
	 */
	private final File mDbFile;

	/**
	 * Mirrors the preference flag in memory; it becomes true only after an extraction and open
	 * both succeed.
	 */
	private boolean mIsDbInstalled;

	private final Context mContext;

	/**
	 * @param context
	 *            {@link Context}
	 */
	public DatabaseManager(Context context) {
		this.mContext = context;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		mIsDbInstalled = prefs.getBoolean(PREF_DB_INSTALLED, false);

		// With DEBUG_DATABASE set, the file goes to a fixed external-storage folder; otherwise it
		// goes to the app's own databases folder.
		String folder = ProfileConstants.DEBUG_DATABASE ? "/mnt/sdcard/"
				: Environment.getDataDirectory().getAbsolutePath() + "/data/" + mContext.getPackageName() + "/databases/";
		mDbFile = new File(folder + DATABASE_FILENAME);
	}

	/**
	 * Install database if it was not installed before or if parameter forceReinstall is true. Method will return null
	 * if database can't be installed or opened.
	 * 
	 * @param forceReinstall
	 * @return database
	 */
	public SQLiteDatabase initDatabase(boolean forceReinstall) {
		SQLiteDatabase db = null;

		// Extraction runs when forceReinstall is true or no install has been recorded; otherwise
		// the existing file is opened as is.
		if (!forceReinstall && mIsDbInstalled) {
			try {
				db = openDatabase();

			} catch (SQLiteException ex) {
				// The flag stays true, so a later call tries opening again rather than
				// reinstalling; the caller gets null.
				Log.e(TAG, "DB is installed but can't be opened.", ex);
			}
		} else {
			try {
				installDbFromAssets();
				db = openDatabase();
				// The flag is set only after the open succeeds, so a failed extraction or open
				// leaves it false and the next call retries the install.
				mIsDbInstalled = true;

				final SharedPreferences prefs = mContext
						.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
				// commit writes the preference synchronously, so the flag is stored before this
				// method returns.
				prefs.edit().putBoolean(PREF_DB_INSTALLED, mIsDbInstalled).commit();
			} catch (IOException ioex) {
				Log.e(TAG, "Database can't be installed", ioex);
			} catch (SQLiteException sqlex) {
				Log.e(TAG, "Database can't be opened after install.", sqlex);
			}
		}
		
		return db;
	}

	/**
	 * @return SQLiteDatabase
	 * @throws SQLiteException
	 */
	private SQLiteDatabase openDatabase() throws SQLiteException {
		return  SQLiteDatabase.openDatabase(mDbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * @throws IOException
	 */
	private void installDbFromAssets() throws IOException {
        final File dbFolder = mDbFile.getParentFile();

        // The parent folder is created first because FileOutputStream cannot create missing
        // directories.
        if (!dbFolder.exists()) {
            dbFolder.mkdirs();
        }

		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(mContext.getAssets().open(DB_ARCHIVE_NAME)));
		try {
			OutputStream os = null;
            ZipEntry entry = zis.getNextEntry();
			// Every entry is scanned, but only one whose name exactly equals DATABASE_FILENAME is
			// written; if none matches, the target file is left untouched.
			while (entry != null) {
                byte[] buffer;
                int rcount;

				if (entry.getName().equals(DATABASE_FILENAME)) {
					buffer = new byte[8024];
					os = new FileOutputStream(mDbFile);
                    try {
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so only this entry's bytes are copied.
                        while ((rcount = zis.read(buffer)) != -1) {
                            os.write(buffer, 0, rcount);
                        }
                    } finally {
                        os.close();
                    }
                }
                entry = zis.getNextEntry();
			}

		} finally {
			// Closing here releases the asset stream even when extraction throws partway.
			zis.close();
		}
	}

}
