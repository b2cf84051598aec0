/*
 * Stores per-user state in four private SharedPreferences files: favourite abstracts with the
 * reason they were marked, the date each scanned abstract was saved, cached PDF paths keyed by
 * URL, and a first-launch flag. Favourites and scan dates are keyed by the abstract id as a
 * decimal string and are written and removed together, so through these methods a scan date exists
 * only for an abstract marked with SCAN. Reasons are stored by enum name and parsed back with
 * valueOf.
 */
package com.talvolin.elsevier.piyp.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvolin.elsevier.piyp.ElsevierApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UserPreferences {
	private static final String PREFS_FAVORITE = "favorite";
	private static final String PREFS_ABSTRACT_PDF = "abstract_pdfs";
	private static final String PREFS_SCAN_DATES = "scan_dates";
    private static final String PREFS_MISC = "misc";
	private static final String SCAN_DATE_FORMAT = "yyyy-MM-dd";

	private SharedPreferences favorites;
	private SharedPreferences abstractPdfs;
	private SharedPreferences scanDates;
    private SharedPreferences misc;
	private static UserPreferences instance;
    private static final String FIRST_LAUNCH = "first_launch";

	/**
	 * Created on first call, which needs the application object ready to supply its context.
	 */
	public static UserPreferences single() {
		if (instance == null) {
			instance = new UserPreferences();
		}
		return instance;
	}

	private UserPreferences() {
		favorites = ElsevierApplication.single().getApplicationContext().getSharedPreferences(PREFS_FAVORITE, Context.MODE_PRIVATE);
        abstractPdfs = ElsevierApplication.single().getApplicationContext().getSharedPreferences(PREFS_ABSTRACT_PDF, Context.MODE_PRIVATE);
        misc = ElsevierApplication.single().getApplicationContext().getSharedPreferences(PREFS_MISC, Context.MODE_PRIVATE);
		scanDates = ElsevierApplication.single().getApplicationContext().getSharedPreferences(PREFS_SCAN_DATES, Context.MODE_PRIVATE);
	}

	/**
	 * The favourite entry is written the same way for both reasons; only the scan-date file
	 * differs. SCAN records today's date as yyyy-MM-dd, while any other reason drops an old scan
	 * date, so re-marking a scanned abstract as LIKE clears its date.
	 */
	public void addAbstractToFavorites(long abstractId, Reason reason) {
		final SharedPreferences.Editor favsEditor = favorites.edit();
		final SharedPreferences.Editor datesEditor = scanDates.edit();

		if (reason != Reason.SCAN) {
			favsEditor.putString(String.valueOf(abstractId), reason.name());
            if (scanDates.getString(String.valueOf(abstractId), null) != null) {
                datesEditor.remove(String.valueOf(abstractId));
            }
		} else {
			favsEditor.putString(String.valueOf(abstractId), reason.name());
			final SimpleDateFormat formatter = new SimpleDateFormat(SCAN_DATE_FORMAT);
			final String scanDate = formatter.format(new Date());
			datesEditor.putString(String.valueOf(abstractId), scanDate);
		}

		// The two files commit one after the other, not as one atomic step.
		favsEditor.commit();
		datesEditor.commit();
	}

	public void removeAbstractFromFavorites(long abstractId) {
		final SharedPreferences.Editor favsEditor = favorites.edit();
		final SharedPreferences.Editor datesEditor = scanDates.edit();

		favsEditor.remove(String.valueOf(abstractId));
		datesEditor.remove(String.valueOf(abstractId));

		favsEditor.commit();
		datesEditor.commit();
	}

	public Map<Long, Reason> getFavoriteAbstracts() {
		final Map<Long, Reason> favorites = new HashMap<Long, Reason>();

		// Each key must parse as a number and each value must be a Reason name; anything else
		// makes the parsing below throw.
		final Map<String, ?> all = this.favorites.getAll();
		final Set<String> ids = all.keySet();
		for (String id: ids) {
			Reason reason = Reason.valueOf((String) all.get(id));
			favorites.put(Long.valueOf(id), reason);
		}

		return favorites;
	}

    public String getAbstractScanDate(long abstractId) {
		return scanDates.getString(String.valueOf(abstractId), null);
    }

    /**
     * No stored value yet means this is the first launch.
     */
    public boolean getIsFirstLaunch() {
        if (misc.contains(FIRST_LAUNCH)) {
            return misc.getBoolean(FIRST_LAUNCH, false);
        } else {
            return true;
        }
    }

    public void setIsFirstLaunch(boolean value) {
        misc.edit().putBoolean(FIRST_LAUNCH, value).commit();
    }

	public Reason isAbstractFavorite(long abstractId) {
		String reason = favorites.getString(String.valueOf(abstractId), null);
		// Null means not a favourite; otherwise the stored name is turned back into a Reason.
		return (reason != null) ? Reason.valueOf(reason) : null;
	}

    public void setCachedAbstractPdfPath(String url, String path) {
        SharedPreferences.Editor editor = abstractPdfs.edit();
        editor.putString(url, path);
        editor.commit();
    }

    public String getCachedAbstractPdfPath(String url) {
        return abstractPdfs.getString(url, null);
    }

	/**
	 * Constant names are persisted, so renaming one makes old entries fail to parse.
	 */
	public enum Reason {
		LIKE, SCAN;
	}
}
