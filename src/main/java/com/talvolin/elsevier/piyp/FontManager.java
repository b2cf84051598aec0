/*
 * Lazily built shared holder of two Futura typefaces loaded from app assets. Assets come from the
 * application singleton, so single() must not be called before ElsevierApplication.onCreate.
 */
package com.talvolin.elsevier.piyp;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontManager {

    private static FontManager instance;
	public final Typeface BOOK;
	public final Typeface HEAVY;

    private FontManager(Context ctx) {
        // The asset manager is read from the application singleton.
        AssetManager assets = ElsevierApplication.single().getAssets();

        BOOK = Typeface.createFromAsset(assets, "fonts/FuturaStd-Book.ttf");
        HEAVY = Typeface.createFromAsset(assets, "fonts/FuturaStd-Heavy.ttf");
    }
	
	public static FontManager single() {
        if (instance == null) {
            instance = new FontManager(ElsevierApplication.single());
        }
        return instance;
    }

}
